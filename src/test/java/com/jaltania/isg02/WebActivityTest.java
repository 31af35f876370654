/*
 * One Robolectric test of the web screen started from the main screen. It checks that the loaded
 * URL is built from the manager's host and the padded current gate name and is also shown as text,
 * that the info button opens its dialog, that JavaScript alerts become toasts, and that going back
 * clears the session cookie and finishes the activity.
 */
package com.jaltania.isg02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@After
	public void tearDown() {
		TestApp.reset();
	}

	@Test
	public void showsTheGatePageFromTheMainScreen() {
		TestApp.store("Home", "1234", 8001, 48);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The host is set after the activity has started, and the URL is built when the web button
		// is clicked.
		DeviceManager.getInstance().setHost("abcdefghij");
		main.findViewById(R.id.buttonWeb).performClick();
		WebActivity web = TestApp.next(main, WebActivity.class);
		// The padded name goes into the URL as is, trailing spaces included.
		String url = "http://abcdefghij.remote-gate.example?dn=Home    ";
		WebView view = (WebView) web.findViewById(R.id.webView1);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertEquals(url, ((TextView) web.findViewById(R.id.textIPaddress)).getText().toString());

		web.findViewById(R.id.infoButtonWeb).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Default password is \"admin\""));

		// JsResult is built through reflection with a receiver that does nothing, only so
		// onJsAlert has a result to take.
		JsResult result = ReflectionHelpers.callConstructor(JsResult.class,
				ReflectionHelpers.ClassParameter.from(JsResult.ResultReceiver.class, new JsResult.ResultReceiver() {
					public void onJsResultComplete(JsResult result) {
					}
				}));
		// onJsAlert returns true, meaning the client has handled the alert itself.
		assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, url, "Door opened", result));
		assertEquals("Door opened", ShadowToast.getTextOfLatestToast());

		CookieManager.getInstance().setCookie(url, "PHPSESSID=42");
		web.onBackPressed();
		// Back overwrites the cookie with an empty cookieName before finishing.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("cookieName=''"));
		assertTrue(web.isFinishing());
	}
}
