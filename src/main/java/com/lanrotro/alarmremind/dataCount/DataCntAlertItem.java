package com.lanrotro.alarmremind.dataCount;

/**
 * 统计项：a 分类id，b 标题，c 颜色id，d 颜色，e 数量，f 百分比，g 饼图角度，
 * h 编辑标志，i 编辑中的标题，j 删除标志
 */
public class DataCntAlertItem {
    public int a;
    public String b;
    public int c;
    public int d;
    public int e;
    public int f;
    public float g;
    public int h;
    public String i;
    public int j;

    public DataCntAlertItem() {
    }

    public DataCntAlertItem(int a, String b, int c, int d, int e, int f, float g, int h, String i, int j) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
    }

    public int getAlertClassId() {
        return a;
    }

    public void setAlertClassId(int alertClassId) {
        a = alertClassId;
    }

    public String getAlertClassify() {
        return b;
    }

    public void setAlertClassify(String alertClassify) {
        b = alertClassify;
    }

    public int getColorId() {
        return c;
    }

    public void setColorId(int colorId) {
        c = colorId;
    }

    public void setColor(int color) {
        d = color;
    }

    public void setAlertNum(int alertNum) {
        e = alertNum;
    }

    public void setPercenter(int percenter) {
        f = percenter;
    }

    public void setEditFlag(int editFlag) {
        h = editFlag;
    }

    public String getTmpEditStr() {
        return i;
    }

    public void setTmpEditStr(String tmpEditStr) {
        i = tmpEditStr;
    }

    public void setDelFlag(int delFlag) {
        j = delFlag;
    }
}
