/*
 * Drives RhymesActivity against a rhyme service the test JVM can reach. It covers a word's rhymes
 * and syllables, its history entry, and the dialogs for an unknown word and for no network. It
 * also covers following a rhyme that is a dictionary word, Back through cached rhymes, and the
 * open-with dialog from the title button, the menu and a long press. The random-word, home and ad
 * actions are checked too. Helpers find rows by text, click them and idle the main looper so
 * results arrive before the asserts.
 */
package com.zallatix.android.ui;

import static com.zallatix.android.Words.addInstalledWord;
import static com.zallatix.android.Words.rhymes;
import static com.zallatix.android.Words.rows;
import static com.zallatix.android.Words.uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatix.android.R;
import com.zallatix.android.RhymeWord;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

/**
 * The rhymes screen against the rhyme service stand-in that the README's test command starts.
 */
@RunWith(RobolectricTestRunner.class)
public class RhymesActivityTest {

	private final Context mApp = RuntimeEnvironment.getApplication();

	@Before
	public void runRequestsInPlace() {
		// The request runs as soon as it is made; its result is delivered on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private RhymesActivity open(String word) {
		return Robolectric.buildActivity(RhymesActivity.class, rhymes(word)).setup().get();
	}

	/**
	 * Returns -1 when no row has that text; rows include the header, so positions match the list's
	 * own.
	 */
	private static int position(ListView list, String word) {
		return rows(list).indexOf(word);
	}

	private static void click(ListView list, String word) {
		int position = position(list, word);
		list.performItemClick(list.getChildAt(position), position, position);
		// Idling the main looper delivers the result of any request the click started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title(RhymesActivity activity) {
		String title = activity.getTitle().toString();
		// The title is set both on the activity and in the title bar's title_text, and the two
		// must agree.
		assertEquals(title, ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		return title;
	}

	private String history() {
		return mApp.getSharedPreferences("rhyme_history", 0).getString("kHistory", null);
	}

	private static String errorTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null unless a dialog is showing, so an earlier dismissed dialog does not count.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
	}

	@Test
	public void showsTheRhymesOfAWordAndKeepsItInTheHistory() {
		RhymesActivity activity = open("cat");

		// The title shows the word with its first letter capitalised, "cat" becoming "Cat".
		assertEquals("Cat", title(activity));
		ListView list = activity.getListView();
		assertTrue(rows(list).containsAll(Arrays.asList("at", "bat", "at-bat")));
		RhymeWord bat = ((RhymeListItemView) list.getChildAt(position(list, "bat"))).getRhymeWord();
		// bat is one syllable, B, 1AE and T, the vowel carrying stress digit 1.
		assertEquals(Arrays.asList(Arrays.asList("B", "1AE", "T")), bat.getSylls());
		// The history stores word:id, the id being the last path segment of the word's URI.
		assertEquals("cat:" + uri("cat").getLastPathSegment(), history());
	}

	@Test
	public void showsWhyNoRhymesCame() {
		// Installs the word database first, because addInstalledWord writes into the installed
		// file.
		uri("cat");
		addInstalledWord("qqzx");

		// qqzx is in the local dictionary but unknown to the service, which yields "Word Not
		// Found" and an empty list.
		RhymesActivity activity = open("qqzx");
		assertEquals("Word Not Found", errorTitle());
		assertEquals(0, activity.getListView().getCount());

		// A null active network makes IOUtil report no connection.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		open("cat");
		assertEquals("No Internet Connection", errorTitle());
	}

	@Test
	public void followsARhymeThatIsADictionaryWord() {
		RhymesActivity activity = open("cat");
		ListView list = activity.getListView();

		// at-bat leaves the screen on Cat, while bat loads its own rhymes in the same activity and
		// is appended to the history.
		click(list, "at-bat");
		assertEquals("Cat", title(activity));

		click(list, "bat");
		assertEquals("Bat", title(activity));
		assertTrue(rows(list).contains("combat"));
		assertTrue(history().endsWith(",bat:" + uri("bat").getLastPathSegment()));
	}

	@Test
	public void backShowsThePreviousWordFromItsCachedRhymes() {
		RhymesActivity activity = open("cat");
		int catRhymes = activity.getListView().getCount();
		click(activity.getListView(), "bat");

		// With no network a request would fail, so the rhymes shown come from the cache.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		pressBack(activity);
		assertEquals("Cat", title(activity));
		assertEquals(catRhymes, activity.getListView().getCount());
		assertEquals(null, errorTitle());
		assertFalse(activity.isFinishing());

		// The first Back returned to cat within this activity; this one has no earlier word to go
		// to, so it finishes the activity.
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	private static void pressBack(RhymesActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensTheWordWithDictionaryThesaurusOrClipboard() {
		RhymesActivity activity = open("cat");

		activity.findViewById(R.id.title_btn_open_with).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The items are dictionary, thesaurus and clipboard, at indices 0 to 2, here and in the
		// tests below.
		assertEquals("Open \"cat\" with", shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(0);
		assertViewed(activity, "https://www.dictionary.com/browse/cat");

		shadowOf(activity).clickMenuItem(R.id.menu_open_with);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertViewed(activity, "https://www.thesaurus.com/browse/cat");

		activity.findViewById(R.id.title_btn_open_with).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("cat", clipboard());
	}

	@Test
	public void longPressOpensThatRowsWord() {
		RhymesActivity activity = open("cat");
		ListView list = activity.getListView();

		list.getChildAt(position(list, "bat")).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertViewed(activity, "https://www.dictionary.com/browse/bat");

		list.getChildAt(position(list, "at")).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("at", clipboard());

		// On the home screen row 0 is the header, which takes no long press; row 1 is cat,
		// recorded when cat was opened above.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertFalse(home.getListView().getChildAt(0).performLongClick());
		home.getListView().getChildAt(1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertViewed(home, "https://www.thesaurus.com/browse/cat");
	}

	private static void assertViewed(android.app.Activity activity, String url) {
		Intent viewed = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewed.getAction());
		assertEquals(Uri.parse(url), viewed.getData());
	}

	private String clipboard() {
		ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void randomRhymeAndHomeLeaveForTheirScreens() {
		RhymesActivity activity = open("cat");

		shadowOf(activity).clickMenuItem(R.id.menu_random_rhyme);
		Intent random = shadowOf(activity).getNextStartedActivity();
		assertEquals(RhymesActivity.class.getName(), random.getComponent().getClassName());
		assertTrue(mApp.getContentResolver().query(random.getData(), null, null, null, null).moveToFirst());

		activity.findViewById(R.id.title_btn_home).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The home intent must carry CLEAR_TOP, so the screens above home are cleared rather than
		// a new home being stacked.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void loadsAnAd() {
		AdView ad = (AdView) open("cat").findViewById(R.id.adView);
		// The rhymes screen's ad request also carries the "rhyme" keyword.
		assertTrue(ad.getAdRequest().getKeywords().contains("rhyme"));
	}
}
