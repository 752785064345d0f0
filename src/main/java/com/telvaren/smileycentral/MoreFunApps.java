/*
 * Opens the app wall on creation: onCreate takes the app-wall object from the application, has it
 * cache the wall for this activity and then displays it, without setting any layout.
 */
package com.telvaren.smileycentral;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.appia.sdk.Appia;
import com.telvaren.android.unifiedlogging.MMUnifiedLogging;

public class MoreFunApps extends Activity {
	
	private Button smileys;
	private Button Apps; 
	private Button Packs; 
	private Button Gifts; 
    private Button More;
    private Appia appia;
    private MMUnifiedLogging globalUnifiedLog;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);        
		SmileyCentralApplication application = (SmileyCentralApplication) getApplication();    
		appia = application.getAppiaInstance(); 
		appia.cacheAppWall(MoreFunApps.this); 
		appia.displayWall(MoreFunApps.this);
	}      

}
