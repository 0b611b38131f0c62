/*
 * Sections of the agent cabinet shown as tabs; the state starts on DASHBOARD.
 */
package com.raldenor.feature.agentcabinet

enum class AgentCabinetTab { DASHBOARD, SERVERS, ORDERS, REVIEWS, TASKS }
