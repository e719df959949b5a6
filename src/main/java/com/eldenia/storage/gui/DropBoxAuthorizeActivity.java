/*
 * Runs the Dropbox sign-in page in a WebView and returns the resulting access token to the caller.
 * On the first onResume it asks DropBox2 for the authorization URL and loads it; when a page
 * ending in authorize_submit finishes, its HTML is pulled by JavaScript and the data-token value
 * is cut out. The token is exchanged on a new thread, a valid access token is stored in the JobDB
 * archive settings, and the result is posted back through _handler before the activity finishes
 * with RESULT_OK and a "DropBoxToken" extra or with RESULT_CANCELED.
 */
package com.eldenia.storage.gui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldenia.dropbox.AuthenticationResult;
import com.eldenia.dropbox.DropBox2;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;

public class DropBoxAuthorizeActivity extends JavadActivity {
	public WebView    _webView;
	public String	 _url;
	public Handler    _handler;
	public DropBox2   _dropbox;
	public String     _html;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_archive_dropbox);
	}

	/**
	 * Registered under the name HtmlViewer; it holds only the context.
	 */
	public class MyJavaScriptInterface {
	    public Context ctx;
	    public MyJavaScriptInterface(Context ctx) {
	        this.ctx = ctx;
	    }
	}	

	/**
	 * evaluateJavascript needs API 19, which the KitKat target covers.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onResume() {
		super.onResume();
		
		_webView = (WebView)findViewById(R.id.webView1);
		
		// Guards the whole flow so it starts once per activity instance; when startAuthorize
		// returns null, _url stays null and the next resume tries again.
		if (_url==null) {
			// Created on the thread running onResume, so runnables posted to it later run on the
			// main thread, where setResult and finish belong.
			_handler = new Handler();
			_dropbox = new DropBox2(null);

			
			String url = _dropbox.startAuthorize();
			if (url!=null) {
				_url = url;
				
				_webView.getSettings().setJavaScriptEnabled(true);
				_webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");
	
				_webView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						
						Log.d("My Webview", url);
						
						// Returning false lets the WebView load every link itself, keeping the
						// whole sign-in flow inside this view.
						return false;
					}

					@Override
					public void onPageFinished(final WebView view, final String url) {
						if (url.endsWith("authorize_submit")) {
							// evaluateJavascript hands back the result JSON-encoded, so quotes
							// inside the HTML arrive as backslash-quote, which is why the marker
							// includes the backslash.
							_webView.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", new ValueCallback<String>() {

								@Override
								public void onReceiveValue(String html) {
									// the page carries the authorization token, so only its size is logged
									Log.d("HTML", "Received " + html.length() + " characters");
									
									_html = html;
									if (html.indexOf("data-token=\\\"")!=-1) {
										// 13 is the length of the marker, so beg points at the
										// first character of the token, and end is the next
										// escaped quote after it.
										int beg = html.indexOf("data-token=\\\"")+13;
										int end = html.indexOf("\\\"", beg);
										if (beg!=-1 && end!=-1 && end>beg) {
											final String token = html.substring(beg, end);
											
											// The token exchange runs off the main thread; only a
											// non-empty access token is saved.
											new Thread(new Runnable() {
												
												@Override
												public void run() {
									    			final AuthenticationResult authFinish = _dropbox.finishAuthorize(token);
									    			
									    			if (authFinish!=null && authFinish.accessToken!=null && authFinish.accessToken.length()>0) {
									    				JobDB.getInstance().getJobArchiveSettings().setDropBoxToken(authFinish.accessToken, authFinish.userId, authFinish.userName);
									    			}
									    			
									    			_handler.post(new Runnable() {								
														@Override
														public void run() {
															Intent intent = new Intent();
															
															boolean resultNotEmpty = authFinish!=null && (authFinish.accessToken!=null && authFinish.accessToken.length()>0);
															
															if (resultNotEmpty) {
																intent.putExtra("DropBoxToken", authFinish.accessToken);
																setResult(Activity.RESULT_OK, intent);	
															} else {
																setResult(Activity.RESULT_CANCELED, intent);
															}
		
															finish();
														}
													});
		
												}
											}).start();
										}
									}

								}
							});
						}
					}
				});			
				
				_webView.loadUrl(_url);				
			} else {
				_html = "<html>No result.<p>Can't start authentication!</p></html>";
				if (_webView!=null) {
					_webView.loadDataWithBaseURL("", "<html>No result.<p>Can't start authentication!</p></html>", "text/html", "UTF-8", "");
				}
			}
		}
	}
	
	@Override
	public void closeActivity() {
		super.closeActivity();
	}
}
