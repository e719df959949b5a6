/*
 * Checks the time DropBox2 reports for a job in a Dropbox folder, with the Dropbox client's HTTP
 * layer replaced so that every request gets one fixed JSON listing. The test swaps the _client
 * field for a client built on that requestor, then asks getJobInfo for the job by name.
 */
package com.eldenia.dropbox;

import static org.junit.Assert.assertEquals;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.eldenia.utils.FileTimeAndSizeConversion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** J115: a Dropbox job as the job list (JobEnumerator) reads it, with Dropbox's answers given in-process. */
@RunWith(RobolectricTestRunner.class)
public class DropBox2Test {
    /** Answers every request with the given JSON. */
    static HttpRequestor answering(final String json) {
        // Only uploads carry answers. doGet returns null, startPut goes through startPost, the
        // request body goes to a buffer nobody reads, and finish replies 200 with the JSON
        // whatever the URL.
        return new HttpRequestor() {
            @Override public Response doGet(String url, Iterable<Header> headers) { return null; }
            @Override public Uploader startPut(String url, Iterable<Header> headers) { return startPost(url, headers); }
            @Override public Uploader startPost(String url, Iterable<Header> headers) {
                return new Uploader() {
                    @Override public OutputStream getBody() { return new ByteArrayOutputStream(); }
                    @Override public void close() {}
                    @Override public void abort() {}
                    @Override public Response finish() {
                        return new Response(200, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), Collections.emptyMap());
                    }
                };
            }
        };
    }

    @Test
    public void listedJobHasItsJobFileTime() {
        DropBox2 db = new DropBox2("token");
        db._client = new DbxClientV2(DbxRequestConfig.newBuilder("test").withHttpRequestor(answering(
                "{\"entries\":[{\".tag\":\"file\",\"name\":\"site1.jmtjob\",\"id\":\"id:j1\",\"client_modified\":\"2024-05-02T10:20:30Z\","
                + "\"server_modified\":\"2024-05-02T10:20:31Z\",\"rev\":\"0123456789abcdef\",\"size\":5}],\"cursor\":\"c\",\"has_more\":false}")).build(), "token");

        // The listing holds one entry, site1.jmtjob, whose client_modified stamp is one second
        // before its server_modified stamp. The expected string matches client_modified, so the
        // test shows which of the two stamps becomes filetime.
        DropBoxJobInfo job = db.getJobInfo("site1");
        assertEquals("2024-05-02 10:20:30", FileTimeAndSizeConversion.formatTimeString(job.filetime));
    }
}
