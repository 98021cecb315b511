package com.share.applicazione;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.sicurit.sicu";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sicurit_alienfree";
    public static final int VERSION_CODE = 72;
    public static final String VERSION_NAME = "3.0.10";
}
