/*
 * Shows a suggestion list in which each row, a map from the caller's list, gives a "title" for a
 * text view and an "icon" URL loaded into an image view with rounded corners. getView inflates
 * raw_suggest only when no view is passed in and caches the title view in a ViewHolderItem tag. It
 * then rebinds the title and starts an image load on every call.
 */
package com.garlaren.apksdrop.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.apksdrop.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Shared across calls and overwritten with the row being bound.
     */
    HashMap<String, Object> resultp = new HashMap<String, Object>();
    private Context context;
    private ArrayList<HashMap<String, Object>> data;

    public SuggestAdapter(Context context, ArrayList<HashMap<String, Object>> arraylist) {
        this.context = context;
        // Kept by reference, so the caller's later changes to the list show up on the next bind.
        data = arraylist;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolderItem viewHolder;
        if (view == null) {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.raw_suggest, parent, false);

            // Create a view holder
            viewHolder = new ViewHolderItem();

            // View lookup cache
            viewHolder.Title = (TextView) view.findViewById(R.id.raw_title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) view.getTag();
        }
        resultp = data.get(position);
        if (resultp != null) {
            // Each non-null row needs a "title" entry, because toString is called on it here,
            // outside the try below.
            viewHolder.Title.setText(resultp.get("title").toString());
        }
        // The icon lookup and load run inside the try, so a null row or one without an "icon"
        // entry ends in the catch instead of reaching the image load.
        try {
            String icono = resultp.get("icon").toString();

            final ImageView icon = (ImageView) view.findViewById(R.id.icon);
            final ImageLoader imageLoader = ImageLoader.getInstance();
            // The icon drawable serves as placeholder, empty-URI and failure image, with corners
            // rounded at radius 15 and the images cached on disk.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(15))
                    .showStubImage(R.drawable.icon)
                    .showImageForEmptyUri(R.drawable.icon)
                    .showImageOnFail(R.drawable.icon)
                    .cacheOnDisc()
                    .build();
            imageLoader.displayImage(icono, icon, options);
        } catch (Exception e) {
            Log.d("apksdrop", e.getMessage());
        }
        return view;
    }

    /*
     * Classes required for ListView's
     */
    static class ViewHolderItem {
        TextView Title;
        ImageView Icon;
    }
}
