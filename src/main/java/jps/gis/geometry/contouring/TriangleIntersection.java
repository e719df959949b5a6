/*
 * Marks a contour crossing as a triangle plus its crossed side; the copy constructor snapshots a
 * moving walk position before it changes further.
 */
package jps.gis.geometry.contouring;

import jps.gis.geometry.triangle;

public class TriangleIntersection {
  public triangle triangle;
  public byte side;

  public TriangleIntersection(triangle trg, int side) { 
    triangle = trg; 
    this.side = (byte)side;
  }

  public TriangleIntersection(TriangleIntersection inter) {
    triangle = inter.triangle;
    side = inter.side;
  }

  @Override
  public String toString() { return ("Inter:Trg="+triangle+" side="+(int)side); }
}
