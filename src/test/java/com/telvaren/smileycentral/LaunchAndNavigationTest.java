/*
 * Drives the app under Robolectric against the server on localhost:8089 and checks it mostly
 * through events logged under the MMUnifiedLogging tag. The tests cover launch events and the
 * launch interstitial, tab bars, banners and the offline popup on each screen, and the navigation
 * interstitial. They also cover push registration and notifications, install-referrer parsing, the
 * More and About pages, the rate prompt and the unblocking lookup. Each test starts from the
 * static state set in reset(), builds activities, and idles the main looper so posted work runs.
 * It then reads shared preferences, started intents, dialogs and log events.
 */
package com.telvaren.smileycentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.appia.sdk.Appia;
import com.google.android.gcm.GCMRegistrar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndNavigationTest extends ServerTest {
	/**
	 * MIN8 is 8 × 60 × 1000 = 480000 ms, the window the interstitial tests step across; DAY is
	 * 86400000 ms, used for the rate prompt's three days.
	 */
	private static final long MIN8 = 8 * 60 * 1000L, DAY = 24 * 60 * 60 * 1000L;
	private Application app;

	@Before
	public void reset() {
		app = RuntimeEnvironment.getApplication();
		// Static fields outlive one activity, so they are restored before every test. Registration
		// is marked done so launches do not try to register unless a test clears it, and the app
		// id is one the server accepts. No progress dialog or search query carries over from an
		// earlier test.
		SmileyCentralApplication.NOTIFICATION_REGISTERED = true;
		SmileyCentralApplication.mobile_application_id = "smileycentral";
		Utility.pd = null;
		Utility.query = "";
	}

	// ---- helpers ----
	private void idle() {
		// Runs every task queued on the main looper, so work posted by clicks and lifecycle calls
		// has finished before assertions read its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SmileyCentralActivity launch() {
		// The package's launcher intent makes the activity see a start from the launcher; idling
		// afterwards lets work posted during setup finish before callers check logs or dialogs.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SmileyCentralActivity home = Robolectric.buildActivity(SmileyCentralActivity.class, launch).setup().get();
		idle();
		return home;
	}

	/** Unified-log events with this name, oldest first (message: name {params} [screen]). */
	private List<String> events(String name) {
		List<String> out = new ArrayList<String>();
		// Matching the name plus a space, or the whole message, keeps a name from matching longer
		// event names that begin with it.
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("MMUnifiedLogging"))
			if (i.msg.startsWith(name + " ") || i.msg.equals(name))
				out.add(i.msg);
		return out;
	}

	private static String param(String event, String key) {
		// The key must follow '{' or a space so only a whole key matches, and the value runs to
		// the next comma or '}'. For "ApplicationLaunch {launchFrom=CLOSED} [X]" and key
		// launchFrom the answer is CLOSED; an absent key gives null.
		Matcher m = Pattern.compile("[{ ]" + key + "=([^,}]*)").matcher(event);
		return m.find() ? m.group(1) : null;
	}

	private int interstitialsShown() {
		// Counts only interstitials actually offered: AdUnitStep events carrying both
		// adType=INTERSTITIAL and funnelStep=PROMPT.
		int n = 0;
		for (String e : events("AdUnitStep"))
			if (e.contains("adType=INTERSTITIAL") && e.contains("funnelStep=PROMPT"))
				n++;
		return n;
	}

	private Intent started() {
		// Removes and answers the oldest activity start the application recorded, or null when
		// none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	private void drainStarted() {
		// Empties the recorded starts so the next started() answers only what the following action
		// begins.
		while (started() != null)
			;
	}

	private String tap(Activity a, int id) {
		drainStarted();
		a.findViewById(id).performClick();
		idle();
		Intent i = started();
		// Answers the class name for an explicit intent, otherwise the action and data joined by a
		// space, such as a VIEW intent with the wall URL. It answers null when the tap started
		// nothing, as for a screen's own tab or the offline popup.
		return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
	}

	private void setOnline(boolean online, NetworkInfo net) {
		// A null active network makes the app see no connection. The NetworkInfo passed back
		// brings it online again, so callers must read it before their first call with false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online ? net : null);
	}

	private SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE; these are the same named files the app writes, so tests
		// can both seed and read its counters.
		return app.getSharedPreferences(name, 0);
	}

	private static String get(String url) throws Exception {
		// The "\\A" delimiter matches only at the start of input, so next() returns the whole
		// body; any status but 200 answers null.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (c.getResponseCode() != 200)
			return null;
		InputStream in = c.getInputStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	private String keptToken() throws Exception {
		// Looks up the token the server keeps for this device under the smileycentral app,
		// whatever mobile_application_id holds; a non-200 answer means no token kept and gives
		// null.
		String body = get("http://localhost:8089/apps/smileycentral/device/" + ((SmileyCentralApplication) app).getDeviceID());
		return body == null ? null : new JSONObject(body).getString("device_token");
	}

	private GCMIntentService gcm() {
		// A fresh service is created for each use and onHandleIntent is called directly on the
		// test thread, so handling has run before the call returns.
		return Robolectric.buildService(GCMIntentService.class).create().get();
	}

	private List<Notification> notifications() {
		// Every notification posted so far, which push() compares before and after a delivery.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Delivers a pushed message; answers the intent of the notification it posted, or null. */
	private Intent push(String payload) throws InterruptedException {
		// Taking the list first lets the notification this push adds be told apart from earlier
		// ones.
		List<Notification> before = notifications();
		Thread.sleep(2); // the notification id is the arrival millisecond
		// The payload travels in the extra and action of a received cloud message; a payload the
		// service rejects posts nothing, so push answers null.
		gcm().onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload));
		// The saved intent of the new notification's PendingIntent is what tapping it would start.
		for (Notification n : notifications())
			if (!before.contains(n))
				return shadowOf(n.contentIntent).getSavedIntent();
		return null;
	}

	private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
		// results posted from background threads are applied. It never fails by itself, so callers
		// assert afterwards.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	// ---- launch ----
	@Test
	public void launcherStartLogsApplicationLaunch() {
		launch();
		assertEquals(1, events("ApplicationLaunch").size());
		// launchFrom tells a launcher start (CLOSED) apart from a start from a notification, which
		// pushRegistrationAndNotificationOpenTheApp sees as NOTIFICATION.
		assertEquals("CLOSED", param(events("ApplicationLaunch").get(0), "launchFrom"));
	}

	@Test
	public void launchInterstitialOnFourthLaunchThenNotWithinEightMinutes() {
		SharedPreferences ad = prefs("interstitial_ad");
		// Launches one to three only raise launch_count; none shows the interstitial.
		for (int i = 1; i <= 3; i++)
			launch();
		assertEquals(0, interstitialsShown());
		long before = System.currentTimeMillis();
		// The fourth launch shows it, then resets launch_count to 0 and stamps last_launch_time,
		// checked against the time taken just before.
		launch();
		assertEquals(1, interstitialsShown());
		assertEquals(0, ad.getInt("launch_count", -1));
		assertTrue(ad.getLong("last_launch_time", 0) >= before);
		// Four more launches bring the count back to 4 but show nothing, because the last
		// interstitial was under eight minutes ago.
		for (int i = 1; i <= 4; i++)
			launch();
		assertEquals(1, interstitialsShown());
		assertEquals(4, ad.getInt("launch_count", -1));
		// Back-dating the stamp to 8 minutes minus 30 s, that is 7.5 minutes ago, is still inside
		// the window, so no second interstitial appears.
		ad.edit().putLong("last_launch_time", System.currentTimeMillis() - MIN8 + 30000).commit();
		launch();
		assertEquals(1, interstitialsShown());
		// 8 minutes plus 1 s ago is past the window, so this launch shows the second one.
		ad.edit().putLong("last_launch_time", System.currentTimeMillis() - MIN8 - 1000).commit();
		launch();
		assertEquals(2, interstitialsShown());
		// A start that is not from the launcher logs no launch.
		int launches = events("ApplicationLaunch").size();
		// An intent built from a context and a class carries no launcher action or category, so no
		// ApplicationLaunch is logged for it.
		Robolectric.buildActivity(SmileyCentralActivity.class, new Intent(app, SmileyCentralActivity.class)).setup();
		assertEquals(launches, events("ApplicationLaunch").size());
	}

	// ---- tab bars ----
	@Test
	public void tabBarsAndBannersOnEveryScreen() {
		// A fresh stamp keeps the eight-minute window closed, so no navigation interstitial
		// interrupts the taps through every tab below.
		prefs("interstitial_ad").edit().putLong("last_launch_time", System.currentTimeMillis()).commit();
		// Kept so setOnline(true, net) can restore the connection the test started with.
		NetworkInfo net = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// tabs[t] is expected to start targets[t], so the two arrays must stay in step.
		Class<?>[] screens = { SmileysActivity.class, GifsFreeActivity.class, GifsActivity.class, MostPopularActivity.class,
				MostRecentActivity.class, FavoriteActivity.class, SearchActivity.class, PacksActivity.class, MoreActivity.class,
				About.class, FAQActivity.class, TermPolicyActivity.class };
		int[] tabs = { R.id.bSmileys, R.id.bPacks, R.id.bGifts, R.id.bMore, R.id.bSearch };
		Class<?>[] targets = { SmileysActivity.class, PacksActivity.class, FavoriteActivity.class, MoreActivity.class,
				SearchActivity.class };
		String wall = Intent.ACTION_VIEW + " " + Appia.wallUrl;
		for (Class<?> screen : screens) {
			Intent start = new Intent(app, screen);
			// The grid screens need a subcategory id and name, given here the way Packs hands them
			// to GifsActivity.
			if (screen == GifsFreeActivity.class)
				start.putExtra("subcatId", 20080461).putExtra("subcatName", "Faces");
			if (screen == GifsActivity.class)
				start.putExtra("subcatId", 20073853).putExtra("subcatName", "Cats");
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) screen, start).setup().get();
			idle();
			String name = screen.getSimpleName();
			for (int t = 0; t < tabs.length; t++) {
				boolean own = targets[t] == screen;
				// A tab that a screen does not show is skipped.
				if (a.findViewById(tabs[t]) == null)
					continue;
				// navigate_count is read before the tap, so the check below measures only this
				// tap.
				int count = prefs("interstitial_ad").getInt("navigate_count", 0);
				assertEquals(name + " tab " + t, own ? null : targets[t].getName(), tap(a, tabs[t]));
				// A screen's own tab starts nothing and is not counted, and Search is never
				// counted; every other tab adds one. On About, for example, Smileys moves
				// navigate_count from n to n + 1, while Search leaves it at n.
				int counted = own || targets[t] == SearchActivity.class ? 0 : 1;
				assertEquals(name + " navigations " + t, count + counted, prefs("interstitial_ad").getInt("navigate_count", 0));
			}
			// Online, Apps opens the wall URL with a VIEW intent; offline it starts nothing and
			// instead shows a popup holding a refresh button.
			assertEquals(name, wall, tap(a, R.id.bApps));
			setOnline(false, net);
			assertNull(name, tap(a, R.id.bApps));
			Dialog popup = ShadowDialog.getLatestDialog();
			assertTrue(name, popup.isShowing() && popup.findViewById(R.id.bRefresh) != null);
			popup.dismiss();
			setOnline(true, net);
			// Banner: a load logs PROMPT, a click logs ACCEPT under the same funnel id.
			if (a.findViewById(R.id.adview) != null) {
				String prompt = null;
				// Keeps the latest PROMPT whose trailing [screen] tag is this screen's simple
				// name, since events from screens earlier in the loop stay in the log.
				for (String e : events("AdUnitStep"))
					if (e.endsWith("[" + name + "]") && e.contains("funnelStep=PROMPT"))
						prompt = e;
				assertNotNull(name + " banner", prompt);
				a.findViewById(R.id.adview).performClick();
				idle();
				List<String> steps = events("AdUnitStep");
				// The click's ACCEPT is the newest AdUnitStep event.
				String accept = steps.get(steps.size() - 1);
				assertTrue(name + " " + accept, accept.endsWith("[" + name + "]") && accept.contains("funnelStep=ACCEPT")
						&& accept.contains("adType=BANNER"));
				// The prompt and accept events must share one funnelId, so an ad's load and click
				// can be joined.
				assertEquals(name, param(prompt, "funnelId"), param(accept, "funnelId"));
			}
		}
		// Home: More Apps opens the wall online, the popup offline.
		SmileyCentralActivity home = launch();
		assertEquals(wall, tap(home, R.id.bMoreApps));
		setOnline(false, net);
		assertNull(tap(home, R.id.bMoreApps));
		// The home screen's offline popup is recognised by its close button, not the refresh
		// button of the tab screens' popup.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bClose) != null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tabWordsFitOnOneLine() {
		// Native graphics mode lays text out with real fonts, so getLineCount() reports how a
		// label actually wraps; every tab found on these screens must stay on one line.
		for (Class<?> screen : new Class<?>[] { SmileysActivity.class, MoreActivity.class, About.class }) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
			for (int tab : new int[] { R.id.bSmileys, R.id.bApps, R.id.bPacks, R.id.bGifts, R.id.bMore }) {
				TextView b = (TextView) a.findViewById(tab);
				if (b != null)
					assertEquals(screen.getSimpleName() + " " + b.getText(), 1, b.getLineCount());
			}
		}
	}

	@Test
	public void navigationInterstitialAfterEightTabsAndEightMinutes() {
		SharedPreferences ad = prefs("interstitial_ad");
		SmileyCentralActivity home = launch();
		// Seven navigations only count up; the eighth shows the interstitial.
		for (int i = 1; i <= 7; i++)
			tap(home, R.id.bSmileys);
		assertEquals(0, interstitialsShown());
		long before = System.currentTimeMillis();
		tap(home, R.id.bSmileys);
		assertEquals(1, interstitialsShown());
		// The navigation interstitial resets navigate_count to 0 and stamps last_launch_time, the
		// same stamp the launch interstitial uses; launch_count still reads 1 from the single
		// launch.
		assertEquals(0, ad.getInt("navigate_count", -1));
		assertEquals(1, ad.getInt("launch_count", -1));
		assertTrue(ad.getLong("last_launch_time", 0) >= before);
		// Eight more taps reach the count again, but the stamp is fresh, so nothing shows.
		for (int i = 1; i <= 8; i++)
			tap(home, R.id.bFavorites);
		assertEquals(1, interstitialsShown());
		// Back-dated to 7.5 minutes, with the count already past eight, only the time still blocks
		// this tap.
		ad.edit().putLong("last_launch_time", System.currentTimeMillis() - MIN8 + 30000).commit();
		tap(home, R.id.bSmileys);
		assertEquals(1, interstitialsShown());
		// At 8 minutes plus 1 s the window is open, and the interstitial resets the count to 0
		// again.
		ad.edit().putLong("last_launch_time", System.currentTimeMillis() - MIN8 - 1000).commit();
		tap(home, R.id.bSmileys);
		assertEquals(2, interstitialsShown());
		assertEquals(0, ad.getInt("navigate_count", -1));
	}

	// ---- push ----
	@Test
	public void pushRegistrationAndNotificationOpenTheApp() throws Exception {
		// Application start queued a service start for GCMIntentService, the registration request,
		// which the test runs itself.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		// Cleared so the assertion below proves that handling the request set it.
		SmileyCentralApplication.NOTIFICATION_REGISTERED = false;
		gcm().onHandleIntent(registration);
		assertTrue(SmileyCentralApplication.NOTIFICATION_REGISTERED);
		// The server now keeps, for this device, the same registration id GCMRegistrar stores
		// locally.
		assertEquals(GCMRegistrar.getRegistrationId(app), keptToken());

		Intent open = push("{\"alert\":\"New smileys\"}");
		Notification n = notifications().get(0);
		// The payload's alert becomes the notification text.
		assertEquals("New smileys", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(SmileyCentralActivity.class.getName(), open.getComponent().getClassName());
		// The funnel_id in the notification's intent ties a tap on it to the NotificationStep
		// logged on receipt.
		String funnel = open.getStringExtra("funnel_id");
		assertEquals(funnel, param(events("NotificationStep").get(0), "funnelId"));
		// Opens the notification's intent as a tap on it would.
		Robolectric.buildActivity(SmileyCentralActivity.class, open).setup();
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("MMUnifiedLogging"))
			if (i.msg.startsWith("NotificationStep") || i.msg.startsWith("ApplicationLaunch"))
				logged.add(i.msg);
		// Three entries in log order: the receipt step, the OPEN step under the same funnel id,
		// then ApplicationLaunch with launchFrom=NOTIFICATION.
		assertEquals(3, logged.size());
		assertEquals("OPEN", param(logged.get(1), "funnelStep"));
		assertEquals(funnel, param(logged.get(1), "funnelId"));
		assertTrue(logged.get(2).startsWith("ApplicationLaunch {launchFrom=NOTIFICATION}"));
	}

	@Test
	public void pushPayloadsAndRegistrationEdges() throws Exception {
		// LaunchClass in extra picks the screen to open. The other extra keys, here packId, are
		// copied onto its intent, and launch_source marks it as coming from a notification.
		Intent open = push("{\"alert\":\"Cats\",\"extra\":{\"LaunchClass\":\"com.telvaren.smileycentral.PacksActivity\",\"packId\":\"20073853\"}}");
		assertEquals(PacksActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("20073853", open.getStringExtra("packId"));
		assertEquals("notification", open.getStringExtra("launch_source"));
		String receive = events("NotificationStep").get(0);
		assertEquals(open.getStringExtra("funnel_id"), param(receive, "funnelId"));
		// The receipt step reports packId under the ansxai key.
		assertEquals("20073853", param(receive, "ansxai"));
		// An empty LaunchClass falls back to the home screen.
		assertEquals(SmileyCentralActivity.class.getName(),
				push("{\"alert\":\"x\",\"extra\":{\"LaunchClass\":\"\"}}").getComponent().getClassName());
		// A class that does not exist and a payload that is not JSON both post no notification and
		// log no step, so of four pushes only two leave a notification and a NotificationStep.
		assertNull(push("{\"alert\":\"x\",\"extra\":{\"LaunchClass\":\"com.telvaren.smileycentral.NoSuchScreen\"}}"));
		assertNull(push("{\"alert\":"));
		assertEquals(2, notifications().size());
		assertEquals(2, events("NotificationStep").size());

		// A registration the host does not accept leaves the app unregistered.
		Intent registration = shadowOf(app).getNextStartedService();
		// Registering under an app id the server does not accept leaves the flag false and keeps
		// no token. The id is set back for the steps that follow.
		SmileyCentralApplication.mobile_application_id = "otherapp";
		gcm().onHandleIntent(registration);
		assertFalse(SmileyCentralApplication.NOTIFICATION_REGISTERED);
		SmileyCentralApplication.mobile_application_id = "smileycentral";
		assertNull(keptToken());

		// The home screen registers when online and not yet registered; offline it does not try.
		NetworkInfo net = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		setOnline(false, net);
		launch();
		// The pause gives any registration started in the background time to reach the server, so
		// the null below shows none was tried while offline.
		Thread.sleep(300);
		idle();
		assertNull(keptToken());
		setOnline(true, net);
		launch();
		// Online and unregistered, the home screen registers in the background; waitFor polls
		// until the flag flips.
		waitFor(() -> SmileyCentralApplication.NOTIFICATION_REGISTERED);
		assertTrue(SmileyCentralApplication.NOTIFICATION_REGISTERED);
		assertEquals(GCMRegistrar.getRegistrationId(app), keptToken());
	}

	// ---- install referrer ----
	@Test
	public void installReferrerLogsCampaign() {
		// Sent to this package with the install-referrer action; utm_source and utm_campaign are
		// logged as refSource and refCampaign.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=a&utm_campaign=b&x=y"));
		idle();
		List<String> logged = events("ApplicationInstallReferrer");
		assertEquals(1, logged.size());
		// The pattern accepts the two keys in either order, followed by any screen tag.
		assertTrue(logged.get(0), logged.get(0).matches("ApplicationInstallReferrer \\{ref(Source=a, refCampaign=b|Campaign=b, refSource=a)\\} .*"));
	}

	@Test
	public void installReferrerEdges() {
		// A broadcast with another action, even one addressed to the receiver class, and a
		// referrer broadcast with no referrer extra both log nothing.
		Intent other = new Intent("com.example.OTHER").setClass(app, SCInstallReferrerReceiver.class)
				.putExtra("referrer", "utm_source=a");
		app.sendBroadcast(other);
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
		idle();
		assertEquals(0, events("ApplicationInstallReferrer").size());
		// A pair without '=' (utm_source) and one with a second '=' (utm_campaign=b=c) are both
		// dropped, while the well-formed medium, term and content still come through.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_medium=m&utm_term=t&utm_content=c&utm_source&utm_campaign=b=c"));
		idle();
		String e = events("ApplicationInstallReferrer").get(0);
		assertEquals("m", param(e, "refMedium"));
		assertEquals("t", param(e, "refTerm"));
		assertEquals("c", param(e, "refContent"));
		assertNull(param(e, "refSource"));
		assertNull(param(e, "refCampaign"));
	}

	// ---- More, About, More Fun Apps ----
	@Test
	public void moreListAboutPagesAndFunApps() throws Exception {
		SmileyCentralActivity home = launch();
		drainStarted();
		// About is built from the intent the home button starts, and More from About's button, so
		// each screen opens the way the app opens it.
		home.findViewById(R.id.bAbout).performClick();
		About about = Robolectric.buildActivity(About.class, started()).setup().get();
		about.findViewById(R.id.bMore).performClick();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, started()).setup().get();
		idle();
		ListView list = more.getListView();
		// List rows in order with their labels; clicking each row must start its screen.
		Class<?>[] rows = { MostRecentActivity.class, MostPopularActivity.class, SearchActivity.class, About.class };
		String[] labels = { "Most Recent", "Most Popular", "Search", "About" };
		// Set so the check after the loop shows that the row clicks cleared it.
		Utility.query = "happy";
		for (int i = 0; i < rows.length; i++) {
			// getView builds each row as the adapter would show it, giving a view to click and a
			// label to read.
			android.view.View row = list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.textView1)).getText().toString());
			list.performItemClick(row, i, i);
			assertEquals(rows[i].getName(), started().getComponent().getClassName());
		}
		assertEquals("", Utility.query);

		String[] pages = { "smileycentral_faq.html", "smileycentral_terms.html" };
		int[] buttons = { R.id.bFAQ, R.id.bTerm };
		Class<?>[] screens = { FAQActivity.class, TermPolicyActivity.class };
		String[] views = { "ScreenView By Screen Name: FAQ", "ScreenView By Screen Name: TermPolicy" };
		for (int i = 0; i < 2; i++) {
			about.findViewById(buttons[i]).performClick();
			Intent page = started();
			assertEquals(screens[i].getName(), page.getComponent().getClassName());
			// Cleared so the screen-view line can be found by its place among this activity's own
			// FlurryAgent logs: the second one.
			ShadowLog.clear();
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) screens[i], page).setup().get();
			assertEquals(views[i], ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
			WebView web = (WebView) a.findViewById(R.id.webView1);
			// Each page loads from the app's assets; opening the asset throws if the file is not
			// packaged.
			assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
			app.getAssets().open(pages[i]).close();
		}

		// MoreFunApps starts the wall as soon as it is set up.
		Robolectric.buildActivity(MoreFunApps.class).setup();
		Intent wall = started();
		assertEquals(Intent.ACTION_VIEW, wall.getAction());
		assertEquals(Appia.wallUrl, wall.getDataString());
	}

	// ---- rate prompt, unblocking ----
	private AlertDialog rateDialogAt(int launchesBefore, long firstLaunchAgo) {
		// Seeds the rate counters with launchesBefore earlier launches, the first one
		// firstLaunchAgo ms back, then launches once more. It answers the prompt if it is showing,
		// else null. With 6 and three days plus a minute, this is the seventh launch and past
		// three days.
		prefs("apprater").edit().clear().putInt("launch_count", launchesBefore)
				.putLong("date_firstlaunch", System.currentTimeMillis() - firstLaunchAgo).commit();
		ShadowAlertDialog.reset();
		launch();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void ratePromptAfterSevenLaunchesAndThreeDays() {
		// Seven launches and more than three days show the prompt. Rate opens the store page for
		// the package and logs RateAppRate.
		AlertDialog d = rateDialogAt(6, 3 * DAY + 60000);
		assertNotNull(d);
		assertEquals("Rate SmileyCentral", shadowOf(d).getTitle().toString());
		drainStarted();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = started();
		assertEquals("market://details?id=com.telvaren.smileycentral", store.getDataString());
		assertEquals("RateAppRate", param(last(events("UIControl")), "label"));
		ShadowAlertDialog.reset();
		launch();
		// After rating, a further launch no longer prompts.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static String last(List<String> l) {
		return l.get(l.size() - 1);
	}

	@Test
	public void ratePromptThresholdsAndOtherAnswers() {
		// Only six launches, or seven launches one minute short of three days, show nothing.
		assertNull(rateDialogAt(5, 3 * DAY + 60000));
		assertNull(rateDialogAt(6, 3 * DAY - 60000));
		AlertDialog d = rateDialogAt(6, 3 * DAY + 60000);
		long before = System.currentTimeMillis();
		// Later restarts the wait: launch_count goes to 0 and date_firstlaunch to now, so the next
		// launch does not prompt.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("RateAppLater", param(last(events("UIControl")), "label"));
		assertEquals(0, prefs("apprater").getInt("launch_count", -1));
		assertTrue(prefs("apprater").getLong("date_firstlaunch", 0) >= before);
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		d = rateDialogAt(6, 3 * DAY + 60000);
		// After No thanks, no dialog shows even with launch_count raised to 100.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("RateAppNoThanks", param(last(events("UIControl")), "label"));
		prefs("apprater").edit().putInt("launch_count", 100).commit();
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unblockAppForKnownPackOrBundle() {
		// Known pack or bundle ids map to the package name of the app that unblocks them; an
		// unknown id answers null.
		assertEquals("com.askapplications.weatherwhiskers", Unblocking.getUnblockAppPackageName(20073853));
		assertEquals("com.askapplications.dailybible", Unblocking.getUnblockAppPackageName(20098266));
		assertNull(Unblocking.getUnblockAppPackageName(20090102));
	}
}
