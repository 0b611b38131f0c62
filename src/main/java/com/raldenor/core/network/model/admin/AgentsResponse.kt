/*
 * Gson fills this wrapper from the JSON key "agents", taken from the property name.
 */
package com.raldenor.core.network.model.admin

data class AgentsResponse(val agents: List<AgentItemDto>)
