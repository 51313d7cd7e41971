/*
 * Text view for an ad tag whose text colour and background each switch between a normal and a
 * pressed value, with the pressed state taken from its parent. Each setter stores one value and
 * rebuilds the whole colour list or background, so setters can come in any order.
 */
package com.gartelin.sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import com.gartelin.sdk.utils.ConversionUtil;

/**
 * 文字广告标签，按下状态取自父布局（TagView）
 */
public class TagAdView extends TextView {
    private Context mContext;
    private int textColor;
    private int textColorSelected;
    private int backColor = Color.TRANSPARENT;
    private int backColorSelected = Color.TRANSPARENT;
    private boolean fillet;
    //圆角半径，单位 dp
    private int radius;

    public TagAdView(Context context) {
        super(context);
        mContext = context;
        // Both colours start as the current default, so pressed text looks the same until a setter
        // changes one.
        textColor = getCurrentTextColor();
        textColorSelected = textColor;
        //显示父布局的按下状态
        setDuplicateParentStateEnabled(true);
    }

    /**
     * 普通状态文字颜色
     */
    public void setTextColori(int textColor) {
        this.textColor = textColor;
        updateTextColor();
    }

    /**
     * 按下状态文字颜色
     */
    public void setTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
        updateTextColor();
    }

    /**
     * 普通状态背景色，如 "#00000000"
     */
    public void setBackColor(String backColor) {
        // Color.parseColor throws IllegalArgumentException for strings it can't parse.
        this.backColor = Color.parseColor(backColor);
        updateBackground();
    }

    /**
     * 按下状态背景色，如 "#E5000000"
     */
    public void setBackColorSelected(String backColorSelected) {
        this.backColorSelected = Color.parseColor(backColorSelected);
        updateBackground();
    }

    /**
     * 是否圆角
     */
    public void setFillet(boolean fillet) {
        this.fillet = fillet;
        updateBackground();
    }

    /**
     * 圆角半径（dp）
     */
    public void setRadius(int radius) {
        this.radius = radius;
        updateBackground();
    }

    /**
     * 内边距（px）
     */
    public void setAdTextPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    private void updateTextColor() {
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{textColorSelected, textColor});
        setTextColor(colors);
    }

    private void updateBackground() {
        StateListDrawable drawable = new StateListDrawable();
        // Same order rule as the text colours.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createDrawable(backColorSelected));
        drawable.addState(new int[]{}, createDrawable(backColor));
        setBackground(drawable);
    }

    private GradientDrawable createDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius converts from dp, e.g. 4 dp at density 2 gives 8 px; with fillet off, corners
        // stay square whatever the radius.
        drawable.setCornerRadius(fillet ? ConversionUtil.dp2px(mContext, radius) : 0);
        return drawable;
    }
}
