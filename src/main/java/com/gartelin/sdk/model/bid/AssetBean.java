/*
 * One native-ad text asset; its string is read as text.value.
 */
package com.gartelin.sdk.model.bid;

import java.io.Serializable;

/**
 * 原生广告的一个文字素材
 */
public class AssetBean implements Serializable {
    public TextBean text;

    public static class TextBean implements Serializable {
        public String value;
    }
}
