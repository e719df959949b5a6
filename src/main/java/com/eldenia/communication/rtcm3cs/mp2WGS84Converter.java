package com.eldenia.communication.rtcm3cs;

/**
 * Converts a projected (map) coordinate of a reference point to a WGS84 geodetic coordinate, using the
 * map projection and datum transformation parameters held in {@link RTCM3CSData}.
 * <p/>
 * Supported projections are Transverse Mercator ("TM", "TMS"), Oblique Stereographic ("OS") and
 * Oblique Mercator ("OM"). The projected coordinate is first inverted to a geodetic coordinate on the
 * <code>trg</code> ellipsoid, converted to cartesian coordinates, transformed back with the inverse of the
 * seven-parameter datum transformation and finally converted to a geodetic coordinate on the
 * <code>src</code> ellipsoid.
 * The input coordinate must be put in a double array [3]: northing, easting and height, in meters.
 * The output angles are in radians and the height is in meters.
 *
 * <pre>
 * Here is an example:
 *   mp2WGS84Converter mp = new mp2WGS84Converter();
 *   mp.setRTCM3CSData(rtcm3CSData);
 *   double[] neh = new double[3];
 *   neh[0] = <i>northing</i>;
 *   neh[1] = <i>easting</i>;
 *   neh[2] = <i>height</i>;
 *   double[] blh = new double[3];
 *   mp.toWGS84(neh,blh);
 *   blh[0] = <i>latitude</i> 
 *   blh[1] = <i>longitude</i> 
 *   blh[2] = <i>ellipsoid height</i> 
*   </pre>
 * <p/>
 * @see RTCM3CSData
 * 
 */

public class mp2WGS84Converter {
	public RTCM3CSData _data=null;
	
	public mp2WGS84Converter() {}
	
	public void setRTCM3CSData(RTCM3CSData data) {
		_data = data;
	}
	public boolean hasRTCM3CSData() {
		return _data!=null;
	}
	/**
	 * Converts a projected coordinate to a WGS84 coordinate using the parameters set with {@link #setRTCM3CSData(RTCM3CSData)}.
	 * @param neh[3] Input double array of map projected coordinates (northing, easting, height) in units of meters.
	 * @param blh[3] Output double array for storing the returned WGS84 coordinates as latitude and longitude in radians, then ellipsoid height in meters.
	 * @return false if no parameters are set or the projection type is not supported, true otherwise.
	 */
	public boolean toWGS84(double[] neh, double[] blh) {
		// Returns false before touching blh, so the caller's array keeps its old contents when no
		// parameters are set.
		if (_data==null) return false;
		double[] ret = new double[3];
		double north, east, height;
		north = neh[0]; 
		east = neh[1];
		height = neh[2];
				
		// Matching is exact and case-sensitive, and "TMS" is handled the same as "TM"; a null proj
		// throws here rather than returning false.
		if (_data.proj.equals("TM")||_data.proj.equals("TMS")) {
			
			ret = tmerc_inv(_data.trgA,_data.trgF,_data.tmLon0,_data.tmScale,_data.tmLat0,_data.tmDN,_data.tmDE,neh);			
		} else if (_data.proj.equals("OS")) {
			// The scale factor is fixed at 1.0 here, and no false northing or easting is passed.
			ret = stereographic_inv(_data.trgA,_data.trgF,_data.osLat0,_data.osLon0,1.0,neh);			
		} else if (_data.proj.equals("OM")) {
			double azimuth;
			// When the rectified flag is positive, omDiffARGS is added to omAz. The result drives
			// both gamma0 and the rotation of the grid offsets.
			if (_data.omRectifiedFlag>0)
				azimuth = _data.omAz + _data.omDiffARGS;
			else 
				azimuth = _data.omAz;

			ret = omerc_1point_azimuth_inv(_data.trgA,_data.trgF,_data.omLatPC,_data.omLonPC,azimuth,_data.omScale,_data.omDN,_data.omDE,neh);						
		} else {
			// An unknown projection returns false and leaves blh unchanged.
			return false;
		}

		double mp[] = new double[3];
		
		// The order matters: ret lies on the trg ellipsoid, so cartesian conversion must use trg,
		// and only the result of the inverse datum step goes back to geodetic on src.
		mp = BLH_XYZ(ret,_data.trgA,_data.trgF);
		
		final double[] iret = DATM_INV(mp,_data.dX,_data.dY,_data.dZ,_data.rX,_data.rY,_data.rZ,_data.scale);
		
		final double zret[] = XYZ_BLH(iret,_data.srcA,_data.srcF);

		blh[0] = zret[0];
		blh[1] = zret[1];
		blh[2] = zret[2];
		return true;
		
	}

