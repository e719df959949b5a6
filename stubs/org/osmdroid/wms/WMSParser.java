// Stand-in for osmdroid-wms (not served): reads a WMS GetCapabilities document (version, GetMap address, named layers).
package org.osmdroid.wms;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds a WMSEndpoint from GetCapabilities: the root version, the first GetMap OnlineResource
 * xlink:href, and one WMSLayer per Layer element with a direct Name child.
 */
public class WMSParser {

    public static WMSEndpoint parse(InputStream is) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(false);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = f.newDocumentBuilder().parse(is);
        Element root = doc.getDocumentElement();
        WMSEndpoint e = new WMSEndpoint();
        if (root.hasAttribute("version")) e.wmsVersion = root.getAttribute("version");
        NodeList getMap = doc.getElementsByTagName("GetMap");
        if (getMap.getLength() > 0) {
            NodeList res = ((Element) getMap.item(0)).getElementsByTagName("OnlineResource");
            if (res.getLength() > 0) e.baseurl = ((Element) res.item(0)).getAttribute("xlink:href");
        }
        NodeList layers = doc.getElementsByTagName("Layer");
        for (int i = 0; i < layers.getLength(); i++) {
            Element l = (Element) layers.item(i);
            String name = child(l, "Name");
            if (name == null) continue;
            WMSLayer layer = new WMSLayer();
            layer.name = name;
            layer.title = child(l, "Title");
            layer.description = child(l, "Abstract");
            for (Node n = l.getFirstChild(); n != null; n = n.getNextSibling())
                if (n.getNodeType() == Node.ELEMENT_NODE && ("SRS".equals(n.getNodeName()) || "CRS".equals(n.getNodeName())))
                    layer.srs.add(n.getTextContent().trim());
            e.layers.add(layer);
        }
        return e;
    }

    static String child(Element e, String tag) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) return n.getTextContent().trim();
        return null;
    }
}
