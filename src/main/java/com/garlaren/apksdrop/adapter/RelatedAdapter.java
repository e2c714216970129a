/*
 * Binds related-app rows from String maps: name, category, an optional download count, a star
 * rating or a sponsored label, and an icon loaded through the ImageLoader singleton. The layout is
 * picked from the static Savedata.from1 when a view is first inflated, and both layouts are read
 * through the same view ids. The rating and sponsored views are shown or hidden on every bind,
 * since a recycled row may come from an entry in the other state.
 */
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
import com.garlaren.apksdrop.Savedata;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedAdapter extends BaseAdapter{

	Context context;
	ArrayList<HashMap<String, String>> data;
	LayoutInflater inflater ;
	HashMap<String, String> resultp = new HashMap<String, String>();
	public RelatedAdapter(Context context,ArrayList<HashMap<String, String>> items) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;

		if (convertView == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// from1 is read only at inflation; a recycled view keeps whichever layout it was
			// created with, even if from1 changes later.
			if(Savedata.from1==0)
				convertView = inflater.inflate(R.layout.raw_search, parent, false);
			else
				convertView = inflater.inflate(R.layout.raw_app, parent, false);

			viewHolder = new ViewHolderItem();

			viewHolder.Name = (TextView) convertView.findViewById(R.id.raw_search_title);
			viewHolder.Cat = (TextView) convertView.findViewById(R.id.raw_search_cat);
			viewHolder.downloads=(TextView)convertView.findViewById(R.id.raw_search_download);
			viewHolder.Icon = (ImageView) convertView.findViewById(R.id.raw_search_img);
			viewHolder.rating  = (RatingBar) convertView.findViewById(R.id.rbAvg);
			viewHolder.sponsored=(TextView)convertView.findViewById(R.id.raw_search_promoted);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		// Positions past the end of the list bind nothing, so the view is returned with its old
		// contents.
		if(position<data.size())
			resultp = data.get(position);
		else resultp =null;
				

		if (resultp != null) {
			viewHolder.Name.setText(""+resultp.get("title"));
			viewHolder.Cat.setText(""+resultp.get("cat"));
			// findViewById returns null when the inflated layout has no download view, and the row
			// then skips that text.
			if(viewHolder.downloads!=null)
    		viewHolder.downloads.setText(resultp.get("downloads"));
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) viewHolder.Cat.getLayoutParams();
    		
			// camp starts empty; any non-empty value, even a single space, since
			// equalsIgnoreCase("") only tests emptiness, marks the row sponsored.
			String camp="";
			try{camp= resultp.get("campaign");
			}catch(Exception e){}
			
			// entries with a campaign are shown as sponsored instead of their rating
    		if(camp!=null && !camp.equalsIgnoreCase("")){
    			viewHolder.sponsored.setText(context.getResources().getString(R.string.sponsored));
    			viewHolder.rating.setVisibility(View.GONE);
    			viewHolder.sponsored.setVisibility(View.VISIBLE);
    		}else
    		{
    			// Ratings at or below zero hide both the stars and the label, as "0" or "-1" do;
    			// "3.5" shows three and a half stars. The value must parse as a float.
    			if(Float.parseFloat(resultp.get("rating"))<=0){
    				viewHolder.rating.setVisibility(View.GONE);
    				viewHolder.sponsored.setVisibility(View.GONE);
    			}
    			else 
    			{
    				viewHolder.rating.setRating(Float.parseFloat(resultp.get("rating")));
    				viewHolder.rating.setVisibility(View.VISIBLE);
    				viewHolder.sponsored.setVisibility(View.GONE);
    			}	
    			
    		
    		}
			ImageLoader imageLoader = ImageLoader.getInstance();
			
			// The same loader setup as the other app rows: 15-pixel corners, the small drawable
			// while loading, for an empty URI and on failure, and disk caching.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(15))
			.showStubImage(R.drawable.small)
			.showImageForEmptyUri(R.drawable.small)
			.showImageOnFail(R.drawable.small)
			.cacheOnDisc()
			.build();

			imageLoader.displayImage(""+resultp.get("imgIcon"), viewHolder.Icon, options);
			
		}
		return convertView;
	}

	

	static class ViewHolderItem {
		ImageView Icon;
		TextView Name;
		TextView Cat;
		TextView Price;
		TextView downloads;
		TextView sponsored;
		RatingBar rating;
	}

}
