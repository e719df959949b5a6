/*
 * Builds a multipart/form-data POST over HttpURLConnection, sends it, and reads the reply as text
 * or into a file. The constructor configures the connection, adds cookies from the given
 * CookieManager and opens the body stream. The add methods then write parts into that stream in
 * the order they are called. finish ends the body with the closing boundary and reads the status
 * code; finishText and finishToFile call finish themselves and disconnect afterwards. The
 * lastPartOpen flag carries state from an add method to finish.
 */
package com.eldenia.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class MultipartUtility
{
	/**
	 * Fixed separator that is written before each part as "--" plus boundary; it must match the
	 * value sent in the Content-Type header.
	 */
	public final String boundary;
	public HttpURLConnection httpConn;
    public String charset;
    public OutputStream outputStream;
    public DataOutputStream request;
    public CookieManager cookieManager=null;
    /**
     * Stays -1 until finish has read the server's status.
     */
    public int responseCode=-1;
    /**
     * True only after addFileChunkPart, whose data has no trailing CRLF; finish writes that CRLF
     * before the closing boundary.
     */
    private boolean lastPartOpen=false;

    /**
     * This constructor initializes a new HTTP POST request with content type
     * is set to multipart/form-data
     * @throws IOException
     */
    public MultipartUtility(String requestURL, String charset, CookieManager cookieManager) throws IOException
    {
        this.charset = charset;
        this.cookieManager=cookieManager;
        
        boundary = "--JAVAD_PP_OPUS_CONVERTER";
        
        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setRequestMethod("POST");
        // With redirects off, a 301 or 302 reaches finishText and finishToFile as the status code,
        // and both treat it like 200 and read its body.
        httpConn.setInstanceFollowRedirects(false);// Don't follow redirects
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);  // For POST requests
        httpConn.setDoInput(true);

        
        httpConn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        
        httpConn.setRequestProperty("Connection", "keep-alive");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        
        httpConn.setRequestProperty("User-Agent", "JavadMobileTools Agent"); 
    
        // Cookies are joined with ";" into a single Cookie header, each in HttpCookie.toString()
        // form, for example "a=1;b=2". An empty store sends no header.
        if(this.cookieManager!=null && this.cookieManager.getCookieStore().getCookies().size()>0)
        {
        	String strCookies="";
        	
        	for (HttpCookie cookie : this.cookieManager.getCookieStore().getCookies())
        	{
        		if(strCookies.length()>0)
        			strCookies+=";";
        		
        		strCookies+=cookie.toString();
			}
        	
        	httpConn.setRequestProperty("Cookie", strCookies); 
        }
        
        // getOutputStream connects, so every request property above must be set before this line;
        // HttpURLConnection rejects properties set after it has connected.
        outputStream = httpConn.getOutputStream();
        request = new DataOutputStream(outputStream);
    }

    /**
     * Adds a form field to the request
     * @param name field name
     * @param value field value
     */
    public void addFormField(String name, String value) throws IOException
    {
        // Each field part is a boundary line, a Content-Disposition line, a blank line and the
        // value ended by CRLF, so the next boundary starts on its own line. writeBytes keeps only
        // the low eight bits of each char.
        request.writeBytes("--" + boundary + "\r\n");
        request.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + "\r\n");
        request.writeBytes("\r\n");
        request.writeBytes(value + "\r\n");
        lastPartOpen=false;
        request.flush();
    }

    /**
     * Adds a upload file section to the request
     * @param fieldName name attribute in <input type="file" name="..." />
     * @param uploadFile a File to be uploaded
     * @throws IOException
     */
    public void addFilePart(String fieldName, File uploadFile, MultipartUtilityListener listener) throws IOException
    {
        // Only the file's own name goes into the filename attribute, and the content is always
        // labelled application/octet-stream.
        String fileName = uploadFile.getName();
        request.writeBytes("--" + boundary + "\r\n");
        request.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + "\r\n");
        request.writeBytes("Content-Type: " + "application/octet-stream" + "\r\n");
        request.writeBytes("\r\n");

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try
        {
            byte[] buffer = new byte[40096];
            int bytesRead = -1;
            long totalBytesRead=0;
            // Copies the file one buffer-sized read at a time and reports the running byte total
            // after each write, for example 40096 and then 80192 after two full reads. The finally
            // block closes the file even if a write to the connection fails.
            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                request.write(buffer, 0, bytesRead);
                
                totalBytesRead+=bytesRead;
                
                if(listener!=null)
                {
                	listener.progressPercent(totalBytesRead);
                }
            }
        }
        finally
        {
            inputStream.close();
        }

        // This CRLF ends the file data so the next boundary or the closing boundary starts on a
        // new line.
        request.writeBytes("\r\n");
        lastPartOpen=false;
    }
    
	/**
	 * Writes one part from an in-memory array without a CRLF after the data. It sets lastPartOpen
	 * so that finish adds that CRLF before the closing boundary.
	 */
	public void addFileChunkPart(String fieldName, String fileName, byte[] arr) throws IOException
	{
		request.writeBytes("--" + boundary + "\r\n");
		
		request.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\";filename=\"" + fileName
				+ "\"" + "\r\n");
		
		request.writeBytes("Content-Type: " + "application/octet-stream" + "\r\n");
		request.writeBytes("\r\n");
		
		request.write(arr);
		lastPartOpen=true;
	}

    /**
     * Adds a header field to the request.
     *
     * @param name - name of the header field
     * @param value - value of the header field
     */
    public void addHeaderField(String name, String value) throws IOException
    {
        // Writes the "name: value" line into the request body stream at its current position; it
        // does not call setRequestProperty.
        request.writeBytes(name + ": " + value);
        request.writeBytes("\r\n");
    }
    


    /**
     * Completes the request and stores the server's response code.
     *
     * @throws IOException
     */
    public void finish() throws IOException
    {
        if(lastPartOpen)
            request.writeBytes("\r\n");
        // The closing delimiter is "--" plus boundary plus "--", which marks the end of the
        // multipart body.
        request.writeBytes("--" + boundary + "--" + "\r\n");
        
        request.flush();
   
		// Closing the body stream completes the upload. getResponseCode then waits for the
		// server's status line and parses it.
		request.close();
        
		// checks server's status code first
        responseCode = httpConn.getResponseCode();

    }
    
	/**
	 * Finishes the upload and returns the reply body as text, with lines joined by CRLF, for a
	 * 200, 301 or 302 status. For any other status it returns "Server returned non-OK status: N"
	 * followed by the lines of the error body. On success, Set-Cookie headers are stored into the
	 * CookieManager, so later requests built with the same manager send them.
	 */
	public String finishText() throws IOException
	{
		finish();
		
		String response="";
		
		if (responseCode == HttpURLConnection.HTTP_OK
				|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
				|| responseCode == HttpURLConnection.HTTP_MOVED_PERM)
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpConn.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null)
			{
				if(response.length()>0)
					response+="\r\n";
				
				response += line;
			}
			reader.close();
			
			if(this.cookieManager!=null)
			{
				Map<String,List<String>> headers=httpConn.getHeaderFields();
			
				List<String> cookies = headers.get("Set-Cookie");
			
				if (cookies != null)
				{
					for (String cookieStr : cookies)
					{	
						// Only the first cookie parsed from each header value is stored; the null
						// URI adds it without an associated URI.
						this.cookieManager.getCookieStore().add(null, HttpCookie.parse(cookieStr).get(0));
					}
				}
			}
			
		} else
		{
			response = "Server returned non-OK status: " + responseCode;
			InputStream errorStream = httpConn.getErrorStream();
			// When there is no error stream, an empty stream lets the same read loop run, so only
			// the status message is returned.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));
			String line;
			while ((line = reader.readLine()) != null)
			{
				if(response.length()>0)
					response+="\r\n";
				
				response += line;
			}
			reader.close();
		}


		httpConn.disconnect();
		
		return response;
	}
	
	public int getResponseCode()
	{
		return this.responseCode;
	}
	
	/**
	 * Streams the reply body into destFile, using the error body when the status is not 200, 301
	 * or 302. It returns true if any read, write or close failed, so false means success. When
	 * there is no stream, destFile is still created but left empty.
	 */
	public boolean finishToFile(File destFile) throws IOException
	{
		boolean hasError = false;
		InputStream is = null;

		finish();
		
		if (responseCode == HttpURLConnection.HTTP_OK
				|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
				|| responseCode == HttpURLConnection.HTTP_MOVED_PERM)
		{
			is = httpConn.getInputStream();
		} else
		{
			is = httpConn.getErrorStream();
		}

		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(destFile);

			byte[] dataBuffer = new byte[32768];
			int bytesRead;

			while (true)
			{
				if (is != null)
				{
					bytesRead = is.read(dataBuffer);
					
					// read returns -1 at the end of the stream and cannot return 0 with this
					// non-empty buffer, so the loop ends only at the end of the data.
					if(bytesRead<=0)
						break;
					
					fos.write(dataBuffer, 0, bytesRead);
					
				} else
					break;
			}

		} catch (IOException ioex)
		{
			hasError = true;
		}

		if (is != null)
		{
			try
			{
				is.close();
			} catch (IOException e)
			{
				hasError = true;
			}
		}

		if (fos != null)
		{
			try
			{
				fos.close();

			} catch (IOException e)
			{
				hasError = true;
			}
		}
		
		httpConn.disconnect();

		return hasError;
	}
}
