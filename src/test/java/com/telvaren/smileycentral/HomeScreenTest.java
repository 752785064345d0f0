/*
 * Checks that each home-screen button starts its own screen. The home activity is launched through
 * the package's launcher intent, and each click is read back as the class of the activity it
 * starts. The search button also copies the typed text into Utility.query.
 */
package com.telvaren.smileycentral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends ServerTest {

	private SmileyCentralActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(SmileyCentralActivity.class, launch).setup().get();
	}

	private String tap(SmileyCentralActivity home, int button) {
		home.findViewById(button).performClick();
		// getNextStartedActivity removes the start it answers, so each tap reads only the start
		// its own click queued.
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		SmileyCentralActivity home = launch();
		assertEquals(SmileysActivity.class.getName(), tap(home, R.id.bSmileys));
		assertEquals(PacksActivity.class.getName(), tap(home, R.id.bPacks));
		assertEquals(FavoriteActivity.class.getName(), tap(home, R.id.bFavorites));
		assertEquals(About.class.getName(), tap(home, R.id.bAbout));
		((EditText) home.findViewById(R.id.editText1)).setText("happy");
		// Search reads the text field filled just above, so the field must be set before this tap.
		assertEquals(SearchActivity.class.getName(), tap(home, R.id.bSearch));
		assertEquals("happy", Utility.query);
	}
}
