/*
 * Holds one color resource id, shown as a swatch by ColorItemAdapter.
 */
package com.zalvator.botaotrick;

public class ColorItem {
    private int colorResId;

    public ColorItem(int colorResId) {
        this.colorResId = colorResId;
    }

    public int getColorResId() {
        return colorResId;
    }
}
