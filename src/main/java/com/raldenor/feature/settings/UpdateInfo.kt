package com.raldenor.feature.settings

/**
 * 앱 업데이트 정보를 담은 데이터 클래스
 *
 * @param latestVersion 최신 버전 이름
 * @param releaseNotes 릴리즈 노트
 * @param downloadUrl APK 다운로드 URL
 * @param isForceUpdate 현재 버전에 강제 업데이트 필요 여부
 * @param apkSizeBytes APK 파일 크기 (바이트)
 */
data class UpdateInfo(
    val latestVersion: String,
    val releaseNotes: String,
    val downloadUrl: String,
    val isForceUpdate: Boolean,
    val apkSizeBytes: Long? = null,
)
