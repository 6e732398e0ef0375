package com.cyvonia.recorder;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
