// Stand-in for the native localization library (libcslocalization) behind the JNI entry points of
// CSLocalizationJNI: a Robolectric shadow of that class (registered in robolectric.properties) that gives
// its native methods a body. Native objects are Java objects kept under handles;
// CalcPlaneAndVerticalLocalization fits a plane similarity (offsets, rotation, scale about the origin) and
// a vertical inclined plane by least squares.
package com.eldenia.cslocalization;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Gives each SWIG entry point a Java body under Robolectric. Unlike SWIG-built native code, where
 * the long handle is the address of a C++ object, each handle here is a counter value starting at
 * 1 and used as a key into one static map shared by all callers. As a result, a handle that was
 * deleted or holds another type reads as a fresh empty vector or a default parameter record, and
 * writes through it are lost instead of reaching any object.
 */
@Implements(value = CSLocalizationJNI.class, isInAndroidSdk = false)
public class ShadowCSLocalizationJNI {

  static final HashMap<Long, Object> _objects = new HashMap<>();
  static long _next = 1;

  static final int HOFF = 1, ROT = 2, SCALE = 4, VOFF = 8, VINC = 16, ORIGIN = 32;

  /** The parameter record: values and the estimate flags. */
  static class Params {
    long flags;
    double northOffset, eastOffset, rotation, scaleDifference, verticalOffset, northInclination, eastInclination, northOrigin, eastOrigin;
  }

  static synchronized long put(Object o) { long h = _next++; _objects.put(h, o); return h; }
  static synchronized Object get(long h) { return _objects.get(h); }
  static synchronized void remove(long h) { _objects.remove(h); }
  static double[] vec(long h) { Object o = get(h); return o instanceof double[] ? (double[]) o : new double[0]; }
  static Params par(long h) { Object o = get(h); return o instanceof Params ? (Params) o : new Params(); }
  static void flag(long h, int bit, boolean on) { Params p = par(h); p.flags = on ? (p.flags | bit) : (p.flags & ~bit); }

  @Implementation public final static long new_DblVec__SWIG_0() { return put(new double[0]); }
  @Implementation public final static long new_DblVec__SWIG_1(long jarg1) { return put(new double[(int) jarg1]); }
  @Implementation public final static void delete_DblVec(long jarg1) { remove(jarg1); }
  @Implementation public final static long DblVec_size(long jarg1, DblVec jarg1_) { return vec(jarg1).length; }
  @Implementation public final static double DblVec_get(long jarg1, DblVec jarg1_, int jarg2) { return vec(jarg1)[jarg2]; }
  @Implementation public final static void DblVec_set(long jarg1, DblVec jarg1_, int jarg2, double jarg3) { vec(jarg1)[jarg2] = jarg3; }
  @Implementation public final static int LO_EstimateAll_get() { return HOFF | ROT | SCALE | VOFF | VINC | ORIGIN; }

