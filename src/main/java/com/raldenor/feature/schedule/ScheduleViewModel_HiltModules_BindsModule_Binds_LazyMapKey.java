/*
 * Class-name string key for the ScheduleViewModel map entry from BindsModule, matching its
 * @LazyClassKey.
 */
package com.raldenor.feature.schedule;

public final class ScheduleViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.schedule.ScheduleViewModel";

  static ScheduleViewModel keepFieldType;
}
