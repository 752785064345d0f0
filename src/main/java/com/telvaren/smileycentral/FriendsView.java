/*
 * Turns a JSON friend list passed in the launching intent into a tappable HTML list, written to
 * fbfriends.html and shown in a WebView. Tapping a friend sends that friend's uid through the
 * JavaScript bridge, which opens a Facebook feed dialog addressed to that uid. The dialog
 * describes the image whose name, source and preview also came in the intent. PostDialogListener
 * reports the outcome as a toast through showToast.
 */
package com.telvaren.smileycentral;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsView extends Activity {
	
	private WebView wv;
	private Button bCancel;
	private Handler mHandler = new Handler();
	private String imageName;
	private String imageSrc;
	private String previewSrc;
	/**
	 * Raw JSON response with the friend list.
	 */
	private String apiResponse;
	/**
	 * Static, so the parsed list outlives this instance and is replaced on every onCreate.
	 */
	protected static JSONArray jsonArray;

    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_view);
		wv = (WebView) findViewById(R.id.webView1);
		bCancel = (Button) findViewById(R.id.bCancel);
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with API_RESPONSE; imageName, imageSrc and previewSrc are
		// kept for the post built at tap time.
		apiResponse = extras.getString("API_RESPONSE");
		Log.i("RESPONSE", apiResponse);
		
		imageName = extras.getString("imageName");
		imageSrc = extras.getString("imageSrc");
		previewSrc = extras.getString("previewSrc");	
		
		bCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		FileOutputStream outStream = null;
		try {						
						// Each element must be an object with a numeric uid and string pic_square
						// and name fields. A missing key throws a JSONException, which the catch
						// below handles by returning without a page.
						jsonArray = new JSONArray(apiResponse);
						// An empty array throws here. The catch then returns before the WebView
						// is set up; the cancel button already works.
						JSONObject friend = jsonArray.getJSONObject(0);
						int totalResults = jsonArray.length();

						outStream = openFileOutput("fbfriends.html",
								MODE_PRIVATE);
						
						outStream
								.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">"
										.getBytes());
						
						
						outStream.write("<html><script language = \"javascript\"></script>"
										.getBytes());
						outStream
								.write("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
										.getBytes());
						
						outStream.write("<title>friends</title>".getBytes());

						outStream.write("<style>#friendItem{border-bottom-width:thin;border-bottom:solid;".getBytes());
						outStream.write("background-image:url(file:///android_asset/arrow50x50.png);".getBytes());
						outStream.write("background-repeat: no-repeat;".getBytes());
						outStream.write("background-position: right center;margin-right: 10px;".getBytes());
						outStream.write("height: 55px;}".getBytes());  
						outStream.write("#fbimg{float: left;margin-right: 20px;}".getBytes());
						outStream.write("p{font-family: Arial, Helvetica, sans-serif;font-size: 20px;padding-top: 15px;}</style></head><body>".getBytes());					
											
						// The first friend is written outside the loop, so the loop starts at
						// index 1. The uid is embedded unquoted in the single-quoted onclick
						// attribute.
						outStream.write(("<div id=\"friendItem\" onclick='window.custom.clickOnAndroid(" + friend.getLong("uid")
								+ ")' align='left'>").getBytes());		
						
						Log.i("facebook head",friend.getString("pic_square"));												
						
						// The picture URL and the name are HTML-escaped before being placed in
						// markup.
						outStream.write(("<div id=\"fbimg\"><img src=\"" + TextUtils.htmlEncode(friend.getString("pic_square")) + "\"/></img></div>").getBytes());
					    outStream.write(("<p>" + TextUtils.htmlEncode(friend.getString("name")) + "</p></div>" ).getBytes());

						for (int i = 1; i < totalResults; i++) {
							
							friend = jsonArray.getJSONObject(i);
							Log.i("facebook head",friend.getString("pic_square"));

							outStream
									.write(("<div id=\"friendItem\" onclick='window.custom.clickOnAndroid("
											+ friend.getLong("uid") + ")' align='left'>")
											.getBytes());													

							outStream.write(("<div id=\"fbimg\"><img src=\"" + TextUtils.htmlEncode(friend.getString("pic_square")) + "\"/></img></div>").getBytes());
						    outStream.write(("<p>" + TextUtils.htmlEncode(friend.getString("name")) + "</p></div>" ).getBytes());
						}

						outStream.write("</body></html>".getBytes());
						outStream.close();
		
			} catch (Exception e) {
				e.printStackTrace();
				// Returning here skips the WebView setup, so nothing is loaded when parsing or
				// writing fails.
				return;
			} finally {
				try {
					if (outStream != null) outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
		final WebSettings webSettings = wv.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);		
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // The bridge is registered as "custom" to match window.custom in the generated onclick
        // handlers.
        wv.addJavascriptInterface(new CustomJaveScriptInterface(), "custom");
        wv.loadUrl("file:///data/data/" + getPackageName() + "/files/fbfriends.html");

	}

	/**
	 * Posting to mHandler lets callbacks on any thread show a toast on the UI thread.
	 */
	public void showToast(final String msg) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(FriendsView.this, msg,
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	public class PostToFriendsAsyncTask extends AsyncTask<Bundle, String, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}

		/**
		 * Opens the feed dialog with the first Bundle passed to execute and returns true no matter
		 * what the dialog later reports.
		 */
		@Override
		public Boolean doInBackground(Bundle... params) {
			// post to friend wall dialog
			((SmileyCentralApplication) getApplication()).getFacebook().dialog(
					FriendsView.this, "feed", params[0],
					new PostDialogListener());
			return true;

		}
	}

	public class PostDialogListener extends BaseDialogListener {

		/**
		 * A post_id in the result means a post was made; its absence means the dialog closed
		 * without posting.
		 */
		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			Log.v("##FB POST Value##", values.toString());
			if (postId != null) {
				showToast("Message posted on the wall.");
			} else {
				showToast("No message posted on the wall.");
			}
		}
	}
	
	final class CustomJaveScriptInterface {
	    /**
	     * The uid is taken as a long because the page passes the value read with getLong.
	     */
	    public void clickOnAndroid(final long uid) {
	        mHandler.post(new Runnable() {
	            public void run() {
	            	
            		try{
        				Bundle params = new Bundle();
        				// The feed dialog receives the recipient as a decimal string.
        				params.putString("to", String.valueOf(uid));
        				params.putString("name", "SmileyCentral");
        				params.putString("caption", imageName); 
        				params.putString("description", "Get free smileys for your mobile device. Click the download link below!");
        				params.putString("link", imageSrc);
        				params.putString("picture", previewSrc);
        				// An action link is added only for pay channels 0 and 1; for other values
        				// the post carries no actions.
        				if(Utility.PAYCHANNEL==0){
        					String jsonStr = "{'name':'Download from Google Play','link':'https://play.google.com/store/apps/details?id=com.telvaren.smileycentral'}"; 
        					params.putString("actions",jsonStr);
        				}
        				else if(Utility.PAYCHANNEL==1){
        					String jsonStr = "{'name':'Download from Amazon Apptore','link':'http://www.amazon.com/gp/mas/dl/android?p=com.telvaren.smileycentral'}"; 
        					params.putString("actions",jsonStr); 
        				}
        				((SmileyCentralApplication) getApplication()).getFacebook().dialog(FriendsView.this,"feed", params, new PostDialogListener());  							 
        						
	        		}catch (Exception e) {
        				 // Any failure while building or opening the dialog is only logged, and
        				 // the list stays on screen.
        				 e.printStackTrace();        		
        			}
		        			
		    }        
	    });
    }
	}
}
