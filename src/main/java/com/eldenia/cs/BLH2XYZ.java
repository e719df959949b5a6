/*
 * Converts between geodetic latitude, longitude and height, in radians and metres, and
 * earth-centred X, Y, Z on the ellipsoid given by a and e2. Out-of-range input yields an array of
 * three NaN values instead of an exception.
 */
package com.eldenia.cs;

public class BLH2XYZ {
  /**
   * Rejects latitudes beyond ±π/2 and heights beyond 100 km. N is the prime-vertical radius, and Z
   * uses N(1 − e2) + H because the ellipsoid is flattened toward the poles.
   */
  public static double[] BLH_To_XYZ( double B, double L, double H)
  {
	  double[] xyz = {Double.NaN, Double.NaN, Double.NaN};
	  if (Math.abs(B) > Math.PI/2)
	    return xyz;
	  if (Math.abs(H) > 100000)
		return xyz;

    double  e2 = 0.0066943799901413165,   //(First eccentricity squared)
            a = 6378137,               //(WGS84 Spheroid)
            sinlat=Math.sin(B),  coslat=Math.cos(B),
            coslon=Math.cos(L), sinlon=Math.sin(L),
            N;
        
    N=a/Math.sqrt(1-e2*sinlat*sinlat); // radius of curvature in the prime vertical

    xyz[0] = (N+H)*coslat*coslon;
    xyz[1] = (N+H)*coslat*sinlon;
    xyz[2] = ((N+H)-N*e2)*sinlat;

    return xyz;
  }
  /**
   * Longitude comes straight from atan2; latitude comes from fixed-point iteration on tan B
   * starting at Z/p, stopping when a step changes it by at most 1e-12, yields NaN, or after 13
   * steps. Height is then p / cos B − N.
   */
  public static double[] XYZ_To_BLH( double X, double Y, double Z)
  {
	    double[] blh = {Double.NaN, Double.NaN, Double.NaN};
        double e2 = 0.0066943799901413165, // First eccentricity squared
        a = 6378137,                    // (WGS84 Spheroid)
        X2Y2=X*X+Y*Y,
        B = 0,L,H;
        
        // Points whose squared distance from the centre exceeds 5E13 m² are rejected.
        if (Z*Z + X2Y2 > 5E13)
        	return blh;
        
        double sqrt1e2 = Math.sqrt(0.9933056200098587); // sqrt(1 - e2)

            // Near the polar axis p is about zero, so the iteration is skipped: at the centre
            // latitude stays 0 and height is −a; elsewhere latitude is ±π/2 by the sign of Z and
            // height is |Z| minus the semi-minor axis a·sqrt(1 − e2).
            if (!(X2Y2 < 1E-8)){
            // Iterate tan(B) until it converges
              L = Math.atan2(Y, X);
              double p = X*Math.cos(L) + Y*Math.sin(L); // distance from the polar axis
              double tanB0 = Z/p;
              double k = a/sqrt1e2*e2/p;
              double tanB = tanB0, tanB2, tanBNext;
              int i = 0;
              while (true){
                tanB2 = tanB*tanB;
                tanBNext = tanB0 + k*tanB/Math.sqrt(1.0067394967422765 + tanB2);
                if (!(Math.abs(tanBNext - tanB) > 1e-12))
                  break;
                if (i++ >= 12)
                  break;
                tanB = tanBNext;
              }
              B = Math.atan(tanBNext);
              double cos2B = 1/(tanB2 + 1);
              if (cos2B == 0)
                return blh;
              double N = a/Math.sqrt(1 - e2*(1 - cos2B));
              H = p/Math.sqrt(cos2B) - N;
            }else if (Z == 0){
            // Deal with polar and close to polar cases
              H = -a;
              L = 0;
            }else{
              H = Math.abs(Z) - sqrt1e2*a;
              if (Z < 0)
                B = -Math.PI/2;
              else
                B = Math.PI/2;
              L = 0;
            }
      blh[0] = B;
      blh[1] = L;
      blh[2] = H;
      return blh;
  }

}
