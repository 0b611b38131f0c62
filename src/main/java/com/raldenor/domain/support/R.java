package com.raldenor.domain.support;

public final class R {
    private R() {}
}
