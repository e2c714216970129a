/*
 * Shows the download records stored through DBDownloads as a list, in the reverse of the order
 * selectAll returns them, and lets the user remove one record or all of them. refill reloads the
 * static mydownloads list from the database, and flush binds it to a MyDownloadsAdapter and the
 * ListView. Both a tap and a long press on a row open the same context menu, which can launch the
 * app, open AppInfo or delete the record. Each delete path clears the adapter, calls refill, adds
 * the new entries back and notifies the adapter.
 */
package com.garlaren.apksdrop.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.appTools.AppTools;
import com.garlaren.apksdrop.appTools.Updates;
import com.garlaren.apksdrop.database.DBDownloads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment that lists stored download records and handles the clear-all button through its own
 * onClick.
 */
public class MyDownloads extends Fragment implements View.OnClickListener{

	View view;
	/**
	 * Static list read by the context menu by row position, so it must hold the same entries, in
	 * the same order, as the adapter.
	 */
	public static List<Updates> mydownloads;
	public static ListView lstOpciones;
	MyDownloadsAdapter adaptador;
PackageManager packageManager;
	
	
TextView cleaner;
TextView empty;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Calls the Fragment onCreate from inside onCreateView with the same saved state.
		super.onCreate(savedInstanceState);
		// Kept in a field because the adapter's getView and the context menu both query installed
		// packages through it.
		packageManager = getActivity().getPackageManager();
		
		
		
		view = inflater.inflate(R.layout.my_downloads , container, false);
		// Tapping this view empties the whole table, as handled in onClick.
		cleaner = (TextView) view.findViewById(R.id.cleaner);
		cleaner.setOnClickListener(this);
		empty = (TextView) view.findViewById(R.id.empty);
		// Runs after cleaner and empty are found, because refill's error path changes their
		// visibility.
		refresh();
		
