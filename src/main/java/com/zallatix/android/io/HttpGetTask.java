/*
 * Runs an HTTP GET off the main thread on the first parameter and returns the body as text, or a
 * string starting with "Error: ". A non-200 status gives the code, an unknown host gives 0,
 * protocol and IO failures give 500, and any other exception gives Unknown.
 */
package com.zallatix.android.io;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetTask extends AsyncTask<String, Void, String> {

	static final String TAG = "HttpGetTask";
	
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		
		try {
			String uri = params[0];
			HttpClient httpclient = new DefaultHttpClient();

			HttpGet request = null;
			try {
				request = new HttpGet(uri);				
			} catch (IllegalArgumentException e) {
		        // A URI that HttpGet cannot parse, such as one containing a space, returns early
		        // with this message.
		        result = "Error: Illegal character";
		        return result;
			}
			
	        // Execute the request
	        HttpResponse response = httpclient.execute(request);

	        int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200, including other 2xx codes such as 204, is reported as an
			// error with its number.
			if(statusCode != HttpStatus.SC_OK) {
				result = "Error: " + statusCode;
			} else {
			
		        // Log the response
		        Log.v(TAG, response.getStatusLine().toString());

		        HttpEntity entity = response.getEntity();
		        if (entity != null) {
		         
		            InputStream instream = entity.getContent();
		            result= convertStreamToString(instream);
		        
		        }
			}
		} catch (UnknownHostException e) {
			//NO NETWORK
			result = "Error: 0";
		} catch (ClientProtocolException e) {
			//Protocol Error
	        e.printStackTrace();
	        result = "Error: 500";
		} catch (IOException e) {
			//IO Exception
			e.printStackTrace();
			result = "Error: 500";
		} catch (Exception e) {
			result = "Error: Unknown";
		}

		// When a 200 response has no entity, result is still null here, so the task returns null.
		return result;
	}

	private static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		
		String line = null;
		try {
			// readLine strips line endings, so a newline is added after each line and a non-empty
			// body always ends with one.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A read failure goes on to doInBackground, which reports it as any other IO failure,
			// not as a truncated body.
			Log.e(TAG, "failed converting Stream to String", e);
			throw e;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG, "failed closing input stream", e);
			}
		}
		
		return sb.toString();
	}

}
