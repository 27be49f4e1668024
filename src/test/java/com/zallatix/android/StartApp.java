/*
 * Starts the app as a launcher does and prints the home screen's rows, with no device. It asks the
 * package manager for this package's MAIN/LAUNCHER activity and runs it through its lifecycle with
 * setup(). It then prints each row of android.R.id.list, header included, through Words.rows.
 */
package com.zallatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's run command: starts the app as a launcher does and prints what the home screen
 * shows. Robolectric is the app's host here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Takes the first launcher activity found; with none, get(0) throws and the run fails.
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
		Intent launch = new Intent(main).setClassName(context, launcher.activityInfo.name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Class.forName with asSubclass runs whichever activity the manifest names rather than a
		// fixed class.
		Activity home = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

		System.out.println("Started " + home.getLocalClassName());
		for (String row : Words.rows((ListView) home.findViewById(android.R.id.list))) {
			System.out.println(row);
		}
	}
}
