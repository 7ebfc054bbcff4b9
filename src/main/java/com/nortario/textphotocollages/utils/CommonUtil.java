/*
 * Shared static holders for two bitmaps, a developer name and a privacy-policy address.
 */
package com.nortario.textphotocollages.utils;

import android.graphics.Bitmap;

public class CommonUtil {

    public static String DEV_ACC_NAME = "Sample Developer";

    public static final String Privacy_policy = "https://docs.example/privacy-policy" ;

    /**
     * Mutable static bitmaps that any class can read or replace; both stay null until code assigns
     * them.
     */
    public static Bitmap bitMainImage = null ;
    public static Bitmap bitImage = null ;
}
