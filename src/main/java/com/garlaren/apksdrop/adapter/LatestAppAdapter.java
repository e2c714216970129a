package com.garlaren.apksdrop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.apksdrop.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows app maps in raw_app rows. The final entry of data is never bound from its map; it is drawn
 * as a fixed option whose icon and text the setters below can change.
 */
public class LatestAppAdapter extends BaseAdapter {

	Context context;
	ArrayList<HashMap<String, Object>> data;
	LayoutInflater inflater;
	int iconLastOption=R.drawable.more;
	int textLastOption=R.string.more;
	HashMap<String, Object> resultp = new HashMap<String, Object>();

	public LatestAppAdapter(Context context,
			ArrayList<HashMap<String, Object>> items) {
		super();
		this.context = context;
		this.data = items;
	}
	
	/**
	 * Takes a string resource id. It takes effect on the next getView for the final row.
	 */
	public void setTextLastOption(int textLastOption){
		this.textLastOption=textLastOption;
	}
	
	public void setIconLastOption(int iconLastOption){
		this.iconLastOption=iconLastOption;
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
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.raw_app, parent, false);

			viewHolder = new ViewHolderItem();
			viewHolder.Name = (TextView) convertView
					.findViewById(R.id.raw_search_title);
			viewHolder.Cat = (TextView) convertView
					.findViewById(R.id.raw_search_cat);
			viewHolder.rating  = (RatingBar) convertView
					.findViewById(R.id.rbAvg);
			
			viewHolder.Icon = (ImageView) convertView
					.findViewById(R.id.raw_search_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		resultp = data.get(position);

		if (resultp != null) {
			// the last row is the "more" entry
			if (data.size() - 1 == position) {
				
				// The final entry must still be a non-null map to reach this branch, but its
				// contents are ignored. With a single item, that item becomes this option row.
				// A recycled view may still have an app icon loading; it must not replace this icon.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.Icon);
				viewHolder.Icon.setImageResource(iconLastOption);
				viewHolder.Name.setText(context.getString(textLastOption));
				viewHolder.Cat.setText("");
				viewHolder.rating.setVisibility(View.GONE);
			} else {
				viewHolder.Name.setText("" + resultp.get("title"));
				// The option row hides the bar, and a recycled view may come from it.
				viewHolder.rating.setVisibility(View.VISIBLE);
				// A missing rating concatenates to "null", which parseFloat rejects. The bar is then
				// emptied, so a recycled view does not keep the previous app's rating.
				try{
				viewHolder.rating.setRating(Float.parseFloat(""+resultp.get("rating")));
				}catch(Exception e){
					viewHolder.rating.setRating(0);
				}
				viewHolder.Cat.setText("" + resultp.get("cat"));

				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.displayer(new RoundedBitmapDisplayer(15))
						.showStubImage(R.drawable.ic_launcher)
						.showImageForEmptyUri(R.drawable.ic_launcher)
						.showImageOnFail(R.drawable.ic_launcher).cacheOnDisc()
						.build();

				imageLoader.displayImage("" + resultp.get("imgIcon"),
						viewHolder.Icon, options);
			}
		}

		return convertView;
	}

	public static class ViewHolderItem {
		ImageView Icon;
		TextView Name;
		TextView Cat;
		RatingBar rating;
	}

}
