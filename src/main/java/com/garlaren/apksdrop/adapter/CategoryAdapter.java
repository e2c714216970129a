/*
 * Binds category rows: each map gives a "title" and an "img" URL, shown in a raw_category view
 * whose TextView and ImageView are cached in a ViewHolderItem tag. Images load asynchronously
 * through the ImageLoader singleton. A click records the chosen category in static Savedata fields
 * and starts nothing here.
 */
package com.garlaren.apksdrop.adapter;

import android.content.Context;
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
import com.garlaren.apksdrop.Savedata;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends BaseAdapter {

	Context context;
	ArrayList<HashMap<String, Object>> data;
	LayoutInflater inflater ;
	/**
	 * Shared by getView and every click listener, so it holds whichever row was bound or clicked
	 * last.
	 */
	HashMap<String, Object> resultp = new HashMap<String, Object>();

	public CategoryAdapter(Context context,ArrayList<HashMap<String, Object>> items) {
		super();
		this.context = context;
		this.data = items;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;

		if (convertView == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.raw_category, parent, false);

			viewHolder = new ViewHolderItem();
			viewHolder.Title = (TextView) convertView.findViewById(R.id.catTitle);
			viewHolder.Icon = (ImageView) convertView.findViewById(R.id.catIcon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		resultp = data.get(position);

		if (resultp != null) {
			viewHolder.Title.setText(""+resultp.get("title"));

			ImageLoader imageLoader = ImageLoader.getInstance();
			
			// 15-pixel rounded corners, with the launcher icon while loading, for an empty URI and
			// on failure; a missing "img" becomes the URI text "null", not an empty one.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(15))
			.showStubImage(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.cacheOnDisc()
			.build();

			imageLoader.displayImage(""+resultp.get("img"), viewHolder.Icon, options);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the row again at click time, since resultp may hold another row by then.
				// The "id" must be an Integer for the cast to succeed.
				resultp = data.get(position);
				Savedata.Category_id =(Integer)resultp.get("id");
				// CatName gets the title as text, "null" if it is absent, and tabId1 is given the
				// same id as Category_id.
				Savedata.CatName=""+resultp.get("title");
				Savedata.tabId1=Savedata.Category_id;
			}
		});

		return convertView;
	}
	
	
	public static class ViewHolderItem {
		ImageView Icon;
		TextView Title;
	}
	
}
