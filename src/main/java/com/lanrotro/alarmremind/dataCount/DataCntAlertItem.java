/*
 * Holds one row of alarm statistics: the category id and title, its colour id and colour, the
 * alarm count, whole percent and pie angle, plus the edit state used by the adapters. The adapters
 * read its public fields directly and use the accessors for the title and pending edit. editFlag
 * and delFlag are treated as on when they equal 1, and tmpEditStr is null when there is no pending
 * title change.
 */
package com.lanrotro.alarmremind.dataCount;

/**
 * 统计项：分类id，标题，颜色id，颜色，数量，百分比，饼图角度，
 * 编辑标志，编辑中的标题，删除标志
 */
public class DataCntAlertItem {
    public int alertClassId;
    public String alertClassify;
    public int colorId;
    public int color;
    public int alertNum;
    public int percenter;
    public float angle;
    public int editFlag;
    public String tmpEditStr;
    public int delFlag;

    public DataCntAlertItem() {
    }

    /**
     * Sets every field at once, in the same order as the fields are declared.
     */
    public DataCntAlertItem(int alertClassId, String alertClassify, int colorId, int color, int alertNum, int percenter, float angle, int editFlag, String tmpEditStr, int delFlag) {
        this.alertClassId = alertClassId;
        this.alertClassify = alertClassify;
        this.colorId = colorId;
        this.color = color;
        this.alertNum = alertNum;
        this.percenter = percenter;
        this.angle = angle;
        this.editFlag = editFlag;
        this.tmpEditStr = tmpEditStr;
        this.delFlag = delFlag;
    }

    public int getAlertClassId() {
        return alertClassId;
    }

    public void setAlertClassId(int alertClassId) {
        this.alertClassId = alertClassId;
    }

    public String getAlertClassify() {
        return alertClassify;
    }

    public void setAlertClassify(String alertClassify) {
        this.alertClassify = alertClassify;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAlertNum(int alertNum) {
        this.alertNum = alertNum;
    }

    public void setPercenter(int percenter) {
        this.percenter = percenter;
    }

    public void setEditFlag(int editFlag) {
        this.editFlag = editFlag;
    }

    public String getTmpEditStr() {
        return tmpEditStr;
    }

    /**
     * The adapter passes null here when the typed title matches alertClassify again.
     */
    public void setTmpEditStr(String tmpEditStr) {
        this.tmpEditStr = tmpEditStr;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }
}
