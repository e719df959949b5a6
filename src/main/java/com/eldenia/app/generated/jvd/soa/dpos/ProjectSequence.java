/*
 * Pairs a referenceId with four Boolean switches, each of which disables one thing: point
 * tracking, source tracking, alerts or email. Project holds one of these in its projectSequence
 * field.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

public class ProjectSequence {
    private String referenceId;
    /**
     * Each switch is a Boolean wrapper with three states: null is unset rather than false, and
     * unboxing it into a boolean throws NullPointerException.
     */
    private Boolean disablePointTracking;
    private Boolean disableSourceTracking;
    private Boolean disableAlert;
    private Boolean disableEmail;
    public String getReferenceId() { return referenceId; }
    public void setReferenceId(String value) { this.referenceId = value; }
    public Boolean getDisablePointTracking() { return disablePointTracking; }
    public void setDisablePointTracking(Boolean value) { this.disablePointTracking = value; }
    public Boolean getDisableSourceTracking() { return disableSourceTracking; }
    public void setDisableSourceTracking(Boolean value) { this.disableSourceTracking = value; }
    public Boolean getDisableAlert() { return disableAlert; }
    public void setDisableAlert(Boolean value) { this.disableAlert = value; }
    public Boolean getDisableEmail() { return disableEmail; }
    public void setDisableEmail(Boolean value) { this.disableEmail = value; }
}
