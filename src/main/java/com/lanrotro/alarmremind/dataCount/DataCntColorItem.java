/*
 * Holds a colour offered for alarm categories: its id, its colour value and an integer selection
 * flag.
 */
package com.lanrotro.alarmremind.dataCount;

/**
 * 告警分类可选的颜色，isSelected 对应 tb_color_class 的 isused
 */
public class DataCntColorItem {
    private int colorId;
    private int color;
    private int isSelected;

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}
