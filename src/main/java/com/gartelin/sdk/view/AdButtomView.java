/*
 * Builds a fixed overlay that shows a small label in the bottom-right corner of whatever area the
 * layout gives it. All of the work happens in the constructor chain, which ends in initView.
 * initView creates one TextView, styles it with a rounded translucent background and adds it as
 * the only child, and nothing changes it afterwards.
 */
package com.gartelin.sdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 方块显示广告类
 */

public class AdButtomView extends RelativeLayout {
    private TextView mAdShow;
    private Context mContext;

    public AdButtomView(Context context) {
        this(context,null);
    }

    public AdButtomView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AdButtomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Every dp size here is converted with the current display density and then truncated by the
     * int cast. At density 1.5 the 5dp padding is 7.5 pixels and becomes 7, and the 2dp padding
     * becomes 3.
     */
    private void initView() {
        mAdShow = new TextView(mContext);
        mAdShow.setText("广告");
        //设置字体颜色
        mAdShow.setTextColor(0xccffffff);
        mAdShow.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        //设置背景样式
        GradientDrawable shape = new GradientDrawable();// 创建drawable
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(0x99333333);
        // GradientDrawable takes this radius in pixels, so unlike the padding and margins it is
        // not scaled by density.
        shape.setCornerRadius(3);
        mAdShow.setBackground(shape);
        //设置点击区域大小
        mAdShow.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,getResources().getDisplayMetrics()),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,getResources().getDisplayMetrics()),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,getResources().getDisplayMetrics()),
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,getResources().getDisplayMetrics()));
        //设置样式属性
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,getResources().getDisplayMetrics());
        layoutParams.bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,6,getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mAdShow.setLayoutParams(layoutParams);
        addView(mAdShow);

    }

}
