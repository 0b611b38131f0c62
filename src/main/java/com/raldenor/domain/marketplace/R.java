package com.raldenor.domain.marketplace;

public final class R {
    private R() {}
}
