package com.eldenia.cws.localization;

public class LocalizationParameter {
	
	/**
	 * Name of the parameter
	 */
	public String name;
	
	/**
	 * Value of the parameter
	 */
	public double value;
	
	/**
	 * true if the parameter is fixed, false otherwise
	 */
	public boolean isFixed;

	/**
	 * Defaults are empty name, zero value and not fixed; the parser overwrites each field it
	 * reads.
	 */
	public LocalizationParameter(){
		name = "";
		value = 0;
		isFixed = false;
	}
	
	public LocalizationParameter(String name, double value, boolean is_fixed){
		this.name = name;
		this.value = value;
		this.isFixed = is_fixed;
	}
	
}
