package com.ellarel.youwangame;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
