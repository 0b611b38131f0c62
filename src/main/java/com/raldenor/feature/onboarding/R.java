package com.raldenor.feature.onboarding;

public final class R {
  private R() {}
}