		return view;
	}
	
	/**
	 * refill must run before flush, since flush builds the adapter from the list that refill
	 * loads.
	 */
	private void refresh(){
		refill();
		flush();
	}

	private void refill() {
		try {
			DBDownloads db = new DBDownloads(getActivity());
			mydownloads = db.selectAll();
			// Reverses the list in place, so the row at position 0 is the last record selectAll
			// returned.
			Collections.reverse(mydownloads);
		} catch (Exception e) {
			Splash.errorReporting(e);
			// On any load failure the screen gets an empty list, the clear-all button is hidden
			// and the empty message is shown.
			mydownloads = new ArrayList<Updates>();
			cleaner.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}

		
	}

	private void flush() {
	      // Creas un adaptador personalizado
				// y sseteas la lista con los elementos
				 adaptador = new MyDownloadsAdapter(getActivity(), mydownloads);  
				// Y se conecta el listView con el adaptador
				 lstOpciones = (ListView) view.findViewById(R.id.mylistview);
				 // The adapter wraps the list it was given, so later reloads clear and refill the
				 // adapter rather than build a new one.
				 lstOpciones.setAdapter(adaptador);
				 registerForContextMenu(lstOpciones);
				 lstOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						 // A plain tap opens the same context menu that a long press opens.
						 view.showContextMenu();
						
					}
				});
		
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  MenuInflater inflater = getActivity().getMenuInflater();
	  inflater.inflate(R.menu.download_manager_contextual, menu);
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	  // info.position indexes mydownloads, which matches the rows only while the adapter and
	  // mydownloads hold the same entries.
	  menu.setHeaderTitle(mydownloads.get(info.position).getName());
	  String packageName = mydownloads.get(info.position).getPackageName();
	  Log.d("apksdrop", ""+packageName);
	  // A null or empty package name skips the check, so the launch item stays as the menu
	  // resource defines it.
	  if(packageName!=null && !packageName.equalsIgnoreCase("") ){
		  try {
		  // Used only as an installed-or-not test: if it throws NameNotFoundException the launch
		  // item is not made visible.
		  packageManager.getPackageInfo(packageName,PackageManager.GET_PERMISSIONS);
		  menu.findItem(R.id.ejecutar).setVisible(true);
		  } catch (PackageManager.NameNotFoundException e) {
		  }
		}
	  
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		String packageName ;
	   switch(item.getItemId()){
	 
	   case R.id.ejecutar:
		   packageName = mydownloads.get(info.position).getPackageName();
		   Log.d("apksdrop", packageName);
		   // Reached only for rows whose package was found to be installed when the menu was
		   // built.
		   AppTools.open (getActivity(), packageName);
	    	return true;
	   case R.id.info:
		   try {
				 Intent i = new Intent(getActivity(), AppInfo.class);
				 // Sends the record id as a String extra under "appId".
				 i.putExtra("appId", ""+mydownloads.get(info.position).getId());
			 startActivity(i);
		   } catch (Exception e) {
	    	Splash.errorReporting(e);
		}
		    return true;
	   case R.id.limpiar:
		   Log.d("apksdrop", "limpiar");
		   try {
				
				DBDownloads db = new DBDownloads(getActivity());
				// Deletes by record id, then reloads every row so the positions stay in line with
				// mydownloads.
				db.delete(mydownloads.get(info.position).getId());
				adaptador.clear();
				refill();
				adaptador.addAll(mydownloads);
				adaptador.notifyDataSetChanged();
			} catch (Exception e) {
				Splash.errorReporting(e);
			}
		    return true;
	    default:
	        return super.onContextItemSelected(item);
	   }
	}

	/**
	 * Adapter that builds one row per record from R.layout.my_apps.
	 */
	class MyDownloadsAdapter extends ArrayAdapter<Updates> {
		Context context;
		LayoutInflater inflater;

		public MyDownloadsAdapter(Context context, List<Updates> mydownloads) {
			super(context, 0, mydownloads);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row view and does not reuse convertView.
			View view = inflater.inflate(R.layout.my_apps, parent, false);
			final Updates item = getItem(position);
			Drawable icondraw;
			String packageName = item.getPackageName();
			String label= item.getName();
            final int appId=item.getId();

			ImageView icon = (ImageView) view.findViewById(R.id.icon);				
			try {
				// An installed package's own icon is used. Otherwise NameNotFoundException selects
				// the remote icon at getIconUrl.
				icondraw = packageManager.getApplicationIcon(packageName);
				icon.setBackground(icondraw);
			} catch (PackageManager.NameNotFoundException e) {				
					// Not installed: load the remote icon instead
					ImageLoader imageLoader = ImageLoader.getInstance();
					// Draws the image with rounded corners of radius 15, shows the launcher icon
					// while loading, for an empty URI and on failure, and caches it on disc.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(15))
					.showStubImage(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher)
					.cacheOnDisc()
					.build();
					imageLoader.displayImage(item.getIconUrl(), icon , options);
			}
			TextView titulo = (TextView) view.findViewById(R.id.text1);
			titulo.setText(label);
			TextView subtitulo = (TextView) view.findViewById(R.id.text2);
			try {
				PackageInfo installed = packageManager.getPackageInfo(item.getPackageName(), PackageManager.GET_PERMISSIONS);
			
				// The subtitle shows the installed versionName. If the package is not installed it
				// is blank.
				subtitulo.setText(installed.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				subtitulo.setText("");
			}
			
			ImageView opicon = (ImageView) view.findViewById(R.id.opicon);	
			opicon.setBackgroundResource(R.drawable.cancel_slim);
			opicon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {	
						DBDownloads db = new DBDownloads(getActivity());
						// appId is captured when the row is built, so the button deletes the
						// record this row showed even if the row is reused.
						db.delete(appId);
						adaptador.clear();
						refill();
						adaptador.addAll(mydownloads);
						adaptador.notifyDataSetChanged();
					} catch (Exception e) {
						Splash.errorReporting(e);
					}
				}
			});
			return view;
		}

	}

	@Override
	public void onClick(View v) {
		if(v == cleaner){
			DBDownloads db = new DBDownloads(getActivity());
			// Deletes every record, and the reload that follows leaves the list empty.
			db.truncate();
			adaptador.clear();
			refill();
			adaptador.addAll(mydownloads);
			adaptador.notifyDataSetChanged();
		}
		
	}
}
