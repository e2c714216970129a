/*
 * Shows rows of a title and an app count from String maps in item_list views, reusing a
 * ViewHolderItem stored in each view's tag; rows have no click handling here.
 */
package com.garlaren.apksdrop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlaren.apksdrop.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter extends BaseAdapter{

	Context context;
	ArrayList<HashMap<String, String>> data;
	LayoutInflater inflater ;
	HashMap<String, String> resultp = new HashMap<String, String>();
	
	public MyListAdapter(Context context,ArrayList<HashMap<String, String>> items) {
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

		// Views are inflated only when none is recycled; otherwise the tagged holder spares
		// repeated findViewById calls.
		if (convertView == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_list, parent, false);

			viewHolder = new ViewHolderItem();

			viewHolder.Title = (TextView) convertView.findViewById(R.id.item_tv);
			viewHolder.Soft = (TextView) convertView.findViewById(R.id.item_tv_soft);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		// There is no bounds check, so position must be below data.size(); a null map leaves the
		// recycled view's previous texts in place.
		resultp = data.get(position);

		if (resultp != null) {
			viewHolder.Title.setText(""+resultp.get("title"));
			// A value of "12" shows as "12 apps"; a missing key gives "null apps".
			viewHolder.Soft.setText(resultp.get("nSoftware")+" apps");
		}
		return convertView;
	}
	
	static class ViewHolderItem {
		TextView Title;
		TextView Soft;
	}

}
