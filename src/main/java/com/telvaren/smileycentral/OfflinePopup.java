/*
 * Shows a full-screen, translucent no-connection dialog with a close button and a refresh button
 * that retries the calling screen.
 */
package com.telvaren.smileycentral;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class OfflinePopup {
	public static void showOfflinePopup (final Context mContext) {
		
		final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.offline_popup_dialog);
		
		Button  close = (Button) dialog.findViewById(R.id.bClose);
        Button  refresh = (Button) dialog.findViewById(R.id.bRefresh);
        
        close.setOnClickListener(new View.OnClickListener() {
				
			 @Override
			 public void onClick(View v) {
				dialog.dismiss();
			 }
		 });
	        
        refresh.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View v) {
				// While the device is still offline, the dialog stays open and only a toast is
				// shown.
				if (!Utility.isOnline(mContext)) {
					Toast.makeText(mContext, "Still no connection", Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					// Refresh relaunches the calling screen with its own intent and finishes it,
					// so its onCreate runs again; this cast requires the context to be an
					// Activity.
					mContext.startActivity(((Activity) mContext).getIntent());
					((Activity) mContext).finish();
				}
			 }
		 });
	        
        dialog.show();
	}
	
}
