/*
 * Finds receiver and radio firmware on a remote server, downloads the chosen binary into the app
 * folder, and reports status through an optional delegate. Version listings come from one HTML
 * page, fetched once and cached, that is scanned for two record lines. Receiver firmware URLs come
 * from a SOAP request built from the connected receiver's identity. Radio firmware URLs come from
 * a SOAP template filled with the hardware ID and a session ID picked by receiver family. All
 * network traffic goes through sendGet, sendGetFile and sendPost. loadFirmware is the last step:
 * it takes a URL from the obtain methods, saves the file and calls loadFinish.
 */
package com.eldenia.update.firmware;

import android.content.Context;

import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.opusprocess.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.internationalization.T;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FirmwareUpdater extends T {
	public Context _activity;
	/**
	 * Optional; each method checks it for null before sending messages, progress or the finish
	 * result.
	 */
	public FirmwareUpdaterDelegate _delegate;
	
	/**
	 * Page text set by loadHTML; stays null until a fetch succeeds, then is reused by every later
	 * getFirmwareVersions call on this instance.
	 */
	public String _html;

	public FirmwareUpdater(FirmwareUpdaterDelegate delegate, 
			Context activity) {
		// Passes a fixed name to T; the __ calls on the status messages below are inherited from
		// it.
		super("justinlink_exchange");
		_delegate = delegate;
		_activity = activity;
	}

	/**
	 * Prefix of the record that getFirmwareVersions parses into its "latest" entry.
	 */
	public static String patternLatest() {
		return "new TVersion('LATEST-STABLE'"; 
	}
	/**
	 * Prefix of the record that getFirmwareVersions parses into its "stable" entry.
	 */
	public static String patternStable() {
		return "new TVersion('FEATURE-STABLE'"; 
	}
	
	/**
	 * Fetches a text resource line by line and returns it with Unix line endings, sending a
	 * message before and after the read and resetting progress to 0.
	 */
	public String  sendGet(String url) throws IOException {
		if (_delegate != null) {
			_delegate.loadMessage(__("Reading data..."));
			_delegate.loadProgress(0);
		}
		// Only spaces are escaped; every other character in the URL is used as given.
		url = url.replace(" ", "%20");
		URL obj = new URL(url);
		HttpURLConnection connection = (HttpURLConnection)obj.openConnection();
		// optional default is GET
		connection.setRequestMethod("GET");
		//add request header
		connection.setRequestProperty("User-Agent", "JMTforAndroid");
		// Reading the status code sends the request and waits for the response headers before the
		// body stream is opened.
		connection.getResponseCode();		
        BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream()));
        StringBuffer response = new StringBuffer();
        String inputLine;
        try {
            while ((inputLine = in.readLine()) != null) {
                // Dropping carriage returns and ending every line with '\n' lets
                // getFirmwareVersions find the end of a record with indexOf("\n").
                response.append(inputLine.replace("\r",""));
                response.append('\n');
            }
        } finally {
            in.close();
        }
        String ret = response.toString();        		
        if (_delegate != null) {
        	_delegate.loadMessage(__("Parsing data..."));
        	_delegate.loadProgress(0);
        }
        return ret;
	}
	
	/**
	 * Streams a binary response into the given file, overwriting it, and reports percent progress
	 * while reading.
	 */
	public boolean sendGetFile(String url, File file) throws IOException {
		if (_delegate != null) {
			_delegate.loadMessage(__("Reading binary..."));
			_delegate.loadProgress(0);
		}
		url = url.replace(" ", "%20");
		URL obj = new URL(url);
		HttpURLConnection connection = (HttpURLConnection)obj.openConnection();
		// optional default is GET
		connection.setRequestMethod("GET");
		//add request header
		connection.setRequestProperty("User-Agent", "JMTforAndroid");
		connection.getResponseCode();		
		// Is -1 when the server sends no length; the loop then reads to end of stream and no
		// progress is reported, because the percent stays 0.
		int fileLength =  connection.getContentLength();
		int read = 0;		
        BufferedOutputStream bis = new BufferedOutputStream( 
                new FileOutputStream(file));
        InputStream in = null;
        try {
        in = connection.getInputStream();
        // Chunk size; the last read is shortened to the bytes still announced, so nothing past the
        // content length is written.
        byte[] buffer = new byte[4000];
        int n;
        int len;
        int readPercent = 0;
        int newPercent = 0;
        // read at most the announced content length (or to the end if none), reporting progress on each percent change
        while (( fileLength < 0 || read < fileLength) && 
        	   (-1 !=  (n = in.read(buffer,0, (len = (fileLength < 0 || fileLength - read > buffer.length) ? buffer.length : (fileLength - read)))))) {
            bis.write(buffer, 0, n);
            read += n;
            // With fileLength 10000, the reads return 4000, 4000 and 2000 bytes, giving 40, 80 and
            // 100. Each value is reported once, because newPercent keeps the last value sent.
            readPercent = fileLength > 0 ? (int)(100.0 * (double)read / (double)fileLength) : 0;
            if (readPercent != newPercent) {
            	if (_delegate != null) 
        			_delegate.loadProgress(readPercent); 
            	newPercent = readPercent;
            }	
        }
        } finally {
            // Closes the network stream first and the file stream even if that close throws.
            try {
                if (in != null) in.close();
            } finally {
                bis.close();
            }
        }
        if (_delegate != null) 
			_delegate.loadMessage(__("Loaded..."));
        // Failures surface only as IOException, which loadFirmware turns into a false result.
        return true;
	}
	/**
	 * Fetches the update page only on the first call; an IOException leaves _html null, so the
	 * next call tries again.
	 */
	public void loadHTML() throws IOException {
		if (_html == null) {
			_html = sendGet(ServerSettings.url("http://vendor.example/jgnss/support/update.html"));
		}
	}
	
	/**
	 * Returns two entries, stable at index 0 and latest at index 1, each filled from its record
	 * line when one is found. Otherwise only the entry's type is set.
	 */
	public FirmwareVersionInfo[] getFirmwareVersions() {
		FirmwareVersionInfo stable = new FirmwareVersionInfo("stable");
		FirmwareVersionInfo latest = new FirmwareVersionInfo("latest");
		try {
			loadHTML();
			int i;
    		String ver;
    		String date;
    		String binUrl;
    		String[] srec;
    		
			String p;        		
			int end;
			p = patternStable();
			i = _html.indexOf(p);
			// Requires a match after index 0 and a following newline; if either is absent, the
			// entry keeps null fields.
			if (i > 0) { 
				end = _html.indexOf("\n", i);
				if (end > 0) {
					// The record is split on commas. For "new
					// TVersion('FEATURE-STABLE','3.7','A','B','fw/x.bin'", field 0 is the prefix
					// and the rest give version "3.7", date "A, B" and path "fw/x.bin" once quotes
					// and spaces are stripped.
					srec = _html.substring(i, end).split("\\,");
					if (srec.length >= 5) {
						ver  = srec[1].replace("'","").trim(); 
						date = srec[2].replace("'","").trim() + ", " + srec[3].replace("'","").trim();
						binUrl = srec[4].replace("'","").trim();
						stable.version = ver;
						stable.date = date;
						stable.path = binUrl;
					}
				}	
			}
			p = patternLatest();		
			i = _html.indexOf(p);
			if (i > 0) { 
				end = _html.indexOf("\n", i);
				if (end > 0) {
					srec = _html.substring(i, end).split("\\,");
					if (srec.length >= 5) {
						ver  = srec[1].replace("'","").trim(); 
						date = srec[2].replace("'","").trim() + ", " + srec[3].replace("'","").trim();
						binUrl = srec[4].replace("'","").trim();
						latest.version = ver;
						latest.date = date;
						latest.path = binUrl;
					}
				}	
			}
		} catch (IOException e) {
			// A failed fetch still returns both entries, with null version, date and path.
			e.printStackTrace();
		}
		return new FirmwareVersionInfo [] {stable, latest};
	}
	
	/**
	 * Asks the firmware service for the connected receiver's firmware URL; stable == 1 requests
	 * the Stable type and any other value requests Latest. Returns "" when the board name or
	 * serial is missing, when the request fails, or when the reply has no URL element.
	 */
	public String getVersionURL(int stable) {
		ReceiverInfo receiverInfo = ReceiverModel.getInstance().getReceiverInfo();
		String hardwareID = receiverInfo.Id;
		String serial = receiverInfo.SN;
		String productName = receiverInfo.Model;
		String boardName   = receiverInfo.Board;
		//
		//BoardName:	SE_DD3 Or PCB3_DD2
		//Revision:		Maybe empty ("") OR rev. separated by "_" ("REV_A")
		//
		if (boardName == null) return "";
		if (serial == null) return "";
		String revision = "";
		// Splits at the last underscore, so "PCB3_DD2" becomes board "PCB3" and revision "DD2". A
		// name without an underscore, or with one only at index 0, keeps an empty revision.
		if ((boardName.lastIndexOf("_") > 0) &&
 	        	(boardName.lastIndexOf("_") < boardName.length())) {
 	        revision = boardName.substring(boardName.lastIndexOf("_")+1);		
 	        boardName = boardName.substring(0, boardName.lastIndexOf("_"));
 	    }
 	    String version = "";
 	    // Receiver fields are inserted into the XML exactly as they are.
 	    String request = 
 	        		  "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
 	        		  "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""+ 
 	        		  " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""+
 	        		  " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"+
 	        		  "<soap:Body>"+
 	        		  "<URLRequest xmlns=\"http://xml.vendor.example/schemas/soap/FirmwareService\">"+
 	        		  "<URLRequestBODY>"+
 	        		  "<Credentials>"+
 	        		  "<login>LOGIN_PLACEHOLDER</login>"+
 	        		  "<password>PASSWORD_PLACEHOLDER</password>"+
 	        		  "</Credentials>"+
 	        		  "<Payload>"+
 	        		  "<Serial>" + serial + "</Serial>"+
 	        		  "<HardwareID>" + hardwareID + "</HardwareID>"+
 	        		  "<ProductName>" + productName + "</ProductName>"+
 	        		  "<BoardName>" + boardName + "</BoardName>"+
 	        		  "<Revision>" + revision + "</Revision>"+
 	        		  "<Version />"+
 	        		  "<Branch>Release</Branch>"+
 	        		  "<VersionType>" + (stable == 1 ? "Stable" : "Latest") + "</VersionType>"+
 	        		  "</Payload>"+
 	        		  "</URLRequestBODY>"+
 	        		  "</URLRequest>"+
 	        		  "</soap:Body>"+
 	        		  "</soap:Envelope>";
 	    String response = "";       		  
 	    // Appended to the service base path by sendPost.
 	    String url = "?action=FirmwareService";
 	    String soapAction = "http://wsdl.vendor.example/FirmwareService?action=URL";
 		try {
 			response = sendPost(request, url, soapAction);
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
        int found;
        int start;
        int end;
		found = response.indexOf("<xFirmwareServiceNS2:URL>");
        if (found > 0) {
	        // 25 is the length of the opening tag, so start points at the first character of the
	        // URL text.
	        start = found + 25;
	        end = response.indexOf("</xFirmwareServiceNS2:URL>",start);
	        if ((start > 0) && (end > start))
	        	version = response.substring(start,end);
        }
		return version;
	}
	
	/**
	 * Posts a SOAP body to the service base path plus the given suffix and returns the reply body
	 * as a single string.
	 */
	public final String sendPost(String request, String url, String soapAction) throws IOException {
		URL siteUrl = new URL(ServerSettings.url("http://vendor.example/cgi-bin/jgnss/cgi" + url));
		URLConnection urlc = siteUrl.openConnection();
		// A connection that is not HTTP returns an empty reply and sends nothing.
		if(!(urlc instanceof HttpURLConnection)) {
			return "";
		}			
        HttpURLConnection connection = (HttpURLConnection)urlc;
		connection.setRequestMethod("POST");
		//add request header
		connection.setRequestProperty("User-Agent", "JMT for Android");
		connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		
		// Must be set before getOutputStream so that the request body can be written.
		connection.setDoOutput(true);
		DataOutputStream oos = new DataOutputStream(connection.getOutputStream());
		try {
			// writeBytes keeps only the low byte of each char, so the request goes out as
			// single-byte text.
			oos.writeBytes(request);
			oos.flush();
		} finally {
			oos.close();
		}
		connection.getResponseCode();
        BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream()));
        StringBuffer response = new StringBuffer();
        String inputLine;
        try {
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);
        } finally {
            in.close();
        }
 		return response.toString();
	}

	
	/**
	 * Request template; getModemURL replaces its machine ID value with the receiver's hardware ID
	 * and its part UUID with a session ID.
	 */
	static final String UPDATE_RADIO_XML = 
		  ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
	       "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
	       "\t<soap:Body>\n" +
	       "\t\t<UpdateInfoRequest xmlns=\"http://xml.vendor.example/schemas/soap/UpdateService\">\n" +
	       "\t\t\t<UpdateInfoRequestBODY>\n" +
	       "\t\t\t\t<Credential>\n" +
	       "\t\t\t\t\t<machineid>1WUDU6TPU6737R51LGYHOEA9DT</machineid>\n" +
	       "\t\t\t\t\t<mode>release</mode>\n" +
	       "\t\t\t\t</Credential>\n" +
	       "\t\t\t\t<UpdateInfoRequestPart UUID=\"e1317ca0-1aba-47b3-8935-13d656bd923e\">\n" +
	       "\t\t\t\t\t<Version>\n" +
	       "\t\t\t\t\t\t<Major>0</Major>\n" +
	       "\t\t\t\t\t\t<Minor>0</Minor>\n" +
	       "\t\t\t\t\t\t<Maintanence>0</Maintanence>\n" +
	       "\t\t\t\t\t\t<Build>0</Build>\n" +
	       "\t\t\t\t\t</Version>\n" +
	       "\t\t\t\t</UpdateInfoRequestPart>\n" +
	       "\t\t\t</UpdateInfoRequestBODY>\n" +
	       "\t\t</UpdateInfoRequest>\n" +
	       "\t</soap:Body>\n" +
	       "</soap:Envelope>\n");

	/**
	 * Asks the update service for the radio firmware matching the hardware ID and session, and
	 * returns the download URL joined to the public file path, or "" when either is missing.
	 */
	public String getModemURL(String session) {
		String hardwareID = ReceiverModel.getInstance().getReceiverInfo().Id;
		String request = 
				UPDATE_RADIO_XML.replace("1WUDU6TPU6737R51LGYHOEA9DT", hardwareID)
				.replace("e1317ca0-1aba-47b3-8935-13d656bd923e", session);
 	    String response = "";       		  
 	    String url = "";
 	    // Unlike in getVersionURL, the action is wrapped in double quotes, and the empty suffix
 	    // posts to the bare base path.
 	    String soapAction = "\"http://wsdl.vendor.example/UpdateService?action=GetUpdateInfo\"";
 		try {
 			response = sendPost(request, url, soapAction);
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
        int found;
        int start;
        int end;
 		found = response.indexOf("DownloadUrl=\"");
        if (found > 0) {
	        // 13 and 16 are the lengths of DownloadUrl=" and PublicFilePath=", so start lands on
	        // each attribute's value.
	        start = found + 13;
	        end = response.indexOf("\" AttachmentUUID=\"",start);
	        if ((start > 0) && (end > start)) {
	        	String downloadUrl = response.substring(start, end);
	        	// The file path is looked for only after the end of the download URL.
	        	found = response.indexOf("PublicFilePath=\"",end);
		        if (found > 0) {
			        start = found + 16;
			        end = response.indexOf("\" Size=\"",start);
		        	if ((start > 0) && (end > start)) {
		        		// DownloadUrl "base" and PublicFilePath "f/m.bin" give "base/f/m.bin".
		        		return downloadUrl + "/" + response.substring(start, end);
		        	}
		        }	        	
	        }	
		}
 		return "";
	}
	
	public String obtainReceiverFirmwareDynamicPath(FirmwareVersionInfo firmwareInfo, int stable) 
	{
		// stable follows getVersionURL's rule: 1 requests Stable and anything else requests
		// Latest.
		return getVersionURL(stable);
	}

	/**
	 * Chooses a fixed session ID by receiver family and by the value 3 or 4; any other value, or a
	 * receiver of neither family, sends an empty session.
	 */
	public String obtainRadioFirmwareDynamicPath(int unstable)
	{
		ReceiverModel model = ReceiverModel.getInstance();
		String sessionID = "";
		if (model.isOmega()) {
			sessionID = 
				unstable == 3
					? "cba9bb68-ecf3-4c52-9fb9-a315f6014793"
					: unstable == 4
					  ? "e220bec1-99c9-4a06-ba83-1890acafb6c2"
					  : "";
		} else
		if (model.isTriumph3()) {
			sessionID = 
					unstable == 3
						? "23740d61-87f1-4b0d-8035-28ccc1f203a9"
						: unstable == 4
						  ? "88492f3d-7650-43ae-9e4b-d3c645b0a5ef"
						  : "";			
		}
		return getModemURL(sessionID);
	}
	
	/**
	 * Downloads the firmware at the URL into the app folder under the URL's last path segment,
	 * then reports the file path and the result through loadFinish.
	 */
	public void loadFirmware(String firmwareURL) {
		boolean isOk = false;
 		// Empty or null URLs and URLs without a slash finish at once with an empty path and false.
 		if ((firmwareURL == null) || (firmwareURL.length() == 0)) {
 			if (_delegate != null) 
 				_delegate.loadFinish("",false);
 			return;
 		}
 		// For "a/b/fw.bin" the saved name is "fw.bin".
 		int i = firmwareURL.lastIndexOf("/");
 		if (i == -1) {
 			if (_delegate != null) 
 				_delegate.loadFinish("",false);
 			return;
 		}
 		String name = firmwareURL.substring(i + 1);
 		try {
	 		File file = new File(FileFunctions.getAppFolder(), name);
	 		// name now holds the absolute path, so even after an IOException loadFinish reports
	 		// that path with false.
	 		name = file.getAbsolutePath();
 			isOk = sendGetFile(firmwareURL, file);
 		} catch (IOException e) {
			e.printStackTrace();
		}
 		if (_delegate != null) 
 			_delegate.loadFinish(name, isOk);
	}
}
