/*
 * Robolectric tests of the app's search flow, run with a SearchManager shadow that returns the
 * manifest's default searchable to every caller. searchOpenedBy opens the search dialog and pulls
 * its SearchView out by reflection, and started pops and checks the next launched activity. The
 * first test opens search from buttons and menus, loads suggestions for "CAT", taps the first, and
 * follows the VIEW intent through SearchActivity to RhymesActivity. The second test sends
 * ACTION_SEARCH queries for an exact word, a prefix and a query with no match.
 */
package com.zallatix.android.ui;

import static com.zallatix.android.Words.rows;
import static com.zallatix.android.Words.uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.SearchView;

import com.zallatix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.SystemSearchService.class)
public class SearchTest {

	/**
	 * The host's search service, which Robolectric leaves out: it finds the searchable that the
	 * manifest names as default, as the system does.
	 */
	@Implements(SearchManager.class)
	public static class SystemSearchService {
		/**
		 * The activity argument is ignored, so every activity gets the same searchable. The
		 * meta-data value is appended directly to the package name, so it must begin with a dot to
		 * form a valid class name.
		 */
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName activity) throws Exception {
			Context app = RuntimeEnvironment.getApplication();
			PackageManager pm = app.getPackageManager();
			String searchable = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("android.app.default_searchable");
			ComponentName target = new ComponentName(app, app.getPackageName() + searchable);
			return SearchableInfo.getActivityMetaData(app, pm.getActivityInfo(target, PackageManager.GET_META_DATA), 0);
		}
	}

	private final Context mApp = RuntimeEnvironment.getApplication();

	/**
	 * Dismissing the previous dialog first means the check below fails unless the action itself
	 * showed a new search dialog.
	 */
	private static SearchView searchOpenedBy(Runnable action) {
		Dialog previous = ShadowDialog.getLatestDialog();
		if (previous != null) previous.dismiss();
		action.run();
		Dialog search = ShadowDialog.getLatestDialog();
		assertTrue(search instanceof SearchDialog && search.isShowing());
		return ReflectionHelpers.getField(search, "mSearchView");
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so repeated calls check launches in
	 * order. If nothing was started, the intent is null and the call fails.
	 */
	private static Intent started(Activity activity, Class<?> target) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void searchButtonsAndMenusOpenTheSearchUiThatSuggestsWords() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		searchOpenedBy(() -> home.findViewById(R.id.title_btn_search).performClick());
		searchOpenedBy(() -> shadowOf(home).clickMenuItem(R.id.menu_search));
		SearchView search = searchOpenedBy(() -> home.findViewById(R.id.btn_find_rhyme).performClick());

		// The search UI's suggestions as "CAT" is typed, then a tap on the first.
		search.setQuery("CAT", false);
		// setQuery with false neither submits nor filters, so the suggestions are fetched through
		// the SearchManager and placed on the adapter by hand. Column 1 of each row is read as the
		// suggested word.
		SearchManager manager = (SearchManager) home.getSystemService(Context.SEARCH_SERVICE);
		AutoCompleteTextView text = ReflectionHelpers.getField(search, "mSearchSrcTextView");
		CursorAdapter suggestions = (CursorAdapter) text.getAdapter();
		suggestions.changeCursor(manager.getSuggestions((SearchableInfo) ReflectionHelpers.getField(search, "mSearchable"), text.getText().toString()));
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < suggestions.getCount(); i++) {
			words.add(((Cursor) suggestions.getItem(i)).getString(1));
		}
		assertEquals("cat", words.get(0));
		// Words that start with the query are listed, but a word that only contains it, such as
		// "scat", is not.
		assertTrue(words.contains("catacomb") && !words.contains("scat"));
		// Null views are passed because the listener only uses the position, 0, which is the first
		// suggestion.
		text.getOnItemClickListener().onItemClick(null, null, 0, 0);
		Intent chosen = started(home, SearchActivity.class);
		assertEquals(Intent.ACTION_VIEW, chosen.getAction());
		assertEquals(uri("cat"), chosen.getData());

		// Given the VIEW intent, SearchActivity starts RhymesActivity with the same word and
		// finishes itself.
		SearchActivity forward = Robolectric.buildActivity(SearchActivity.class, chosen).setup().get();
		assertEquals(uri("cat"), started(forward, RhymesActivity.class).getData());
		assertTrue(forward.isFinishing());

		RhymesActivity rhymes = Robolectric.buildActivity(RhymesActivity.class, chosen).setup().get();
		searchOpenedBy(() -> rhymes.findViewById(R.id.title_btn_search).performClick());
		searchOpenedBy(() -> shadowOf(rhymes).clickMenuItem(R.id.menu_search));
		searchOpenedBy(() -> forward.findViewById(R.id.title_btn_search).performClick());
	}

	/**
	 * Builds the intent the search dialog sends when a query is submitted.
	 */
	private SearchActivity search(String query) {
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(mApp, SearchActivity.class)
				.putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	@Test
	public void typedSearchOpensAnExactWordOrListsThePrefixMatches() {
		Uri cat = uri("cat");
		// Mixed case still counts as an exact match and skips the list.
		SearchActivity exact = search("Cat");
		assertEquals(cat, started(exact, RhymesActivity.class).getData());
		assertTrue(exact.isFinishing());

		SearchActivity prefix = search("catac");
		// Row 0 is the header, so the matches start at row 1, and position 3 below is "catacomb".
		assertEquals(Arrays.asList(mApp.getString(R.string.search_results, "catac"),
				"cataclysm", "cataclysmic", "catacomb", "catacombs", "catacosinos"), rows(prefix.getListView()));
		prefix.getListView().performItemClick(null, 3, 3);
		assertEquals(uri("catacomb"), started(prefix, RhymesActivity.class).getData());
		// Back from the rhymes screen restarts this one, which requeries each cursor it manages.
		for (Cursor managed : shadowOf(prefix).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}
		prefix.findViewById(R.id.title_btn_home).performClick();
		// The flag is tested with a mask because other flags may also be set.
		assertTrue((started(prefix, HomeActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// When nothing matches, only the "no results" row is shown.
		assertEquals(Arrays.asList(mApp.getString(R.string.no_search_results, "qqzx")),
				rows(search("qqzx").getListView()));
	}
}
