/*
 * Corrects a GNSS epoch's position in place for antenna height and tilt. doCorrection first checks
 * the epoch, its coordinate, the LevelQ rotation values (checkRotMatrix) and the height. It then
 * turns the height and tilt into a north/east/up offset in metres, either inline when _useJUSTIN
 * is set or through restoreInclinationsNEUOffsets. The offset is applied to
 * latitude/longitude/altitude, through ECEF (neu2xyz plus BLH2XYZ) when _useXYZ is set or through
 * WGS84 radii of curvature otherwise, and also to n/e/h when the epoch has them. The static flags
 * and declination are shared by every instance, so changing them affects all corrections.
 */
package com.eldenia.communication;

import android.hardware.GeomagneticField;

import com.eldenia.cs.BLH2XYZ;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.IToCWSConverter;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.communication.LevelQ;

public class PositionCorrection {
	/**
	 * Only the debug logging in doCorrection uses this converter, to show n/e/h before and after
	 * the correction; null only changes the log text.
	 */
	public IToCWSConverter _cws = null;
	public static boolean _useJUSTIN = false;
	public boolean _fromController = false;
	public static boolean _useXYZ = false;
	/**
	 * Radians; 0 means not yet known. doCorrection fills it once from the first epoch and shares
	 * it with LevelQ, and this class never recomputes it once it is non-zero.
	 */
	public static double _magneticDeclination = 0;
	
	public PositionCorrection(IToCWSConverter cws, boolean fromController) {
		super();
		_cws = cws;
		_fromController = fromController;
    }

    public boolean isnan(double _value) {
    	return Double.isNaN(_value);
    }
	
    /**
     * Picks the controller's or the receiver's LevelQ by _fromController; the result can be null,
     * which checkRotMatrix rejects.
     */
    public LevelQ getLevelQ(GPSEpoch epoch) {
    	if (_fromController)
    		return epoch.levelq_controller;
    	return epoch.levelq_receiver;
    }

	/**
	 * NaN and exactly 0 both count as no height; negative heights are accepted.
	 */
	public boolean hasAntennaHeight(final double ant_height) {
		return !(isnan(ant_height) || (ant_height == 0));
	}
	
