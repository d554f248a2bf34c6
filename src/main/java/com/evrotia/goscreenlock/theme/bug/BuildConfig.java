package com.evrotia.goscreenlock.theme.bug;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
