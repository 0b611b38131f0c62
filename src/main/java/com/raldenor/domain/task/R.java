package com.raldenor.domain.task;

public final class R {
    private R() {}
}
