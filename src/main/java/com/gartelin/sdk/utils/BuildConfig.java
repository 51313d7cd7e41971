package com.gartelin.sdk.utils;

/**
 * 构建配置，正式包为 false
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
