/*
 * Shows app recommendations one card at a time, in one of three modes: a block of new cards, the
 * list of liked apps or the list of disliked apps. The data comes from the JSON text kept in
 * Savedata.recommendations, or from the getRecommendations task, which stores a valid response
 * there and calls startRecommendation. startRecommendation parses the text into responses and
 * renders the card at the static position through fillForm. Buttons, swipes and activity results
 * move that position forward or back and save counters in shared data. A failed lookup or an empty
 * response leads to endRecommendations, which resets the state and opens the next screen;
 * fillLayout must bind the views before fillForm writes to them.
 */
package com.garlaren.apksdrop.drawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garlaren.apksdrop.MainActivity;
import com.garlaren.apksdrop.MyApplication;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.parser.GAEEvent;
import com.garlaren.apksdrop.parser.GetRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recommendation extends Fragment implements View.OnClickListener
{
	/**
	 * Values compared against Savedata.recommendations_mode. New mode counts down a saved
	 * remaining-count, while the accepted and canceled modes cycle through their list and allow
	 * swiping.
	 */
	public static final int MODE_NEW = 0;
	public static final int MODE_ACCEPTED = 1;
	public static final int MODE_CANCELED = 2;

	// Constante que define la posicion de las recomendaciones en la que se muestra Interstitial
	public static final int POSICION_ANUNCIO_INTERSTITIAL = 1;
	
	RelativeLayout recommendation_counter;
	ImageView image, editoricon, icon;
	TextView title,developer,txteditor,txt_recommendation_counter, percent;
	ImageButton btnCancel, btnStore, btnBack, btnGo, btnDownload;
    RelativeLayout block_editor, block_sponsor;
    RelativeLayout blockBack,blockCancel,blockStore,blockGo,blockDownload;
	
	/**
	 * Root of the current card layout. It is replaced when the orientation changes, so every
	 * lookup and animation goes through this field rather than a cached child.
	 */
	View view;
	View mainLayout;
	
	// Uso estatico para mantener el indice en el cambio de orientacion
	static int position = 0; //indice actual
	/**
	 * Static, so the swipe notice appears only once per process, the first time a liked or
	 * disliked list is shown.
	 */
	static boolean showSwipeHelp = true;
	
	/**
	 * Category sent to analytics. It switches to the ad variant once a new-mode card with an
	 * idAnunciante is shown, and keeps that value for later cards.
	 */
	private String recomendationType = "recomendacion";
	
	/**
	 * Array under Key.Response parsed from the saved JSON and indexed by position. An out-of-range
	 * index makes get throw JSONException, which callers treat as the end of the list.
	 */
	JSONArray responses;
	/**
	 * One map per image URL of the current card, under the key "url". fillForm rebuilds it for
	 * each card and onClick hands it to the carousel.
	 */
	ArrayList<HashMap<String, String>> slist = new ArrayList<HashMap<String,String>>();

	/**
	 * Saved count of cards already passed, used to number the analytics page names. fillForm
	 * reloads it from shared data, defaulting to position.
	 */
	int nRecomendacionesVistas = 0;
	/**
	 * In new mode this is the number of cards still left in the block, saved under the same key;
	 * in the other modes it is the list length used for wrapping. The value -1 means it has not
	 * been set yet.
	 */
	int nRecomendacionesPorVer = -1;
	
	JSONObject promoted = null;
	Boolean viewAd = false;

	/**
	 * Ad container ids handed to Constant.createAdBanners each time a layout is bound.
	 */
	int[] adViews = { R.id.adView };
	
	@Override
	public void onConfigurationChanged(Configuration conf)
	{
		super.onConfigurationChanged(conf);
		// Before onCreateView, or once the view is gone, getView gives no view group and the
		// resulting NullPointerException is swallowed, so nothing is rebuilt.
		try {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
		    ViewGroup viewGroup = (ViewGroup) getView();
		    populateViewForOrientation(inflater, viewGroup, conf.orientation);
		}
		catch(NullPointerException e) {
			// No hay view
		}
	}
	
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup, int orientation) {
	    // Clears the old layout, inflates the one for the new orientation without attaching it,
	    // and rebinds every field before refilling the current card. Without the rebind, fillForm
	    // would write to views that are no longer on screen; if the card at position cannot be
	    // read, the flow ends instead.
	    viewGroup.removeAllViewsInLayout();
	    int resource = orientation == Configuration.ORIENTATION_LANDSCAPE?R.layout.recommendation_landscape:R.layout.recommendation;				
	    view = inflater.inflate(resource, viewGroup, false);
	    fillLayout();
		try {
			fillForm((JSONObject)responses.get(position));
		} catch (JSONException e) {
			// Nada que mostrar
			endRecommendations();
		}
		catch (Exception e) {
			// Other exception
			endRecommendations();
		}
		// The content container is made visible explicitly, as startRecommendation also does after
		// its first fill.
		view.findViewById(R.id.principalLayout).setVisibility(View.VISIBLE);
	    viewGroup.addView(view);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Mantener la instancia del Fragment en el cambio de orientacion
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    	// Guardar el valor de la orientacion
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		// Orientations that are neither landscape nor portrait leave the previously saved
    		// value in place.
    		Savedata.screenOrientation = "landscape";
    	} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    		Savedata.screenOrientation = "portrait";
    	}
    	
		// The portrait layout is always inflated here; the landscape layout is only chosen by
		// populateViewForOrientation on a later configuration change.
		view = inflater.inflate(R.layout.recommendation, container, false);
		
        return view;
    }
    
    /**
     * Each direction puts the card one width off screen and hides it until the slide starts, so it
     * does not flash in place. It then animates the card back by its width over 300 ms while the
     * next or previous card is loaded into the same views. A left swipe enters from the right and
     * advances; a right swipe enters from the left and goes back.
     */
    private void setSwipeListener(View v) {
	    v.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
	        public boolean onSwipeLeft() {
				int width = view.getWidth();
				view.setTranslationX(width);
				view.setVisibility(View.GONE);
				view.animate().translationXBy(-width).setDuration(300).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						view.setVisibility(View.VISIBLE);							
					}
				}).start();
				avanzarRecomendacion();
	            return true;
	        }
	        public boolean onSwipeRight() {
				int width = view.getWidth();
				view.setTranslationX(-width);
				view.setVisibility(View.GONE);
				view.animate().translationXBy(width).setDuration(300).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						view.setVisibility(View.VISIBLE);							
					}
				}).start();
				retrocederRecomendacion();
	            return true;
	        }
	    });
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
        // fillLayout has to run first, because getData may call fillForm at once when it uses
        // cached data.
        fillLayout();
        getData();
	}

	/**
	 * Looks up every view of the current layout and wires the buttons to onClick. It runs again
	 * after each reinflation, so the fields always point at the layout on screen.
	 */
	private void fillLayout() {
        image = (ImageView) view.findViewById(R.id.image);
        mainLayout = view.findViewById(R.id.mainLayout);

        // Soporte de swipe
        if (Savedata.recommendations_mode != Recommendation.MODE_NEW) {
            // The empty click listener lets the layout receive touches, so the swipe listener
            // added next can fire in the liked and disliked lists. New cards are moved only by the
            // buttons and the match screen result.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Evitar que interfiera en el swipe
                }
            });

            setSwipeListener(mainLayout);
            setSwipeListener(image);
        }

        icon = (ImageView) view.findViewById(R.id.infoappicon);
		title = (TextView) view.findViewById(R.id.title);
		developer = (TextView) view.findViewById(R.id.developer);
		editoricon = (ImageView) view.findViewById(R.id.infoeditoricon);
		txteditor = (TextView) view.findViewById(R.id.txt_editor);
		percent = (TextView) view.findViewById(R.id.txt_percent);
		recommendation_counter = (RelativeLayout) view.findViewById(R.id.recommendation_counter);
		txt_recommendation_counter = (TextView) view.findViewById(R.id.txt_recommendation_counter);
		
		btnCancel = (ImageButton) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnStore = (ImageButton) view.findViewById(R.id.btnStore);
		btnStore.setOnClickListener(this);
		
        block_editor = (RelativeLayout) view.findViewById(R.id.block_editor);
        block_sponsor= (RelativeLayout) view.findViewById(R.id.block_sponsor);
        blockBack = (RelativeLayout) view.findViewById(R.id.blockBack);
        blockCancel = (RelativeLayout) view.findViewById(R.id.blockCancel);
        blockStore = (RelativeLayout) view.findViewById(R.id.blockStore);
        blockGo = (RelativeLayout) view.findViewById(R.id.blockGo);
        blockDownload = (RelativeLayout) view.findViewById(R.id.blockDownload);
        
		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnGo = (ImageButton) view.findViewById(R.id.btnGo);
		btnGo.setOnClickListener(this);
		btnDownload = (ImageButton) view.findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(this);

		Constant.createAdBanners(view, adViews);
	}
	
	/**
	 * The "recommendation-limit" key holds a time in milliseconds and defaults to "0", so without
	 * it only the cache decides. When the limit is in the future but nothing is cached, parsing
	 * the empty text fails in startRecommendation and the flow ends. Liked and disliked lists
	 * always take the request path.
	 */
	private void getData() {
		responses = null;
		// En modo nuevo, usar los datos guardados si los hay o si no se ha excedido el intervalo de peticion; si no, solicitar el servicio
		if (Savedata.recommendations_mode == Recommendation.MODE_NEW &&
            ((Savedata.recommendations != null && !Savedata.recommendations.equalsIgnoreCase("")) || // Datos guardados
			 Long.parseLong(Constant.getSharedData(MyApplication.getAppContext(),"recommendation-limit","0")) > Calendar.getInstance().getTimeInMillis())) // Dentro del intervalo de peticion
		{
			startRecommendation();
		} else {
			(new getRecommendations()).execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Renders one recommendation into the bound views, sends analytics for it and sets which
	 * buttons show in the current mode. A missing "icon" leaves an empty URL, which the loader
	 * shows as the default icon drawable.
	 */
	protected void fillForm(JSONObject element)
	{
		String urlIcon = "";
		try {
			urlIcon = element.getString("icon");
		} catch (JSONException e) {
		}
	    if(urlIcon.startsWith("//")) urlIcon = "https:" + urlIcon;

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon)
		.showImageForEmptyUri(R.drawable.icon)
		.showImageOnFail(R.drawable.icon)
		.cacheOnDisc()
		.build();

		// A missing title, developer or free field throws and silently skips the rest of this
		// block, so the later text views keep their previous content.
		try {
			title.setText(element.getString("title"));

			// Acortar developer si es muy largo
			String txtDeveloper = element.getString("developer");
            // Names longer than 17 characters are cut: a 20-character name becomes its first 17
            // characters plus "...".
            if(txtDeveloper != null && txtDeveloper.length() > 17)
                txtDeveloper = txtDeveloper.substring(0,17) + "...";
			// Free apps get the localized free label and a " | " separator before the developer
			// name.
			if (element.getBoolean("free")) {
				txtDeveloper = getResources().getText(R.string.free) + " | " + txtDeveloper;
			}
			developer.setText(txtDeveloper);

			imageLoader.displayImage(urlIcon,icon,options);

            // The editor text and rating percent are only updated when both editor and rating
            // exist; otherwise their visibility stays as the previous card left it.
            if(element.has("editor") && element.has("rating")) {
            	JSONObject editor = element.getJSONObject("editor");
                if(editor.has("icon"))
                	imageLoader.displayImage(editor.getString("icon"), editoricon, options);
            	JSONObject rating = element.getJSONObject("rating");
                if(editor.has("name") && rating.has("num_ratings")){
                	String editorName = editor.getString("name");
                	if(editorName != null && !editorName.equalsIgnoreCase("")){
                		String txte = getResources().getString(R.string.selected_by, editorName, rating.getString("num_ratings"));
                		txteditor.setText(txte);
                        block_editor.setVisibility(View.VISIBLE);
                	}
                }
                if(rating.has("value"))
                {
                	percent.setText(getResources().getString(R.string.percent, rating.getString("value")));
                	percent.setVisibility(View.VISIBLE);
                }
                else percent.setVisibility(View.GONE);
            }     
            
            // A card with a urlStore and no named editor is shown as sponsored and the editor
            // block is hidden. Every other card hides the sponsor block.
            if(element.has("urlStore") && (!element.has("editor") || element.getJSONObject("editor").isNull("name"))) {
                block_editor.setVisibility(View.GONE);
            	block_sponsor.setVisibility(View.VISIBLE);
            }
            else {
            	block_sponsor.setVisibility(View.GONE);
            }
            

		} catch (JSONException e) {
		};

		// Every image URL is collected for the carousel, but only the first is displayed. The
		// image click listener is set only when there are images. A missing or empty array shows
		// the app icon in the image's place.
		try {
			slist.clear();
			JSONArray ja = element.getJSONArray("images");
			if(ja != null && ja.length() > 0)
			{
				HashMap<String, String> map;
				String url = "";

				for(int i=0; i < ja.length(); i++) {

					map = new HashMap<String, String>();
					
					url = ja.get(i).toString();

					map.put("url", url);

					if (image != null) image.setOnClickListener(this);
					if(i == 0) imageLoader.displayImage(url,image,options);

					slist.add(map);
				}
			}
			else {
				imageLoader.displayImage(urlIcon,image,options);
			}
		}
		catch(Exception e) {
			imageLoader.displayImage(urlIcon,image,options);
		}

		com.garlaren.apksdrop.Splash.traceAnalytics(MyApplication.getAdvertisingId(), 6, 1);
		
		// Analytics
		nRecomendacionesVistas = Integer.parseInt(Constant.getSharedData(MyApplication.getAppContext(),"nRecomendacionesVistas",String.valueOf(Recommendation.position)));
		// The page name combines the mode with the 1-based card number. For example,
		// "Recomendacion-3" is sent in new mode when two cards were passed before.
		String strPage;
	    switch(Savedata.recommendations_mode) {
	    case Recommendation.MODE_ACCEPTED:
	    	strPage = "Recomendacion-Aceptada";
	    	break;
	    case Recommendation.MODE_CANCELED:
	    	strPage = "Recomendacion-Cancelada";
	    	break;
	    default:
	    	strPage = "Recomendacion";
	    	Log.d("apksdrop", element.toString());
	    	// Analytics
	    	if (element.has("idAnunciante")) {
	    		try {
	    			com.garlaren.apksdrop.Splash.traceAnalytics("appAd", "recomendacion", element.getString("idAnunciante"));
	    		} catch (Exception e) {}
	    		recomendationType = "recomendacion-ad";
	    	}
	    }
	    com.garlaren.apksdrop.Splash.traceAnalytics(strPage + "-" + (nRecomendacionesVistas+1));
	    // End Analytics
	    
	    // Configurar display de botones
	    if (Savedata.recommendations_mode == Recommendation.MODE_NEW)
	    {
	    	// The counter shows one less than the remaining count, so the card on screen is not
	    	// counted: with 5 left, it reads 4.
	    	txt_recommendation_counter.setText(getResources().getString(R.string.recommendation_counter, (nRecomendacionesPorVer - 1)));
	        blockCancel.setVisibility(View.VISIBLE);
	        blockStore.setVisibility(View.VISIBLE);
	        blockBack.setVisibility(View.GONE);
	        blockGo.setVisibility(View.GONE);
	    } else {
	    	// Liked and disliked lists hide the counter and the cancel button and show back and
	    	// forward instead. The liked list offers download, while the disliked list offers the
	    	// store button, which leads to the match screen.
	    	recommendation_counter.setVisibility(View.GONE);
	        blockCancel.setVisibility(View.GONE);
	        blockBack.setVisibility(View.VISIBLE);
	        blockGo.setVisibility(View.VISIBLE);
	        if (Savedata.recommendations_mode == Recommendation.MODE_ACCEPTED) {
	        	blockDownload.setVisibility(View.VISIBLE);
	        	blockStore.setVisibility(View.GONE);
	        } else {
	        	blockDownload.setVisibility(View.GONE);
		        blockStore.setVisibility(View.VISIBLE);
	        }

	        // Mostrar aviso de swipes
	        if (showSwipeHelp) {
		    	showHelp(MyApplication.getAppContext().getString(R.string.do_swipe));
		    	showSwipeHelp = false;
	        }
	    }
    }
	
    /**
     * Shows a notice that closes itself after 3000 ms. The dismiss listener removes the pending
     * runnable, so a notice the user already closed is not dismissed a second time.
     */
    private void showHelp(CharSequence message) {
    	final ProgressHUD mProgressHUD = ProgressHUD.showNotice(getActivity(), message, true, true, new DialogInterface.OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    		}
    	});
    	final Handler handler = new Handler();
    	final Runnable runnable = new Runnable() {
			public void run() {
				if (mProgressHUD.isShowing()) {
					mProgressHUD.dismiss();
				}
			}
    	};
    	mProgressHUD.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				handler.removeCallbacks(runnable);
			}
    	});
    	handler.postDelayed(runnable, 3000);
	}
    
    /**
     * Keeps the clickable and enabled states of the given button in step.
     */
    private void buttonEnabled(ImageButton btn, boolean enabled)
	{
		if(enabled)
		{
			btn.setClickable(true);
			btn.setEnabled(true);
		}
		else {
			btn.setClickable(false);
			btn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Si se pulsa en la imagen, ir al carousel
		if (v == image) {
    		// Tapping the main image opens the carousel at page 0 with all of the card's image
    		// URLs; nothing happens when the card has no images.
    		if (slist.size() > 0) {
    			Intent carousel = new Intent (MyApplication.getAppContext(),CarouselImages.class);
    	        carousel.putExtra("images",slist);
    	        try {
    	        	carousel.putExtra("title",((JSONObject)responses.get(position)).getString("title"));
    	        } catch (JSONException e) {
    	        	carousel.putExtra("title","");
    	        }
    	        carousel.putExtra("page",0);
    			startActivity(carousel);
    		}
    		return;
    	}
		
		// Si se pulsa un boton, obtener su elemento correspondiente
		JSONObject element = null;
		String packageName = "";
        // The current card and its package name are read first. If that fails, element stays null
        // and packageName stays empty, and the handlers below run with those values.
        try {
			element = (JSONObject)responses.get(position);
			packageName = element.getString("package_name");
		} catch (JSONException e) {
		}
		
		// A dislike is traced, reported through GAEEvent.unlikeApp with the package name, and
		// followed by the next card.
		if(v == btnCancel)
		{
			// Analytics
	    	com.garlaren.apksdrop.Splash.traceAnalytics(MyApplication.getAdvertisingId(), 8, 1);
	    	com.garlaren.apksdrop.Splash.traceAnalytics(recomendationType, "nogusta");
	        
	    	GAEEvent.unlikeApp(MyApplication.getAppContext(),packageName);
			avanzarRecomendacion();
		}
		else if(v == btnStore)
		{
			// Analytics
	    	com.garlaren.apksdrop.Splash.traceAnalytics(recomendationType, "like", MyApplication.getAdvertisingId());
	    	com.garlaren.apksdrop.Splash.traceAnalytics(MyApplication.getAdvertisingId(), 7, 1);
	    	
           	// Outside the liked list, a like opens GenialMatch for a result with request code 4,
           	// and onActivityResult then refetches or advances. In the liked list, the app's store
           	// page opens directly.
           	if (element != null) {
           		 if (Savedata.recommendations_mode != Recommendation.MODE_ACCEPTED) {
           			try
           			{
           				Intent intentMatch = new Intent(MyApplication.getAppContext(), GenialMatch.class);
           				intentMatch.putExtra("title", element.getString("title"));
           	     		intentMatch.putExtra("image", element.getString("icon"));
           	     		intentMatch.putExtra("packageName", packageName);
           	     		// Configuracion Showad
           	     		if (viewAd && position == POSICION_ANUNCIO_INTERSTITIAL) {
           	     			// The match screen is asked to show an ad only on the card at
           	     			// POSICION_ANUNCIO_INTERSTITIAL, and only when viewAd is set.
           	     			intentMatch.putExtra("showAd", true);
	           			} else {
	           				intentMatch.putExtra("showAd", false);
	           			}
              	     	
              	     	// Analytics
              	     	try {
                 	   		// A card without urlStore or idAnunciante skips both the extra and the
                 	   		// ad-click event, but the launch below still happens.
                 	   		intentMatch.putExtra("urlStore", element.getString("urlStore"));
                 	   		com.garlaren.apksdrop.Splash.traceAnalytics("appAd+click", String.valueOf(position+1), element.getString("idAnunciante"));
                 		} catch (Exception e) {
                 		}
              	     	
           				startActivityForResult(intentMatch, 4);
           			} catch (JSONException e) {
           				// No action
           			}
           		 } else {
           			download(element, packageName);
           		 }
           	}	
			// The like is reported on every press in all modes. In new mode, moving to the next
			// card waits for the match screen result.
			GAEEvent.likeApp(MyApplication.getAppContext(),packageName);
			if(Savedata.recommendations_mode != Recommendation.MODE_NEW) avanzarRecomendacion();
		}
		else if(v == btnBack)
		{
			retrocederRecomendacion();
		}
		else if(v == btnGo)
		{
			avanzarRecomendacion();
		}
		else if(v == btnDownload)
		{
			download(element, packageName);
		}
	}
	
	// Descargar app
	protected void download(JSONObject element, String packageName) {
		// Opens the card's urlStore, or a market URI built from packageName when the card has
		// none. If no app handles that URI, it falls back to the web store page for the package,
		// and does nothing when the package name is empty.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			try {
				String url = element.getString("urlStore");
				intent.setData(Uri.parse(url));
			} catch (JSONException e) {
				intent.setData(Uri.parse("market://details?id=" + packageName));
			}
            startActivity(intent);
        } catch (ActivityNotFoundException anf) {
        	if (packageName != null && !packageName.equalsIgnoreCase("")) {
        		Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(intent);
        	}
        }
	}

	// Para acciones de mostrar las recomendaciones
	protected void startRecommendation() {
		// Parses the saved JSON and, when it is valid and has cards, shows the card at position.
		// end starts true and is cleared only after a card is rendered. Every other path,
		// including parse errors and a remaining count of 0, therefore reaches endRecommendations
		// in the finally block.
		Log.d("apksdrop","Recomendaciones: "+Savedata.recommendations);
		boolean end = true;
		boolean fill = true;
			
		try {
			if (Savedata.recommendations == null) {
				Savedata.recommendations = "";
			} else {
				JSONObject jo = new JSONObject(Savedata.recommendations);
				if(Savedata.recommendations != null && !Savedata.recommendations.equals("null") && jo != null && jo.getString(Key.Valid).equalsIgnoreCase(Key.Sucess))
				{
					responses = jo.getJSONArray(Key.Response);
					if(responses != null && responses.length() > 0)
					{
						try {
							int numItems = responses.length();
							
							if (Savedata.recommendations_mode == Recommendation.MODE_NEW) {
								// The saved remaining count carries over between sessions and
								// defaults to the array length when it was never saved. The -1
								// written by endRecommendations is replaced with the array length
								// and saved, and a count of 0 means the block is used up.
								nRecomendacionesPorVer = Integer.parseInt(Constant.getSharedData(MyApplication.getAppContext(),"nRecomendacionesPorVer",String.valueOf(numItems)));
								Log.d("apksdrop", "nRecomendacionesPorVer = " + nRecomendacionesPorVer);
								if (nRecomendacionesPorVer == 0) fill = false;
								else if (nRecomendacionesPorVer == -1) {
									nRecomendacionesPorVer = numItems;
									Constant.saveSharedData(MyApplication.getAppContext(),"nRecomendacionesPorVer",String.valueOf(nRecomendacionesPorVer));
								}
						    } else {
						    	nRecomendacionesPorVer = numItems;
						    	// Only a block of new cards is kept as saved data; a liked or
						    	// disliked list is requested again each time.
						    	Savedata.recommendations = null;
						    } 
							
							if (fill) {
								fillForm((JSONObject)responses.get(Recommendation.position));
								view.findViewById(R.id.principalLayout).setVisibility(View.VISIBLE);
								end = false;
							}
						}
						catch (JSONException e)
						{
							// Nada que mostrar
							e.printStackTrace();
						}

					}
				}	
			}
		}
		catch (Exception e)
		{
			Log.d("apksdrop","Catch en inicio: "+e.getMessage());
		}
		finally {
			if (end) endRecommendations();
		}
	}
	
	/**
	 * Moves to the next card and saves the seen count. In new mode the remaining count drops by
	 * one and is saved, and stepping past the last card makes get throw, which ends the flow. In
	 * the other modes the index wraps: with 4 cards, index 3 becomes 4, which equals the count, so
	 * it resets to 0. Any other error shows Constant.errorResponse.
	 */
	protected void avanzarRecomendacion() {
		// Si se trata de una de las recomendaciones aceptadas o canceladas, implementar modo ciclico
		Recommendation.position++;
		nRecomendacionesVistas++;
	    Constant.saveSharedData(MyApplication.getAppContext(),"nRecomendacionesVistas",String.valueOf(nRecomendacionesVistas));
	    
	    try {
	    	// Actualizar contador
	        if (Savedata.recommendations_mode == Recommendation.MODE_NEW) {
	        	nRecomendacionesPorVer--;
	        	Log.d("apksdrop", "* nRecomendacionesPorVer = " + nRecomendacionesPorVer);
	        	Constant.saveSharedData(MyApplication.getAppContext(),"nRecomendacionesPorVer", String.valueOf(nRecomendacionesPorVer));
	
	        } else {
	        	if (Recommendation.position == nRecomendacionesPorVer) Recommendation.position = 0;
	        }
	        
	        fillForm((JSONObject)responses.get(Recommendation.position));
	        
		} catch (JSONException e) {
			Log.d("apksdrop", e.getMessage());
			endRecommendations();
		} catch (Exception e) {
			Constant.errorResponse(getActivity());
		}
	}
	
	/**
	 * Moves one card back. In the liked and disliked lists, stepping back from index 0 wraps to
	 * the last card, for example index 3 of 4. In new mode, stepping back from 0 gives -1, whose
	 * lookup throws and ends the flow.
	 */
	protected void retrocederRecomendacion () {
		if (Recommendation.position >= 0) Recommendation.position--;
        if (Savedata.recommendations_mode != Recommendation.MODE_NEW && Recommendation.position < 0) Recommendation.position = nRecomendacionesPorVer-1;
		try
		{
			fillForm((JSONObject)responses.get(Recommendation.position));	
		}
		catch (JSONException e) {
			// Nada que mostrar
			endRecommendations();
		}
	}
	
	/**
	 * Clears the saved data, resets position and saves -1 as the remaining count, so the next
	 * block starts from its full length. It then restarts MainActivity in a cleared task. In new
	 * mode it also opens MoreRecommendations while "bloqueRecomendaciones" is "1", its default;
	 * otherwise it saves "2" and opens Recommendation_End.
	 */
	protected void endRecommendations()
	{
		// Limpiar recomendaciones
		Savedata.recommendations = "";
		Recommendation.position = 0;
		
	    // Reiniciar contador
	    nRecomendacionesPorVer = -1;
	    Constant.saveSharedData(MyApplication.getAppContext(),"nRecomendacionesPorVer",String.valueOf(nRecomendacionesPorVer));

		startActivity(new Intent(MyApplication.getAppContext(),MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
		
		if(Savedata.recommendations_mode == Recommendation.MODE_NEW)
		{
			boolean masRecomendaciones = Constant.getSharedData(MyApplication.getAppContext(),"bloqueRecomendaciones","1").equalsIgnoreCase("1");
			if(masRecomendaciones)
			{
				startActivity(new Intent(MyApplication.getAppContext(),MoreRecommendations.class));
			}
			else {
				Constant.saveSharedData(MyApplication.getAppContext(),"bloqueRecomendaciones","2");
				startActivity(new Intent(MyApplication.getAppContext(),Recommendation_End.class));
			}											
		}
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {    	
    	Log.d("apksdrop"," ** requestCode = "+requestCode+" resultCode = "+resultCode);

    	// Request code 3 simply advances. From the match screen (code 4), result code 4 fetches a
    	// fresh list, RESULT_CANCELED moves to the next card, and any other result leaves the
    	// current card.
    	if(requestCode == 3) {
	    	avanzarRecomendacion();
    	}  
    	else if(requestCode == 4 && resultCode == 4)
		{
			(new getRecommendations()).execute();
		}
    	else if(requestCode == 4 && resultCode == Activity.RESULT_CANCELED) //RESULT CANCELED
    	{
    		avanzarRecomendacion();
    	}
    }
    
	/**
	 * Fetches the list for the current mode on a background thread behind a progress notice that
	 * cannot be cancelled. It then hands a valid response to startRecommendation or ends the flow.
	 */
	class getRecommendations extends AsyncTask<String, String, String>
	{
		List<NameValuePair> headers = null;
		String method = null;
		ProgressHUD mProgressHUD = null;
		
		@Override
	    protected void onPreExecute()
		{
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, false, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
			
			// The headers are read on the UI thread before the request starts, then used by
			// doInBackground.
			headers = GAEEvent.getHeaders();
        }
		
	    @Override
	    protected String doInBackground(String... params) {
	    	String responseJson = null;
	    	// The path depends on the mode: likes, unlikes, or recommendations_ads for new cards,
	    	// followed by the advertising id and the language, as in
	    	// ".../api/rs/v2/recommendations/likes/<id>/<lang>". Protocol or JSON errors make the
	    	// task return null.
	    	String url = Constant.Domain + "/api/rs/v2/";
	    	switch(Savedata.recommendations_mode) {
	    	case Recommendation.MODE_ACCEPTED:
	    		url += "recommendations/likes/";
	    		break;
	    	case Recommendation.MODE_CANCELED:
	    		url += "recommendations/unlikes/";
	    		break;
	    	default:
	    		url += "recommendations_ads/";
	    	}
	    	url += MyApplication.getAdvertisingId() + "/" + Savedata.lang;
	    	Log.d("apksdrop", url + ": ");
	        try {
	        	GetRequest pr = new GetRequest();
	        	pr.setHeaders(headers);
	            JSONObject json = pr.getResponse(url, null);
	            if(json != null) responseJson = json.toString();
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	            Log.d("apksdrop", "CLIENT PROTOCOL EXCEPTION:" + e.getMessage());
	            responseJson = null;
	        } catch (JSONException e) {
	            e.printStackTrace();
	            responseJson = null;
	            Log.d("apksdrop", "JSON EXCEPTION:" + e.getMessage());
	        }
	        if(responseJson != null) Log.d("apksdrop", "RESPONSE RECOMM: " + responseJson);
	        return responseJson;
	    }

	    @Override
	    protected void onPostExecute(String result)
	    {
	    	// Dismissing can throw when the window is already gone, so such errors are ignored.
	    	if(mProgressHUD != null) {
		    	try {
					mProgressHUD.dismiss();
				}
				catch (Exception e) {
				}
	    	}
			
	    	// Only an attached fragment may touch its views and start screens from them; otherwise
	    	// the app returns to MainActivity.
	    	if(isAdded())
	    	{    	
	    		boolean end = true;
		    	try {
		    		// A response is kept only when its valid field equals Key.Sucess and its array
		    		// is non-empty; it then becomes the saved data and the cards restart at
		    		// position 0. The return still runs the finally block, but end is false by
		    		// then. A null or empty result clears the saved data, and every case other
		    		// than success ends through the finally block.
		    		if (result != null && !result.equalsIgnoreCase("")){
		    			JSONObject jo = new JSONObject(result);
				    	if(jo != null && jo.getString(Key.Valid).equalsIgnoreCase(Key.Sucess))
				    	{
				    		JSONArray  elements = jo.getJSONArray(Key.Response); 
				    		if(elements != null && elements.length() > 0)
				    		{
				    			Savedata.recommendations = result;
				    			Recommendation.position = 0;
				    			startRecommendation();
				    			end = false;
				    			return;
				    		}
				    	}
		    		} else {
		    			Savedata.recommendations = "";
		    		}
		    	} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (end) endRecommendations();
				}
	    	}
	    	else { // Esto no debe pasar
	    		startActivity(new Intent(MyApplication.getAppContext(),MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
	    	}
	    }
	}
}
