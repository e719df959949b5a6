/*
 * Registers an organization, a user and a device with a remote JSON REST service, reads back a
 * list of device locations, and periodically posts the receiver's current position. Blocking
 * requests go through sendJCommunity, which runs sendJCommunityInThread on a worker thread and
 * waits up to a minute for it. The polling loop instead calls sendJCommunityInThread directly
 * through updatePosition. URLs are built by the server* helpers on top of server(), and replies
 * are parsed with the substring scanner extractJSon rather than a JSON library. Shared state is a
 * lazily created singleton, the cancel flag, the polling thread and the time of the last position
 * post; all settings come from the JCommunitySettings singleton.
 */
package com.eldenia.jcommunity;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.opusprocess.ServerSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class JCommunityServer {
	
	public final String USER_AGENT = "Survey_App/1.1";
	
	/**
	 * Lazily creates the shared instance on first call; after freeInstance drops it, the next call
	 * builds a fresh one.
	 */
	public static JCommunityServer getInstance() {
		if(_instance == null) {
			_instance = new JCommunityServer();
		}
		return _instance;
	}
	
	/**
	 * Cancels the polling loop before dropping the shared instance; cancel also persists tracking
	 * as off.
	 */
	public static synchronized void freeInstance() {
		if(_instance != null) {
			_instance.cancel();
			_instance = null;
		}
	}

	public JCommunityServer(){
		_lastUpdateTimeJCommunity = 0;
	}
	
	/**
	 * Registers up to three records in order: organization, then user (linked by the group login),
	 * then device (linked by the user login). A step runs only when both its name and its login or
	 * hardware id are non-empty. Any non-empty reply from sendJCommunity, whether an error text,
	 * the timeout text or a non-empty response body, returns false and skips the later steps. A
	 * listener that is already canceled stops everything before the first request; it is not
	 * checked again between steps.
	 */
	public boolean registerDeviceUserAndOrganization(JCommunitySettings settings, JCommunityProgressListener pl) {
		if(settings == null) {
			return false;
		}
		if(pl != null && pl.isCanceled()) {
			return false;
		}
		
		String groupName = settings.getGroupName();
		String groupLogin = settings.getGroupLogin();
		if(groupName != null && groupName.length() > 0 && groupLogin != null && groupLogin.length() > 0) {// must register organization
			// The group login doubles as the organization Id, and backslashes and double quotes in
			// every value are escaped.
			String data = String.format(Locale.US, "{\"Id\":\"%1$s\",\"Name\":\"%2$s\",\"Login\":\"%3$s\",\"Password\":\"%4$s\"}", 
				jsonEscape(groupLogin), jsonEscape(groupName), jsonEscape(settings.getGroupLogin()), jsonEscape(settings.getGroupPassword()));
			URL url = serverGroups(null);
			String ret = sendJCommunity(url, data, "POST", pl);
			if(ret != null && ret.length() > 0) {// error occurred
				return false;
			}
		}
		
		String userName = settings.getUserName();
		String userLogin = settings.getUserLogin();
		if(userName != null && userName.length() > 0 && userLogin != null && userLogin.length() > 0) {// must register User
			String data = String.format(Locale.US, "{\"Id\":\"%1$s\",\"Organizationid\":\"%2$s\",\"Name\":\"%3$s\",\"Login\":\"%4$s\",\"Password\":\"%5$s\"}", 
				jsonEscape(userLogin), jsonEscape(settings.getGroupLogin()), jsonEscape(userName), jsonEscape(settings.getUserLogin()), jsonEscape(settings.getUserPassword()));
			URL url = serverUsers(null);
			String ret = sendJCommunity(url, data, "POST", pl);
			if(ret != null && ret.length() > 0) {// error occurred
				return false;
			}
		}
		
		String deviceName = settings.getDeviceName();
		String hardwareId = settings.getHardwareId();
		if(deviceName != null && deviceName.length() > 0 && hardwareId != null && hardwareId.length() > 0) {// must register Device
			// The device Id is the hardware id; vendor, model and SDK level come from
			// android.os.Build.
			String data = String.format(Locale.US, "{\"Id\":\"%1$s\",\"UserId\":\"%2$s\",\"Name\":\"%3$s\",\"Vendor\":\"%4$s\",\"Model\":\"%5$s\",\"OSVersion\":\"%6$s\",\"JMTVersion\":\"%7$s\"}",
				jsonEscape(hardwareId), jsonEscape(settings.getUserLogin()), jsonEscape(deviceName), Build.MANUFACTURER, Build.MODEL, "" + Build.VERSION.SDK_INT, "430"); 
			URL url = serverDevices(null);
			String ret = sendJCommunity(url, data, "POST", pl);
			if(ret != null && ret.length() > 0) {// error occurred
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Backslashes are escaped first so the backslashes added for quotes are not doubled again;
	 * e.g. a"b becomes a\"b. A null stays null and String.format then prints it as the text null.
	 */
	private static String jsonEscape(String s) {
		return s == null ? null : s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * Holds the last value returned by sendJCommunity; each call resets it to empty first.
	 */
	public String _post_result;
	
	/**
	 * Blocks the caller for up to 60 000 ms with join. Returns the response body on success. On
	 * failure it returns the exception message, or the exception's toString when the message is
	 * null. If the worker is still alive after the wait, it returns "Request did not complete";
	 * the worker keeps running and its result is discarded. The listener only hears about
	 * failures, as 0 percent plus the message.
	 */
	public String sendJCommunity(final URL url, String post_parameters, final String conn_method, final JCommunityProgressListener pl) {
		_post_result = "";
		// A one-element array lets the anonymous Runnable hand its result back, since captured
		// locals cannot be reassigned.
		final String[] result = new String[] { "" };
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					String post_result;
					
					post_result = sendJCommunityInThread(url, post_parameters, conn_method);
					result[0] = post_result; // late, but will be due to wait below
				}catch (Exception e) {
					e.printStackTrace();
					if(pl != null) {
						pl.progressPercent(0);
						pl.progressText(e.getLocalizedMessage());
					}
					result[0] = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
				}
			}
		};
		
		// Opening the connection on this separate thread keeps network I/O off the caller's
		// thread; on Android's main thread that I/O would raise NetworkOnMainThreadException.
		Thread thread = new Thread(runnable);
		thread.start();
		
		try {
			thread.join(60000);
		}catch (InterruptedException e) {
			// Restores the interrupt flag; the isAlive check below still decides what is returned.
			Thread.currentThread().interrupt();
		}
		
		if(thread.isAlive()) {
			_post_result = "Request did not complete";
			return _post_result;
		}
		_post_result = result[0];
		return _post_result;
	}
	
	/**
	 * Performs one synchronous request and returns the whole body with line breaks removed, since
	 * readLine drops them. Non-GET methods send post_parameters as UTF-8, so they must not pass
	 * null; GET sends no body, which is why getDeviceList passes null. Status codes of 400 and
	 * above make getInputStream throw, so errors reach the caller as exceptions rather than as
	 * text.
	 */
	public String sendJCommunityInThread(URL url, String post_parameters, String conn_method)throws Exception {
		HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
		urlConnection.setRequestMethod(conn_method);
		urlConnection.setRequestProperty("User-Agent", USER_AGENT);
		urlConnection.setRequestProperty("Accept", "application/json");
	    urlConnection.setRequestProperty("Content-type", "application/json; charset=UTF-8");
		
		if(!conn_method.equals("GET")) {
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			 
			OutputStream os = urlConnection.getOutputStream();
			os.write(post_parameters.getBytes(Charset.forName("UTF-8")));
			os.close();
		}
		
		try {
			urlConnection.connect();
			// Forces the request out and reads the status line before the body is opened; the
			// status value itself is not examined.
			urlConnection.getResponseCode();
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String inputLine;
			StringBuilder response = new StringBuilder();
			try {
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
			} finally {
				in.close();
			}
			
			return response.toString();
		} finally {
			// Releases the connection whether the body was read or an exception is propagating.
			urlConnection.disconnect();
		}
	}
	
	/**
	 * Posts one position sample for the hardware id, synchronously on the calling thread; in the
	 * polling loop that is already a background thread. The reply body is ignored, and only an
	 * exception gives false. Example: lat 48.5, lon 2.25 and alt 35 are sent as 48.500000000000,
	 * 2.250000000000 and 35.0000.
	 */
	public boolean updatePosition(JCommunitySettings settings, double lat, double lon, double alt) {
		if(settings == null) {
			return false;
		}
		String deviceId = settings.getHardwareId();
		
		// The timestamp uses the default time zone via Calendar.getInstance and carries no zone
		// marker in the text.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Calendar cal = Calendar.getInstance();
		String dateTime = df.format(cal.getTime());
		String data = String.format(Locale.US, "{\"DeviceId\":\"%1$s\",\"Datetime\":\"%2$s\",\"Latitude\":%3$.12f,\"Longitude\":%4$.12f,\"Altitude\":%5$.4f}", 
			settings.getHardwareId(), dateTime, lat, lon, alt);
		// The hardware id is also the last path segment, giving .../api/devicelocations/<hardware
		// id>.
		URL url = serverDeviceLocations(deviceId);
		try {
			sendJCommunityInThread(url, data, "POST");
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Fetches device locations for the widest scope configured: the organization if a group login
	 * is set, else the user login, else this device's hardware id. Returns an empty list when the
	 * URL cannot be built, when the request fails or times out, or when the reply does not start
	 * with [ or {.
	 */
	public ArrayList<JCommunityDevice> getDeviceList(final JCommunityProgressListener pl) {
		ArrayList<JCommunityDevice> deviceList = new ArrayList<JCommunityDevice>();
		JCommunitySettings settings = JCommunitySettings.getInstance();
		URL url;
		String groupId = settings.getGroupLogin();
		if(groupId != null && groupId.length() > 0) {
			url = serverDeviceLocations("organizationid=" + groupId);
		}
		else {
			String userId = settings.getUserLogin();
			if(userId != null && userId.length() > 0) {
				url = serverDeviceLocations("userid=" + userId);
			}
			else {
				url = serverDeviceLocations("deviceid=" + settings.getHardwareId());
			}
		}
		if(url == null) {
			return deviceList;
		}

		// A GET with no body. Failures come back as message text, which the check below filters
		// out unless that text begins with [ or {.
		String res = sendJCommunity(url, null, "GET", pl);
		if(res == null || !(res.trim().startsWith("[") || res.trim().startsWith("{"))) {
			return deviceList;
		}
		// Splits the reply into per-object fragments at each ",{". For example,
		// [{"Id":"a","Latitude":1.5},{"Id":"b"}] yields [{"Id":"a","Latitude":1.5} and "Id":"b"}],
		// and each fragment is then scanned with extractJSon.
		String deviceStrs[] = res.split("\\,\\{");
		for(String deviceStr : deviceStrs) {
			String hardwareId = extractJSon(deviceStr, "Id");
			// Fragments without a non-empty Id are skipped, and missing or unparsable coordinates
			// fall back to 0.
			if(hardwareId != null && hardwareId.length() > 0) {
				JCommunityDevice device = new JCommunityDevice();
				device.hardwareId = hardwareId;
				device.name = extractJSon(deviceStr, "Name");
				// The Login value is stored in the device's comment field.
				device.comment = extractJSon(deviceStr, "Login");
				String latStr = extractJSon(deviceStr, "Latitude");
				String lonStr = extractJSon(deviceStr, "Longitude");
				String altStr = extractJSon(deviceStr, "Altitude");
				double lat = 0, lon = 0, alt = 0;
				try {
					if(latStr != null)
						lat = Double.parseDouble(latStr);
				}catch (NumberFormatException e) {}
				try {
					if(lonStr != null)
						lon = Double.parseDouble(lonStr);
				}catch (NumberFormatException e) {}
				try {
					if(altStr != null)
						alt = Double.parseDouble(altStr);
				}catch (NumberFormatException e) {}
				device.coordinate = Coordinate.WGS84Coordinate(lat, lon, alt);
				deviceList.add(device);
			}
		}
		
		return deviceList;
	}
	
	/**
	 * Builds .../api/devicelocations, or .../api/devicelocations/str for a non-empty str; str is
	 * appended as is, without URL encoding. Returns null if the text is not a valid URL.
	 */
	public URL serverDeviceLocations(String str) {
		String addr = server() + "/api/devicelocations";
		if(str != null && str.length() > 0) {
			addr = addr + "/" +str;
		}
		
		URL url = null;
		try {
			url = new URL(addr);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		return url;
	}

	/**
	 * Same scheme as serverDeviceLocations, for the /api/devices endpoint.
	 */
	public URL serverDevices(String str) {
		String addr = server() + "/api/devices";
		if(str != null && str.length() > 0) {
			addr = addr + "/" +str;
		}
		
		URL url = null;
		try {
			url = new URL(addr);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		return url;
	}

	/**
	 * Same scheme as serverDeviceLocations, for the /api/users endpoint.
	 */
	public URL serverUsers(String str) {
		String addr = server() + "/api/users";
		if(str != null && str.length() > 0) {
			addr = addr + "/" +str;
		}
		
		URL url = null;
		try {
			url = new URL(addr);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		return url;
	}

	/**
	 * Same scheme as serverDeviceLocations, for the /api/organizations endpoint.
	 */
	public URL serverGroups(String str) {
		String addr = server() + "/api/organizations";
		if(str != null && str.length() > 0) {
			addr = addr + "/" +str;
		}
		
		URL url = null;
		try {
			url = new URL(addr);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		return url;
	}
	
	// simple lookup of a key's value in a flat JSON fragment
	public String extractJSon(String str, String key) {
		// Escaped quotes become apostrophes first, so a quoted value ends at its real closing
		// quote. The key matches as a plain substring at its first occurrence, and the value
		// starts right after the next colon. A quoted value runs to the next quote; any other
		// value runs to the nearest comma or closing brace. Example: for
		// {"Id":"a1","Latitude":12.5} and key Latitude, p0 lands on the 1, the brace is nearest,
		// and the result is 12.5. An empty value such as "" gives null.
		str = str.replace("\\\"", "'");
		int p = str.indexOf(key);
		if(p == -1) {
			return null;
		}
		int p0 = str.indexOf(":", p);
		if(p0 == -1) {
			return null;
		}
		++p0;
		int p1 = -1;
		int start = p0;
		if(str.charAt(p0) == '"') {
			p1 = str.indexOf("\"", p0+1);
			++start;
		}
		else {
			int p1_ = str.indexOf(",", p0);
			int p1_br = str.indexOf("}", p0);
			// The comma wins only if it exists and comes before any closing brace. Otherwise the
			// brace position is used, which may be -1 and then yields null.
			if(p1_ != -1 && (p1_br == -1 || p1_ < p1_br)) {
				p1 = p1_;
			}
			else {
				p1 = p1_br;
			}
		}
		String val = null;
		if(p1 > start) {
			val = str.substring(start, p1);
		}
		return val;
	}
	
	public Handler _processHandler;
	public boolean _isRun = false;
	public Thread _thread;

	/**
	 * Starts the polling loop unless its thread is already alive. After each
	 * doSendPositionInThread call the loop sleeps 1000 ms, until cancel sets the flag, so a stop
	 * takes effect within about one sleep plus one send. The flag is cleared before the new thread
	 * starts so that an earlier cancel does not end it at once.
	 */
	public void doSendPosition() {
		if(_processHandler == null) {
			_processHandler = new Handler() {
				@Override
				public void handleMessage(Message msg){
					switch (msg.what) {
					}
				}
			};
		}
		if(_thread != null && _thread.isAlive()) {
			return;
		}
		
		_isCanceled = false;
		_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				_isRun = true;
				for(;;) {
					if(isCanceled()) {
						break;
					}
					doSendPositionInThread();
					try {
						Thread.sleep(1000);
					}catch (InterruptedException e) {
					}
				}
				// Clears the run state on exit, so isRun reports false and a later doSendPosition
				// can start a new thread.
				_isRun = false;
				_thread = null;
			}
		});
		_thread.start();
	}
	
	/**
	 * Volatile so the polling thread sees a cancel made from another thread.
	 */
	public volatile boolean _isCanceled = false;
	public boolean isCanceled() {
		return _isCanceled;
	}
	
	/**
	 * Stops the loop and persists tracking as off with the current interval, which rewrites the
	 * settings file.
	 */
	public void cancel() {
		_isCanceled = true;
		JCommunitySettings settings = JCommunitySettings.getInstance();
		settings.setOn(false, settings.getUpdateInterval());
	}

	/**
	 * Time in ms of the last position post attempt; starting at 0 lets the first valid fix be sent
	 * at once.
	 */
	public long _lastUpdateTimeJCommunity;
	
	public boolean _isLoggingOn = false;
	
	/**
	 * Posts at most one position per loop tick. It posts only while tracking is on and the
	 * receiver is working, only after more than the interval has passed since the last attempt,
	 * and only for a coordinate away from zero. Example: with a 300 s interval and a post at t ms,
	 * the next post waits until the clock exceeds t + 300 000.
	 */
	public void doSendPositionInThread() {		
		JCommunitySettings settings = JCommunitySettings.getInstance();
		if(!settings.isOn()) {
			return;
		}
		
		ReceiverModel model = ReceiverModel.getInstance();
		if(!model.isWorking()) {
			return;
		}
		
		GPSEpoch epoch = model.getEpoch();
				
		long ticks = System.currentTimeMillis();
		double update_interval = settings.getUpdateInterval();
				
		if(ticks - _lastUpdateTimeJCommunity > update_interval * 1000) {
			Coordinate coordinate = epoch != null ? epoch.getCoordinateLatLon() : null;
			if(coordinate != null) {
				// A coordinate whose latitude, longitude and altitude all lie within 0.001 of zero
				// is not sent and does not reset the timer.
				if(Math.abs(coordinate.lat()) > 0.001 || Math.abs(coordinate.lon()) > 0.001 || Math.abs(coordinate.alt()) > 0.001) {
					// The timer is set before the send, so a failed post still waits a full
					// interval before the next try.
					_lastUpdateTimeJCommunity = ticks;
					JCommunityServer cs = JCommunityServer.getInstance();
					cs.updatePosition(settings, coordinate.lat(), coordinate.lon(), coordinate.alt());
				}
			}
		}
	}
	
	public boolean isRun() {
		return _isRun;
	}
	
	public boolean isLoggingOn() {
		return _isLoggingOn;
	}
	
	/**
	 * Base URL that every server* builder extends with an /api path, taken from ServerSettings.url
	 * given a built-in default.
	 */
	public String server() {
		return ServerSettings.url("http://172.25.0.20/JCommunity");
	}
	
    /**
     * Shared instance used by getInstance, freeInstance and the polling loop's sends.
     */
    public static JCommunityServer _instance = null;
}
