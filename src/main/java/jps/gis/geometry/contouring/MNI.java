/*
 * Pair of triangle sides crossed by a level, one per table code.
 */
package jps.gis.geometry.contouring;

public class  MNI {
  public byte firstside;
  public byte secondside;
  public MNI(int side1, int side2) {
    firstside = (byte)side1;
    secondside = (byte)side2;
  }
}
