/*
 * Holds two static strings that other SDK code reads, the webview user agent and the click target
 * package. It also has helpers that load asset images and check that the toolbar icons exist.
 */
package com.gartelin.sdk.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class CommonUtil {
    //webview 的 user-agent，加载广告前获取
    public static String USERAGENT;
    //点击跳转 Activity 所在的包名
    public static String PCGNAME_WEBVIEW_TO_ACTVITY;

    private static final String[] TOOLBAR_ICONS = {
            "icon_gartelin_back.png", "icon_gartelin_refresh.png", "icon_gartelin_close.png"};

    /**
     * 读取 assets 中的图片，文件不存在时为 null
     */
    public static Bitmap getImgBitmapFromAssetsFile(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            // Also null when the asset exists but can't be decoded, since decodeStream then
            // returns null.
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * SDK 的 Context：工具栏图标都在 assets 中时返回，否则为 null
     */
    public static ContextWrapper getSdkContextWapper(Context context) {
        for (String icon : TOOLBAR_ICONS) {
            try {
                // Opens and closes each icon only to test that it exists; the first missing one
                // ends the check with null.
                context.getAssets().open(icon).close();
            } catch (IOException e) {
                return null;
            }
        }
        return new ContextWrapper(context);
    }
}
