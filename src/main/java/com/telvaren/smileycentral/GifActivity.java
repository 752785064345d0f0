/*
 * Shows one smiley picked by the id in the launching intent, and lets the user favorite it, send
 * it to a contact, share it through other apps, or post it to Facebook. onCreate reads smileyID,
 * checks tbl_favorite, then GifLoadAsyncTask fetches the JSON record, fills imageSrc, previewSrc,
 * imageName and imageId, writes a small HTML page into app files, shows it in the WebView and adds
 * a row to tbl_recent. The contact and share buttons first make sure the GIF is cached on external
 * storage under imageId, downloading it if needed, then go on to the contact picker (answered in
 * onActivityResult, which routes to emailTo or msgTo) or to ShareDialogBuilder. The fields set by
 * the load task are shared state read by every later action, so each action uses whatever the last
 * successful load stored.
 */
package com.telvaren.smileycentral;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphObject;
import com.flurry.android.FlurryAgent;
import com.telvaren.android.unifiedlogging.MMUnifiedLogging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifActivity extends Activity{
	private WebView wv;
	private Button search, refresh, favorite, facebook, contact, share;
	private TextView tv;
	private SharedPreferences mPrefs;
	private AlertDialog fbAlert;
	private AsyncFacebookRunner mAsyncRunner;
	private Facebook globalFacebook;
	private MMUnifiedLogging globalUnifiedLog;
	/**
	 * smileyID comes from the intent and keys the API request and the favorite check; imageId is
	 * the id the API returns and keys the cached file name, the favorite delete and the logs;
	 * fvOrNot is 1 for a favorite and 0 otherwise, and decides whether the favorite button adds or
	 * asks to remove.
	 */
	private int smileyID, imageId, fvOrNot;
	/**
	 * The image fields stay null until a load succeeds, and the share, post and favorite paths
	 * read them as they stand at the time of the tap.
	 */
	private String imageSrc, previewSrc, imageName, graph_or_fql;
	/**
	 * One column map, filled by GifLoadAsyncTask.onPostExecute and reused for both the tbl_recent
	 * insert and the tbl_favorite insert; each later load overwrites the same four keys.
	 */
	private ContentValues values;
	/**
	 * An AsyncTask instance can execute only once, so refresh builds a new task each time rather
	 * than re-running this one.
	 */
	private GifLoadAsyncTask mGifLoadAsyncTask;
	/**
	 * Cursor from the favorite check in onCreate; it is only used for its count and is kept open
	 * until onDestroy closes it.
	 */
	private Cursor c;
	/**
	 * A single map reused by every share log; each logging site overwrites the same four keys
	 * before sending, so no value from an earlier share leaks into the next.
	 */
	private Map<String, String> shareParams;
	ProgressDialog pDialog;
	/**
	 * Request code that onActivityResult matches to recognise the reply from the contact picker.
	 */
	private final int PICK_CONTACT=116;
	/**
	 * The latest cache path, set by the button handlers, emailTo and msgTo; the download tasks and
	 * ShareDialogBuilder read it, so a download writes to whatever path was set just before it
	 * started.
	 */
	private File file;
	/**
	 * Buffer for the API reply; it is a field, so each load must clear it before appending.
	 */
	private StringBuilder sb = new StringBuilder();
	/**
	 * Permissions requested when the user agrees to log in from the Facebook button.
	 */
	String[] permissions = {"offline_access", "publish_stream", "photo_upload"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif);

		wv = (WebView) findViewById(R.id.wvGif);
		WebSettings webSettings = wv.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);

		search = (Button)findViewById(R.id.bSearch);
		refresh = (Button)findViewById(R.id.bRefresh);
		tv = (TextView)findViewById(R.id.gifname);
		favorite = (Button)findViewById(R.id.bAddFavorite);
		facebook = (Button)findViewById(R.id.bFacebook);
		contact = (Button)findViewById(R.id.bContact);
		share = (Button)findViewById(R.id.bShare);

		// The Facebook client and the unified logger are taken from the application object rather
		// than built here.
		globalFacebook = ((SmileyCentralApplication) getApplication()).getFacebook();
		globalUnifiedLog = ((SmileyCentralApplication) getApplication()).getUnifiedLog();

		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so this line needs a launch intent
		// with extras; a missing smileyID key gives 0.
		smileyID = extras.getInt("smileyID");

		mAsyncRunner = new AsyncFacebookRunner(globalFacebook);

		// Loads any stored session into the client before the auth listener is registered; that
		// listener saves the session again after a later successful login.
		SessionStore.restore(globalFacebook, this);

		SessionEvents.addAuthListener(new SampleAuthListener());

		// The database handle is a static field in Utility; it is reopened by name whenever it is
		// found closed, and the same check runs in onRestart and after each load.
		if(!Utility.smileyDB.isOpen())
			Utility.smileyDB =	openOrCreateDatabase("smiley_central_database.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// Any row with this id marks the smiley as a favorite; the check uses smileyID from the
		// intent, while removal deletes by imageId from the API reply.
		c = Utility.smileyDB.rawQuery("SELECT * FROM tbl_favorite WHERE imageId=" + smileyID, null);

		// setSelected(true) puts the favorite button into its selected state so the user sees the
		// smiley is already saved.
		if(c.getCount() != 0) {
			fvOrNot = 1;
			favorite.setSelected(true);
		}else{
			fvOrNot = 0;
		}
		shareParams = new HashMap<String, String>();
		values = new ContentValues();
		mGifLoadAsyncTask = new GifLoadAsyncTask();
		// Offline, the WebView shows a bundled blank page and no task runs, so values stays empty
		// and the image fields stay null until a refresh succeeds.
		if(Utility.isOnline(this))
			mGifLoadAsyncTask.execute();
		else{
			wv.loadUrl("file:///android_asset/blank.html");
			OfflinePopup.showOfflinePopup(this);
		}
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(GifActivity.this, SearchActivity.class));
			}
		});

		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Utility.isOnline(GifActivity.this)) {
					// The task field is set above before this listener can fire; the status check
					// ignores taps while a load is in flight so two requests never write the
					// shared fields at once.
					if(mGifLoadAsyncTask != null && !mGifLoadAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
						mGifLoadAsyncTask = new GifLoadAsyncTask();
						mGifLoadAsyncTask.execute();
					}
				}else{
					wv.loadUrl("file:///android_asset/blank.html");
					OfflinePopup.showOfflinePopup(GifActivity.this);
				}
			}
		});

		// Inserts the columns that GifLoadAsyncTask.onPostExecute put into values, so the row
		// holds the last completed load. Before any load values is empty and nothing is stored.
		final DialogInterface.OnClickListener btnFavHandler = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// insert returns -1 on failure; the button state and fvOrNot then stay unchanged
				// and nothing is logged.
				if (Utility.smileyDB.insert("tbl_favorite", null, values) == -1)
					return;
				fvOrNot = 1;
				favorite.setSelected(true);
				Map < String, String > myParam = new HashMap<String, String>(); 
				myParam.put("label", "AddFavorite");  
				myParam.put("type", "button");
				myParam.put("anxai", imageId + "");
				globalUnifiedLog.logEvent(GifActivity.this,"UIControl",myParam);
			}
		};

		favorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removing a favorite asks for confirmation first; adding calls the shared handler
				// directly, passing a null dialog that the handler never reads.
				if(fvOrNot==1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(GifActivity.this);
					builder.setMessage("Are you sure you want to remove this Smiley from your favorites?")
					.setCancelable(false)
					.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							fvOrNot=0;
							// Deletes every row with the current imageId, so duplicate favorite
							// rows go together and the next tap adds one fresh row.
							Utility.smileyDB.execSQL("DELETE FROM tbl_favorite WHERE imageId=" + imageId);
							favorite.setSelected(false);
							Map <String, String> myParam = new HashMap<String, String>(); 
							myParam.put("label", "Unfavorite");  
							myParam.put("type", "button");
							myParam.put("anxai", imageId + "");
							globalUnifiedLog.logEvent(GifActivity.this,"UIControl",myParam);
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}else{
					btnFavHandler.onClick(null,0);
				}
			}
		});

		contact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!Utility.isOnline(GifActivity.this)){
					OfflinePopup.showOfflinePopup(GifActivity.this);
				}else{
					// The contact and share paths both cache under the same folder and name, so a
					// GIF downloaded by one is reused by the other.
					File sdCard = Environment.getExternalStorageDirectory();
					// The GIF is cached under the name imageId.gif. It is downloaded only if that
					// file is absent, and the picker opens once the download succeeds.
					file = new File(sdCard.getAbsolutePath()+"/SmileyCentral/"+imageId+".gif");
					if (!file.exists()) {
						new ContactGifDownloadAsyncTask().execute();
					}else {
						Intent contactIntent=new Intent(Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI);
						// The picked contact comes back through onActivityResult under
						// PICK_CONTACT.
						startActivityForResult(contactIntent, PICK_CONTACT);
					}
				}
			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!Utility.isOnline(GifActivity.this))
					OfflinePopup.showOfflinePopup(GifActivity.this);
				else {
					// Sharing needs telephony; a device without it only gets a notice, and no
					// download starts.
					if (GifActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
						File sdCard = Environment.getExternalStorageDirectory();
						file = new File(sdCard.getAbsolutePath()+"/SmileyCentral/"+imageId+".gif");
						// A file already present skips the download, including one left from an
						// earlier run.
						if (!file.exists()) {
							new ShareGifDownloadAsyncTask().execute();
						}else {
							ShareDialogBuilder();
						}
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(GifActivity.this);
						builder.setMessage("This device doesn't support messaging.")
						.setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
		});

		facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(!Utility.isOnline(GifActivity.this))
					OfflinePopup.showOfflinePopup(GifActivity.this);
				else{
					// The token and expiry are kept in this activity's private preferences,
					// written after a login; they are loaded into the client before the validity
					// check, and an expiry of 0 counts as unset.
					mPrefs = getPreferences(MODE_PRIVATE);
					String access_token = mPrefs.getString("access_token", null);
					long expires = mPrefs.getLong("access_expires", 0);

					if(access_token != null) {			
						globalFacebook.setAccessToken(access_token);
					}
					if(expires != 0) {
						globalFacebook.setAccessExpires(expires);
					}
					// Without a valid session the user is asked to log in; a successful login only
					// saves the token, so the user taps Facebook again to post.
					if(!globalFacebook.isSessionValid()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(GifActivity.this);    
						builder.setMessage("Please login to facebook for the first time.")
						.setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// authorize reports back through onActivityResult, which hands
								// every result to authorizeCallback before handling its own
								// request codes.
								globalFacebook.authorize(GifActivity.this, permissions, new Facebook.DialogListener() {					
									public void onComplete(Bundle values) {
										SharedPreferences.Editor editor = mPrefs.edit();
										editor.putString("access_token", globalFacebook.getAccessToken());
										editor.putLong("access_expires",globalFacebook.getAccessExpires());
										editor.commit();
									}
									public void onFacebookError(FacebookError error) {
									}
									public void onError(DialogError e) {
									}
									public void onCancel() {
									}
								});
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}else{					

						// Index 0 posts to the user's own wall, index 1 picks a friend first, and
						// index 2 matches no case, so Cancel only closes the list.
						final CharSequence[] items = {"Post to My Wall", "Post to a Friend's Wall", "Cancel"};
						AlertDialog.Builder builder = new AlertDialog.Builder(GifActivity.this);
						builder.setTitle("Post on Facebook");
						builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								switch(item) {
								// Caption, link and picture come from the last successful load;
								// actions is a JSON-like string written with single quotes.
								case 0: 
									try {
										Bundle parameters = new Bundle(); 
										parameters.putString("name", "SmileyCentral");
										parameters.putString("caption",imageName);
										parameters.putString("description","Get free smileys for your mobile device. Click the download link below!");
										parameters.putString("link", imageSrc);
										parameters.putString("picture", previewSrc);
										String jsonStr = "{'name':'Download from App Store'," + 
												"'link':'http://apps.smileyhost.example/redir.html?mm_p=SmileyMobile'}";
										parameters.putString("actions", jsonStr);
										globalFacebook.dialog(GifActivity.this, "feed",parameters, new SampleDialogListener());
									} catch(Exception e) {
										e.printStackTrace();
									}
									break;
								case 1: 

									// Asks for up to 5000 friends in a single request.
									Bundle params = new Bundle();
									params.putString("limit", "5000");

									try {
										// getSession exposes the old client's session to the newer
										// Request API; the callback below builds the friend list
										// when the reply arrives.
										Request friendsRequest = new Request(globalFacebook.getSession(), 
												"/me/friends", params, HttpMethod.GET, new Request.Callback() {
													public void onCompleted(Response response) {
														GraphObject graphObject = response.getGraphObject();
														// A reply without a graph object shows nothing to
														// the user.
														if(graphObject != null) {
															JSONObject jsonObject = graphObject.getInnerJSONObject();
															JSONArray array;
															try {
																ArrayList<String> namesArray = new ArrayList<String>();
																final ArrayList<Long> idArray = new ArrayList<Long>();
																array = jsonObject.getJSONArray("data");

																// Names and ids are built in parallel lists, so the
																// position tapped in the name list picks the
																// matching id; a non-numeric id throws, and the
																// catch below drops the whole list.
																for(int i = 0; i < array.length(); i++) {
																	JSONObject object = (JSONObject) array.get(i);
																	namesArray.add(object.get("name").toString());
																	String idString = object.getString("id");
																	idArray.add(Long.parseLong(idString));
																}

																final CharSequence[] friendsNamesCS = namesArray.toArray(new CharSequence[namesArray.size()]);

																AlertDialog.Builder fbBuilder = new AlertDialog.Builder(GifActivity.this);

																fbBuilder.setCancelable(true);

																// Cancelling the friend list finishes this activity,
																// not just the dialog.
																fbBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
																	public void onCancel(DialogInterface dialog){
																		finish();
																	}
																});

																fbBuilder.setTitle("Select A Friend").setItems(friendsNamesCS, new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog, int which){
																		// which is the tapped position and equals the index
																		// in idArray; tapping the third name gives 2 and
																		// posts to idArray.get(2).
																		int userIDFacebook = which;																				
																		try{
																			Bundle params = new Bundle();
																			params.putString("to",String.valueOf(idArray.get(userIDFacebook)));
																			params.putString("name", "SmileyCentral");
																			params.putString("caption", imageName);
																			params.putString("description","Get free smileys for your mobile device. Click the download link below!");
																			params.putString("link", imageSrc);
																			params.putString("picture", previewSrc);
																			String jsonStr = "{'name':'Download from Google Play'," + 
																					"'link':'https://play.google.com/store/apps/details?id=com.telvaren.smileycentral'" + "}";
																			params.putString("actions", jsonStr);
																			((SmileyCentralApplication)getApplication()).getFacebook().dialog(GifActivity.this, "feed", params, new SampleDialogListener());
																		}catch(Exception e) {
																			e.printStackTrace();
																		}
																		// fbAlert holds the list shown most recently and is
																		// closed once the feed dialog has been opened.
																		fbAlert.dismiss();
																	}
																});
																fbAlert = fbBuilder.create();
																fbAlert.show();
															}catch(Exception e) {
																e.printStackTrace();
															}
														}
													}
												});

										friendsRequest.executeAsync();
									}catch(Exception ex) {
										ex.printStackTrace();
									}
									break;
								}
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
						// The share is logged as soon as the choice list opens, before the user
						// picks an item, so a cancelled choice is logged too.
						shareParams.put("anxmc", "Facebook");
						shareParams.put("assetName", imageName);
						shareParams.put("anxai", imageId+"");
						shareParams.put("campaignCode", "0");
						globalUnifiedLog.logEvent(GifActivity.this,"Share",shareParams);
						FlurryAgent.logEvent("Smiley_Share",shareParams);
					}
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches the Facebook client first, so the login flow completes even though
		// the switch below only handles PICK_CONTACT.
		globalFacebook.authorizeCallback(requestCode, resultCode, data);
		switch(requestCode) {
		case PICK_CONTACT:
			if (resultCode==RESULT_OK) {
				// We got a contact back from the Contacts app.. now
				// we get its email address and mobile numbers and send the smiley to one of them.

				Cursor cMail = null, cPhones = null;
				String email = "";
				ArrayList<String> mobileNumber = new ArrayList<String>();
				String name = "";
				try {
					// A null data intent throws here and ends in the catch below, which only logs.
					Uri result=data.getData();
					Log.v("#Contact Info#","Got a result: "+result.toString());

					// get the contact id from the Uri
					String id = result.getLastPathSegment();

					// query for emails for that contact
					cMail = getContentResolver().query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID+"=?",
							new String[]{id},
							null);

					// query for phone number for that contact
					cPhones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);

					// getColumnIndex returns -1 for a missing column, while the type column uses
					// getColumnIndexOrThrow and sends a missing column straight to the catch.
					int emailIdx = cMail.getColumnIndex(
							ContactsContract.CommonDataKinds.Email.DATA);
					int phoneNumberIdx = cPhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int phoneTypeIdx = cPhones
                            .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int nameIdx = cPhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					
					boolean hasEmail = true;
					// Only the contact's first email row is used, even when several exist.
					if (cMail.moveToFirst()) {
						email = cMail.getString(emailIdx);
						Log.v("#Contact Info#","GOT email: "+email);
					} else {
						hasEmail = false;
						Log.w("#Contact Info#","No results");
					}
					
					boolean hasMobileNumber = false;
					// The display name is taken from the first phone row; the loop keeps only
					// numbers typed mobile, so home or work numbers never count.
					if (cPhones.moveToFirst()) {
						name = cPhones.getString(nameIdx);
						do{
							if(cPhones.getInt(phoneTypeIdx) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
								mobileNumber.add(cPhones.getString(phoneNumberIdx));
								Log.v("MOBILE:", cPhones.getString(phoneNumberIdx));
							}
						}while(cPhones.moveToNext());
						if (mobileNumber.size() > 0)
							hasMobileNumber = true;
					}
					
					// A null or empty first email counts as having none.
					if (email == null ||email.length() == 0)
						hasEmail = false;

					// Let the user choose how to send, or send by email directly
					if (hasEmail & hasMobileNumber) {
						// The email is appended after the mobile numbers, so its index is the
						// last; with two numbers and one email, positions 0 and 1 send messages
						// and position 2, equal to emailPosition, sends email.
						mobileNumber.add(email);
						final ArrayList<String> itemList = mobileNumber;
						CharSequence[] items = itemList.toArray(new CharSequence[itemList.size()]);
						final int emailPosition = items.length - 1;
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Send to " + name + " by:");
						builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if(item == emailPosition)
									emailTo(itemList.get(item), smileyID, imageName);
								else
									msgTo(itemList.get(item), smileyID);
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else if (!hasEmail & hasMobileNumber) {
						final ArrayList<String> itemList = mobileNumber;
						CharSequence[] items = itemList.toArray(new CharSequence[itemList.size()]);
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Send to " + name + " by Mobile:");
						builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								msgTo(itemList.get(item), smileyID);
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else if (!hasMobileNumber & hasEmail) {
						emailTo(email, smileyID, imageName);
					} else {
						// Neither an email nor a mobile number: only a notice is shown and nothing
						// is sent.
						AlertDialog.Builder builder = new AlertDialog.Builder(this);    
						builder.setMessage("Oops, we need either an email address or a mobile phone number to send a smiley.")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				} catch (Exception e) {
					// Any failure is logged and dropped; the finally block closes whichever
					// cursors were opened.
					Log.e("#Contact Info#","Failed to get email and mobile data", e);
				} finally {
					if (cMail!=null)
						cMail.close();
					if (cPhones!=null)
						cPhones.close();
				}
			}
			break;
		}
	}

	/**
	 * Builds one ACTION_SEND intent per app that accepts image/gif, leaving out packages whose
	 * name contains "facebook", and shows them all in one chooser. The chooser's main intent is
	 * the last one taken off the list; the rest go into EXTRA_INITIAL_INTENTS, so each app appears
	 * as its own entry with its own extras. One mail package gets a subject and HTML body, and
	 * finding it logs an Email share.
	 */
	protected void shareTo(Uri smsUri) {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, smsUri);
		shareIntent.setType("image/gif");
		shareIntent.putExtra("exit_on_sent", true);
		List<ResolveInfo> activityList = this.getPackageManager().queryIntentActivities(shareIntent, 0);

		for (ResolveInfo rI : activityList) {
			String packageName = rI.activityInfo.packageName;
			Log.v("#SEND SERVICE NAME", packageName);
			if (!packageName.contains("facebook")) {
				Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
				targetedShareIntent.putExtra(android.content.Intent.EXTRA_STREAM, smsUri);
				targetedShareIntent.setType("image/gif");
				targetedShareIntent.putExtra("exit_on_sent", true);
				targetedShareIntent.setPackage(packageName);
				// Only this package gets the subject and HTML body; finding it also logs an Email
				// share, before the user has picked any app.
				if(packageName.equals("com.google.android.gm")) {
					targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Something to smile about...");
					targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<p align='center'>'" +
							imageName +	"'</p>" + 
							"<br><p>Sent using the new SmileyCentral Android App! Please visit the " + 
							"<a href='http://apps.smileyhost.example/redir.html?mm_p=SmileyMobile'>App Store</a> to download.</p>"));
					shareParams.put("anxmc", "Email");
					shareParams.put("assetName", imageName);
					shareParams.put("anxai", imageId+"");
					shareParams.put("campaignCode", "0");
					globalUnifiedLog.logEvent(GifActivity.this,"Share",shareParams);
					FlurryAgent.logEvent("Smiley_Share",shareParams);
				}
				targetedShareIntents.add(targetedShareIntent);
			}
		}
		// remove takes the last intent off the list, so it is shown as the chooser target and is
		// not listed twice among the initial intents.
		Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), "Send to");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
		startActivity(chooserIntent);
	}

	/**
	 * Opens a mail intent addressed to one recipient with a subject, an HTML body naming the
	 * smiley and the cached GIF attached. The attachment path uses the imageId field, while the
	 * log uses the smileyId and smileyName arguments; the share is logged before the mail app
	 * starts.
	 */
	protected void emailTo(String email, int smileyId, String smileyName) {
		File sdCard = Environment.getExternalStorageDirectory();
		file = new File(sdCard.getAbsolutePath()+"/SmileyCentral/"+imageId+".gif");
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Something to smile about...");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<p align='center'>'" +
				smileyName +	"'</p>" + 
				"<br><p>Sent using the new SmileyCentral Android App! Please visit the " + 
				"<a href='http://apps.smileyhost.example/redir.html?mm_p=SmileyMobile'>App Store</a> to download.</p>"));
        Uri smsUri = Uri.fromFile(file);
        emailIntent.putExtra(Intent.EXTRA_STREAM, smsUri);
        // The type here is generic binary, unlike the image/gif type set on the other share
        // intents.
        emailIntent.setType("application/octet-stream");
        emailIntent.putExtra("exit_on_sent", true);
		shareParams.put("anxmc", "Email");
		shareParams.put("assetName", smileyName);
		shareParams.put("anxai", smileyId+"");
		shareParams.put("campaignCode", "0");
		globalUnifiedLog.logEvent(GifActivity.this,"Share",shareParams);
		FlurryAgent.logEvent("Smiley_Share",shareParams);
        startActivity(emailIntent);
	}

	/**
	 * With telephony, first tries the SEND_MSG action; if any activity answers it, that intent is
	 * started with the number in the address extra. Otherwise it looks through ACTION_SEND
	 * handlers for two messaging package names and starts each one found. The path here is built
	 * from the smileyId argument, and the MMS share is logged whenever telephony is present.
	 */
	protected void msgTo(String phoneNumber, int smileyId){
		if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			File sdCard = Environment.getExternalStorageDirectory();
			file = new File(sdCard.getAbsolutePath()+"/SmileyCentral/"+smileyId+".gif");
			Uri smsUri = Uri.fromFile(file);
			Intent it = new Intent("android.intent.action.SEND_MSG");
			it.putExtra("android.intent.extra.STREAM", smsUri);
			it.setType("image/gif");
			// MATCH_DEFAULT_ONLY keeps only activities that can be started by this implicit intent
			// through startActivity.
			final List<ResolveInfo> resolves = this.getPackageManager().queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolves.size() > 0) {
				it.putExtra("address", phoneNumber);
				startActivity(it);
			} else {
				//Get list of applicable Intents
				List<Intent> targetedShareIntents = new ArrayList<Intent>();
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, smsUri);
				shareIntent.setType("image/gif");
				shareIntent.putExtra("exit_on_sent", true);

				PackageManager pm = this.getPackageManager();
				List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

				for (ResolveInfo rI : activityList) {
					String packageName = rI.activityInfo.packageName;
					Log.v("#SEND SERVICE NAME", packageName);
					// If both package names are installed, both apps are started in turn, each
					// with the same intent and address.
					if (packageName.equals("com.android.mms") || packageName.equals("com.motorola.messaging")) {
						shareIntent.putExtra("address", phoneNumber);
						shareIntent.setPackage(packageName);
						startActivity(shareIntent);
					}
				}
			}
			// Logged even when no messaging app was found and nothing was started.
			shareParams.put("anxmc", "MMS");
			shareParams.put("assetName", imageName);
			shareParams.put("anxai", smileyId+"");
			shareParams.put("campaignCode", "0");
			globalUnifiedLog.logEvent(GifActivity.this,"Share",shareParams);
			FlurryAgent.logEvent("Smiley_Share",shareParams);
		} else {
			// display message if phone was unable to send a text message
			AlertDialog.Builder builder = new AlertDialog.Builder(GifActivity.this);    
			builder.setMessage("This device doesn't support messaging.")
			.setCancelable(false)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A Flurry session opens here and ends in onStop, so each visible period counts as one
		// session; Flurry's own logging is turned off.
		FlurryAgent.onStartSession(this, Utility.flurryKey);
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.logEvent("ScreenView By Screen Name: Gif");

		// The unified logger is told the app is in the foreground again before this screen's view
		// event is logged.
		globalUnifiedLog.awakeFromBackground();
		globalUnifiedLog.logEvent(this, "ApplicationView");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// App activation is reported on restart only, using the APP_ID string resource.
		AppEventsLogger.activateApp(this, getString(com.telvaren.smileycentral.R.string.APP_ID));
		if(!Utility.smileyDB.isOpen())
    		Utility.smileyDB = openOrCreateDatabase("smiley_central_database.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the Facebook token when needed; the null listener means the outcome is
		// ignored.
		globalFacebook.extendAccessTokenIfNeeded(this, null);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		this.globalUnifiedLog.prepareForBackground();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the favorite-check cursor that onCreate left open.
		if(c != null)
			c.close();
	}

	/**
	 * Needs file to point at the cached GIF. If some app answers SEND_MSG, the user chooses
	 * between Message, which starts that intent, and Others, which goes to shareTo. Otherwise it
	 * builds the same filtered chooser as shareTo directly, without logging a per-app Email share.
	 * A SHARE event is logged when the dialog or chooser opens, before any choice.
	 */
	private void ShareDialogBuilder() {
		final Uri smsUri = Uri.fromFile(file);
		final Intent it = new Intent("android.intent.action.SEND_MSG");
		it.putExtra("android.intent.extra.STREAM", smsUri);
		it.setType("image/gif");
		final List<ResolveInfo> resolves = this.getPackageManager().queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolves.size() > 0) {
			final CharSequence[] items = {"Message", "Others"};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Share by");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch(item) {
					case 0: 
						// This intent carries the GIF but no address extra, unlike the one built
						// in msgTo.
						startActivity(it);
						break;
					case 1:
						shareTo(smsUri);
						break;
					}
				}
			});
			builder.create().show();
		} else {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, smsUri);
			shareIntent.setType("image/gif");
			shareIntent.putExtra("exit_on_sent", true);
			PackageManager pm = this.getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
			for (ResolveInfo rI : activityList) {
				String packageName = rI.activityInfo.packageName;
				Log.v("#SEND SERVICE NAME", packageName);
				if (!packageName.contains("facebook")) {
					Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
					targetedShareIntent.putExtra(android.content.Intent.EXTRA_STREAM, smsUri);
					targetedShareIntent.setType("image/gif");
					targetedShareIntent.putExtra("exit_on_sent", true);
					targetedShareIntent.setPackage(packageName);
					if(packageName.equals("com.google.android.gm")) {
						targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Something to smile about...");
						targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<p align='center'>'" +
								imageName +	"'</p>" + 
								"<br><p>Sent using the new SmileyCentral Android App! Please visit the " + 
								"<a href='http://apps.smileyhost.example/redir.html?mm_p=SmileyMobile'>App Store</a> to download.</p>"));
					}
					targetedShareIntents.add(targetedShareIntent);
				}
			}
			// Same chooser build as shareTo: the last targeted intent becomes the chooser target
			// and the rest are added as initial entries.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), "Send to");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
			startActivity(chooserIntent);
		}

		// Logged before the user picks; choosing Others can log a second, Email, share from
		// shareTo.
		shareParams.put("anxmc", "SHARE");
		shareParams.put("assetName", imageName);
		shareParams.put("anxai", imageId+"");
		shareParams.put("campaignCode", "0");
		globalUnifiedLog.logEvent(GifActivity.this,"Share",shareParams);
		FlurryAgent.logEvent("Smiley_Share",shareParams);
	}

	/**
	 * Downloads imageSrc into file on a background thread behind a spinner, then opens the share
	 * dialog if the download worked.
	 */
	private class ShareGifDownloadAsyncTask extends AsyncTask<Void, String, Boolean> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// ProgressDialog.show with true gives an indeterminate spinner; it is shown on the
			// main thread before the download starts.
			dialog = ProgressDialog.show(
					GifActivity.this, "", "Loading. Please wait...", true);
		}

		@Override
		protected void onProgressUpdate(String... progress) {}

		@Override
		protected void onPostExecute(Boolean result) {
			// The share dialog opens only when the GIF was downloaded.
			dialog.dismiss();
			if (result)
				ShareDialogBuilder();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			InputStream reader = null;
			FileOutputStream writer = null;
			try {
				// With no successful load imageSrc is null, the URL constructor throws
				// MalformedURLException, and the task returns false.
				URL url = new URL(imageSrc);
				url.openConnection();
				reader = url.openStream();
				// FileOutputStream throws FileNotFoundException when the parent folder is missing
				// or not writable; that case returns false and leaves no file.
				writer = new FileOutputStream(file);
				byte[] buffer = new byte[153600];
				int bytesRead = 0;
				// read returns at most the buffer length, 153600 bytes, and -1 at end of stream,
				// which ends the loop.
				while ((bytesRead = reader.read(buffer)) > 0) {  
					writer.write(buffer, 0, bytesRead);
					buffer = new byte[153600];
				}
				// Closing here before returning true makes sure the whole file is flushed; the
				// finally block then closes both streams a second time.
				writer.close();
				reader.close();
				return true;
			} catch (final MalformedURLException e) {
				e.printStackTrace();
			}
			catch (final FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (final IOException e) {
				e.printStackTrace();
				// A partial file would be taken as the cached GIF next time.
				file.delete();
			}
			finally {
				try {
					if (writer != null) writer.close();
					if (reader != null) reader.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			// Every caught failure ends here, so onPostExecute skips the share dialog.
			return false;
		}

	}

	/**
	 * Same download as the share task, but on success it opens the contact picker, whose reply
	 * comes back to onActivityResult.
	 */
	private class ContactGifDownloadAsyncTask extends AsyncTask<Void, String, Boolean> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(
					GifActivity.this, "", "Loading. Please wait...", true);
		}

		@Override
		protected void onProgressUpdate(String... progress) {}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismisses the spinner only while it is still showing.
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A failed download leaves the user with the spinner gone and no picker.
			if (!result)
				return;
			Intent contactIntent=new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactIntent, PICK_CONTACT);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			InputStream reader = null;
			FileOutputStream writer = null;
			try {
				URL url = new URL(imageSrc);
				url.openConnection();
				reader = url.openStream();
				writer = new FileOutputStream(file);
				byte[] buffer = new byte[153600];
				int bytesRead = 0;
				while ((bytesRead = reader.read(buffer)) > 0) {  
					writer.write(buffer, 0, bytesRead);
					buffer = new byte[153600];
				}
				writer.close();
				reader.close();
				return true;
			} catch (final MalformedURLException e) {
				e.printStackTrace();
			}
			catch (final FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (final IOException e) {
				e.printStackTrace();
				// Removes a half-written download so the file-exists check does not take it as
				// cached.
				file.delete();
			}
			finally {
				try {
					if (writer != null) writer.close();
					if (reader != null) reader.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * Fetches the smiley record for smileyID, stores its fields on the activity, writes a
	 * one-image HTML page into app files and shows it; on the main thread it then records the load
	 * in tbl_recent.
	 */
	private class GifLoadAsyncTask extends AsyncTask<Void, String, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			tv.setText(imageName);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the blank page replaces what was shown; fields assigned before a parse
			// error keep their new values.
			if (!result) {
				wv.loadUrl("file:///android_asset/blank.html");
				return;
			}
			tv.setText(imageName);
			// Points at the gif.html that doInBackground wrote with openFileOutput in this app's
			// files folder.
			wv.loadUrl("file:///data/data/"+getPackageName()+"/files/gif.html");
			// These columns are what the favorite handler inserts later, so a favorite always
			// reflects the most recent successful load.
			values.put("imageId", imageId);
			values.put("imageSrc", imageSrc);
			values.put("previewSrc", previewSrc);
			values.put("imageName", imageName);
			if(!Utility.smileyDB.isOpen())
				Utility.smileyDB = openOrCreateDatabase("smiley_central_database.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// Every successful load adds a row to tbl_recent, refreshes included.
			Utility.smileyDB.insert("tbl_recent", null, values);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			InputStreamReader istream = null;
			FileOutputStream outStream = null;
			// A refresh reads a new reply, not the text of the last one.
			sb.setLength(0);
			try {
				// The API host comes from the application class; the smiley id goes in the path,
				// with version and platform as query parameters.
				URL url = new URL(SmileyCentralApplication.smileyApiHost+"/smiley/"+smileyID+"?version=3&platform=Android");
				URLConnection conn = url.openConnection();
				conn.setRequestProperty("Accept","application/json");
				istream = new InputStreamReader(conn.getInputStream());
				BufferedReader reader = new BufferedReader(istream);
				String line = null;
				// readLine drops line breaks, so the lines are joined with no separator, which
				// does not change the parsed JSON.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				istream.close();
				// Expects {"response":{"smiley":{"imageSrc","previewSrc","name","id"}}}; any
				// missing key throws JSONException and the task returns false.
				JSONObject object = new JSONObject(sb.toString());
				JSONObject response = object.getJSONObject("response");
				JSONObject smiley = response.getJSONObject("smiley");
				imageSrc = smiley.getString("imageSrc");
				previewSrc = smiley.getString("previewSrc");
				imageName = smiley.getString("name");
				imageId = smiley.getInt("id");
				// MODE_PRIVATE replaces gif.html on each load, so only the latest smiley's page is
				// kept.
				outStream = openFileOutput("gif.html", MODE_PRIVATE);
				// htmlEncode escapes the URL before it goes into the src attribute, so an &
				// becomes &amp; and a double quote cannot end the attribute early.
				outStream.write(("<html><body><div><table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\"><tr><td><img width=\"100%\" height=\"100%\" src=\""+TextUtils.htmlEncode(imageSrc)+"\"></td></tr></table></div></body>" +
						"</html>").getBytes());
				outStream.close();
				return true;
			} catch (final MalformedURLException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			} catch (final JSONException e) {
				e.printStackTrace();
			} finally {
				try {
					if (istream != null) istream.close();
					if (outStream != null) outStream.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * Forwards the outcome of a login dialog to SessionEvents; a cancel is reported as an error
	 * with the fixed text "Action Canceled".
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}


	/**
	 * Saves the Facebook session through SessionStore after a successful login, the same store
	 * onCreate restores from; failures are ignored.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			SessionStore.save(globalFacebook, GifActivity.this);
		}

		public void onAuthFail(String error) {
		}
	}


	/**
	 * Feed dialog listener whose completion callback is empty, so a finished post gives the user
	 * no feedback.
	 */
	public class SampleDialogListener extends BaseDialogListener {

		public void onComplete(Bundle values) {
		}

	}

	/**
	 * On completion dismisses pDialog and opens FriendsView with the raw response, graph_or_fql
	 * and the current image fields.
	 */
	public class FriendsRequestListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			pDialog.dismiss();
			Intent myIntent = new Intent(getApplicationContext(), FriendsView.class);
			myIntent.putExtra("API_RESPONSE", response);
			myIntent.putExtra("METHOD", graph_or_fql);
			myIntent.putExtra("imageName", imageName);
			myIntent.putExtra("imageSrc", imageSrc);
			myIntent.putExtra("previewSrc", previewSrc);
			startActivity(myIntent);
                     }

                     /**
                      * A Facebook error is shown to the user as a short toast with the error
                      * message.
                      */
                     public void onFacebookError(FacebookError error) {
                            Toast.makeText(getApplicationContext(), "Facebook Error: " + error.getMessage(),
                                         Toast.LENGTH_SHORT).show();
                     }
    }
}
