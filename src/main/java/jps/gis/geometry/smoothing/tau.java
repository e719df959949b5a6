package jps.gis.geometry.smoothing;

/** parameter t with its index */
public class tau {
  public int i;
  public double t;
  /**
   * Stores i and t as given, with no range check.
   */
  public tau (int i, double t) {
    this.t = t;
    this.i = i;
  }
}