	public double[] tmerc_inv(double A, double F, double CM, double k0, double LAT0, double FN, double FE, double[]NEH) {
		double a, f, e2, e4;
		double ret_lat, ret_lon, conform_lat;
		double es2, one_es2;
		double N, M1;
		double B4, B6;
		double D2, D3, D4, D5, D6, tan_sq, eta2, eta4;
		double north, east, height;

		a = A;
		north = NEH[0]; east = NEH[1]; height = NEH[2];
		north = north - FN;
		east = east - FE;
		
		// First eccentricity squared, 2F - F*F; for F = 1/298.257223563 this gives about
		// 0.00669438.
		e2 = (2.0-F)*F;
		one_es2 = 1 - e2;
		es2 = e2/one_es2; /* e prime squared */

		// e4 holds 3*e2*e2, not e2 to the fourth power; the series terms below are written with
		// that factor 3 already included.
		e4 = e2*3*e2;
		B4 = 1.0 - e2/ 4.0 - e4 / 64 - 5 * e2*e2*e2 / 256;
		B6 = e2*45*e2*e2 / 1024;
		
		/* Rectifying latitude of the point */
		conform_lat = ((LAT0 * B4 - Math.sin(2 * LAT0) * (3 * e2/8 + e4 / 32 + B6) + Math.sin(4 * LAT0) * (15 * e2*e2 / 256 + B6) - Math.sin(6 * LAT0) * (35 * e2*e2*e2 / 3072)) * a + north / k0) / (B4 * a);

		/* Footpoint latitude */
		f = (1.0 - Math.sqrt(one_es2)) / (1.0 + Math.sqrt(one_es2));
		conform_lat = conform_lat + 
			(f*3/2 - f*f*f*27/32) * Math.sin(2 * conform_lat) +
			(f*f * 21/16 - f*f*f*f*55/32) * Math.sin(4 * conform_lat) + 
			(f*f*f * 151/96) * Math.sin(6 * conform_lat) +
			(f*f*f*f*1097/512) * Math.sin(8 * conform_lat);

		// Only an exact pole value skips the series, where tan and 1/cos would blow up.
		if (!((conform_lat==(Math.PI / 2)) || (conform_lat == (-(Math.PI / 2)) ))) {
			N  = a / Math.sqrt(1 -  e2 * Math.sin(conform_lat) * Math.sin(conform_lat));
			tan_sq = Math.tan(conform_lat) * Math.tan(conform_lat);
			eta2 = ( es2) * Math.cos(conform_lat) * Math.cos(conform_lat);
			eta4 = eta2 * eta2;

			M1 = a * one_es2 / (Math.pow((1 -  e2 * Math.sin(conform_lat) * Math.sin(conform_lat)),1.5));

			// D2 is the first power of east/(N*k0); D3 to D6 are its higher powers.
			D2 = east / (N * k0);
			D3 = D2 * D2 * D2;
			D4 = D3 * D2;
			D5 = D4 * D2;
			D6 = D5 * D2;

			ret_lat = conform_lat - (N * Math.tan(conform_lat) / M1) *
				(D2*D2/2 - D4 * (5 + 3 * tan_sq + 10 * eta2 - 4 * eta4 
							  - 9 *  es2) / 24 +
				 D6 * (61 + 90 * tan_sq + 298 * eta2 + 45 * tan_sq * tan_sq
					   - 252 *  es2 - 3 * eta4) / 720);

			ret_lon = CM + (D2 - D3 * (1 + 2 * tan_sq + eta2)/6
							+ D5 * (5 - 2 * eta2 + 28 * tan_sq - 3 * Math.pow(eta2,2.0) +
									8 *  es2 + 24 * tan_sq * tan_sq)/120)/Math.cos(conform_lat);
		} else {
			// At the pole the sign of the offset northing chooses the pole, and zero gives
			// latitude 0.
			if (north < 0)
				ret_lat = -Math.PI / 2;
			else if (north > 0)
				ret_lat = Math.PI / 2;
			else ret_lat = 0;
			ret_lon = CM;
		}
		return new double[]{ret_lat,ret_lon,height};
	}
	public double[] omerc_1point_azimuth_inv(double A, double F, double F0, double LC, double ALPHAC, double SCALE, double FN, double FE,double[]NEH) {
		double a, e2, e, gamma0, u, v, t, t0, q, s_hat, v_hat, u_hat;
		double east, north, height;
		double ret_lon, ret_lat,xret[];
		double B, D, F2, H, E;
		double R_gama;

		a = A;
		north = NEH[0];
		east = NEH[1];
		height = NEH[2];
		
		e2 = (2.0-F)*F;
		e = Math.sqrt(e2);
		B = Math.sqrt(1+e2*Math.cos(F0)*Math.cos(F0)*Math.cos(F0)*Math.cos(F0)/(1-e2));
		R_gama = a * B * SCALE * Math.sqrt(1-e2) / (1.0 - e2 * Math.sin(F0) * Math.sin(F0));
		E = Math.pow((1.0 - e * Math.sin(F0)) / (1.0 + e * Math.sin(F0)), (e / 2.0));
		t0 = Math.tan(Math.PI / 4.0 - F0/2.0) / E;
		D = B * Math.sqrt(1-e2) / (Math.cos(F0)*Math.sqrt(1 - e2 * Math.sin(F0) * Math.sin(F0)));
		F2 = D*D;

		/* D*D below 1 is treated as 1 so the root stays real */
		if (F2 < 1.0) {
			F2 = 1.0;
		}
		// The sign of F0 chooses which root is used for F2.
		if (F0 < 0) {
			F2 = D - Math.sqrt(F2 - 1);
		} else {
			F2 = D + Math.sqrt(F2 - 1);
		}
		H = Math.pow(t0,B) * F2;

		gamma0 = Math.asin(Math.sin(ALPHAC)/D);
		ret_lon = LC - Math.asin((F2 - 1/F2)/2 * Math.tan(gamma0))/B;
		
		/* Rotate the grid offsets into the skew (u, v) system */
		v = Math.cos(ALPHAC) * (east - FE) - Math.sin(ALPHAC) * (north - FN);
		u = (north - FN) * Math.cos(ALPHAC) + (east - FE) * Math.sin(ALPHAC);

		// The constant is Euler's number to twelve places, so q is exp(-B*v/R_gama) up to that
		// rounding.
		q = Math.pow(2.718281828459, -B * v / R_gama);
		s_hat = (q - 1/q)/2;
		v_hat = Math.sin(u * B / R_gama);
		u_hat = ((Math.cos(gamma0) * v_hat) + (Math.sin(gamma0) * s_hat)) / ((q + 1/q)/2);

		// Exactly |u_hat| == 1 would divide by zero below; the longitude then keeps the value from
		// gamma0 with no skew correction.
		if (Math.abs(u_hat) == 1) {
			ret_lat = (Math.PI / 2) * (u_hat < 0 ? -1:1);
		} else {
			t = Math.pow((H / Math.sqrt((1+u_hat)/(1-u_hat))),(1.0 / B));
			ret_lat =  Math.PI / 2 - 2.0*Math.atan(t);
			// A fixed ten iterations with no convergence test.
			for (int i = 0; i < 10; i++) {
				ret_lat = Math.PI / 2 - 2.0*Math.atan(Math.pow((1.0 - e * Math.sin(ret_lat))/(1.0 + e * Math.sin(ret_lat)),(e/2.0)) * t);
			}
			ret_lon -= Math.atan(((s_hat * Math.cos(gamma0)) - (v_hat * Math.sin(gamma0))) / Math.cos(u * B / R_gama))/B;
		}
		xret = new double[]{ret_lat,ret_lon,height};
		return xret;
	}