	/**
	 * Every early return happens before the epoch is touched, so false means it is unchanged;
	 * after the checks the method always returns true and has mutated the epoch.
	 */
	public boolean doCorrection(GPSEpoch epoch, double ant_height) {
		if (epoch == null) {
			if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("doCorrection no epoch -> returns false!");
			return false;
		}
		if (!epoch.hasCoordinate) {
			if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("doCorrection no coordinate -> returns false!");
			return false;
		}
		if (!checkRotMatrix(epoch)) {
			if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("doCorrection checkRotMatrix returns false!");
			return false;
		}
		if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("doCorrection ant_height="+ant_height);
		if (!hasAntennaHeight(ant_height)) {
			if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("doCorrection hasAntennaHeight returns false!");
			return false;
		}
		
		boolean ret = true;
		//calculate correction NEU offset
		
		double[] neu = new double[3];
		
		// GeomagneticField takes degrees, metres and epoch milliseconds and gives declination in
		// degrees, hence the conversion to radians.
		if (Math.abs(_magneticDeclination) < 1.e-6) {
			GeomagneticField gf = new GeomagneticField((float)epoch.latitude, (float)epoch.longitude, (float)epoch.altitude, System.currentTimeMillis());
			_magneticDeclination = DEG2RAD.Deg2Rad(gf.getDeclination());
			LevelQ.setMagneticDeclination(_magneticDeclination);
		}
		
		// The height is added first, then the offset is applied; level example: ant_height 2 gives
		// altitude +2, then offset up -2, net 0.
		epoch.altitude += ant_height;
		if (epoch.hasNEH)
			epoch.h += ant_height;
		LevelQ levelQ = getLevelQ(epoch);
		// Pitch comes from -asin(q02), roll from q12 scaled by the cosine of pitch, and heading
		// from atan2(q01, q00), wrapped into 0..2π.
		if (_useJUSTIN) {
			double ax = -Math.asin(levelQ.q02);//pitch
			if (ax < -Math.PI/2)
				ax += (Math.PI/2);
			if (ax > Math.PI/2)
				ax -= Math.PI/2;
			double ay = 0;//roll
			if (1-levelQ.q02*levelQ.q02 > 0)
				ay = Math.asin(levelQ.q12/Math.sqrt(1-levelQ.q02*levelQ.q02));
			if (ay < -Math.PI/2)
				ay += (Math.PI/2);
			if (ay > Math.PI/2)
				ay -= Math.PI/2;
			double compass = Math.atan2(levelQ.q01, levelQ.q00);
			if (compass < 0)
				compass += (2*Math.PI);
			if (compass > 2*Math.PI)
				compass -= 2*Math.PI;
			
			double ex = (Math.sin(ay)*Math.sin(compass) + Math.cos(ay)*Math.sin(ax)*Math.cos(compass));
			double ey = (-Math.sin(ay)*Math.cos(compass) + Math.cos(ay)*Math.sin(ax)*Math.sin(compass));
			double ez = Math.cos(ay)*Math.cos(ax);
			neu[0] = ex*ant_height;
			neu[1] = ey*ant_height;
			// This equals -ant_height*ez; level (ax = ay = 0) gives ez = 1 and a full -ant_height.
			neu[2] = -(ant_height-(ant_height*(1-ez)));
			
			if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("doCorrection AX="+RAD2DEG(ax)+", AY="+RAD2DEG(ay)+", Compass="+RAD2DEG(compass));
			if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("doCorrection neu1["+0+"]="+neu[0]+",neu1["+1+"]="+neu[1]+",neu1["+2+"]="+neu[2]);
		} else {
			restoreInclinationsNEUOffsets(levelQ, ant_height, neu);
			if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("doCorrection neu3["+0+"]="+neu[0]+", neu3["+1+"]="+neu[1]+", neu3["+2+"]="+neu[2]);
		}
		
		double lat = DEG2RAD(epoch.latitude);
		double lon = DEG2RAD(epoch.longitude);
		double alt = epoch.altitude;
		Coordinate c0 = null;
		// c0 exists only while debugging, and the before/after comparison at the end depends on it
		// being non-null.
		if (SurveyDebug.shouldWriteSurveyDebug()) {
			c0 = Coordinate.WGS84Coordinate(RAD2DEG(lat), RAD2DEG(lon), alt); 
			if (_cws != null) {
				_cws.toCWS(c0);
				SurveyDebug.writeSurveyDebug("doCorrection c0.n="+c0.n()+", c0.e="+c0.e()+", c0.h="+c0.h());
			} else {
				SurveyDebug.writeSurveyDebug("doCorrection _cws == null ! c0.n="+c0.n()+", c0.e="+c0.e()+", c0.h="+c0.h());
			}
		}
		
		// Turns the NEU offset into an ECEF delta at the current point, adds it to the point's
		// ECEF coordinates and converts back, reading latitude and longitude as radians.
		if (_useXYZ) {
			double prev_lat = epoch.latitude;
			double prev_lon = epoch.longitude;
			double prev_alt = epoch.altitude;
			
			double neuxyz[] = neu2xyz(lat,lon,neu);
			
			double XYZ[] = BLH2XYZ.BLH_To_XYZ(lat,lon,alt);
			
			for (int i = 0; i < XYZ.length; i++) {
				XYZ[i] += neuxyz[i];
			}
			
			XYZ = BLH2XYZ.XYZ_To_BLH(XYZ[0],XYZ[1],XYZ[2]);
			
			epoch.latitude = RAD2DEG(XYZ[0]);
			epoch.longitude = RAD2DEG(XYZ[1]);
			epoch.altitude = XYZ[2];
			
			double dfi = epoch.latitude - prev_lat;
			double dla = epoch.longitude - prev_lon;
			double dh = epoch.altitude - prev_alt;
			
			if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("doCorrection dB="+dfi+",dL="+dla+",dH="+dh);
		} else {
			// WGS84 ellipsoid: radii of curvature at the current height
			double ee = 6378137.0;
			// m is the meridian and n the prime-vertical radius, both raised by alt, which turn
			// metres north/east into angles.
			double ff = 298.257223563;
			double flat = 1 / ff;
			double esq = (2 * flat - flat * flat);
			double slat = Math.sin(lat);
			double w = 1.0 - esq * slat * slat;
			double sqw = Math.sqrt(w);
			double m = ((alt + ee) * (1 - esq) / w) / sqw;
			double n = (alt + ee) / sqw;
			
			double dN = neu[0];
			double dE = neu[1];
			double dU = neu[2];
			
			double dfi = RAD2DEG(dN / m);
			// Example: at latitude 0 and alt 0, n = 6378137, so 1 m east gives 1/6378137 rad ≈
			// 8.98e-6 degrees.
			double dla = RAD2DEG(dE / (n * Math.cos(lat)));
			
			if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("doCorrection dfi="+dfi+",dla="+dla+",dh="+dU);
			
			epoch.latitude += dfi;
			epoch.longitude += dla;
			epoch.altitude += dU;
		}
		
		// n/e/h get the same metre offsets directly, with no rotation between the NEU frame and
		// the projected grid.
		if (epoch.hasNEH) {
			epoch.n += neu[0];
			epoch.e += neu[1];
			epoch.h += neu[2];
		}
		
		if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("doCorrection corrected lat="+epoch.latitude+", lon="+epoch.longitude+", alt="+epoch.altitude);
		
		if (SurveyDebug.shouldWriteSurveyDebug() && c0 != null) { 
			Coordinate c2 = Coordinate.WGS84Coordinate(epoch.latitude, epoch.longitude, epoch.altitude);
			if (_cws != null) { 
				_cws.toCWS(c2);
				SurveyDebug.writeSurveyDebug("doCorrection c2.n="+c2.n()+", c2.e="+c2.e()+", c2.h="+c2.h());
				SurveyDebug.writeSurveyDebug("doCorrection dN="+(c2.n()-c0.n())+", dE="+(c2.e()-c0.e())+", dH="+(c2.h()-c0.h()));
			} else {
				SurveyDebug.writeSurveyDebug("doCorrection _cws == null!");
			}
		}
		return ret;
	}

