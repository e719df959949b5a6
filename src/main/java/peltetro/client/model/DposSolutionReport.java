/*
 * Groups a solution report's title, processing mode and two lists, base stations and measured
 * points, into one Gson-mapped bean. Both lists start as empty ArrayLists, so a freshly built
 * report, or one read from JSON without those keys, returns an empty list rather than null. The
 * add methods append one element at a time and first create a list if it was set to null. The list
 * setters and fluent list methods store the caller's list object itself, so later changes the
 * caller makes to it show through the getters.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class DposSolutionReport {
  public static final String SERIALIZED_NAME_TITLE = "title";

  @SerializedName(SERIALIZED_NAME_TITLE)
  private String title;

  public static final String SERIALIZED_NAME_PROCESSING_MODE =
      "processingMode";

  @SerializedName(SERIALIZED_NAME_PROCESSING_MODE)
  private DposProcessingMode processingMode;

  public static final String SERIALIZED_NAME_BASE_STATIONS = "baseStations";

  /**
   * Initialised to an empty list, not null, so addBaseStationsItem can append straight away; an
   * explicit JSON null or setBaseStations(null) still replaces it with null.
   */
  @SerializedName(SERIALIZED_NAME_BASE_STATIONS)
  private List<DposSolutionBaseStation> baseStations = new ArrayList<>();

  public static final String SERIALIZED_NAME_MEASURED_POINTS =
      "measuredPoints";

  @SerializedName(SERIALIZED_NAME_MEASURED_POINTS)
  private List<DposSolutionMeasuredPoint> measuredPoints = new ArrayList<>();

  public DposSolutionReport title(String title) {

    this.title = title;
    return this;
  }

  /**
   * Get title
   *
   * @return title
   **/
  @Nullable
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public DposSolutionReport processingMode(
      DposProcessingMode processingMode) {

    this.processingMode = processingMode;
    return this;
  }

  /**
   * Get processingMode
   *
   * @return processingMode
   **/
  @Nullable
  public DposProcessingMode getProcessingMode() {
    return processingMode;
  }

  public void setProcessingMode(DposProcessingMode processingMode) {
    this.processingMode = processingMode;
  }

  public DposSolutionReport baseStations(
      List<DposSolutionBaseStation> baseStations) {

    this.baseStations = baseStations;
    return this;
  }

  public DposSolutionReport
  addBaseStationsItem(DposSolutionBaseStation baseStationsItem) {
    // Re-creates the list when a setter or JSON null left it null, then appends; duplicates and
    // null items are added as given.
    if (this.baseStations == null) {
      this.baseStations = new ArrayList<>();
    }
    this.baseStations.add(baseStationsItem);
    return this;
  }

  /**
   * Stations
   *
   * @return baseStations
   **/
  @Nullable
  public List<DposSolutionBaseStation> getBaseStations() {
    return baseStations;
  }

  public void
  setBaseStations(List<DposSolutionBaseStation> baseStations) {
    this.baseStations = baseStations;
  }

  public DposSolutionReport measuredPoints(
      List<DposSolutionMeasuredPoint> measuredPoints) {

    this.measuredPoints = measuredPoints;
    return this;
  }

  public DposSolutionReport
  addMeasuredPointsItem(DposSolutionMeasuredPoint measuredPointsItem) {
    // Same null guard as addBaseStationsItem: after measuredPoints(null), one call here leaves a
    // list with exactly one element.
    if (this.measuredPoints == null) {
      this.measuredPoints = new ArrayList<>();
    }
    this.measuredPoints.add(measuredPointsItem);
    return this;
  }

  /**
   * Points
   *
   * @return measuredPoints
   **/
  @Nullable
  public List<DposSolutionMeasuredPoint> getMeasuredPoints() {
    return measuredPoints;
  }

  public void setMeasuredPoints(
      List<DposSolutionMeasuredPoint> measuredPoints) {
    this.measuredPoints = measuredPoints;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposSolutionReport dposSolutionReport = (DposSolutionReport)o;
    // Lists compare with List.equals, element by element and in order, so the same points in a
    // different order make two reports unequal; an empty list and null are unequal as well.
    return Objects.equals(title, dposSolutionReport.title) &&
        Objects.equals(processingMode,
                       dposSolutionReport.processingMode) &&
        Objects.equals(baseStations, dposSolutionReport.baseStations) &&
        Objects.equals(measuredPoints,
                       dposSolutionReport.measuredPoints);
  }

  @Override
  public int hashCode() {
    return Objects.hash(title, processingMode, baseStations,
                        measuredPoints);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposSolutionReport {\n");

    sb.append("    title: ").append(toIndentedString(title))
        .append("\n");
    sb.append("    processingMode: ")
        .append(toIndentedString(processingMode)).append("\n");
    // A list prints through its own toString, such as [a, b]; any newlines inside the elements'
    // text receive the extra indent too.
    sb.append("    baseStations: ")
        .append(toIndentedString(baseStations)).append("\n");
    sb.append("    measuredPoints: ")
        .append(toIndentedString(measuredPoints)).append("\n");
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
