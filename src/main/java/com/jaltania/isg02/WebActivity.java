/*
 * Shows a device's web page in a full-screen WebView. onCreate clears the cache directory, then
 * initWebView builds the URL from the intent's "address" extra plus the current device name and
 * loads it. PageClient keeps every link inside the same WebView and shows a progress dialog during
 * the first load only, driven by the loading flag; AlertChromeClient turns JavaScript alerts into
 * toasts. Touches on the WebView pass through a GestureDetector, and the events of a double tap's
 * second tap are consumed instead of reaching the WebView.
 */
package com.jaltania.isg02;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class WebActivity extends Activity implements
		GestureOverlayView.OnGestureListener, GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener, View.OnTouchListener {

	// declarations
	private ProgressDialog loadingDialog;
	/**
	 * True from onCreate until the page that showed the dialog finishes; onLoadResource shows the
	 * progress dialog only while it is true.
	 */
	private boolean loading;
	private WebView webView;
	private String currentUrl;
	private CookieManager cookieManager;
	/**
	 * Set by the double-tap callbacks and cleared by onTouch when it consumes one event.
	 */
	private boolean doubleTapped = false;

	private GestureDetector gestureDetector;

	public class AlertChromeClient extends WebChromeClient {
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	         Toast.makeText(WebActivity.this, message, Toast.LENGTH_LONG).show();
	         // Returning true means the WebView shows no alert dialog of its own, so confirm has
	         // to be called here for the page's alert call to return.
	         result.confirm();
	         return true;
	    }
	}
	
    public class PageClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("udp", "override WEB");
			// Every URL, link targets included, is loaded in this same WebView; returning true
			// tells the WebView the load was handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// Called for each resource; the null check keeps one dialog at a time and the loading
			// check limits it to the first load. The dialog cannot be cancelled, so it stays until
			// onPageFinished.
			if (loadingDialog == null) {
				if (loading) {
					loadingDialog = new ProgressDialog(WebActivity.this);
					loadingDialog.setMessage("Loading please wait...");
					loadingDialog.setCancelable(false);
					loadingDialog.show();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// loading is cleared only when a dialog existed; if a page finishes before any
			// resource loaded, loading stays true and the next resource load shows the dialog.
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				loadingDialog = null;
				loading = false;
			}
			// Zoom is set back to the far setting after each finished page.
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

	}

	private void initWebView() {

		clearAppCache(this);
		clearCacheFiles(this);

		webView = new WebView(this);
		final Intent i = getIntent();
		
		
		final Bundle b = i.getExtras();
		currentUrl = new String(b.getString("address") + "?dn="
				+ DeviceManager.getInstance().getCurrentName());
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setUseWideViewPort(true); // Set Wide Viewport
		webView.getSettings().setSupportZoom(true); // Set support Zoom
		webView.getSettings().setJavaScriptEnabled(true); // Set JavaScript Enable
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportMultipleWindows(true); // Allow Android
																// to handle
																// opening new
																// window
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Touch events reach onTouch first, which decides whether the WebView sees them.
		webView.setOnTouchListener(this);
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new AlertChromeClient());
		//Erase webView history
		webView.clearHistory();
		webView.loadUrl(currentUrl);
		// Kept so onBackPressed can read the cookies stored for currentUrl.
		cookieManager = CookieManager.getInstance();

		TextView textview = (TextView) findViewById(R.id.textIPaddress);
		textview.setText(currentUrl);

	}

	/*
	 * Deletes the application cache directory
	 */
	public static void clearAppCache(Context context) {
		try {
			// Any exception is caught and ignored, so a failed delete never stops onCreate.
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteRecursively(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Helper method to delete a directory
	 * 
	 * @param dir
	 *            object to directory to be deleted
	 * @return true if deletion was successful.
	 */
	public static boolean deleteRecursively(File dir) {
		// Depth first: children are deleted before their directory, and the first failed child
		// stops the walk and returns false. A plain file skips the loop and is deleted directly.
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	private void setupInfoButton() {
		ImageButton b = (ImageButton) findViewById(R.id.infoButtonWeb);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// create dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WebActivity.this);
				// title, message and buttons
				builder.setMessage(
						"Default password is \"admin\".Do not forget to change your password")
						.setTitle("Info").setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});

				// show dialog
				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});
	}

	public static void clearCacheFiles(Context context) {
		// Runs after clearAppCache; if the cache directory itself was deleted, isDirectory is
		// false and nothing happens. Otherwise only top-level entries are deleted, and File.delete
		// fails on non-empty subdirectories.
		File dir = context.getCacheDir();
		if (dir != null && dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		String cookies = cookieManager.getCookie(currentUrl);
		// If the cookie string for currentUrl contains PHPSESSID, a cookie named cookieName with
		// the value '' is set for that URL before the default back handling finishes the activity.
		if (cookies != null && cookies.contains("PHPSESSID")) {
			cookieManager.setCookie(currentUrl, "cookieName=''");
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features and fullscreen flags are applied before setContentView, since
		// requestWindowFeature throws once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_web);
		ColorDrawable colour = new ColorDrawable(
				android.graphics.Color.TRANSPARENT);
		this.getWindow().setBackgroundDrawable(colour);
		// The activity implements both listener interfaces, so this detector also delivers the
		// double-tap callbacks to it.
		gestureDetector = new GestureDetector(this);
		// Set before initWebView starts the load, so the first onLoadResource already sees it
		// true.
		loading = true;

		Log.v("udp", "WEB ONCREATE");

		initWebView();

		setupInfoButton();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("udp", "WEB DESTROY");
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Log.v("udp", "double tap?");
		// Returning false leaves the event unhandled by the detector; the flag is what makes
		// onTouch consume it.
		doubleTapped = true;
		return false;
	}

	// onDoubleTapEvent() : Event when double tap occurs
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// Called for the down, move and up events of the second tap, so the flag is set again for
		// each of them.
		doubleTapped = true;

		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	/*
	 * Not used
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/*
	 * Not used
	 */
	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {

	}

	/*
	 * Not used
	 */
	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

	}

	/*
	 * Not used
	 */
	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {

	}

	/*
	 * Not used
	 */
	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {

	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("udp", "WEB PAUSE");

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("udp", "WEB RESUME");

	}

	/*
	 * Not used
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/*
	 * Not used
	 */
	@Override
	public void onShowPress(MotionEvent event) {

	}

	/*
	 * Not used
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}

	/*
	 * Not used
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("udp", "WEB STOP");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		// The event goes to the gesture detector first, so the double-tap flag is current when
		// checked below. Example: on the second down of a double tap onDoubleTap sets the flag and
		// this call returns true, so the WebView never gets that event; onDoubleTapEvent does the
		// same for the moves and up that follow.
		onTouchEvent(event);
		// consume the touch once after a double tap was seen
		if (doubleTapped) {
			doubleTapped = false;
			consumed = true;
		}
		return consumed;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false in every case: the detector's result is ignored and onTouch alone decides
		// whether an event is consumed.
		gestureDetector.onTouchEvent(event);
		super.onTouchEvent(event);
		return false;

	}
}
