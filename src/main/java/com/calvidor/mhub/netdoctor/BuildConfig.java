package com.calvidor.mhub.netdoctor;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
