/*
 * String constants naming nine anchor positions (four corners, four edge midpoints and the center)
 * for placing an object on screen, held as plain lowercase strings.
 */
package com.renvanex.ysdkad.common;

/**
 * 对象的重心的位置
 */

public interface GravityUtils {
    public static final String LEFTTOP = "lefttop";
    public static final String LEFTCENTER = "leftcenter";
    public static final String LEFTBOTTOM = "leftbottom";
    public static final String RIGHTTOP = "righttop";
    public static final String RIGHTCENTER = "rightcenter";
    public static final String RIGHTBOTTOM = "rightbottom";
    public static final String CENTERTOP = "centertop";
    public static final String CENTERBOTTOM = "centerbottom";
    public static final String CENTER = "center";

}
