package com.raldenor.domain.server;

public final class R {
    private R() {}
}
