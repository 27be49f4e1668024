/*
 * Shows a bundled HTML page in a WebView and intercepts two link schemes from it: market links
 * open through the system viewer, and email links open a chooser for a prefilled feedback message.
 */
package com.zallatix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallatix.android.R;

public class AboutActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_about);
		
		WebView aboutView = (WebView) findViewById(R.id.aboutview);
		// The custom client must be set before loading so that links tapped inside the page reach
		// shouldOverrideUrlLoading.
		aboutView.setWebViewClient(new AboutWebViewClient());
		aboutView.loadUrl("file:///android_asset/about.html");

	}
	
	private class AboutWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	
        	// Returning true tells the WebView the link was consumed here; only URLs outside the
        	// two schemes fall through to false and load in the view itself.
        	boolean handled = true;
            if(url.startsWith("market://")) {
            	
               startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if(url.startsWith("email://")) {
            	Intent sendIntent = new Intent(Intent.ACTION_SEND);
            	String  osVersion = "Android OS Version: " + Build.VERSION.SDK + "\n";
            	String  device    = "Device: " + Build.DEVICE + "\n";
            	String  model     = "Model: " + Build.MODEL + "\n";
            	sendIntent.setType("text/plain");
            	sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.feedback_email) });
            	sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
            	// The body starts with blank lines and a separator so the user can write above the
            	// SDK, device and model details.
            	sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n---\n" + osVersion + device + model );
            	startActivity(Intent.createChooser(sendIntent, "Send mail..."));
            	
            } 
            else {
                handled=false;
            }
            return handled;
        }
    }
}
