package com.raldenor.core.network;

/**
 * Resource definitions for the network module.
 */
public final class R {
  private R() {}
}
