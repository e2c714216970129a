/*
 * Runs the app's start path from beginning to end and keeps its visible result. After startup it
 * waits until each Home list of the chosen build holds more than one item, then walks the view
 * tree for visible texts and draws the decor view into a bitmap. The set of lists checked depends
 * on Splash.isLite.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the app starts from Splash, reaches MainActivity with Home's lists
 * filled from the store, prints the screen's texts and saves a screenshot to target/screen.png.
 * -Dversion.code=105 starts the lite build.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends StoreTest {

	@Test
	public void startShowsHomeFilledFromTheStore() throws Exception {
		MainActivity main = startApp(null);
		// The lite build has only the three game lists, and the full build has six.
		int[] lists = Splash.isLite ? new int[] { R.id.lvlatestgame, R.id.lvlatestfeatured, R.id.lvfeaturedgames }
				: new int[] { R.id.lvlatestapp, R.id.lvtopfree, R.id.lvfeaturedapp, R.id.lvlatestgame, R.id.lvlatestfeatured, R.id.lvfeaturedgames };
		for (int id : lists)
			waitFor(() -> {
				ListAdapter adapter = ((HorizontalListView) main.findViewById(id)).getAdapter();
				return adapter != null && adapter.getCount() > 1;
			});
		View root = main.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen " + main.getActionBar().getTitle() + ":\n" + texts);
		// The decor view must be laid out with a size; NATIVE graphics mode makes draw produce
		// real pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target directory must already exist, or the stream cannot be opened.
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(texts.length() > 0);
	}

	static void collectTexts(View v, StringBuilder texts) {
		// An invisible or gone view ends the walk for its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// TextView subclasses such as buttons are counted too, and empty texts are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
	}
}
