package com.raldenor.feature.validatorcabinet

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Copies the storage limit and auto-update setting into the view model state. */
internal class ValidatorCabinetViewModelSettingsCollector<T>(
  private val viewModel: ValidatorCabinetViewModel,
) : FlowCollector<Pair<Int, Boolean>> {
  override suspend fun emit(`value`: Pair<Int, Boolean>) {
    val (storageLimitGb, autoUpdateEnabled) = value
    // update may run the copy more than once if the state changes meanwhile, so the lambda must
    // stay free of side effects.
    viewModel._state.update {
      it.copy(
        settingsStorageLimitGb = storageLimitGb,
        settingsAutoUpdateEnabled = autoUpdateEnabled,
      )
    }
  }
}