  @Implementation public final static void LocalizationParametrs_EstimateHorizontalOffsets_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2) { flag(jarg1, HOFF, jarg2); }
  @Implementation public final static boolean LocalizationParametrs_EstimateHorizontalOffsets_get(long jarg1, LocalizationParametrs jarg1_) { return (par(jarg1).flags & HOFF) != 0; }
  @Implementation public final static void LocalizationParametrs_NorthOffset_set(long jarg1, LocalizationParametrs jarg1_, double jarg2) { par(jarg1).northOffset = jarg2; }
  @Implementation public final static double LocalizationParametrs_NorthOffset_get(long jarg1, LocalizationParametrs jarg1_) { return par(jarg1).northOffset; }
  @Implementation public final static void LocalizationParametrs_EastOffset_set(long jarg1, LocalizationParametrs jarg1_, double jarg2) { par(jarg1).eastOffset = jarg2; }
  @Implementation public final static double LocalizationParametrs_EastOffset_get(long jarg1, LocalizationParametrs jarg1_) { return par(jarg1).eastOffset; }
  @Implementation public final static void LocalizationParametrs_EstimateRotation_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2) { flag(jarg1, ROT, jarg2); }
  @Implementation public final static boolean LocalizationParametrs_EstimateRotation_get(long jarg1, LocalizationParametrs jarg1_) { return (par(jarg1).flags & ROT) != 0; }
  @Implementation public final static void LocalizationParametrs_Rotation_set(long jarg1, LocalizationParametrs jarg1_, double jarg2) { par(jarg1).rotation = jarg2; }
  @Implementation public final static double LocalizationParametrs_Rotation_get(long jarg1, LocalizationParametrs jarg1_) { return par(jarg1).rotation; }
  @Implementation public final static void LocalizationParametrs_ScaleDifference_set(long jarg1, LocalizationParametrs jarg1_, double jarg2) { par(jarg1).scaleDifference = jarg2; }
  @Implementation public final static double LocalizationParametrs_ScaleDifference_get(long jarg1, LocalizationParametrs jarg1_) { return par(jarg1).scaleDifference; }
  @Implementation public final static void LocalizationParametrs_EstimateScaleDifference_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2) { flag(jarg1, SCALE, jarg2); }
  @Implementation public final static boolean LocalizationParametrs_EstimateScaleDifference_get(long jarg1, LocalizationParametrs jarg1_) { return (par(jarg1).flags & SCALE) != 0; }
  @Implementation public final static void LocalizationParametrs_EstimateVerticalOffset_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2) { flag(jarg1, VOFF, jarg2); }
  @Implementation public final static boolean LocalizationParametrs_EstimateVerticalOffset_get(long jarg1, LocalizationParametrs jarg1_) { return (par(jarg1).flags & VOFF) != 0; }
  @Implementation public final static void LocalizationParametrs_VerticalOffset_set(long jarg1, LocalizationParametrs jarg1_, double jarg2) { par(jarg1).verticalOffset = jarg2; }
  @Implementation public final static double LocalizationParametrs_VerticalOffset_get(long jarg1, LocalizationParametrs jarg1_) { return par(jarg1).verticalOffset; }
  @Implementation public final static void LocalizationParametrs_EstimateVerticalInclinations_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2) { flag(jarg1, VINC, jarg2); }
  @Implementation public final static boolean LocalizationParametrs_EstimateVerticalInclinations_get(long jarg1, LocalizationParametrs jarg1_) { return (par(jarg1).flags & VINC) != 0; }
  @Implementation public final static void LocalizationParametrs_NorthInclination_set(long jarg1, LocalizationParametrs jarg1_, double jarg2) { par(jarg1).northInclination = jarg2; }
  @Implementation public final static double LocalizationParametrs_NorthInclination_get(long jarg1, LocalizationParametrs jarg1_) { return par(jarg1).northInclination; }
  @Implementation public final static void LocalizationParametrs_EastInclination_set(long jarg1, LocalizationParametrs jarg1_, double jarg2) { par(jarg1).eastInclination = jarg2; }
  @Implementation public final static double LocalizationParametrs_EastInclination_get(long jarg1, LocalizationParametrs jarg1_) { return par(jarg1).eastInclination; }
  @Implementation public final static void LocalizationParametrs_EstimateOrigin_set(long jarg1, LocalizationParametrs jarg1_, boolean jarg2) { flag(jarg1, ORIGIN, jarg2); }
  @Implementation public final static boolean LocalizationParametrs_EstimateOrigin_get(long jarg1, LocalizationParametrs jarg1_) { return (par(jarg1).flags & ORIGIN) != 0; }
  @Implementation public final static void LocalizationParametrs_NorthOrigin_set(long jarg1, LocalizationParametrs jarg1_, double jarg2) { par(jarg1).northOrigin = jarg2; }
  @Implementation public final static double LocalizationParametrs_NorthOrigin_get(long jarg1, LocalizationParametrs jarg1_) { return par(jarg1).northOrigin; }
  @Implementation public final static void LocalizationParametrs_EastOrigin_set(long jarg1, LocalizationParametrs jarg1_, double jarg2) { par(jarg1).eastOrigin = jarg2; }
  @Implementation public final static double LocalizationParametrs_EastOrigin_get(long jarg1, LocalizationParametrs jarg1_) { return par(jarg1).eastOrigin; }
  @Implementation public final static long new_LocalizationParametrs() { return put(new Params()); }
  @Implementation public final static void delete_LocalizationParametrs(long jarg1) { remove(jarg1); }
  @Implementation public final static void LocalizationParametrs_ClearAll(long jarg1, LocalizationParametrs jarg1_) { _objects.put(jarg1, new Params()); }
  @Implementation public final static void LocalizationParametrs_SetLocalizationOptions(long jarg1, LocalizationParametrs jarg1_, long jarg2) { par(jarg1).flags = jarg2; }
  @Implementation public final static long LocalizationParametrs_GetLocalizationOptions(long jarg1, LocalizationParametrs jarg1_) { return par(jarg1).flags; }

  /**
   * A and B hold (north, east, height, horizontal weight, vertical weight) per pair; B = the fitted
   * A. Returns 0, -1 nothing to compute, -2 wrong parameters, -4 points too close to each other.
   */
  @Implementation
  public final static int PlaneAndVerticalLocalization_CalcPlaneAndVerticalLocalization(long jarg1, DblVec jarg1_, long jarg2, DblVec jarg2_, long jarg3, LocalizationParametrs jarg3_) {
    double[] a = vec(jarg1), b = vec(jarg2);
    if (!(get(jarg3) instanceof Params) || a.length != b.length || a.length % 5 != 0) return -2;
    Params p = par(jarg3);
    int n = a.length / 5;
    int nh = 0, nv = 0;
    double sn = 0, se = 0;
    for (int i = 0; i < n; i++) {
      if (a[i * 5 + 3] * b[i * 5 + 3] > 0) { nh++; sn += a[i * 5]; se += a[i * 5 + 1]; }
      if (a[i * 5 + 4] * b[i * 5 + 4] > 0) nv++;
    }
    if (nh == 0 && nv == 0) return -1;
    if ((p.flags & ORIGIN) != 0 && nh > 0) { p.northOrigin = sn / nh; p.eastOrigin = se / nh; }

    if (nh > 0) {
      boolean estRot = (p.flags & ROT) != 0 && nh > 1, estScale = (p.flags & SCALE) != 0 && nh > 1;
      boolean estOff = (p.flags & HOFF) != 0;
      if (!estRot && (p.flags & ROT) != 0) p.rotation = 0;
      if (!estScale && (p.flags & SCALE) != 0) p.scaleDifference = 0;
      if (estRot || estScale) {
        double spread = 0;
        for (int i = 0; i < n; i++)
          if (a[i * 5 + 3] * b[i * 5 + 3] > 0)
            spread = Math.max(spread, Math.hypot(a[i * 5] - p.northOrigin, a[i * 5 + 1] - p.eastOrigin));
        if (spread < 1e-3) return -4;
      }
      // unknowns: north offset, east offset, rotation, scale difference; Gauss-Newton
      boolean[] est = { estOff, estOff, estRot, estScale };
      double[] x = { p.northOffset, p.eastOffset, p.rotation, p.scaleDifference };
      for (int it = 0; it < 20; it++) {
        double[][] nm = new double[4][4];
        double[] rhs = new double[4];
        for (int i = 0; i < n; i++) {
          if (a[i * 5 + 3] * b[i * 5 + 3] <= 0) continue;
          double dn = a[i * 5] - p.northOrigin, de = a[i * 5 + 1] - p.eastOrigin;
          double c = Math.cos(x[2]), s = Math.sin(x[2]), k = 1 + x[3];
          double fn = x[0] + k * (c * dn - s * de), fe = x[1] + k * (c * de + s * dn);
          double[][] j = { { 1, 0, k * (-s * dn - c * de), c * dn - s * de }, { 0, 1, k * (-s * de + c * dn), c * de + s * dn } };
          double[] r = { b[i * 5] - fn, b[i * 5 + 1] - fe };
          for (int q = 0; q < 2; q++)
            for (int u = 0; u < 4; u++) {
              rhs[u] += j[q][u] * r[q];
              for (int v = 0; v < 4; v++) nm[u][v] += j[q][u] * j[q][v];
            }
        }
        double[] d = solve(nm, rhs, est);
        if (d == null) return -2;
        double step = 0;
        for (int u = 0; u < 4; u++) { x[u] += d[u]; step += Math.abs(d[u]); }
        if (step < 1e-12) break;
      }
      p.northOffset = x[0]; p.eastOffset = x[1]; p.rotation = x[2]; p.scaleDifference = x[3];
    }

    if (nv > 0) {
      // dh = vertical offset + north inclination * (n - origin) + east inclination * (e - origin)
      boolean[] est = { (p.flags & VOFF) != 0, (p.flags & VINC) != 0 && nv > 2, (p.flags & VINC) != 0 && nv > 2 };
      if ((p.flags & VINC) != 0 && nv <= 2) { p.northInclination = 0; p.eastInclination = 0; }
      double[] x = { p.verticalOffset, p.northInclination, p.eastInclination };
      double[][] nm = new double[3][3];
      double[] rhs = new double[3];
      for (int i = 0; i < n; i++) {
        if (a[i * 5 + 4] * b[i * 5 + 4] <= 0) continue;
        double[] j = { 1, a[i * 5] - p.northOrigin, a[i * 5 + 1] - p.eastOrigin };
        double r = b[i * 5 + 2] - a[i * 5 + 2] - (x[0] + x[1] * j[1] + x[2] * j[2]);
        for (int u = 0; u < 3; u++) {
          rhs[u] += j[u] * r;
          for (int v = 0; v < 3; v++) nm[u][v] += j[u] * j[v];
        }
      }
      double[] d = solve(nm, rhs, est);
      if (d == null) return -4;
      p.verticalOffset = x[0] + d[0]; p.northInclination = x[1] + d[1]; p.eastInclination = x[2] + d[2];
    }
    return 0;
  }

  // solves the normal equations for the estimated unknowns only (the others get 0)
  static double[] solve(double[][] nm, double[] rhs, boolean[] est) {
    int m = rhs.length;
    int[] idx = new int[m];
    int k = 0;
    for (int i = 0; i < m; i++) if (est[i]) idx[k++] = i;
    double[][] g = new double[k][k + 1];
    for (int i = 0; i < k; i++) {
      for (int j = 0; j < k; j++) g[i][j] = nm[idx[i]][idx[j]];
      g[i][k] = rhs[idx[i]];
    }
    for (int c = 0; c < k; c++) {
      int piv = c;
      for (int r = c + 1; r < k; r++) if (Math.abs(g[r][c]) > Math.abs(g[piv][c])) piv = r;
      double[] t = g[c]; g[c] = g[piv]; g[piv] = t;
      if (Math.abs(g[c][c]) < 1e-12) return null;
      for (int r = 0; r < k; r++) {
        if (r == c) continue;
        double f = g[r][c] / g[c][c];
        for (int j = c; j <= k; j++) g[r][j] -= f * g[c][j];
      }
    }
    double[] d = new double[m];
    for (int i = 0; i < k; i++) d[idx[i]] = g[i][k] / g[i][i];
    return d;
  }
}
