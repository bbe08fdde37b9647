/*
 * A ViewPager that only passes its layout attributes to the base class and adds no behaviour of
 * its own.
 */
package com.os.gallerymaster.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The viewer's pager, declared in activity_medium.
 */
public class MyViewPager extends ViewPager {
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
