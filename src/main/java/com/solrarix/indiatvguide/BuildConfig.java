package com.solrarix.indiatvguide;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
