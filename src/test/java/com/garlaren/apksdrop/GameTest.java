/*
 * Robolectric tests for GameDiscover, a word game that shows a store game and asks the player to
 * spell its title from letter tiles into slots. The screen has 14 tiles and 14 slots whose ids are
 * found by reflection on R.id, and shown reads them back to work out which title from a store page
 * is on screen, since the game picks its own order. playPage steps with next through one page
 * until every title that fits 14 slots has appeared; games fetches a page of ten popular games in
 * category 2826.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.game.GameDiscover;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GameTest extends StoreTest {

	// A store game's icon and shuffled letters; wrong and right answers, slots give letters back, download and share.
	@Test
	public void gameGuessesDownloadsAndShares() throws Exception {
		// Page 1 is fetched first so the shown title can be matched against it.
		JSONArray page1 = games(1);
		MainActivity main = startApp(null);
		// The drawer's game row queues the GameDiscover intent, which the controller is built from
		// so pause and resume can be driven later.
		ActivityController<GameDiscover> controller = Robolectric.buildActivity(GameDiscover.class, InfoScreensTest.click(main, R.id.GameLayout)).setup();
		GameDiscover game = controller.get();
		assertEquals(View.VISIBLE, game.findViewById(R.id.img_apksdrop).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.img_gamesdrop).getVisibility());
		game.findViewById(R.id.btnOk).performClick();
		waitFor(() -> game.findViewById(R.id.letter_0) != null);
		JSONObject shown = shown(game, page1);
		// The answer is the title without spaces in upper case; for "Bubble Pop Party" the tiles
		// must spell BUBBLEPOPPARTY, 14 letters.
		String letters = shown.getString("title").replace(" ", "").toUpperCase();
		// Tapping the letters in reverse order fills the slots with a wrong answer, which must
		// raise the txt_game_ko toast.
		tap(game, new StringBuilder(letters).reverse().toString());
		assertEquals(game.getString(R.string.txt_game_ko), ShadowToast.getTextOfLatestToast());
		// Clicking each slot that is not a word gap, shown as "-", gives its letter back, after
		// which the same title must still be on screen.
		for (int i = 0; i < 14; i++)
			if (!"-".contentEquals(view(game, "void_", i).getText()))
				view(game, "void_", i).performClick();
		assertEquals(shown.getString("title"), shown(game, page1).getString("title"));
		tap(game, letters);
		// A right answer shows the congratulations view and hides the letters.
		assertEquals(View.VISIBLE, game.findViewById(R.id.congrats).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.layout_letters).getVisibility());
		assertEquals(game.getString(R.string.nResponses, 1), ((TextView) game.findViewById(R.id.responses)).getText().toString());
		Intent store = InfoScreensTest.click(game, R.id.download);
		assertEquals("market://details?id=" + shown.getString("idStore"), store.getDataString());
		// Pausing and resuming moves the game on to another title.
		controller.pause().resume();
		JSONObject second = shown(game, page1);
		Intent chooser = InfoScreensTest.click(game, R.id.share);
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text carries the count of right answers, still one.
		assertEquals(game.getString(R.string.txt_game_share, "1"), share.getStringExtra(Intent.EXTRA_TEXT));
		controller.pause().resume();
		JSONObject third = shown(game, page1);
		// Three different titles must have been shown across the two resumes.
		assertEquals(3, new HashSet<>(Arrays.asList(shown.getString("title"), second.getString("title"), third.getString("title"))).size());
	}

	// "next" goes through a page; at its end the level is saved and the next page loads; past the last page the store has no more.
	@Test
	public void gameNextPagesSaveTheLevel() throws Exception {
		MainActivity main = startApp(null);
		GameDiscover game = Robolectric.buildActivity(GameDiscover.class, InfoScreensTest.click(main, R.id.GameLayout)).setup().get();
		game.findViewById(R.id.btnOk).performClick();
		waitFor(() -> game.findViewById(R.id.letter_0) != null);
		playPage(game, 1);
		View before = game.findViewById(R.id.letter_0);
		// next on the last title of a page saves the level, announced by the saving toast.
		game.findViewById(R.id.next).performClick();
		assertEquals(game.getString(R.string.toast_game_saving), ShadowToast.getTextOfLatestToast());
		// The tiles are rebuilt for the new title, so letter_0 becomes a new view.
		waitFor(() -> game.findViewById(R.id.letter_0) != before);
		shown(game, games(2));
		// A new screen without an intent continues from the saved level, which is why page 2 is
		// played here.
		GameDiscover again = Robolectric.buildActivity(GameDiscover.class).setup().get();
		again.findViewById(R.id.btnOk).performClick();
		waitFor(() -> again.findViewById(R.id.letter_0) != null);
		playPage(again, 2);
		again.findViewById(R.id.next).performClick();
		// Past page 2 the store has no further page, which shows the alert_review2 toast.
		waitFor(() -> again.getString(R.string.alert_review2).equals(ShadowToast.getTextOfLatestToast()));
		GameDiscover last = Robolectric.buildActivity(GameDiscover.class).setup().get();
		// Toasts are reset so the wait below can only pass on a toast from this last screen.
		ShadowToast.reset();
		last.findViewById(R.id.btnOk).performClick();
		waitFor(() -> last.getString(R.string.alert_review2).equals(ShadowToast.getTextOfLatestToast()));
		// With nothing left to play, no tiles are built.
		assertNull(last.findViewById(R.id.letter_0));
	}

	// Download on the last title of a page goes on, on return, to the next page, whose level is saved.
	@Test
	public void downloadOnTheLastTitleGoesToTheNextPage() throws Exception {
		MainActivity main = startApp(null);
		ActivityController<GameDiscover> controller = Robolectric.buildActivity(GameDiscover.class, InfoScreensTest.click(main, R.id.GameLayout)).setup();
		GameDiscover game = controller.get();
		game.findViewById(R.id.btnOk).performClick();
		waitFor(() -> game.findViewById(R.id.letter_0) != null);
		playPage(game, 1);
		// Download is clicked on the last title of page 1; on return the game must be on page 2
		// with the level saved as "2".
		InfoScreensTest.click(game, R.id.download);
		controller.pause().resume();
		waitFor(() -> game.findViewById(R.id.letter_0) != null);
		shown(game, games(2));
		assertEquals("2", Constant.getSharedData(game, "nPageLevelGame", "1"));
	}

	// Lite build: the start screen shows the lite logo.
	@Test
	public void liteGameShowsItsLogo() {
		installVersion(105);
		MainActivity main = startApp(null);
		GameDiscover game = Robolectric.buildActivity(GameDiscover.class, InfoScreensTest.click(main, R.id.GameLayout)).setup().get();
		// The lite build shows its own logo in place of the full one.
		assertEquals(View.VISIBLE, game.findViewById(R.id.img_gamesdrop).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.img_apksdrop).getVisibility());
	}

	/** Shows every title of the page once, up to its last. */
	static void playPage(GameDiscover game, int page) throws Exception {
		// Titles over 14 characters, spaces included, cannot fit the slots and are not expected on
		// screen.
		JSONArray games = games(page);
		Set<String> expected = new HashSet<>(), seen = new HashSet<>();
		for (int i = 0; i < games.length(); i++)
			if (games.getJSONObject(i).getString("title").length() <= 14)
				expected.add(games.getJSONObject(i).getString("title"));
		while (true) {
			String title = shown(game, games).getString("title");
			// A title starting with a space must show its first slot in black.
			if (title.startsWith(" "))
				assertEquals(Color.BLACK, view(game, "void_", 0).getCurrentTextColor());
			seen.add(title);
			// The loop ends once as many distinct titles have appeared as are expected; the set
			// comparison after it checks that they are the same titles.
			if (seen.size() == expected.size())
				break;
			// The current first tile is kept so the wait can tell when next has rebuilt the tiles.
			View before = game.findViewById(R.id.letter_0);
			game.findViewById(R.id.next).performClick();
			waitFor(() -> game.findViewById(R.id.letter_0) != before);
		}
		assertEquals(expected, seen);
	}

	static JSONArray games(int page) throws Exception {
		return ArticlesTest.get("category/2826/popular.json?page=" + page + "&nResults=10&filters=%26type%3Dgames").getJSONArray("response");
	}

	/** The game whose title fits the slots and letters on screen. */
	static JSONObject shown(Activity game, JSONArray games) throws Exception {
		// Only visible slots and tiles are read, joined into two strings.
		String slots = "", tiles = "";
		for (int i = 0; i < 14; i++) {
			if (view(game, "void_", i).getVisibility() == View.VISIBLE)
				slots += view(game, "void_", i).getText();
			if (view(game, "letter_", i).getVisibility() == View.VISIBLE)
				tiles += view(game, "letter_", i).getText();
		}
		// A title fits when the slot pattern matches, an empty slot showing a space and a word gap
		// "-", and every letter of the title can be removed from the tiles once; "Bubble Pop"
		// needs "      -   ", and extra tiles are allowed.
		for (int i = 0; i < games.length(); i++) {
			String title = games.getJSONObject(i).getString("title");
			StringBuilder left = new StringBuilder(tiles);
			for (char c : title.replace(" ", "").toUpperCase().toCharArray())
				if (left.indexOf("" + c) >= 0)
					left.deleteCharAt(left.indexOf("" + c));
			// Because empty slots must show spaces, this matches only while no letter sits in a
			// slot.
			if (title.replace(' ', '-').replaceAll("[^-]", " ").equals(slots) && left.length() == tiles.length() - title.replace(" ", "").length())
				return games.getJSONObject(i);
		}
		throw new AssertionError("no title fits " + slots + " / " + tiles);
	}

	/**
	 * For each letter the first visible tile showing it is clicked once; letters with no such tile
	 * are skipped.
	 */
	static void tap(Activity game, String letters) {
		for (char c : letters.toCharArray())
			for (int i = 0; i < 14; i++)
				if (view(game, "letter_", i).getVisibility() == View.VISIBLE && view(game, "letter_", i).getText().toString().equals("" + c)) {
					view(game, "letter_", i).performClick();
					break;
				}
	}

	/**
	 * The id is read from the static R.id field named prefix plus index, such as letter_3; a
	 * missing field becomes an AssertionError.
	 */
	static TextView view(Activity game, String prefix, int i) {
		try {
			return game.findViewById(R.id.class.getField(prefix + i).getInt(null));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
