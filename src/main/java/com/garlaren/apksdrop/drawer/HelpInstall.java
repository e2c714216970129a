/*
 * Shows a paged installation guide. onCreate reads the starting tab from the "page" extra, styles
 * the action bar and calls flush, which attaches a five-tab adapter to the pager and jumps to that
 * tab. Each tab is a HelpInstallItem fragment that loads its own image and text by its page
 * number. Its button moves to the next tab through the static pager, or closes the activity on the
 * last tab. The pager, tabs, adapter and starting page are static, so the fragments and setPager
 * reach whatever onCreate set up most recently.
 */
package com.garlaren.apksdrop.drawer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;

import java.util.ArrayList;
import java.util.HashMap;

public class HelpInstall extends FragmentActivity
{
	 private static Intent intent;
	 static PagerSlidingTabStrip tabs;
	 static ViewPager pager;
	 static TabAdapter adapter;

	 /**
	  * Zero-based tab position to open first, taken from the "page" extra (0 when absent) and
	  * applied by setPager.
	  */
	 public static int page=0;
	 
	 ArrayList<HashMap<String, String>> slist = new ArrayList<HashMap<String, String>>();
	 
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        intent = getIntent();
        

        // The feature request has to come before setContentView, because Android rejects window
        // features requested after content has been added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        
        page = intent.getIntExtra("page", 0);

        setContentView(R.layout.help_install);
        
        
        // Get the ActionBar here to configure the way it behaves.
          int titleId = this.getResources().getIdentifier("action_bar_title", "id", "android");
          TextView abTitle = (TextView) findViewById(titleId);
          // getIdentifier returns 0 when the platform has no view named action_bar_title, so
          // findViewById finds nothing and the title keeps its default colour.
          if (abTitle != null)
              abTitle.setTextColor(Color.WHITE);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        
        ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
        getActionBar().setBackgroundDrawable(colorDrawable);
        
