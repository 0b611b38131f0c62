package com.raldenor.feature.networkprovider;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int provider_withdraw_closed_testing=2131758476;

    public static int provider_withdraw_not_sent=2131758481;

    public static int provider_withdraw_outcome_unknown=2131758482;
  }
}
