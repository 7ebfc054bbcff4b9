/*
 * Applies the Ubuntu-Regular font from the app's assets to text views and buttons, or returns it
 * for callers to apply themselves. Every method loads a new Typeface from the assets folder on
 * each call, so nothing is shared between calls.
 */
package com.nortario.textphotocollages.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

public class Glob {

    /**
     * Loading throws a RuntimeException if the font file is absent from assets.
     */
    public static Typeface getTypeface(Activity mContext){
        return Typeface.createFromAsset( mContext.getAssets(), "fonts/Ubuntu-Regular.ttf");
    }

    public static void setFont(Activity mContext, TextView tv ) {
        Typeface typeFace = Typeface.createFromAsset( mContext.getAssets(), "fonts/Ubuntu-Regular.ttf");
        tv.setTypeface (typeFace );
    }

    /**
     * Button extends TextView, so this has the same effect as setFont.
     */
    public static void setButtonFont(Activity mContext, Button btn ) {
        Typeface typeFace = Typeface.createFromAsset( mContext.getAssets(), "fonts/Ubuntu-Regular.ttf");
        btn.setTypeface (typeFace );
    }

    /**
     * The id is looked up in the activity's current layout, so setContentView must run first and
     * the id must name a TextView, or this throws.
     */
    public static void setHeaderFont(Activity mContext, int textViewId ) {
        TextView tv = (TextView) mContext.findViewById( textViewId );
        Typeface typeFace = Typeface.createFromAsset( mContext.getAssets(), "fonts/Ubuntu-Regular.ttf" );
        tv.setTypeface (typeFace );
    }


    /**
     * Context overloads let callers that are not activities, such as adapters, apply the same
     * font.
     */
    public static void setFont(Context mContext, TextView tv ) {
        Typeface typeFace = Typeface.createFromAsset( mContext.getAssets(), "fonts/Ubuntu-Regular.ttf");
        tv.setTypeface (typeFace );
    }

    public static void setHeaderFont(Context mContext, TextView tv ) {
        Typeface typeFace = Typeface.createFromAsset( mContext.getAssets(), "fonts/Ubuntu-Regular.ttf" );
        tv.setTypeface (typeFace );
    }

}
