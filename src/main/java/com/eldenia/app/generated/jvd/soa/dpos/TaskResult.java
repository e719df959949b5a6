/*
 * Holds five output strings named text, json, jsv3, incomingProject and pointReports, and
 * DposProjectDetailsDto carries one of these in its result field. Contents are stored as given
 * with no parsing, so json stays unparsed text here, and any of the five may be null.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

public class TaskResult {
    private String text;
    private String json;
    private String jsv3;
    private String incomingProject;
    private String pointReports;
    public String getText() { return text; }
    public void setText(String value) { this.text = value; }
    public String getJson() { return json; }
    public void setJson(String value) { this.json = value; }
    public String getJsv3() { return jsv3; }
    public void setJsv3(String value) { this.jsv3 = value; }
    public String getIncomingProject() { return incomingProject; }
    public void setIncomingProject(String value) { this.incomingProject = value; }
    public String getPointReports() { return pointReports; }
    public void setPointReports(String value) { this.pointReports = value; }
}
