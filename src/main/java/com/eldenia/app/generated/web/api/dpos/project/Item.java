/*
 * Plain data holder for a project item: a name, two identifier strings and an options object, each
 * set and read independently with no validation.
 */
package com.eldenia.app.generated.web.api.dpos.project;

import com.eldenia.app.generated.jvd.soa.dpos.ProjectItemOptions;

public class Item {
	private String name;
	private String originalId;
	private String referenceId;
	private ProjectItemOptions options;
	public String getName() {
		return name;
	}
	public void setName(String value) {
		this.name = value;
	}
	public String getOriginalId() {
		return originalId;
	}
	public void setOriginalId(String value) {
		this.originalId = value;
	}
	public String getReferenceId() {
		return referenceId;
	}
	public void setReferenceId(String value) {
		this.referenceId = value;
	}
	public ProjectItemOptions getOptions() {
		return options;
	}
	/**
	 * Stores the given options reference as is; passing null clears it.
	 */
	public void setOptions(ProjectItemOptions value) {
		this.options = value;
	}
	
}
