/*
 * Exercises the Packs screen against the server on localhost:8089: a pager whose pages hold a
 * bundle and two packs, or up to four packs. It checks thumbnails saved under SmileyCentral/ in
 * external storage, owned overlays, grids opened from owned items, Google and Amazon purchases and
 * the notification buy dialog. The helpers read a page back as a string of ids with overlay
 * letters, checking each thumbnail against the bytes the server serves. Ownership lives in the
 * tbl_ownedpacks table of Utility.smileyDB, which own() writes and owned() reads. serve() swaps
 * the server's data and restoreData() puts it back.
 */
package com.telvaren.smileycentral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.telvaren.smileycentral.iabutil.IabResult;
import com.telvaren.smileycentral.iabutil.Purchase;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PacksTest extends ServerTest {
	private static final String PKG = "com.telvaren.smileycentral";
	/**
	 * The four button slots of a page, in order; tapEach() pairs the nth id in page()'s string
	 * with SLOTS[n].
	 */
	private static final int[] SLOTS = { R.id.ImageButton1, R.id.ImageButton2, R.id.ImageButton3, R.id.ImageButton4 };
	private Application app;
	/**
	 * Set once serve() replaces the server's data, so restoreData() restarts the server on its
	 * default data after the test.
	 */
	private boolean otherData;

	@Before
	public void reset() {
		app = RuntimeEnvironment.getApplication();
		// Channel 0 is the one the Google test runs on; the Amazon test sets 1. The wait below
		// fails the test if loading has not finished in time.
		Utility.PAYCHANNEL = 0;
		Utility.pd = null;
		// The app's start loads every bundle with its packs, which the ownership rules read.
		waitFor(() -> Utility.checkBundlePackLoad(app) && Utility.bundlePackPair.containsKey("20090201"));
	}

	@After
	public void restoreData() throws Exception {
		if (otherData) {
			// The property is cleared before the restart so the server comes back with its default
			// data.
			System.clearProperty("contentserver.data");
			stopServer();
			startServer();
		}
	}

	@Test
	public void packsPagerShowsFeaturedBundlesAndPacksAndRefreshes() throws Exception {
		PacksActivity a = Robolectric.buildActivity(PacksActivity.class, packsIntent()).setup().get();
		// The default data gives three pages: the first two each lead with a bundle followed by
		// two packs, and the last holds one pack.
		assertEquals(3, pager(a).getAdapter().getCount());
		assertEquals("20097609 20073853 20090102", tapEach(a, 0));
		assertEquals("20090201 20090103 20090104", tapEach(a, 1));
		assertEquals("20090105", tapEach(a, 2));

		// With one bundle and nine packs, page 0 is bundle 31001 followed by packs 30001 and
		// 30002. The seven remaining packs fill pages of four: 30003–30006 and 30007–30009.
		serve(1, 9);
		// Refresh reloads from the server and rebuilds the pages in place.
		a.findViewById(R.id.bRefresh).performClick();
		assertEquals(3, pager(a).getAdapter().getCount());
		assertEquals("31001 30001 30002", tapEach(a, 0));
		assertEquals("30003 30004 30005 30006", tapEach(a, 1));
		assertEquals("30007 30008 30009", tapEach(a, 2));
	}

	@Test
	public void pagerPagesFollowBundleAndPackCounts() throws Exception {
		// Page count follows bundles + ceil((packs − 2 × bundles) / 4): no bundles and eight packs
		// give 0 + 2 pages of four, and one bundle with nine packs gives 1 + ceil(7/4) = 3.
		serve(0, 8);
		PacksActivity a = Robolectric.buildActivity(PacksActivity.class, packsIntent()).setup().get();
		assertEquals(2, pager(a).getAdapter().getCount());
		assertEquals("30001 30002 30003 30004", page(a, 0));
		assertEquals("30005 30006 30007 30008", page(a, 1));

		// Three bundles take two packs each, 6 of the 8, leaving 2 for a fourth page: 3 +
		// ceil(2/4) = 4.
		serve(3, 8);
		a.findViewById(R.id.bRefresh).performClick();
		assertEquals(4, pager(a).getAdapter().getCount());
		assertEquals("31001 30001 30002", page(a, 0));
		assertEquals("31002 30003 30004", page(a, 1));
		assertEquals("31003 30005 30006", page(a, 2));
		assertEquals("30007 30008", page(a, 3));
	}

	@Test
	public void ownedPackOpensItsGridAndSmiley() throws Exception {
		// One owned pack shows the "o" overlay in its slot.
		own(20090104);
		PacksActivity a = Robolectric.buildActivity(PacksActivity.class, packsIntent()).setup().get();
		assertEquals("20090201 20090103 20090104o", page(a, 1));
		// Tapping the owned pack opens its grid with the pack's id and name.
		Intent gifs = tap(a, 1, R.id.ImageButton3);
		assertEquals(GifsActivity.class.getName(), gifs.getComponent().getClassName());
		assertEquals(20090104, gifs.getIntExtra("subcatId", 0));
		assertEquals("Sports Pack", gifs.getStringExtra("subcatName"));

		GifsActivity grid = Robolectric.buildActivity(GifsActivity.class, gifs).setup().get();
		WebView wv = (WebView) grid.findViewById(R.id.webView1);
		// The interface is only there once the grid has loaded, so the test waits for it before
		// reading gifs.html from the files dir.
		waitFor(() -> shadowOf(wv).getJavascriptInterface("custom") != null);
		String html = new String(Files.readAllBytes(new File(grid.getFilesDir(), "gifs.html").toPath()), "UTF-8");
		// Each smiley in the grid calls clickOnAndroid with its id, so the ids in file order are
		// the pack's smileys. Calling the interface as the page's script would opens the
		// single-smiley screen with that id.
		assertEquals("[2301, 2302, 2303]", matches(html, "clickOnAndroid\\((\\d+)\\)").toString());
		((GifsActivity.CustomJaveScriptInterface) shadowOf(wv).getJavascriptInterface("custom")).clickOnAndroid(2302);
		shadowOf(Looper.getMainLooper()).idle();
		Intent smiley = shadowOf(grid).getNextStartedActivity();
		assertEquals(GifActivity.class.getName(), smiley.getComponent().getClassName());
		assertEquals(2302, smiley.getIntExtra("smileyID", 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ownedMarkShowsInThePartOfAPackOnScreen() throws Exception {
		own(20090104);
		PacksActivity a = Robolectric.buildActivity(PacksActivity.class, packsIntent()).setup().get();
		View page = pageView(a, 1);
		View screen = a.getWindow().getDecorView();
		// With native graphics the window is really drawn, so the overlay can be read from pixels.
		// The owned pack in slot 3 shows the mark colour near its top, while the unowned pack in
		// slot 2 does not.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		int mark = Color.rgb(34, 170, 34);
		assertEquals(mark, topPixel(shot, page.findViewById(R.id.ImageButton3)));
		assertFalse(mark == topPixel(shot, page.findViewById(R.id.ImageButton2)));
	}

	@Test
	public void listsThatCannotBeReadLoadNothingAndBrokenThumbnailsAreNotKept() throws Exception {
		// The three list URLs are shared static fields, so they are saved here and restored in
		// finally for later tests.
		String packs = Utility.featuredpackApiUrl, bundles = Utility.featuredBundleApiUrl, all = Utility.bundleApiUrl;
		File root = app.getCacheDir();
		try {
			// a count above the entries that the list holds
			Utility.featuredpackApiUrl = Utility.featuredBundleApiUrl = Utility.bundleApiUrl = list(root, "short", 2, 20090201, "http://localhost:8089/image/thumb/20090201.png");
			// A list whose totalResults claims 2 entries while holding 1 is dropped whole: both
			// totals stay 0 and the all-bundles load reports failure.
			Utility.reloadFeaturedPackBundle(app);
			assertEquals(0, Utility.totalPackResult);
			assertEquals(0, Utility.totalBundleResult);
			assertFalse(new AsyncAllBundlesLoading().doInBackground());
			// thumbnails whose downloads break off
			Utility.featuredpackApiUrl = list(root, "packs", 1, 39002, brokenOffUrl());
			Utility.featuredBundleApiUrl = list(root, "bundles", 1, 39003, brokenOffUrl());
			Utility.reloadFeaturedPackBundle(app);
			// The pack still counts, but no thumbnail file is left behind for either broken
			// download.
			assertEquals(1, Utility.totalPackResult);
			assertFalse(new File(Environment.getExternalStorageDirectory(), "SmileyCentral/39002.png").exists());
			assertFalse(new File(Environment.getExternalStorageDirectory(), "SmileyCentral/39003.png").exists());
		} finally {
			Utility.featuredpackApiUrl = packs;
			Utility.featuredBundleApiUrl = bundles;
			Utility.bundleApiUrl = all;
		}
	}

	/** A file: URL to a category list of one entry that claims count entries. */
	private static String list(File root, String name, int count, int id, String thumbnail) throws Exception {
		JSONObject category = new JSONObject().put("id", id).put("name", "Category " + id).put("categoryThumbnail", thumbnail);
		// The written shape is
		// {"response":{"status":200,"totalResults":count,"entry":[{"category":{id,name,categoryThumbnail}}]}},
		// always with exactly one entry whatever count says.
		JSONObject response = new JSONObject().put("status", 200).put("totalResults", count)
				.put("entry", new JSONArray().put(new JSONObject().put("category", category)));
		File file = new File(root, name);
		Files.write(file.toPath(), new JSONObject().put("response", response).toString().getBytes("UTF-8"));
		return "file:" + file;
	}

	/** The colour drawn an eighth of the way down a button's content, at its middle. */
	private static int topPixel(Bitmap shot, View button) {
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// Content height leaves out padding. With height 100 and 10 px padding top and bottom,
		// content is 80 and the sample sits 10 + 80/8 = 20 px below the button's top, at its
		// horizontal middle, in window coordinates matching the drawn decor view.
		int content = button.getHeight() - button.getPaddingTop() - button.getPaddingBottom();
		return shot.getPixel(at[0] + button.getWidth() / 2, at[1] + button.getPaddingTop() + content / 8);
	}

	@Test
	public void bundleIsOwnedOnlyWhenAllItsPacksAre() throws Exception {
		own(20073853, 20090102, 20090103, 20090104, 20090107);
		PacksActivity a = Robolectric.buildActivity(PacksActivity.class, packsIntent()).setup().get();
		// Owning only some of a bundle's packs is not enough: 20097609 shows no "b" and tapping it
		// starts nothing. 20090201, whose packs are all owned here, shows "b" and opens its grid.
		assertEquals("20097609 20073853o 20090102o", page(a, 0));
		assertEquals("20090201b 20090103o 20090104o", page(a, 1));
		assertNull(tap(a, 0, R.id.ImageButton1));
		assertEquals(20090201, tap(a, 1, R.id.ImageButton1).getIntExtra("subcatId", 0));

		// Owning the last pack of 20097609 and refreshing makes it an owned bundle that opens
		// under its own name.
		own(20090106);
		a.findViewById(R.id.bRefresh).performClick();
		assertEquals("20097609b 20073853o 20090102o", page(a, 0));
		Intent gifs = tap(a, 0, R.id.ImageButton1);
		assertEquals(20097609, gifs.getIntExtra("subcatId", 0));
		assertEquals("Fun Bundle", gifs.getStringExtra("subcatName"));
	}

	@Test
	public void googleChannelEndsUnpaidAndRecordsReportedPurchases() throws Exception {
		PacksActivity a = Robolectric.buildActivity(PacksActivity.class, packsIntent()).setup().get();
		// The purchase helper is not set up here, so tapping the unowned pack logs the steps up to
		// PurchaseNotAvailable. It shows the helper's error in an alert and owns nothing.
		assertNull(tap(a, 0, R.id.ImageButton2));
		assertEquals("[ClickToPurchase, OpenPurchaseDialog, PurchaseNotAvailable]", steps("20073853").toString());
		assertEquals("IAB helper is not set up. Can't perform operation: launchPurchaseFlow",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("[]", owned());

		// The activity's observer is fetched by reflection so purchase results can be fed straight
		// to its listener.
		PurchaseObserver observer = ReflectionHelpers.getField(a, "mPurchaseObserver");
		// Response 1 with "User canceled." records nothing; the two OK results that follow record
		// a pack and a bundle.
		observer.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(1, "User canceled."),
				new Purchase("o0", PKG, "20090105", 0, ""));
		observer.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase("o1", PKG, "20073853", 1, ""));
		observer.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase("o2", PKG, "20090201", 2, ""));
		// A bought bundle is stored as its packs, 20090103, 20090104 and 20090107, not under its
		// own id, while the purchase database keeps both product ids as bought.
		assertEquals("[20073853, 20090103, 20090104, 20090107]", owned());
		List<String> purchased = new ArrayList<String>();
		Cursor c = ((SmileyCentralApplication) app).getPurchaseDatabase().queryAllPurchasedItems();
		while (c.moveToNext())
			purchased.add(c.getString(0));
		c.close();
		assertEquals("[20073853, 20090201]", purchased.toString());
		// The bought pack now opens its grid.
		assertEquals(20073853, tap(a, 0, R.id.ImageButton2).getIntExtra("subcatId", 0));
	}

	@Test
	public void amazonChannelCopiesEntitlementsAndAnswersPurchasesUnpaid() throws Exception {
		Utility.PAYCHANNEL = 1;
		// Stops at resume so the store answers below arrive before visible().
		ActivityController<PacksActivity> ctl = Robolectric.buildActivity(PacksActivity.class, packsIntent())
				.create().start().postCreate(null).resume();
		PacksActivity a = ctl.get();
		// The store's first answers, before the stand-in's: the user, entitled to a pack and a bundle.
		SmileysActivityAmazonObserver store = new SmileysActivityAmazonObserver(a);
		store.onGetUserIdResponse(new GetUserIdResponse("u0", GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, "local-user"));
		store.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("p0", "local-user",
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, new HashSet<Receipt>(Arrays.asList(
						new Receipt(PKG + ".20090105", Item.ItemType.ENTITLED, null),
						new Receipt(PKG + ".20097609", Item.ItemType.ENTITLED, null))),
				new HashSet<String>(), Offset.BEGINNING, false));
		// Entitlements are copied into tbl_ownedpacks: pack 20090105 as itself, and bundle
		// 20097609 as its packs 20073853, 20090102 and 20090106.
		ctl.visible();
		waitFor(() -> owned().equals("[20073853, 20090102, 20090105, 20090106]"));
		// The stand-in's user id and purchase updates then reach update(), which redraws the pages.
		waitFor(() -> {
			try {
				return page(a, 0).equals("20097609b 20073853o 20090102o");
			} catch (AssertionError notYet) {
				return false;
			}
		});

		// On this channel, tapping an unowned pack starts nothing. The failed purchase is logged
		// under Amazon-IAP, only two steps are recorded and nothing is owned.
		assertNull(tap(a, 1, R.id.ImageButton2));
		waitFor(() -> logged("Amazon-IAP", "Failed purchase for request" + PKG + ".20090103"));
		assertEquals("[ClickToPurchase, OpenPurchaseDialog]", steps("20090103").toString());
		assertFalse(owned().contains("20090103"));
		assertNull(shadowOf(a).getNextStartedActivity());

		// A SUCCESSFUL purchase response with the pack's receipt records the pack, logs
		// CompletePurchase and opens its grid.
		store.onPurchaseResponse(new PurchaseResponse("r1", "local-user", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
				new Receipt(PKG + ".20090103", Item.ItemType.ENTITLED, null)));
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(20090103, shadowOf(a).getNextStartedActivity().getIntExtra("subcatId", 0));
		assertTrue(owned().contains("20090103"));
		assertEquals("[ClickToPurchase, OpenPurchaseDialog, CompletePurchase]", steps("20090103").toString());
	}

	@Test
	public void notificationShowsBuyDialogUnlessOwned() throws Exception {
		// A notification about bundle 20090201 shows a buy dialog titled with the bundle's name
		// and a 240-pixel-wide image. It logs the OPEN step under the funnel id and a launch from
		// NOTIFICATION.
		Dialog d = notified("20090201");
		assertEquals("Buy Smileys -- Outdoors Bundle", shadowOf(d).getTitle().toString());
		ImageView image = (ImageView) d.findViewById(R.id.imageView1);
		assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		String open = logs("MMUnifiedLogging", "NotificationStep");
		assertTrue(open, open.contains("funnelId=f-20090201") && open.contains("funnelStep=OPEN") && open.contains("ansxai=20090201"));
		assertTrue(logged("MMUnifiedLogging", "ApplicationLaunch {launchFrom=NOTIFICATION}"));
		// Tapping the image closes the dialog and logs ClickToPurchaseFromNotification without
		// buying anything.
		image.performClick();
		assertFalse(d.isShowing());
		assertEquals("[ClickToPurchaseFromNotification]", steps("20090201").toString());
		// A pack's dialog uses its own title wording.
		assertEquals("Buy Smiley Pack-- Food Pack", shadowOf(notified("20090105")).getTitle().toString());
		assertEquals("[]", owned());

		// Once the bundle's three packs and the pack are owned, neither notification shows a
		// dialog.
		own(20090103, 20090104, 20090107, 20090105);
		assertNull(notified("20090201"));
		assertNull(notified("20090105"));
	}

	/** Taps Packs on the home screen reached from the launcher; the intent it starts. */
	private Intent packsIntent() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(PKG);
		SmileyCentralActivity home = Robolectric.buildActivity(SmileyCentralActivity.class, launch).setup().get();
		// Starting Packs through home yields the intent the app itself builds, extras included.
		home.findViewById(R.id.bPacks).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** Opens Packs as a notification about packId does; the buy dialog it shows, or null. */
	private Dialog notified(String packId) {
		// The dialog count before the start tells a new dialog from earlier ones; up to 40 idle
		// rounds of about 25 ms each wait for it.
		int shown = ShadowDialog.getShownDialogs().size();
		Intent i = new Intent(app, PacksActivity.class).putExtra("packId", packId)
				.putExtra("launch_source", "notification").putExtra("funnel_id", "f-" + packId);
		Robolectric.buildActivity(PacksActivity.class, i).setup();
		for (int n = 0; n < 40 && ShadowDialog.getShownDialogs().size() == shown; n++)
			idle();
		// null when no new dialog appeared in that time.
		return ShadowDialog.getShownDialogs().size() == shown ? null : ShadowDialog.getLatestDialog();
	}

	private static ViewPager pager(PacksActivity a) {
		return (ViewPager) a.findViewById(R.id.packviewpager);
	}

	/** Brings page position on screen and finds its view. */
	private static View pageView(PacksActivity a, int position) {
		ViewPager pager = pager(a);
		// Jumping without smooth scrolling lays the page out after a single idle.
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Pages sit side by side at multiples of the pager width, so in a 480-pixel pager the page
		// at position 2 has left 960.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth())
				return pager.getChildAt(i);
		throw new AssertionError("page " + position + " not shown");
	}

	/**
	 * The page's buttons: each one's id as its background shows it (that id's thumbnail, saved in
	 * SmileyCentral/ as the server serves it), with "o" for the pack overlay, "b" for the bundle overlay.
	 */
	private static String page(PacksActivity a, int position) {
		View page = pageView(a, position);
		String s = "";
		for (int slot : SLOTS) {
			ImageButton b = (ImageButton) page.findViewById(slot);
			if (b == null)
				continue;
			// The shadow remembers the file each bitmap was decoded from; that file's name without
			// .png is the id shown.
			String path = shadowOf(((BitmapDrawable) b.getBackground()).getBitmap()).getCreatedFromPath();
			String id = new File(path).getName().replace(".png", "");
			// The thumbnail must be the file under SmileyCentral/ in external storage and match,
			// byte for byte, what the server serves for that id.
			assertEquals(new File(Environment.getExternalStorageDirectory(), "SmileyCentral/" + id + ".png").getPath(), path);
			try (InputStream served = new URL("http://localhost:8089/image/thumb/" + id + ".png").openStream()) {
				assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(path).toPath()));
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			s += (s.isEmpty() ? "" : " ") + id;
			// A foreground drawable is an overlay: R.drawable.overlay marks an owned pack, any
			// other marks an owned bundle.
			if (b.getDrawable() != null)
				s += shadowOf(b.getDrawable()).getCreatedFromResId() == R.drawable.overlay ? "o" : "b";
		}
		return s;
	}

	/** page(), checking that tapping each button asks for the id it shows. */
	private static String tapEach(PacksActivity a, int position) {
		String ids = page(a, position);
		int n = 0;
		for (String id : ids.split(" ")) {
			pageView(a, position).findViewById(SLOTS[n++]).performClick();
			// Each click logs a UIControl event whose anxai is the id clicked; the newest must
			// match the id shown in that slot.
			List<String> clicks = matches(logs("MMUnifiedLogging", "UIControl"), "anxai=(\\d+)");
			assertEquals(id, clicks.get(clicks.size() - 1));
		}
		return ids;
	}

	/** Taps a button of a page; the activity it starts, or null. */
	private static Intent tap(PacksActivity a, int position, int slot) {
		pageView(a, position).findViewById(slot).performClick();
		// Idling lets the click's posted work start an activity before the start is read.
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Serves featured data of that many bundles (ids from 31001, two packs each) and packs (from 30001). */
	private void serve(int bundles, int packs) throws Exception {
		JSONObject categories = new JSONObject();
		JSONArray packIds = new JSONArray(), bundleIds = new JSONArray();
		for (int i = 0; i < packs; i++) {
			// Packs get ids from 30001 with no smileys. Bundle i lists packs 30001 + 2i and 30002
			// + 2i, so bundle 31002 (i = 1) lists 30003 and 30004.
			categories.put("" + (30001 + i), new JSONObject().put("name", "Pack " + i).put("smileys", new JSONArray()));
			packIds.put(30001 + i);
		}
		for (int i = 0; i < bundles; i++) {
			categories.put("" + (31001 + i), new JSONObject().put("name", "Bundle " + i)
					.put("subcategories", new JSONArray().put(30001 + 2 * i).put(30002 + 2 * i)));
			bundleIds.put(31001 + i);
		}
		// The featured lists and the full lists are the same, and the data names smileycentral as
		// its only app.
		JSONObject data = new JSONObject().put("apps", new JSONArray().put("smileycentral")).put("smileys", new JSONObject())
				.put("categories", categories).put("featuredPacks", packIds).put("featuredBundles", bundleIds)
				.put("packs", packIds).put("bundles", bundleIds).put("friends", new JSONArray());
		File file = File.createTempFile("packs", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
		// The server takes its data file from this property and is restarted to pick it up.
		System.setProperty("contentserver.data", file.getPath());
		otherData = true;
		stopServer();
		startServer();
	}

	private static void own(int... packIds) {
		for (int id : packIds) {
			ContentValues v = new ContentValues();
			v.put("productId", id);
			// The name comes from the pack names the app loaded, so reset() must have finished
			// loading first.
			v.put("productName", Utility.packIdNamePair.get("" + id));
			Utility.smileyDB.insert("tbl_ownedpacks", null, v);
		}
	}

	private static String owned() {
		List<String> ids = new ArrayList<String>();
		// Sorted so the string compares equal however the rows were inserted, for example
		// [20073853, 20090102].
		Cursor c = Utility.smileyDB.rawQuery("SELECT productId FROM tbl_ownedpacks ORDER BY productId", null);
		while (c.moveToNext())
			ids.add(c.getString(0));
		c.close();
		return ids.toString();
	}

	/** The purchase steps logged for an id, in order. */
	private static List<String> steps(String id) {
		List<String> steps = new ArrayList<String>();
		// A PurchaseStep line counts when one of its anxai numbers equals the id exactly; its
		// stepName values are kept in log order.
		for (String e : logs("MMUnifiedLogging", "PurchaseStep").split("\n"))
			if (matches(e, "anxai=(\\d+)").contains(id))
				steps.addAll(matches(e, "stepName=(\\w+)"));
		return steps;
	}

	private static String logs(String tag, String start) {
		StringBuilder s = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.tag.equals(tag) && item.msg.startsWith(start))
				s.append(item.msg).append('\n');
		return s.toString();
	}

	private static boolean logged(String tag, String message) {
		// True when any log under the tag starts with the message.
		return logs(tag, message).length() > 0;
	}

	private static List<String> matches(String text, String regex) {
		List<String> found = new ArrayList<String>();
		// Collects group 1 of every match, in order.
		for (Matcher m = Pattern.compile(regex).matcher(text); m.find();)
			found.add(m.group(1));
		return found;
	}

	private static void idle() {
		// Idles, pauses 25 ms so background threads can post their results, then idles again to
		// run what they posted.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) {
		// Runs up to 200 rounds, about five seconds with the pauses, then fails if the condition
		// still does not hold.
		for (int n = 0; n < 200 && !condition.getAsBoolean(); n++)
			idle();
		assertTrue(condition.getAsBoolean());
	}
}
