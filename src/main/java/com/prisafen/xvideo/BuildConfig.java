package com.prisafen.xvideo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
