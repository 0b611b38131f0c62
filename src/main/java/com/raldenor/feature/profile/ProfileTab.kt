package com.raldenor.feature.profile

/** 프로필 화면의 탭 종류. */
enum class ProfileTab { OVERVIEW, ACHIEVEMENTS, SECURITY }
