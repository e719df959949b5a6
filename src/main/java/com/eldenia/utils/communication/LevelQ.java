/*
 * Holds one orientation sample: four stored components the code calls quaternion components, two
 * inclination angles, true and magnetic headings, a timestamp and a raw acceleration vector. A
 * sample can be built from the components, from a heading and two inclinations, or from an
 * acceleration vector with the heading set to 0. The last two constructors fill the components as
 * q00 = cos(heading)·cos(incX), q01 = sin(heading)·cos(incX), q02 = -sin(incX) and q12 =
 * sin(incY)·cos(incX), which computeCompass and computeInclinationX/Y read back. average folds
 * successive samples into one accumulator, keeping a running mean of the true heading, the signed
 * extremes of inclination and angular rate, and a count. The static declination is shared by all
 * instances and is read only when a sample is built or averaged, so set it first.
 */
package com.eldenia.utils.communication;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;

@Keep
public class LevelQ implements Cloneable, Serializable {
    private static final long serialVersionUID = 3L;
    public double q00, q01, q02, q12; // quaternion components
    public long time; // time in milliseconds
    public double inclinationX, inclinationY; // inclination in radians forward and sideward respectively
    public double compassTrue, compassMagnetic; // compass in radians
    /**
     * Signed inclination, X or Y, with the largest magnitude; average keeps the largest magnitude
     * seen across all folded samples.
     */
    public double maxInclination;
    public double ax, ay, az;
    /**
     * Number of samples folded in; at 0 or less, the next average call copies instead of blending.
     */
    public int qcount;

    /**
     * Signed angular rate in rad/s with the largest magnitude seen by average; every constructor
     * resets it to 0.
     */
    public double maxW;

    /**
     * False only after the no-argument constructor; while false, computeInclinationX/Y return NaN
     * and average copies the next sample.
     */
    public boolean hasQ = false;

    /**
     * Existing compassMagnetic values are not recomputed when this changes; only later
     * constructions and average calls use the new value.
     */
    public static double _magneticDeclination = 0;
    @Keep
    public static void setMagneticDeclination(double v){
        _magneticDeclination = v;
    }


    /**
     * Leaves hasQ false and qcount 0, the state clone fills in and average treats as empty.
     */
    public LevelQ() {

    }


    /**
     * Custom setting quaternion. maxInclination will be calculated automatically
     */
    @Keep
    public LevelQ(double q00, double q01, double q02, double q12, long t){
        // Angles are derived from the given components. computeCompass wraps the heading to 0..2π,
        // but compassMagnetic is not wrapped here, so it can fall below 0.
        hasQ = true;
        this.q00 = q00;
        this.q01 = q01;
        this.q02 = q02;
        this.q12 = q12;
        compassTrue = computeCompass();
        compassMagnetic = compassTrue - _magneticDeclination;
        inclinationX = computeInclinationX();
        inclinationY = computeInclinationY();

        // Keeps the sign of whichever inclination is larger in magnitude, and inclinationY wins a
        // tie; e.g. incX=-0.3 and incY=0.2 gives -0.3.
        maxInclination = (Math.abs(inclinationX) > Math.abs(inclinationY)) ? inclinationX : inclinationY;
        time = t;
        maxW = 0;
        qcount = 1;
    }

    @Keep
    public LevelQ(double compassTrue, double inclinationX, double inclinationY, long t) {
        this.compassTrue = compassTrue;
        this.compassMagnetic = compassTrue - _magneticDeclination;
        this.inclinationX = inclinationX;
        this.inclinationY = inclinationY;
        hasQ = true;
        // With heading 0 and incX 0, this gives q00=1, q01=0, q02=0 and q12=sin(incY).
        double gx = Math.sin(inclinationX);
        double gy = Math.cos(inclinationX);
        double gz = Math.sin(inclinationY);
        double mx = Math.sin(compassTrue);
        double my = Math.cos(compassTrue);
        q00 = my * gy;
        q01 = mx * gy;
        q02 = -gx;
        q12 = gz * gy;
        maxInclination = (Math.abs(this.inclinationX) > Math.abs(this.inclinationY))
                ? this.inclinationX
                : this.inclinationY;
        time = t;
        maxW = 0;
        qcount = 1;
    }