	public double[] stereographic_inv(double A, double F, double F0, double L0, double k0, double[]NEH) {
		double N;
		double W;
		double ret_lat, ret_lon,xret[];
		double a, e, e2;
		double c, g, h, l, r;
		double east, north, height;
		double t,w,m,q;

		a = A;
		north = NEH[0];
			
		east = NEH[1];
		height = NEH[2];

		e2 = (2.0-F)*F;
		e = Math.sqrt(e2);

		// Oblique and polar origins take separate branches; the zeros set in the else branch are
		// overwritten by the polar block below.
		if (! (F0==(Math.PI / 2.0) || F0==(-Math.PI / 2.0) )) {
			N = Math.cos(F0) / Math.sqrt(1-e2*Math.sin(F0)*Math.sin(F0));
			/* Conformal latitude of the origin */
			W = Math.atan(Math.sqrt(((1+Math.sin(F0))/(1-Math.sin(F0)))*Math.pow(((1-Math.sin(F0)*e)/(1+Math.sin(F0)*e)),e))) * 2 - 
			Math.PI / 2;
			h = Math.sqrt(east*east + north * north);
			g = W;
			// A point at the origin keeps g = W and longitude L0.
			if (h != 0) {
				c = 2 * Math.atan(h * Math.cos(W) / (2 * a * k0 * N));
				m = Math.cos(c);
				g = Math.asin(m * Math.sin(W) + Math.sin(c)* north *Math.cos(W) / h);
				l = Math.atan(Math.sin(c) * east / (h * Math.cos(W)* m - north*Math.sin(W)*Math.sin(c)));
				ret_lon = l + L0;
			} else {
				ret_lon = L0;
			}
			w = g;
			// Twenty fixed iterations turn the conformal latitude g back into a geodetic latitude.
			for (int i=0; i<20; i++) {
				w = 2 * Math.atan(Math.tan(Math.PI / 4 + g / 2) * Math.pow(((1 + Math.sin(w) * e) / (1 - Math.sin(w) * e)),(e/2))) - Math.PI / 2;
			}
			ret_lat = w;
		} else {
			ret_lat=0;
			ret_lon = 0;
		}

		if (F0==(Math.PI / 2.0) || F0==(-Math.PI / 2.0) ) {
			// A south polar origin is mirrored into the north polar case, and g and w are negated
			// back afterwards.
			if (F0==(-Math.PI/2.0) ) {
				east = -east;
				north = -north;
				L0 = -L0;
			}
			q = Math.sqrt(east * east + north * north);

			t = q * Math.sqrt(Math.pow((1 + e),(1 + e))*Math.pow((1 - e),(1 - e)))/(2 * a * k0);
			
			w = Math.PI/2 - 2 * Math.atan(t);
			for (int i=0; i<20; i++) {
				w = Math.PI/2 - 2 * Math.atan(Math.pow(((1 - Math.sin(w) * e) / (1 + Math.sin(w) * e)),(e/2)) * t);
			}
		    r = east / -(north);
			g = Math.atan(r) + L0;
			// atan only spans half a turn, so a negative denominator is moved into the correct
			// quadrant by the sign of east.
			if (-(north) < 0) {
				if (east >= 0) {
					g = g + Math.PI;
				}
				if (east < 0) {
					g = g - Math.PI;
				}
			}

			if (F0==(-Math.PI/2.0) ) {
				g = -g;
				w = -w;
			}
			// Wraps the longitude into [-PI, PI].
			if (g > Math.PI) { 
				g = g - 2 * Math.PI;
			}

			if (g < -Math.PI) {
				g = g + 2 * Math.PI;
			}
			ret_lon = g;
			ret_lat = w;
		}
		xret = new double[]{ret_lat,ret_lon,height};
		return xret;		
	}

