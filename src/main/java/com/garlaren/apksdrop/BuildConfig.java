package com.garlaren.apksdrop;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
