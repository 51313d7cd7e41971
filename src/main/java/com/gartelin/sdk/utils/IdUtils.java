/*
 * Delegates to the platform's View.generateViewId for a new view id.
 */
package com.gartelin.sdk.utils;

import android.view.View;

/**
 * View id 生成工具
 */
public class IdUtils {

    /**
     * 生成一个不会与 aapt 生成的 id 冲突的 view id
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
