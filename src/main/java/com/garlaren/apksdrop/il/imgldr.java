package com.garlaren.apksdrop.il;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads an image URL into an ImageView in the background, through the ImageLoader that
 * MyApplication sets up.
 */
public class imgldr {

	public imgldr(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
