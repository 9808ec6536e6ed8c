/*
 * Settings for CameraActivity, filled from the launch options by field name and read through
 * getters that turn color strings into ints and build rounded button backgrounds. Empty colors
 * fall back to defaults: "#228AFD" for button backgrounds, frame lines and corners, and white for
 * titles. A malformed non-empty color string makes Color.parseColor throw
 * IllegalArgumentException.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import java.io.Serializable;

public class Config implements Serializable {

    // 背景
    public String backButtonbackColor;
    public String sureButtonbackColor;
    // 标题颜色
    public String backButtonTitleColor;
    public String sureButtontitleColor;
    // 按钮文字
    public String backTitle;
    public String sureTitle;

    public String lineColor;
    public String hornColor;
    /**
     * Corner radius for both buttons, in pixels; 0 selects 8dp instead.
     */
    public int Circle;

    /**
     * Kept when the options give no alpha, and applied to all four shadow views.
     */
    public float alpha = 0.3f;
    /**
     * These three are pixel values; CameraActivity ignores values of zero or less.
     */
    public int SelectedLeft;
    public int SelectedTop;
    public int Selectedhieght;
    public String imageURL;

    public GradientDrawable getBackButtonBg(Context context) {
        return buildButtonBg(context, backButtonbackColor);
    }

    public GradientDrawable getSureButtonBg(Context context) {
        return buildButtonBg(context, sureButtonbackColor);
    }

    private GradientDrawable buildButtonBg(Context context, String backColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColor(backColor));
        // Example: Circle 0 on a screen with density 3 would give 24 pixels if dpToPx multiplies
        // by density, while Circle 20 is used as 20 pixels.
        drawable.setCornerRadius(Circle == 0 ? ViewUtils.dpToPx(context, 8) : Circle);
        return drawable;
    }


    private int getColor(String color) {
        return getColor(color, "#228AFD");
    }

    private int getColor(String color, String defaultColor) {
        if (TextUtils.isEmpty(color)) {
            color = defaultColor;
        }
        return Color.parseColor(color);
    }

    public int getBackTitleColor() {
        return getColor(backButtonTitleColor, "#FFFFFF");
    }

    public int getSureTitleColor() {
        return getColor(sureButtontitleColor, "#FFFFFF");
    }

    public int getHornColor() {
        return getColor(hornColor);
    }

    public int getLineColor() {
        return getColor(lineColor);
    }
}
