package com.zallatix.android.io;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpGetTaskTest {

	@Test
	public void reportsAnUnknownHostAsErrorZero() {
		// stubs/hosts, the JVM's hosts file here, does not name this host.
		assertEquals("Error: 0", new HttpGetTask().doInBackground("http://unknown.wordservice.example/rhymejson/word/cat"));
	}
}
