// Stand-in for osmdroid-wms (not served): a layer of a WMS server.
package org.osmdroid.wms;

import java.util.ArrayList;
import java.util.List;

public class WMSLayer {
    String name, title, description;
    final List<String> srs = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public List<String> getSrs() { return srs; }
}
