package com.raldenor.domain.device;

public final class R {
    private R() {}
}
