package com.raldenor.domain.referral;

public final class R {
    private R() {}
}
