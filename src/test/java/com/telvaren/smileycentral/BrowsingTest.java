/*
 * Drives the browsing screens through Robolectric, starting from the launcher activity. Helpers
 * tap views and list rows, and call the web pages' JavaScript click handler by reflection. They
 * poll until a screen has written and loaded its HTML page, then read that page back as a grid of
 * smiley ids. Stored state is read from the recent and favorite tables as compact strings.
 * Utility's statics are reset before each test and the host, URL and network are restored after
 * it, because shared static state would otherwise carry from one test into the next.
 */
package com.telvaren.smileycentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The browsing screens from the app's start: Smileys tab, one smiley, favorites, recents, popular, search, offline. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends ServerTest {
	/**
	 * Expected image URLs are built from this host, and restore() points the app back at it.
	 */
	private static final String HOST = "http://localhost:8089";
	/**
	 * This is the alert shown when the favorites table is empty; confirming it opens Most Popular.
	 */
	private static final String EMPTY_PROMPT = "You don't appear to have any favorite smileys. But smile! Check out our most popular smileys!";
	private Application app;
	private ConnectivityManager cm;
	private NetworkInfo online;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The starting network info is saved so that restore() can undo the offline test's
		// setActiveNetworkInfo(null).
		online = cm.getActiveNetworkInfo();
		Utility.query = "";
		Utility.pd = null;
	}

	@After
	public void restore() {
		SmileyCentralApplication.smileyApiHost = HOST;
		// gifsApiHostUrl was built from smileyApiHost when Utility loaded, so it has to be reset
		// on its own.
		Utility.gifsApiHostUrl = HOST + "/category/";
		shadowOf(cm).setActiveNetworkInfo(online);
	}

	private SmileyCentralActivity home() {
		// The launch intent comes from the package manager, so the screen opened is the one the
		// manifest marks as the launcher. setup() runs it through create, start and resume.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(SmileyCentralActivity.class, launch).setup().get();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Intent intent) throws Exception {
		// The intent must name its component explicitly. A null intent, such as a tap that started
		// nothing, fails here with NullPointerException.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Taps a view; returns the screen it started, or null. */
	private Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started screen or null.
		return shadowOf(a).getNextStartedActivity();
	}

	private Intent row(ListView list, int position) {
		// The item is clicked without a row view, with the position also used as the id. Nothing
		// is idled, because the click starts the screen directly.
		list.performItemClick(null, position, position);
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	/** The tab bar's More, then a row of its list (0 Most Recent, 1 Most Popular). */
	private Intent more(Activity tabScreen, int position) throws Exception {
		return row(((MoreActivity) open(tap(tabScreen, R.id.bMore))).getListView(), position);
	}

	/** What a tap on a page cell does: window.custom.clickOnAndroid(id). */
	private Intent cell(Activity a, int webView, int smileyId) throws Exception {
		// This fetches the object the page's WebView exposes under the name "custom", the same one
		// a page cell calls from JavaScript.
		Object custom = shadowOf((WebView) a.findViewById(webView)).getJavascriptInterface("custom");
		Method click = custom.getClass().getMethod("clickOnAndroid", int.class);
		// setAccessible allows the call even when the interface's class is not public.
		click.setAccessible(true);
		click.invoke(custom, smileyId);
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is polled up to 250 times, 20 ms apart, about 5 s in all. Each pass idles
		// the main looper, so main-thread callbacks of background loads get delivered.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", done.call());
	}

	private void waitForPage(Activity a, int webView, String name) throws Exception {
		// The page counts as ready once the WebView's last URL is the named file in the app's
		// files directory.
		waitFor(() -> loaded(a, webView).endsWith("/files/" + name));
	}

	private String loaded(Activity a, int webView) {
		// String.valueOf turns a missing URL into "null", so endsWith checks work before anything
		// has loaded.
		return String.valueOf(shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl());
	}

	private String page(String name) throws Exception {
		File f = app.getFileStreamPath(name);
		// ISO-8859-1 maps every byte to one character, so any file decodes without error. A
		// missing file gives null, and tests use that to detect that a deleted page has been
		// rewritten.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : null;
	}

	/** A page's grid as smiley ids, rows split by "/", rows without cells left out: "1,2,3/4". */
	private String grid(String html) {
		String out = "";
		// The text before the first <tr> also forms a chunk, but it is dropped when it holds no
		// cells. For example, "<tr>…clickOnAndroid(1)…clickOnAndroid(2)<tr>…clickOnAndroid(3)"
		// gives "1,2/3".
		for (String tr : html.split("<tr>")) {
			Matcher m = Pattern.compile("clickOnAndroid\\((\\d+)\\)").matcher(tr);
			String cells = "";
			while (m.find())
				cells += (cells.isEmpty() ? "" : ",") + m.group(1);
			if (!cells.isEmpty())
				out += (out.isEmpty() ? "" : "/") + cells;
		}
		return out;
	}

	private String rows(String sql) {
		Cursor c = Utility.smileyDB.rawQuery(sql, null);
		String out = "";
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				out += c.getString(i) + (i + 1 < c.getColumnCount() ? " " : ";");
		c.close();
		return out;
	}

	private GifActivity viewSmiley(Intent intent) throws Exception {
		GifActivity gif = open(intent);
		waitForPage(gif, R.id.wvGif, "gif.html");
		return gif;
	}

	private boolean favorite(GifActivity gif) {
		// The add-favorite button's selected state shows whether the open smiley is a favorite.
		return gif.findViewById(R.id.bAddFavorite).isSelected();
	}

	private void confirm(String message) {
		// This checks the newest alert's text, presses its positive button, then idles so the
		// resulting work runs.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void smileysTabListsFreeCategoriesAndOpensGridAndSmiley() throws Exception {
		// 20080461 is the Faces category the app sends for row 0 of the list.
		SmileysActivity smileys = open(tap(home(), R.id.bSmileys));
		waitFor(() -> smileys.getListAdapter().getCount() == 3);
		assertEquals("Animals", smileys.getListAdapter().getItem(1));
		Intent faces = row(smileys.getListView(), 0);
		assertEquals(20080461, faces.getIntExtra("subcatId", 0));
		assertEquals("Faces", faces.getStringExtra("subcatName"));

		GifsFreeActivity grid = open(faces);
		waitForPage(grid, R.id.webView1, "freeSmileys.html");
		String html = page("freeSmileys.html");
		// Ids listed in Utility.freeSmileysMap (1001 to 1003) are drawn from bundled assets; the
		// others use the server's preview URL.
		assertEquals("1001,1002,1004", grid(html));
		assertTrue(html.contains("<img src=file:///android_asset/1001.gif onClick"));
		assertTrue(html.contains("<img src=file:///android_asset/1002.gif onClick"));
		assertTrue(html.contains("<img src=\"" + HOST + "/image/preview/1004.gif\" onClick"));

		Intent smiley = cell(grid, R.id.webView1, 1004);
		assertEquals(GifActivity.class.getName(), smiley.getComponent().getClassName());
		assertEquals(1004, smiley.getIntExtra("smileyID", 0));
	}

	@Test
	public void oneSmileyShowsNameAndGifAndGoesIntoRecents() throws Exception {
		// Smileys, then More, then row 1 opens Most Popular.
		MostPopularActivity popular = open(more(open(tap(home(), R.id.bSmileys)), 1));
		waitForPage(popular, R.id.webView1, "mostpopular.html");
		GifActivity gif = viewSmiley(cell(popular, R.id.webView1, 1003));
		assertEquals("Happy Cat", ((TextView) gif.findViewById(R.id.gifname)).getText().toString());
		assertTrue(page("gif.html").contains("src=\"" + HOST + "/image/smiley/1003.gif\""));
		// Viewing a smiley stores one recent row holding its id, full image URL, preview URL and
		// name.
		assertEquals("1003 " + HOST + "/image/smiley/1003.gif " + HOST + "/image/preview/1003.gif Happy Cat;",
				rows("SELECT * FROM tbl_recent"));
	}

	@Test
	public void favoritesAddRemoveGridClearAndEmptyPrompt() throws Exception {
		SmileyCentralActivity home = home();
		FavoriteActivity empty = open(tap(home, R.id.bFavorites));
		// With no favorites, the blank asset page loads and the prompt appears; confirming it
		// starts Most Popular.
		assertEquals("file:///android_asset/FavoriteBlank.html", loaded(empty, R.id.webView1));
		confirm(EMPTY_PROMPT);
		MostPopularActivity popular = open(shadowOf(empty).getNextStartedActivity());
		waitForPage(popular, R.id.webView1, "mostpopular.html");

		GifActivity gif = viewSmiley(cell(popular, R.id.webView1, 1003));
		assertFalse(favorite(gif));
		gif.findViewById(R.id.bAddFavorite).performClick();
		assertTrue(favorite(gif));
		// Adding a favorite asks for no confirmation, but removing one does, as the steps below
		// show.
		assertEquals("1003 Happy Cat;", rows("SELECT imageId, imageName FROM tbl_favorite"));

		// The controller is kept so that the screen can be paused, stopped and restarted later.
		ActivityController<FavoriteActivity> favorites = Robolectric.buildActivity(FavoriteActivity.class, tap(home, R.id.bFavorites)).setup();
		assertEquals("1003", grid(page("favorite.html")));
		gif = viewSmiley(cell(favorites.get(), R.id.webView1, 1003));
		assertTrue(favorite(gif));
		gif.findViewById(R.id.bAddFavorite).performClick();
		confirm("Are you sure you want to remove this Smiley from your favorites?");
		assertFalse(favorite(gif));
		assertEquals("", rows("SELECT * FROM tbl_favorite"));
		gif.findViewById(R.id.bAddFavorite).performClick();
		assertTrue(favorite(gif));

		// Back on Favorites: a fresh screen rebuilds the grid and the old one ends.
		favorites.pause().stop().restart();
		assertTrue(favorites.get().isFinishing());
		FavoriteActivity fresh = open(shadowOf(favorites.get()).getNextStartedActivity());
		assertEquals("1003", grid(page("favorite.html")));
		fresh.findViewById(R.id.bClear).performClick();
		confirm("Are you sure you want to remove these Smileys from your favorites?");
		assertEquals("", rows("SELECT * FROM tbl_favorite"));
		assertEquals("file:///android_asset/FavoriteBlank.html", loaded(fresh, R.id.webView1));
		confirm(EMPTY_PROMPT);
		assertEquals(MostPopularActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mostPopularAndRefreshMostRecentNewestFirstAndClear() throws Exception {
		SmileysActivity smileys = open(tap(home(), R.id.bSmileys));
		MostRecentActivity recent = open(more(smileys, 0));
		assertEquals("file:///android_asset/MostRecentBlank.html", loaded(recent, R.id.webView1));

		MostPopularActivity popular = open(more(smileys, 1));
		waitForPage(popular, R.id.webView1, "mostpopular.html");
		assertEquals("1001,1003,2001/2103,2201,2302/2403,1007", grid(page("mostpopular.html")));
		// The page is deleted first, so its reappearance shows that Refresh wrote it again.
		app.deleteFile("mostpopular.html");
		popular.findViewById(R.id.bRefresh).performClick();
		waitFor(() -> page("mostpopular.html") != null);
		assertEquals("1001,1003,2001/2103,2201,2302/2403,1007", grid(page("mostpopular.html")));

		for (int id : new int[] { 1003, 1001, 1003 })
			viewSmiley(cell(popular, R.id.webView1, id));
		recent = open(more(smileys, 0));
		assertTrue(loaded(recent, R.id.webView1).endsWith("/files/mostrecent.html"));
		assertEquals("1003,1001", grid(page("mostrecent.html")));
		recent.findViewById(R.id.bClear).performClick();
		confirm("Are you sure to delete these most recent smileys?");
		assertEquals("", rows("SELECT * FROM tbl_recent"));
		assertEquals("file:///android_asset/MostRecentBlank.html", loaded(recent, R.id.webView1));
	}

	@Test
	public void searchFromHomeAgainFromSearchScreenEmptyFetchesNothing() throws Exception {
		SmileyCentralActivity home = home();
		EditText homeBox = (EditText) home.findViewById(R.id.editText1);
		homeBox.setText("happy");
		// The word typed in the home box shows up in the search screen's own box.
		SearchActivity search = open(tap(home, R.id.bSearch));
		waitForPage(search, R.id.webView1, "search.html");
		EditText box = (EditText) search.findViewById(R.id.editText1);
		assertEquals("happy", box.getText().toString());
		assertEquals("1001,1003,2103/2403", grid(page("search.html")));

		app.deleteFile("search.html");
		box.setText("cat");
		search.findViewById(R.id.bSearch2).performClick();
		waitFor(() -> page("search.html") != null);
		assertEquals("1003,2001,2002/2003", grid(page("search.html")));
		assertEquals(2002, cell(search, R.id.webView1, 2002).getIntExtra("smileyID", 0));

		app.deleteFile("search.html");
		// An empty query must start no fetch. After a short wait nothing has been loaded and no
		// page has been written.
		homeBox.setText("");
		SearchActivity none = open(tap(home, R.id.bSearch));
		none.findViewById(R.id.bSearch2).performClick();
		Thread.sleep(300);
		idle();
		assertNull(shadowOf((WebView) none.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertNull(page("search.html"));
	}

	/** Opens a screen with no network: the blank page (where it has one) and a new offline popup. */
	private <T extends Activity> T offline(Intent intent, int webView) throws Exception {
		// The newest dialog from before is noted so that a newly shown popup can be told apart
		// from it.
		Dialog before = ShadowDialog.getLatestDialog();
		T screen = open(intent);
		if (webView != 0)
			assertEquals("file:///android_asset/blank.html", loaded(screen, webView));
		stillNoConnection(before);
		return screen;
	}

	private void stillNoConnection(Dialog before) {
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup != before && popup.isShowing());
		// Refresh while still offline shows a toast and keeps the popup open.
		popup.findViewById(R.id.bRefresh).performClick();
		assertEquals("Still no connection", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
	}

	@Test
	public void offlineScreensShowBlankPageAndPopupWhoseRefreshRelaunchesOnline() throws Exception {
		SmileyCentralActivity home = home();
		// A null active network makes Utility.isOnline return false.
		shadowOf(cm).setActiveNetworkInfo(null);
		SmileysActivity smileys = offline(tap(home, R.id.bSmileys), 0);
		assertEquals(0, smileys.getListAdapter().getCount());
		offline(more(smileys, 0), R.id.webView1);
		MostPopularActivity popular = offline(more(smileys, 1), R.id.webView1);
		offline(tap(home, R.id.bFavorites), R.id.webView1);
		((EditText) home.findViewById(R.id.editText1)).setText("happy");
		offline(tap(home, R.id.bSearch), R.id.webView1);

		GifsFreeActivity free = open(new Intent(app, GifsFreeActivity.class).putExtra("subcatId", 20080461).putExtra("subcatName", "Faces"));
		// The free grid loads its asset page even offline, but a tap on a cell starts nothing and
		// shows the popup.
		assertEquals("file:///android_asset/freeSmileys.html", loaded(free, R.id.webView1));
		Dialog before = ShadowDialog.getLatestDialog();
		assertNull(cell(free, R.id.webView1, 1001));
		stillNoConnection(before);

		GifActivity gif = offline(new Intent(app, GifActivity.class).putExtra("smileyID", 1001), R.id.wvGif);
		shadowOf(cm).setActiveNetworkInfo(online);
		// Once the network is back, the popup's Refresh ends the offline screen and starts it
		// again, and the new screen loads normally.
		ShadowDialog.getLatestDialog().findViewById(R.id.bRefresh).performClick();
		assertTrue(gif.isFinishing());
		gif = viewSmiley(shadowOf(gif).getNextStartedActivity());
		assertEquals("Happy Face", ((TextView) gif.findViewById(R.id.gifname)).getText().toString());
		// Back online, a screen opened offline loads on its own Refresh.
		popular.findViewById(R.id.bRefresh).performClick();
		waitForPage(popular, R.id.webView1, "mostpopular.html");
	}

	private ContentValues smiley(int id) {
		ContentValues v = new ContentValues();
		v.put("imageId", id);
		v.put("imageSrc", HOST + "/image/smiley/" + id + ".gif");
		v.put("previewSrc", HOST + "/image/preview/" + id + ".gif");
		v.put("imageName", "Smiley " + id);
		return v;
	}

	private void store(String table, int... ids) {
		// The table is cleared first, then the rows are inserted in the order given, each named
		// "Smiley <id>".
		Utility.smileyDB.delete(table, null, null);
		for (int id : ids)
			Utility.smileyDB.insert(table, null, smiley(id));
	}

	@Test
	public void gridsHoldThreeSmileysPerRow() throws Exception {
		store("tbl_favorite", 1001, 1002, 1003, 1004, 1005, 1006, 1007);
		open(new Intent(app, FavoriteActivity.class));
		// Seven favorites fill two full rows of three and a third row of one.
		assertEquals("1001,1002,1003/1004,1005,1006/1007", grid(page("favorite.html")));
		store("tbl_recent", 1001, 1002, 1003);
		open(new Intent(app, MostRecentActivity.class));
		// Recents appear in the reverse of their insertion order.
		assertEquals("1003,1002,1001", grid(page("mostrecent.html")));
		GifsFreeActivity love = open(new Intent(app, GifsFreeActivity.class).putExtra("subcatId", 20080463).putExtra("subcatName", "Love"));
		waitForPage(love, R.id.webView1, "freeSmileys.html");
		assertEquals("1007,1008", grid(page("freeSmileys.html")));
	}

	@Test
	public void recentsListEachSmileyOnceAtItsLatestViewAndFavoritesMatchById() throws Exception {
		store("tbl_recent", 1001, 1002, 1001, 1004, 1002);
		open(new Intent(app, MostRecentActivity.class));
		// Each smiley is placed at its latest view. 1002 was last seen fifth, 1004 fourth and 1001
		// third, which gives "1002,1004,1001".
		assertEquals("1002,1004,1001", grid(page("mostrecent.html")));

		store("tbl_favorite", 1001, 1004, 1007);
		assertFalse(favorite(open(new Intent(app, GifActivity.class).putExtra("smileyID", 1002))));
		GifActivity gif = viewSmiley(new Intent(app, GifActivity.class).putExtra("smileyID", 1004));
		assertTrue(favorite(gif));
		gif.findViewById(R.id.bAddFavorite).performClick();
		confirm("Are you sure you want to remove this Smiley from your favorites?");
		// Removing 1004 deletes only the row with that id.
		assertEquals("1001;1007;", rows("SELECT imageId FROM tbl_favorite"));
	}

	private void serve(File root, String path, String json) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		// Each reply is written as a file under root, so that a "file:" host serves it without a
		// network.
		Files.write(f.toPath(), json.getBytes("UTF-8"));
	}

	@Test
	public void failedLoadsShowNoStalePageAndRefreshReadsTheNewReply() throws Exception {
		// AsyncTask work then runs at once on the submitting thread, so idle() alone completes
		// each load.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		File root = new File(app.getCacheDir(), "host");
		// Both the host and gifsApiHostUrl are repointed, because the latter was fixed when
		// Utility loaded.
		SmileyCentralApplication.smileyApiHost = "file:" + root;
		String empty = "{\"response\":{\"status\":200,\"totalResults\":0,\"entry\":[]}}";
		serve(root, "category/20080452/smileys", empty);
		serve(root, "category/20080461/smileys", "{\"response\":{\"totalResults\":2,\"entry\":[{\"smiley\":{\"id\":1001}},{\"smiley\":{\"id\":1004}}]}}");
		serve(root, "search", empty);
		Utility.gifsApiHostUrl = "file:" + root + "/category/";
		serve(root, "category/20090104/smileys", empty);

		// A page left over from before must not be shown after a failed load; the blank asset page
		// is expected instead.
		Files.write(app.getFileStreamPath("mostpopular.html").toPath(), "<html>last</html>".getBytes());
		MostPopularActivity popular = open(new Intent(app, MostPopularActivity.class));
		idle();
		assertEquals("file:///android_asset/blank.html", loaded(popular, R.id.webView1));

		Files.write(app.getFileStreamPath("gifs.html").toPath(), "<html>last</html>".getBytes());
		GifsActivity sports = open(new Intent(app, GifsActivity.class).putExtra("subcatId", 20090104).putExtra("subcatName", "Sports Pack"));
		idle();
		assertEquals("file:///android_asset/blank.html", loaded(sports, R.id.webView1));

		GifsFreeActivity faces = open(new Intent(app, GifsFreeActivity.class).putExtra("subcatId", 20080461).putExtra("subcatName", "Faces"));
		idle();
		assertEquals("file:///android_asset/freeSmileys.html", loaded(faces, R.id.webView1));

		// A smiley that fails to load is not recorded; Refresh then reads each new reply.
		serve(root, "smiley/1001", "{\"response\":{}}");
		GifActivity gif = open(new Intent(app, GifActivity.class).putExtra("smileyID", 1001));
		idle();
		assertEquals("file:///android_asset/blank.html", loaded(gif, R.id.wvGif));
		assertEquals("", rows("SELECT * FROM tbl_recent"));
		// Each pass writes a new name and presses Refresh, so the name shown proves that the new
		// reply was read.
		for (String name : new String[] { "Happy Face", "Happier Face" }) {
			serve(root, "smiley/1001", "{\"response\":{\"smiley\":{\"id\":1001,\"name\":\"" + name
					+ "\",\"imageSrc\":\"" + HOST + "/image/smiley/1001.gif\",\"previewSrc\":\"" + HOST + "/image/preview/1001.gif\"}}}");
			gif.findViewById(R.id.bRefresh).performClick();
			idle();
			assertEquals(name, ((TextView) gif.findViewById(R.id.gifname)).getText().toString());
		}

		Utility.query = "zz";
		SearchActivity search = open(new Intent(app, SearchActivity.class));
		idle();
		// With an empty reply for "zz", the page written says that nothing was found.
		assertTrue(page("search.html").contains("No smileys found for \"zz\""));
		serve(root, "search", "{\"response\":{\"totalResults\":1,\"entry\":[{\"smiley\":{\"id\":1001}}]}}");
		search.findViewById(R.id.bRefresh).performClick();
		idle();
		assertEquals("file:///android_asset/blank.html", loaded(search, R.id.webView1));
	}
}
