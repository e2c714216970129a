/*
 * Runs a game where the player rebuilds a game title from scrambled letter tiles. A page of
 * catalogue entries is fetched in the background and filtered to titles of at most 14 characters,
 * then shuffled and kept in list. The entry at position is then drawn with its icon, one slot per
 * title character and 14 shuffled tiles. Tapping a tile moves its letter into the first empty
 * slot, and tapping a filled slot sends the letter back. When every slot is filled, the guess is
 * checked against the title. The page number is kept in shared data under "nPageLevelGame", and
 * onResume rebuilds the whole screen from list, position and page after every move between titles
 * and on return from another activity.
 */
package com.garlaren.apksdrop.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.apksdrop.MyApplication;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.drawer.AppInfo;
import com.garlaren.apksdrop.parser.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDiscover extends Activity implements View.OnClickListener{
	ArrayList<HashMap<String, Object>> list;	
	/**
	 * page is the 1-based server page, mirrored in shared data. position indexes list. nResults is
	 * the page size sent to the server. counter counts titles solved while this activity lives and
	 * is not saved. titleMaxLength both filters fetched titles and matches the 14 tiles and 14
	 * slots, so a kept title never needs more slots or tiles than exist.
	 */
	int page = 1, position = 0, nResults = 10, counter = 0, titleMaxLength = 14;
	TextView letter_0, letter_1, letter_2, letter_3, letter_4, letter_5, letter_6, letter_7, letter_8, letter_9, letter_10, letter_11, letter_12, letter_13;
	TextView void_0, void_1, void_2, void_3, void_4, void_5, void_6, void_7, void_8, void_9, void_10, void_11, void_12, void_13;
	TextView responses;
	Button next;
	ImageView cancel, download;
	TextView share;
	Button btnOk;
	/**
	 * letters always holds all 14 tiles in layout order. voids holds only the slots the current
	 * title uses, one per character, in order. fillView refills both for each title.
	 */
	ArrayList<TextView> voids = new ArrayList<TextView>(), letters = new ArrayList<TextView>();
	LayoutInflater li;	
	/**
	 * title_wrapped is the answer that fillVoid compares against: the title with each space turned
	 * into "-", the same mark that space slots show.
	 */
	String title_wrapped = "", original_title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature must be requested before any content view is set, and the content
		// view is first set in onResume.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	}
	@Override
    public void onResume() {
        super.onResume();
        // The content view is replaced on every resume, so views from the previous title are
        // dropped and their fields are reassigned by fillView.
        setContentView(R.layout.game_frame);
        page = Integer.parseInt(Constant.getSharedData(GameDiscover.this, "nPageLevelGame", "1"));        
        li = LayoutInflater.from(this);
        // With nothing fetched yet, the home screen is shown, and its OK button starts the first
        // fetch. After a fetch, the entry at position is drawn.
        if(list == null){
        	li.inflate(R.layout.game_home, (ViewGroup) findViewById(R.id.frameLayout), true);
        	if(!Splash.isLite){
				findViewById(R.id.img_gamesdrop).setVisibility(View.GONE);
				findViewById(R.id.img_apksdrop).setVisibility(View.VISIBLE);
			}
        	btnOk = (Button) findViewById(R.id.btnOk);
        	btnOk.setOnClickListener(GameDiscover.this);
        }else if(position < list.size()){ 
        	fillView();
        }else if(list.size() > 0){
        	// Download or share on the last title of the page leaves the position past it: as with
        	// "next", the next page is saved and fetched, and onPostExecute redraws from position 0.
        	position = 0;
        	page++;
        	Constant.toast(this,getResources().getString(R.string.toast_game_saving));
        	Constant.saveSharedData(GameDiscover.this, "nPageLevelGame", "" + page);
        	new getElements().execute();
        }
    }
	@SuppressLint("ResourceAsColor")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Looks up the platform's action bar title view by its resource name to colour it white.
		// If the lookup finds nothing, the colour is left unchanged. No menu items are added;
		// returning true only lets the styled bar be shown.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView abTitle = (TextView)findViewById(titleId);
        if (abTitle != null) {
        	abTitle.setTextColor(Color.WHITE);
        }
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
		getActionBar().setBackgroundDrawable(colorDrawable);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case android.R.id.home:
	        // The up button closes the game. Page progress is already saved in shared data, so the
	        // next launch resumes at the same page.
	        finish();
	        break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Sets this activity as the click listener and returns the same view, so calls like
	 * setClickable(v).setText(...) can be chained.
	 */
	protected TextView setClickable(TextView view){
		view.setOnClickListener(GameDiscover.this);
		return view;
	}
	@Override
	public void onClick(View view) {
		if(view == btnOk){
			// Fetches the page stored in page. When the fetch succeeds, onPostExecute calls
			// onResume, which draws the entry at position 0.
			new getElements().execute();
		}else if(view == letter_0 || view == letter_1 || view == letter_2 || view == letter_3 || view == letter_4 || view == letter_5 || view == letter_6 || view == letter_7 || view == letter_8 || view == letter_9 || view == letter_10 || view == letter_11 || view == letter_12 || view == letter_13){
			fillVoid((TextView) view);
		}else if(view == void_0 || view == void_1 || view == void_2 || view == void_3 || view == void_4 || view == void_5 || view == void_6  || view == void_7 || view == void_8 || view == void_9 || view == void_10 || view == void_11 || view == void_12 || view == void_13){
			nullVoid((TextView) view);
		}else if(view == next){			
			Splash.traceAnalytics("game", "jugando", "siguiente");
			// Skipping a title does not change counter. Within the page, onResume redraws from
			// scratch for the new position. Past the end, the next page is saved before it is
			// fetched, so it survives even if the fetch fails.
			position++;
			if(position < list.size()){
				onResume();
			}else{
				position = 0;
				page++;
				Constant.toast(this,getResources().getString(R.string.toast_game_saving));
	            Constant.saveSharedData(GameDiscover.this, "nPageLevelGame", "" + page);	        	
				new getElements().execute();
			}
		}else if(view == download){
			Splash.traceAnalytics("game", "jugando", "irGooglePlay");
			// An empty packageName means the response had no idStore. In that case the app's own
			// AppInfo screen is opened with the entry id instead of the store.
			String storeCode = list.get(position).get("packageName").toString();
			Intent intent;
			if (storeCode.equalsIgnoreCase("")){
				intent = new Intent(GameDiscover.this,AppInfo.class);
	            intent.putExtra("appId", list.get(position).get("id").toString());
			}else{
				 intent = new Intent(android.content.Intent.ACTION_VIEW);
	             try {
	                 intent.setData(Uri.parse("market://details?id=" + storeCode));
	             } catch (ActivityNotFoundException e) {
	                 intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ storeCode));
	             }
			}
			if (intent != null) {
	            startActivity(intent);
	         }
			// The position is advanced before returning, so the onResume that follows shows the
			// next title rather than the one just left, or past the last one loads the next page.
			position++;
		}else if(view == share){
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// counter, the number solved so far, is placed into the share text.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.txt_game_share, ""+counter));
			startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.txt_share_method)));
			// As with download, the position moves on before the chooser returns, so onResume
			// shows the next title.
			position++;
		}
	}
	/**
	 * Sends a slot's letter back to the first hidden tile with the same letter, ignoring case,
	 * then makes that tile visible and clickable again and blanks the slot. A "-" slot never
	 * matches a tile, because tiles only hold letters.
	 */
	protected void nullVoid(TextView view){
		String caracter = view.getText().toString();
		Log.d("apksdrop", "Char: " + caracter);
		if(view != null){
			for(TextView tview : letters){
				// Only hidden tiles are candidates, so a letter that appears twice returns to one
				// tile at a time.
				if(tview != null && tview.getVisibility() == TextView.INVISIBLE && tview.getText().toString().equalsIgnoreCase(caracter)){
					view.setText(" ");
					view.setClickable(false);
					setClickable(tview).setVisibility(TextView.VISIBLE);
					break;
				}
			}
		}
	}
	/**
	 * Places a tile's letter in the first visible slot whose text is a single space. Slots for
	 * spaces show "-", so they are never filled and keep their place in the word.
	 */
	protected void fillVoid(TextView view){
		CharSequence caracter = view.getText().toString();
		for(TextView tview : voids){
			// The tile is hidden only once a slot has taken its letter. With every slot full, the
			// tap changes nothing and the check below runs again.
			if(tview != null && tview.getText().toString().equalsIgnoreCase(" ") && tview.getVisibility() == TextView.VISIBLE){
				setClickable(tview).setText(caracter);
				view.setVisibility(TextView.INVISIBLE);
				view.setClickable(false);
				break;
			}
		}
		// Rebuilds the guess from the slots in order, skipping blank ones. Each slot holds one
		// character, so the guess is as long as voids only when every slot is filled.
		String title = "";
		for (TextView tv : voids){
			String value = tv.getText().toString();
			if(value != null && !value.equalsIgnoreCase(" ")){
				title += value;
			}		
		}		
		// Example: "Mario Kart" uses 10 slots, and slot 5 shows "-". Once the 9 letter slots are
		// filled, the guess reads like "MARIO-KART", which has length 10 and equals "Mario-Kart"
		// when case is ignored.
		if(title.length() == voids.size()){
			if(title.equalsIgnoreCase(title_wrapped)){
				Splash.traceAnalytics("game", "titulosJuegos", original_title + "-resuelto");
				findViewById(R.id.layout_letters).setVisibility(View.GONE);				
				findViewById(R.id.congrats).setVisibility(View.VISIBLE);
				for (TextView tv : voids){
					tv.setClickable(false);
				}
				// A full but wrong guess only shows a toast. The slots stay filled, so the player
				// can tap them to send letters back.
				counter++;
				if(responses != null){
					responses.setText( getResources().getString(R.string.nResponses, counter));
				}
			}else{				
				Constant.toast(this, getResources().getString(R.string.txt_game_ko));
			}
		}
	}
	/**
	 * Draws the entry at position into a newly inflated game_element layout. With dinamic false,
	 * the fixed slots below are used for the title.
	 */
	protected void fillView(){
		boolean dinamic = false;
		if(dinamic){
			li.inflate(R.layout.game_element_dinamic, (ViewGroup) findViewById(R.id.frameLayout), true);
		}else{
			li.inflate(R.layout.game_element, (ViewGroup) findViewById(R.id.frameLayout), true);
		}
		responses = (TextView) findViewById(R.id.responses);
		if(responses != null && counter > 0){
			responses.setText( getResources().getString(R.string.nResponses, counter));
		}
		ImageView logo = (ImageView) findViewById(R.id.logo);
		// list must be non-empty here and position must be in range. onResume and onClick check
		// both before calling this method.
		HashMap <String, Object> map = list.get(position);
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(15))
			.showStubImage(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.cacheOnDisc()
			.build();
		
		imageLoader.displayImage(map.get("img").toString(), logo, options);
		// Both lists are cleared, because the views from the previous title left the screen when
		// onResume set the content view again.
		letters.clear();
		voids.clear();
		//Construimos el abc
		letter_0 = (TextView) findViewById(R.id.letter_0);
		letters.add(letter_0);
		letter_1 = (TextView) findViewById(R.id.letter_1);
		letters.add(letter_1);
		letter_2 = (TextView) findViewById(R.id.letter_2);
		letters.add(letter_2);
		letter_3 = (TextView) findViewById(R.id.letter_3);
		letters.add(letter_3);
		letter_4 = (TextView) findViewById(R.id.letter_4);
		letters.add(letter_4);
		letter_5 = (TextView) findViewById(R.id.letter_5);
		letters.add(letter_5);
		letter_6 = (TextView) findViewById(R.id.letter_6);
		letters.add(letter_6);
		letter_7 = (TextView) findViewById(R.id.letter_7);
		letters.add(letter_7);
		letter_8 = (TextView) findViewById(R.id.letter_8);	
		letters.add(letter_8);
		letter_9 = (TextView) findViewById(R.id.letter_9);	
		letters.add(letter_9);
		letter_10 = (TextView) findViewById(R.id.letter_10);
		letters.add(letter_10);
		letter_11 = (TextView) findViewById(R.id.letter_11);
		letters.add(letter_11);
		letter_12 = (TextView) findViewById(R.id.letter_12);
		letters.add(letter_12);
		letter_13 = (TextView) findViewById(R.id.letter_13);
		letters.add(letter_13);
		original_title = map.get("title").toString();
		if(dinamic){
			String[] titleArray = original_title.split(" ");
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dinamic_content);
			TextView view = (TextView) findViewById(R.id.void_tpl);
			for(int i = 0; i < titleArray.length; i++){
				LinearLayout linearLayout1 = new LinearLayout(this);
				linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
				for(int n = 0; n < titleArray[i].length(); n++){
					TextView textView = new TextView(this);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = 50;
					params.rightMargin = 50;
					params.bottomMargin = 50;
					params.topMargin = 50;
					textView.setLayoutParams(params);  
					textView.setTextSize(view.getTextSize());
					textView.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
					textView.setBackgroundColor(R.color.black);
					textView.setGravity(Gravity.CENTER);
					textView.setText(" ");
					textView.setTextColor(getResources().getColor(R.color.black));
					linearLayout1.addView(textView);
				}
				linearLayout.addView(linearLayout1);
			}
		}else{
			Log.d("apksdrop", original_title);
			//Construimos las voids_null
			if(original_title.length() > 0){
				// Slot i is used only when the title has a character at index i. A title of length
				// n therefore uses void_0 to void_(n-1). A space marks its slot with "-".
				void_0 = (TextView) findViewById(R.id.void_0);
				if(original_title.charAt(0) == ' '){
					void_0.setText("-");
					void_0.setTextColor(getResources().getColor(R.color.black));
				}
				voids.add(void_0);
				if(original_title.length() > 1){
					void_1 = (TextView) findViewById(R.id.void_1);
					if(original_title.charAt(1) == ' '){
						void_1.setText("-");
					}
					voids.add(void_1);
				}
				if(original_title.length() > 2){
					void_2 = (TextView) findViewById(R.id.void_2);
					if(original_title.charAt(2) == ' '){
						void_2.setText("-");
					}
					voids.add(void_2);
				}
				if(original_title.length() > 3){
					void_3 = (TextView) findViewById(R.id.void_3);
					if(original_title.charAt(3) == ' '){
						void_3.setText("-");
					}
					voids.add(void_3);
				}
				if(original_title.length() > 4){
					void_4 = (TextView) findViewById(R.id.void_4);
					if(original_title.charAt(4) == ' '){
						void_4.setText("-");
					}
					voids.add(void_4);
				}
				if(original_title.length() > 5){
					void_5 = (TextView) findViewById(R.id.void_5);
					if(original_title.charAt(5) == ' '){
						void_5.setText("-");
					}
					voids.add(void_5);
				}
				if(original_title.length() > 6){
					void_6 = (TextView) findViewById(R.id.void_6);
					if(original_title.charAt(6) == ' '){
						void_6.setText("-");
					}
					voids.add(void_6);
				}
				if(original_title.length() > 7){
					void_7 = (TextView) findViewById(R.id.void_7);
					if(original_title.charAt(7) == ' '){
						void_7.setText("-");
					}
					voids.add(void_7);
				}
				if(original_title.length() > 8){
					void_8 = (TextView) findViewById(R.id.void_8);			
					if(original_title.charAt(8) == ' '){
						void_8.setText("-");
					}
					voids.add(void_8);
				}
				if(original_title.length() > 9){
					void_9 = (TextView) findViewById(R.id.void_9);	
					if(original_title.charAt(9) == ' '){
						void_9.setText("-");
					}
					voids.add(void_9);
				}
				if(original_title.length() > 10){
					void_10 = (TextView) findViewById(R.id.void_10);
					if(original_title.charAt(10) == ' '){
						void_10.setText("-");
					}
					voids.add(void_10);
				}
				if(original_title.length() > 11){
					void_11 = (TextView) findViewById(R.id.void_11);
					if(original_title.charAt(11) == ' '){
						void_11.setText("-");
					}
					voids.add(void_11);
				}
				if(original_title.length() > 12){
					void_12 = (TextView) findViewById(R.id.void_12);
					if(original_title.charAt(12) == ' '){
						void_12.setText("-");
					}
					voids.add(void_12);
				}
				if(original_title.length() > 13){
					void_13 = (TextView) findViewById(R.id.void_13);
					if(original_title.charAt(13) == ' '){
						void_13.setText("-");
					}
					voids.add(void_13);
				}				
				// Only the slots in use are made visible, so a shorter title leaves the remaining
				// slots in their layout state.
				for(TextView v : voids){
					v.setVisibility(View.VISIBLE);
				}
				// title_wrapped is set only for a non-empty title. An empty title keeps the
				// previous answer.
				title_wrapped = original_title.replace(" ", "-");
			}
		}
		//Construimos zona de letras
		String[] abc = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","r","s","u","v","w","x","y","z"};
		// The tile pool is the title without spaces, padded with random letters from abc up to 14.
		// For example, "MarioKart" (9 letters) gets 5 random letters. Because fetched titles are
		// at most 14 characters long, the pool always ends at exactly 14.
		String title = original_title.replace(" ", "");		
		int pos = 0;
		while(title.length() < titleMaxLength){
			pos = (int) (Math.random() * (abc.length));
			title += abc[pos];
		}		
		List<Character> characters = new ArrayList<Character>();		
		for(char c : title.toCharArray()){
            characters.add(Character.toUpperCase(c));            
        }		
		// Upper-cases the pool and removes characters one at a time at random indexes, which gives
		// a random order of all 14 characters.
		StringBuilder output = new StringBuilder(title.length());	
        while(characters.size()!=0){
            int randPicker = (int)(Math.random()*characters.size());            
            output.append(characters.remove(randPicker));
        }
        // Tile i gets character i of the shuffled pool. This relies on output having at least as
        // many characters as letters has tiles.
        for (int i = 0; i< letters.size(); i++){
        	TextView l = letters.get(i);
        	setClickable(l).setText(output.charAt(i) + "");
        }
		// The listeners for next, download and share are set again on each draw, because these
		// views are new after each onResume.
		next = (Button) findViewById(R.id.next);
    	next.setOnClickListener(GameDiscover.this);
    	download = (ImageView) findViewById(R.id.download);
    	download.setOnClickListener(GameDiscover.this);
    	share = (TextView) findViewById(R.id.share);
    	share.setOnClickListener(GameDiscover.this);
    	Splash.traceAnalytics("game-" + counter);
    	Splash.traceAnalytics("game", "titulosJuegos", original_title + "-iniciado");
	}

	/**
	 * Fetches one page of the fixed category into list on a background thread, with a progress
	 * dialog shown meanwhile, then redraws through onResume.
	 */
	public class getElements extends AsyncTask<Void, Void, Void> {
		int catId = 2826;
		String valid, error, Title;
		ProgressHUD mProgressHUD;
		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(GameDiscover.this, "", true, false, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			super.onPreExecute();	
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The URL is built from the base URL, the current language, the store kept in shared
			// data (or the default store) and the category id. Paging and filters are sent as POST
			// parameters.
			String Category = Constant.BaseUrl + Savedata.lang + "/" + Constant.getSharedData(GameDiscover.this, "Store", Splash.default_store) +"/category/" + catId + "/popular.json/key="+Constant.KeyLite;
			Log.d("apksdrop", "Para jugar " + Category + "|página: " + page);
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("page", page+""));
			pair.add(new BasicNameValuePair("nResults", nResults+""));
			pair.add(new BasicNameValuePair("filters", "&type=games"));			 					
			try {
				JSONObject jo = new PostRequest().getResponse(Category, pair); 
				if(jo == null)
					return null;	
				valid = jo.getString(Key.Valid);
				if(valid != null && valid.equalsIgnoreCase(Key.Sucess)){
					JSONArray jobj = jo.getJSONArray(Key.Response);
					// list is replaced only on a successful response. On a null response, a server
					// error or any caught exception, the previous list stays as it was.
					list = new ArrayList<HashMap<String, Object>>();
					for(int i = 0; i < jobj.length(); i++){
						HashMap<String, Object> map = new HashMap<String, Object>();
						jo = jobj.getJSONObject(i);
						Log.d("apksdrop", jo.toString());
						String title = jo.getString("title");
						// Titles longer than titleMaxLength are dropped, because the screen has
						// only 14 slots and 14 tiles. If every title on a page is longer, list
						// ends up empty.
						if(title.length() <= titleMaxLength){
							map.put("id", jo.getInt("id"));
							map.put("title", title);
							String idStore = "";
							// idStore may be missing from the response
							try{
								idStore = jo.getString("idStore");
							}catch(Exception ex){}
							map.put("packageName", idStore);
							map.put("img", jo.getString("imgIcon"));
							list.add(map);
						}
					}
					//Randomize
					Collections.shuffle(list);
					Log.d("apksdrop", "array: " + list.toString());
				}else{
					error = jo.getString(Key.Error);
				}
			}catch (JSONException e) { }catch (ClientProtocolException e) { }catch (IOException e) { }	
			return null;
		}		
		@Override
		protected void onPostExecute(Void result) {
			if(mProgressHUD != null)
				try{
					mProgressHUD.dismiss();
				}catch(Exception ex){}			
			// After a failed fetch on a later page, the old list is still there and position is 0,
			// so the previous page is shown again from its first title. An empty list only gets
			// the toast.
			if(list != null && list.size() > 0){
				onResume();
			}else{
				Constant.toast(MyApplication.getAppContext(),getResources().getString(R.string.alert_review2));
			}
			super.onPostExecute(result);
		}
	}
}
