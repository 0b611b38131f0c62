package com.raldenor.feature.dashboard;

public final class R {
  private R() {}
}
