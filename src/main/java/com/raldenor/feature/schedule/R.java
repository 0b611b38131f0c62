package com.raldenor.feature.schedule;

public final class R {
    private R() {
    }
}
