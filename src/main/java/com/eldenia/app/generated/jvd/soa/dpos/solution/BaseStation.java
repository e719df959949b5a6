package com.eldenia.app.generated.jvd.soa.dpos.solution;

// Class to store the "BaseStation" from the JSON object
public class BaseStation {
	private Coordinate igS08;
	private String name;

	public Coordinate getIgS08() {
		return this.igS08;
	}

	public void setIgS08(final Coordinate value) {
		this.igS08 = value;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String value) {
		this.name = value;
	}
}
