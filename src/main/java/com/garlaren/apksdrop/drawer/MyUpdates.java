/*
 * Lists the user's non-system installed apps for which the store reports newer versions, and lets
 * the user open, inspect or install each one. refresh first collects installed packages into the
 * shared myapps list. flush then binds the list view and starts a background task that sends those
 * packages in batches to the store's updates endpoint and fills updates from the replies. When the
 * task ends it either binds an adapter over updates or, if none came back, shows panels for
 * browsing categories. Install actions come back through onActivityResult, whose request code
 * chooses between a full reload and rechecking one entry.
 */
package com.garlaren.apksdrop.drawer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.apksdrop.MainActivity;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.appTools.AppTools;
import com.garlaren.apksdrop.appTools.Updates;
import com.garlaren.apksdrop.appTools.VersionCompare;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.parser.GetRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUpdates extends Fragment {

	/**
	 * Static and assigned in flush; the search task binds its adapter to whatever list view is
	 * held here.
	 */
	public static ListView lstOpciones;
	
	PackageManager packageManager;
	
	searchUpdates su;
	
	/**
	 * Filled by the search task's background pass and indexed by row position in the context menu
	 * and in onActivityResult; the adapter is built over this same list.
	 */
	ArrayList<Updates> updates;
	
	MyUpdatesAdapter fileList;
	
	/**
	 * Every installed package from the last refill, system packages included.
	 */
	public static List<PackageInfo> items;
	
	/**
	 * Non-system packages whose versions are sent to the server; refill clears and refills it, so
	 * refill must run before the search task reads it.
	 */
	public static List<PackageInfo> myapps;
	
	/**
	 * Root view of the fragment; the search task looks up its loading label, list and navigation
	 * panels here, so the view has to be inflated before the task is created.
	 */
	public static View view;
	
	/**
	 * The package manager and the empty myapps list are set before refresh because refill uses
	 * both, and the view is inflated first because flush looks up the list inside it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		packageManager = getActivity().getPackageManager();
		
		myapps=new ArrayList<PackageInfo>();
		
		
		
		view = inflater.inflate(R.layout.my_listview, container, false);
		
		refresh();		
		
		return view;
	}
	
	  /**
	   * Builds the menu for one update row; the header is the update name, and the detail entry is
	   * shown only when the server gave a positive id, since the detail screen is opened with that
	   * id.
	   */
	  @Override
	    public void onCreateContextMenu(ContextMenu menu, View v,
	                                    ContextMenu.ContextMenuInfo menuInfo) { 
	        getActivity().getMenuInflater().inflate(R.menu.updates_manager_contextual, menu);
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	        menu.setHeaderTitle(updates.get(info.position).getName());
	        int id=updates.get(info.position).getId();
		    if (!Float.isNaN(id) && id>0) {
		    	menu.findItem(R.id.detail).setVisible(true);
			} else {
				menu.findItem(R.id.detail).setVisible(false);
			}
	    }
	
	/**
	 * Acts on the chosen entry for the row at info.position: open launches the installed app,
	 * detail opens AppInfo with the id as a string extra, and actualizar starts the install and
	 * shows a progress overlay. Any other entry goes to the superclass; the return value tells the
	 * framework whether the item was handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    boolean last=false;
	    switch (item.getItemId()) {
	        case R.id.open:
	        {
	        	Log.d("apksdrop", "Abrir: "+updates.get(info.position).getPackageName());
	        	AppTools.open(getActivity(), updates.get(info.position).getPackageName(), 0);
	        }
	        	
	        	last=true;
	            break;

			case R.id.detail:
	        	try{
		        	Log.d("apksdrop", "Detalle: "+updates.get(info.position).getId());
		        	
		        	Intent i=new Intent(getActivity(),AppInfo.class);    	
		 			i.putExtra("appId", updates.get(info.position).getId()+"");
		 			
		 			
		 			
		 			startActivity(i);
	        	}catch (Exception e){
	            	Splash.errorReporting(e);
	            }
	        	last=true;
	        	break;
	        case R.id.actualizar:
		    	// The row position is passed as the last argument; onActivityResult reads every
		    	// request code other than 555 as a position in updates.
		    	AppTools.install(getActivity(), updates.get(info.position).getUrl(), true, info.position);
		    	Splash.traceAnalytics("actualizarApp", updates.get(info.position).getName());
		    	final ProgressHUD mProgressHUD = ProgressHUD.show(getActivity(), "", true, false, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						
					}
				});
		    	// The overlay is closed by a timer after 2000 ms, not by any install event.
		    	Timer waitInstall = new Timer(); 
		    	waitInstall.schedule(new TimerTask() {
					
					@Override
					public void run() {
						mProgressHUD.dismiss();
					}
				}, 2000);
		    	last=true;
        		break;
	        default:
	            last=super.onContextItemSelected(item);
	    }
	    return last;
	}

	/**
	 * Reloads installed packages and keeps only non-system ones in myapps, clearing it first so
	 * repeated calls never duplicate entries.
	 */
	public void refill(){
		items = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);	
		
		myapps.clear();
		
		for (int i = 0; i < items.size(); i++) {
			PackageInfo packageInfo = items.get(i);
			if (!AppsManager.isSystemPackage(packageInfo)) {
				myapps.add(packageInfo);
			}
		}
	}
	
	/**
	 * Registers the list for context menus and starts a new search task; each call replaces su, so
	 * onDestroy cancels only the latest task.
	 */
	public void flush(){
		lstOpciones = (ListView) view.findViewById(R.id.mylistview);
		registerForContextMenu(lstOpciones);
		su = new searchUpdates(getActivity());
	
		su.execute();	
	}
	
	/**
	 * The order matters: the task started by flush reads myapps, which refill fills.
	 */
	public void refresh(){		
		refill();
		flush();
	}
	
	/**
	 * Queries the server for updates off the main thread, then builds either the list or the
	 * empty-state screen on the main thread.
	 */
	class searchUpdates extends AsyncTask<Void, Void, Void> {

		private ProgressHUD mProgressHUD;

		Context context;
		/**
		 * Looked up from the static view when the task is constructed, so the fragment view must
		 * already be inflated.
		 */
		TextView loading = (TextView)view.findViewById(R.id.loading);

		JSONArray availablesTemp;

		searchUpdates(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// On page 2 a blocking overlay is shown, otherwise only the inline loading label;
			// onPostExecute undoes whichever one was used.
			if(AppsManager.page==2){
				mProgressHUD = ProgressHUD.show(context, "", true, false, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						
					}
				});
			}else{
				loading.setVisibility(View.VISIBLE);
			}

			super.onPreExecute();	
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A new list on each run, so results from an earlier search are never mixed in.
			updates=new ArrayList<Updates>();
			String url = Constant.BaseUrl + Savedata.lang + "/"+ Constant.getSharedData(context, "Store",Splash.default_store)
					+ "/updates.json" + "/key=" + Constant.getKey();
			// x is the index of the first package not yet sent.
			int x=0;
			
			// Installed packages are sent in batches of up to 20 per request
			do {
				// The batch size is the smaller of 20 and what is left. For example, 45 packages
				// go out as 20, 20 and 5 over three requests, and with no packages one request is
				// sent with no parameters.
				int step;
				if(myapps.size()-x>=20){
					step=20;
				}else{
					step=myapps.size()-x;
				}
				
				JSONObject jou = null;
				String session;
				// A blank stored session is treated as no session.
				if (Constant.getSharedData(context, "session","").trim().equalsIgnoreCase("")) {
					session = null;
				} else {
					session = Constant.getSharedData(context, "session","");
				}
				ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
				if(myapps.size()>0){
					int i=x;
					try {
						// Each package is sent as a parameter named after its package name, with
						// its version as the value; a package with no version name is skipped but
						// still counts toward the batch.
						for(i=x;i<x+step;i++){
							String version=myapps.get(i).versionName;
							if(version!=null){
								// Only the text before the first space is kept, so 1.2.3 beta
								// becomes 1.2.3; a version starting with a space is left whole
								// because indexOf returns 0.
								if(version.indexOf(" ")>0){
									version=version.split(" ")[0];
								}
								pair.add(new BasicNameValuePair(myapps.get(i).packageName, version));
							}
						}
					} catch (IndexOutOfBoundsException e) {
						
					}
					// Moves x to the end of this batch so the do-while loop advances, and stops
					// once every package has been sent.
					x=i;
				}
	
				try {
					GetRequest get=new GetRequest();
					get.addHeader("Cookie", "PHPSESSID="+session);
					jou = get.getResponse(url,pair);
					// A reply is read only when its valid field equals the success key; each entry
					// of its response array becomes one Updates with title, version, icon, size,
					// package, download url and numeric id.
					if (jou != null&& jou.getString(Key.Valid).equalsIgnoreCase(Key.Sucess)) {
						availablesTemp=jou.getJSONArray(Key.Response);
						if(availablesTemp!=null && availablesTemp.length()>0){
							for(int i=0;i<availablesTemp.length();i++){
								JSONObject av=availablesTemp.getJSONObject(i);
								String name=av.getString("title");
								String packageName=av.getString("package");
								String version=av.getString("version");
								String icon=av.getString("imgIcon");
								Updates avail=new Updates(name,version,icon);
								avail.setSize(av.getString("size"));
								avail.setPackageName(packageName);
								avail.setUrl(av.getString("url"));
								avail.setId(Integer.parseInt(av.getString("id")));
								updates.add(avail);
							}
						}
					}
				} catch (JSONException e) {
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
			} while(x<myapps.size());
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the same indicator that onPreExecute chose, using the same page check.
			if(AppsManager.page==2){
				if (mProgressHUD != null) {
					try {
						mProgressHUD.dismiss();
					} catch (Exception e) {
					}
				}
			}else{
				loading.setVisibility(View.GONE);
			}
			
			// In both branches the count is stored as a string in shared data before
			// MainActivity.updatesAvailablesText is called.
			if (updates != null && updates.size() > 0) {	
				Constant.saveSharedData(context,"numUpdatesAvailables",updates.size()+"");
				fileList = new MyUpdatesAdapter(context, updates);
				lstOpciones.setAdapter(fileList);	
				// A plain tap opens the same context menu as a long press.
				lstOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    @Override
				    public void onItemClick(AdapterView<?> parent,
				        View view, int position, long id) {
				        view.showContextMenu();
				    }
				});
			} else {
				// With no updates, the user is told so and three shortcuts for browsing categories
				// are wired before the navigation block is made visible.
				Constant.alertError(context, "No hay elementos para mostrar","Sin actualizaciones");
				Constant.saveSharedData(context,"numUpdatesAvailables","0");
				
				RelativeLayout rlac=(RelativeLayout) view.findViewById(R.id.rlcat);
				
				rlac.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Splash.traceAnalytics("myApps", "verMas", "apps");
						// The Savedata fields are set before Categorias starts: category 0 as apps
						// here, and 2826 with isGame 1 for games below.
						Savedata.from1 = 0;
						Savedata.Category_id = 0;
						Savedata.isGame = 0;
						Intent i=new Intent(getActivity(),Categorias.class);
						i.putExtra("catId", 0);
						startActivity(i);
						
					}
				});
				
				RelativeLayout catgames=(RelativeLayout) view.findViewById(R.id.rlcatgames);
				catgames.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Splash.traceAnalytics("myApps", "verMas", "juegos");
						Savedata.from1 = 2;
						Savedata.Category_id = 2826;
						Savedata.isGame = 1;
						Intent i=new Intent(getActivity(),Categorias.class);
						i.putExtra("catId", 2826);
						startActivity(i);
						
					}
				});
				
				Button btn=(Button) view.findViewById(R.id.moreLastApps);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Splash.traceAnalytics("myApps", "verMas", "ultimasApps");
						Intent i=new Intent(getActivity(),Categorias.class);
		    			// Opens the category screen on tab 2 under the latest-recommended title.
		    			Savedata.isGame = 0;
		    			i.putExtra("catId",0);
		    			i.putExtra("tab", 2);
		    			i.putExtra("catName",getResources().getString(R.string.home_ultimas_recomendadas));
		    			startActivity(i);	
					}
				});
				
				RelativeLayout nav=(RelativeLayout)view.findViewById(R.id.navigation);
				nav.setVisibility(View.VISIBLE);
			}
			MainActivity.updatesAvailablesText(context);

			super.onPostExecute(result);
		}
		
		
	}
	
	@Override
	public void onDestroy() {
		// Cancels only the most recently started search, interrupting its thread if it is running.
		if (su != null) {
			su.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 555 reloads everything; any other code is taken as a position in updates,
		// and that entry's installed version is compared with the offered one.
		if (requestCode == 555) {
			// The adapter shows the updates list itself, so it is emptied here and a new search
			// fills a new one.
			fileList.clear();
			refresh();
			
		}else{
			Updates elemento = updates.get(requestCode);
			Log.d("Update", "Comprobado: "+elemento.getVersion());
			try {
				PackageInfo pi = packageManager.getPackageInfo(elemento.getPackageName(), PackageManager.GET_PERMISSIONS);
				Log.d("Update", "Instalado: "+pi.versionName);
				VersionCompare vc=new VersionCompare();
				// Only a result of 0 triggers a reload; any other result leaves the list as it is.
				int result=vc.compare(pi.versionName, elemento.getVersion());	
				
				if(result==0){
					
					refresh();
				}
				
			} catch (PackageManager.NameNotFoundException e) {
				Splash.errorReporting(e);
			}		
		}
		Log.d("Update", "Request code myupdates "+requestCode);
		Log.d("Update", "Result code myupdates "+resultCode);
		
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	/**
	 * Turns updates into rows showing name, installed and offered versions, size and icon, plus a
	 * button that starts the install.
	 */
	class MyUpdatesAdapter extends ArrayAdapter<Updates> {

		LayoutInflater inf;
		Context context;

		public MyUpdatesAdapter(Context context, ArrayList<Updates> avai) {
			super(context, 0, avai);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Updates elemento = getItem(position);
			inf=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 final View view = inf.inflate(R.layout.my_updates, parent, false);
			TextView titulo = (TextView) view.findViewById(R.id.text1);
			TextView subtitulo = (TextView) view.findViewById(R.id.text2);
			TextView tamano = (TextView) view.findViewById(R.id.text3);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			
			titulo.setText(elemento.getName());
			String v2=elemento.getVersion();
			// A version longer than 8 characters is cut to 8 plus an ellipsis, so 10.4.12-beta
			// shows as 10.4.12-...
			if (v2.length()>8) {
				v2=v2.substring(0, 8)+"...";
			} 
			try {
				// Shows installed > offered; if the package is no longer installed, only the
				// offered version is shown.
				PackageInfo pi = packageManager.getPackageInfo(elemento.getPackageName(), 0);
				String v1 = pi.versionName;
				
				if (v1.length()>8) {
					v1=v1.substring(0, 8)+"...";
				} 
				subtitulo.setText(v1+" > "+v2);
			} catch (PackageManager.NameNotFoundException e) {
				subtitulo.setText(v2);
			}
			
			final String nombre=elemento.getName();
			tamano.setText(elemento.getSize());
			String _url=elemento.getIconUrl();
			final String url=elemento.getUrl();			
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Icons load with 15 px rounded corners and use the launcher icon while loading, for
			// empty URLs and on failure; they are also cached on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			                                    .displayer(new RoundedBitmapDisplayer(15))
			                                    .showStubImage(R.drawable.ic_launcher)
			                                    .showImageForEmptyUri(R.drawable.ic_launcher)
			                                    .showImageOnFail(R.drawable.ic_launcher)
			                                    .cacheOnDisc()
			                                    .build();
			
			imageLoader.displayImage(_url, icon, options);
			
			final ImageView opicon = (ImageView) view.findViewById(R.id.opicon);
			opicon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					// AppsManager.refresh stays false while the install overlay is up and is set
					// back to true when the timer closes the overlay two seconds later.
					AppsManager.refresh=false;
					AppTools.install(getActivity(), url, true, position);
					Splash.traceAnalytics("actualizarApp1", nombre);
					final ProgressHUD mProgressHUD = ProgressHUD.show(getActivity(), "", true, false, new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							
						}
					});
					
					Timer waitInstall = new Timer(); 
			    	waitInstall.schedule(new TimerTask() {
						
						@Override
						public void run() {
							mProgressHUD.dismiss();
							AppsManager.refresh=true;
							
						}
					}, 2000);
			    	
			    	
				}
			});
			
			return view;
		}

	}
}
