// Stand-in for the native library libcstranslib behind the JNI entry points of CSTransLibNETJNI: a
// Robolectric shadow of that class (registered in robolectric.properties) that gives its native methods
// a body. Native objects are Java objects kept under handles; the transformations are done by CSTransEngine.
package com.eldenia.cstranslib;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Unlike SWIG-built native code, where the long handle is the address of a C++ object, each handle
 * here is a counter value starting at 1 and used as a key into one static map shared by all
 * callers. A handle that was deleted or holds another type therefore reads as a missing object, so
 * a transform reports failure and a datum record reads as zeros.
 */
@Implements(value = CSTransLibNETJNI.class, isInAndroidSdk = false)
public class ShadowCSTransLibNETJNI {

	static final HashMap<Long, Object> _objects = new HashMap<>();
	static long _nextHandle = 1;
	static String _dataPath = "";
	static double _epoch = 0;

	static synchronized long put(Object o) {
		long h = _nextHandle++;
		_objects.put(h, o);
		return h;
	}

	static synchronized Object get(long h) {
		return _objects.get(h);
	}

	static synchronized void remove(long h) {
		_objects.remove(h);
	}

	@Implementation
	public final static void CSTransBase_SetDataPathUtf8(String arg0) {
		_dataPath = arg0;
	}

	@Implementation
	public final static long CSTransBase_clone(long jarg1, CSTransBase jarg1_) {
		Object o = get(jarg1);
		return o == null ? 0 : put(o);
	}

	static boolean run(long h, boolean forward, double x, double y, double z, double[] xo, double[] yo, double[] zo) {
		Object o = get(h);
		if (!(o instanceof CSTransEngine.Chain)) return false;
		CSTransEngine.Chain c = (CSTransEngine.Chain) o;
		double[] r = forward ? c.fwd(new double[] { x, y, z }) : c.inv(new double[] { x, y, z });
		if (r == null) return false;
		xo[0] = r[0];
		yo[0] = r[1];
		zo[0] = r[2];
		return true;
	}

	@Implementation
	public final static boolean CSTransBase_forward(long jarg1, CSTransBase jarg1_, double jarg2, double jarg3, double jarg4, double[] jarg5, double[] jarg6, double[] jarg7) {
		return run(jarg1, true, jarg2, jarg3, jarg4, jarg5, jarg6, jarg7);
	}

	// No time-dependent models: the target epoch is left as given.
	@Implementation
	public final static boolean CSTransBase_forward_t(long jarg1, CSTransBase jarg1_, double jarg2, double jarg3, double jarg4, double[] jarg5, double[] jarg6, double[] jarg7, double[] jarg8, double[] jarg9) {
		return run(jarg1, true, jarg2, jarg3, jarg4, jarg6, jarg7, jarg8);
	}

	@Implementation
	public final static boolean CSTransBase_inverse(long jarg1, CSTransBase jarg1_, double jarg2, double jarg3, double jarg4, double[] jarg5, double[] jarg6, double[] jarg7) {
		return run(jarg1, false, jarg2, jarg3, jarg4, jarg5, jarg6, jarg7);
	}

	@Implementation
	public final static boolean CSTransBase_inverse_t(long jarg1, CSTransBase jarg1_, double jarg2, double jarg3, double jarg4, double[] jarg5, double[] jarg6, double[] jarg7, double[] jarg8, double[] jarg9) {
		return run(jarg1, false, jarg2, jarg3, jarg4, jarg6, jarg7, jarg8);
	}

	@Implementation
	public final static void delete_CSTransBase(long jarg1) {
		remove(jarg1);
	}

	static double[] datum(long h) {
		Object o = get(h);
		return o instanceof double[] ? (double[]) o : new double[3];
	}

	@Implementation public final static double DatumInfo_SemiMajorAxis_get(long jarg1, DatumInfo jarg1_) { return datum(jarg1)[0]; }
	@Implementation public final static void DatumInfo_SemiMajorAxis_set(long jarg1, DatumInfo jarg1_, double jarg2) { datum(jarg1)[0] = jarg2; }
	@Implementation public final static double DatumInfo_Flattening_get(long jarg1, DatumInfo jarg1_) { return datum(jarg1)[1]; }
	@Implementation public final static void DatumInfo_Flattening_set(long jarg1, DatumInfo jarg1_, double jarg2) { datum(jarg1)[1] = jarg2; }
	@Implementation public final static double DatumInfo_GreenwichLongitude_get(long jarg1, DatumInfo jarg1_) { return datum(jarg1)[2]; }
	@Implementation public final static void DatumInfo_GreenwichLongitude_set(long jarg1, DatumInfo jarg1_, double jarg2) { datum(jarg1)[2] = jarg2; }

	@Implementation
	public final static long new_DatumInfo() {
		return put(new double[] { 6378137.0, 1 / 298.257223563, 0 });
	}

	@Implementation
	public final static void delete_DatumInfo(long jarg1) {
		remove(jarg1);
	}

	@Implementation
	public final static long new_CSTransFactory(String jarg1) {
		return put(jarg1 == null ? "" : jarg1);
	}

	@Implementation
	public final static void delete_CSTransFactory(long jarg1) {
		remove(jarg1);
	}

	@Implementation
	public final static void CSTransFactory_ClearMapFileList() {
	}

	@Implementation
	public final static void CSTransFactory_SetTransformationEpoch(double jarg1) {
		_epoch = jarg1;
	}

	@Implementation
	public final static long CSTransFactory_createUtf8(String jarg1) {
		if (jarg1 == null) return 0;
		CSTransEngine.Chain c = CSTransEngine.parse(jarg1);
		return c == null ? 0 : put(c);
	}

	@Implementation
	public final static void CSTransFactory_destroy(long jarg1, CSTransBase jarg1_) {
		remove(jarg1);
	}

	@Implementation
	public final static String CSTransFactory_fetchTransListUtf8(long jarg1, CSTransFactory jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7, String jarg8, String jarg9, String jarg10, String jarg11, String jarg12) {
		Object db = get(jarg1);
		if (!(db instanceof String) || !new java.io.File((String) db).exists()) return "";
		return CSTransEngine.fetchTransList((String) db, jarg7, jarg8, jarg9, jarg10, jarg12, _epoch);
	}

	@Implementation
	public final static void CSTransHTDP_Init() {
	}
}
