/*
 * Converts latitude/longitude on the WGS84 ellipsoid to and from a planar stereographic grid whose
 * origin is the first point passed to BLHToGrid. BLHToGrid turns degrees into radians and stores
 * that origin in _b0/_l0. It then calls stereographic_for with scale 1 and no false offsets,
 * writes north/east and prefixes the coordinate's system id with the grid id. GridToBLH reads
 * north/east and calls stereographic_inv with the same stored origin, so it depends on an earlier
 * BLHToGrid on the same instance. Before that call the origin fields hold 0.
 */
package com.eldenia.cws;

import static java.lang.Math.*;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;

public class Stereographic {
    // A, E2: WGS84 parameters
    public static double A_WGS84 = 6378137.0;
    public static double E2_WGS84 = 0.00669438006998;
    /**
     * Origin latitude and longitude in radians. They are meaningful only once _hasb0l0 is true.
     */
    public double _b0, _l0;
    public boolean _hasb0l0 = false;

    static public String CWSGRIDCSID()
    {
        return "CSP_CWSGRID";
    }

    /**
     * True only when the id's text starts with the grid id, because indexOf must return exactly 0.
     * A null id gives false.
     */
    static public boolean isWGSGRIDCSID(CSGUID csid)
    {
        if (csid == null)
            return false;
        String s = csid.toString();
        int idx = s.indexOf(CWSGRIDCSID());
        return 0 == idx;
    }

    public boolean BLHToGrid(Coordinate pos)
    {
        double b = DEG2RAD.Deg2Rad(pos.lat());
        double l = DEG2RAD.Deg2Rad(pos.lon());

        // The origin is latched on the first call only, so every later point on this instance is
        // projected relative to that first point.
        if(!_hasb0l0)
        {
            _b0 = b;
            _l0 = l;
            _hasb0l0 = true;
        }

        ReturnFor rf = new ReturnFor();
        tSolution t = stereographic_for(_b0, _l0, 1, 0, 0, b, l, rf);
        if (t != tSolution.SltnNormal )
            return false;
        pos.setN(rf.NORTH);
        pos.setE(rf.EAST);
        // The new id starts with CWSGRIDCSID, which is the prefix isWGSGRIDCSID looks for.
        pos.csid = new CSGUID(CWSGRIDCSID() + pos.csid.toString());
        return true;
    }

    public boolean GridToBLH(Coordinate pos)
    {
        ReturnInv ri = new ReturnInv();
        // Uses the origin stored by BLHToGrid. Latitude and longitude are written back in degrees,
        // and the id is reset to WGS84.
        tSolution t = stereographic_inv(_b0, _l0, 1, 0, 0, pos.n(), pos.e(), ri);
        if (t != tSolution.SltnNormal)
            return false;
        pos.setLat(DEG2RAD.Rad2Deg(ri.FI));
        pos.setLon(DEG2RAD.Rad2Deg(ri.LAM));
        pos.csid = new CSGUID(CSGUID.WGS84GUID());
        return true;
    }

    public class ReturnFor
    {
        public double NORTH;
        public double EAST;
        /**
         * Point scale factor filled in by the projection routine.
         */
        public double SF=0;
    }

    public class ReturnInv
    {
        public double FI;
        public double LAM;
        public double SF=0;
    }

    public enum tSolution {
        SltnNormal,
        SltnDisableTask,
        SltnErrNoData,
        SltnErrNoLine,
        SltnErrGeometry,
        SltnErrCount,
        SltnErrorProj_FI
    }

