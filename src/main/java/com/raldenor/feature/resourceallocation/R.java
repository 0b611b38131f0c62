package com.raldenor.feature.resourceallocation;

public final class R {
    private R() {
    }
}