    /**
     * Constructor from acceleration vector. Compass will be set to 0
     */
    @Keep
    public LevelQ(double x, double y, double z){
        // With a zero vector n is 0 and qx..qz are NaN; both magnitude tests below then fail, so
        // theta and phi fall back to 0.
        ax = x;
        ay = y;
        az = z;
        double n = Math.sqrt(x*x + y*y + z*z);
        // normalize acceleration values
        double qx = x/n;
        double qy = y/n;
        double qz = z/n;
        double theta, phi;

        // first pass inclination about x-axis
        if(Math.abs(qz) > 1e-6){
            // Tilt in the y-z plane; e.g. a normalized (0, 1, 1) gives atan(1) = π/4.
            theta = Math.atan(qy/qz);
        } else
            theta = 0;

        // second pass inclination about y-axis
        double sx = qz*Math.cos(theta) + qy*Math.sin(theta);
        if(Math.abs(sx) > 1e-6){
            phi = -Math.atan(qx/sx);
        } else {
            phi = 0;
        }

        // now, g=(0,0,1) rotated with above angles has the same
        // direction as vector a=(x,y,z)

        double unused = Math.acos(qz);

        // reset compass
        compassTrue = 0;
        compassMagnetic = 0;

        // phi (the y-axis pass) is stored as inclinationX, and theta (the x-axis pass) as
        // inclinationY.
        inclinationX = phi;
        inclinationY = theta;
        hasQ = true;
        // set quaternion
        double gx = Math.sin(inclinationX);
        double gy = Math.cos(inclinationX);
        double gz = Math.sin(inclinationY);
        double mx = Math.sin(compassTrue);
        double my = Math.cos(compassTrue);
        q00 = my * gy;
        q01 = mx * gy;
        q02 = -gx;
        q12 = gz * gy;
        maxInclination = (Math.abs(inclinationX) > Math.abs(inclinationY)) ? inclinationX : inclinationY;
        // Unlike the other constructors, the time comes from the wall clock, not from the caller.
        time = System.currentTimeMillis();
        maxW = 0;
        qcount = 1;
    }

    @SuppressWarnings("javadoc")
    @Keep
    @NonNull
    @Override
    public LevelQ clone() {
        // Copies field by field into a fresh instance instead of using Object.clone, so a new
        // field must be added here too.
        LevelQ s = new LevelQ();
        s.hasQ =hasQ;
        s.q00 = q00;
        s.q01 = q01;
        s.q02 = q02;
        s.q12 = q12;
        s.time = time;
        s.inclinationX = inclinationX;
        s.inclinationY = inclinationY;
        s.compassTrue = compassTrue;
        s.compassMagnetic = compassMagnetic;
        s.qcount = qcount;
        s.maxInclination = maxInclination;
        s.maxW = maxW;
        s.ax = ax;
        s.ay = ay;
        s.az = az;
        s.time = time;
        return s;
    }


