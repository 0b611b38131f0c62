package com.raldenor.feature.auth;

public final class R {
  private R() {
  }
}
