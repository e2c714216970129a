/*
 * Tests the Search screen and MainActivity's two search boxes against the store server: result
 * paging, sponsored rows, category suggestions when nothing matches, and suggestions while typing.
 * Screens are built under Robolectric, and filled() runs the main looper until a list shows an
 * exact row count, so every expected count is checked exactly.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garlaren.apksdrop.constant.ClearableEditText;
import com.garlaren.apksdrop.constant.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends StoreTest {

	static Search search(String keyword) {
		// Search is built without an intent here, so the keyword goes in through the static
		// Savedata.search_keyword, which must be set before setup.
		Savedata.search_keyword = keyword;
		return Robolectric.buildActivity(Search.class).setup().get();
	}

	static ListView filled(View v, int id, int count) {
		ListView list = (ListView) v.findViewById(id);
		// The wait is for an exact count, so a list that goes past it or stays below it times out
		// after 15 seconds.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	static String text(ListView list, int row, int id) {
		// Binds the row into a new view and reads the text of the given child view.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	static void scrollToEnd(ListView list) {
		// Selecting the last row moves the list to its end, and idle lays it out; the scroll
		// listener is then told by hand that scrolling has stopped.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	// The drawer's and Home's search boxes open Search for the typed words; an empty box does nothing.
	@Test
	public void quickSearchFromDrawerAndHome() {
		Savedata.updateWarning = true;
		MainActivity main = startApp(null);
		for (int box : new int[] { R.id.editTextSearch, R.id.edSearchHome }) {
			EditText edit = (EditText) main.findViewById(box);
			while (shadowOf(main).getNextStartedActivity() != null);
			edit.setText("");
			edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			assertNull(shadowOf(main).getNextStartedActivity());
			edit.setText("sky raiders");
			edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			Search s = Robolectric.buildActivity(Search.class, shadowOf(main).getNextStartedActivity()).setup().get();
			assertEquals("sky raiders", s.getActionBar().getTitle());
			// Both boxes are checked the same way: the Search title is the typed words as they
			// were typed.
			assertEquals("1. Sky Raiders", text(filled(s.getWindow().getDecorView(), R.id.searchlist, 2), 1, R.id.raw_search_title));
		}
	}

	// Results come in pages of 10 as the list is scrolled, sponsored rows are marked, a row opens its detail or web page.
	@Test
	public void searchPagesMarksSponsorsAndOpensResults() {
		Search s = search("a");
		View screen = s.getWindow().getDecorView();
		// The first load gives 12 rows.
		ListView list = filled(screen, R.id.searchlist, 12);
		// Each scroll must bring the list to exactly the next count: 22, then 32, then 30; the
		// fourth scroll leaves 30, so no further rows arrive.
		for (int count : new int[] { 22, 32, 30 }) {
			scrollToEnd(list);
			filled(screen, R.id.searchlist, count);
		}
		scrollToEnd(list);
		filled(screen, R.id.searchlist, 30);
		assertEquals("1. ChatWave Messenger", text(list, 0, R.id.raw_search_title));
		assertEquals("50,000,000+", text(list, 0, R.id.raw_search_download));
		// Row 4 is sponsored: its download column shows the sponsored label where row 0 shows a
		// download count.
		assertEquals(s.getString(R.string.sponsored), text(list, 4, R.id.raw_search_download));
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("4101", shadowOf(s).getNextStartedActivity().getStringExtra("appId"));
		// A store result opens its detail screen with its id, while the row at 3 opens a Play
		// Store web address as the intent's data.
		list.getAdapter().getView(3, null, list).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.shieldguard.av", shadowOf(s).getNextStartedActivity().getDataString());
	}

	// When nothing matches, the top categories are suggested and open their category screen.
	@Test
	public void noResultsSuggestCategories() {
		Search s = search("zzqx");
		// A query with no matches gives 6 category rows and shows the empty view.
		ListView list = filled(s.getWindow().getDecorView(), R.id.searchlist, 6);
		assertEquals(View.VISIBLE, s.findViewById(R.id.empty).getVisibility());
		assertEquals("Games", text(list, 5, R.id.catTitle));
		list.getAdapter().getView(5, null, list).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		// The class, category id and name are joined into one string, so a failure shows all three
		// at once.
		assertEquals(".drawer.Categorias 2826 Games", i.getComponent().getShortClassName() + " " + i.getIntExtra("catId", 0) + " " + i.getStringExtra("catName"));
	}

	// From the third letter, matching apps show under the box; a tap opens one; the clear icon empties the box.
	// The drawer's and Home's boxes fill the list beside them, Home's with all its rows after a visit to Search.
	@Test
	public void suggestionsWhileTyping() throws Exception {
		Savedata.updateWarning = true;
		MainActivity main = startApp(null);
		Search s = search("zen");
		filled(s.getWindow().getDecorView(), R.id.searchlist, 2);
		ClearableEditText box = (ClearableEditText) s.findViewById(R.id.edt_search);
		ListView suggestions = (ListView) s.findViewById(R.id.listaSugerencias);
		// Suggestions react only to a focused box.
		box.requestFocus();
		box.setText("ch");
		// The real-time sleep plus idle gives a two-letter query time to show suggestions if it
		// would; it must not.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, suggestions.getVisibility());
		box.setText("cha");
		waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
		assertEquals(2, suggestions.getAdapter().getCount());
		// Position 1 is the second suggestion, which is expected to open app 4102.
		suggestions.performItemClick(null, 1, 0);
		assertEquals("4102", shadowOf(s).getNextStartedActivity().getStringExtra("appId"));
		// An ACTION_UP at x = width - 1, the right edge of the box, lands on the clear icon and
		// empties the text.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.getWidth() - 1, 1, 0));
		assertEquals("", box.getText().toString());
		waitFor(() -> suggestions.getVisibility() == View.GONE);
		// Pausing and resuming MainActivity after Search has been visited is the case in which
		// Home's list must show all of its rows.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		// Both lists share the id listaSugerencias, so each is looked up under its own parent: the
		// drawer or Home's frame.
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu).findViewById(R.id.listaSugerencias);
		ListView home = (ListView) main.findViewById(R.id.frame_container).findViewById(R.id.listaSugerencias);
		main.findViewById(R.id.editTextSearch).requestFocus();
		((EditText) main.findViewById(R.id.editTextSearch)).setText("sky");
		waitFor(() -> drawer.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.getVisibility());
		main.findViewById(R.id.edSearchHome).requestFocus();
		((EditText) main.findViewById(R.id.edSearchHome)).setText("cha");
		waitFor(() -> home.getVisibility() == View.VISIBLE);
		// Home's list height is the row count, 2, times one 59 dp row cast to whole pixels before
		// doubling, so both suggestions fit without scrolling.
		assertEquals(2 * (int) Util.convertDpToPixel(59, main), home.getLayoutParams().height);
	}
}
