/*
 * Pairs a mime string with data held as a String, so the content here is text and this class does
 * no byte handling.
 */
package com.eldenia.app.generated.JvdUserCenter.Dto;

public class DownloadResult {
    private String mime;
    private String data;
    public String getMime() { return mime; }
    public void setMime(String value) { this.mime = value; }
    public String getData() { return data; }
    public void setData(String value) { this.data = value; }
}
