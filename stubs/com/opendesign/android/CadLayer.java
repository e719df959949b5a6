// Stand-in for ODA Teigha's CAD layer record (com.opendesign.android.CadLayer), which is not served:
// a layer of the open drawing, its name, handle and on/off state, as TeighaDWGJni.getLayers returns it.
package com.opendesign.android;

public class CadLayer {
    public String _name;
    public long _handle;
    public boolean _off;

    public CadLayer(String name, long handle, boolean off) {
        _name = name;
        _handle = handle;
        _off = off;
    }

    public String getName() { return _name; }

    public long getHandle() { return _handle; }

    public boolean isOff() { return _off; }

    public void setOff(boolean off) { _off = off; }
}
