/*
 * Uploads a file to a report server as a series of multipart POSTs of 10 KiB each, tagging every
 * chunk with the total chunk count and its index and sending the same random session cookie with
 * all of them. Only the response to the last chunk is written to the output file. An optional
 * listener receives progress text and byte counts and can cancel between sends. sendToServer
 * returns an empty string when the last chunk is accepted, otherwise a message describing why it
 * stopped.
 */
package com.eldenia.importexport.reportclient;

import com.eldenia.opusprocess.ServerSettings;
import com.eldenia.utils.MultipartUtility;
import com.eldenia.utils.internationalization.Internationalization;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.UUID;

import javax.net.ssl.SSLException;

public class ReportClient {

	public ReportClientListener _listener;

	public final String USER_AGENT = "Acme_Mobile_Tools/1.1";
	public final String HAWKID = "YOUR_HAWK_ID";

	/**
	 * Passes the text through _translate when one is set, otherwise returns it unchanged.
	 */
	public String __(String str){
		if( _translate != null )
			return _translate.__(str);
		return str;
	}

	public String sendToServer(File inputFile, File outputFile, ReportClientListener listener) {
		String result = __("Unknown error!");

		_listener = listener;
		if (_listener != null)
			_listener.progressPercent(0);

		if (_listener != null)
			_listener.progressText(__("Process Starting..."));

		try {

			if (_listener != null)
				_listener.progressText(__("Authorization..."));


			String ip = "report-server.example";
			String urlChunkHandler = ServerSettings.url("https://" + ip + "/jmt" + "/UploadHandler.ashx");

			CookieManager ckManager = new CookieManager();
			// Installs a new cookie manager as the process-wide default handler.
			CookieHandler.setDefault(ckManager);

			// One random UUID per upload is sent as the session cookie so the server can group the
			// chunks.
			String mSessionID = UUID.randomUUID().toString();

			long fileSize = inputFile.length();
			if (_listener != null) {
				_listener.progressText(__("Sending to server..."));
				_listener.progressMax(fileSize);
				_listener.progressPercent(0);
			}

			//break the file to chunks of 10K
			long chunkSize = 10 * 1024;
			// Rounds up, e.g. 25,000 bytes gives 2 full chunks plus a remainder, so 3.
			int chunks = (int) (fileSize / chunkSize);
			if ((fileSize % chunkSize) != 0)
				chunks++;

			long alreadySent = 0;
			FileInputStream sourceStream = new FileInputStream(inputFile);
			int currentChunk = 0;
			boolean somthingIsWrong = false;
			boolean sendToServer = true;

			while ((alreadySent < fileSize)) {
				long counterRead = fileSize - alreadySent;
				if (counterRead == 0)
					break;
				// The last chunk shrinks to the remainder, e.g. 25,000 bytes leaves a final
				// 4,520-byte chunk.
				if (counterRead <= chunkSize)
					chunkSize = counterRead;

				byte[] buffer = new byte[(int) chunkSize];
				int readed = sourceStream.read(buffer, 0, (int) chunkSize);
				// A short read ends the upload and the result stays "Unknown error!".
				if (readed != chunkSize)
					break;

				//protect from continous sending after error
				sendToServer = true;
				somthingIsWrong = false;
				int statusCode = 0;
				int tries = 0;
				// The same chunk is sent up to three times while exceptions other than SSLException
				// occur; an SSLException stops the retries at once.
				while (sendToServer && !somthingIsWrong) {
					sendToServer = false;
					try {
						// POST attachment...
						MultipartUtility multipart = new MultipartUtility(urlChunkHandler, "UTF-8", null);
						multipart.addHeaderField("User-Agent", "ACMEMOBILETOOLS");
						// Add cookie here...
						multipart.addHeaderField("Cookie", "ASP.NET_SessionId=" + mSessionID);

						multipart.addFormField("Hawk id", HAWKID);
						multipart.addFormField("Connection", "keep-alive");
						multipart.addFormField("chunks", "" + chunks);
						multipart.addFormField("chunk", "" + currentChunk);
						multipart.addFileChunkPart("file", inputFile.getName(), buffer);
						// Only the final chunk's response body goes to outputFile.
						if (currentChunk == chunks - 1)
							multipart.finishToFile(outputFile);
						else
							multipart.finishText();

						statusCode = multipart.getResponseCode();

						if( _listener != null )
							_listener.progressPercent(alreadySent);
						// A cancel here only leaves the retry loop; the check after the chunk then
						// stops the upload.
						if( _listener != null ) {
							if( _listener.isCanceled() )
								break;
						}


					} catch (Exception ex) {
						//something wrong with connection or compression or ...
						if (_listener != null)
							_listener.progressText(ex.getMessage());
						System.err.println(ex);
						if (ex instanceof SSLException) {
							somthingIsWrong = true;
							sendToServer = false;
						} else
							sendToServer = ++tries < 3;
					}
				}

				// stop uploading when the chunk was not accepted
				if (statusCode < 200 || statusCode >= 300)
					break;
				if (currentChunk == chunks - 1) {
					__("File loaded OK");
					// The result becomes empty, meaning success, only after the last chunk is
					// accepted.
					result = "";
				}
				alreadySent += chunkSize;
				currentChunk++;

				if( _listener != null )
					_listener.progressPercent(alreadySent);
				if( _listener != null ) {
					if( _listener.isCanceled() )
						break;
				}

			}
			sourceStream.close();

			// A cancel returns at once, skipping the closing progress updates.
			if( _listener != null)
				if( _listener.isCanceled() )
					return __("Canceled by user");

			if (_listener != null) {
				_listener.progressMax(100);
				_listener.progressPercent(0);
				_listener.progressText(__("Sent"));
			}

		} catch (UnsupportedEncodingException e) {
			result = (e.getCause() == null) ? null : e.getCause().getMessage();
			e.printStackTrace();
		} catch (IOException ex) {
			// Uses the message of the exception's cause, or "Error!" when there is none.
			result = (ex.getCause() == null) ? "Error!" : ex.getCause().getMessage();
			ex.printStackTrace();
		}

		if (_listener != null)
			_listener.progressPercent(100);

		if (_listener != null)
			_listener.progressText(__("Finishing..."));

		return result;
	}

	public Internationalization _translate = null;
}
