/*
 * Holds one reference-station entry of a solution as a mutable bean that Gson maps to and from
 * JSON through the @SerializedName key beside each field. Every property has three access paths: a
 * fluent method that sets the field and returns this so calls chain, a getter marked @Nullable,
 * and a plain setter. equals, hashCode and toString each walk all eleven fields, so adding a field
 * means updating all three along with its key constant. The nested satellites value is another
 * model from this package, compared and printed through its own methods.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

public class DposSolutionReferenceData {
  /**
   * Each SERIALIZED_NAME constant is the exact JSON key for the field under it; Gson matches keys
   * by this text, so renaming the Java field leaves the wire format unchanged while editing the
   * constant changes it, and the spelling must match the JSON as written.
   */
  public static final String SERIALIZED_NAME_REFERENCE_STATION_NAME =
      "referenceStationName";

  @SerializedName(SERIALIZED_NAME_REFERENCE_STATION_NAME)
  private String referenceStationName;

  public static final String SERIALIZED_NAME_RATIO = "ratio";

  @SerializedName(SERIALIZED_NAME_RATIO)
  private Double ratio;

  public static final String SERIALIZED_NAME_EPOCHS = "epochs";

  @SerializedName(SERIALIZED_NAME_EPOCHS)
  private Integer epochs;

  public static final String SERIALIZED_NAME_MEASURMENTS_TOTAL =
      "measurmentsTotal";

  @SerializedName(SERIALIZED_NAME_MEASURMENTS_TOTAL)
  private Integer measurmentsTotal;

  public static final String SERIALIZED_NAME_MEASURMENTS_USED =
      "measurmentsUsed";

  @SerializedName(SERIALIZED_NAME_MEASURMENTS_USED)
  private Integer measurmentsUsed;

  /**
   * gpsTimeBeg and gpsTimeEnd are plain Double values, while timeBeg and timeEnd below are
   * OffsetDateTime values; the class keeps no link between the two pairs, so setting one does not
   * update the other.
   */
  public static final String SERIALIZED_NAME_GPS_TIME_BEG = "gpsTimeBeg";

  @SerializedName(SERIALIZED_NAME_GPS_TIME_BEG)
  private Double gpsTimeBeg;

  public static final String SERIALIZED_NAME_GPS_TIME_END = "gpsTimeEnd";

  @SerializedName(SERIALIZED_NAME_GPS_TIME_END)
  private Double gpsTimeEnd;

  public static final String SERIALIZED_NAME_TIME_BEG = "timeBeg";

  @SerializedName(SERIALIZED_NAME_TIME_BEG)
  private OffsetDateTime timeBeg;

  public static final String SERIALIZED_NAME_TIME_END = "timeEnd";

  @SerializedName(SERIALIZED_NAME_TIME_END)
  private OffsetDateTime timeEnd;

  public static final String SERIALIZED_NAME_SATELLITES = "satellites";

  /**
   * Starts as null explicitly, the same as the default; when the JSON leaves the key out it stays
   * null and getSatellites returns null.
   */
  @SerializedName(SERIALIZED_NAME_SATELLITES)
  private DposSolutionSatellites satellites = null;

  public static final String SERIALIZED_NAME_OBS = "obs";

  @SerializedName(SERIALIZED_NAME_OBS)
  private String obs;

  /**
   * Fluent setter: stores the value without checks, null included, and returns this so calls such
   * as new DposSolutionReferenceData().ratio(2.5).epochs(10) chain; every property below follows
   * the same pattern.
   */
  public DposSolutionReferenceData referenceStationName(
      String referenceStationName) {

    this.referenceStationName = referenceStationName;
    return this;
  }

  /**
   * Get referenceStationName
   *
   * @return referenceStationName
   **/
  @Nullable
  public String getReferenceStationName() {
    return referenceStationName;
  }

  /**
   * Same effect as the fluent form but with no return value, for code that expects bean-style
   * setters.
   */
  public void setReferenceStationName(String referenceStationName) {
    this.referenceStationName = referenceStationName;
  }

  public DposSolutionReferenceData ratio(Double ratio) {

    this.ratio = ratio;
    return this;
  }

  /**
   * Get ratio
   *
   * @return ratio
   **/
  @Nullable
  public Double getRatio() {
    return ratio;
  }

  public void setRatio(Double ratio) {
    this.ratio = ratio;
  }

  public DposSolutionReferenceData epochs(Integer epochs) {

    this.epochs = epochs;
    return this;
  }

  /**
   * Epochs number of measurement data
   *
   * @return epochs
   **/
  @Nullable
  public Integer getEpochs() {
    return epochs;
  }

  public void setEpochs(Integer epochs) {
    this.epochs = epochs;
  }

  public DposSolutionReferenceData measurmentsTotal(
      Integer measurmentsTotal) {

    this.measurmentsTotal = measurmentsTotal;
    return this;
  }

  /**
   * Get measurmentsTotal
   *
   * @return measurmentsTotal
   **/
  @Nullable
  public Integer getMeasurmentsTotal() {
    return measurmentsTotal;
  }

  public void setMeasurmentsTotal(Integer measurmentsTotal) {
    this.measurmentsTotal = measurmentsTotal;
  }

  public DposSolutionReferenceData measurmentsUsed(
      Integer measurmentsUsed) {

    this.measurmentsUsed = measurmentsUsed;
    return this;
  }

  /**
   * Get measurmentsUsed
   *
   * @return measurmentsUsed
   **/
  @Nullable
  public Integer getMeasurmentsUsed() {
    return measurmentsUsed;
  }

  public void setMeasurmentsUsed(Integer measurmentsUsed) {
    this.measurmentsUsed = measurmentsUsed;
  }

  public DposSolutionReferenceData gpsTimeBeg(Double gpsTimeBeg) {

    this.gpsTimeBeg = gpsTimeBeg;
    return this;
  }

  /**
   * Get gpsTimeBeg
   *
   * @return gpsTimeBeg
   **/
  @Nullable
  public Double getGpsTimeBeg() {
    return gpsTimeBeg;
  }

  public void setGpsTimeBeg(Double gpsTimeBeg) {
    this.gpsTimeBeg = gpsTimeBeg;
  }

  public DposSolutionReferenceData gpsTimeEnd(Double gpsTimeEnd) {

    this.gpsTimeEnd = gpsTimeEnd;
    return this;
  }

  /**
   * Get gpsTimeEnd
   *
   * @return gpsTimeEnd
   **/
  @Nullable
  public Double getGpsTimeEnd() {
    return gpsTimeEnd;
  }

  public void setGpsTimeEnd(Double gpsTimeEnd) {
    this.gpsTimeEnd = gpsTimeEnd;
  }

  public DposSolutionReferenceData timeBeg(OffsetDateTime timeBeg) {

    this.timeBeg = timeBeg;
    return this;
  }

  /**
   * Get timeBeg
   *
   * @return timeBeg
   **/
  @Nullable
  public OffsetDateTime getTimeBeg() {
    return timeBeg;
  }

  public void setTimeBeg(OffsetDateTime timeBeg) {
    this.timeBeg = timeBeg;
  }

  public DposSolutionReferenceData timeEnd(OffsetDateTime timeEnd) {

    this.timeEnd = timeEnd;
    return this;
  }

  /**
   * Get timeEnd
   *
   * @return timeEnd
   **/
  @Nullable
  public OffsetDateTime getTimeEnd() {
    return timeEnd;
  }

  public void setTimeEnd(OffsetDateTime timeEnd) {
    this.timeEnd = timeEnd;
  }

  public DposSolutionReferenceData satellites(
      DposSolutionSatellites satellites) {

    this.satellites = satellites;
    return this;
  }

  /**
   * Get satellites
   *
   * @return satellites
   **/
  @Nullable
  public DposSolutionSatellites getSatellites() {
    return satellites;
  }

  public void setSatellites(DposSolutionSatellites satellites) {
    this.satellites = satellites;
  }

  public DposSolutionReferenceData obs(String obs) {

    this.obs = obs;
    return this;
  }

  /**
   * Get obs
   *
   * @return obs
   **/
  @Nullable
  public String getObs() {
    return obs;
  }

  public void setObs(String obs) {
    this.obs = obs;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof means an instance of a subclass is never equal to a
    // DposSolutionReferenceData, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposSolutionReferenceData dposSolutionReferenceData =
        (DposSolutionReferenceData) o;
    // Each field is compared with Objects.equals, so two nulls match and null against a value does
    // not. Double fields use Double.equals, under which NaN equals NaN but 0.0 and -0.0 differ;
    // OffsetDateTime.equals compares local date-time and offset, so 10:00Z and 11:00+01:00 are
    // unequal though they name the same instant.
    return Objects.equals(referenceStationName,
                          dposSolutionReferenceData.referenceStationName) &&
        Objects.equals(ratio, dposSolutionReferenceData.ratio) &&
        Objects.equals(epochs, dposSolutionReferenceData.epochs) &&
        Objects.equals(measurmentsTotal,
                       dposSolutionReferenceData.measurmentsTotal) &&
        Objects.equals(measurmentsUsed,
                       dposSolutionReferenceData.measurmentsUsed) &&
        Objects.equals(gpsTimeBeg, dposSolutionReferenceData.gpsTimeBeg) &&
        Objects.equals(gpsTimeEnd, dposSolutionReferenceData.gpsTimeEnd) &&
        Objects.equals(timeBeg, dposSolutionReferenceData.timeBeg) &&
        Objects.equals(timeEnd, dposSolutionReferenceData.timeEnd) &&
        Objects.equals(satellites, dposSolutionReferenceData.satellites) &&
        Objects.equals(obs, dposSolutionReferenceData.obs);
  }

  @Override
  public int hashCode() {
    // Hashes the same eleven fields that equals compares, in a fixed order, so equal objects give
    // equal hashes; a null field contributes 0 to the combination.
    return Objects.hash(referenceStationName, ratio, epochs,
                        measurmentsTotal, measurmentsUsed, gpsTimeBeg,
                        gpsTimeEnd, timeBeg, timeEnd, satellites, obs);
  }

  @Override
  public String toString() {
    // Builds a multi-line dump with one indented line per field; each value passes through
    // toIndentedString so the lines of a nested object stay inside this block.
    StringBuilder sb = new StringBuilder();
    sb.append("class DposSolutionReferenceData {\n");

    sb.append("    referenceStationName: ")
        .append(toIndentedString(referenceStationName)).append("\n");
    sb.append("    ratio: ").append(toIndentedString(ratio))
        .append("\n");
    sb.append("    epochs: ").append(toIndentedString(epochs))
        .append("\n");
    sb.append("    measurmentsTotal: ")
        .append(toIndentedString(measurmentsTotal)).append("\n");
    sb.append("    measurmentsUsed: ")
        .append(toIndentedString(measurmentsUsed)).append("\n");
    sb.append("    gpsTimeBeg: ").append(toIndentedString(gpsTimeBeg))
        .append("\n");
    sb.append("    gpsTimeEnd: ").append(toIndentedString(gpsTimeEnd))
        .append("\n");
    sb.append("    timeBeg: ").append(toIndentedString(timeBeg))
        .append("\n");
    sb.append("    timeEnd: ").append(toIndentedString(timeEnd))
        .append("\n");
    sb.append("    satellites: ").append(toIndentedString(satellites))
        .append("\n");
    sb.append("    obs: ").append(toIndentedString(obs)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null instead of throwing on toString.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four more spaces. A nested text "class A {\n    gps:
    // 5\n}" becomes "class A {\n        gps: 5\n    }", so its body sits eight spaces in and its
    // closing brace lines up with this block's field labels.
    return o.toString().replace("\n", "\n    ");
  }
}
