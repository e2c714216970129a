/*
 * Binds user reviews from String maps into one of two row layouts chosen by the extend flag given
 * to the constructor: the mini layout, or the full one with eight per-aspect rating bars. getView
 * inflates the row and caches its child views in a ViewHolderItem tag, then fills the name, date,
 * optional title, pros and cons, review text, star rating and avatar. Optional parts are made
 * visible or hidden on every bind, because a recycled row may still show a previous review's
 * blocks. In extended mode each aspect score sets the width of its bar, and any unparsable score
 * hides that aspect's group.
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

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewAdapter extends BaseAdapter{
	
	ArrayList<HashMap<String,String>> data;
	LayoutInflater inflater;
	Context context;
	HashMap<String, String> resultp = new HashMap<String, String>();
	/**
	 * Fixed for the adapter's life, so every row uses the same layout and recycled views always
	 * match it. Passing null fails with NullPointerException when the first row is inflated.
	 */
	Boolean extendMode=false;
	
	public ReviewAdapter(Context context,ArrayList<HashMap<String,String>> data,Boolean extend){
		super();
		this.context=context;
		this.data=data;
		extendMode=extend;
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

		// Child lookups happen only on inflation; the eight val* views are looked up only in
		// extended mode and stay null in mini mode.
		if (convertView == null) {
			viewHolder = new ViewHolderItem();
			if(context!=null){
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (inflater != null) {
					int layout=R.layout.raw_review_mini;
							if(extendMode)
								layout=R.layout.raw_review;					
					convertView = inflater.inflate(layout, parent, false);
					viewHolder.uName = (TextView) convertView.findViewById(R.id.Uname);
					viewHolder.Desc = (TextView) convertView.findViewById(R.id.Ureview);
					viewHolder.Icon =(ImageView) convertView.findViewById(R.id.uIcon);
					viewHolder.rb=(RatingBar)convertView.findViewById(R.id.rbUser);
					viewHolder.date=(TextView)convertView.findViewById(R.id.date);
					viewHolder.title=(TextView)convertView.findViewById(R.id.title);
					viewHolder.pros=(TextView)convertView.findViewById(R.id.pros);
					viewHolder.cons=(TextView)convertView.findViewById(R.id.cons);
					if(extendMode){
						viewHolder.valExpect=(TextView)convertView.findViewById(R.id.valExpect);
						viewHolder.valUse=(TextView)convertView.findViewById(R.id.valUse);
						viewHolder.valRecommend=(TextView)convertView.findViewById(R.id.valRecommend);
						viewHolder.valOperation=(TextView)convertView.findViewById(R.id.valOperation);
						viewHolder.valReliable=(TextView)convertView.findViewById(R.id.valReliable);
						viewHolder.valSpeed=(TextView)convertView.findViewById(R.id.valSpeed);
						viewHolder.valSuperiority=(TextView)convertView.findViewById(R.id.valSuperiority);
						viewHolder.valFunctionality=(TextView)convertView.findViewById(R.id.valFunctionality);
					}

					convertView.setTag(viewHolder);
			}
			}
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		// The position must lie inside data; there is no bounds check here.
		resultp = data.get(position);

		if (resultp!= null && viewHolder!=null) {
			viewHolder.uName.setText(""+resultp.get("user"));
			
			// The date is wrapped in parentheses, so "x" shows as "(x)" and a missing date as
			// "(null)".
			viewHolder.date.setText("("+resultp.get("date")+")");
			String title=resultp.get("title");
			// An empty or missing title hides the title view instead of showing blank text.
			if(title!=null && !title.equalsIgnoreCase("")){
				viewHolder.title.setText(title);
				viewHolder.title.setVisibility(View.VISIBLE);
			}else 
				viewHolder.title.setVisibility(View.GONE);
			String pros=resultp.get("pros");
			if(pros!=null && !pros.equalsIgnoreCase("")){
				viewHolder.pros.setText(pros);
				// Pros and cons toggle their whole enclosing block, looked up by id on each bind,
				// not just the text view.
				convertView.findViewById(R.id.blockPros).setVisibility(View.VISIBLE);
			}else
				convertView.findViewById(R.id.blockPros).setVisibility(View.GONE);
			String cons=resultp.get("con");
			if(cons!=null && !cons.equalsIgnoreCase("")){
				viewHolder.cons.setText(cons);
				convertView.findViewById(R.id.blockCons).setVisibility(View.VISIBLE);
			}else
				convertView.findViewById(R.id.blockCons).setVisibility(View.GONE);
			String temp=resultp.get("review");
			// Only the &#39; entity is decoded, so "don&#39;t" becomes "don't" while other HTML
			// entities stay as text. The review key must be present for replaceAll to run.
			temp=temp.replaceAll("&#39;", "'");
			
			// The null checks let a layout without a review text view or rating bar still bind its
			// other fields.
			if(viewHolder.Desc!=null)
			viewHolder.Desc.setText(""+temp);
			if(viewHolder.rb!=null)
				viewHolder.rb.setRating(Float.parseFloat(resultp.get("rating")));
			if(extendMode){
				// each rating (0-5) is drawn as a bar up to 350 wide
				try{
					String text=resultp.get("ratings_expectations");
					
					// Multiplying before dividing keeps integer math exact: 4 gives 280, 3 gives
					// 210 and 5 gives 350, while 3/5*350 would give 0. Nothing clamps the input,
					// so 6 gives 420. Missing or non-integer text throws NumberFormatException,
					// which is caught, and the group is hidden, also in a recycled row.
					viewHolder.valExpect.getLayoutParams().width=Integer.parseInt(text)*350/5;
					// The group is made visible again explicitly because a recycled row may have
					// hidden it for an earlier review.
					convertView.findViewById(R.id.groupExpect).setVisibility(View.VISIBLE);
				}catch(Exception e){
					convertView.findViewById(R.id.groupExpect).setVisibility(View.GONE);
				}
				// The remaining seven aspects repeat this pattern with their own key, bar and
				// group; each try stands alone, so one bad score hides only its own group.
				try{
					String text=resultp.get("ratings_use");
					viewHolder.valUse.getLayoutParams().width=Integer.parseInt(text)*350/5;
					convertView.findViewById(R.id.groupUse).setVisibility(View.VISIBLE);
				}catch(Exception e){
					convertView.findViewById(R.id.groupUse).setVisibility(View.GONE);
				}
				try{
					String text=resultp.get("ratings_recommend");
					viewHolder.valRecommend.getLayoutParams().width=Integer.parseInt(text)*350/5;
					convertView.findViewById(R.id.groupRecommend).setVisibility(View.VISIBLE);
				}catch(Exception e){
					convertView.findViewById(R.id.groupRecommend).setVisibility(View.GONE);
				}
				try{
					String text=resultp.get("ratings_operation");
					viewHolder.valOperation.getLayoutParams().width=Integer.parseInt(text)*350/5;
					convertView.findViewById(R.id.groupOperation).setVisibility(View.VISIBLE);
				}catch(Exception e){
					convertView.findViewById(R.id.groupOperation).setVisibility(View.GONE);
				}
				try{
					String text=resultp.get("ratings_reliable");
					viewHolder.valReliable.getLayoutParams().width=Integer.parseInt(text)*350/5;
					convertView.findViewById(R.id.groupReliable).setVisibility(View.VISIBLE);
				}catch(Exception e){
					convertView.findViewById(R.id.groupReliable).setVisibility(View.GONE);
				}
				try{
					String text=resultp.get("ratings_speed");
					viewHolder.valSpeed.getLayoutParams().width=Integer.parseInt(text)*350/5;
					convertView.findViewById(R.id.groupSpeed).setVisibility(View.VISIBLE);
				}catch(Exception e){
					convertView.findViewById(R.id.groupSpeed).setVisibility(View.GONE);
				}
				try{
					String text=resultp.get("ratings_superiority");
					viewHolder.valSuperiority.getLayoutParams().width=Integer.parseInt(text)*350/5;
					convertView.findViewById(R.id.groupSuperiority).setVisibility(View.VISIBLE);
				}catch(Exception e){
					convertView.findViewById(R.id.groupSuperiority).setVisibility(View.GONE);
				}
				try{
					String text=resultp.get("ratings_functionality");
					viewHolder.valFunctionality.getLayoutParams().width=Integer.parseInt(text)*350/5;
					convertView.findViewById(R.id.groupFunctionality).setVisibility(View.VISIBLE);
				}catch(Exception e){
					convertView.findViewById(R.id.groupFunctionality).setVisibility(View.GONE);
				}
				
			}
			

			// The avatar uses a 50-pixel corner radius and the launcher icon while loading, for an
			// empty URI and on failure; a missing "img" becomes the URI text "null", not an empty
			// one.
			ImageLoader imageLoader = ImageLoader.getInstance();
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(50))
			.showStubImage(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.cacheOnDisc()
			.build();
	
			imageLoader.displayImage(""+resultp.get("img"), viewHolder.Icon, options);
		}

		return convertView;

		
	}

	/**
	 * Shared by both layouts; fields whose views are not looked up for the inflated layout remain
	 * null.
	 */
	static class ViewHolderItem {
		TextView uName;
		TextView Desc;
		TextView date;
		TextView title;
		TextView pros;
		TextView cons;
		ImageView Icon;
		RatingBar rb;
		
		TextView valExpect;
		TextView valUse;
		TextView valRecommend;
		TextView valOperation;
		TextView valReliable;
		TextView valSpeed;
		TextView valSuperiority;
		TextView valFunctionality;
	}
}
