/*
 * Displays a list of screenshots, one row per map in the caller's list. Each row's "url" is loaded
 * into an ImageView, and its "width" and "height" set that view's size after scaling by the
 * density from Splash.metrics. getView inflates raw_screen only when no view is passed in and
 * keeps the ImageView in a ViewHolderItem tag, so later binds only resize and reload. Universal
 * Image Loader fetches the image, shows ic_launcher as placeholder, for an empty URI and on
 * failure, and caches it on disk.
 */
package com.garlaren.apksdrop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Splash;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> data;
    LayoutInflater inflater;
    /**
     * Shared by every getView call and overwritten with the row being bound each time.
     */
    HashMap<String, String> resultp = new HashMap<String, String>();

    public ScreenAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes to it show up at the next
        // bind.
        data = arraylist;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolderItem viewHolder;
        if (view == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.raw_screen, parent, false);
            // Set up the view holder
            viewHolder = new ViewHolderItem();

            // View lookup cache
            viewHolder.Icon = (ImageView) view.findViewById(R.id.raw_screen_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) view.getTag();
        }
        if (!data.isEmpty()) {
            resultp = data.get(position);
            if (resultp != null) {
                // Scale factor for the screenshot size, derived from the screen density
                int diferencial = 0;
                if (Splash.metrics.densityDpi > 340) {
                    diferencial = 150;
                } else if (Splash.metrics.densityDpi > 240) {
                    diferencial = 75;
                } else if (Splash.metrics.densityDpi > 140) {
                    diferencial = 40;
                }
                float scale = Splash.metrics.densityDpi;
                float escala = (scale - diferencial) / 100;
                // The factor is cut to a whole number before multiplying. At 480 dpi, (480 - 150)
                // / 100 = 3.3 becomes 3, so a width of 100 becomes 300 px. At 320 dpi, (320 - 75)
                // / 100 = 2.45 gives 2. At 160 or 120 dpi the factor is 1. A missing or
                // non-numeric "width" or "height" makes parseInt throw.
                viewHolder.Icon.getLayoutParams().width = Integer.parseInt(resultp.get("width")) * (int) escala;
                viewHolder.Icon.getLayoutParams().height = Integer.parseInt(resultp.get("height")) * (int) escala;
                viewHolder.Icon.setPadding(5, 5, 5, 5);

                ImageLoader imageLoader = ImageLoader.getInstance();
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.ic_launcher)
                        .showImageForEmptyUri(R.drawable.ic_launcher)
                        .showImageOnFail(R.drawable.ic_launcher)
                        .cacheOnDisc()
                        .build();

                // Appending "" means the loader is passed the text "null" rather than null when a
                // row has no "url".
                imageLoader.displayImage(this.resultp.get("url") + "", viewHolder.Icon, options);
            }
        }
        return view;
    }

    public static class ViewHolderItem {
        ImageView Icon;
    }
}
