/*
 * Two theme modes, where DARK has ordinal 0 and LIGHT has ordinal 1.
 */
package com.raldenor.feature.validatorcabinet

enum class ValidatorThemeMode {
  DARK,
  LIGHT,
}
