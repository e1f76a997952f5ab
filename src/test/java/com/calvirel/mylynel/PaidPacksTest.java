/*
 * Robolectric tests that take the pack list activity through buying, opening, practising and
 * restoring paid packs. Each test checks the files under files/unzipped/<sku>, the boolean
 * preference named by the sku and the row's ifBought flag. The helpers build on each other: packs
 * builds and populates the list, buyFirstPaid records a purchase with IabHelper and taps row 3's
 * button, and firstDrill opens row 3 and its first drill to get the TherapyContainer intent. The
 * failure cases cover a purchase never recorded, a restore whose download is cut halfway and a
 * restore with nothing owned.
 */
package com.calvirel.mylynel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.calvirel.mylynel.classes.Envelope;
import com.calvirel.mylynel.classes.GentlePlotAsyncGraph;
import com.calvirel.mylynel.classes.NsMenuItemModel;
import com.calvirel.mylynel.classes.Packs_MenuItemModel;
import com.calvirel.mylynel.classes.popup_MenuItemModel;
import com.calvirel.speakap.util.IabHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.protocol.ClientContext;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.apache.http.impl.client.BasicCookieStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Buying and restoring paid packs through Packs_Listview, the billing stand-in and the pack server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaidPacksTest {

	private Context context;
	private SharedPreferences prefs;

	/**
	 * StandIn.start() runs before the application context and preferences are read. A fresh cookie
	 * store is set on the shared MainActivity.httpContext for every test.
	 */
	@Before
	public void setUp() throws Exception {
		StandIn.start();
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// as MainActivity's start does: one cookie session for the app's pack server requests
		MainActivity.httpContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
	}

	/**
	 * The technique arrives as a display string under a key that is itself a string resource.
	 * populateItems lays out the ListView's rows, so getChildAt(n) returns a real row view whose
	 * buttons can be clicked.
	 */
	private Packs_Listview packs(int technique) {
		Packs_Listview activity = Robolectric.buildActivity(Packs_Listview.class, new Intent()
				.putExtra(context.getString(R.string.selected_tech), context.getString(technique))).setup().get();
		shadowOf(activity.getListView()).populateItems();
		return activity;
	}

	/**
	 * Returns "" when no alert dialog has been shown yet, so the conditions polled by idleUntil
	 * can call contains() before any dialog exists.
	 */
	private String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * A pack counts as unpacked when files/unzipped/<sku>/<packName>.txt splits on ';' into
	 * exactly 30 entries and the preference named by the sku is true. For example, sku
	 * gentle_animals has animals.txt.
	 */
	private void assertUnpacked(String sku, String packName) throws Exception {
		File pack = new File(context.getFilesDir(), "unzipped/" + sku);
		assertEquals(30, new String(Files.readAllBytes(new File(pack, packName + ".txt").toPath()), "UTF-8").split(";").length);
		assertTrue(prefs.getBoolean(sku, false));
	}

	/** Buys the technique's first paid pack (row 3) with a test-recorded purchase. */
	private Packs_Listview buyFirstPaid(int technique, String sku) throws Exception {
		// The purchase is recorded before the list is built and its row 3 button is tapped.
		IabHelper.recordPurchaseForTest(context, sku);
		Packs_Listview activity = packs(technique);
		activity.getListView().getChildAt(3).findViewById(R.id.post_btn).performClick();
		// The wait ends on the same thank-you text that buyingAPaidPackUnlocksIt then asserts as
		// the whole message.
		StandIn.idleUntil(() -> latestMessage().contains("Thank you for buying"));
		return activity;
	}

	/** Opens the bought pack (row 3) and its first drill; returns the practice screen's intent. */
	private static Intent firstDrill(Packs_Listview packs) {
		// Clicking a row makes the activity start the next screen. That intent is taken with
		// getNextStartedActivity and used to build the next activity: first Drill_ListView from
		// the pack row, then the practice screen from drill row 0.
		shadowOf(packs.getListView()).performItemClick(3);
		Drill_ListView drills = Robolectric.buildActivity(Drill_ListView.class, shadowOf(packs).getNextStartedActivity()).setup().get();
		shadowOf(drills.getListView()).populateItems();
		shadowOf(drills.getListView()).performItemClick(0);
		return shadowOf(drills).getNextStartedActivity();
	}

	@Test
	public void buyingAPaidPackUnlocksIt() throws Exception {
		// After the purchase, TOTALPACKS goes from the default 0 to 1. The pack's mouse.wav holds
		// more than 1000 bytes, and row 3 both shows as bought and opens Drill_ListView.
		Packs_Listview activity = buyFirstPaid(R.string.gentle, "gentle_animals");

		assertEquals("Thank you for buying", latestMessage());
		assertUnpacked("gentle_animals", "animals");
		assertTrue(new File(context.getFilesDir(), "unzipped/gentle_animals/mouse.wav").length() > 1000);
		assertEquals(1, prefs.getInt(context.getString(R.string.TOTALPACKS), 0));
		ListView list = activity.getListView();
		assertTrue(((Packs_MenuItemModel) list.getItemAtPosition(3)).ifBought);
		shadowOf(list).performItemClick(3);
		assertEquals(Drill_ListView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBoughtPackPractisesLikeTheFreeOne() throws Exception {
		Intent drill = firstDrill(buyFirstPaid(R.string.gentle, "gentle_animals"));
		// The dataset reference is taken before the practice screen starts, so the wait below ends
		// only when GentlePlotAsyncGraph has assigned a new dataset.
		XYMultipleSeriesDataset before = GentlePlotAsyncGraph.dataset1;
		TherapyContainer therapy = Robolectric.buildActivity(TherapyContainer.class, drill).setup().get();
		StandIn.idleUntil(() -> GentlePlotAsyncGraph.dataset1 != before);

		File pack = new File(context.getFilesDir(), "unzipped/gentle_animals");
		List<String> words = Arrays.asList(new String(Files.readAllBytes(new File(pack, "animals.txt").toPath()), "UTF-8").split(";"));
		ListView drawer = (ListView) therapy.findViewById(R.id.drawer_right);
		List<String> items = new ArrayList<String>();
		// Drawer rows from index 3 on are the drill's items. They must match the first ten words
		// of the bought pack's animals.txt.
		for (int i = 3; i < drawer.getCount(); i++)
			items.add(((NsMenuItemModel) drawer.getItemAtPosition(i)).title);
		assertEquals(words.subList(0, 10), items);
		// The plotted curve has one point per envelope sample of the first word's wav, and each y
		// value is exactly that sample times 100 (delta 0).
		double[] wav = Envelope.envelope(Envelope.readWav(new FileInputStream(new File(pack, words.get(0) + ".wav"))));
		double[][] plotted = GentlePlotAsyncGraph.dataset1.getSeriesAt(0).getPoints();
		assertEquals(wav.length, plotted.length);
		for (int k = 0; k < wav.length; k++)
			assertEquals(wav[k] * 100, plotted[k][1], 0);
	}

	@Test
	public void aPractisedBoughtPackShowsInTherapyResults() throws Exception {
		// Pausing the practice screen before the results screen is built is what ends that session
		// before it is read.
		Robolectric.buildActivity(TherapyContainer.class, firstDrill(buyFirstPaid(R.string.speaking, "speaking_school"))).setup().pause();

		// the results read files/unzipped/speaking_school/school.txt, as the practice screen did
		Results_Therapy results = Robolectric.buildActivity(Results_Therapy.class).setup().visible().get();
		// Idling the main looper attaches the pager's page fragments; the tag used next is the one
		// FragmentPagerAdapter gives page 0.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View page = results.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		assertEquals("School", ((TextView) page.findViewById(R.id.packname_tv)).getText().toString());
		popup_MenuItemModel first = (popup_MenuItemModel) ((ListView) page.findViewById(R.id.wordListview)).getItemAtPosition(0);
		// The first word shows score 0 because no take was recorded during the practice.
		assertEquals("teacher 0", first.word + " " + first.score);
		// The email item starts a chooser. Its EXTRA_INTENT carries the body, which lists the pack
		// name and then "<index>. <word> Score: <score>" per word.
		shadowOf(results).clickMenuItem(R.id.action_email);
		Intent send = shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("\nPack Name: School\n0. teacher Score: 0\n1. lesson Score: 0\n"));
	}

	@Test
	public void unpaidPurchaseUnlocksNothing() throws Exception {
		Packs_Listview activity = packs(R.string.gentle);
		// Row 4's button is gentle_foods, for which no purchase was recorded. The billing error
		// must leave neither the preference nor the unpacked folder behind.
		activity.getListView().getChildAt(4).findViewById(R.id.post_btn).performClick();
		StandIn.idleUntil(() -> latestMessage().contains("Error purchasing"));

		assertTrue(latestMessage(), latestMessage().startsWith("Error: Error purchasing"));
		assertFalse(prefs.getBoolean("gentle_foods", false));
		assertFalse(new File(context.getFilesDir(), "unzipped/gentle_foods").exists());
	}

	@Test
	public void restoreDownloadsOwnedPacks() throws Exception {
		IabHelper.recordPurchaseForTest(context, "gentle_foods");
		Packs_Listview activity = packs(R.string.gentle);
		// Restore asks for confirmation first; only the dialog's positive button starts it. Row 4
		// is gentle_foods, owned through the recorded purchase.
		shadowOf(activity).clickMenuItem(R.id.action_restore);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(() -> ((Packs_MenuItemModel) activity.getListView().getItemAtPosition(4)).ifBought);

		assertTrue(((Packs_MenuItemModel) activity.getListView().getItemAtPosition(4)).ifBought);
		assertUnpacked("gentle_foods", "foods");
		assertTrue(new File(context.getFilesDir(), "unzipped/gentle_foods/olive.wav").exists());
	}

	@Test
	public void aRestoreCutOffMidDownloadUnlocksNothing() throws Exception {
		IabHelper.recordPurchaseForTest(context, "gentle_foods");
		String server = System.getProperty(Constants.SERVER_PROPERTY);
		// The real zip is fetched from the current server first, so the cut server can declare its
		// true length.
		byte[] zip = IOUtils.toByteArray(new URL(server + "/restoretransactiondownload?sku=gentle_foods"));
		// a pack server whose connection drops after half the zip
		HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The server declares the full length in its headers but writes only half the bytes before
		// closing. The client therefore sees a truncated body rather than a short, complete one.
		cut.createContext("/", x -> {
			x.sendResponseHeaders(200, zip.length);
			x.getResponseBody().write(zip, 0, zip.length / 2);
			x.close();
		});
		cut.start();
		// Port 0 asked the system for a free port; the app reads the server address from this
		// system property.
		System.setProperty(Constants.SERVER_PROPERTY, "http://localhost:" + cut.getAddress().getPort());
		try {
			Packs_Listview activity = packs(R.string.gentle);
			shadowOf(activity).clickMenuItem(R.id.action_restore);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The wait ends when the latest dialog is a ProgressDialog that is no longer showing,
			// that is, when the restore has given up.
			StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());

			assertFalse(((Packs_MenuItemModel) activity.getListView().getItemAtPosition(4)).ifBought);
			assertFalse(prefs.getBoolean("gentle_foods", false));
		} finally {
			// Restoring the property and stopping the server in finally keeps later tests on the
			// original server even when an assertion fails.
			System.setProperty(Constants.SERVER_PROPERTY, server);
			cut.stop(0);
		}
	}

	@Test
	public void restoreWithNothingOwnedSaysSo() throws Exception {
		Packs_Listview activity = packs(R.string.gentle);
		shadowOf(activity).clickMenuItem(R.id.action_restore);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Nothing was recorded, so the message comes after only idling the main looper, without
		// waiting on StandIn.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals("No itmes owned!!", latestMessage());
	}
}