        getActionBar().setTitle(getResources().getString(R.string.help_install));
        
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        
        // flush binds both the tabs and the pager, so they must be looked up first.
        flush();
    }
    /**
     * One help screen. page is 1-based (tab position + 1) and limit is the number of tabs, so the
     * last screen has page == limit. Both also go in the arguments, from which the fragment
     * manager's no-argument instance takes them when it recreates the screen.
     */
    public static class HelpInstallItem extends Fragment {
        public int page;
        public int limit;
        
        public HelpInstallItem()
        {
        }
        
        public HelpInstallItem(int page, int limit)
        {
        	this.page=page;
        	this.limit=limit;
        	Bundle args = new Bundle();
        	args.putInt("page", page);
        	args.putInt("limit", limit);
        	setArguments(args);
        }

        /**
         * The 1-based page doubles as the next zero-based position. On page 2 of 5 it calls
         * setCurrentItem(2), which shows the third tab. On page 5 of 5 (page == limit) it closes
         * the whole activity instead.
         */
        public void eventBtn ()
        {
        	if (page<limit)
        	{
        	pager.setCurrentItem(page);
        	}
        	else
        	{
        		getActivity().finish();
        	}
        	
        }
                public View convertView;

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                page = getArguments().getInt("page");
                limit = getArguments().getInt("limit");
                convertView = inflater.inflate(R.layout.raw_help_install, container , false);

                // Set up the view holder pattern
                final ViewHolderItem viewHolder = new ViewHolderItem();

                // Set up the ImageView
                viewHolder.imagen = (ImageView) convertView.findViewById(R.id.raw_screen_img);
                viewHolder.text = (TextView) convertView.findViewById(R.id.txtHelpInstall);
                viewHolder.btnHelpInstall= (TextView) convertView.findViewById(R.id.btnHelpInstall);

                // Cache the ViewHolder object inside the fragment view
                convertView.setTag(viewHolder);
                
                String idName = "help_"+page;
            	// The drawable name joins the saved language and the page number: with
            	// Savedata.lang set to x on page 3 it is help_x_3. getIdentifier gives 0 when no
            	// drawable has that name.
            	int identificadorimg = getResources().getIdentifier("drawable/help_"+Savedata.lang+"_"+page, null, getActivity().getPackageName());
        	    
            	viewHolder.imagen.setImageResource(identificadorimg);
            	
            	// The text comes from the string resource named help_<page>, for example help_3 on
            	// the third tab.
            	viewHolder.text.setText(getResources().getIdentifier(idName, "string", getActivity().getPackageName()));
            	
            	// Only the last tab relabels its button as close, which matches eventBtn finishing
            	// the activity there.
            	if (page==limit)
            	{
            		viewHolder.btnHelpInstall.setText(getString(R.string.close_button));
            	}
            	
            	// This listener runs for every touch event on the button, not only for a completed
            	// tap. Returning false leaves the event unconsumed.
            	viewHolder.btnHelpInstall.setOnTouchListener(new View.OnTouchListener() { 
                    @Override 
                    public boolean onTouch(View v, MotionEvent event) { 
                    	eventBtn();
                    	return false; 
                    } 
                });
            	
            	final RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.blockResponse);
            	final TextView questionHelpInstall = (TextView) convertView.findViewById(R.id.questionHelpInstall);
            	viewHolder.btnHelpInstallOK = (TextView) convertView.findViewById(R.id.btnHelpInstallOK);
            	viewHolder.btnHelpInstallKO= (TextView) convertView.findViewById(R.id.btnHelpInstallKO);
                
            	// Either answer is logged with the screen number. Then both answer buttons are
            	// hidden and the question text is replaced by the response text.
            	viewHolder.btnHelpInstallOK.setOnTouchListener(new View.OnTouchListener() { 
                    @Override 
                    public boolean onTouch(View v, MotionEvent event) { 
                    	Splash.traceAnalytics("AyudaApksFeedback", "Screen"+page, "SI");
                    	viewHolder.btnHelpInstallOK.setVisibility(View.GONE);
                    	viewHolder.btnHelpInstallKO.setVisibility(View.GONE);
                    	questionHelpInstall.setText(getResources().getString(R.string.help_response));
                    	return false; 
                    } 
                });  
            	
            	viewHolder.btnHelpInstallKO.setOnTouchListener(new View.OnTouchListener() { 
                    @Override 
                    public boolean onTouch(View v, MotionEvent event) { 
                    	Splash.traceAnalytics("AyudaApksFeedback", "Screen"+page, "NO");
                    	viewHolder.btnHelpInstallOK.setVisibility(View.GONE);
                    	viewHolder.btnHelpInstallKO.setVisibility(View.GONE);
                    	questionHelpInstall.setText(getResources().getString(R.string.help_response));
                    	return false; 
                    } 
                });
            	
            	// This is logged each time this page's view is built, and the pager can build the
            	// same tab's view more than once.
            	Splash.traceAnalytics("Ayuda APKs "+page);

            	
                return convertView;
            }
            
            /**
             * Holds the page's views and is stored as the root view's tag. The touch listeners use
             * this same holder to hide the answer buttons.
             */
            class ViewHolderItem
            {
            	ImageView imagen;
                TextView text;
                TextView btnHelpInstall;
                TextView btnHelpInstallOK;
                TextView btnHelpInstallKO;
            }
        }
    /**
     * A fixed adapter of five tabs. PAGE_COUNT is read from titles when the adapter is built, so
     * setPageTitle renames a tab without changing the count.
     */
    public class TabAdapter extends FragmentPagerAdapter 
    {
    private String[] titles = {
    		"1",
            "2",
            "3",
            "4",
            "5"
    };
    
		final int PAGE_COUNT = titles.length;
	
	    public TabAdapter(FragmentManager fm)
	    {
	      super(fm);
	    }
	    
	    @Override
	    public Fragment getItem(int position)
	    {
	    	// FragmentPagerAdapter asks for an item only when the fragment manager does not
	    	// already hold one for that position. Position 0 becomes page 1 of 5.
	    	return new HelpInstallItem(position+1,PAGE_COUNT);
	    }
	    
	    @Override
	    public CharSequence getPageTitle(int position)
	    {
	      return titles[position];
	    }
	    
	    public void setPageTitle (int position, String title)
	    {	     
	    	titles[position]=title;	       
	    }
	    
	    @Override
	    public int getCount()
	    {
	       return PAGE_COUNT;
	    }
    }
    
  
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	// The up button closes the guide, and super is still called afterwards.
            	finish();
                
            	break;
        }
        return super.onOptionsItemSelected(item);
    }  
    
    public void flush ()
    {
    	// Each call builds a new adapter, which replaces the one the pager currently has.
    	adapter= new TabAdapter(getSupportFragmentManager());
        
        pager.setAdapter(adapter);
        
        // The tabs are bound only after the pager has its adapter, because the tab strip builds
        // its tabs from that adapter.
        tabs.setViewPager(pager);
        
        setPager();
    }
    
    /**
     * Does nothing until onCreate has found a pager. page is used here as a zero-based position.
     */
    static void setPager()
    {
    	if (pager!=null)
    	{
    		pager.setCurrentItem(page);
    	}
    }

}
