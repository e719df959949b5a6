/*
 * Checks, when a receiver connects, whether its options (OAF) have expired, and on request
 * downloads and installs new ones. checkOAFExpiration reads the ini switch and the receiver state,
 * then posts an alert through the handler. Accepting the alert opens a progress dialog and runs
 * loadAndUpdateOAF on a new thread. That method sends two SOAP POSTs through sendPost, sends the
 * extracted data elements to the receiver, clears NVRAM and reports to a delegate. Progress,
 * message and cancel state live in shared fields that the worker thread writes and handler-posted
 * runnables read on the handler's thread.
 */
package com.eldenia.update.oaf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.CleanNVRAMTimeListener;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.opusprocess.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.internationalization.T;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class OAFUpdater extends T {
	/**
	 * Static, so it outlives each instance; a receiver whose id equals the last checked one is
	 * skipped, so the alert appears at most once until another receiver id is seen.
	 */
	public static String _previousCheckedReceiverId = null; 
	
	public Activity _activity;
	
	public OAFUpdaterDelegate _delegate;
	public ProgressDialog _progressDialog;

	public Handler _handler;
	public double _percent = 0;
	/**
	 * Volatile because the Cancel button sets it on the UI thread while the worker thread reads it
	 * in loadAndUpdateOAF.
	 */
	public volatile boolean _isCanceled = false;
	public String _message;
	/**
	 * Written in the worker thread's callback and read later inside the runnable that the callback
	 * posts.
	 */
	public boolean _loadOAFResult = true;
	public boolean _finalResult;
	

	public OAFUpdater(OAFUpdaterDelegate del, Activity activity) {
		super("justinlink_exchange");
		_delegate = del;
		_activity = activity;
	}
	
	public void checkOAFExpiration(Handler handler) {
		_handler = handler;
		File f = getOafSettingsFile();
		IniFile ini = new IniFile();
		ini.readIniFile(f);
		// A missing key defaults to true, so the check runs unless the ini file explicitly turns
		// it off.
		boolean oafCheck = ini.extractIniValueBool("OAF", "CheckAtConnection", true);
		if (!oafCheck)
			return;
		
		ReceiverModel rModel = ReceiverModel.getInstance();
		String receiverId = rModel.getReceiverId();
		if (_previousCheckedReceiverId != null && _previousCheckedReceiverId.equals(receiverId))
			return;
		
		// Recorded before the expiry test, so a receiver that is not expired is also not checked
		// again on reconnection.
		_previousCheckedReceiverId = receiverId;
		
		// Clears any OAF-check listener left on the shared ReceiverModel singleton before the
		// expiry query.
		rModel.setOAFCheckListener(null); //make sure the listener is clean to be used here
		
		if (!rModel.isOAFExpired())
			return;
		
		// With a null handler no alert is shown, but the receiver id is still recorded as checked.
		if (handler != null)
			_handler.post(new Runnable() {
				@Override
				public void run() {
					final int oafExperationDays = ReceiverModel.getInstance().getOafExperationDays();
					// The activity may have finished between posting and running, and building a
					// dialog on it would then fail.
					if (_activity == null || _activity.isFinishing() || _activity.isDestroyed())
						return;
					
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(_activity);
					alertDlg.setTitle(__("OAF Update"));
					// Zero or negative days selects the "expired" text; for example, 5 days
					// selects the formatted warning with 5.
					alertDlg.setMessage(oafExperationDays <= 0 ? 
							__("The receiver options have expired!") : 
								String.format(__("The receiver options are going to be expired in %d days!"), oafExperationDays));
					alertDlg.setIcon(android.R.drawable.ic_dialog_alert);
					
					
					alertDlg.setPositiveButton(__("Download and update"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showProgressDialog(__("Downloading and Updating..."));
							// The network and receiver calls block, so they run off the UI thread;
							// results come back through _handler.
							new Thread(new Runnable() {
								@Override
								public void run() {
									loadAndUpdateOAF(new OAFUpdaterDelegate() {
										
										@Override
										public void loadOAFResult(boolean result, String receivedResutl) {
											_loadOAFResult = result;
											if (_handler != null)
												_handler.post(new Runnable() {
													@Override
													public void run() {
														closeProgressDialog();
														
														int image;
														String title;
														String msg;
														if (_loadOAFResult) {
															image = android.R.drawable.ic_dialog_info;
															title = __("OAF Update");
															msg = __("OAF Successfully Updated");
														}
														else {
															image = android.R.drawable.ic_dialog_alert;
															title = __("OAF Update");
															// Cancel only stops the set step, so a canceled run
															// ends with a false result and this text tells the
															// two failures apart.
															msg = _isCanceled ? __("OAF Update Canceled") : __("OAF Update Error");
														}
														if (_activity == null || _activity.isFinishing() || _activity.isDestroyed())
															return;
														AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
														
														builder.setIcon(image);				
														builder.setTitle(title);
														builder.setMessage(msg);
														builder.setNegativeButton(__("Close"), new DialogInterface.OnClickListener() {
															
															@Override
															public void onClick(DialogInterface dialog, int which) {
																
															}
														});				
														
														builder.show();
													}
												});
										}
										
										@Override
										public void checkOAFResult(boolean oafIsReady, String receivedData) {}
	
										@Override
										public void beforeCleanNVRAM() { }
									});									
								}
							}).start();
						}
					});
					alertDlg.setNegativeButton(__("Close"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { }
					});
					alertDlg.show();
				}
			});
	}

	/**
	 * Blocks until done, so it must be called off the UI thread. Progress moves through 1, 3, 5,
	 * 10, 15, then up to about 90 while the receiver resets, then 100. checkOAFResult is called
	 * after the first request, beforeCleanNVRAM only when the OAFs were accepted, and
	 * loadOAFResult on every path. loadOAFResult gets setOAFs' reply, or "" when setOAFs was never
	 * called.
	 */
	public void loadAndUpdateOAF(OAFUpdaterDelegate del) {
		ReceiverModel rm = ReceiverModel.getInstance();
		ReceiverInfo ri = rm.getReceiverInfo();
		String data = "";
		String res = "";
		// Reset so that a result from an earlier run on this instance is not reported again.
		_finalResult = false;
		
		setProgressAndMessage(1,	__("Checking is OAF ready"));
		data = checkOAFForReceiver(ri.Id, ri.SN);
		// A plain substring test; a failed request returns "", which reads as not ready.
		boolean oafReady = data.indexOf("OAFReady=\"yes\"") != -1;
		if (del != null)
			del.checkOAFResult(oafReady, data);
		
		setProgressAndMessage(3, __("Answer received"));
		if (oafReady) {
			setProgressAndMessage(5, __("Receiving OAF..."));
			data = loadOAFForReceiver(ri.Id, ri.SN);
			// Parse reponse, looking for the 'set,codedopt' command
			if ( !_isCanceled && data.indexOf("set,codedopt,") != -1 ) {
				ArrayList<String> oafList = new ArrayList<String>();
				int offs = 0;				
				// Collects the text between each opening and closing data tag, in order:
				// "<xOAFServiceNS2:data>A</xOAFServiceNS2:data><xOAFServiceNS2:data>B</xOAFServiceNS2:data>"
				// gives [A, B]. The loop stops at the first missing opening tag, a missing closing
				// tag (pos2 is -1) or an element with empty content.
				while (offs < data.length()) {
					int pos = data.indexOf("<xOAFServiceNS2:data>", offs);
					if ( pos == -1 )
						break;
					pos += "<xOAFServiceNS2:data>".length();
					int pos2 = data.indexOf("</xOAFServiceNS2:data>", pos);
					if (pos2 <= pos)
						break; 
					
					oafList.add(data.substring(pos, pos2));
					offs = pos2 + "</xOAFServiceNS2:data>".length();
				} 
				setProgressAndMessage(10, __("Setting OAF to the receiver..."));				
				String[] oafArray = oafList.toArray(new String[0]);
				// The array can be empty when the reply contains the command string but no data
				// elements.
				res = rm.setOAFs(oafArray);
				// An empty answer from setOAFs means the OAFs were accepted
				_finalResult = (res == null || res.length() == 0);
			} 
		} 
		
		if (_finalResult) {
			setProgressAndMessage(15, __("OAF has set. Resetting receiver..."));
			if (del != null)
				del.beforeCleanNVRAM();
			
			rm.clearNVRAM(new CleanNVRAMTimeListener() {
				@Override
				public boolean waitingTime(long WaitTimeTotalMsec) {
					// Maps elapsed reset time onto the 15-90 range: 15000 ms gives 15000 × 75 /
					// 30000 = 37.5, truncated to 37, plus 15 is 52.
					double time =  WaitTimeTotalMsec * 75. / 30000; //assuming 30 sec as boot time
					int intTime = (int) time + 15;
					setProgressAndMessage(intTime, __("OAF has set. Resetting receiver..."));
					return true;
				}
			});
		}
		// Reached on success and failure alike, so the progress bar always ends at 100.
		setProgressAndMessage(100, __("OAF update finished"));		
		if (del != null)
			del.loadOAFResult(_finalResult, res);
	}
	
	// This template is filled with PUT_DATA_HERE
	// @formatter:off
	private static final String _soapMessageXmlTemplate = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<s:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
			+ "PUT_DATA_HERE"
			+ "</s:Body></s:Envelope>";

	/**
	 * $Id and $Sn are replaced with the receiver id and serial number; this body asks whether a
	 * new OAF is ready.
	 */
	private static final String _getOAFXmlTemplate = "<LatestOAF xmlns=\"http://xml.gnss-vendor.example/schemas/soap/OAFService\">"
			+ "<LatestOAFRequest>"
			+ "<OAFService>"
			+ "<machineid>$Id</machineid>"
			+ "<serialnumber>$Sn</serialnumber>"
			+ "</OAFService>"
			+ "</LatestOAFRequest>"
			+ "</LatestOAF>";

	/**
	 * Same placeholders as the check request, but this body asks the service to return the OAF
	 * itself.
	 */
	private static final String _loadOAFXmlTemplate = "<DownloadLatestOAF xmlns=\"http://xml.gnss-vendor.example/schemas/soap/OAFService\">"
			+ "<DownloadLatestOAFRequest>"
			+ "<OAFService>"
			+ "<machineid>$Id</machineid>"
			+ "<serialnumber>$Sn</serialnumber>"
			+ "</OAFService>"
			+ "</DownloadLatestOAFRequest>"
			+ "</DownloadLatestOAF>";
	// @formatter:on

	public String checkOAFForReceiver(String Id, String Sn) {
		// String.valueOf turns a null id or serial number into the text "null"; any exception is
		// printed and "" is returned.
		String msg = _soapMessageXmlTemplate.replace("PUT_DATA_HERE", 
				_getOAFXmlTemplate.replace("$Id", String.valueOf(Id)).replace("$Sn", String.valueOf(Sn)));
		String res = "";
		try {
			res = sendPost(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public String loadOAFForReceiver(String Id, String Sn) {
		String msg = _soapMessageXmlTemplate.replace("PUT_DATA_HERE", 
				_loadOAFXmlTemplate.replace("$Id", String.valueOf(Id)).replace("$Sn", String.valueOf(Sn)));
		String res = "";
		try {
			res = sendPost(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Both requests go to the same endpoint, passed through ServerSettings.url. A non-HTTP
	 * connection returns "". Reply lines are joined without separators, so callers search one
	 * continuous string.
	 */
	public final String sendPost(String msg) throws Exception {
		String url = ServerSettings.url("http://gnss-vendor.example/cgi-bin/jgnss/cgi?action=LatestOAF");

		URL obj = new URL(url);
		URLConnection conn = obj.openConnection();
		StringBuffer response = new StringBuffer();

		if (conn instanceof HttpURLConnection) {
			HttpURLConnection urlConnection = (HttpURLConnection) conn;
			// add reuqest header
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("User-Agent", "JMT for Android");
			urlConnection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
			urlConnection.setRequestProperty("SOAPAction", "http://wsdl.gnss-vendor.example/OAFService");

			// Send post request
			conn.setDoOutput(true);
			try {
				DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
				try {
					wr.writeBytes(msg);
					wr.flush();
				} finally {
					wr.close();
				}

				// Completes the request before reading; on an error status getInputStream throws,
				// and the caller turns that into "".
				urlConnection.getResponseCode();

				BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				try {
					String inputLine;

					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
				} finally {
					in.close();
				}
			} finally {
				// Runs even when writing or reading throws, so the connection is always released.
				urlConnection.disconnect();
			}
		}
		return response.toString();
	}

	public static File getOafSettingsFile() {
		return new File(FileFunctions.getSettingsFolder(),  "OAFCheck.ini");
	}
	
	public final void showProgressDialog(String title) {
		// An open dialog is reused, so a second call does not stack another dialog on top.
		if (_progressDialog != null)
			return;
		
		_isCanceled = false;
		_percent = 0;
		
		Activity activity = JavadActivity.getActiveContext();
		// With no active activity, _progressDialog stays null and later progress updates change
		// only the fields.
		if (activity == null)
			return;
		
		_progressDialog = new ProgressDialog(activity);
		_progressDialog.setTitle(title);
		_progressDialog.setMessage(__("Starting..."));
		// Back and outside touches cannot dismiss it, so the Cancel button is the only way to set
		// _isCanceled.
		_progressDialog.setCancelable(false);
		_progressDialog.setCanceledOnTouchOutside(false);
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_isCanceled = true;
						closeProgressDialog();
					}
				});

		_progressDialog.show();
	}
	
	/**
	 * Called from the worker thread. The posted runnable reads the fields when it runs, not when
	 * it was posted, so queued updates all show the latest values. A null message becomes "".
	 */
	public void setProgressAndMessage(final double percent, final String message) {
		_percent = percent;
		_message = message;
		if (_message == null)
			_message = "";
		if (_handler == null) 
			return;
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_progressDialog != null) {
					_progressDialog.setProgress((int) _percent);
					_progressDialog.setMessage(_message);
				}
			}
		});
	}

	/**
	 * Setting the field to null lets showProgressDialog create a new dialog next time; dismiss
	 * errors, such as a window already gone, are printed and ignored.
	 */
	public void closeProgressDialog() {
		if (_progressDialog != null) {
			try {
				_progressDialog.dismiss();
			} catch (RuntimeException exc) {
				exc.printStackTrace();
			}
			_progressDialog = null;
		}	
	}
}
