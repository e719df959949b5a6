/*
 * Collects the choices for producing a report: report type, angle and distance units with a
 * rounding integer for each, time type, time zone, language and output document format. Gson maps
 * each field to the JSON name in its SERIALIZED_NAME constant, and the angle, distance and
 * document format enums go through their own adapters as integer codes. Every field has a chaining
 * method returning this, a getter and a void setter, none of which validate input, and all nine
 * fields feed equals, hashCode and toString.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposReportFormatOptionsDto {
    public static final String SERIALIZED_NAME_REPORT_TYPE = "reportType";
    /**
     * Report type is kept as given; how it is encoded in JSON depends on DposReportType, not on
     * this class.
     */
    @SerializedName(SERIALIZED_NAME_REPORT_TYPE)
    private DposReportType reportType;

    public static final String SERIALIZED_NAME_ANGLE_UNITS = "angleUnits";
    /**
     * Serialized as its integer code, so Radian appears in JSON as 3.
     */
    @SerializedName(SERIALIZED_NAME_ANGLE_UNITS)
    private DposReportAngleUnits angleUnits;

    public static final String SERIALIZED_NAME_ANGLE_FRACTIONAL_ROUNDING = "angleFractionalRounding";
    /**
     * Stored as a raw Integer with no range check; null, zero and negative values all pass through
     * unchanged.
     */
    @SerializedName(SERIALIZED_NAME_ANGLE_FRACTIONAL_ROUNDING)
    private Integer angleFractionalRounding;

    public static final String SERIALIZED_NAME_DISTANCE_UNITS = "distanceUnits";
    /**
     * Serialized as its code through the DposReportDistanceUnits adapter, so Meter travels as 8,
     * and an unknown code fails the whole read.
     */
    @SerializedName(SERIALIZED_NAME_DISTANCE_UNITS)
    private DposReportDistanceUnits distanceUnits;

    public static final String SERIALIZED_NAME_DISTANCE_FRACTIONAL_ROUNDING = "distanceFractionalRounding";
    @SerializedName(SERIALIZED_NAME_DISTANCE_FRACTIONAL_ROUNDING)
    private Integer distanceFractionalRounding;

    public static final String SERIALIZED_NAME_TIME_TYPE = "timeType";
    @SerializedName(SERIALIZED_NAME_TIME_TYPE)
    private DposReportTimeType timeType;

    public static final String SERIALIZED_NAME_TIMEZONE = "timezone";
    /**
     * Free text with no check against known zone identifiers; whatever string is set goes into the
     * JSON unchanged.
     */
    @SerializedName(SERIALIZED_NAME_TIMEZONE)
    private String timezone;

    public static final String SERIALIZED_NAME_LANGUAGE = "language";
    /**
     * Also free text, kept exactly as set.
     */
    @SerializedName(SERIALIZED_NAME_LANGUAGE)
    private String language;

    public static final String SERIALIZED_NAME_DOCUMENT_FORMAT = "documentFormat";
    /**
     * Serialized as its code, so Excel travels as 5.
     */
    @SerializedName(SERIALIZED_NAME_DOCUMENT_FORMAT)
    private DposReportDocumentFormat documentFormat;

    
    /**
     * Each chaining method sets one field and returns this, allowing new
     * DposReportFormatOptionsDto().angleUnits(DposReportAngleUnits.Degrees).distanceUnits(DposReportDistanceUnits.Meter)
     * in a single expression.
     */
    public DposReportFormatOptionsDto reportType(DposReportType reportType) {
        
        this.reportType = reportType;
        return this;
    }

     /**
     * Get reportType
     * @return reportType
    */
    @Nullable

    public DposReportType getReportType() {
        return reportType;
    }

    

    /**
     * Has the same effect as reportType(...) but returns nothing, for bean-style use.
     */
    public void setReportType(DposReportType reportType) {
        this.reportType = reportType;
    }


    
    public DposReportFormatOptionsDto angleUnits(DposReportAngleUnits angleUnits) {
        
        this.angleUnits = angleUnits;
        return this;
    }

     /**
     * Get angleUnits
     * @return angleUnits
    */
    @Nullable

    public DposReportAngleUnits getAngleUnits() {
        return angleUnits;
    }

    

    public void setAngleUnits(DposReportAngleUnits angleUnits) {
        this.angleUnits = angleUnits;
    }


    
    public DposReportFormatOptionsDto angleFractionalRounding(Integer angleFractionalRounding) {
        
        this.angleFractionalRounding = angleFractionalRounding;
        return this;
    }

     /**
     * Get angleFractionalRounding
     * @return angleFractionalRounding
    */
    @Nullable

    public Integer getAngleFractionalRounding() {
        return angleFractionalRounding;
    }

    

    public void setAngleFractionalRounding(Integer angleFractionalRounding) {
        // Null is accepted and clears the value.
        this.angleFractionalRounding = angleFractionalRounding;
    }


    
    public DposReportFormatOptionsDto distanceUnits(DposReportDistanceUnits distanceUnits) {
        
        this.distanceUnits = distanceUnits;
        return this;
    }

     /**
     * Get distanceUnits
     * @return distanceUnits
    */
    @Nullable

    public DposReportDistanceUnits getDistanceUnits() {
        return distanceUnits;
    }

    

    public void setDistanceUnits(DposReportDistanceUnits distanceUnits) {
        this.distanceUnits = distanceUnits;
    }


    
    public DposReportFormatOptionsDto distanceFractionalRounding(Integer distanceFractionalRounding) {
        
        this.distanceFractionalRounding = distanceFractionalRounding;
        return this;
    }

     /**
     * Get distanceFractionalRounding
     * @return distanceFractionalRounding
    */
    @Nullable

    public Integer getDistanceFractionalRounding() {
        return distanceFractionalRounding;
    }

    

    public void setDistanceFractionalRounding(Integer distanceFractionalRounding) {
        this.distanceFractionalRounding = distanceFractionalRounding;
    }


    
    public DposReportFormatOptionsDto timeType(DposReportTimeType timeType) {
        
        this.timeType = timeType;
        return this;
    }

     /**
     * Get timeType
     * @return timeType
    */
    @Nullable

    public DposReportTimeType getTimeType() {
        return timeType;
    }

    

    public void setTimeType(DposReportTimeType timeType) {
        this.timeType = timeType;
    }


    
    public DposReportFormatOptionsDto timezone(String timezone) {
        
        this.timezone = timezone;
        return this;
    }

     /**
     * Get timezone
     * @return timezone
    */
    @Nullable

    public String getTimezone() {
        return timezone;
    }

    

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }


    
    public DposReportFormatOptionsDto language(String language) {
        
        this.language = language;
        return this;
    }

     /**
     * Get language
     * @return language
    */
    @Nullable

    public String getLanguage() {
        return language;
    }

    

    public void setLanguage(String language) {
        this.language = language;
    }


    
    public DposReportFormatOptionsDto documentFormat(DposReportDocumentFormat documentFormat) {
        
        this.documentFormat = documentFormat;
        return this;
    }

     /**
     * Get documentFormat
     * @return documentFormat
    */
    @Nullable

    public DposReportDocumentFormat getDocumentFormat() {
        return documentFormat;
    }

    

    public void setDocumentFormat(DposReportDocumentFormat documentFormat) {
        this.documentFormat = documentFormat;
    }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact same class, so subclasses never compare equal to a plain instance.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposReportFormatOptionsDto dposReportFormatOptionsDto = (DposReportFormatOptionsDto) o;
    // Objects.equals treats two nulls as equal, so a fresh instance with nothing set equals
    // another fresh one; the && chain stops at the first differing field.
    return
        Objects.equals(this.reportType, dposReportFormatOptionsDto.reportType) &&
        Objects.equals(this.angleUnits, dposReportFormatOptionsDto.angleUnits) &&
        Objects.equals(this.angleFractionalRounding, dposReportFormatOptionsDto.angleFractionalRounding) &&
        Objects.equals(this.distanceUnits, dposReportFormatOptionsDto.distanceUnits) &&
        Objects.equals(this.distanceFractionalRounding, dposReportFormatOptionsDto.distanceFractionalRounding) &&
        Objects.equals(this.timeType, dposReportFormatOptionsDto.timeType) &&
        Objects.equals(this.timezone, dposReportFormatOptionsDto.timezone) &&
        Objects.equals(this.language, dposReportFormatOptionsDto.language) &&
        Objects.equals(this.documentFormat, dposReportFormatOptionsDto.documentFormat) ;

  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields in the same order as equals, so equal option sets hash alike; a
    // field added to one method must be added to the other.
    return Objects.hash(reportType, angleUnits, angleFractionalRounding, distanceUnits, distanceFractionalRounding, timeType, timezone, language, documentFormat);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposReportFormatOptionsDto {\n");
    sb.append("    reportType: ").append(toIndentedString(reportType)).append("\n");
    // Enums here print through their own toString, which gives the code, so angleUnits Degrees
    // shows as 0, not as its name.
    sb.append("    angleUnits: ").append(toIndentedString(angleUnits)).append("\n");
    sb.append("    angleFractionalRounding: ").append(toIndentedString(angleFractionalRounding)).append("\n");
    sb.append("    distanceUnits: ").append(toIndentedString(distanceUnits)).append("\n");
    sb.append("    distanceFractionalRounding: ").append(toIndentedString(distanceFractionalRounding)).append("\n");
    sb.append("    timeType: ").append(toIndentedString(timeType)).append("\n");
    sb.append("    timezone: ").append(toIndentedString(timezone)).append("\n");
    sb.append("    language: ").append(toIndentedString(language)).append("\n");
    // The document format prints the same way, so Word shows as 4.
    sb.append("    documentFormat: ").append(toIndentedString(documentFormat)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Scalar and single-line values contain no line breaks, so they come back unchanged apart from
    // the null case above.
    return o.toString().replace("\n", "\n    ");
  }
}
