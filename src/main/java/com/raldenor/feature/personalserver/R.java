package com.raldenor.feature.personalserver;

public final class R {
  private R() {}
}
