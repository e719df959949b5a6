/*
 * Finds receivers through a device discovery probe, queries them with SOAP 1.2 POSTs and downloads
 * files from them. exchangeClient probes the network and keeps only endpoints whose ReceiverInfo
 * reply carries a name; getDeviceJobs and getDeviceJobFiles then list a receiver's jobs and a
 * job's files by cutting repeated elements out of the reply text. loadDeviceFile posts to the
 * shared-storage download action, buffers the whole multipart reply and writes only the attachment
 * found between its boundaries. Download progress lives in public fields that persist across
 * calls, so setTotalFileSize must be called before each download to reset the counters and set the
 * base for percentages.
 */
package com.eldenia.justinlink_exchange;

import com.eldenia.javawsdiscovery.DeviceDiscovery;
import com.eldenia.javawsdiscovery.DeviceDiscoveryListener;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class JustinLinkClient {

  /**
   * Last percentage handed to the listener; a new one is reported only once progress exceeds it by
   * more than one point.
   */
  public double _percent;
  /**
   * Bytes received since the last setTotalFileSize call; downloads add to it but never reset it.
   */
  public long _readFileIndex;
  /**
   * Expected download size; zero or less turns progress reporting off.
   */
  public long _totalFileSize;
  public CopyFileProgressListener _listener;

  public JustinLinkClient() {
  }

  /**
   * Probes, then asks each answering endpoint for receiver info; a device is kept only when a
   * listener was passed and the endpoint returned a non-empty name, and the listener is told of
   * each kept device.
   */
  public ArrayList<JustinLinkDevice> exchangeClient(DeviceDiscoveryListener listener) {
    DeviceDiscovery.sendProbe(); // Send a discovery probe
    // Get the list of devices that offer service
    ArrayList<URL> deviceList = new ArrayList<>(DeviceDiscovery.discoverWsDevicesAsUrls(listener));
    // Determine those devices that answer as JustinLink receivers
    ArrayList<JustinLinkDevice> jlDevices = new ArrayList<JustinLinkDevice>();
    for (URL deviceUrl : deviceList) {
      JustinLinkDevice jlDevice = getDeviceInfo(deviceUrl);
      if (listener != null && jlDevice != null && jlDevice.name != null) {
        jlDevices.add(jlDevice);
        listener.deviceNameFound(deviceUrl.toString(), jlDevice.name);
      }
    }
    return jlDevices;
  }

  /**
   * Returns a record with url and name set (type left UNKNOWN), or null when the reply lacks the
   * response element, the name is empty, or any exception occurs.
   */
  public JustinLinkDevice getDeviceInfo(URL deviceUrl) {
    try {
      String soapSend = "<?xml version=\"1.0\"?>\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body><xReceiverInfoRequest xmlns=\"urn:JustinLink\"></xReceiverInfoRequest></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
      String soapReceive = sendJLPost(deviceUrl, "justinlink?action=ReceiverInfo", soapSend);
      // Determine if the service is valid -- this is where we get the device name
      if (soapReceive != null && soapReceive.indexOf("<xJustinLinkNS:xReceiverInfoResponse>") != -1) {
        String deviceName = extractXMLValue(soapReceive, "xJustinLinkNS:Name");
        if (deviceName != null && deviceName.length() > 0) {
          JustinLinkDevice device = new JustinLinkDevice();
          device.url = deviceUrl;
          device.name = deviceName;
          return device;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public ArrayList<JustinLinkDevice> getDeviceJobs(URL deviceUrl) {
    ArrayList<JustinLinkDevice> jobList = new ArrayList<JustinLinkDevice>();
    try {
      String soapSend = "<?xml version=\"1.0\"?>\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body><xProjectItemListRequest xmlns=\"urn:JustinLink\"></xProjectItemListRequest></SOAP-ENV:Body></SOAP-ENV:Envelope>";
      String soapReceive = sendJLPost(deviceUrl, "justinlink?action=ProjectItemList", soapSend);
      String soapFind = "<xJustinLinkNS:xProjectItemListResponse>";
      // After an I/O failure sendJLPost returns "", so indexOf gives -1 and the empty list is
      // returned.
      int start = soapReceive.indexOf(soapFind);
      int end;
      // Each pass cuts out one ProjectItems element, searching from the previous element's end;
      // the loop ends when no further open/close pair follows.
      while (start != -1 && start < soapReceive.length()) {
        int itemStart = soapReceive.indexOf("<xJustinLinkNS:ProjectItems>", start);
        end = soapReceive.indexOf("</xJustinLinkNS:ProjectItems>", start);
        if (itemStart > 0 && end > 0 && end > itemStart) {
        	// 29 is the length of "</xJustinLinkNS:ProjectItems>", so end moves past the closing
        	// tag and the substring holds the whole element.
        	end += 29; // Include the closing tag
        } else {
          return jobList; // Strange shit. Return what we found
        }
        String itemText = soapReceive.substring(itemStart, end);

        JustinLinkDevice job = new JustinLinkDevice();
        job.type = JustinLinkDevice.Type.JOB;
        job.url = deviceUrl;
        job.name = extractXMLValue(itemText, "xJustinLinkNS:Name");
        job.guid = extractXMLValue(itemText, "xJustinLinkNS:GUID");

        jobList.add(job);
        start = end;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return jobList;
  }

  public ArrayList<JustinLinkFile> getDeviceJobFiles(URL deviceUrl, String projectGuid) {
    ArrayList<JustinLinkFile> fileList = new ArrayList<JustinLinkFile>();
    String soapSendPat =
        "<?xml version=\"1.0\"?>\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body><xProjectFileListRequest xmlns=\"urn:JustinLink\">%s</xProjectFileListRequest></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
    // Escaping keeps a GUID that contains markup characters from breaking the envelope.
    String soapSend = String.format(soapSendPat, escapeXml(projectGuid));
    try {
      String soapReceive = sendJLPost(deviceUrl, "justinlink?action=ProjectFileList", soapSend);
      String soapFind = "<xJustinLinkNS:xProjectFileListResponse>";
      int start = soapReceive.indexOf(soapFind);
      int end;
      while (start != -1 && start < soapReceive.length()) {
        // Determine if the service is valid
        int itemStart = soapReceive.indexOf("<xJustinLinkNS:ProjectFiles>", start);
        end = soapReceive.indexOf("</xJustinLinkNS:ProjectFiles>", start);
        if (itemStart > 0 && end > 0 && end > itemStart) {
          // The same 29-character length, here for "</xJustinLinkNS:ProjectFiles>".
          end += 29; // Include the closing tag
        } else {
          return fileList; // Strange shit. Return what we found
        }
        String itemText = soapReceive.substring(itemStart, end);
        JustinLinkFile jlFile = new JustinLinkFile();
        jlFile.url = deviceUrl;
        jlFile.filepath = extractXMLValue(itemText, "xJustinLinkNS:FilePath");
        String fileSize = extractXMLValue(itemText, "xJustinLinkNS:FileSize");
        // A missing size (extractXMLValue then returns "") or a non-numeric one is stored as 0.
        try {
          jlFile.filesize = Long.parseLong(fileSize);
        } catch (NumberFormatException ex) {
          jlFile.filesize = 0;
        }
        fileList.add(jlFile);
        start = end;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return fileList;
  }

  /**
   * Opening fileTo creates or truncates it even if the request then fails; the result is true only
   * when an attachment body was written. Percentages are reported only if setTotalFileSize was
   * called first.
   */
  public boolean loadDeviceFile(URL deviceUrl, String deviceFilePath, long fileSize, File fileTo) {
    String soapSendPat =
        "<?xml version=\"1.0\"?>\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body><xDownloadFileRequest xmlns=\"urn:SharedStorage\">%s</xDownloadFileRequest></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
    String soapSend = String.format(soapSendPat, escapeXml(deviceFilePath));
    try {
      FileOutputStream fileStream = new FileOutputStream(fileTo);
      try {
        return sendJLPostToFile(deviceUrl, "sharedstorage?action=DownloadFile", soapSend, fileStream);
      } finally {
        // Closing in finally releases the file handle whether the transfer succeeded, failed or
        // threw.
        fileStream.close();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }

  /**
   * Escapes the XML special characters of a value put into a SOAP request.
   */
  private static String escapeXml(String text) {
    if (text == null) return null;
    // & is replaced first so that the ampersands of entities added by the later replacements are
    // not escaped a second time.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;");
  }

  /**
   * Returns the reply body with its line breaks dropped, since readLine strips them and the lines
   * are joined directly; an IOException is printed and yields "", while other exceptions
   * propagate.
   */
  public String sendJLPost(URL deviceUrl, String action, String soapSend) throws Exception {
    try {
      // Send the SOAP packet to the device
      HttpURLConnection urlConnection = (HttpURLConnection) deviceUrl.openConnection();
      urlConnection.setRequestMethod("POST");
      urlConnection.setRequestProperty("User-Agent", "JavadMobileTools SOAP 1.3");
      urlConnection.setRequestProperty("Connection", "Keep-Alive");
      // The SOAP action travels as a parameter of the application/soap+xml content type, as SOAP
      // 1.2 does.
      urlConnection.setRequestProperty("Content-type", String.format("application/soap+xml; charset=utf-8;action=\"%s\"", action));
      urlConnection.setUseCaches(false);
      urlConnection.setDoInput(true);
      urlConnection.setDoOutput(true);
      OutputStream os = urlConnection.getOutputStream();
      os.write(soapSend.getBytes(Charset.forName("UTF-8")));
      os.close();
      urlConnection.connect();
      // The status value is ignored; an error status makes getInputStream throw an IOException,
      // which leads to the "" result.
      urlConnection.getResponseCode();
      BufferedReader in = null;
      try {
        in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        StringBuilder response = new StringBuilder();
        String responseSingle;
        while ((responseSingle = in.readLine()) != null) {
          response.append(responseSingle);
        }
        String soapReceive = response.toString();
        return soapReceive;
      } finally {
        if (in != null) in.close();
        // Clean up
        urlConnection.disconnect();
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return "";
  }

  public final int fetchResult(HttpURLConnection urlConnection) throws IOException {
    return fetchResult(urlConnection, 0);
  }

  /**
   * errorCount counts EOFException failures: starting from 0 it makes up to four attempts (counts
   * 0 to 3) and returns -1 when the last one also fails; other IOExceptions propagate.
   */
  public final int fetchResult(HttpURLConnection urlConnection, int errorCount) throws IOException {
    int responceCode = 0;
    try {
      responceCode = urlConnection.getResponseCode();
    } catch (EOFException exc) {
      if (errorCount < 3) {
        // Retry reading the response code
        responceCode = fetchResult(urlConnection, ++errorCount);
      } else {
        responceCode = -1;
      }
    }
    return responceCode;
  }

  /**
   * Buffers the whole reply in memory, then writes only the content after the second boundary's
   * part headers and before the last boundary. Returns false for a non-2xx status, an empty body,
   * a socket timeout or unfound markers; when the first line gives no boundary the raw bytes are
   * written and false is still returned.
   */
  public boolean sendJLPostToFile(URL deviceUrl, String action, String soapSend, FileOutputStream fileStream) throws Exception {
    byte[] data = null;
    try {
      // Send the SOAP packet to the device
      HttpURLConnection urlConnection = (HttpURLConnection) deviceUrl.openConnection();
      urlConnection.setRequestMethod("POST");
      urlConnection.setRequestProperty("Accept-Encoding", "");
      urlConnection.setRequestProperty("User-Agent", "JavadMobileTools SOAP 1.3");
      urlConnection.setRequestProperty("Connection", "Close");
      urlConnection.setRequestProperty("Content-type", String.format("application/soap+xml; charset=utf-8;action=\"%s\"", action));
      urlConnection.setUseCaches(false);
      urlConnection.setDoInput(true);
      urlConnection.setDoOutput(true);
      OutputStream os = urlConnection.getOutputStream();
      os.write(soapSend.getBytes(Charset.forName("UTF-8")));
      os.close();
      urlConnection.connect();

      int httpcode = fetchResult(urlConnection); // Retries on EOFException

      try {
      if (httpcode >= 200 && httpcode <= 299) {

        InputStream in = urlConnection.getInputStream();
        try {
        byte[] inbuffer = new byte[40000];
        // i starts at 1 only to enter the loop; read returns -1 at the end of the stream, which
        // ends it.
        for (int i = 1; i > 0; ) {
          i = in.read(inbuffer);
          if (i > 0) {
            if (data != null) {
              // Each chunk reallocates data at the combined length and copies both parts, so the
              // array always holds exactly the bytes received so far.
              byte[] newdata = new byte[data.length + i];
              System.arraycopy(data, 0, newdata, 0, data.length);
              System.arraycopy(inbuffer, 0, newdata, data.length, i);
              data = newdata;
            } else {
              data = new byte[i];
              System.arraycopy(inbuffer, 0, data, 0, i);
            }
            // Calculating the completed percentage
            _readFileIndex += i;
            double percent = 0;
            if (_totalFileSize > 0) {
              // Example: with a total of 100000, a first 40000-byte chunk gives 40.0; since 40.0 -
              // 0 exceeds 1, 40 is reported and stored in _percent.
              percent = (double)(_readFileIndex) * 100.0 / (double)_totalFileSize;
              if (percent - _percent > 1) {
                _percent = percent;
                if (_listener != null) _listener.updatePercent((int)percent);
              }
            }
          }
        }
        } finally {
          in.close();
        }
      }
      } finally {
      // Clean up
      urlConnection.disconnect();
      }
      if (data == null) return false;
      // Removing the MIME message headers
      if (data.length > 0) {
        // Determining the Boundary -- the first line
        int boundaryLen = 0;
        // boundaryLen = i - 1 drops the byte before the first LF, the CR of a CRLF line. Example:
        // a first line "--xyz\r\n" has its LF at index 6, giving boundaryLen 5 and boundary
        // "--xyz".
        for (int i = 1; i < data.length; i++) {
          if (data[i] == 0x0A) {
            boundaryLen = i - 1;
            break;
          }
        }
        // An LF at index 1, or none at all (boundaryLen stays 0), leaves no boundary to search
        // for.
        if (boundaryLen <= 0) {
          // Strange shit...
          fileStream.write(data);
          return false;
        }
        byte[] boundary = new byte[boundaryLen];
        System.arraycopy(data, 0, boundary, 0, boundaryLen);
        // Looking for the next boundary after the first line
        int pos = boundaryLen + 1;
        int boundaryIndex = 0;
        for (; pos < data.length; pos++) {
          if (data[pos] == boundary[boundaryIndex]) {
            boundaryIndex++;
            if (boundaryIndex >= boundaryLen) {
              break;
            }
          } else {
            boundaryIndex = 0;
          }
        }
        // Looking for two LF following each other, CR is skipped
        int emptyLines = 0;
        for (; pos < data.length - 1; pos++) {
          if (data[pos] == 0x0D || data[pos] == 0x0A) {
            if (data[pos] == 0x0A) {
              emptyLines++;
              if (emptyLines >= 2) {
                pos++;
                break;
              }
            }
          } else {
            emptyLines = 0;
          }
        }
        int startText = pos;
        // Looking for the last boundary
        boundaryIndex = boundaryLen - 1;
        int endText = data.length - 1;
        for (; endText > startText; endText--) {
          if (data[endText] == boundary[boundaryIndex]) {
            boundaryIndex--;
            if (boundaryIndex < 0) {
              endText--;
              break;
            }
          } else {
            boundaryIndex = boundaryLen - 1;
          }
        }
        // Looking for the last CR/LF before the boundary
        if (endText > startText - 2) {
          if (data[endText] == 0x0A && data[endText - 1] == 0x0D) {
            endText--;
          }
        }
        // A length of zero or less means there is no content between the markers, which is
        // reported as false.
        if (endText > startText) {
          fileStream.write(data, startText, endText - startText);
          return true;
        }
      }
    } catch (SocketTimeoutException e) {
    }
    // Reached after a swallowed socket timeout or when no content was written.
    return false;
  }

  /**
   * This method extracts first value with a name in the passed string. It also replaces the entity &#xb0; with the °
   * character.
   *
   * @param text  string to parse
   * @param findXml  name of the value to extract
   * @return  extracted text, otherwise an empty one
   */
  public String extractXMLValue(String text, String findXml) {
    // Returns "" when the tag, its ">" or a following "</" is missing. The opening tag is matched
    // as a prefix, and the value runs up to the first "</" after it.
    String ret = "";
    int start = text.indexOf("<" + findXml);
    if (start == -1) return ret;
    int end = text.indexOf(">", start);
    if (end == -1) return ret;
    start = end + 1;
    end = text.indexOf("</", start);
    if (end == -1) return ret;
    ret = replaceRus(text.substring(start, end).replace("&#xb0;", "°").replace("ï¿½", "°")); // A mis-decoded replacement character is also taken for the degree sign
    return ret;
  }

  /**
   * This routine replaces each "Ñ&#x..;" sequence in the string with a single character computed from its hex code
   *
   * @param text - text to parse
   * @return - text with the sequences replaced
   */
  public String replaceRus(String text) {
    // Each pass replaces the first remaining sequence; the loop ends when none is left or the next
    // one has no ";". Example: "Ñ&#x81;" parses 0x81 = 129, minus 128 is 1, plus 0x440 is 0x441,
    // and the seven characters become that single char.
    while (text.length() > 0) {
      int start = text.indexOf("Ñ&#x");
      if (start == -1) return text;
      int end = text.indexOf(";", start);
      if (end <= start) return text;
      String hex = text.substring(start + 4, end);
      int chr = 0;
      try {
        chr = Integer.parseInt(hex, 16);
      } catch (NumberFormatException ex) {
        // An unparsable code becomes 0, which gives 0 - 128 + 0x440 = 0x3C0.
        chr = 0;
      }
      chr -= 128; // 0x80 becomes 0
      chr += 0x440;
      // The char cast keeps the low 16 bits of the computed value.
      text = text.substring(0, start) + (char)chr + text.substring(end + 1);
    }
    return text;
  }

  public void setCopyFileProgressListener(CopyFileProgressListener listener) {
    _listener = listener;
  }

  /**
   * Call before each download: it sets the base for percentages and zeroes the counters that
   * sendJLPostToFile adds to.
   */
  public void setTotalFileSize(long size) {
    _totalFileSize = size;
    _readFileIndex = 0;
    _percent = 0;
  }
}
