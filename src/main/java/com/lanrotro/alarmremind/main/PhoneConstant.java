/*
 * Holds eight string constants, each a key naming a true-or-false flag for one phone brand; the
 * class only defines these names and does not detect a brand or store any value.
 */
package com.lanrotro.alarmremind.main;

public class PhoneConstant {
    public static final String IS_HUAWEI = "isHuawei";// 标识是否是华为手机
    public static final String IS_XIAOMI = "isXiaomi";// 标识是否是小米手机
    public static final String IS_MEIZU = "isMeizu";// 标识是否是魅族手机
    public static final String IS_OPPO = "isOppo";// 标识是否是Oppo手机
    public static final String IS_VIVO = "isVivo";// 标识是否是Vivo手机
    public static final String IS_SAMSUNG = "isSamsung";// 标识是否是三星手机
    public static final String IS_LETV = "isLetv";// 标识是否是乐视手机
    public static final String IS_SMARTISAN = "isSmartisan";// 标识是否是锤子手机
}
