/*
 * Handles the install-referrer broadcast. Every readable intent is first passed to the Appia
 * referrer handler. Then, for the install-referrer action only, the receiver parses the referrer
 * query string, renames the five utm_ keys found in it, and logs them as one
 * ApplicationInstallReferrer event through the application's unified logger.
 */
package com.telvaren.smileycentral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appia.sdk.AppiaReferrerHandler;
import com.telvaren.android.unifiedlogging.MMUnifiedLogging;

import java.util.HashMap;
import java.util.Map;

public class SCInstallReferrerReceiver extends BroadcastReceiver {

    /**
     * Only these keys are forwarded; any other referrer pairs are parsed and then dropped.
     */
    private final static String[] EXPECTED_PARAMS = new String[] {
            "utm_campaign",
            "utm_source",
            "utm_medium",
            "utm_term",
            "utm_content"
    };


    @Override
    public void onReceive(Context context, Intent intent) {

        // Probing the extras forces the bundle to unpack, so extras that cannot be read throw here
        // and the receiver returns before anything else runs.
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.containsKey(null);
            }
        }
        catch (Exception e) {
            return;
        }
        // Errors from the Appia handler are printed and swallowed, so the app's own logging still
        // runs.
        try {
            AppiaReferrerHandler appiaReferrerHandler = new AppiaReferrerHandler();
            appiaReferrerHandler.onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the intent is not com.android.vending.INSTALL_REFERRER, return
        if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            return;
        }

        String referrer = intent.getStringExtra("referrer");
        if(referrer == null || referrer.length() == 0) {
            return;
        }
        Log.v("#Referrer", referrer);


        //Call logevent for general consumption
        Map<String, String> originCampaignParams = new HashMap<String, String>();
        // Pairs are split on & and then on =. A piece without exactly one =, such as "utm_term" or
        // "a=b=c", is skipped, and a repeated key keeps its last value. So
        // "utm_source=x&utm_medium=y&z" yields two entries. Values are stored as they appear, with
        // no URL decoding.
        String[] referrerParams = referrer.split("&");
        for(String s : referrerParams) {
            String sub[] = s.split("=");
            if(sub.length == 2) {
                originCampaignParams.put(sub[0], sub[1]);
                Log.v("#Referrer", sub[0] + ":" + sub[1]);
            }
        }
        // Maps each utm_ key to its event parameter name, so utm_source=play is logged as
        // refSource=play.
        Map<String, String> ulCampaignTransfer = new HashMap<String, String>();
        ulCampaignTransfer.put("utm_campaign","refCampaign");
        ulCampaignTransfer.put("utm_source","refSource");
        ulCampaignTransfer.put("utm_medium","refMedium");
        ulCampaignTransfer.put("utm_term","refTerm");
        ulCampaignTransfer.put("utm_content","refContent");
        Map<String, String> myEventParam = new HashMap<String, String>();

        for(String param : EXPECTED_PARAMS) {
            String value = originCampaignParams.get(param);
            if(value != null) {
                myEventParam.put(ulCampaignTransfer.get(param), value);
            }
        }


        // The event is logged even when none of the expected keys was found, in which case its
        // parameter map is empty.
        MMUnifiedLogging globalUnifiedLog = ((SmileyCentralApplication) context.getApplicationContext()).getUnifiedLog();
        globalUnifiedLog.logEvent(context, "ApplicationInstallReferrer", myEventParam);

    }
}
