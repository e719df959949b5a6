/*
 * Describes one project in detail: its identity (id, refId, name, createdAt), a
 * DposProjectDtoState, the Item, StatPoint and BasePoint arrays, a Metrics object, a TaskResult,
 * and a set of processing settings. Those settings share names with fields of ProjectOptions, but
 * here processingMode and reportFormat are plain strings, while ProjectOptions uses the
 * ProcessingMode and ReportFormat enums, so code that moves values between the two must convert
 * them. Nothing is computed or checked, and every field starts null.
 */
package com.eldenia.app.generated.JvdUserCenter.DPOS;

import com.eldenia.app.generated.jvd.soa.dpos.TaskResult;
import com.eldenia.app.generated.web.api.dpos.project.BasePoint;
import com.eldenia.app.generated.web.api.dpos.project.Item;
import com.eldenia.app.generated.web.api.dpos.project.Metrics;
import com.eldenia.app.generated.web.api.dpos.project.StatPoint;

public class DposProjectDetailsDto {
    private Item[] items;
    private StatPoint[] points;
    private BasePoint[] bases;
    private String spcs83ZoneId;
    private String excludeStations;
    private String reportFormat;
    private String processingMode;
    private String systemName;
    /**
     * Boolean wrappers keep three states: null means the value was never set, which is not the
     * same as false, and unboxing a null into a boolean throws NullPointerException.
     */
    private Boolean upSampling;
    private Boolean tiltCompensation;
    private Metrics metrics;
    /**
     * id is an Integer rather than an int, so an absent id stays null instead of reading as 0.
     */
    private Integer id;
    private String refId;
    private String name;
    /**
     * state is null whenever no state was set, so callers that check it must handle null as well
     * as the three enum constants.
     */
    private DposProjectDtoState state;
    private String infoOutput;
    private String backend;
    /**
     * createdAt is kept as a String, and no parsing into a date or time type happens here.
     */
    private String createdAt;
    private TaskResult result;
    public TaskResult getResult() { return result; }
    public void setResult(TaskResult value) { this.result = value; }
    public Item[] getItems() { return items; }
    public void setItems(Item[] value) { this.items = value; }
    public StatPoint[] getPoints() { return points; }
    public void setPoints(StatPoint[] value) { this.points = value; }
    public BasePoint[] getBases() { return bases; }
    public void setBases(BasePoint[] value) { this.bases = value; }
    public String getSpcs83ZoneId() { return spcs83ZoneId; }
    public void setSpcs83ZoneId(String value) { this.spcs83ZoneId = value; }
    public String getExcludeStations() { return excludeStations; }
    public void setExcludeStations(String value) { this.excludeStations = value; }
    public String getReportFormat() { return reportFormat; }
    public void setReportFormat(String value) { this.reportFormat = value; }
    public String getProcessingMode() { return processingMode; }
    public void setProcessingMode(String value) { this.processingMode = value; }
    public String getSystemName() { return systemName; }
    public void setSystemName(String value) { this.systemName = value; }
    public Boolean getUpSampling() { return upSampling; }
    public void setUpSampling(Boolean value) { this.upSampling = value; }
    public Boolean getTiltCompensation() { return tiltCompensation; }
    public void setTiltCompensation(Boolean value) { this.tiltCompensation = value; }
    public Metrics getMetrics() { return metrics; }
    public void setMetrics(Metrics value) { this.metrics = value; }
    public Integer getId() { return id; }
    public void setId(Integer value) { this.id = value; }
    public String getRefId() { return refId; }
    public void setRefId(String value) { this.refId = value; }
    public String getName() { return name; }
    public void setName(String value) { this.name = value; }
    public DposProjectDtoState getState() { return state; }
    public void setState(DposProjectDtoState value) { this.state = value; }
    public String getInfoOutput() { return infoOutput; }
    public void setInfoOutput(String value) { this.infoOutput = value; }
    public String getBackend() { return backend; }
    public void setBackend(String value) { this.backend = value; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String value) { this.createdAt = value; }
}