	public double[] BLH_XYZ(double[] BLH, double a, double f) {
		double e2 = (2.0-f)*f;
		double NN;
		double[] XYZ = new double[3];
		
		double clat,slat;
		double clon,slon;
		NN =  a / Math.pow((1.0 - e2*Math.sin(BLH[0]) * Math.sin(BLH[0])),.5);
		clat = Math.cos(BLH[0]);
		slat = Math.sin(BLH[0]);
		clon = Math.cos(BLH[1]);
		slon = Math.sin(BLH[1]);
		XYZ[0] = (NN + BLH[2]) * clat * clon;
		XYZ[1] = (NN + BLH[2]) * clat * slon;
		// This equals (N*(1-e2)+h)*sin(lat).
		XYZ[2] = ((NN+BLH[2]) * slat) - (e2*NN*slat);		
		return XYZ;
	}

	public double[] XYZ_BLH(double[] XYZ, double a, double f) {
		double e2 = (2.0-f)*f;
		double d1, d2, sin_lat;
		double p, N;
		double[] BLH = new double[3];

		BLH[1] = Math.atan2(XYZ[1],XYZ[0]);
		p = XYZ[0] * Math.cos(BLH[1]) + XYZ[1] * Math.sin(BLH[1]);
		// Despite its name, sin_lat holds the tangent of the latitude throughout, which line 336
		// converts with atan.
		sin_lat = XYZ[2] / p;
		// d1 = a*e2/sqrt(1-e2) and d2 = 1/(1-e2).
		d1 = a / Math.sqrt(1.0 - e2) * e2;
		d2 = e2 / (1.0 - e2) + 1.0;
		/* Fixed-point iteration on the tangent of the latitude */
		for (int cnt=0; cnt<7; cnt++) {
			sin_lat = (XYZ[2] / p) + (d1 * sin_lat / (p * Math.sqrt(d2 + sin_lat * sin_lat)));
		}

		BLH[0] = Math.atan(sin_lat);
		N = a / Math.sqrt(1.0 - e2 * Math.sin(BLH[0]) * Math.sin(BLH[0]));
		BLH[2] = (p / Math.cos(BLH[0]))  - N;
		return BLH;
	}

	
	/**
	 * Undoes a shift-rotate-scale datum step by subtracting the shift, applying the inverse
	 * rotation and dividing by SCALE. SCALE is a multiplier, 1.0 meaning no change, and must not
	 * be zero. With all rotations zero, MAT is the identity, D is 1 and the result is (XYZ -
	 * d)/SCALE.
	 */
	public double[] DATM_INV(double[] XYZ, double DX, double DY, double DZ, double RX, double RY, double RZ, double SCALE) {
		double MAT[] = new double[9];
		double RM[] = new double[9];
		double mx,my,mz;

		mx = XYZ[0];
		my = XYZ[1];
		mz = XYZ[2];
		
		double cr,sr,cp,sp,cy,sy;

		cr = Math.cos(RX);
		sr = Math.sin(RX);
		cp = Math.cos(RY);
		sp = Math.sin(RY);
		cy = Math.cos(RZ);
		sy = Math.sin(RZ);

		MAT[0] = cp * cy;
		MAT[1] = cr * sy + sr * sp * cy;
		MAT[2] = sr * sy - cr * sp * cy;
		MAT[3] = -cp * sy;
		MAT[4] = cr * cy - sr * sp * sy;
		MAT[5] = sr * cy + cr * sp * sy;
		MAT[6] = sp;
		MAT[7] = -sr * cp;
		MAT[8] = cr * cp;
		
		/* Invert the rotation matrix via its determinant and adjugate */
		double D = MAT[0] * MAT[4] * MAT[8] + MAT[2] * MAT[3] * MAT[7] + MAT[1] * MAT[5] * MAT[6] -
			MAT[2] * MAT[4] * MAT[6] - MAT[1] * MAT[3] * MAT[8] - MAT[0] * MAT[5] * MAT[7];
		RM[0] = (MAT[4] * MAT[8] - MAT[5] * MAT[7]) / D;
		RM[3] = (-MAT[3] * MAT[8] + MAT[5] * MAT[6]) / D;
		RM[6] = (MAT[3] * MAT[7] - MAT[4] * MAT[6]) / D;
		RM[1] = (-MAT[1] * MAT[8] + MAT[2] * MAT[7]) / D;
		RM[4] = (MAT[0] * MAT[8] - MAT [2] * MAT[6]) / D;
		RM[7] = (-MAT[0] *MAT[7] + MAT[1]*MAT[6]) / D;
		RM[2] = (MAT[1] * MAT[5] - MAT[2] * MAT[4]) / D;
		RM[5] = (-MAT[0] * MAT[5] + MAT[2] * MAT[3]) / D;
		RM[8] = (MAT[0] * MAT[4] - MAT[1] * MAT[3]) / D;
		return new double[]{
			(RM[0] * (mx - DX) + RM[1] * (my - DY) + RM[2] * (mz - DZ)) / SCALE,
			(RM[3] * (mx - DX) + RM[4] * (my - DY) + RM[5] * (mz - DZ)) / SCALE,
			(RM[6] * (mx - DX) + RM[7] * (my - DY) + RM[8] * (mz - DZ)) / SCALE};
	}
}
