/*
 * Binds article rows for a list: each HashMap in data supplies a title, description, date and
 * image URL, which getView writes into a raw_article view through a ViewHolderItem cached in the
 * view's tag. Row images load asynchronously through the shared ImageLoader singleton. Clicking a
 * row stores that row's "id" in the static Savedata.Article_id and then starts ArticleDes, so the
 * field is set before the activity launches.
 */
package com.garlaren.apksdrop.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.garlaren.apksdrop.drawer.ArticleDes;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleAdapter extends BaseAdapter {
	
	
	Context context;
	ArrayList<HashMap<String, Object>> data;
	LayoutInflater inflater ;
	/**
	 * Holds the row last bound or clicked; getView and every click listener overwrite it.
	 */
	HashMap<String, Object> resultp = new HashMap<String, Object>();

	public ArticleAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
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

		// Child lookups happen only for a newly inflated view; recycled views reuse the holder
		// kept in their tag.
		if (convertView == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.raw_article, parent, false);

			viewHolder = new ViewHolderItem();
			viewHolder.Title = (TextView) convertView.findViewById(R.id.blogTitle);
			viewHolder.Desc = (TextView) convertView.findViewById(R.id.blogDes);
			viewHolder.Date = (TextView) convertView.findViewById(R.id.blogDate);
			viewHolder.Icon = (ImageView) convertView.findViewById(R.id.blogIcon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		resultp = data.get(position);

		if (resultp != null) {
			// Concatenation turns a missing key into the text "null" instead of throwing.
			viewHolder.Title.setText(""+resultp.get("title"));
			viewHolder.Desc.setText(""+resultp.get("description"));
			viewHolder.Date.setText(""+resultp.get("date"));

			ImageLoader imageLoader = ImageLoader.getInstance();
			
			// A 1-pixel corner radius, the small drawable while loading, for an empty URI and on
			// failure, and disk caching.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(1))
			.showStubImage(R.drawable.small)
			.showImageForEmptyUri(R.drawable.small)
			.showImageOnFail(R.drawable.small)
			.cacheOnDisc()
			.build();

			imageLoader.displayImage(""+resultp.get("img"), viewHolder.Icon, options);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-reads the row at click time, since resultp may hold another row by then; "id"
				// must hold an Integer for the cast to succeed.
				resultp = data.get(position);
				Savedata.Article_id =(Integer)resultp.get("id");

				// The intent carries no extras, so Savedata.Article_id is the only place this
				// row's id is left.
				Intent i = new Intent(context, ArticleDes.class);
				context.startActivity(i);
			}
		});

		return convertView;
	}
	
	static class ViewHolderItem {
		ImageView Icon;
		TextView Title;
		TextView Desc;
		TextView Date;
	}
	

}
