/*
 * Shows the page named by the "URL" intent extra in an embedded WebView, with back and forward
 * buttons. A custom WebViewClient answers HTTP authentication challenges through an
 * HttpAuthenticationDialog. It hands links containing both ".mp4" and "play" to an external video
 * app instead of loading them. It also replaces a failed page with generated HTML naming the
 * error, the time and a reload link. The WebView is configured and given this client before the
 * URL is loaded, so these hooks apply from the first request.
 */
package it.velreria.vimar.MainModule.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import it.velreria.vimar.MainModule.R;

import java.text.SimpleDateFormat;

public class WebContentActivity extends Activity{
	public static String TAG = WebContentActivity.class.getSimpleName();
	Context context;
	WebViewClient client;
	private WebView myWebView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webcontent_layout);

		// Captured so the anonymous client can build the auth dialog, since `this` inside the
		// client refers to the client rather than the activity.
		context=this;

		Button back = (Button)findViewById(R.id.buttonBack);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {				
				// Back and forward move only when the history allows it, so taps at either end of
				// the history do nothing.
				if(myWebView.canGoBack()){
					myWebView.goBack();
				}
			}
		});

		Button fwd = (Button)findViewById(R.id.buttonFwd);
		fwd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {				
				if(myWebView.canGoForward()){
					myWebView.goForward();
				}					
			}
		});

		// Read from the launching intent but loaded only at the end of onCreate, after the
		// settings and the client are in place.
		url = getIntent().getStringExtra("URL");

		client=new WebViewClient() {
			// The dialog resolves the challenge once: OK proceeds with the typed username and
			// password, and cancel aborts the request. The host and realm handed back to onOk are
			// not used.
			public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {

				HttpAuthenticationDialog dialog = new HttpAuthenticationDialog(context, host, realm);
				dialog.setOkListener(new HttpAuthenticationDialog.OkListener() {
					public void onOk(String host, String realm, String username, String password) {  
						handler.proceed(username, password);
					}
				});
				dialog.setCancelListener(new HttpAuthenticationDialog.CancelListener() {
					@Override
					public void onCancel() {
						handler.cancel();
					}     
				});
				dialog.show();						
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				boolean result = false;

				Log.e(TAG, "-------------------------");
				Log.e(TAG, "URL = " + url);
				Log.e(TAG, "-------------------------");

				if (url.contains(".mp4") && url.contains("play")) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/mp4");
					try {
						view.getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, "No app to play " + url, e);
					}
					// Returning true tells the WebView not to load this URL itself.
					result= true;

				} else {
					// Every other URL gets the default WebViewClient decision.
					result = super.shouldOverrideUrlLoading(view, url);
				}				

				return result;
			}

			public void onReceivedError (final WebView view, int errorCode, String description, final String failingUrl) {

				Log.e(TAG, "-------------------");
				Log.e(TAG, "ERROR LOADING  " + failingUrl);
				Log.e(TAG, "-------------------");

				String error = "";

				// A code not listed here leaves `error` empty, so the page shows an empty heading.
				switch(errorCode) {
				case WebViewClient.ERROR_AUTHENTICATION: error = "ERROR AUTHENTICATION"; break;               // User authentication failed on server
				case WebViewClient.ERROR_BAD_URL: error = "ERROR BAD URL"; break;                           // Malformed URL
				case WebViewClient.ERROR_CONNECT: error = "ERRORCONNECT"; break;                            // Failed to connect to the server
				case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: error = "ERROR FAILED SSL HANDSHAKE";  break; // Failed to perform SSL handshake
				case WebViewClient.ERROR_HOST_LOOKUP: error = "ERROR HOST LOOKUP";   break;                 // Server or proxy hostname lookup failed
				case WebViewClient.ERROR_PROXY_AUTHENTICATION: error = "ERROR PROXY AUTHENTICATION"; break; // User authentication failed on proxy
				case WebViewClient.ERROR_TIMEOUT: error = "ERROR TIMEOUT"; break;                           // Connection timed out
				case WebViewClient.ERROR_TOO_MANY_REQUESTS: error = "ERROR TOO MANY REQUESTS"; break;       // Too many requests during this load
				case WebViewClient.ERROR_REDIRECT_LOOP: error = "ERROR REDIRECT LOOP"; break;               // Too many redirects
				case WebViewClient.ERROR_UNKNOWN: error = "ERROR UNKNOWN"; break;                           // Generic error
				case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: error = "ERROR UNSUPPORTED AUTH SCHEME"; break; // Unsupported authentication scheme (not basic or digest)
				case WebViewClient.ERROR_UNSUPPORTED_SCHEME: error = "ERROR UNSUPPORTED SCHEME"; break;     // Unsupported URI scheme

				}

				Log.e(TAG, error);

				// The failing URL is HTML-escaped before it goes into the href, and String.valueOf
				// turns null into the text "null". The timestamp uses the device's default locale.
				String html = "<html>" +
						"<body>" +
						"<h1 style='color:#ff0000'>" + error +"</h1>" +
						"<span style='color:#999'>" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(System.currentTimeMillis()) + "</span>" +
						"<hr/>" +							
						"<a style='margin:10px auto;' href='" + TextUtils.htmlEncode(String.valueOf(failingUrl)) + "'>RELOAD</a>" +	
						"</body>" +
						"</html>";

				// The error page replaces the failed content in the same WebView, so tapping
				// RELOAD navigates again through shouldOverrideUrlLoading.
				view.loadDataWithBaseURL("error-url", "" + html, "text/html", "UTF-8", null);
				
				}
		};

		myWebView = (WebView) findViewById(R.id.webview_compontent);
		myWebView.getSettings().setUserAgentString("ANDROID_CHEF_EXPRESS");
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);				
		myWebView.getSettings().setAllowFileAccess(true);
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);	
		// This later call sets the cache mode in effect, LOAD_NO_CACHE, in place of the one set
		// just above.
		myWebView.getSettings().setCacheMode (WebSettings.LOAD_NO_CACHE);
		myWebView.getSettings().setAppCacheEnabled (false);				
		myWebView.setDrawingCacheEnabled(true);		
		// The client is attached before loadUrl so that authentication and error handling cover
		// the first load.
		myWebView.setWebViewClient(client);
		myWebView.loadUrl(url);		
	}
	

}
