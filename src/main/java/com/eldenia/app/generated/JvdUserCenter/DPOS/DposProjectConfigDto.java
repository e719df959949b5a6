/*
 * Holds one configuration payload: an uploader ticket string, arrays of NameValue backends and
 * ProjectConfigNetwork networks, and default ProjectItemOptions and ProjectOptions objects. It is
 * a plain mutable holder with no validation or defaults of its own, and each field starts null
 * until its setter runs.
 */
package com.eldenia.app.generated.JvdUserCenter.DPOS;

import com.eldenia.app.generated.jvd.soa.dpos.ProjectItemOptions;
import com.eldenia.app.generated.jvd.soa.dpos.ProjectOptions;
import com.eldenia.app.generated.web.api.common.NameValue;
import com.eldenia.app.generated.web.api.dpos.project.ProjectConfigNetwork;

public class DposProjectConfigDto {
    private String uploaderTicket;
    private NameValue[] backends;
    private ProjectConfigNetwork[] networks;
    private ProjectItemOptions defaultProjectItemOptions;
    private ProjectOptions defaultProjectOptions;
    public String getUploaderTicket() { return uploaderTicket; }
    public void setUploaderTicket(String value) { this.uploaderTicket = value; }
    /**
     * Array getters and setters pass the stored reference through without copying, so a caller
     * that edits the returned array also changes this object's state.
     */
    public NameValue[] getBackends() { return backends; }
    public void setBackends(NameValue[] value) { this.backends = value; }
    public ProjectConfigNetwork[] getNetworks() { return networks; }
    public void setNetworks(ProjectConfigNetwork[] value) { this.networks = value; }
    public ProjectItemOptions getDefaultProjectItemOptions() { return defaultProjectItemOptions; }
    public void setDefaultProjectItemOptions(ProjectItemOptions value) { this.defaultProjectItemOptions = value; }
    public ProjectOptions getDefaultProjectOptions() { return defaultProjectOptions; }
    public void setDefaultProjectOptions(ProjectOptions value) { this.defaultProjectOptions = value; }
}
