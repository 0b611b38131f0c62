/*
 * Three button sizes, each mapped to fixed dimensions by metrics().
 */
package com.raldenor.core.designsystem.component.redesign

enum class PNRedesignButtonSize { Sm, Md, Lg }
