/*
 * Hosts the four tabs of one category: subcategories, all (popular), new and featured. onCreate
 * reads the category from the intent and stores it in Savedata.Category_id before the tabs are
 * created, because each list tab reads it then. It also picks the first tab to show, sets up the
 * action bar and a search box that opens Search. Back and home put the previous category id back
 * into Savedata before closing. The static pager lets setPager and setAll switch tabs from
 * outside.
 */
package com.garlaren.apksdrop.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Search;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.ClearableEditText;
import com.viewpagerindicator.PageIndicator;

public class Categorias extends FragmentActivity {
    /**
     * Static so setPager and setAll can reach it; it holds the pager of the most recently created
     * instance.
     */
    static ViewPager pager;
    PageIndicator mIndicator;
    static TabAdapter adp;
    
    int catId;
    ClearableEditText buscador;
    RelativeLayout buscadorContainer;

    static PagerSlidingTabStrip tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        catId =getIntent().getIntExtra("catId",0);
        // A "tab" extra wins. Without one, tab 1 opens when Savedata.ParentCat_id is positive and
        // equals oldCatId, else tab 0. Example: ParentCat_id 5 and oldCatId 5 give tab 1.
        int pos = getIntent().getIntExtra("tab", -1);
        if (pos < 0) {
        	if (Savedata.ParentCat_id > 0 && Savedata.ParentCat_id == getIntent().getIntExtra("oldCatId",0)) {
        		pos = 1;
        	} else {
        		pos = 0;
        	}
        }
        // Must come before pager.setAdapter, since the tab fragments read Savedata.Category_id.
        Savedata.Category_id = catId;

        // The window feature has to be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.freeapps);
        configBar();

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adp = new TabAdapter(getSupportFragmentManager());
        pager.setAdapter(adp);
        tabs.setViewPager(pager);
       
        pager.setCurrentItem(pos);
       
        // Sends one analytics event per tab index 0 to 3; it is attached to the tab strip, not
        // directly to the pager.
        final ViewPager.SimpleOnPageChangeListener ViewPagerListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch (position) {

                    case 0:
                        Splash.traceAnalytics("Categorias-Filtro: "+Savedata.CatName, 5, 1);
                        break;

                    case 1:
                        Splash.traceAnalytics("Categorias-Todas: "+Savedata.CatName, 5, 1);
                        break;

                    case 2:
                        Splash.traceAnalytics("Categorias-Novedades: "+Savedata.CatName, 5, 1);
                        break;

                    case 3:
                        Splash.traceAnalytics("Categorias-Destacadas: "+Savedata.CatName, 5, 1);
                        break;
                }
            }
        };

        buscadorContainer= (RelativeLayout) findViewById(R.id.buscador);
        buscador= (ClearableEditText) findViewById(R.id.edt_search);
        buscador.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }

            private void performSearch() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(buscador.getWindowToken(), 0);

                // The keyword is handed to Search through Savedata; an empty keyword starts
                // nothing.
                Savedata.search_keyword = buscador.getText().toString();
                if(!Savedata.search_keyword.equalsIgnoreCase("")){
                    startActivity(new Intent(Categorias.this, Search.class));
                }
            }
        });
        tabs.setOnPageChangeListener(ViewPagerListener);
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		goBack();
    		break;
        
        case R.id.action_search:
            startActivity(new Intent(this, Search.class));
            break;
    	}
        return super.onOptionsItemSelected(item);
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count makes a held back key run goBack once; the key still goes on
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Title and colors are set again after a configuration change.
	    configBar();
	}
	
	
	
	private void configBar() {
		// Looks up the platform's action bar title view by resource name; when it is not found the
		// color is just not set.
		int titleId =getResources().getIdentifier("action_bar_title", "id", "android");
		TextView actionTitle= (TextView)findViewById(titleId);
		if (actionTitle != null)
			actionTitle.setTextColor(Color.WHITE);
		
		String title= getResources().getString(R.string.drawer_cat);
		// A missing catName makes getStringExtra return null, so the call throws and the default
		// title stays; an empty name keeps it too.
		try {
			String stitle= getIntent().getStringExtra("catName");
			if (!stitle.equalsIgnoreCase("")) {
				title= stitle;
			}
		} catch (Exception e) {
		}
		
		
		getActionBar().setTitle(title);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
		getActionBar().setBackgroundDrawable(colorDrawable);
	}

    private void goBack() {
    	// Puts back the oldCatId extra (0 when absent) as the current category before closing.
    	Savedata.Category_id=getIntent().getIntExtra("oldCatId",0);
    	finish();
    }
    
    static void setPager() {
    	if(pager != null) {
    		pager.setCurrentItem(0);
    	}
    }
    
    public static void setAll() {
    	if(pager != null) {
    		pager.setCurrentItem(1);
    	}
    }

    public class TabAdapter extends FragmentPagerAdapter {
        /**
         * The titles' order matches the positions handled in getItem, and their count sets the
         * number of tabs.
         */
        private String[] titles = { getResources().getString(R.string.filter), getResources().getString(R.string.all), getResources().getString(R.string.new1), getResources().getString(R.string.featured)};

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The type filter comes from Savedata.isGame: 0 gives nogames, 1 gives games, any
            // other value gives all.
            CategoriaListados fragmenttab = new CategoriaListados();
            Log.d("apksdrop","ISGAME="+Savedata.isGame);
            if(Savedata.isGame == 0){
                fragmenttab.setFilter("type=nogames");
            } else if(Savedata.isGame == 1){
                fragmenttab.setFilter("type=games");
            } else {
                fragmenttab.setFilter("type=all");
            }

            switch (position) {
                case 0:
                    Splash.traceAnalytics("categoria","filtros");
                    Log.d("apksdrop","CAT CATEGORY "+Savedata.Category_id+": "+getIntent().getIntExtra("oldCatId",0));
                    // Tab 0 returns a Subcategorias page instead, given the current and previous
                    // category ids and the pager.
                    return new Subcategorias(Savedata.Category_id, getIntent().getIntExtra("oldCatId", 0), pager);
                case 1:
                    // Setting Savedata.in to 0 lets the new list fragment start its first load in
                    // onCreateView.
                    Savedata.in=0;
                    Splash.traceAnalytics("categoria","todas");
                    fragmenttab.modePopular();
                    return fragmenttab;

                case 2:
                    Savedata.in=0;
                    Splash.traceAnalytics("categoria","novedades");
                    fragmenttab.modeNew();
                    return fragmenttab;

                case 3:
                    Savedata.in=0;
                    Splash.traceAnalytics("categoria","destacadas");
                    fragmenttab.modeFeatured();
                    return fragmenttab;
            }
            // Reached only for a position above 3; the fragment then has no mode set.
            return fragmenttab;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    
}
