/*
 * Settings for a single project item: a CollectMode, an antenna model name, an AntennaHeightType
 * with a height, three antenna offsets (north, east and vertical), a processing mode and a
 * ProjectItemReferenceCoordinate. It is the type of the per-item options in ProjectItem and of the
 * shared and default option fields in Project and DposProjectConfigDto. No validation or
 * defaulting happens here.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

import com.eldenia.app.generated.jvd.soa.dpos.solution.AntennaHeightType;
import com.eldenia.app.generated.jvd.soa.dpos.solution.CollectMode;

public class ProjectItemOptions {
    private CollectMode collectMode;
    private String antennaModel;
    private AntennaHeightType antennaHeightType;
    /**
     * Numeric values use java.lang.Number, so any numeric subtype may be stored. Readers convert
     * them with methods such as doubleValue and must check for null first, because an unset value
     * stays null.
     */
    private Number antennaHeight;
    private Number antennaNorthOffset;
    private Number antennaEastOffset;
    private Number antennaVerticalOffset;
    /**
     * processingMode is a String here, while ProjectOptions holds the setting of the same name as
     * the ProcessingMode enum.
     */
    private String processingMode;
    private ProjectItemReferenceCoordinate referenceCoordinate;
    public Number getAntennaEastOffset() { return antennaEastOffset; }
    public void setAntennaEastOffset(Number value) { this.antennaEastOffset = value; }
    public Number getAntennaHeight() { return antennaHeight; }
    public void setAntennaHeight(Number value) { this.antennaHeight = value; }
    public AntennaHeightType getAntennaHeightType() { return antennaHeightType; }
    public void setAntennaHeightType(AntennaHeightType value) { this.antennaHeightType = value; }
    public String getAntennaModel() { return antennaModel; }
    public void setAntennaModel(String value) { this.antennaModel = value; }
    public Number getAntennaNorthOffset() { return antennaNorthOffset; }
    public void setAntennaNorthOffset(Number value) { this.antennaNorthOffset = value; }
    public Number getAntennaVerticalOffset() { return antennaVerticalOffset; }
    public void setAntennaVerticalOffset(Number value) { this.antennaVerticalOffset = value; }
    public CollectMode getCollectMode() { return collectMode; }
    public void setCollectMode(CollectMode value) { this.collectMode = value; }
    public String getProcessingMode() { return processingMode; }
    public void setProcessingMode(String value) { this.processingMode = value; }
    public ProjectItemReferenceCoordinate getReferenceCoordinate() { return referenceCoordinate; }
    public void setReferenceCoordinate(ProjectItemReferenceCoordinate value) { this.referenceCoordinate = value; }
}
