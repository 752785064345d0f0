/*
 * These Robolectric tests drive GifActivity and FriendsView against the local content server that
 * ServerTest starts, checking how smiley 1001's GIF is downloaded to external storage and then
 * sent: by email or MMS to a picked contact, through a filtered share chooser, or as a Facebook
 * wall post. A fake contacts provider answers contact picks, and `handles` registers fake
 * activities so the app's intent queries find targets. `waitFor` pumps the main looper until
 * background work finishes. Most tests begin with `openSmiley`, and wall posts are confirmed by
 * counting entries in the server's feed JSON before and after.
 */
package com.telvaren.smileycentral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendingTest extends ServerTest {

	/** The contacts provider: contact id -> emails, and phones as {number, type, display name}. */
	public static class Contacts extends ContentProvider {
		/**
		 * Indexed by contact id, so index 0 is unused. Id 4 holds one empty string, which lets a
		 * test check that an empty email is not offered.
		 */
		static final String[][] EMAILS = {{}, {"ann@example.com"}, {}, {"cara@example.com"}, {""}};
		/**
		 * Each row is {number, type as a string, display name}; query parses the type back to an
		 * int. Id 3 has no phone, and id 4 has only a work number.
		 */
		static final String[][][] PHONES = {{}, {{"555-0100", "" + Phone.TYPE_HOME, "Ann Lee"}, {"555-0101", "" + Phone.TYPE_MOBILE, "Ann Lee"}},
				{{"555-0202", "" + Phone.TYPE_MOBILE, "Bob Stone"}}, {}, {{"555-0400", "" + Phone.TYPE_WORK, "Dan Roe"}}};

		/**
		 * Projection, selection and sort are ignored, and args[0] is read as the contact id. An id
		 * outside 0..4 throws ArrayIndexOutOfBoundsException, and null args throws
		 * NullPointerException.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			int id = Integer.parseInt(args[0]);
			// Any URI other than the Email content URI gets the phone columns.
			boolean emails = uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
			MatrixCursor c = new MatrixCursor(emails ? new String[] {"contact_id", "data1"}
					: new String[] {"contact_id", Phone.NUMBER, Phone.TYPE, Phone.DISPLAY_NAME});
			if (emails)
				for (String e : EMAILS[id]) c.addRow(new Object[] {id, e});
			else
				for (String[] p : PHONES[id]) c.addRow(new Object[] {id, p[0], Integer.parseInt(p[1]), p[2]});
			return c;
		}
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		/**
		 * Insert, delete and update change nothing, so the data above stays the same across tests.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private ShadowPackageManager pm;

	@Before
	public void setUp() {
		// Resets this static before every test so no test depends on a value left by an earlier
		// one.
		Utility.PAYCHANNEL = 0;
		// Registering under the contacts authority makes ContactsContract URIs resolve to the
		// Contacts provider above.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Telephony is on by default; shareBranches turns it off to reach the no-messaging alert.
		pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	/**
	 * Tries up to 250 times with a 20 ms sleep, so it gives up after roughly five seconds. Each
	 * round first idles the main looper so results posted back from worker threads get to run. The
	 * final assert fails the test if the condition never became true.
	 */
	private static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 250 && !cond.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(cond.call());
	}

	/** Launches the app, then opens smiley 1001 as the app's grids do, and waits for its details. */
	private GifActivity openSmiley() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The main activity is set up from the package's launch intent before GifActivity opens
		// with smileyID 1001.
		Robolectric.buildActivity(SmileyCentralActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		final GifActivity gif = Robolectric.buildActivity(GifActivity.class,
				new Intent(app, GifActivity.class).putExtra("smileyID", 1001)).setup().get();
		// The name appears only after the smiley's details arrive from the server, so this wait
		// also covers the network fetch.
		waitFor(() -> "Happy Face".equals(((TextView) gif.findViewById(R.id.gifname)).getText().toString()));
		return gif;
	}

	private void handles(String pkg, String action) throws Exception {
		ComponentName c = new ComponentName(pkg, pkg + ".Send");
		pm.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(action);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataType("image/*");
		pm.addIntentFilterForActivity(c, f);
	}

	/**
	 * Where the app is expected to save the downloaded GIF.
	 */
	private static File gifFile() {
		return new File(Environment.getExternalStorageDirectory(), "SmileyCentral/1001.gif");
	}

	/** Taps Contact and answers the picker with the given contact. */
	private Intent pickContact(GifActivity gif, long contactId) throws Exception {
		gif.findViewById(R.id.bContact).performClick();
		// The picker is started only after the GIF download, so the test has to wait for it.
		waitFor(() -> shadowOf(gif).peekNextStartedActivityForResult() != null);
		IntentForResult picker = shadowOf(gif).getNextStartedActivityForResult();
		// A start for result is recorded in both queues. Draining the plain queue here means the
		// final call returns the intent that follows the pick, not the picker itself.
		shadowOf(gif).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
		// The result carries the contact's URI with the id appended, which the Contacts provider
		// above resolves by that id.
		shadowOf(gif).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
		// Returns null when the app shows a dialog instead of starting an activity.
		return shadowOf(gif).getNextStartedActivity();
	}

	private static String get(String url) throws Exception {
		// The \A delimiter makes the whole body a single token; an empty body yields "".
		Scanner s = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/** The posts of smiley 1001 that the graph stand-in keeps for a wall. */
	private static int postsOnWall(String wall) throws Exception {
		// Only posts whose caption and link match smiley 1001 count, and tests compare counts
		// before and after. Because the server persists for the whole class, absolute counts would
		// not be reliable.
		JSONArray posts = new JSONObject(get("http://localhost:8089/graph/" + wall + "/feed")).getJSONArray("data");
		int n = 0;
		for (int i = 0; i < posts.length(); i++)
			if ("Happy Face".equals(posts.getJSONObject(i).optString("caption"))
					&& posts.getJSONObject(i).optString("link").endsWith("/image/smiley/1001.gif")) n++;
		return n;
	}

	@Test
	public void contactWithEmailOnlyGetsTheGifByEmail() throws Exception {
		GifActivity gif = openSmiley();
		// The file is absent at the start, so the later read proves that the contact flow
		// downloaded it.
		assertTrue(!gifFile().exists());
		// Contact 3 has an email but no phone, so the email intent starts directly without a
		// choice dialog.
		Intent email = pickContact(gif, 3);
		byte[] saved = Files.readAllBytes(gifFile().toPath());
		// Checks the GIF signature at the start of the saved bytes.
		assertEquals("GIF8", new String(saved, 0, 4, "US-ASCII"));
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] {"cara@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(Uri.fromFile(gifFile()), email.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Something to smile about...", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void contactDataDecidesHowToSend() throws Exception {
		// A SEND_MSG handler must exist for the MMS option to be offered.
		handles("com.example.mms", "android.intent.action.SEND_MSG");
		GifActivity gif = openSmiley();
		// email and a mobile (the home number is left out): a choice list; its last item is the email
		assertNull(pickContact(gif, 1));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Send to Ann Lee by:", shadowOf(d).getTitle());
		assertEquals(Arrays.asList("555-0101", "ann@example.com"), Arrays.asList(shadowOf(d).getItems()));
		// Item 1 is the email entry.
		shadowOf(d).clickOnItem(1);
		assertArrayEquals(new String[] {"ann@example.com"}, shadowOf(gif).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
		// mobile only: the MMS choice, sending through the SEND_MSG handler
		assertNull(pickContact(gif, 2));
		d = ShadowAlertDialog.getLatestAlertDialog();
		// The title includes the phone type label of the only number.
		assertEquals("Send to Bob Stone by Mobile:", shadowOf(d).getTitle());
		// Clicking the MMS choice starts an intent that carries the number as the "address" extra
		// and the saved GIF as the stream.
		shadowOf(d).clickOnItem(0);
		Intent mms = shadowOf(gif).getNextStartedActivity();
		assertEquals("android.intent.action.SEND_MSG", mms.getAction());
		assertEquals("555-0202", mms.getStringExtra("address"));
		assertEquals(Uri.fromFile(gifFile()), mms.getParcelableExtra(Intent.EXTRA_STREAM));
		// an empty email and a work number only: the Oops alert
		assertNull(pickContact(gif, 4));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Oops"));
	}

	/** The chooser's target packages: its main intent last, after the initial intents. */
	private static List<Intent> targets(Intent chooser) {
		// The initial intents come first and the chooser's main intent is added last, which keeps
		// the order the app built.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		List<Intent> all = new ArrayList<Intent>();
		for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) all.add((Intent) p);
		all.add((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
		return all;
	}

	private static List<String> packages(List<Intent> intents) {
		List<String> p = new ArrayList<String>();
		// Keeps list order so tests can assert the exact sequence of target packages.
		for (Intent i : intents) p.add(i.getPackage());
		return p;
	}

	@Test
	public void shareOpensChooserWithoutFacebook() throws Exception {
		// Four send handlers are registered. The assertion below expects both packages with
		// "facebook" in their names to be dropped, and the rest to stay in registration order.
		handles("com.facebook.katana", Intent.ACTION_SEND);
		handles("com.example.mail", Intent.ACTION_SEND);
		handles("com.example.facebookish", Intent.ACTION_SEND);
		handles("com.example.photos", Intent.ACTION_SEND);
		GifActivity gif = openSmiley();
		// Clearing the log means the log check below only sees entries written by this share.
		ShadowLog.clear();
		gif.findViewById(R.id.bShare).performClick();
		waitFor(() -> shadowOf(gif).peekNextStartedActivity() != null);
		List<Intent> targets = targets(shadowOf(gif).getNextStartedActivity());
		assertEquals(Arrays.asList("com.example.mail", "com.example.photos"), packages(targets));
		assertEquals(Uri.fromFile(gifFile()), targets.get(0).getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(gifFile().exists());
		// Requires a log entry under this tag that begins with "Share " and carries the SHARE and
		// 1001 fields.
		assertTrue(ShadowLog.getLogsForTag("MMUnifiedLogging").stream().anyMatch(l -> l.msg.startsWith("Share ")
				&& l.msg.contains("anxmc=SHARE") && l.msg.contains("anxai=1001")));
	}

	@Test
	public void shareBranches() throws Exception {
		GifActivity gif = openSmiley();
		// no telephony: the alert, nothing started
		pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		gif.findViewById(R.id.bShare).performClick();
		assertEquals("This device doesn't support messaging.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(gif).getNextStartedActivity());
		// a SEND_MSG handler: Message or Others
		pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		handles("com.example.mms", "android.intent.action.SEND_MSG");
		handles("com.facebook.katana", Intent.ACTION_SEND);
		// The chooser should list only the gm package. The mms package handles only SEND_MSG, and
		// the katana package is filtered out.
		handles("com.google.android.gm", Intent.ACTION_SEND);
		gif.findViewById(R.id.bShare).performClick();
		// The dialog appears only after the GIF is ready, so the test waits for its title.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Share by".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Message", "Others"), Arrays.asList(shadowOf(d).getItems()));
		shadowOf(d).clickOnItem(0);
		assertEquals("android.intent.action.SEND_MSG", shadowOf(gif).getNextStartedActivity().getAction());
		// Others: the filtered chooser; Gmail gets the subject
		shadowOf(d).clickOnItem(1);
		List<Intent> targets = targets(shadowOf(gif).getNextStartedActivity());
		assertEquals(Arrays.asList("com.google.android.gm"), packages(targets));
		// Only the gm target is given the subject extra.
		assertEquals("Something to smile about...", targets.get(0).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void facebookSignInThenPostToMyWallAndAFriendsWall() throws Exception {
		GifActivity gif = openSmiley();
		// Counts taken up front allow for posts already left on the shared server by earlier
		// tests.
		int mine = postsOnWall("me"), bobs = postsOnWall("100002");
		// With no stored token, the first tap shows a login prompt. Its positive button opens a
		// sign-in dialog, and Sign in stores access_token in the activity's private preferences.
		gif.findViewById(R.id.bFacebook).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please login to facebook for the first time.", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog that the click posted become the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sign in", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gif.getPreferences(Activity.MODE_PRIVATE).getString("access_token", null) != null);

		gif.findViewById(R.id.bFacebook).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Post on Facebook", shadowOf(d).getTitle());
		// Item 0 posts to the user's own wall; item 1 opens friend selection.
		shadowOf(d).clickOnItem(0);
		waitFor(() -> postsOnWall("me") == mine + 1);

		gif.findViewById(R.id.bFacebook).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The friend list is fetched before its dialog appears, hence the wait.
		waitFor(() -> "Select A Friend".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Ann Lee", "Bob Stone", "Cara Diaz"), Arrays.asList(shadowOf(d).getItems()));
		// Item 1 maps to the wall of uid 100002.
		shadowOf(d).clickOnItem(1);
		waitFor(() -> postsOnWall("100002") == bobs + 1);
	}

	@Test
	public void friendsViewListsFriendsAndPostsToTheTappedOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The friends array from the server is passed to the view as the API_RESPONSE extra.
		String friends = new JSONObject(get("http://localhost:8089/graph/me/friends")).getJSONArray("data").toString();
		Intent intent = new Intent(app, FriendsView.class).putExtra("API_RESPONSE", friends).putExtra("imageName", "Happy Face")
				.putExtra("imageSrc", "http://localhost:8089/image/smiley/1001.gif").putExtra("previewSrc", "http://localhost:8089/image/preview/1001.gif");
		FriendsView view = Robolectric.buildActivity(FriendsView.class, intent).setup().get();
		WebView wv = (WebView) view.findViewById(R.id.webView1);
		// The view writes the page to its files directory and loads it from there.
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("/files/fbfriends.html"));
		String page = new String(Files.readAllBytes(new File(view.getFilesDir(), "fbfriends.html").toPath()), "UTF-8");
		// Each friend gets a clickOnAndroid(uid) call and a paragraph with the name.
		assertTrue(page.contains("clickOnAndroid(100001)") && page.contains("<p>Ann Lee</p>") && page.contains("<p>Cara Diaz</p>"));

		int caras = postsOnWall("100003");
		((FriendsView.CustomJaveScriptInterface) shadowOf(wv).getJavascriptInterface("custom")).clickOnAndroid(100003L);
		waitFor(() -> "Message posted on the wall.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(caras + 1, postsOnWall("100003"));

		// a name beyond ASCII reads back in the charset that the page declares
		String accented = "[{\"uid\":100004,\"name\":\"Jos\u00e9 N\u00fa\u00f1ez\",\"pic_square\":\"http://localhost:8089/image/preview/1001.gif\"}]";
		view = Robolectric.buildActivity(FriendsView.class, new Intent(intent).putExtra("API_RESPONSE", accented)).setup().get();
		byte[] bytes = Files.readAllBytes(new File(view.getFilesDir(), "fbfriends.html").toPath());
		// Reads the bytes as ASCII to find the charset declared in the page, then decodes with it.
		// This passes only if the page's bytes match what it declares.
		String charset = new String(bytes, "US-ASCII").replaceAll("(?s).*charset=([\\w-]+).*", "$1");
		assertTrue(new String(bytes, charset).contains("<p>Jos\u00e9 N\u00fa\u00f1ez</p>"));

		// an empty array: no page, no bridge, and Cancel still leaves
		view = Robolectric.buildActivity(FriendsView.class, new Intent(intent).putExtra("API_RESPONSE", "[]")).setup().get();
		wv = (WebView) view.findViewById(R.id.webView1);
		assertNull(shadowOf(wv).getLastLoadedUrl());
		assertNull(shadowOf(wv).getJavascriptInterface("custom"));
		view.findViewById(R.id.bCancel).performClick();
		assertTrue(view.isFinishing());
	}

	@Test
	public void aGifThatFailsToDownloadIsNeitherSharedNorSentNorKept() throws Exception {
		handles("com.example.mail", Intent.ACTION_SEND);
		// Builds a file-based host whose smiley/1001 entry points imageSrc at a URL that breaks
		// off mid-transfer.
		File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "host");
		new File(root, "smiley").mkdirs();
		Files.write(new File(root, "smiley/1001").toPath(), ("{\"response\":{\"smiley\":{\"id\":1001,\"name\":\"Happy Face\",\"imageSrc\":\""
				+ brokenOffUrl() + "\",\"previewSrc\":\"http://localhost:8089/image/preview/1001.gif\"}}}").getBytes("UTF-8"));
		// The host is a static, so it is restored in finally to keep later tests on the server.
		SmileyCentralApplication.smileyApiHost = "file:" + root;
		try {
			GifActivity gif = openSmiley();
			for (int button : new int[] {R.id.bShare, R.id.bContact}) {
				gif.findViewById(button).performClick();
				Dialog loading = ShadowDialog.getLatestDialog();
				// The loading dialog closes once the download attempt ends.
				waitFor(() -> !loading.isShowing());
				assertNull(shadowOf(gif).getNextStartedActivity());
				// Neither button may start an activity, and the partial GIF must not remain on
				// disk.
				assertTrue(!gifFile().exists());
			}
		} finally {
			SmileyCentralApplication.smileyApiHost = "http://localhost:8089";
		}
	}
}
