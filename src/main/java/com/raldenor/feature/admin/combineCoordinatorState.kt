package com.raldenor.feature.admin

// Combine step for coordinator, users and nodes flows; passes the coordinator state through
internal suspend fun combineCoordinatorState(coord: AdminViewModel.CoordinatorState, usersState: UsersState, nodesState: NodesState): AdminViewModel.CoordinatorState {
    // Users and nodes states are ignored; the result is coord itself.
    return coord
}
