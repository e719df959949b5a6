/*
 * Turns readings from a BLE rangefinder into total-station epochs. Slope distance, horizontal
 * angle and vertical angle arrive one at a time through arrivedNewData. Once all three are fresh,
 * they are combined into a TSEpoch, and north/east/height coordinates are added if setStation was
 * called. The latest epoch is guarded by _epoch_mutex and handed out as a copy. While collection
 * is on, each epoch is also appended to _epochs under _epochs_mutex, and getEpochs drains that
 * list. measurePrecise or requestCoordinate marks a requested measurement, so the next epoch gets
 * remote = false.
 */
package com.eldenia.communication;

import android.bluetooth.BluetoothSocket;

import com.eldenia.communication.rangefinders.BleRangefinder;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.communication.ts.TSParameters;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.utils.communication.RangefinderListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class S910TSModel extends TSModel implements RangefinderListener {

	public double SD; // в метрах
	public double HA;	// в градусах
	public double VA;	// в градусах
	public boolean _isNewSD;
	public boolean _isNewHA;
	public boolean _isNewVA;

	public double _N; // N North
	public double _E; // E East
	public double _H; // H высота станции
	public double _ha0_deg;
	public long _timeMils; // Milliseconds since January 1, 1970 of observation
	public Date _time;

	// временный эпох, чтобы по запросу через "GPSEpoch getEpoch()"
	public TSEpoch _epoch;
	public String _epoch_mutex = new String("EPOCH");
	public String _epochs_mutex = new String("EPOCHS");

	public boolean _hasStation;

	public double _HI, _HT;
	public double _bs_ha_deg, _bs_va_deg, _bs_d_m;

	// S910TSModel -------------------------------------------------------------------------------------------

	public S910TSModel(BleRangefinder bleRangefinder) {
		super("Leica S910");
		_isNewSD = false;
		_isNewHA = false;
		_isNewVA = false;
		_epoch = null;

		_hasStation = false;

		_bleRangefinder = bleRangefinder;

		_HI = 0;
		_HT = 0;
		_bs_ha_deg = 0;
		_bs_va_deg = 0;
		_bs_d_m = 0;
		_ha0_deg = 0;
		_isRemoteSurveyEnabled = true;

		_isInMeasurement = false;

		_shouldCollectEpochs = false;
		_epochs = new ArrayList<GPSEpoch>();

		connectedOK((BluetoothSocket) null);
	}

	/**
	 * приняли очередную порцию данных от дальномера
	 */
	@Override
	public boolean arrivedNewData(DATATYPE datatype, float value) {
		switch (datatype) {
		case LENGTH:
			SD = value;
			_isNewSD = true;
			break;
		case HA:
			// Each raw angle is shifted by the offset from setAngle and is not wrapped to 0..360.
			// Example: setBSHAVAD(30, …) then setAngle(100) gives an offset of 70, so a raw 10
			// becomes 80.
			HA = value + _ha0_deg;
			_isNewHA = true;
			break;
		case VA:
			VA = value;
			_isNewVA = true;
			break;
		default:
			break;
		}

		// An epoch is built only when all three values are new; a repeated reading of one type
		// just overwrites the earlier one until the other two arrive.
		if (_isNewSD && _isNewHA && _isNewVA) {
			// три пакета данных пришли полностью - начинаем формировать новый эпох
			_isNewSD = _isNewHA = _isNewVA = false;

			_timeMils = System.currentTimeMillis();
			_time = new Date();

			synchronized (_epoch_mutex) {
				_epoch = new TSEpoch();
				_epoch.setHAVAD(HA, VA, SD, 1);
				if (_hasStation) {
					// The getZA angle is used in degrees. Its cosine part is added to station
					// height along with HI − HT, and its sine part is the horizontal reach split
					// by HA. Example: SD 10 and ZA 60 give HD 5 and a reach of about 8.66; HA 0
					// adds 8.66 to N and leaves E unchanged.
					double HD = SD * Math.cos(DEG2RAD.Deg2Rad(_epoch.getZA()));
					double N = _N + SD * Math.sin(DEG2RAD.Deg2Rad(_epoch.getZA())) * Math.cos(DEG2RAD.Deg2Rad(HA));
					double E = _E + SD * Math.sin(DEG2RAD.Deg2Rad(_epoch.getZA())) * Math.sin(DEG2RAD.Deg2Rad(HA));
					double H = _H + HD + _HI - _HT;
					CSGUID guid = getCWSID();
					_epoch.setNEH(N, E, H, guid);
					_epoch.solution_type = 4;
				}
				_epoch.time = System.currentTimeMillis();
				// The epoch is remote unless measurePrecise or requestCoordinate set
				// _isInMeasurement before it arrived.
				_epoch.remote = !_isInMeasurement;

				if (_shouldCollectEpochs) {
					synchronized (_epochs_mutex) {
						// The list holds the same object as _epoch, which getEpoch only ever
						// copies.
						_epochs.add(_epoch);
					}
				}
			}

			// The flag is reset so that later epochs count as remote until another measurement is
			// requested.
			_isInMeasurement = false;
		}

		return true;
	}

	@Override
	public boolean startCommunication() {
		_status = EConnectionStatus.CS_WORKED;
		return true;
	}

	@Override
	public void clearEpoch() {
		synchronized (_epoch_mutex) {
			_epoch = null;
		}
	}

	@Override
	public GPSEpoch getEpoch() {
		synchronized (_epoch_mutex) {
			if (_epoch == null)
				return null;
			return _epoch.clone();
		}
	}

	@Override
	public GPSEpoch getEpochForGGA() {
		return getEpoch();
	}

	@Override
	public ArrayList<GPSEpoch> getEpochs() {
		synchronized (_epochs_mutex) {
			// Returns null, not an empty list, when nothing has been collected.
			if (_epochs == null || _epochs.size() == 0)
				return null;

			@SuppressWarnings("unchecked")
			ArrayList<GPSEpoch> lst = (ArrayList<GPSEpoch>) _epochs.clone();
			// The list is drained after the shallow copy, so each epoch is returned by getEpochs
			// only once.
			_epochs.clear();
			return lst;
		}
	}

	public boolean _shouldCollectEpochs;
	public ArrayList<GPSEpoch> _epochs;

	@Override
	public void setCollectEpochs(boolean shouldCollect) {
		_shouldCollectEpochs = shouldCollect;
	}

	@Override
	public String getStationCoordinate() {
		// без установленной станции возвращаем пустую строку
		if (_hasStation)
			// с указанием 4 знака после запятой для метров
			return String.format(Locale.US, "%1$.4f,%2$.4f,%3$.4f", _N, _E, _H);
		return "";
	}

	// клиент устанавливает направление на опорную точку
	@Override
	public boolean setAngle(double angle_deg) {
		// Needs setBSHAVAD to be called first, because the offset is the requested direction minus
		// the backsight angle.
		_ha0_deg = angle_deg - _bs_ha_deg;
		return true;
	}
	
	public void setBSHAVAD(double bsha, double bsva, double bsd) {
		_bs_ha_deg = bsha;
		_bs_va_deg = bsva;
		_bs_d_m = bsd;
	}
	
	public void cleanH0Deg() {
		_ha0_deg = 0;
	}

	// клиент устанавливает положение ТС
	@Override
	public boolean setStation(double N, double E, double H, double HI, double HT) {
		_N = N;
		_E = E;
		_H = H;
		_HI = HI;
		_HT = HT;
		_hasStation = true;
		return true;
	}

	@Override
	public TSParameters getMarkHeight() {
		TSParameters pTSParameters = new TSParameters();
		pTSParameters.hi = _HI;
		pTSParameters.ht = _HT;
		return pTSParameters;
	}

	@Override
	public boolean setMarkHeight(double hi, double ht) {
		_HI = hi;
		_HT = ht;
		return true;
	}

	public boolean _isRemoteSurveyEnabled;

	@Override
	public boolean enableRemoteTSSurveying(boolean enabling) {
		_isRemoteSurveyEnabled = enabling;
		return true;
	}

	@Override
	public boolean isRemoteTSSurveying() {
		return _isRemoteSurveyEnabled;
	}

	public boolean _isInMeasurement;

	@Override
	public boolean measurePrecise() {
		boolean bOK = false;
		_isInMeasurement = false;
		if (_bleRangefinder != null) {
			_isInMeasurement = true;
			byte array[] = { 'g' };
			// _isInMeasurement is set before sending, and the result of sendCommand is what the
			// caller gets.
			bOK = _bleRangefinder.sendCommand(BleRangefinder.LEICA_VALUE9_CHARACTERISTIC, array);
		}
		return bOK;
	}

	@Override
	public boolean measureFast() {
		return measurePrecise();
	}

	public BleRangefinder _bleRangefinder;

	@Override
	public boolean requestCoordinate() {
		// Nothing is sent to the device; this only marks the next arriving epoch as requested.
		if (_bleRangefinder != null) {
			_isInMeasurement = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean isInMeasure() {
		return _isInMeasurement;
	}

}
