package com.raldenor.feature.validatorcabinet

/** Pairs the storage limit with the auto-update setting. */
internal object ValidatorCabinetViewModelSettingsLambda : suspend (Int, Boolean) -> Pair<Int, Boolean> {
  override suspend operator fun invoke(storageLimitGb: Int, autoUpdateEnabled: Boolean): Pair<Int, Boolean> {
    // Storage limit first, auto-update second, matching the settings collector's destructuring.
    return Pair(first = storageLimitGb, second = autoUpdateEnabled)
  }
}
