/*
 * Describes a project as a name, a ProjectItemOptions named sharedOptions, an array of ProjectItem
 * entries that each carry their own ProjectItemOptions, a ProjectSequence and a ProjectOptions.
 * The class only stores these parts. It does not merge sharedOptions into the items' options, and
 * it does not check that items is non-null or non-empty.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

public class Project {
    private String name;
    private ProjectItemOptions sharedOptions;
    private ProjectItem[] items;
    private ProjectSequence projectSequence;
    private ProjectOptions projectOptions;
    public String getName() { return name; }
    public void setName(String value) { this.name = value; }
    public ProjectItemOptions getSharedOptions() { return sharedOptions; }
    public void setSharedOptions(ProjectItemOptions value) { this.sharedOptions = value; }
    public ProjectItem[] getItems() { return items; }
    public void setItems(ProjectItem[] value) { this.items = value; }
    public ProjectSequence getProjectSequence() { return projectSequence; }
    public void setProjectSequence(ProjectSequence value) { this.projectSequence = value; }
    public ProjectOptions getProjectOptions() { return projectOptions; }
    public void setProjectOptions(ProjectOptions value) { this.projectOptions = value; }
}
