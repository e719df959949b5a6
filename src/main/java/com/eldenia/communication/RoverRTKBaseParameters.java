package com.eldenia.communication;

/**
 * Структура для хранения и проверки параметров базы на ровере
 */
public class RoverRTKBaseParameters {
	/** имя/ид базы */
	public String name;
	/** регистрационные данные базы */
	public BaseGUID guid;
	/** номер данных станции */
	public int baseid;

	/** есть ли координата у базы, вообще */
	public boolean hasPosition;
	/** тип координаты, текстом */
	public String positionType;
	/** широта */
	public double latitude;
	/** долгота */
	public double longitude;
	/** высота */
	public double altitude;
	/** датум */
	public String datum;

	/** antenna id */
	public String antennaID;

	/** serial number of the antenna */
	public String antennaSerial;
	/** north antenna offset */
	public double antennaOffsetNorth;
	/** east antenna offset */
	public double antennaOffsetEast;
	/** antenna height */
	public double antennaHeight;
	/** antenna setup */
	public int antennaSetup;
	
	public RoverRTKBaseParameters() {
		name = "";
		guid = new BaseGUID(0.0, 0.0, 0.0);
		baseid = 0;
		hasPosition = false;
		positionType = "";
		latitude = 0.0;
		longitude = 0.0;
		altitude = 0.0;
		datum = "";
		antennaID = "";
		antennaSerial = "";
		antennaOffsetNorth = 0.0;
		antennaOffsetEast = 0.0;
		antennaHeight = 0.0;
		antennaSetup = 0;
	}

	/**
	 * Only latitude, longitude, altitude, antennaID and antennaHeight take part; name, guid,
	 * datum, offsets and the other fields never affect the result.
	 */
	@Override
	public boolean equals(Object aThat) {
		// check for reference equality
		if (this == aThat) {
			return true;
		}

		if (!(aThat instanceof RoverRTKBaseParameters)) {
			return false;
		}

		RoverRTKBaseParameters that = (RoverRTKBaseParameters) aThat;

		// Horizontal coordinates must agree within 1e-9, while altitude and antenna height need
		// only agree within 1e-4.
		if (Math.abs(latitude - that.latitude) > 1e-9)
			return false;
		if (Math.abs(longitude - that.longitude) > 1e-9)
			return false;
		if (Math.abs(altitude - that.altitude) > 1e-4)
			return false;
		// Throws if antennaID is null; the constructor sets it to an empty string, so it must not
		// be set to null afterwards.
		if (!antennaID.equals(that.antennaID))
			return false;
		if (Math.abs(antennaHeight - that.antennaHeight) > 1e-4)
			return false;

		return true;
	}
}
