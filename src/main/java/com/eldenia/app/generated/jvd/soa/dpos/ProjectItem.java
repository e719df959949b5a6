/*
 * One project entry with a name, a referenceId, an originalId and its own ProjectItemOptions.
 * options may be null, because nothing here fills it in or falls back to the sharedOptions of
 * Project.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

public class ProjectItem {
    private String name;
    private String referenceId;
    private ProjectItemOptions options;
    private String originalId;
    public String getName() { return name; }
    public void setName(String value) { this.name = value; }
    public ProjectItemOptions getOptions() { return options; }
    public void setOptions(ProjectItemOptions value) { this.options = value; }
    public String getOriginalId() { return originalId; }
    public void setOriginalId(String value) { this.originalId = value; }
    public String getReferenceId() { return referenceId; }
    public void setReferenceId(String value) { this.referenceId = value; }
}
