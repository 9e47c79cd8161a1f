package com.yy.webgame.runtime.none;

/**
 * 布局描述类，保存各种需要用到的属性
 */
public class ViewStyle {

    // 当前 ViewStyle 的这个值在和对应的 View 属性进行赋值时无效
    public static final int UNSET_VALUE = -1000;

    // layout_margin* 的属性值
    public int marginStart = UNSET_VALUE;

    //***************
    //* TextView 的属性
    //***************

    // android:text
    public String text = "";
    // android:textSize
    public float textSize = UNSET_VALUE;
    // android:fontFamily
    public String fontName = null;
    // android:textColor
    public int textColor = UNSET_VALUE;
    // android:background
    public int backgroundColor = UNSET_VALUE;
    // android:gravity
    public int gravity = UNSET_VALUE;

    // layout_margin* 的属性值
    public int marginTop = UNSET_VALUE;
    public int marginBottom = UNSET_VALUE;

}
