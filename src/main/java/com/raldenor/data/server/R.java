package com.raldenor.data.server;

public final class R {

    private R() {}
}
