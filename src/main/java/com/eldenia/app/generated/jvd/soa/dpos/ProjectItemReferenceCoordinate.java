/*
 * Holds ten Number fields: x, y, z, an epoch, and six c-prefixed values. Each field may be null on
 * its own, and nothing checks that the coordinate is complete.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

public class ProjectItemReferenceCoordinate {
    private Number x;
    private Number y;
    private Number z;
    private Number epoch;
    /**
     * The six c fields cover each unordered pair of x, y and z exactly once (xx, xy, xz, yy, yz,
     * zz), so there are no yx, zx or zy fields.
     */
    private Number cxx;
    private Number cxy;
    private Number cxz;
    private Number cyy;
    private Number cyz;
    private Number czz;
    public Number getCxx() { return cxx; }
    public void setCxx(Number value) { this.cxx = value; }
    public Number getCxy() { return cxy; }
    public void setCxy(Number value) { this.cxy = value; }
    public Number getCxz() { return cxz; }
    public void setCxz(Number value) { this.cxz = value; }
    public Number getCyy() { return cyy; }
    public void setCyy(Number value) { this.cyy = value; }
    public Number getCyz() { return cyz; }
    public void setCyz(Number value) { this.cyz = value; }
    public Number getCzz() { return czz; }
    public void setCzz(Number value) { this.czz = value; }
    public Number getEpoch() { return epoch; }
    public void setEpoch(Number value) { this.epoch = value; }
    public Number getX() { return x; }
    public void setX(Number value) { this.x = value; }
    public Number getY() { return y; }
    public void setY(Number value) { this.y = value; }
    public Number getZ() { return z; }
    public void setZ(Number value) { this.z = value; }
}
