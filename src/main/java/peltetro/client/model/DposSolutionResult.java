/*
 * Wraps the outcome of a solution in one Gson-mapped bean: a schema version, a completion value,
 * and report, error and diagnostics sections. Nothing in the class ties these fields together, so
 * a result may hold a report and an error at once, or neither, and callers must check each getter
 * for null. The version field uses the DposSolutionVersion enum, whose own adapter turns it into a
 * bare JSON number.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposSolutionResult {
  public static final String SERIALIZED_NAME_VERSION = "version";

  @SerializedName(SERIALIZED_NAME_VERSION)
  private DposSolutionVersion version;

  public static final String SERIALIZED_NAME_COMPLETION = "completion";

  @SerializedName(SERIALIZED_NAME_COMPLETION)
  private DposSolutionCompletion completion;

  public static final String SERIALIZED_NAME_REPORT = "report";

  /**
   * report, error and diagnostics start as null explicitly, the same as the default, and stay null
   * when the JSON leaves the key out.
   */
  @SerializedName(SERIALIZED_NAME_REPORT)
  private DposSolutionReport report = null;

  public static final String SERIALIZED_NAME_ERROR = "error";

  @SerializedName(SERIALIZED_NAME_ERROR)
  private DposSolutionErrorInfo error = null;

  public static final String SERIALIZED_NAME_DIAGNOSTICS = "diagnostics";

  @SerializedName(SERIALIZED_NAME_DIAGNOSTICS)
  private DposSolutionDiagnostics diagnostics = null;

  /**
   * Fluent setter that stores the value unchecked and returns this, so a result can be assembled
   * in one chained expression.
   */
  public DposSolutionResult version(DposSolutionVersion version) {

    this.version = version;
    return this;
  }

  /**
   * Get version
   *
   * @return version
   **/
  @Nullable
  public DposSolutionVersion getVersion() {
    return version;
  }

  public void setVersion(DposSolutionVersion version) {
    this.version = version;
  }

  public DposSolutionResult
  completion(DposSolutionCompletion completion) {

    this.completion = completion;
    return this;
  }

  /**
   * Get completion
   *
   * @return completion
   **/
  @Nullable
  public DposSolutionCompletion getCompletion() {
    return completion;
  }

  public void
  setCompletion(DposSolutionCompletion completion) {
    this.completion = completion;
  }

  public DposSolutionResult report(DposSolutionReport report) {

    this.report = report;
    return this;
  }

  /**
   * Get report
   *
   * @return report
   **/
  @Nullable
  public DposSolutionReport getReport() {
    return report;
  }

  public void setReport(DposSolutionReport report) {
    this.report = report;
  }

  public DposSolutionResult error(DposSolutionErrorInfo error) {

    this.error = error;
    return this;
  }

  /**
   * Get error
   *
   * @return error
   **/
  @Nullable
  public DposSolutionErrorInfo getError() {
    return error;
  }

  public void setError(DposSolutionErrorInfo error) {
    this.error = error;
  }

  public DposSolutionResult
  diagnostics(DposSolutionDiagnostics diagnostics) {

    this.diagnostics = diagnostics;
    return this;
  }

  /**
   * Get diagnostics
   *
   * @return diagnostics
   **/
  @Nullable
  public DposSolutionDiagnostics getDiagnostics() {
    return diagnostics;
  }

  public void
  setDiagnostics(DposSolutionDiagnostics diagnostics) {
    this.diagnostics = diagnostics;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposSolutionResult dposSolutionResult = (DposSolutionResult)o;
    // Compares all five fields with Objects.equals; the version enum compares by identity, since
    // each constant exists as a single instance.
    return Objects.equals(version, dposSolutionResult.version) &&
        Objects.equals(completion, dposSolutionResult.completion) &&
        Objects.equals(report, dposSolutionResult.report) &&
        Objects.equals(error, dposSolutionResult.error) &&
        Objects.equals(diagnostics, dposSolutionResult.diagnostics);
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals, so two equal results always produce the same hash.
    return Objects.hash(version, completion, report, error,
                        diagnostics);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposSolutionResult {\n");

    // version prints through DposSolutionVersion.toString, giving the bare number such as 2 rather
    // than the constant name V2.
    sb.append("    version: ").append(toIndentedString(version))
        .append("\n");
    sb.append("    completion: ").append(toIndentedString(completion))
        .append("\n");
    sb.append("    report: ").append(toIndentedString(report))
        .append("\n");
    sb.append("    error: ").append(toIndentedString(error))
        .append("\n");
    sb.append("    diagnostics: ")
        .append(toIndentedString(diagnostics)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4
   * spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
