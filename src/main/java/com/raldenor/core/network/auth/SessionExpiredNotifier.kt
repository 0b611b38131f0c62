package com.raldenor.core.network.auth

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 세션 만료 상태를 UI 레이어에 전달하는 중앙 핸들러
 */
@Singleton
class SessionExpiredNotifier @Inject constructor() {

    /**
     * One extra buffer slot lets tryEmit succeed while a collector is busy; with no replay, events
     * emitted before anyone subscribes are lost.
     */
    private val _sessionExpired = MutableSharedFlow<SessionExpiredEvent>(extraBufferCapacity = 1)
    val sessionExpired: SharedFlow<SessionExpiredEvent> = _sessionExpired.asSharedFlow()

    /**
     * 세션 만료 이벤트 발행
     * @param isManualLogout 사용자가 직접 로그아웃 버튼을 눌렀는지 여부
     */
    fun notifySessionExpired(isManualLogout: Boolean = false) {
        // tryEmit never suspends; if the buffer is full the event is dropped.
        _sessionExpired.tryEmit(SessionExpiredEvent(isManualLogout))
    }
}
