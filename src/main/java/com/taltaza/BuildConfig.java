package com.taltaza;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
