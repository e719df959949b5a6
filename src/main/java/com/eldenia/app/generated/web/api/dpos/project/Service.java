/*
 * Data holder for one service entry: a config URL, backend, system and engine identifiers, network
 * and environment identifiers with their names, a distance, a service id and a staging flag. All
 * twelve fields are independent and nullable, and are set without checks.
 */
package com.eldenia.app.generated.web.api.dpos.project;

public class Service {
	private String configUrl;
	private String backendId;
	private String systemName;
	private String engineType;
	/**
	 * networkId, network and networkName are stored separately, and nothing here keeps them
	 * consistent with each other.
	 */
	private String networkId;
	private String network;
	private String networkName;
	private String environment;
	private String environmentName;
	/**
	 * This is a boxed Integer, so an unset distance is null rather than zero.
	 */
	private Integer distance;
	private String serviceId;
	private Boolean staging;
	public String getConfigUrl() {
		return configUrl;
	}
	public void setConfigUrl(String value) {
		this.configUrl = value;
	}
	public String getBackendId() {
		return backendId;
	}
	public void setBackendId(String value) {
		this.backendId = value;
	}
	public String getSystemName() {
		return systemName;
	}
	public void setSystemName(String value) {
		this.systemName = value;
	}
	public String getEngineType() {
		return engineType;
	}
	public void setEngineType(String value) {
		this.engineType = value;
	}
	public String getNetworkId() {
		return networkId;
	}
	public void setNetworkId(String value) {
		this.networkId = value;
	}
	public String getNetwork() {
		return network;
	}
	public void setNetwork(String value) {
		this.network = value;
	}
	public String getNetworkName() {
		return networkName;
	}
	public void setNetworkName(String value) {
		this.networkName = value;
	}
	public String getEnvironment() {
		return environment;
	}
	public void setEnvironment(String value) {
		this.environment = value;
	}
	public String getEnvironmentName() {
		return environmentName;
	}
	public void setEnvironmentName(String value) {
		this.environmentName = value;
	}
	public Integer getDistance() {
		return distance;
	}
	public void setDistance(Integer value) {
		this.distance = value;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String value) {
		this.serviceId = value;
	}
	/**
	 * Returns a Boolean that may be null, so using it directly in an if condition throws
	 * NullPointerException when staging was never set.
	 */
	public Boolean getStaging() {
		return staging;
	}
	public void setStaging(Boolean value) {
		this.staging = value;
	}
	
}
