package com.syteza.position.travel;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
