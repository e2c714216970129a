/*
 * Tests the recommendation cards of the build set up by installVersion(105) with Robolectric. Each
 * test first calls `lite` to start MainActivity and clear its started-activity queue, then `adId`
 * to wait for the settled advertising id. That id keys every server route: `block` reads the cards
 * for that id, `event` seeds likes and dislikes, and `state` reads back what the app reported.
 * Drawer rows are opened through `open`, and clicks and swipes move between cards. `endBlock` runs
 * a block out to the screen that follows it, and `next` drains the activity queue so later checks
 * see only new starts. `push` sends a receive broadcast, runs GcmIntentService and returns the
 * saved content intent.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.drawer.CarouselImages;
import com.garlaren.apksdrop.drawer.GenialMatch;
import com.garlaren.apksdrop.drawer.InterstitialAds;
import com.garlaren.apksdrop.drawer.MoreRecommendations;
import com.garlaren.apksdrop.drawer.Recommendation;
import com.garlaren.apksdrop.drawer.Recommendation_End;
import com.garlaren.apksdrop.gcm.GcmIntentService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

public class RecommendationTest extends StoreTest {

	// The three drawer rows open new, liked and disliked cards.
	@Test
	public void drawerRowsOpenTheCardsInTheirMode() throws Exception {
		MainActivity main = lite();
		String id = adId();
		// Seeding events before the rows are opened puts these packages in the liked and disliked
		// lists the cards load.
		event(id, "like", "com.jotter.notes");
		event(id, "unlike", "com.taskline.todo");
		// The first new card must carry the title of entry 0 of the block fetched on the same
		// route.
		open(main, R.id.MyRecommendationsLayout, block(id, "recommendations_ads").getJSONObject(0).getString("title"));
		assertShown(main, R.id.recommendation_counter, R.id.blockCancel, R.id.blockStore);
		open(main, R.id.MyRecommendationsOkLayout, "Jotter Notes");
		assertShown(main, R.id.blockBack, R.id.blockGo, R.id.blockDownload);
		// The counter shows only for new cards, and download shows for liked cards but not
		// disliked ones.
		assertEquals(View.GONE, main.findViewById(R.id.recommendation_counter).getVisibility());
		open(main, R.id.MyRecommendationsKoLayout, "Taskline To-Do");
		assertShown(main, R.id.blockBack, R.id.blockGo, R.id.blockStore);
		assertEquals(View.GONE, main.findViewById(R.id.blockDownload).getVisibility());
	}

	// A new card shows the recommender's app; dislike and like tell the recommender; the screenshot opens the carousel.
	@Test
	public void newCardsShowTheAppAndTellTheRecommender() throws Exception {
		MainActivity main = lite();
		String id = adId();
		JSONArray block = block(id, "recommendations_ads");
		JSONObject first = block.getJSONObject(0), ad = block.getJSONObject(2);
		open(main, R.id.MyRecommendationsLayout, first.getString("title"));
		assertEquals("Free | " + first.getString("developer"), text(main, R.id.developer));
		assertEquals("Chosen by " + first.getJSONObject("editor").getString("name") + " · " + first.getJSONObject("rating").getString("num_ratings") + " ratings", text(main, R.id.txt_editor));
		assertEquals(first.getJSONObject("rating").getString("value") + "% like it", text(main, R.id.txt_percent));
		// The counter excludes the shown card: a block of 10 shows "9 left".
		assertEquals((block.length() - 1) + " left", text(main, R.id.txt_recommendation_counter));
		assertShown(main, R.id.block_editor);
		main.findViewById(R.id.btnCancel).performClick();
		// Two dislikes skip entries 0 and 1, so entry 2 shows next; with 10 entries the counter
		// reads "7 left".
		main.findViewById(R.id.btnCancel).performClick();
		assertEquals(ad.getString("title"), text(main, R.id.title));
		assertEquals((block.length() - 3) + " left", text(main, R.id.txt_recommendation_counter));
		assertShown(main, R.id.block_sponsor);
		// The loader's key starts with the image URL followed by "_", so a prefix check matches
		// whatever follows.
		assertTrue(loading(main, R.id.infoappicon).startsWith(ad.getString("icon") + "_"));
		assertTrue(loading(main, R.id.image).startsWith(ad.getJSONArray("images").getString(0) + "_"));
		assertEquals(View.GONE, main.findViewById(R.id.block_editor).getVisibility());
		main.findViewById(R.id.image).performClick();
		Intent carousel = shadowOf(main).getNextStartedActivity();
		assertEquals(CarouselImages.class.getName(), carousel.getComponent().getClassName());
		// The extra is a list of maps; each map's "url" holds one screenshot, in the same order as
		// the card's images.
		ArrayList<HashMap<String, String>> images = (ArrayList<HashMap<String, String>>) carousel.getSerializableExtra("images");
		assertEquals(ad.getJSONArray("images").length(), images.size());
		assertEquals(ad.getJSONArray("images").getString(0), images.get(0).get("url"));
		main.findViewById(R.id.btnStore).performClick();
		Intent match = shadowOf(main).getNextStartedActivity();
		assertEquals(GenialMatch.class.getName(), match.getComponent().getClassName());
		assertEquals(ad.getString("title"), match.getStringExtra("title"));
		String second = block.getJSONObject(1).getString("package_name");
		// Like and dislike reach the server without blocking the UI, so the test waits for both
		// lists before checking entry 0's dislike.
		waitFor(() -> state("likes", id).contains(ad.optString("package_name")) && state("unlikes", id).contains(second));
		assertTrue(state("unlikes", id).contains(first.getString("package_name")));
	}

	// Liked and disliked cards: back, next and swipe move round them; download and store open the app.
	@Test
	public void likedAndDislikedCardsMoveAndOpenTheApp() throws Exception {
		MainActivity main = lite();
		String id = adId();
		for (String p : new String[] { "com.jotter.notes", "com.taskline.todo", "com.candymania.game" })
			event(id, "like", p);
		event(id, "unlike", "com.lockbox.vault");
		open(main, R.id.MyRecommendationsOkLayout, "Jotter Notes");
		// The liked list follows the event order Jotter, Taskline, Candy; btnGo moves forward one
		// card.
		main.findViewById(R.id.btnGo).performClick();
		assertEquals("Taskline To-Do", text(main, R.id.title));
		main.findViewById(R.id.btnBack).performClick();
		// Back goes from Taskline to Jotter, then wraps from the first card to the last, Candy
		// Mania.
		main.findViewById(R.id.btnBack).performClick();
		assertEquals("Candy Mania", text(main, R.id.title));
		main.findViewById(R.id.btnDownload).performClick();
		// Candy Mania opens an https Play Store link, while Jotter at 458 opens a market: link;
		// both forms are asserted.
		assertEquals("https://play.google.com/store/apps/details?id=com.candymania.game", shadowOf(main).getNextStartedActivity().getDataString());
		// A leftward swipe on mainLayout moves forward, wrapping from Candy to Jotter; a rightward
		// swipe on the image at 459 moves back.
		swipe(main.findViewById(R.id.mainLayout), -300);
		assertEquals("Jotter Notes", text(main, R.id.title));
		main.findViewById(R.id.btnDownload).performClick();
		assertEquals("market://details?id=com.jotter.notes", shadowOf(main).getNextStartedActivity().getDataString());
		swipe(main.findViewById(R.id.image), 300);
		assertEquals("Candy Mania", text(main, R.id.title));
		open(main, R.id.MyRecommendationsKoLayout, "LockBox Vault");
		main.findViewById(R.id.btnStore).performClick();
		assertEquals(GenialMatch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> state("likes", id).contains("com.lockbox.vault"));
		// Opening a disliked app in the store moves it to likes, leaving the unlikes list empty,
		// "[]".
		assertEquals("[]", state("unlikes", id));
	}

	// The match screen rates once, shares, opens the store, and returns to the cards or the liked ones.
	@Test
	public void matchScreenRatesSharesAndReturns() throws Exception {
		MainActivity main = lite();
		String id = adId();
		JSONArray block = block(id, "recommendations_ads");
		String title = block.getJSONObject(0).getString("title"), pkg = block.getJSONObject(0).getString("package_name");
		open(main, R.id.MyRecommendationsLayout, title);
		main.findViewById(R.id.btnStore).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		GenialMatch match = Robolectric.buildActivity(GenialMatch.class, request).setup().get();
		assertEquals(title, text(match, R.id.title));
		assertEquals(R.drawable.en_play_button, shadowOf(((ImageView) match.findViewById(R.id.storeButton)).getDrawable()).getCreatedFromResId());
		RatingBar stars = match.findViewById(R.id.rbsetter);
		stars.setRating(4);
		// Setting a rating disables the bar, so a card is rated only once.
		assertTrue(!stars.isEnabled());
		waitFor(() -> state("ratings", id).contains(pkg));
		// Ratings are kept per package as a string: 4 stars on pkg reads {"pkg":"4"}.
		assertEquals("{\"" + pkg + "\":\"4\"}", state("ratings", id));
		match.findViewById(R.id.share).performClick();
		// The share goes out as a chooser, and the text intent is inside its EXTRA_INTENT.
		Intent share = shadowOf(match).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String link = "https://play.google.com/store/apps/details?id=" + pkg;
		assertEquals("Look what I found: " + title + "\n\rGet it here: " + link, share.getStringExtra(Intent.EXTRA_TEXT));
		match.findViewById(R.id.storeButton).performClick();
		assertEquals(link, shadowOf(match).getNextStartedActivity().getDataString());
		match.findViewById(R.id.seeMore).performClick();
		assertTrue(match.isFinishing());
		// The result is handed back by hand because the two activities run as separate Robolectric
		// instances; main then shows entry 1.
		shadowOf(main).receiveResult(request, shadowOf(match).getResultCode(), null);
		assertEquals(block.getJSONObject(1).getString("title"), text(main, R.id.title));
		main.findViewById(R.id.btnStore).performClick();
		request = shadowOf(main).getNextStartedActivity();
		match = Robolectric.buildActivity(GenialMatch.class, request).setup().get();
		match.findViewById(R.id.txt_genial).performClick();
		// txt_genial finishes with result code 4, which main answers by switching to liked cards,
		// starting with the app liked at 476.
		assertEquals(4, shadowOf(match).getResultCode());
		shadowOf(main).receiveResult(request, 4, null);
		waitFor(() -> main.findViewById(R.id.blockDownload).getVisibility() == View.VISIBLE);
		assertEquals(title, text(main, R.id.title));
	}

	// The first block's end offers a video that unlocks another block; the next end waits 24 hours and shows an interstitial; both countdowns stop with their screens.
	@Test
	public void endOfBlockOffersVideoThenDailyWait() throws Exception {
		MainActivity main = lite();
		String id = adId();
		int n = block(id, "recommendations_ads").length();
		open(main, R.id.MyRecommendationsLayout, block(id, "recommendations_ads").getJSONObject(0).getString("title"));
		// The countdown pattern allows 23 or 24 hours, since some seconds pass between blocking
		// and reading.
		ActivityController<? extends Activity> moreScreen = endBlock(main, n, MoreRecommendations.class);
		MoreRecommendations more = (MoreRecommendations) moreScreen.get();
		assertTrue(text(more, R.id.countdown).matches("More recommendations in 2[34]:\\d\\d:\\d\\d"));
		// While the wait runs, the new-cards row leads back to MoreRecommendations instead of to
		// cards.
		main.findViewById(R.id.MyRecommendationsLayout).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(MoreRecommendations.class.getName(), next(main).getComponent().getClassName());
		// btnGetMore starts MainActivity again, and that instance loads a second block from the
		// same route.
		more.findViewById(R.id.btnGetMore).performClick();
		waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		JSONArray second = block(id, "recommendations_ads");
		waitFor(() -> text(again, R.id.title).equals(second.optJSONObject(0).optString("title")));
		assertEquals((second.length() - 1) + " left", text(again, R.id.txt_recommendation_counter));
		// The second block's end leads to Recommendation_End with the plain 24-hour countdown.
		ActivityController<? extends Activity> endScreen = endBlock(again, second.length(), Recommendation_End.class);
		Activity end = endScreen.get();
		assertTrue(text(end, R.id.countdown).matches("2[34]:\\d\\d:\\d\\d"));
		end.findViewById(R.id.btnOk).performClick();
		Intent ad = shadowOf(end).getNextStartedActivity();
		assertEquals(InterstitialAds.class.getName(), ad.getComponent().getClassName());
		assertTrue(end.isFinishing());
		InterstitialAds shown = Robolectric.buildActivity(InterstitialAds.class, ad).setup().get();
		// The interstitial finishes itself once its ad is shown, and the log line confirms it was
		// shown.
		waitFor(() -> shown.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("apksdrop").stream().anyMatch(l -> l.msg.startsWith("InterstitialAd shown")));
		again.findViewById(R.id.MyRecommendationsLayout).performClick();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(Recommendation_End.class.getName(), next(again).getComponent().getClassName());
		moreScreen.pause().stop().destroy();
		endScreen.pause().stop().destroy();
		String left = text(more, R.id.countdown) + text(end, R.id.countdown);
		// Three idle seconds would change a running countdown; equal text proves both timers
		// stopped when their screens were destroyed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(left, text(more, R.id.countdown) + text(end, R.id.countdown));
	}

	// A code 7 push in the lite build resets the wait and its notification opens the cards.
	@Test
	public void push7ResetsTheWaitAndOpensTheCards() throws Exception {
		lite();
		String id = adId();
		Context app = RuntimeEnvironment.getApplication();
		// The limit is set one hour ahead with block 2 saved, so without the push the new-cards
		// row would wait rather than show cards.
		Constant.saveSharedData(app, "recommendation-limit", "" + (System.currentTimeMillis() + 3600000));
		Constant.saveSharedData(app, "bloqueRecomendaciones", "2");
		Savedata.recommendations_mode = Recommendation.MODE_NEW;
		Intent note = push(app, "autocode07 Hi");
		assertEquals(17, note.getIntExtra("displayView", 0));
		MainActivity main = startApp(note);
		JSONArray block = block(id, "recommendations_ads");
		// The push has cleared the wait, so the first card of a freshly fetched block shows with
		// n-1 left.
		waitFor(() -> text(main, R.id.title).equals(block.optJSONObject(0).optString("title")));
		assertEquals((block.length() - 1) + " left", text(main, R.id.txt_recommendation_counter));
	}

	// Leaving new cards mid-block keeps the remaining count and the saved block's rest, which then ends the block; an empty liked list goes back home, not to a waiting screen.
	@Test
	public void remainingCountCarriesOverAndEmptyListGoesHome() throws Exception {
		MainActivity main = lite();
		String id = adId();
		JSONArray block = block(id, "recommendations_ads");
		int n = block.length();
		open(main, R.id.MyRecommendationsLayout, block.getJSONObject(0).getString("title"));
		main.findViewById(R.id.btnCancel).performClick();
		main.findViewById(R.id.btnCancel).performClick();
		// Both dislikes must reach the server before the row is reopened; state reads "[a,b]",
		// which splits into 2 parts on the comma.
		waitFor(() -> state("unlikes", id).split(",").length == 2);
		open(main, R.id.MyRecommendationsLayout, block.getJSONObject(2).getString("title"));
		assertEquals((n - 3) + " left", text(main, R.id.txt_recommendation_counter));
		// Exactly one request to this id's route was logged, so reopening reused the saved block
		// instead of fetching again.
		assertEquals(1, ShadowLog.getLogsForTag("apksdrop").stream().filter(l -> l.msg.contains("recommendations_ads/" + id + "/")).count());
		// Entries 2 to n-1 remain, which is n-2 cards: with 10 entries, 8 dislikes end the block.
		endBlock(main, n - 2, MoreRecommendations.class);
		// No likes were seeded, so the liked row has nothing and starts MainActivity, with no
		// waiting screen after it.
		main.findViewById(R.id.MyRecommendationsOkLayout).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	static MainActivity lite() {
		installVersion(105);
		// Clearing saved cards makes the new-cards row fetch its block from the server.
		Savedata.recommendations = null; // a fresh start holds no saved cards
		MainActivity main = startApp(null);
		// Drains whatever startApp launched, so later getNextStartedActivity calls see only starts
		// the test causes.
		next(main);
		return main;
	}

	static String adId() {
		Context app = RuntimeEnvironment.getApplication();
		// The id is settled once MyApplication's value equals the one stored in the
		// gms_ads_identifier preferences; server routes are keyed by it.
		waitFor(() -> MyApplication.getAdvertisingId().equals(app.getSharedPreferences("gms_ads_identifier", Context.MODE_PRIVATE).getString("advertising_id", "")));
		return MyApplication.getAdvertisingId();
	}

	static void open(MainActivity main, int row, String title) {
		DrawerTest.shown(main, row);
		// The title view may not exist yet, so the check is null-safe before comparing its text.
		waitFor(() -> main.findViewById(R.id.title) != null && text(main, R.id.title).equals(title));
	}

	static ActivityController<? extends Activity> endBlock(MainActivity main, int cards, Class<? extends Activity> next) {
		// Each dislike moves one card on; disliking the last card ends the block and starts the
		// screen passed as `next`.
		for (int i = 0; i < cards; i++)
			main.findViewById(R.id.btnCancel).performClick();
		Intent i = next(main);
		assertEquals(next.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(next, i).setup();
	}

	static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		while (shadowOf(a).getNextStartedActivity() != null);
		return i;
	}

	static Intent push(Context context, String message) {
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("default", message));
		waitFor(() -> true);
		Intent service;
		while (!(service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().endsWith("GcmIntentService"));
		GcmIntentService gcm = Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1).get();
		// The service stops itself when it is done with the intent, so any notification has been
		// posted by then.
		waitFor(() -> shadowOf(gcm).isStoppedBySelf());
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With no notification this returns null; otherwise it returns the content intent of the
		// first notification.
		if (shadowOf(nm).size() == 0)
			return null;
		return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	static void swipe(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		// Down at x 400, move by half of dx after 20 ms, up at the full dx after 40 ms; dx -300
		// ends at x 100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
	}

	static String loading(Activity a, int id) {
		return ImageLoader.getInstance().getLoadingUriForView((ImageView) a.findViewById(id));
	}

	static void assertShown(Activity a, int... ids) {
		for (int id : ids)
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
	}

	static JSONArray block(String id, String route) throws Exception {
		// For instance "/api/rs/v2/recommendations_ads/<id>/en" returns the card block under
		// "response".
		return api("/api/rs/v2/" + route + "/" + id + "/en").getJSONArray("response");
	}

	static void event(String id, String event, String pkg) {
		// The event and package go into the query string as they are, without encoding.
		api("/api/rs/v2/events/" + id + "?event=" + event + "&package=" + pkg);
	}

	static String state(String kind, String id) {
		// Gives the server's entry for this id as a string: "[]" when empty, "null" when the id
		// has no entry.
		return String.valueOf(api("/_state").optJSONObject(kind).opt(id));
	}
}