    /*
    quaternion linear averaging
    q1 and q2 belong to the same unit sphere, the solution is linearly interpolated
    */
    @Keep
    public void average(LevelQ q2)
    {
        // An empty or unset accumulator takes q2 whole, including q2's own magnetic heading.
        if (!this.hasQ || qcount <= 0) { // this is new Q
            q00 = q2.q00;
            q01 = q2.q01;
            q02 = q2.q02;
            q12 = q2.q12;
            hasQ = true;
            time = q2.time;
            qcount = 1;
            compassTrue = q2.getCompassTrue();
            compassMagnetic = q2.getCompassMagnetic();
            inclinationX = q2.getInclinationX();
            inclinationY = q2.getInclinationY();
            maxInclination = (Math.abs(inclinationX) > Math.abs(inclinationY)) ? inclinationX : inclinationY;
            maxW = 0;
            ax = q2.ax;
            ay = q2.ay;
            az = q2.az;
        } else { // this Q was averaged before
            // Components and inclinations are replaced by q2's, not blended; only the true heading
            // is averaged.
            this.q00 = q2.q00;
            this.q01 = q2.q01;
            this.q02 = q2.q02;
            this.q12 = q2.q12;

            long OldTime = time;
            time = q2.time;
            // Read from the components just copied, so this is q2's computed heading rather than
            // q2.compassTrue.
            double compass = computeCompass();
            double incX = q2.getInclinationX();
            double incY = q2.getInclinationY();
            double maxIncY = (Math.abs(incX) > Math.abs(incY)) ? incX : incY;

            // Gaps over 10 s or under 1 µs, including equal timestamps, fall back to 0.2 s so the
            // rate stays finite.
            double dt = (q2.time - OldTime) / 1000.;
            if (Math.abs(dt) > 10 || Math.abs(dt) < 1e-6) {
                dt = 0.2;
            }
            // The rate is the inclination change per second against the previous sample; e.g. incX
            // going from 0.1 to 0.3 over 0.2 s gives W1=1.0.
            double W1 = (incX - this.inclinationX) / dt;
            double W2 = (incY - this.inclinationY) / dt;
            double WW = Math.abs(W1) > Math.abs(W2) ? W1 : W2;
            if (Math.abs(WW) > Math.abs(maxW)) {
                maxW = WW;
            }
            double oldcompass = this.compassTrue;

            // Running mean weighted by count: with qcount=3, an old value of 1.0 and a new value
            // of 2.0 give (3+2)/4=1.25.
            this.compassTrue = (oldcompass * qcount + compass) / (qcount + 1);
            compassMagnetic = compassTrue - _magneticDeclination;
            // A single 2π shift either way wraps the magnetic heading into 0..2π.
            if (compassMagnetic < 0) compassMagnetic += 2 * Math.PI;
            if (compassMagnetic > 2 * Math.PI) compassMagnetic -= 2 * Math.PI;
            this.inclinationX = incX;
            this.inclinationY = incY;

            maxInclination = Math.abs(maxIncY) > Math.abs(maxInclination) ? maxIncY : maxInclination;
            this.ax = q2.ax;
            this.ay = q2.ay;
            this.az = q2.az;
            this.qcount++;
        }
    }

    /**
     * Evaluates inclination about axis-x
     *
     * @return x inclination angle in radians
     */
    public double computeInclinationX() {
        if (!hasQ)
            return Double.NaN;
        return -Math.asin(q02);
    }

    /**
     * Evaluates inclination about axis-y
     *
     * @return y inclination angle in radians
     */
    public double computeInclinationY() {
        if (!hasQ) return Double.NaN;
        // For components built from angles this equals cos²(incX), so near ±90° of X tilt the Y
        // angle is undefined and NaN is returned.
        double cx2 = 1 - q02 * q02;
        if (cx2 > 1e-9)
            return Math.asin(q12 / Math.sqrt(cx2));
        else
            return Double.NaN;
    }

    /**
     * Computes the compass angle from the quaternion
     *
     * @return compass angle in radians, 0..2*PI
     */
    @Keep
    public double computeCompass() {
        // atan2 returns -π..π, so negatives are shifted by 2π; e.g. q01=-1 and q00=0 gives -π/2,
        // returned as 3π/2.
        double compass = Math.atan2(q01, q00);
        if(compass < 0) compass += 2*Math.PI;
        if(compass > 2*Math.PI) compass -= 2*Math.PI;
        return compass;
    }

    /**
     * Get maximum inclination angle in radians
     *
     * @return maximum inclination angle in radians
     */
    @Keep
    public double getMaxInclination() {
        return maxInclination;
    }

    @Keep
    public double getInclinationX() {
        return inclinationX;
    }

    @Keep
    public double getInclinationY() {
        return inclinationY;
    }

    /**
     * Get magnetic compass angle in radians +- magnetic declination
     * @return azimuth in radians
     */
    @Keep
    public double getCompassMagnetic() {
        return compassMagnetic;
    }


    /**
     * Get compass angle in radians
     * @return azimuth in radians
     */
    @Keep
    public double getCompassTrue() {
        return compassTrue;
    }
}