    /**
     * All angles are in radians. F1 and L0 are the origin, K0 the scale, and FN and FE the false
     * northing and easting. The pole branch is taken only when F1 is within 1e-12 of +PI/2 or -PI/2.
     */
    public static tSolution stereographic_inv(double F1, double L0, double K0, double FN, double FE, double NORTH, double EAST, ReturnInv ret )
    {
        double A = A_WGS84;
        double E2 =E2_WGS84;
        double E = sqrt(E2);

        double x = EAST - FE;
        double y = NORTH - FN;
        // Holds sin of the origin latitude here. The iteration below reuses it for sin of the
        // current latitude estimate.
        double r= sin(F1);

        double r1= x*x+y*y;
        // r1 is the planar distance from the origin. It stays 0 exactly at the origin.
        if(r1 > 0)
            r1 = sqrt(r1);

        if (abs(F1-PI/2) > 1e-12 && abs(F1+PI/2) > 1e-12) { //Other Cases
            double NF1 = cos(F1)/sqrt(1-E2*r*r);
            double J1 = sqrt((1 + r)/(1 - r));
            double J2 = r*E;
            // CH1 is the conformal latitude of the origin.
            double CH1 = atan(J1*pow((1-J2)/(1+J2), E/2))*2 - PI/2;
            double SCH1 = sin(CH1);
            double CCH1 = cos(CH1);
            double CC1 = CCH1;
            // Within 0.0001 of the origin the longitude is just L0, and CH1 keeps the origin's
            // conformal latitude.
            if(r1<0.0001)
            {
                ret.LAM = L0;
            }
            else
            {
                double CT = CCH1*r1;
                // DT is the angular distance from the origin on the conformal sphere.
                double DT = 2*atan(CT/(2*A*K0*NF1));
                double SDT = sin(DT);
                double CDT = cos(DT);
                CH1 = asin(CDT*SCH1 + y*SDT*CCH1/r1);
                CC1 = cos(CH1);
                ret.LAM = L0 + atan(x*SDT/(CT*CDT - y*SCH1*SDT));
            }
            ret.FI = CH1;

            int i = 0;
            double F;
            // Converts the conformal latitude CH1 back to geodetic latitude by fixed-point
            // iteration. It stops after 20 passes or when a step changes by at most 1e-12.
            do
            {
                F= ret.FI;
                r= sin(F);
                J1 = tan(PI/4 + CH1/2);
                J2 = J1 * pow((1+E*r)/(1-E*r), E/2);
                ret.FI = atan(J2)*2 -PI/2;
                i++;
            } while ( i < 20 && abs(ret.FI - F) > 1e-12);


            double NF = cos(ret.FI)/sqrt(1-E2*r*r);
            ret.SF = A*2*K0*NF1/(CCH1*(SCH1*r+1+CCH1*CC1*cos(ret.LAM-L0)))*CC1/(NF*A);
        }
        else
        {//North Pole Case

            // A south-pole origin is mirrored into the north-pole formulas, and the signs are
            // flipped back after the solve.
            if(F1 < 0)
            {
                x = -x;
                y = -y;
                L0 = -L0;
            }
            double R2 = pow(1+E,(1+E))*pow(1-E,(1-E));
            double R = sqrt(R2)*r1/(2*A*K0);
            ret.FI = PI/2 - 2*atan(R);
            int i=0;
            double F;
            do
            {
                F = ret.FI;
                r = sin(F);
                ret.FI = PI/2 -2*atan(pow((1-E*r)/(1+E*r), E/2)*R);
                i++;
            }while ( i < 20 && abs(ret.FI - F) > 1e-12);

            // Quadrant correction: for x=1, y=1, atan(-1)=-PI/4, and since y>0 and x>=0 PI is
            // added, giving 3PI/4.
            ret.LAM = L0 + atan(-x/y);
            if(y > 0)
            {
                if(x >= 0)
                {ret.LAM += PI;}
                else
                {ret.LAM -= PI;}
            }
            if(F1 < 0)
            {ret.LAM = -ret.LAM; ret.FI = -ret.FI;}
            // Wraps the longitude into the range -PI to PI.
            if(ret.LAM > 3.1415926535897932384626433832795)
                ret.LAM -= 2*3.1415926535897932384626433832795;
            if(ret.LAM < -3.1415926535897932384626433832795)
                ret.LAM += 2*3.1415926535897932384626433832795;
            r = cos(ret.FI)/sqrt(1-E2*r*r);
            ret.SF = r1/(A*r);
        }
        return tSolution.SltnNormal;
    }

