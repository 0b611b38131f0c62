package com.raldenor.feature.settings;

public final class R {
    private R() {
    }
}
