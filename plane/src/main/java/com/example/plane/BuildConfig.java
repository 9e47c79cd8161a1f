package com.example.plane;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
