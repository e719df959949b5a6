/*
 * Plain holder for status-bar values: rover, modem, connection and output state as text, plus
 * power, battery, temperature, voltage, free memory, file name and radio readings. The constructor
 * sets every string to empty and every number to zero, so each field starts non-null before any
 * data arrives.
 */
package com.eldenia.communication;

public class StatusBarData {
	// данные для строки состояния
	public String roverMode;
	public String modemmode;
	public String modemstate;
	public String tcpclmode;
	public String pppstate;
	public String outputMessages;
	public String outputPort;
	
	// питание, температура, напряжение, свободная память
	public boolean isExternalPower;
	public double batteryPercentage;
	public double temperature;
	public double voltage;
	public long freeMemory;
	
	// имя файла
	public String fileName;
	
	// количество принятых байт
	public String modembytes;
   
	// уровень радио
	// стабильность радио
	public String uhfrssi;
	public String uhfvswr;

	public StatusBarData() {
		roverMode = "";
		modemmode = "";
		modemstate = "";
		tcpclmode = "";
		pppstate = "";
		outputMessages = "";
		outputPort = "";
		isExternalPower = false;
		batteryPercentage = 0.0;
		temperature = 0.0;
		voltage = 0.0;
		freeMemory = 0;
		fileName = "";
		modembytes = "";
		uhfrssi = "";
		uhfvswr = "";
	}
}
