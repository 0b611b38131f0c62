package com.raldenor.feature.support;

public final class R {
  private R() {
  }
}
