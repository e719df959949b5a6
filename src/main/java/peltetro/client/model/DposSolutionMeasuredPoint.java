/*
 * Describes one measured point as read from or written to JSON: text fields, numeric results, a
 * timestamp, enum-typed settings, nested covariance, sigma and coordinate objects, a list of
 * reference solutions and a UUID, all bound by Gson through the SERIALIZED_NAME constants. Every
 * field has a chaining method that assigns and returns this, a getter and a setter; the solutions
 * list also has addSolutionsItem, which appends in place. Nested objects take part in equals,
 * hashCode and toString through their own implementations, so changing a contained
 * DposSolutionCovarianceMatrix changes this point's equality, hash and printed form.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

public class DposSolutionMeasuredPoint {
  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  public static final String SERIALIZED_NAME_RECEIVER = "receiver";
  @SerializedName(SERIALIZED_NAME_RECEIVER)
  private String receiver;

  public static final String SERIALIZED_NAME_ANTENNA = "antenna";
  @SerializedName(SERIALIZED_NAME_ANTENNA)
  private String antenna;

  public static final String SERIALIZED_NAME_RMS = "rms";
  /**
   * Boxed Double, so a missing rms key stays null rather than reading as 0.0.
   */
  @SerializedName(SERIALIZED_NAME_RMS)
  private Double rms;

  public static final String SERIALIZED_NAME_TIME_SPAN = "timeSpan";
  /**
   * Boxed Integer so an absent timeSpan key stays null instead of defaulting to 0.
   */
  @SerializedName(SERIALIZED_NAME_TIME_SPAN)
  private Integer timeSpan;

  public static final String SERIALIZED_NAME_TIMESTAMP = "timestamp";
  /**
   * OffsetDateTime keeps the UTC offset with the instant, so two timestamps naming the same
   * instant with different offsets are unequal in equals.
   */
  @SerializedName(SERIALIZED_NAME_TIMESTAMP)
  private OffsetDateTime timestamp;

  public static final String SERIALIZED_NAME_FILE_NAME = "fileName";
  @SerializedName(SERIALIZED_NAME_FILE_NAME)
  private String fileName;

  public static final String SERIALIZED_NAME_COLLECT_MODE = "collectMode";
  @SerializedName(SERIALIZED_NAME_COLLECT_MODE)
  private DposSolutionCollectMode collectMode;

  public static final String SERIALIZED_NAME_OVERLAPPING = "overlapping";
  /**
   * Its enum adapter reads and writes the integer codes 1 and 2 rather than the constant names.
   */
  @SerializedName(SERIALIZED_NAME_OVERLAPPING)
  private DposSolutionOverlapping overlapping;

  public static final String SERIALIZED_NAME_SOLUTION_TYPE = "solutionType";
  @SerializedName(SERIALIZED_NAME_SOLUTION_TYPE)
  private DposSolutionResultType solutionType;

  public static final String SERIALIZED_NAME_GEOMETRY_FACTOR = "geometryFactor";
  @SerializedName(SERIALIZED_NAME_GEOMETRY_FACTOR)
  private Double geometryFactor;

  public static final String SERIALIZED_NAME_COVARIANCE_MATRIX = "covarianceMatrix";
  /**
   * Starts null, like sigmas and igs08, whereas solutions starts as an empty list.
   */
  @SerializedName(SERIALIZED_NAME_COVARIANCE_MATRIX)
  private DposSolutionCovarianceMatrix covarianceMatrix = null;

  public static final String SERIALIZED_NAME_SIGMAS = "sigmas";
  @SerializedName(SERIALIZED_NAME_SIGMAS)
  private DposSolutionSigmas sigmas = null;

  public static final String SERIALIZED_NAME_SOLUTIONS = "solutions";
  /**
   * Starts as an empty ArrayList so addSolutionsItem works on a fresh instance; it can still
   * become null through solutions(null) or setSolutions(null).
   */
  @SerializedName(SERIALIZED_NAME_SOLUTIONS)
  private List<DposSolutionReferenceData> solutions = new ArrayList<>();

  public static final String SERIALIZED_NAME_IGS08 = "igs08";
  @SerializedName(SERIALIZED_NAME_IGS08)
  private DposSolutionCoordinate igs08 = null;

  public static final String SERIALIZED_NAME_REFERENCE_ID = "referenceId";
  @SerializedName(SERIALIZED_NAME_REFERENCE_ID)
  private UUID referenceId;

  public static final String SERIALIZED_NAME_REPORT_TEXT = "reportText";
  @SerializedName(SERIALIZED_NAME_REPORT_TEXT)
  private String reportText;


  /**
   * Assigns and returns this, so a point can be built as new
   * DposSolutionMeasuredPoint().name(n).receiver(r).rms(0.5); every other chaining method here
   * works the same way.
   */
  public DposSolutionMeasuredPoint name(String name) {
    
    this.name = name;
    return this;
  }

  @Nullable

  public String getName() {
    return name;
  }


  public void setName(String name) {
    this.name = name;
  }


  public DposSolutionMeasuredPoint receiver(String receiver) {
    
    this.receiver = receiver;
    return this;
  }

  @Nullable

  public String getReceiver() {
    return receiver;
  }


  public void setReceiver(String receiver) {
    this.receiver = receiver;
  }


  public DposSolutionMeasuredPoint antenna(String antenna) {
    
    this.antenna = antenna;
    return this;
  }

  @Nullable

  public String getAntenna() {
    return antenna;
  }


  public void setAntenna(String antenna) {
    this.antenna = antenna;
  }


  public DposSolutionMeasuredPoint rms(Double rms) {
    
    this.rms = rms;
    return this;
  }

  @Nullable

  public Double getRms() {
    return rms;
  }


  public void setRms(Double rms) {
    this.rms = rms;
  }


  public DposSolutionMeasuredPoint timeSpan(Integer timeSpan) {
    
    this.timeSpan = timeSpan;
    return this;
  }

  @Nullable

  public Integer getTimeSpan() {
    return timeSpan;
  }


  public void setTimeSpan(Integer timeSpan) {
    this.timeSpan = timeSpan;
  }


  public DposSolutionMeasuredPoint timestamp(OffsetDateTime timestamp) {
    
    this.timestamp = timestamp;
    return this;
  }

  @Nullable

  public OffsetDateTime getTimestamp() {
    return timestamp;
  }


  public void setTimestamp(OffsetDateTime timestamp) {
    this.timestamp = timestamp;
  }


  public DposSolutionMeasuredPoint fileName(String fileName) {
    
    this.fileName = fileName;
    return this;
  }

  @Nullable

  public String getFileName() {
    return fileName;
  }


  public void setFileName(String fileName) {
    this.fileName = fileName;
  }


  public DposSolutionMeasuredPoint collectMode(DposSolutionCollectMode collectMode) {
    
    this.collectMode = collectMode;
    return this;
  }

  @Nullable

  public DposSolutionCollectMode getCollectMode() {
    return collectMode;
  }


  public void setCollectMode(DposSolutionCollectMode collectMode) {
    this.collectMode = collectMode;
  }


  public DposSolutionMeasuredPoint overlapping(DposSolutionOverlapping overlapping) {
    
    this.overlapping = overlapping;
    return this;
  }

  @Nullable

  public DposSolutionOverlapping getOverlapping() {
    return overlapping;
  }


  public void setOverlapping(DposSolutionOverlapping overlapping) {
    this.overlapping = overlapping;
  }


  public DposSolutionMeasuredPoint solutionType(DposSolutionResultType solutionType) {
    
    this.solutionType = solutionType;
    return this;
  }

  @Nullable

  public DposSolutionResultType getSolutionType() {
    return solutionType;
  }


  public void setSolutionType(DposSolutionResultType solutionType) {
    this.solutionType = solutionType;
  }


  public DposSolutionMeasuredPoint geometryFactor(Double geometryFactor) {
    
    this.geometryFactor = geometryFactor;
    return this;
  }

  @Nullable

  public Double getGeometryFactor() {
    return geometryFactor;
  }


  public void setGeometryFactor(Double geometryFactor) {
    this.geometryFactor = geometryFactor;
  }


  public DposSolutionMeasuredPoint covarianceMatrix(DposSolutionCovarianceMatrix covarianceMatrix) {
    
    this.covarianceMatrix = covarianceMatrix;
    return this;
  }

  @Nullable

  public DposSolutionCovarianceMatrix getCovarianceMatrix() {
    return covarianceMatrix;
  }


  public void setCovarianceMatrix(DposSolutionCovarianceMatrix covarianceMatrix) {
    this.covarianceMatrix = covarianceMatrix;
  }


  public DposSolutionMeasuredPoint sigmas(DposSolutionSigmas sigmas) {
    
    this.sigmas = sigmas;
    return this;
  }

  @Nullable

  public DposSolutionSigmas getSigmas() {
    return sigmas;
  }


  public void setSigmas(DposSolutionSigmas sigmas) {
    this.sigmas = sigmas;
  }


  /**
   * Stores the caller's list reference, not a copy, so later changes to that list show up here and
   * addSolutionsItem appends into it; the list must be modifiable, since List.of(...) or
   * Collections.emptyList() makes addSolutionsItem throw UnsupportedOperationException.
   */
  public DposSolutionMeasuredPoint solutions(List<DposSolutionReferenceData> solutions) {
    
    this.solutions = solutions;
    return this;
  }

  public DposSolutionMeasuredPoint addSolutionsItem(DposSolutionReferenceData solutionsItem) {
    // Recreates the list when solutions(null) or setSolutions(null) left it null, so the first add
    // after that succeeds instead of throwing NullPointerException.
    if (this.solutions == null) {
      this.solutions = new ArrayList<>();
    }
    // With the default ArrayList, duplicates and null items are kept and items stay in the order
    // of the calls.
    this.solutions.add(solutionsItem);
    return this;
  }

  @Nullable

  public List<DposSolutionReferenceData> getSolutions() {
    // Returns the live list, so a caller that modifies it modifies this point and changes its
    // equals and hashCode results.
    return solutions;
  }


  /**
   * Keeps the given reference just as solutions(List) does, only without returning this.
   */
  public void setSolutions(List<DposSolutionReferenceData> solutions) {
    this.solutions = solutions;
  }


  public DposSolutionMeasuredPoint igs08(DposSolutionCoordinate igs08) {
    
    this.igs08 = igs08;
    return this;
  }

  @Nullable

  public DposSolutionCoordinate getIgs08() {
    return igs08;
  }


  public void setIgs08(DposSolutionCoordinate igs08) {
    this.igs08 = igs08;
  }


  public DposSolutionMeasuredPoint referenceId(UUID referenceId) {
    
    this.referenceId = referenceId;
    return this;
  }

  @Nullable

  public UUID getReferenceId() {
    return referenceId;
  }


  public void setReferenceId(UUID referenceId) {
    this.referenceId = referenceId;
  }


  public DposSolutionMeasuredPoint reportText(String reportText) {
    
    this.reportText = reportText;
    return this;
  }

  @Nullable

  public String getReportText() {
    return reportText;
  }


  public void setReportText(String reportText) {
    this.reportText = reportText;
  }



  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() comparison means a subclass instance never equals a plain
    // DposSolutionMeasuredPoint.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposSolutionMeasuredPoint dposSolutionMeasuredPoint = (DposSolutionMeasuredPoint) o;
    // Seventeen fields are compared; solutions uses List.equals, so the same items in another
    // order are unequal, and an empty list is not equal to null.
    return Objects.equals(this.name, dposSolutionMeasuredPoint.name) &&
        Objects.equals(this.receiver, dposSolutionMeasuredPoint.receiver) &&
        Objects.equals(this.antenna, dposSolutionMeasuredPoint.antenna) &&
        Objects.equals(this.rms, dposSolutionMeasuredPoint.rms) &&
        Objects.equals(this.timeSpan, dposSolutionMeasuredPoint.timeSpan) &&
        Objects.equals(this.timestamp, dposSolutionMeasuredPoint.timestamp) &&
        Objects.equals(this.fileName, dposSolutionMeasuredPoint.fileName) &&
        Objects.equals(this.collectMode, dposSolutionMeasuredPoint.collectMode) &&
        Objects.equals(this.overlapping, dposSolutionMeasuredPoint.overlapping) &&
        Objects.equals(this.solutionType, dposSolutionMeasuredPoint.solutionType) &&
        Objects.equals(this.geometryFactor, dposSolutionMeasuredPoint.geometryFactor) &&
        Objects.equals(this.covarianceMatrix, dposSolutionMeasuredPoint.covarianceMatrix) &&
        Objects.equals(this.sigmas, dposSolutionMeasuredPoint.sigmas) &&
        Objects.equals(this.solutions, dposSolutionMeasuredPoint.solutions) &&
        Objects.equals(this.igs08, dposSolutionMeasuredPoint.igs08) &&
        Objects.equals(this.referenceId, dposSolutionMeasuredPoint.referenceId) &&
        Objects.equals(this.reportText, dposSolutionMeasuredPoint.reportText);
  }

  @Override
  public int hashCode() {
    // Hashes the same seventeen fields as equals; because mutable fields and the live solutions
    // list feed the hash, changing a point after using it as a HashMap key or HashSet member makes
    // it unfindable there.
    return Objects.hash(name, receiver, antenna, rms, timeSpan, timestamp, fileName, collectMode, overlapping, solutionType, geometryFactor, covarianceMatrix, sigmas, solutions, igs08, referenceId, reportText);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposSolutionMeasuredPoint {\n");
    
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    receiver: ").append(toIndentedString(receiver)).append("\n");
    sb.append("    antenna: ").append(toIndentedString(antenna)).append("\n");
    sb.append("    rms: ").append(toIndentedString(rms)).append("\n");
    sb.append("    timeSpan: ").append(toIndentedString(timeSpan)).append("\n");
    sb.append("    timestamp: ").append(toIndentedString(timestamp)).append("\n");
    sb.append("    fileName: ").append(toIndentedString(fileName)).append("\n");
    sb.append("    collectMode: ").append(toIndentedString(collectMode)).append("\n");
    sb.append("    overlapping: ").append(toIndentedString(overlapping)).append("\n");
    sb.append("    solutionType: ").append(toIndentedString(solutionType)).append("\n");
    sb.append("    geometryFactor: ").append(toIndentedString(geometryFactor)).append("\n");
    // The nested matrix prints through its own toString, and toIndentedString shifts its inner
    // lines four spaces right so it appears as an indented block under this label.
    sb.append("    covarianceMatrix: ").append(toIndentedString(covarianceMatrix)).append("\n");
    sb.append("    sigmas: ").append(toIndentedString(sigmas)).append("\n");
    // The list prints through List.toString, e.g. [a, b], with any multi-line item text indented
    // the same way.
    sb.append("    solutions: ").append(toIndentedString(solutions)).append("\n");
    sb.append("    igs08: ").append(toIndentedString(igs08)).append("\n");
    sb.append("    referenceId: ").append(toIndentedString(referenceId)).append("\n");
    sb.append("    reportText: ").append(toIndentedString(reportText)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null, so partially filled points can still be logged.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
