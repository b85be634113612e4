/*
 * Mutable static screen and video sizes and display density, shared app-wide.
 */
package ru.selreren.livetv_beta1.customcomponents;

public class Utils {
    public static int WIDTH;
    public static int HEIGHT;
    public static float density;
    public static int WIDTH_Video;
    public static int HEIGHT_Video;
}
