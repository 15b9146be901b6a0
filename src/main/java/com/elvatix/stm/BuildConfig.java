package com.elvatix.stm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
