package com.lanrotro.alarmremind.stubs;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * 宿主设置：让 Robolectric 运行 ViewAnimator 自己的代码。Robolectric 自带的替身在没有子 View 时
 * 翻页会除以零，而公告栏的 ViewFlipper 在没有公告时就是空的。
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
