/*
 * Bundles three optional parts, a solution result, a job notification and a report notification,
 * into one object that Gson maps to the keys dposSolution, dposJob and dposReport. Each part
 * starts as null and is set on its own, so any mix of the three may be present, and code reading
 * an instance has to null-check each getter. equals requires all three parts to match, with null
 * matching only null, and hashCode hashes the same three, while toString nests each part's own
 * toString one indent level deeper.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DposMetadata {
  public static final String SERIALIZED_NAME_DPOS_SOLUTION = "dposSolution";
  @SerializedName(SERIALIZED_NAME_DPOS_SOLUTION)
  private DposSolutionResult dposSolution = null;

  public static final String SERIALIZED_NAME_DPOS_JOB = "dposJob";
  @SerializedName(SERIALIZED_NAME_DPOS_JOB)
  private DposJobBackplaneNotification dposJob = null;

  public static final String SERIALIZED_NAME_DPOS_REPORT = "dposReport";
  @SerializedName(SERIALIZED_NAME_DPOS_REPORT)
  private DposReportBackplaneNotification dposReport = null;


  /**
   * Overwrites any earlier solution and returns this, so parts can be chained, e.g. new
   * DposMetadata().dposJob(j).dposReport(r) leaves dposSolution null.
   */
  public DposMetadata dposSolution(DposSolutionResult dposSolution) {
    this.dposSolution = dposSolution;
    return this;
  }

   /**
   * Get dposSolution
   * @return dposSolution
  **/
  @javax.annotation.Nullable
  public DposSolutionResult getDposSolution() {
    return dposSolution;
  }

  public void setDposSolution(DposSolutionResult dposSolution) {
    this.dposSolution = dposSolution;
  }


  public DposMetadata dposJob(DposJobBackplaneNotification dposJob) {
    this.dposJob = dposJob;
    return this;
  }

   /**
   * Get dposJob
   * @return dposJob
  **/
  @javax.annotation.Nullable
  public DposJobBackplaneNotification getDposJob() {
    return dposJob;
  }

  public void setDposJob(DposJobBackplaneNotification dposJob) {
    this.dposJob = dposJob;
  }


  public DposMetadata dposReport(DposReportBackplaneNotification dposReport) {
    this.dposReport = dposReport;
    return this;
  }

   /**
   * Get dposReport
   * @return dposReport
  **/
  @javax.annotation.Nullable
  public DposReportBackplaneNotification getDposReport() {
    return dposReport;
  }

  public void setDposReport(DposReportBackplaneNotification dposReport) {
    this.dposReport = dposReport;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposMetadata dposMetadata = (DposMetadata) o;
    // Two instances that each hold only a dposJob are equal when those jobs' equals agree, since
    // their null solutions and null reports compare equal.
    return Objects.equals(this.dposSolution, dposMetadata.dposSolution) &&
        Objects.equals(this.dposJob, dposMetadata.dposJob) &&
        Objects.equals(this.dposReport, dposMetadata.dposReport);
  }

  @Override
  public int hashCode() {
    return Objects.hash(dposSolution, dposJob, dposReport);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposMetadata {\n");
    sb.append("    dposSolution: ").append(toIndentedString(dposSolution)).append("\n");
    sb.append("    dposJob: ").append(toIndentedString(dposJob)).append("\n");
    sb.append("    dposReport: ").append(toIndentedString(dposReport)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // The toString output of each nested part gets four extra spaces after every line break, which
    // places it under its label.
    return o.toString().replace("\n", "\n    ");
  }

}
