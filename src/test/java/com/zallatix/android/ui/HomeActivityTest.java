/*
 * Drives HomeActivity in Robolectric. A launch installs the word database and lists the stored
 * history newest first under a header. History rows open their rhymes, and a confirmed menu item
 * clears them. The random button and menu item open a dictionary word, and the About page turns
 * its market and email links into intents. The ad request carries keywords, a background colour
 * and a location only when a provider is on. History is seeded and read in the rhyme_history
 * preferences under kHistory, as comma-joined word:id pairs.
 */
package com.zallatix.android.ui;

import static com.zallatix.android.Words.addInstalledWord;
import static com.zallatix.android.Words.rhymes;
import static com.zallatix.android.Words.rows;
import static com.zallatix.android.Words.uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.zallatix.android.R;
import com.zallatix.android.provider.InitWordDatabaseTask;
import com.zallatix.android.provider.WordDatabase;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private final Context mApp = RuntimeEnvironment.getApplication();

	/**
	 * Checks that the manifest's launcher activity is HomeActivity before building it with the
	 * MAIN intent, so a change of launcher fails here.
	 */
	private HomeActivity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(mApp.getPackageName());
		ResolveInfo launcher = mApp.getPackageManager().queryIntentActivities(main, 0).get(0);
		assertEquals(HomeActivity.class.getName(), launcher.activityInfo.name);
		return Robolectric.buildActivity(HomeActivity.class, main).setup().get();
	}

	private int installedVersion() {
		// Reads the version of the installed file directly, apart from the app's helpers.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("zallatix_android.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		try {
			return db.getVersion();
		} finally {
			db.close();
		}
	}

	@Test
	public void launcherStartInstallsTheWordsOnceAndListsTheHistoryNewestFirst() {
		// Stores cat, then dog; the screen lists them newest first, after the "Recent Rhymes"
		// header.
		mApp.getSharedPreferences("rhyme_history", 0).edit().putString("kHistory", "cat:1,dog:2").commit();
		HomeActivity home = launch();

		assertEquals(Arrays.asList("Recent Rhymes", "dog", "cat"), rows(home.getListView()));
		assertEquals(13, installedVersion());
		// The added word is still found after a second launch, so launching again at the same
		// version does not reinstall the words.
		addInstalledWord("qqzx");

		launch();
		assertNotNull(new WordDatabase(mApp).getWordByWord("qqzx"));
	}

	@Test
	public void initTaskInstallsTheWordsOffTheUiThread() {
		// AsyncTask background work runs on the calling thread; idling the main looper then
		// delivers the task's result before the asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new InitWordDatabaseTask().execute(mApp);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13, installedVersion());
		assertNotNull(new WordDatabase(mApp).getWordByWord("cat"));
	}

	@Test
	public void historyRowsOpenTheirRhymesAndClearHistoryEmptiesThem() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Opening cat and then bat records both in the history, which is why bat is listed first.
		Robolectric.buildActivity(RhymesActivity.class, rhymes("cat")).setup();
		Robolectric.buildActivity(RhymesActivity.class, rhymes("bat")).setup();
		HomeActivity home = launch();
		assertEquals(Arrays.asList("Recent Rhymes", "bat", "cat"), rows(home.getListView()));

		// Position 0 is the header and 1 is bat, so position 2 is cat.
		home.getListView().performItemClick(null, 2, 2);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(RhymesActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(uri("cat"), open.getData());

		shadowOf(home).clickMenuItem(R.id.menu_clear_history);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming and idling applies the clear: only the header row remains, and the preference
		// holds an empty string, not null.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Recent Rhymes"), rows(home.getListView()));
		assertEquals("", mApp.getSharedPreferences("rhyme_history", 0).getString("kHistory", null));
	}

	@Test
	public void randomRhymeOpensAWordOfTheDictionary() {
		HomeActivity home = launch();
		// The button and the menu item each start an activity, and the two intents are read back
		// in turn; each must target RhymesActivity with a URI the provider resolves to a word.
		home.findViewById(R.id.title_btn_random).performClick();
		shadowOf(home).clickMenuItem(R.id.menu_random_rhyme);
		for (int i = 0; i < 2; i++) {
			Intent random = shadowOf(home).getNextStartedActivity();
			assertEquals(RhymesActivity.class.getName(), random.getComponent().getClassName());
			assertTrue(mApp.getContentResolver().query(random.getData(), null, null, null, null).moveToFirst());
		}
	}

	@Test
	public void aboutShowsThePageAndHandlesItsMarketAndEmailLinks() throws Exception {
		HomeActivity home = launch();
		home.findViewById(R.id.title_btn_about).performClick();
		Intent about = shadowOf(home).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

		// Robolectric only records the intent the button started, so the test builds AboutActivity
		// from it.
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		WebView page = (WebView) activity.findViewById(R.id.aboutview);
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
		InputStream asset = mApp.getAssets().open("about.html");
		// The \A delimiter makes Scanner return the whole asset as one token.
		String html = new Scanner(asset).useDelimiter("\\A").next();
		asset.close();

		// The links are taken from about.html itself, so the test follows whatever market and
		// email hrefs the page holds.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link(html, "market://"));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.zallatix.android", market.getDataString());

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link(html, "email://"));
		// The email link starts a chooser whose EXTRA_INTENT is an ACTION_SEND to the feedback
		// address, with a body containing "Model: ".
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(mApp.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model: "));
	}

	private static String link(String html, String scheme) {
		// Captures the first double-quoted href value that begins with the scheme; the test fails
		// if the page has none.
		Matcher href = Pattern.compile("href=\"(" + scheme + "[^\"]*)\"").matcher(html);
		assertTrue(href.find());
		return href.group(1);
	}

	@Test
	public void loadsAnAdWithTheLocationOnlyWhenAProviderIsOn() {
		LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		// With every provider disabled there is no location to attach, so the request's location
		// is null.
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, false);
		}
		AdRequest request = ((AdView) launch().findViewById(R.id.adView)).getAdRequest();
		assertTrue(request.getKeywords().contains("rhyme"));
		assertEquals("000000", request.getExtras().get("color_bg"));
		assertNull(request.getLocation());

		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// Once the network provider is enabled and has a last known location, a new launch
		// attaches that same Location to the ad request.
		assertEquals(here, ((AdView) launch().findViewById(R.id.adView)).getAdRequest().getLocation());
	}
}
