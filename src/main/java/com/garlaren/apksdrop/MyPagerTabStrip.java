/*
 * Pager tab strip whose indicator color comes from the MyPagerTabStrip_indicatorColor XML
 * attribute at inflation, with yellow used when the attribute is not set.
 */
package com.garlaren.apksdrop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

public class MyPagerTabStrip extends PagerTabStrip {

	public MyPagerTabStrip(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyPagerTabStrip);
	    setTabIndicatorColor(a.getColor(R.styleable.MyPagerTabStrip_indicatorColor, Color.YELLOW)); //default value as butter
	    a.recycle();        
	}
}
