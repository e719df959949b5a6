// Stand-in for osmdroid-wms (not served): a WMS server as its GetCapabilities describes it.
package org.osmdroid.wms;

import java.util.ArrayList;
import java.util.List;

public class WMSEndpoint {
    String baseurl, wmsVersion = "1.1.1", name, title;
    final List<WMSLayer> layers = new ArrayList<>();

    public String getBaseurl() { return baseurl; }
    public void setBaseurl(String baseurl) { this.baseurl = baseurl; }
    public String getWmsVersion() { return wmsVersion; }
    public void setWmsVersion(String v) { wmsVersion = v; }
    public String getName() { return name; }
    public String getTitle() { return title; }
    public List<WMSLayer> getLayers() { return layers; }
}
