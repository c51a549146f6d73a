/*
 * Holds a selectable statistics field name with an integer selected flag, 1 for checked and 0 for
 * unchecked.
 */
package com.lanrotro.alarmremind.dataCount;

/**
 * 排行统计字段的选择项
 */
public class DataCntTopItemSelectBsdItem {
    private int selected;
    private String name;

    public DataCntTopItemSelectBsdItem(int selected, String name) {
        this.selected = selected;
        this.name = name;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }
}
