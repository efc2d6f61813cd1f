package com.bellaro.axf;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
