// Stand-in for osmdroid-wms (not served): a tile source asking a WMS server for 256 pixel GetMap images in EPSG:3857.
package org.osmdroid.wms;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

import java.util.Locale;

public class WMSTileSource extends OnlineTileSourceBase {
    static final double HALF = 20037508.342789244;
    final String layer, version;

    public WMSTileSource(String name, String[] baseUrl, String layer, String version) {
        super(name, 0, 22, 256, "png", baseUrl);
        this.layer = layer;
        this.version = version;
    }

    public static WMSTileSource createFrom(WMSEndpoint endpoint, WMSLayer layer) {
        return new WMSTileSource(layer.getName(), new String[] { endpoint.getBaseurl() }, layer.getName(), endpoint.getWmsVersion());
    }

    @Override
    public String getTileURLString(long pMapTileIndex) {
        int z = MapTileIndex.getZoom(pMapTileIndex), x = MapTileIndex.getX(pMapTileIndex), y = MapTileIndex.getY(pMapTileIndex);
        double size = 2 * HALF / (1 << z);
        double minx = -HALF + x * size, maxy = HALF - y * size;
        String base = getBaseUrl();
        String sep = base.contains("?") ? (base.endsWith("?") || base.endsWith("&") ? "" : "&") : "?";
        String crs = version.startsWith("1.3") ? "CRS" : "SRS";
        return base + sep + String.format(Locale.US,
                "SERVICE=WMS&REQUEST=GetMap&VERSION=%s&LAYERS=%s&STYLES=&FORMAT=image/png&TRANSPARENT=true&%s=EPSG:3857&WIDTH=256&HEIGHT=256&BBOX=%f,%f,%f,%f",
                version, layer, crs, minx, maxy - size, minx + size, maxy);
    }
}
