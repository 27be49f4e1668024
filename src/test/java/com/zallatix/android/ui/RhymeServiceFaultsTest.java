/*
 * Checks two error dialogs of the rhymes screen. An HTTP server bound to the resolved
 * api.wordservice.example address on port 80 answers every path with an HTML page. The screen
 * reports that page as "Unknown Response" and shows an empty list. Once the server stops, the
 * failed connection is reported as "Server Error".
 */
package com.zallatix.android.ui;

import static com.zallatix.android.Words.rhymes;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Runs in a JVM of its own (the pom's rhyme-service-faults execution), whose hosts file points
 * the rhyme service's host at a loopback address where this test answers in its place.
 */
@RunWith(RobolectricTestRunner.class)
public class RhymeServiceFaultsTest {

	private static String errorTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void aReplyThatIsNotTheJsonAndAFailedConnectionAreShown() throws Exception {
		// AsyncTask work runs on the calling thread, so each request is made during setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getByName("api.wordservice.example"), 80), 0);
		server.createContext("/", exchange -> {
			byte[] page = "<html>Service moved</html>".getBytes("UTF-8");
			// Status 200 with a body that is not JSON keeps this case apart from a connection
			// failure.
			exchange.sendResponseHeaders(200, page.length);
			OutputStream body = exchange.getResponseBody();
			body.write(page);
			body.close();
		});
		server.start();
		try {
			RhymesActivity activity = Robolectric.buildActivity(RhymesActivity.class, rhymes("cat")).setup().get();
			assertEquals("Unknown Response", errorTitle());
			assertEquals(0, activity.getListView().getCount());
		} finally {
			server.stop(0);
		}

		// The server is stopped, so nothing answers at that address and the connection fails.
		Robolectric.buildActivity(RhymesActivity.class, rhymes("bat")).setup();
		assertEquals("Server Error", errorTitle());
	}
}
