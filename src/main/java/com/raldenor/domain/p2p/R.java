package com.raldenor.domain.p2p;

public final class R {
    private R() {}
}
