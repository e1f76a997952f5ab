/*
 * Checks under Robolectric that tapping a row's delete button in the live and therapy list
 * adapters removes that session's folder from files/live or files/practice, and that the live
 * adapter also drops the row from the list it was given. It also checks that the Results_Live
 * screen's pager holds one page per folder under files/live. Each test writes its folders with
 * session() before it builds the adapter or screen, so they already exist when that code first
 * looks.
 */
package com.calvirel.mylynel.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvirel.mylynel.R;
import com.calvirel.mylynel.Results_Live;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeleteAdaptersTest {

	/** Makes files/<kind>/<name> with one file in it, as a saved session. */
	private static File session(Activity activity, String kind, String name) throws Exception {
		File dir = new File(activity.getFilesDir(), kind + "/" + name);
		// mkdirs() returns false when the folder already exists, so reusing a kind and name within
		// one test fails here.
		assertTrue(dir.mkdirs());
		// A folder with a file in it cannot be removed by a single File.delete(), so the delete
		// tests pass only if the contents go too.
		assertTrue(new File(dir, "score.txt").createNewFile());
		return dir;
	}

	/** Taps the delete button of the first row in EDIT mode. */
	private static void deleteFirstRow(Activity activity, ArrayAdapter<LiveModel> adapter) {
		adapter.getView(0, null, new ListView(activity)).findViewById(R.id.edit_btn).performClick();
	}

	private static List<LiveModel> models(String... names) {
		List<LiveModel> list = new ArrayList<LiveModel>();
		for (String name : names)
			list.add(new LiveModel(name, "01-Jan-2024"));
		return list;
	}

	@Test
	public void liveAdapterDeletesTheSessionFolderUnderLive() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File first = session(activity, "live", "session_1");
		File second = session(activity, "live", "session_2");
		List<LiveModel> list = models("session_1", "session_2");

		deleteFirstRow(activity, new InteractiveArrayAdapter(activity, list, "EDIT"));

		assertFalse(first.exists());
		assertTrue(second.exists());
		assertEquals(1, list.size());
		assertEquals("session_2", list.get(0).getName());
	}

	@Test
	public void therapyAdapterDeletesTheSessionFolderUnderPractice() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File practice = session(activity, "practice", "session1");
		// Same name under live, so the asserts below show the therapy adapter picks the practice
		// folder and does not just match the name.
		File live = session(activity, "live", "session1");

		deleteFirstRow(activity, new TherapyInteractiveArrayAdapter(activity, models("session1"), "EDIT"));

		assertFalse(practice.exists());
		assertTrue(live.exists());
	}

	@Test
	public void livePagerListsTheSessionFoldersTheAppWrote() throws Exception {
		// Needs no setup(): it serves only as a Context for the app's files dir, which
		// Results_Live shares.
		Activity context = Robolectric.buildActivity(Activity.class).get();
		session(context, "live", "session_1");
		session(context, "live", "session_2");

		Results_Live results = Robolectric.buildActivity(Results_Live.class).setup().get();
		PagerAdapter adapter = ((ViewPager) results.findViewById(R.id.pager)).getAdapter();

		assertEquals(2, adapter.getCount());
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(adapter.getPageTitle(i).toString());
		assertTrue(titles.contains("session_1") && titles.contains("session_2"));
		assertEquals(titles.get(0), ((LiveViewPageFragment) ((Result_Live_FragmentAdapter) adapter).getItem(0)).mContent);
	}
}
