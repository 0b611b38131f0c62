package com.raldenor.shared.auth;

public final class R {
    private R() {}
}
