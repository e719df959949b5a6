/*
 * Pairs a network string with an array of NameValue backends.
 */
package com.eldenia.app.generated.web.api.dpos.project;

import com.eldenia.app.generated.web.api.common.NameValue;

public class ProjectConfigNetwork {
	private String network;
	private NameValue[] backends;
	public String getNetwork() {
		return network;
	}
	public void setNetwork(String value) {
		this.network = value;
	}
	public NameValue[] getBackends() {
		return backends;
	}
	/**
	 * The array is kept, not copied, so later changes to it show through getBackends.
	 */
	public void setBackends(NameValue[] value) {
		this.backends = value;
	}
	
}
