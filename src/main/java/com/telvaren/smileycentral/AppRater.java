/*
 * Each call of app_launched counts one launch: it bumps the counter, stores the first-launch time
 * if none is stored, commits, and only then checks both thresholds, so the prompting launch is
 * itself counted. showRateDialog builds the dialog, and each of its buttons writes its outcome
 * back to the same preferences and reports it through logChoice.
 */
package com.telvaren.smileycentral;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.telvaren.android.unifiedlogging.MMUnifiedLogging;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the user to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch. The counters live in the "apprater"
 * preferences; "No thanks" and "Rate" stop the prompt for good, "Later" starts the count again.
 */
public class AppRater {
	/**
	 * With 3 days and 7 launches, a first launch at time t prompts on the seventh or a later
	 * launch at or after t plus 259,200,000 ms.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(final Context mContext, final MMUnifiedLogging unifiedLog) {
		final SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once Rate or No thanks is stored, the method returns before touching the counters.
		if (prefs.getBoolean("dontshowagain", false))
			return;
		SharedPreferences.Editor editor = prefs.edit();

		// A missing count reads as 0, so the very first launch stores 1.
		int launch_count = prefs.getInt("launch_count", 0) + 1;
		editor.putInt("launch_count", launch_count);
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// 0 marks an unset time; only the first call stores one here, and Later overwrites it from
		// the dialog.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		// Committed before the threshold check, so the count is saved whether or not the dialog
		// appears.
		editor.commit();

		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(mContext, prefs, unifiedLog);
		}
	}

	private static void showRateDialog(final Context mContext, final SharedPreferences prefs, final MMUnifiedLogging unifiedLog) {
		// Not cancelable, so the dialog ends only through one of the three buttons, each of which
		// writes the preferences.
		new AlertDialog.Builder(mContext)
				.setTitle("Rate " + mContext.getString(R.string.app_name))
				.setMessage("If you enjoy " + mContext.getString(R.string.app_name)
						+ ", please take a moment to rate it. Thanks for your support!")
				.setCancelable(false)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stored before the store page is opened, so the prompt stays off even
						// when no app handles the link.
						prefs.edit().putBoolean("dontshowagain", true).commit();
						logChoice(mContext, unifiedLog, "Rate");
						try {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + mContext.getPackageName())));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Counting starts over, so the prompt comes back after the same thresholds.
						prefs.edit().putInt("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
						logChoice(mContext, unifiedLog, "Later");
					}
				})
				.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
						logChoice(mContext, unifiedLog, "NoThanks");
					}
				})
				.show();
	}

	/**
	 * Logs a UIControl event labelled RateApp plus the choice, e.g. RateAppNoThanks for the
	 * negative button.
	 */
	private static void logChoice(Context mContext, MMUnifiedLogging unifiedLog, String choice) {
		Map<String, String> myParam = new HashMap<String, String>();
		myParam.put("label", "RateApp" + choice);
		myParam.put("type", "button");
		unifiedLog.logEvent(mContext, "UIControl", myParam);
	}
}
