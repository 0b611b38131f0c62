/*
 * Screen state for direct-message requests, keeping incoming and outgoing lists apart beside
 * loading, tab and dialog fields.
 */
package com.raldenor.feature.inbox

data class DmRequestsState(
  val incomingRequests: List<DmRequestUi> = emptyList(),
  val outgoingRequests: List<DmRequestUi> = emptyList(),
  val isLoading: Boolean = false,
  val tab: DmRequestTab = DmRequestTab.INCOMING,
  val showDialog: Boolean = false,
  val introText: String = ""
)
