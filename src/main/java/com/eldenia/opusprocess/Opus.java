/*
 * Uploads a data file as a multipart form to the remote processing service and follows the reply
 * to its next step, reporting progress through a listener. sendToO builds form fields from the
 * settings and posts them. It then scans the reply for an error text or a follow-up link, and
 * fetches that link with sendGet. The returned string is the fetched page, an error text, or an
 * exception message. On Android releases below API 21, the constructor installs an updated
 * security provider and a TLS 1.2 default socket factory.
 */
package com.eldenia.opusprocess;

import android.app.Activity;
import android.os.Build;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.eldenia.utils.MultipartUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class Opus {
	/**
	 * Sent as the User-Agent header by sendGet.
	 */
	public final String USER_AGENT = "Javad_Mobile_Tools/1.1";

    public OpusProcessListener _listener;

    public Opus(Activity activity) {
        if (Build.VERSION.SDK_INT < 21)
            initSSL(activity);
    }

    /**
     * Failures are printed and swallowed; if any step throws, the default socket factory stays
     * unchanged.
     */
    public void initSSL(Activity callingActivity) {
        try {
            ProviderInstaller.installIfNeeded(callingActivity.getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null key managers, trust managers and random source select the platform defaults.
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Only spaces are escaped. Reply lines are joined with no separator, so line breaks are lost.
	 * When the server answers with an error status, getInputStream throws an IOException that
	 * reaches the caller. The connection is disconnected in every case.
	 */
	public String sendGet(String sourceurl) throws IOException {
        sourceurl = sourceurl.replace(" ", "%20");

        URL url = new URL(sourceurl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		try {

		// optional default is GET
		con.setRequestMethod("GET");

		//add request header
		con.setRequestProperty("User-Agent", USER_AGENT);

		int responseCode = con.getResponseCode();
		System.out.println("\nSending 'GET' request to URL : " + url);
		System.out.println("Response Code : " + responseCode);

		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String inputLine;
		StringBuffer response = new StringBuffer();

		try {
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
		} finally {
			in.close();
		}

		System.out.println(response.toString());

		return response.toString();
		} finally {
			con.disconnect();
		}
	}

    /**
     * Reports 0, 2 and 5 percent at the main stages. It returns null only if no step sets ret.
     */
    public String sendToO(OpusProcessSettings settings, OpusProcessListener listener) {
        int outformat    = 0;
        String query     = null;
        String ret       = null;

        _listener = listener;

        if (_listener != null)
            _listener.progressPercent(0);

        if (_listener != null)
            _listener.progressText("Process Starting...");

        MultipartUtility multipart;
        String charset = "UTF-8";

        // opusOption can be:
        //   '1' = static
        //   '2' = rapid-static
        //
        // if opusOption = '2' then project_name and extended_code ignored

        if (settings.outformat == OpusProcessSettings.Format.STANDARD)
            outformat = 0;
        else
            if (settings.outformat == OpusProcessSettings.Format.STANDARDXML)
                outformat = 1;
            else
                outformat = 2;

        String url;
        if (settings.isRapidStatic)
            url = "https://www.ngs.noaa.gov/OPUS-cgi/OPUS/Upload/Opus-rsup.prl";
        else
            url = "https://www.ngs.noaa.gov/OPUS-cgi/OPUS/Upload/Opusup.prl";
        url = ServerSettings.url(url);

        try {
            if (_listener != null)
                _listener.progressPercent(2);
            if (_listener != null)
                _listener.progressText("Sending to server...");

            multipart = new MultipartUtility(url, charset, null);

            multipart.addFormField("email_address",       settings.email);
            multipart.addFormField("theHost1",            "www.ngs.noaa.gov");
            multipart.addFormField("ant_type",            settings.antennaID);
            multipart.addFormField("height",              settings.antennaHeight);
            multipart.addFormField("opusOption",          (settings.isRapidStatic ? "2" : "1"));
            multipart.addFormField("seqnum",              settings.OPID);

            multipart.addFormField("SolutionFormat",      Integer.toString(outformat));
            multipart.addFormField("processor",           (settings.isRapidStatic ? "Rapid-Static" : "Static") );

            multipart.addFormField("xml",                 (settings.outformat == OpusProcessSettings.Format.STANDARD ? "NO" : "YES"));

            // Project and sharing fields are sent only for static processing. A non-empty
            // projectID sets extend_code to 2; otherwise it is 0 and project_name is empty.
            if (!settings.isRapidStatic)
            {
                boolean isproject = (settings.projectID != null && settings.projectID.length() > 0);

                if (isproject)
                    multipart.addFormField("project_name", settings.projectID);
                else
                    multipart.addFormField("project_name", "");

                multipart.addFormField("extend_code",         (isproject ? "2" : "0"));
                multipart.addFormField("submit_database",     "2");
                multipart.addFormField("share",               "2");
                multipart.addFormField("sharedOption",        "2");
            }
            multipart.addFilePart("uploadfile", settings.file, this._listener);

            ret = multipart.finishText();

            int index;

            // return 'Invalid redirect URI'
            // something was wrong
            String ErrorLocation = "Invalid redirect URI: ";
            // Three reply shapes are tried in order. A redirect-error text takes everything after
            // the marker, up to the end of the reply, as the link to follow. An errorMessage
            // parameter after the start makes ret that error text, with no follow-up. Failing
            // both, the first href value becomes the link.
            index = ret.indexOf(ErrorLocation);
            if (index >= 0) {
                query = ret.substring(index + ErrorLocation.length());
            }
            else {
                // Error Location 2..
                ErrorLocation = "?errorMessage=";
                index = ret.indexOf(ErrorLocation);
                if (index > 0) {
                    ret   = ret.substring(index + ErrorLocation.length());
                    query = null;
                }
                else {
                    // Try another  look for OPUShttp
                    ErrorLocation = "<a href=\"";
                    index = ret.indexOf(ErrorLocation);
                    if (index <= 0) {
                        query = null; // Something happened
                    }
                    else {
                        // We have something ...
                        query = ret.substring(index + ErrorLocation.length());

                        // The link runs up to the next double quote; a quote at position 0 or none
                        // at all means no follow-up. For example, the href value "a=1&amp;b=2"
                        // becomes "a=1&b=2" after entity decoding.
                        int index2 = query.indexOf("\"");
                        if (index2 <= 0)
                            query = null; // Something wrong with this link
                        else {
                            query = query.substring(0, index2);

                            // decode HTML entities in the link
                            query = query.replace("&amp;", "&");
                            query = query.replace("&quot;", "\"");
                            query = query.replace("&lt;", "<");
                            query = query.replace("&gt;", ">");
                            query = query.replace("&nbsp;", " ");
                            query = query.replace("&#8230;", "...");
                        }
                    }
                }
            }

            if (_listener != null)
                _listener.progressPercent(5);
            if (_listener != null)
                _listener.progressText("Reading answer...");

            // The status code is read after the body and not used.
            multipart.getResponseCode();

        } catch (UnsupportedEncodingException e2) {
            // If an exception stops the upload, ret carries its message, and query stays null when
            // it was not yet set, so no GET follows.
            ret = (e2.getCause() != null ? e2.getCause().getMessage() : null);
            e2.printStackTrace();
        } catch (IOException e1) {
            ret = e1.getLocalizedMessage();
            e1.printStackTrace();
        }

        // Do second step, get the query ID
        if (query != null) {
            try {
                // If this GET fails, ret becomes the exception message.
                ret = sendGet(query);
            } catch (IOException e) {
                ret = e.getLocalizedMessage();
                e.printStackTrace();
            }
        }

        if (_listener != null)
            _listener.progressPercent(settings.file.length());

        if (_listener != null)
            _listener.progressText("Finishing...");

        return ret;
    }

    /**
     * sendToO overwrites this with its own listener argument on every call.
     */
    public void setOpusProcessListener(OpusProcessListener listener) {
        _listener = listener;
    }
}
