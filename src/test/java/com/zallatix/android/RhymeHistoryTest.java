/*
 * Checks RhymeHistory on the Robolectric application: Back and Forward move over the visited words
 * as a browser does, a visit after Back drops only the forward path, each word is kept once with
 * the newest last, the list is capped at 100, and a new RhymeHistory reads the same list back.
 */
package com.zallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RhymeHistoryTest {

	private final RhymeHistory mHistory = new RhymeHistory(RuntimeEnvironment.getApplication());

	private Word visit(String word, int id) {
		Word w = new Word(word, id);
		mHistory.newWord(w);
		return w;
	}

	@Test
	public void movesOverThePathAsABrowserDoes() {
		Word a = visit("a", 1);
		Word b = visit("b", 2);
		Word c = visit("c", 3);
		assertFalse(mHistory.canGoForward());

		assertEquals(b, mHistory.goBack());
		assertEquals(a, mHistory.goBack());
		assertFalse(mHistory.canGoBack());
		// At the first word, goBack stays on it instead of moving past it; goForward at the last
		// word behaves the same way.
		assertEquals(a, mHistory.goBack());
		assertEquals(b, mHistory.goForward());

		mHistory.goToIndex(2);
		assertFalse(mHistory.canGoForward());
		assertEquals(b, mHistory.goBack());
		mHistory.goToIndex(0);
		assertFalse(mHistory.canGoBack());
		assertEquals(b, mHistory.goForward());
		assertEquals(c, mHistory.goForward());
		assertEquals(c, mHistory.goForward());
	}

	@Test
	public void aNewWordAfterGoingBackDropsOnlyTheForwardPath() {
		Word a = visit("a", 1);
		Word b = visit("b", 2);
		// After this third visit, goBack lands on b, so visiting c replaces only the a that lay
		// ahead of it; the first a stays behind b on the back path.
		visit("a", 1);
		mHistory.goBack();
		Word c = visit("c", 3);

		assertFalse(mHistory.canGoForward());
		assertEquals(b, mHistory.goBack());
		assertEquals(a, mHistory.goBack());
		assertFalse(mHistory.canGoBack());
		assertEquals(c, mHistory.get(mHistory.getHistoryCount() - 1));
	}

	@Test
	public void keepsEachWordOnceNewestLastCappedAtAHundredAndReadsItBack() {
		// Visits w0 to w100, 101 distinct words, so the cap drops the oldest, w0, and index 0 is
		// w1. Revisiting w50 then moves it to the end, which shifts w51 down to index 49.
		for (int i = 0; i <= 100; i++) {
			visit("w" + i, i);
		}
		visit("w50", 50);

		assertEquals(100, mHistory.getHistoryCount());
		assertEquals("w1", mHistory.get(0).getWord());
		assertEquals("w51", mHistory.get(49).getWord());
		assertEquals("w50", mHistory.get(99).getWord());
		assertEquals(new Word("w100", 100), mHistory.goBack());

		// The new instance starts on the newest word, w50, so Back gives w100, the word stored
		// before it.
		RhymeHistory restarted = new RhymeHistory(RuntimeEnvironment.getApplication());
		assertEquals(mHistory.getHistory(), restarted.getHistory());
		assertEquals(new Word("w100", 100), restarted.goBack());
	}
}
