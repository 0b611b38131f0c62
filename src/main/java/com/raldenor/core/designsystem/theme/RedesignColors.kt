/*
 * Defines the light and dark instances of PNRedesignColorScheme and a composition local that
 * carries whichever one is in use. Every argument is positional, so each value lands by its place
 * in the constructor's parameter order. Reordering two Color parameters there would move colors
 * between roles without a compile error. The two sets differ in most colors, while several accent
 * values and the 0.32f fractions are shared. The last argument is false for the light set and true
 * for the dark set.
 */
package com.raldenor.core.designsystem.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** 라이트 테마 리디자인 색상 */
internal val PNRedesignLightColors = PNRedesignColorScheme(
    Color(0xFF4A735E),
    Color(0xFF3F5F2E),
    Color(0xFFF4EEE3),
    Color(0xFFEFE7D9),
    Color(0xFFFFFFFF),
    0.32f,
    Color(0xFF1D1914),
    Color(0xFF463F36),
    Color(0xFF7C4E2B),
    Color(0xFFA83224),
    Color(0xFF919191),
    Color(0xFFC5C5C5),
    Color(0xFFF3ECE0),
    Color(0xFFE9E1D3),
    Color(0xFFE4DCCD),
    Color(0xFFC9BBA6),
    Color(0xFF4A5D57),
    Color(0xFFDDE8D6),
    Color(0xFFEADBC6),
    Color(0xFFFBF7F0),
    Color(0xFFA83224),
    Color(0xFF3F5F2E),
    Color(0xFF7D5003),
    Color(0xFF4A5D57),
    Color(0xFFC5C5C5),
    Color(0xFF919191),
    Color(0xFF3A2E22),
    0.32f,
    Color(0xFF1D1914),
    0.32f,
    Color(0xFFFF6B6B),
    Color(0xFFE99AA0),
    Color(0xFFEFD4D8),
    Color(0xFFFFD4D8),
    Color(0xFFFF9F43),
    Color(0xFFFFD700),
    Color(0xFFFFD700),
    Color(0xFFC0C0C0),
    Color(0xFFCD7F32),
    Color(0xFF302B25),
    Color(0xFF4A5D57),
    Color(0xFFFF6B35),
    Color(0xFFFF8F65),
    false,
)

/** 다크 테마 리디자인 색상 */
internal val PNRedesignDarkColors = PNRedesignColorScheme(
    Color(0xFF8FB8A6),
    Color(0xFF9FD2A8),
    Color(0xFF04130F),
    Color(0xFF04130F),
    Color(0xFF0E3128),
    0.32f,
    Color(0xFFF6F1EA),
    Color(0xFFC9D6D1),
    Color(0xFFE6B283),
    Color(0xFFF0A08C),
    Color(0xFFE4E4E4),
    Color(0xFFC5C5C5),
    Color(0xFF0E3128),
    Color(0xFFC9D6D1),
    Color(0xFF1E4A3E),
    Color(0xFFC9D6D1),
    Color(0xFF5E8A6E),
    Color(0xFFCFE3D3),
    Color(0xFF0A1F18),
    Color(0xFFF6F1EA),
    Color(0xFFF0A08C),
    Color(0xFF9FD2A8),
    Color(0xFFE9C27A),
    Color(0xFFC9D6CF),
    Color(0xFFC5C5C5),
    Color(0xFFE4E4E4),
    Color(0xFF000000),
    0.32f,
    Color(0xFF04130F),
    0.32f,
    Color(0xFFFF6B6B),
    Color(0xFF8A4A52),
    Color(0xFF3A2228),
    Color(0xFF4A2A30),
    Color(0xFFCC7E3A),
    Color(0xFFFFD700),
    Color(0xFFFFD700),
    Color(0xFFC0C0C0),
    Color(0xFFCD7F32),
    Color(0xFFC9D6CF),
    Color(0xFF8FB8A6),
    Color(0xFFFF6B35),
    Color(0xFFFF8F65),
    true,
)

/**
 * Readers outside any provider get the light scheme. Because it is a static local, providing a
 * different scheme recomposes the whole subtree under the provider, not only the composables that
 * read it.
 */
internal val LocalPNRedesignColors = staticCompositionLocalOf { PNRedesignLightColors }
