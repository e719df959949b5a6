/*
 * Project-wide settings: backend, excluded stations, processing mode, report format, an
 * spcs83ZoneId, system name, tilt compensation and upsampling flags, two DistanceUnits values and
 * a ProjectCoordinateSystem. It is the type of the projectOptions field in Project and of
 * defaultProjectOptions in DposProjectConfigDto. Several of these names repeat in
 * DposProjectDetailsDto, but there processingMode and reportFormat are strings, while here they
 * are enums.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

import com.eldenia.app.generated.jvd.soa.dpos.solution.DistanceUnits;
import com.eldenia.app.generated.jvd.soa.dpos.solution.ProcessingMode;
import com.eldenia.app.generated.jvd.soa.dpos.solution.ReportFormat;

public class ProjectOptions {
    private String backend;
    private String excludeStations;
    private ProcessingMode processingMode;
    private ReportFormat reportFormat;
    private String spcs83ZoneId;
    private String systemName;
    /**
     * The Boolean flags are wrappers, so null means unset and is not the same as false, and
     * unboxing a null value throws NullPointerException.
     */
    private Boolean tiltCompensation;
    private Boolean upSampling;
    /**
     * Distance units are kept separately for input and for report text, so the two can differ, and
     * nothing here converts between them.
     */
    private DistanceUnits distanceUnitsInput;
    private DistanceUnits distanceUnitsReportText;
    /**
     * coordinateSystem may be null, and the class applies no default when it is unset.
     */
    private ProjectCoordinateSystem coordinateSystem;
    public String getBackend() { return backend; }
    public void setBackend(String value) { this.backend = value; }
    public String getExcludeStations() { return excludeStations; }
    public void setExcludeStations(String value) { this.excludeStations = value; }
    public ProcessingMode getProcessingMode() { return processingMode; }
    public void setProcessingMode(ProcessingMode value) { this.processingMode = value; }
    public ReportFormat getReportFormat() { return reportFormat; }
    public void setReportFormat(ReportFormat value) { this.reportFormat = value; }
    public String getSpcs83ZoneId() { return spcs83ZoneId; }
    public void setSpcs83ZoneId(String value) { this.spcs83ZoneId = value; }
    public String getSystemName() { return systemName; }
    public void setSystemName(String value) { this.systemName = value; }
    public Boolean getTiltCompensation() { return tiltCompensation; }
    public void setTiltCompensation(Boolean value) { this.tiltCompensation = value; }
    public Boolean getUpSampling() { return upSampling; }
    public void setUpSampling(Boolean value) { this.upSampling = value; }
    public ProjectCoordinateSystem getCoordinateSystem() { return coordinateSystem; }
    public void setCoordinateSystem(ProjectCoordinateSystem value) { this.coordinateSystem = value; }
    public DistanceUnits getDistanceUnitsInput() { return distanceUnitsInput; }
    public void setDistanceUnitsInput(DistanceUnits value) { this.distanceUnitsInput = value; }
    public DistanceUnits getDistanceUnitsReportText() { return distanceUnitsReportText; }
    public void setDistanceUnitsReportText(DistanceUnits value) { this.distanceUnitsReportText = value; }
}
