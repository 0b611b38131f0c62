package com.raldenor.core.designsystem.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Redesign-Schrift-Hierarchie.
 */
object PNRedesignTypography {
    // Zwei Familien-Varianten der gleichen Hierarchie: Brand = Brygada,
    // System = Default-Schrift. Gewählt wird anhand von PNFonts.ui.
    private val brand = Levels(BrygadaFontFamily)
    /**
     * Both variants are built once, when the object is first used. Switching fonts only picks
     * between them.
     */
    private val system = Levels(FontFamily.Default)
    /**
     * This is re-evaluated on every read, so a change to PNFonts.ui applies from the next style
     * access. The reference check means only the BrygadaFontFamily instance itself selects the
     * brand styles.
     */
    private val levels: Levels
        get() = if (PNFonts.ui === BrygadaFontFamily) brand else system

    val sectionTitle: TextStyle get() = levels.sectionTitle

    val blockName: TextStyle get() = levels.blockName

    val number: TextStyle get() = levels.number

    val infoNote: TextStyle get() = levels.infoNote

    val hint: TextStyle get() = levels.hint

    val label: TextStyle get() = levels.label

    /**
     * Each style pairs a size with a line height, e.g. 32sp text on 40sp lines.
     */
    private class Levels(family: FontFamily) {
        val sectionTitle = TextStyle(
            fontSize = 32.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = family,
            lineHeight = 40.sp,
        )
        val blockName = TextStyle(
            fontSize = 24.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = family,
            lineHeight = 32.sp,
        )
        val number = TextStyle(
            fontSize = 24.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = family,
            lineHeight = 32.sp,
        )
        val infoNote = TextStyle(
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = family,
            lineHeight = 28.sp,
        )
        val hint = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = family,
            lineHeight = 22.sp,
        )
        val label = TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = family,
            lineHeight = 18.sp,
        )
    }
}
