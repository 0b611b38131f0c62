package com.raldenor.core.data;

public final class R {
  private R() {}

  public static final class raw {
    private raw() {}

    public static int keep = 0x7f0f0000;
  }
}
