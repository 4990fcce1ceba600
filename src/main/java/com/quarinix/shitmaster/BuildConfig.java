package com.quarinix.shitmaster;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
