package com.telsatec.transcend2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
