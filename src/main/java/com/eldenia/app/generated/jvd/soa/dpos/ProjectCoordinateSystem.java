/*
 * Holds internalId, extrenalId and xmlContent strings, and xmlContent is kept as raw text with no
 * parsing here.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

public class ProjectCoordinateSystem {
    private String internalId;
    /**
     * The field and both of its accessors use the spelling extrenalId, so bean-style access by
     * name depends on all three matching.
     */
    private String extrenalId;
    private String xmlContent;
    public String getInternalId() { return internalId; }
    public void setInternalId(String value) { this.internalId = value; }
    public String getExtrenalId() { return extrenalId; }
    public void setExtrenalId(String value) { this.extrenalId = value; }
    public String getXmlContent() { return xmlContent; }
    public void setXmlContent(String value) { this.xmlContent = value; }
}