	/**
	 * Needs a LevelQ with hasQ set and the four entries the correction reads (q00, q01, q02, q12)
	 * not NaN.
	 */
	public boolean checkRotMatrix(final GPSEpoch epoch) {
		if (epoch == null)
			return false;
		
		LevelQ levelq = getLevelQ(epoch);
		if (levelq == null)
			return false;
		
		LevelQ rmat = levelq;
		if (!rmat.hasQ)
			return false;
		
		if (isnan(rmat.q00) ||
				isnan(rmat.q01) ||
				isnan(rmat.q02) ||
				isnan(rmat.q12))
			return false;
		return true;
	}
	
	/**
	 * Reads q02 as the sine of pitch and q12/cos(pitch) as the sine of roll, builds one column of
	 * the rotation from these and q00/q01, and scales it by the height, negating the up part.
	 * |q02| must be below 1 for finite results. If |q12| is not below cos(pitch), roll falls back
	 * to sine 1, cosine 0. Level example (q02 = q12 = 0) gives (0, 0, -ant_height). Always returns
	 * true.
	 */
	public boolean restoreInclinationsNEUOffsets(final LevelQ epoch, double ant_height, double[] neu)
	{
		if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("restoreInclinationsNEUOffsets " +
				"q00="+epoch.q00+",q01="+epoch.q01+",epoch.q02="+epoch.q12);
		
		double antenna_phase_center_height = ant_height;

		double sp = epoch.q02;
		double cp = Math.sqrt(1 - sp * sp);
		
		double M00 = epoch.q00 / cp;
		double M01 = epoch.q01 / cp;
		
		double sr = 1;
		double cr = 0;
		
		if (Math.abs(epoch.q12) < cp) {
			sr = epoch.q12 / cp;
			cr = Math.sqrt(1 - sr * sr);
		} else {
			if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("restoreInclinationsNEUOffsets Math.abs(epoch.q12) < cp!");
		}
		
		double spcr = -sp * cr;
		double M02 = sr * M01 + spcr * M00;
		double M12 = -sr * M00 + spcr * M01;
		double M22 = cr * cp;
		
		if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("restoreInclinationsNEUOffsets M02="+M02+", M12="+M12+", M22="+M22);
		
		if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("restoreInclinationsNEUOffsets RM02="+M02+", RM12="+M12+", RM22="+M22);
		
		neu[0] = M02*antenna_phase_center_height;
		neu[1] = M12*antenna_phase_center_height;
		neu[2] = -M22*antenna_phase_center_height;
	    
	    return true;
	}
	
    /**
     * Rotates a north/east/up vector into an ECEF delta; lat and lon are radians. Example: at lat
     * = lon = 0, N maps to z, E to y and U to x.
     */
    public static double[] neu2xyz(double lat, double lon, final double[] neu)
    {
    	double sa = Math.sin(lat);
    	double ca = Math.cos(lat);
    	double sb = Math.sin(lon);
    	double cb = Math.cos(lon);

        double s_i[][] = new double[3][3];
        s_i[0][0] = -sa*cb; s_i[0][1] = -sb; s_i[0][2] = ca*cb;
        s_i[1][0] = -sa*sb; s_i[1][1] =  cb; s_i[1][2] = sb*ca;
        s_i[2][0] = ca; s_i[2][1] = 0; s_i[2][2] = sa;

        double nn = neu[0];
        double ee = neu[1];
        double uu = neu[2];
        double xyz[] = new double[3];
        xyz[0] = s_i[0][0]*nn + s_i[0][1]*ee + s_i[0][2]*uu;
        xyz[1] = s_i[1][0]*nn + s_i[1][1]*ee + s_i[1][2]*uu;
        // The east term is left out because s_i[2][1] is 0.
        xyz[2] = s_i[2][0]*nn + s_i[2][2]*uu;
        
        if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("PositionCorrection:enu2xyz lat="+lat+",lon="+lon+",e="+ee+",n="+nn+
        		",u="+uu+",x="+xyz[0]+",y="+xyz[1]+",z="+xyz[2]);
        
    	return xyz;
    }
	
    public void setToCWSConverter(IToCWSConverter cws) {
    	_cws = cws;
    }
    
	public void setFromController(boolean _fromController) {
		this._fromController = _fromController;
	}
	
	public double DEG2RAD(double a) {
    	return a*Math.PI/180.0;
    }
    
    public double RAD2DEG(double a) {
    	return a*180.0/Math.PI;
    }
}
