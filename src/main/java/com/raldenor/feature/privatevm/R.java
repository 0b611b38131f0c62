package com.raldenor.feature.privatevm;

public final class R {
  private R() {
  }
}
