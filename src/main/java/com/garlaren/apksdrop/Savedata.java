package com.garlaren.apksdrop;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONObject;

// Shared static state passed between the screens of the app
public class Savedata extends Activity{

	//Variables de LangPrefs
	public static String lang;
	/**
	 * All fields are static, so values live only as long as the process; after the system kills it
	 * they return to these defaults or null.
	 */
	public static int tabId1 = 0; //tabId1 default last used
	public static int tabId2 = 0;
	public static int tabId3 = 0;

	public static int pro = 0; //If user buy the prolicense
    public static String CatName; //handle the category name to be displayed in the ActionBar
	public static int Category_id = 0; //Category id passed between screens
    public static int ParentCat_id = 0; //Parent category id of the viewed category

	//App Of The Day (appofday and price)
	public static int app_open = 0;
	/**
	 * These App Of The Day strings start null until a screen assigns them, so readers must handle
	 * null.
	 */
	public static String AppName; //App Of The Day name to Store
	public static String AppPrice;
	public static String Avg; //App Rating
	public static String nRatings; //Number of ratings
    public static boolean updateWarning = false; //Show a warning to "Update" a soft
	public static int from = 0; //Refers to the actual screen
	public static int from1 = 0; //Refers to the Home screen
	public static int from2 = 0; //This refers the Screen in Backpress
	public static  String AppOfDayId; //App Of The Day id of the app to Store
	public static  String AppOfDayTitle; //App Of The Day title to Store
	public static ArrayList<String> backId = new ArrayList<String>(); //Last visited items
	/**
	 * Cat_id and Category_id are separate fields; setting one leaves the other unchanged.
	 */
	public static int Cat_id = 0; //Category id passed between screens
	public static int App_id = 0; //To load the app details after clicking from any list
	public static int Article_id; //Article to load in ArticleDes
	public static String search_keyword; //Request to search a keyword

    public static String screenOrientation;

	//-------------------  Fragment Screen Apps_SoftApps -----------------
	public static int in = 0;
	public static int isGame = 0;  //App or Game (by default App)


	// ***************************************************************
	// Json Object detail from App Click to pass to AppDetails fragment
	public static JSONObject detailObj;
	public static String url1;

	// GCM Registration ID
	public static String regId;

    // Featured list data
    public static String listId;
    public static String listTitle;
    public static String listType; //app, soft, ebooks

    public static String listSoft;

	public static String listApps;

	// Recommendations
	public static int recommendations_mode = 0;
	public static String recommendations;


    // Review ratings
    public static String r1;
    public static String r2;
    public static String r3;
    public static String r4;
    public static String r5;

	public static int ed = 0;

}
