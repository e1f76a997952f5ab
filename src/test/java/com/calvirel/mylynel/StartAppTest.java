/*
 * Launches MainActivity the way a fresh install would, with the external server running and the
 * medal singleton cleared, then checks and prints the home screen. launch prepares the environment
 * in a fixed order: server first so its URL property exists, then the package signature, then the
 * reset medals, and only then the activity. texts and rows flatten views into the strings a user
 * reads, which the test prints and compares against the expected home page, drawers, files and
 * preferences written at first start.
 */
package com.calvirel.mylynel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvirel.mylynel.classes.MedalCalculation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app: the stand-in server of stubs/ and MainActivity on this host, then prints what
 * the home screen shows (the home page and both drawers). README: mvn -B -ntp test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	/** Launches MainActivity as an installed app on a fresh process. */
	static MainActivity launch() throws Exception {
		StandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		// An installed package always carries its signing certificate; the host's has none.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("30820122") };
		freshMedals();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs the work the activity posted during setup, so the drawers and files are in
		// place before the caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A fresh process starts without the medal singleton (the host keeps statics across tests). */
	static void freshMedals() throws Exception {
		Field instance = MedalCalculation.class.getDeclaredField("sharedInstance");
		// getDeclaredField finds the field whatever its access, and setAccessible lets a null be
		// written into it.
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** The texts a view shows, in order. */
	static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		// An invisible or gone view hides its whole subtree, so nothing under it is collected.
		if (view.getVisibility() != View.VISIBLE)
			return found;
		// Buttons are TextViews too, so their labels count; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			found.add(((TextView) view).getText().toString());
		// Depth-first and parent before children, which gives the on-screen reading order of a
		// simple layout.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return found;
	}

	/** Each row of a drawer as the texts it shows, joined by " | ". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(String.join(" | ", texts(adapter.getView(i, null, list))));
		return rows;
	}

	@Test
	public void startsAtTheHomePage() throws Exception {
		MainActivity activity = launch();

		List<String> home = texts(activity.findViewById(R.id.content_frame));
		List<String> left = rows((ListView) activity.findViewById(R.id.drawer));
		List<String> right = rows((ListView) activity.findViewById(R.id.drawer_right));
		// Printed for the person running the test so the home screen can be read without a device.
		System.out.println("== " + activity.getActionBar().getTitle() + " ==\nHome page: " + home
				+ "\nLeft drawer:\n  " + String.join("\n  ", left) + "\nRight drawer:\n  " + String.join("\n  ", right));

		// Exactly three visible, non-empty texts on the home page.
		assertEquals(3, home.size());
		assertEquals("Medals won | 0", left.get(0));
		assertEquals(21, right.size());
		Context app = RuntimeEnvironment.getApplication();
		// The first start writes the user's locale triple to this file with nothing around it.
		assertEquals("United States-English-USA",
				new String(Files.readAllBytes(new File(app.getFilesDir(), "user-info.txt").toPath())));
		// One launch counted by the rating prompt's preferences.
		assertEquals(1, app.getSharedPreferences("appirater", Context.MODE_PRIVATE).getInt("launch_count", 0));
		// no warning toast: the signal-processing library loaded
		assertEquals(0, ShadowToast.shownToastCount());
		// Entries and screens pair by index: the i-th button must start the i-th activity.
		int[] entries = { R.id.live_btn, R.id.therapy_btn, R.id.evaluate_btn };
		Class<?>[] screens = { LiveActivity.class, Techniques_Listview.class, Live_Delete_ListView.class };
		for (int i = 0; i < entries.length; i++) {
			activity.findViewById(entries[i]).performClick();
			// getNextStartedActivity consumes the intent, so each round sees only the activity its
			// own click started.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
