package com.garrilix.chinarailway;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
