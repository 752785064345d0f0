/*
 * Receives callbacks from the GCM client library and turns them into two things: a registration
 * call to the server, and status-bar notifications. When a registration id arrives, it is sent
 * with the device id to the push host in an HTTP PUT. The static NOTIFICATION_REGISTERED flag on
 * the application class then records whether the reply status was "Registered". An incoming
 * message's "payload" extra is parsed as JSON and passed to generateNotification. That method
 * picks the activity to open, logs a RECEIVE funnel step and posts a notification that opens that
 * activity with the pack id and funnel id as extras.
 */
package com.telvaren.smileycentral;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.telvaren.android.unifiedlogging.MMUnifiedLogging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService{
	
  private static final String TAG = "GCMIntentService";
  /**
   * Controls the verbose intent, payload and URL logs. The indented payload log in onMessage is
   * written whether or not this is set.
   */
  public final static boolean DEBUG = true;
  /**
   * Assigned only in generateNotification, and only once a launch class has been resolved.
   */
  private MMUnifiedLogging unifiedLog;

  public GCMIntentService() {
	  
    // Passes the sender id held statically on the application class to the GCM base service.
    super(SmileyCentralApplication.senderId);
  }

  @Override

  protected void onError(Context context, String errorId) {
  }

  @Override
  
  protected void onMessage(Context context, Intent intent) {
	  
    Bundle b = intent.getExtras();
    if(DEBUG)Log.v(TAG, "intent data:" + b.toString());
    
    // Get the payload of the message.
    String payload;
    payload = intent.getStringExtra("payload");
    if(DEBUG)Log.v(TAG, "payload:" + payload);
    
    JSONObject payloadObj;
    try {
      // Malformed JSON throws JSONException, which is printed; the message is then dropped and no
      // notification is posted.
      payloadObj = new JSONObject(payload);
      // toString(1) indents nested JSON by one space per level.
      Log.v(TAG, "payload: " + payloadObj.toString(1));
      generateNotification(context, payloadObj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
  }
  
  

  @Override
  
  protected void onRegistered(Context context, String registrationId) {
	  
	String httpPutUrl;
	String deviceId;
	String encodedDeviceId;
	String encodedRegistrationId;
	String device_push_host;
	JSONObject json;
	
    if(DEBUG)Log.v(TAG, registrationId);
    
    try {
    	
    	deviceId = ((SmileyCentralApplication)(getApplication())).getDeviceID();
    	// Both ids are URL-encoded as UTF-8 so they can sit in the path and query string. Java
    	// requires every runtime to support UTF-8.
    	encodedDeviceId = URLEncoder.encode(deviceId, "utf-8");
        encodedRegistrationId = URLEncoder.encode(registrationId, "utf-8"); 
        device_push_host = SmileyCentralApplication.gcm_registration_host;
        // Nothing is inserted between host and application id, so any separator must already be
        // part of the host string. With host H, application id A, device id "ab c" and token
        // "x/y", the URL is H + A + "/device/ab+c?device_token=x%2Fy&version=2".
        httpPutUrl = device_push_host + SmileyCentralApplication.mobile_application_id + "/device/" + encodedDeviceId + "?device_token=" + encodedRegistrationId + "&version=2";

        if(DEBUG)Log.v(TAG, httpPutUrl);
        // The reply comes back as a JSONObject. A null reply is treated the same as any status
        // other than "Registered".
        json = Utility.httpPutResponse(httpPutUrl);
        // If "status" is absent, getString throws JSONException. That skips both branches and
        // leaves NOTIFICATION_REGISTERED at its previous value.
        if (json != null && json.getString("status").equals("Registered")) {
        	if(DEBUG)Log.v(TAG, json.toString());
        	// The flag is static on the application class, so other code reading it sees the
        	// outcome of the latest registration reply.
        	SmileyCentralApplication.NOTIFICATION_REGISTERED = true;
        	if(DEBUG)Log.v(TAG, "NOTIFICATION_REGISTERED:" + SmileyCentralApplication.NOTIFICATION_REGISTERED);
        } else {
        	SmileyCentralApplication.NOTIFICATION_REGISTERED = false;
        	if(DEBUG)Log.v(TAG, "NOTIFICATION_REGISTERED:" + SmileyCentralApplication.NOTIFICATION_REGISTERED);
        }
    	
      } catch(UnsupportedEncodingException e)
        {
        e.printStackTrace();
        } catch(JSONException e)
        {
        e.printStackTrace();
        }

    
  }

@Override
  protected void onUnregistered(Context context, String registrationId) {
  }

  /**
   * parse the payload and create an android notification.
   *
   */
  private void generateNotification(Context context, JSONObject payload) {
    // Each of these stays null when its key is absent. A null message is still passed as the
    // notification text.
    String message = null;
    String LaunchClass = null;
    String packId = null;
    
    if (payload != null) {

      // If a JSONException is thrown partway through, the values read before it are kept. For
      // example, an "alert" read before a bad "extra" still yields a notification, using the
      // default launch class.
      try {
          if (payload.has("alert")) {
            message = payload.getString("alert");
          }

          if (payload.has("extra")) {
            JSONObject extraObj = payload.getJSONObject("extra");
            if (extraObj.has("LaunchClass")) {
              LaunchClass = extraObj.getString("LaunchClass");
            }
            if (extraObj.has("packId")) {
                packId = extraObj.getString("packId");
              }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      // set up default LaunchClass
      if (LaunchClass == null || LaunchClass.equals("")) {
          LaunchClass = "com.telvaren.smileycentral.SmileyCentralActivity";
        }

        Class<?> NotificationLaunch = null;
        try {
            // The launch class name is resolved by reflection. If no such class exists,
            // NotificationLaunch stays null and no notification is posted.
            NotificationLaunch = Class.forName(LaunchClass);
          } catch (ClassNotFoundException e) {
            e.printStackTrace();
          }
      if (NotificationLaunch != null){
    	  
    	  unifiedLog = ((SmileyCentralApplication)(getApplication())).getUnifiedLog();
          // A fresh id is made for each notification. The same id goes on the launch intent as
          // "funnel_id", so the opened activity can report against this RECEIVE event.
          String funnelId = UUID.randomUUID().toString();  
          Map<String, String> myParam = new HashMap<String, String>(); 
          myParam.put("funnelId", funnelId);
          myParam.put("funnelStep", "RECEIVE");
          if (packId != null) {
        	  myParam.put("ansxai", packId);
          }
          unifiedLog.logEvent(this, "NotificationStep", myParam);
        // create a notification
        int notification_id = (int) System.currentTimeMillis();
        
        // Set up an intent so that tapping the notifications returns to this app:
        Intent intent = new Intent(context, NotificationLaunch);
        if (packId != null) {
        intent.putExtra("packId", packId);
    }

        intent.putExtra("launch_source", "notification");
        
        intent.putExtra("funnel_id", funnelId);
        
        
        if(DEBUG)Log.v(TAG, "message:" + message);

        // With CLEAR_TOP, if the target activity is already in the task, the activities above it
        // are closed and it receives this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Create a PendingIntent to define the Intent to fire when the Notification is tapped:
        PendingIntent pendingIntent = PendingIntent.getActivity(
            this, 
            notification_id,
            intent, 
            PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notif = new Notification();
        notif.icon = R.drawable.launch_icon;
        // The ticker and the title both come from alert_title; the payload's alert text appears
        // only as the body.
        notif.tickerText = context.getString(R.string.alert_title);
        notif.defaults = Notification.DEFAULT_ALL;
        // AUTO_CANCEL removes the notification once tapped. DEFAULT_ALL applies the system's
        // default sound, vibration and lights.
        notif.flags = Notification.FLAG_AUTO_CANCEL;
        String title = context.getString(R.string.alert_title);
      
        notif.setLatestEventInfo(context, title, message, pendingIntent);

        // pass pendingIntent to the notifcation manager
        notificationManager.notify(notification_id, notif);
      }
    }
  }
  
  
}
