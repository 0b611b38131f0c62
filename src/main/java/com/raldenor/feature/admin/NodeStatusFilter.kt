/*
 * Lists the four node status values that NodesState keeps as its status filter.
 */
package com.raldenor.feature.admin

enum class NodeStatusFilter { ALL, ONLINE, OFFLINE, MAINTENANCE }