    /**
     * Forward projection in radians with three branches: an equatorial origin, an oblique origin,
     * and a polar origin. The result is written into ret, and SltnNormal is returned in every
     * branch.
     */
    public static tSolution stereographic_for(double F1, double L0, double K0, double FN, double FE, double FI, double LAM, ReturnFor ret)
    {
        double A = A_WGS84;
        double E2 =E2_WGS84;
        double E = sqrt(E2);
        double NFI = cos(FI)/sqrt(1-E2*sin(FI)*sin(FI));

        // Equatorial origin. For example, with FI=0 and LAM=L0, CH=0 and b1=1, so a1=A*K0. That
        // gives EAST=FE, NORTH=FN, and SF=K0.
        if (abs(F1 )< 1e-12){
            // Equatorial Case
            double R = E*sin(FI);
            double J1 = (1+sin(FI))/(1-sin(FI))*pow((1-R)/(1+R),E);
            R = atan(sqrt(J1));
            double CH = 2*R - PI/2;
            double b1 = cos(CH);
            R = LAM - L0;
            double a1 = 2*A*K0/(1+b1*cos(R));

            ret.EAST = a1*b1*sin(R) + FE;
            ret.NORTH = a1*sin(CH) + FN;
            ret.SF = a1*b1/A/NFI;
            return tSolution.SltnNormal;
        }

        // Oblique case: both latitudes are mapped to conformal latitudes before the spherical
        // stereographic formulas are applied.
        if (!(abs(F1 - PI/2 )< 1e-12) && !(abs(F1 + PI/2 )< 1e-12))// Neither pole
        {
            double NF1 = cos(F1)/sqrt(1-E2*sin(F1)*sin(F1));
            double J1 =(1+ sin(FI) )/(1- sin(FI));
            double J2 =sin(FI)*E;
            double CH = atan(sqrt(J1*pow((1-J2)/(1+J2),E)));
            CH = 2*CH - PI/2;
            double CCH = cos(CH);
            double SCH = sin(CH);
            J1 =(1+sin(F1))/(1-sin(F1));
            J2 =sin(F1)*E;
            double CH1 = sqrt(J1*pow((1-J2)/(1+J2),E));
            CH1 = atan(CH1);
            CH1 = 2*CH1 - PI/2;
            double CC1=cos(CH1);
            double SC1 = sin(CH1);
            LAM = LAM - L0;
            J2 = cos(LAM);
            J1 = CC1*CCH*J2 + SC1*SCH;
            double A1 = 2*A*K0*NF1/((1+J1)*CC1);
            
            ret.NORTH = A1*(CC1*SCH - SC1*CCH*J2)+FN;
            ret.EAST = (A1*CCH*sin(LAM))+FE;
            A1 = A1*CCH/A/NFI;
            ret.SF = A1;
            return tSolution.SltnNormal;
        }

        // sine of the latitude as passed in, before any sign flip
        double J2 = sin(FI)*E;

        // South-pole origin: angles are mirrored into the north-pole case. J2 is negated because
        // sin(-FI) equals -sin(FI).
        if(F1 < 0)
        {
            LAM = -LAM;
            L0 = -L0;
            FI = -FI;
            J2 = -J2;
        }

        J2 = (1-J2)/(1+J2);
        // r is the polar radius before it is divided by the eccentricity constant below.
        double r = 2*A*K0*(tan(PI/4 - FI/2)/pow(J2,E/2));
        J2 = pow((1+E), (1+E))*pow((1-E),(1-E));
        J2 = r/sqrt(J2);
        double Ry =J2*sin(LAM - L0);
        double Rx =-J2*cos(LAM - L0);
        // Restores the south-pole orientation that the mirroring above removed.
        if(F1 < 0) {
            Ry = -Ry;
            Rx = -Rx;
        }
        ret.SF = J2/A/NFI;
        ret.EAST = Ry + FE;
        ret.NORTH = Rx + FN;
        return tSolution.SltnNormal;
    }
}
