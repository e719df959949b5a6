/*
 * Holds the optional paging, sorting and filter values of a report-listing request as a mutable
 * bean that Gson converts to and from JSON. The public constant declared beside each field fixes
 * that field's JSON key. Every field is a boxed type or a reference, so an unset field stays null.
 * The fluent methods set one field and return the same instance so calls can be chained, while the
 * plain setters do the same without returning anything. equals, hashCode and toString each read
 * all 27 fields in the same declared order, so a new field must be added to all three for requests
 * to compare, hash and print consistently; no method checks ranges or the pairing of min and max
 * bounds.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Has no declared constructor, so Java supplies a public no-argument one. A new instance starts
 * with all 27 fields null, and Gson or the fluent methods fill in only what a request needs.
 */
public class GetAllDposReportsInput {
  public static final String SERIALIZED_NAME_MAX_RESULT_COUNT = "maxResultCount";
  /**
   * Boxed Integer rather than int, so an unset count stays null and can be told apart from an
   * explicit 0; with Gson's default settings a null field is left out of the written JSON.
   */
  @SerializedName(SERIALIZED_NAME_MAX_RESULT_COUNT)
  private Integer maxResultCount;

  public static final String SERIALIZED_NAME_SKIP_COUNT = "skipCount";
  /**
   * Stored independently of maxResultCount; no method checks that it is non-negative or relates it
   * to the other count.
   */
  @SerializedName(SERIALIZED_NAME_SKIP_COUNT)
  private Integer skipCount;

  public static final String SERIALIZED_NAME_SORTING = "sorting";
  /**
   * Kept as an opaque string; nothing here parses or validates its contents before it is
   * serialized.
   */
  @SerializedName(SERIALIZED_NAME_SORTING)
  private String sorting;

  public static final String SERIALIZED_NAME_FILTER = "filter";
  /**
   * Free-text value written exactly as given, including an empty string, which stays distinct from
   * null.
   */
  @SerializedName(SERIALIZED_NAME_FILTER)
  private String filter;

  public static final String SERIALIZED_NAME_OWNED_FILTER = "ownedFilter";
  /**
   * Boolean holds three states here: null when unset, or an explicit true or false, and each is
   * serialized differently.
   */
  @SerializedName(SERIALIZED_NAME_OWNED_FILTER)
  private Boolean ownedFilter;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_REPORT_TYPE_FILTER = "dposReportFormatReportTypeFilter";
  /**
   * The format filters from here through the document-format one are raw Integer codes. This class
   * maps none of them to names, so any int, including a negative one, is stored and sent as
   * passed.
   */
  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_REPORT_TYPE_FILTER)
  private Integer dposReportFormatReportTypeFilter;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_UNITS_FILTER = "dposReportFormatAngleUnitsFilter";
  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_ANGLE_UNITS_FILTER)
  private Integer dposReportFormatAngleUnitsFilter;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_UNITS_FILTER = "dposReportFormatDistanceUnitsFilter";
  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_DISTANCE_UNITS_FILTER)
  private Integer dposReportFormatDistanceUnitsFilter;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIME_TYPE_FILTER = "dposReportFormatTimeTypeFilter";
  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIME_TYPE_FILTER)
  private Integer dposReportFormatTimeTypeFilter;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_DOCUMENT_FORMAT_FILTER = "dposReportFormatDocumentFormatFilter";
  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_DOCUMENT_FORMAT_FILTER)
  private Integer dposReportFormatDocumentFormatFilter;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIMEZONE_FILTER = "dposReportFormatTimezoneFilter";
  /**
   * The timezone and I18n filters are plain strings with no format check at this layer.
   */
  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_TIMEZONE_FILTER)
  private String dposReportFormatTimezoneFilter;

  public static final String SERIALIZED_NAME_DPOS_REPORT_FORMAT_I18N_FILTER = "dposReportFormatI18nFilter";
  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_FORMAT_I18N_FILTER)
  private String dposReportFormatI18nFilter;

  public static final String SERIALIZED_NAME_MAX_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING_FILTER = "maxDposReportFormatAngleFractionalRoundingFilter";
  /**
   * Max and min rounding bounds are separate fields with no cross-check: setting min to 5 and max
   * to 2 keeps both values unchanged, and either may be set while the other stays null.
   */
  @SerializedName(SERIALIZED_NAME_MAX_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING_FILTER)
  private Integer maxDposReportFormatAngleFractionalRoundingFilter;

  public static final String SERIALIZED_NAME_MIN_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING_FILTER = "minDposReportFormatAngleFractionalRoundingFilter";
  @SerializedName(SERIALIZED_NAME_MIN_DPOS_REPORT_FORMAT_ANGLE_FRACTIONAL_ROUNDING_FILTER)
  private Integer minDposReportFormatAngleFractionalRoundingFilter;

  public static final String SERIALIZED_NAME_MAX_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING_FILTER = "maxDposReportFormatDistanceFractionalRoundingFilter";
  @SerializedName(SERIALIZED_NAME_MAX_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING_FILTER)
  private Integer maxDposReportFormatDistanceFractionalRoundingFilter;

  public static final String SERIALIZED_NAME_MIN_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING_FILTER = "minDposReportFormatDistanceFractionalRoundingFilter";
  @SerializedName(SERIALIZED_NAME_MIN_DPOS_REPORT_FORMAT_DISTANCE_FRACTIONAL_ROUNDING_FILTER)
  private Integer minDposReportFormatDistanceFractionalRoundingFilter;

  public static final String SERIALIZED_NAME_MAX_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH_FILTER = "maxStateArtifactAssetsContentLengthFilter";
  /**
   * The content-length, asset-count and duration bounds use Long, so a value past
   * Integer.MAX_VALUE, such as 3000000000, fits without overflow.
   */
  @SerializedName(SERIALIZED_NAME_MAX_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH_FILTER)
  private Long maxStateArtifactAssetsContentLengthFilter;

  public static final String SERIALIZED_NAME_MIN_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH_FILTER = "minStateArtifactAssetsContentLengthFilter";
  @SerializedName(SERIALIZED_NAME_MIN_STATE_ARTIFACT_ASSETS_CONTENT_LENGTH_FILTER)
  private Long minStateArtifactAssetsContentLengthFilter;

  public static final String SERIALIZED_NAME_MAX_STATE_ARTIFACT_ASSETS_COUNT_FILTER = "maxStateArtifactAssetsCountFilter";
  @SerializedName(SERIALIZED_NAME_MAX_STATE_ARTIFACT_ASSETS_COUNT_FILTER)
  private Long maxStateArtifactAssetsCountFilter;

  public static final String SERIALIZED_NAME_MIN_STATE_ARTIFACT_ASSETS_COUNT_FILTER = "minStateArtifactAssetsCountFilter";
  @SerializedName(SERIALIZED_NAME_MIN_STATE_ARTIFACT_ASSETS_COUNT_FILTER)
  private Long minStateArtifactAssetsCountFilter;

  public static final String SERIALIZED_NAME_STATE_STATUS_FILTER = "stateStatusFilter";
  /**
   * Unlike the numeric format filters, this one is typed as DposReportExportStatus, so its JSON
   * form is decided by how Gson handles that type rather than by this class.
   */
  @SerializedName(SERIALIZED_NAME_STATE_STATUS_FILTER)
  private DposReportExportStatus stateStatusFilter;

  public static final String SERIALIZED_NAME_MAX_STATE_DURATION_FILTER = "maxStateDurationFilter";
  /**
   * The duration bounds follow the same unchecked max/min pattern as the other range pairs.
   */
  @SerializedName(SERIALIZED_NAME_MAX_STATE_DURATION_FILTER)
  private Long maxStateDurationFilter;

  public static final String SERIALIZED_NAME_MIN_STATE_DURATION_FILTER = "minStateDurationFilter";
  @SerializedName(SERIALIZED_NAME_MIN_STATE_DURATION_FILTER)
  private Long minStateDurationFilter;

  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_SPCS83_ZONE_ID_FILTER = "coordinateSystemSpcs83ZoneIdFilter";
  /**
   * The zone id is kept as a String, so no numeric range or lookup is applied when it is set.
   */
  @SerializedName(SERIALIZED_NAME_COORDINATE_SYSTEM_SPCS83_ZONE_ID_FILTER)
  private String coordinateSystemSpcs83ZoneIdFilter;

  public static final String SERIALIZED_NAME_DPOS_JOB_NAME_FILTER = "dposJobNameFilter";
  /**
   * The job name, artifact asset name and user full name filters below are stored verbatim, with
   * no trimming or case change.
   */
  @SerializedName(SERIALIZED_NAME_DPOS_JOB_NAME_FILTER)
  private String dposJobNameFilter;

  public static final String SERIALIZED_NAME_DPOS_JOB_ARTIFACT_ASSET_NAME_FILTER = "dposJobArtifactAssetNameFilter";
  @SerializedName(SERIALIZED_NAME_DPOS_JOB_ARTIFACT_ASSET_NAME_FILTER)
  private String dposJobArtifactAssetNameFilter;

  public static final String SERIALIZED_NAME_USER_FULL_NAME_FILTER = "userFullNameFilter";
  @SerializedName(SERIALIZED_NAME_USER_FULL_NAME_FILTER)
  private String userFullNameFilter;


  /**
   * Assigns the field and returns this same instance, not a copy, so calls chain. For example, new
   * GetAllDposReportsInput().maxResultCount(10).skipCount(20) yields one object holding both
   * values.
   */
  public GetAllDposReportsInput maxResultCount(Integer maxResultCount) {
    
    this.maxResultCount = maxResultCount;
    return this;
  }

   /**
   * Get maxResultCount
   * @return maxResultCount
  **/
  @Nullable
  public Integer getMaxResultCount() {
    // Returns null when the count was never set or was set to null. Unboxing the result straight
    // into an int, as in int n = getMaxResultCount(), then throws NullPointerException.
    return maxResultCount;
  }


  /**
   * Makes the same assignment as the fluent method but returns nothing, matching the JavaBeans
   * setter form; passing null clears a value set earlier.
   */
  public void setMaxResultCount(Integer maxResultCount) {
    this.maxResultCount = maxResultCount;
  }


  /**
   * The order of chained calls does not matter, because each call touches only its own field.
   */
  public GetAllDposReportsInput skipCount(Integer skipCount) {
    
    this.skipCount = skipCount;
    return this;
  }

   /**
   * Get skipCount
   * @return skipCount
  **/
  @Nullable
  public Integer getSkipCount() {
    // Null means no skip value was supplied.
    return skipCount;
  }


  /**
   * Overwrites any earlier value, whether it came from this setter, the fluent method or Gson.
   */
  public void setSkipCount(Integer skipCount) {
    this.skipCount = skipCount;
  }


  /**
   * Passing null removes a previously chosen sorting, so with Gson's default settings the key is
   * no longer written.
   */
  public GetAllDposReportsInput sorting(String sorting) {
    
    this.sorting = sorting;
    return this;
  }

   /**
   * Get sorting
   * @return sorting
  **/
  @Nullable
  public String getSorting() {
    // Returns the stored String itself; String is immutable, so a caller cannot change the stored
    // value through it.
    return sorting;
  }


  public void setSorting(String sorting) {
    this.sorting = sorting;
  }


  /**
   * Stores the reference as given; an empty string is not turned into null.
   */
  public GetAllDposReportsInput filter(String filter) {
    
    this.filter = filter;
    return this;
  }

   /**
   * Get filter
   * @return filter
  **/
  @Nullable
  public String getFilter() {
    return filter;
  }


  public void setFilter(String filter) {
    this.filter = filter;
  }


  /**
   * Accepts null as well as true or false, keeping the three-state meaning of the field.
   */
  public GetAllDposReportsInput ownedFilter(Boolean ownedFilter) {
    
    this.ownedFilter = ownedFilter;
    return this;
  }

   /**
   * Get ownedFilter
   * @return ownedFilter
  **/
  @Nullable
  public Boolean getOwnedFilter() {
    // A caller testing if (getOwnedFilter()) throws NullPointerException when the value is null;
    // Boolean.TRUE.equals(getOwnedFilter()) avoids that.
    return ownedFilter;
  }


  public void setOwnedFilter(Boolean ownedFilter) {
    this.ownedFilter = ownedFilter;
  }


  /**
   * Accepts any int code, since the class has no list of allowed values to check against.
   */
  public GetAllDposReportsInput dposReportFormatReportTypeFilter(Integer dposReportFormatReportTypeFilter) {
    
    this.dposReportFormatReportTypeFilter = dposReportFormatReportTypeFilter;
    return this;
  }

   /**
   * Get dposReportFormatReportTypeFilter
   * @return dposReportFormatReportTypeFilter
  **/
  @Nullable
  public Integer getDposReportFormatReportTypeFilter() {
    return dposReportFormatReportTypeFilter;
  }


  public void setDposReportFormatReportTypeFilter(Integer dposReportFormatReportTypeFilter) {
    this.dposReportFormatReportTypeFilter = dposReportFormatReportTypeFilter;
  }


  /**
   * The angle and distance unit codes are set independently, and nothing ties one to the other.
   */
  public GetAllDposReportsInput dposReportFormatAngleUnitsFilter(Integer dposReportFormatAngleUnitsFilter) {
    
    this.dposReportFormatAngleUnitsFilter = dposReportFormatAngleUnitsFilter;
    return this;
  }

   /**
   * Get dposReportFormatAngleUnitsFilter
   * @return dposReportFormatAngleUnitsFilter
  **/
  @Nullable
  public Integer getDposReportFormatAngleUnitsFilter() {
    return dposReportFormatAngleUnitsFilter;
  }


  public void setDposReportFormatAngleUnitsFilter(Integer dposReportFormatAngleUnitsFilter) {
    this.dposReportFormatAngleUnitsFilter = dposReportFormatAngleUnitsFilter;
  }


  public GetAllDposReportsInput dposReportFormatDistanceUnitsFilter(Integer dposReportFormatDistanceUnitsFilter) {
    
    this.dposReportFormatDistanceUnitsFilter = dposReportFormatDistanceUnitsFilter;
    return this;
  }

   /**
   * Get dposReportFormatDistanceUnitsFilter
   * @return dposReportFormatDistanceUnitsFilter
  **/
  @Nullable
  public Integer getDposReportFormatDistanceUnitsFilter() {
    return dposReportFormatDistanceUnitsFilter;
  }


  public void setDposReportFormatDistanceUnitsFilter(Integer dposReportFormatDistanceUnitsFilter) {
    this.dposReportFormatDistanceUnitsFilter = dposReportFormatDistanceUnitsFilter;
  }


  /**
   * Stores the time type code without checking that it agrees with the timezone string.
   */
  public GetAllDposReportsInput dposReportFormatTimeTypeFilter(Integer dposReportFormatTimeTypeFilter) {
    
    this.dposReportFormatTimeTypeFilter = dposReportFormatTimeTypeFilter;
    return this;
  }

   /**
   * Get dposReportFormatTimeTypeFilter
   * @return dposReportFormatTimeTypeFilter
  **/
  @Nullable
  public Integer getDposReportFormatTimeTypeFilter() {
    return dposReportFormatTimeTypeFilter;
  }


  public void setDposReportFormatTimeTypeFilter(Integer dposReportFormatTimeTypeFilter) {
    this.dposReportFormatTimeTypeFilter = dposReportFormatTimeTypeFilter;
  }


  /**
   * Like the other Integer codes, the document format code is stored as passed.
   */
  public GetAllDposReportsInput dposReportFormatDocumentFormatFilter(Integer dposReportFormatDocumentFormatFilter) {
    
    this.dposReportFormatDocumentFormatFilter = dposReportFormatDocumentFormatFilter;
    return this;
  }

   /**
   * Get dposReportFormatDocumentFormatFilter
   * @return dposReportFormatDocumentFormatFilter
  **/
  @Nullable
  public Integer getDposReportFormatDocumentFormatFilter() {
    return dposReportFormatDocumentFormatFilter;
  }


  public void setDposReportFormatDocumentFormatFilter(Integer dposReportFormatDocumentFormatFilter) {
    this.dposReportFormatDocumentFormatFilter = dposReportFormatDocumentFormatFilter;
  }


  /**
   * The timezone text is not parsed, so an invalid zone string is accepted without error.
   */
  public GetAllDposReportsInput dposReportFormatTimezoneFilter(String dposReportFormatTimezoneFilter) {
    
    this.dposReportFormatTimezoneFilter = dposReportFormatTimezoneFilter;
    return this;
  }

   /**
   * Get dposReportFormatTimezoneFilter
   * @return dposReportFormatTimezoneFilter
  **/
  @Nullable
  public String getDposReportFormatTimezoneFilter() {
    return dposReportFormatTimezoneFilter;
  }


  public void setDposReportFormatTimezoneFilter(String dposReportFormatTimezoneFilter) {
    this.dposReportFormatTimezoneFilter = dposReportFormatTimezoneFilter;
  }


  /**
   * Stored verbatim, with no locale parsing.
   */
  public GetAllDposReportsInput dposReportFormatI18nFilter(String dposReportFormatI18nFilter) {
    
    this.dposReportFormatI18nFilter = dposReportFormatI18nFilter;
    return this;
  }

   /**
   * Get dposReportFormatI18nFilter
   * @return dposReportFormatI18nFilter
  **/
  @Nullable
  public String getDposReportFormatI18nFilter() {
    return dposReportFormatI18nFilter;
  }


  public void setDposReportFormatI18nFilter(String dposReportFormatI18nFilter) {
    this.dposReportFormatI18nFilter = dposReportFormatI18nFilter;
  }


  /**
   * Sets only the upper bound and leaves minDposReportFormatAngleFractionalRoundingFilter
   * unaffected; calling the two in either order gives the same state.
   */
  public GetAllDposReportsInput maxDposReportFormatAngleFractionalRoundingFilter(Integer maxDposReportFormatAngleFractionalRoundingFilter) {
    
    this.maxDposReportFormatAngleFractionalRoundingFilter = maxDposReportFormatAngleFractionalRoundingFilter;
    return this;
  }

   /**
   * Get maxDposReportFormatAngleFractionalRoundingFilter
   * @return maxDposReportFormatAngleFractionalRoundingFilter
  **/
  @Nullable
  public Integer getMaxDposReportFormatAngleFractionalRoundingFilter() {
    // Null unless a max rounding bound was set.
    return maxDposReportFormatAngleFractionalRoundingFilter;
  }


  public void setMaxDposReportFormatAngleFractionalRoundingFilter(Integer maxDposReportFormatAngleFractionalRoundingFilter) {
    this.maxDposReportFormatAngleFractionalRoundingFilter = maxDposReportFormatAngleFractionalRoundingFilter;
  }


  /**
   * Independent of the max bound, so a value above the max is kept as is.
   */
  public GetAllDposReportsInput minDposReportFormatAngleFractionalRoundingFilter(Integer minDposReportFormatAngleFractionalRoundingFilter) {
    
    this.minDposReportFormatAngleFractionalRoundingFilter = minDposReportFormatAngleFractionalRoundingFilter;
    return this;
  }

   /**
   * Get minDposReportFormatAngleFractionalRoundingFilter
   * @return minDposReportFormatAngleFractionalRoundingFilter
  **/
  @Nullable
  public Integer getMinDposReportFormatAngleFractionalRoundingFilter() {
    return minDposReportFormatAngleFractionalRoundingFilter;
  }


  public void setMinDposReportFormatAngleFractionalRoundingFilter(Integer minDposReportFormatAngleFractionalRoundingFilter) {
    this.minDposReportFormatAngleFractionalRoundingFilter = minDposReportFormatAngleFractionalRoundingFilter;
  }


  /**
   * The distance rounding bounds mirror the angle pair and are equally unchecked.
   */
  public GetAllDposReportsInput maxDposReportFormatDistanceFractionalRoundingFilter(Integer maxDposReportFormatDistanceFractionalRoundingFilter) {
    
    this.maxDposReportFormatDistanceFractionalRoundingFilter = maxDposReportFormatDistanceFractionalRoundingFilter;
    return this;
  }

   /**
   * Get maxDposReportFormatDistanceFractionalRoundingFilter
   * @return maxDposReportFormatDistanceFractionalRoundingFilter
  **/
  @Nullable
  public Integer getMaxDposReportFormatDistanceFractionalRoundingFilter() {
    return maxDposReportFormatDistanceFractionalRoundingFilter;
  }


  public void setMaxDposReportFormatDistanceFractionalRoundingFilter(Integer maxDposReportFormatDistanceFractionalRoundingFilter) {
    this.maxDposReportFormatDistanceFractionalRoundingFilter = maxDposReportFormatDistanceFractionalRoundingFilter;
  }


  public GetAllDposReportsInput minDposReportFormatDistanceFractionalRoundingFilter(Integer minDposReportFormatDistanceFractionalRoundingFilter) {
    
    this.minDposReportFormatDistanceFractionalRoundingFilter = minDposReportFormatDistanceFractionalRoundingFilter;
    return this;
  }

   /**
   * Get minDposReportFormatDistanceFractionalRoundingFilter
   * @return minDposReportFormatDistanceFractionalRoundingFilter
  **/
  @Nullable
  public Integer getMinDposReportFormatDistanceFractionalRoundingFilter() {
    return minDposReportFormatDistanceFractionalRoundingFilter;
  }


  public void setMinDposReportFormatDistanceFractionalRoundingFilter(Integer minDposReportFormatDistanceFractionalRoundingFilter) {
    this.minDposReportFormatDistanceFractionalRoundingFilter = minDposReportFormatDistanceFractionalRoundingFilter;
  }


  /**
   * Takes a Long, so an int literal such as 1024 needs the L suffix (1024L) or an explicit Long,
   * because Java will not box an int argument into a Long parameter.
   */
  public GetAllDposReportsInput maxStateArtifactAssetsContentLengthFilter(Long maxStateArtifactAssetsContentLengthFilter) {
    
    this.maxStateArtifactAssetsContentLengthFilter = maxStateArtifactAssetsContentLengthFilter;
    return this;
  }

   /**
   * Get maxStateArtifactAssetsContentLengthFilter
   * @return maxStateArtifactAssetsContentLengthFilter
  **/
  @Nullable
  public Long getMaxStateArtifactAssetsContentLengthFilter() {
    // Returns the boxed Long. Comparing two such values with == tests identity, not value, so use
    // equals or unbox first.
    return maxStateArtifactAssetsContentLengthFilter;
  }


  public void setMaxStateArtifactAssetsContentLengthFilter(Long maxStateArtifactAssetsContentLengthFilter) {
    this.maxStateArtifactAssetsContentLengthFilter = maxStateArtifactAssetsContentLengthFilter;
  }


  /**
   * Sets the lower content-length bound, with no check that it is non-negative or below the max.
   */
  public GetAllDposReportsInput minStateArtifactAssetsContentLengthFilter(Long minStateArtifactAssetsContentLengthFilter) {
    
    this.minStateArtifactAssetsContentLengthFilter = minStateArtifactAssetsContentLengthFilter;
    return this;
  }

   /**
   * Get minStateArtifactAssetsContentLengthFilter
   * @return minStateArtifactAssetsContentLengthFilter
  **/
  @Nullable
  public Long getMinStateArtifactAssetsContentLengthFilter() {
    return minStateArtifactAssetsContentLengthFilter;
  }


  public void setMinStateArtifactAssetsContentLengthFilter(Long minStateArtifactAssetsContentLengthFilter) {
    this.minStateArtifactAssetsContentLengthFilter = minStateArtifactAssetsContentLengthFilter;
  }


  /**
   * The asset-count bounds are Long, like the content-length pair.
   */
  public GetAllDposReportsInput maxStateArtifactAssetsCountFilter(Long maxStateArtifactAssetsCountFilter) {
    
    this.maxStateArtifactAssetsCountFilter = maxStateArtifactAssetsCountFilter;
    return this;
  }

   /**
   * Get maxStateArtifactAssetsCountFilter
   * @return maxStateArtifactAssetsCountFilter
  **/
  @Nullable
  public Long getMaxStateArtifactAssetsCountFilter() {
    return maxStateArtifactAssetsCountFilter;
  }


  public void setMaxStateArtifactAssetsCountFilter(Long maxStateArtifactAssetsCountFilter) {
    this.maxStateArtifactAssetsCountFilter = maxStateArtifactAssetsCountFilter;
  }


  public GetAllDposReportsInput minStateArtifactAssetsCountFilter(Long minStateArtifactAssetsCountFilter) {
    
    this.minStateArtifactAssetsCountFilter = minStateArtifactAssetsCountFilter;
    return this;
  }

   /**
   * Get minStateArtifactAssetsCountFilter
   * @return minStateArtifactAssetsCountFilter
  **/
  @Nullable
  public Long getMinStateArtifactAssetsCountFilter() {
    return minStateArtifactAssetsCountFilter;
  }


  public void setMinStateArtifactAssetsCountFilter(Long minStateArtifactAssetsCountFilter) {
    this.minStateArtifactAssetsCountFilter = minStateArtifactAssetsCountFilter;
  }


  /**
   * Accepts null to clear the status filter.
   */
  public GetAllDposReportsInput stateStatusFilter(DposReportExportStatus stateStatusFilter) {
    
    this.stateStatusFilter = stateStatusFilter;
    return this;
  }

   /**
   * Get stateStatusFilter
   * @return stateStatusFilter
  **/
  @Nullable
  public DposReportExportStatus getStateStatusFilter() {
    // Returns the stored status object itself, or null when no status filter was set.
    return stateStatusFilter;
  }


  public void setStateStatusFilter(DposReportExportStatus stateStatusFilter) {
    this.stateStatusFilter = stateStatusFilter;
  }


  /**
   * The duration bounds carry no unit in this class; the number is stored and sent as given.
   */
  public GetAllDposReportsInput maxStateDurationFilter(Long maxStateDurationFilter) {
    
    this.maxStateDurationFilter = maxStateDurationFilter;
    return this;
  }

   /**
   * Get maxStateDurationFilter
   * @return maxStateDurationFilter
  **/
  @Nullable
  public Long getMaxStateDurationFilter() {
    return maxStateDurationFilter;
  }


  public void setMaxStateDurationFilter(Long maxStateDurationFilter) {
    this.maxStateDurationFilter = maxStateDurationFilter;
  }


  public GetAllDposReportsInput minStateDurationFilter(Long minStateDurationFilter) {
    
    this.minStateDurationFilter = minStateDurationFilter;
    return this;
  }

   /**
   * Get minStateDurationFilter
   * @return minStateDurationFilter
  **/
  @Nullable
  public Long getMinStateDurationFilter() {
    // Null when unset, so range logic that reads both duration bounds must handle either one being
    // absent.
    return minStateDurationFilter;
  }


  public void setMinStateDurationFilter(Long minStateDurationFilter) {
    this.minStateDurationFilter = minStateDurationFilter;
  }


  /**
   * Stores the zone id as text exactly as passed.
   */
  public GetAllDposReportsInput coordinateSystemSpcs83ZoneIdFilter(String coordinateSystemSpcs83ZoneIdFilter) {
    
    this.coordinateSystemSpcs83ZoneIdFilter = coordinateSystemSpcs83ZoneIdFilter;
    return this;
  }

   /**
   * Get coordinateSystemSpcs83ZoneIdFilter
   * @return coordinateSystemSpcs83ZoneIdFilter
  **/
  @Nullable
  public String getCoordinateSystemSpcs83ZoneIdFilter() {
    return coordinateSystemSpcs83ZoneIdFilter;
  }


  public void setCoordinateSystemSpcs83ZoneIdFilter(String coordinateSystemSpcs83ZoneIdFilter) {
    this.coordinateSystemSpcs83ZoneIdFilter = coordinateSystemSpcs83ZoneIdFilter;
  }


  /**
   * Keeps name filters verbatim; no wildcard or escape handling happens here.
   */
  public GetAllDposReportsInput dposJobNameFilter(String dposJobNameFilter) {
    
    this.dposJobNameFilter = dposJobNameFilter;
    return this;
  }

   /**
   * Get dposJobNameFilter
   * @return dposJobNameFilter
  **/
  @Nullable
  public String getDposJobNameFilter() {
    return dposJobNameFilter;
  }


  public void setDposJobNameFilter(String dposJobNameFilter) {
    this.dposJobNameFilter = dposJobNameFilter;
  }


  public GetAllDposReportsInput dposJobArtifactAssetNameFilter(String dposJobArtifactAssetNameFilter) {
    
    this.dposJobArtifactAssetNameFilter = dposJobArtifactAssetNameFilter;
    return this;
  }

   /**
   * Get dposJobArtifactAssetNameFilter
   * @return dposJobArtifactAssetNameFilter
  **/
  @Nullable
  public String getDposJobArtifactAssetNameFilter() {
    return dposJobArtifactAssetNameFilter;
  }


  public void setDposJobArtifactAssetNameFilter(String dposJobArtifactAssetNameFilter) {
    this.dposJobArtifactAssetNameFilter = dposJobArtifactAssetNameFilter;
  }


  /**
   * This is the last field in the declared order, and equals, hashCode and toString all end with
   * it.
   */
  public GetAllDposReportsInput userFullNameFilter(String userFullNameFilter) {
    
    this.userFullNameFilter = userFullNameFilter;
    return this;
  }

   /**
   * Get userFullNameFilter
   * @return userFullNameFilter
  **/
  @Nullable
  public String getUserFullNameFilter() {
    return userFullNameFilter;
  }


  public void setUserFullNameFilter(String userFullNameFilter) {
    this.userFullNameFilter = userFullNameFilter;
  }



  /**
   * Two requests are equal only when all 27 fields match pairwise; hash-based collections rely on
   * this together with hashCode.
   */
  @Override
  public boolean equals(Object o) {
    // The same-reference shortcut makes x.equals(x) true without comparing any field.
    if (this == o) {
      return true;
    }
    // Comparing getClass instead of using instanceof means a subclass instance never equals an
    // instance of this class, which keeps equals symmetric. A null argument returns false here.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // This cast cannot fail after the class check above.
    GetAllDposReportsInput getAllDposReportsInput = (GetAllDposReportsInput) o;
    // Objects.equals treats two nulls as equal and a null against a value as unequal, so an unset
    // field matches only another unset field; && stops at the first differing field.
    return Objects.equals(this.maxResultCount, getAllDposReportsInput.maxResultCount) &&
        Objects.equals(this.skipCount, getAllDposReportsInput.skipCount) &&
        Objects.equals(this.sorting, getAllDposReportsInput.sorting) &&
        Objects.equals(this.filter, getAllDposReportsInput.filter) &&
        Objects.equals(this.ownedFilter, getAllDposReportsInput.ownedFilter) &&
        Objects.equals(this.dposReportFormatReportTypeFilter, getAllDposReportsInput.dposReportFormatReportTypeFilter) &&
        Objects.equals(this.dposReportFormatAngleUnitsFilter, getAllDposReportsInput.dposReportFormatAngleUnitsFilter) &&
        Objects.equals(this.dposReportFormatDistanceUnitsFilter, getAllDposReportsInput.dposReportFormatDistanceUnitsFilter) &&
        Objects.equals(this.dposReportFormatTimeTypeFilter, getAllDposReportsInput.dposReportFormatTimeTypeFilter) &&
        Objects.equals(this.dposReportFormatDocumentFormatFilter, getAllDposReportsInput.dposReportFormatDocumentFormatFilter) &&
        Objects.equals(this.dposReportFormatTimezoneFilter, getAllDposReportsInput.dposReportFormatTimezoneFilter) &&
        Objects.equals(this.dposReportFormatI18nFilter, getAllDposReportsInput.dposReportFormatI18nFilter) &&
        Objects.equals(this.maxDposReportFormatAngleFractionalRoundingFilter, getAllDposReportsInput.maxDposReportFormatAngleFractionalRoundingFilter) &&
        Objects.equals(this.minDposReportFormatAngleFractionalRoundingFilter, getAllDposReportsInput.minDposReportFormatAngleFractionalRoundingFilter) &&
        Objects.equals(this.maxDposReportFormatDistanceFractionalRoundingFilter, getAllDposReportsInput.maxDposReportFormatDistanceFractionalRoundingFilter) &&
        Objects.equals(this.minDposReportFormatDistanceFractionalRoundingFilter, getAllDposReportsInput.minDposReportFormatDistanceFractionalRoundingFilter) &&
        Objects.equals(this.maxStateArtifactAssetsContentLengthFilter, getAllDposReportsInput.maxStateArtifactAssetsContentLengthFilter) &&
        Objects.equals(this.minStateArtifactAssetsContentLengthFilter, getAllDposReportsInput.minStateArtifactAssetsContentLengthFilter) &&
        Objects.equals(this.maxStateArtifactAssetsCountFilter, getAllDposReportsInput.maxStateArtifactAssetsCountFilter) &&
        Objects.equals(this.minStateArtifactAssetsCountFilter, getAllDposReportsInput.minStateArtifactAssetsCountFilter) &&
        Objects.equals(this.stateStatusFilter, getAllDposReportsInput.stateStatusFilter) &&
        Objects.equals(this.maxStateDurationFilter, getAllDposReportsInput.maxStateDurationFilter) &&
        Objects.equals(this.minStateDurationFilter, getAllDposReportsInput.minStateDurationFilter) &&
        Objects.equals(this.coordinateSystemSpcs83ZoneIdFilter, getAllDposReportsInput.coordinateSystemSpcs83ZoneIdFilter) &&
        Objects.equals(this.dposJobNameFilter, getAllDposReportsInput.dposJobNameFilter) &&
        Objects.equals(this.dposJobArtifactAssetNameFilter, getAllDposReportsInput.dposJobArtifactAssetNameFilter) &&
        Objects.equals(this.userFullNameFilter, getAllDposReportsInput.userFullNameFilter);
  }

  /**
   * Hashes the same fields in the same order that equals compares them, so equal objects always
   * get equal hashes. Changing one field list without the other breaks HashMap and HashSet
   * lookups.
   */
  @Override
  public int hashCode() {
    // Objects.hash builds a varargs array on each call and treats null entries as 0, so an
    // all-null instance always hashes to the same value. Because the fields are mutable, changing
    // one after the object is put in a hash set leaves it filed under its old hash.
    return Objects.hash(maxResultCount, skipCount, sorting, filter, ownedFilter, dposReportFormatReportTypeFilter, dposReportFormatAngleUnitsFilter, dposReportFormatDistanceUnitsFilter, dposReportFormatTimeTypeFilter, dposReportFormatDocumentFormatFilter, dposReportFormatTimezoneFilter, dposReportFormatI18nFilter, maxDposReportFormatAngleFractionalRoundingFilter, minDposReportFormatAngleFractionalRoundingFilter, maxDposReportFormatDistanceFractionalRoundingFilter, minDposReportFormatDistanceFractionalRoundingFilter, maxStateArtifactAssetsContentLengthFilter, minStateArtifactAssetsContentLengthFilter, maxStateArtifactAssetsCountFilter, minStateArtifactAssetsCountFilter, stateStatusFilter, maxStateDurationFilter, minStateDurationFilter, coordinateSystemSpcs83ZoneIdFilter, dposJobNameFilter, dposJobArtifactAssetNameFilter, userFullNameFilter);
  }


  /**
   * Builds a multi-line dump that lists every field name and value, one per line, indented four
   * spaces inside braces.
   */
  @Override
  public String toString() {
    // Each value goes through toIndentedString, so null prints as the word null and a nested
    // multi-line value, such as stateStatusFilter's own toString, stays indented under its key.
    return "class GetAllDposReportsInput {\n" + 
        "    maxResultCount: " + toIndentedString(maxResultCount) + "\n" + 
        "    skipCount: " + toIndentedString(skipCount) + "\n" + 
        "    sorting: " + toIndentedString(sorting) + "\n" + 
        "    filter: " + toIndentedString(filter) + "\n" + 
        "    ownedFilter: " + toIndentedString(ownedFilter) + "\n" + 
        "    dposReportFormatReportTypeFilter: " + toIndentedString(dposReportFormatReportTypeFilter) + "\n" + 
        "    dposReportFormatAngleUnitsFilter: " + toIndentedString(dposReportFormatAngleUnitsFilter) + "\n" + 
        "    dposReportFormatDistanceUnitsFilter: " + toIndentedString(dposReportFormatDistanceUnitsFilter) + "\n" + 
        "    dposReportFormatTimeTypeFilter: " + toIndentedString(dposReportFormatTimeTypeFilter) + "\n" + 
        "    dposReportFormatDocumentFormatFilter: " + toIndentedString(dposReportFormatDocumentFormatFilter) + "\n" + 
        "    dposReportFormatTimezoneFilter: " + toIndentedString(dposReportFormatTimezoneFilter) + "\n" + 
        "    dposReportFormatI18nFilter: " + toIndentedString(dposReportFormatI18nFilter) + "\n" + 
        "    maxDposReportFormatAngleFractionalRoundingFilter: " + toIndentedString(maxDposReportFormatAngleFractionalRoundingFilter) + "\n" + 
        "    minDposReportFormatAngleFractionalRoundingFilter: " + toIndentedString(minDposReportFormatAngleFractionalRoundingFilter) + "\n" + 
        "    maxDposReportFormatDistanceFractionalRoundingFilter: " + toIndentedString(maxDposReportFormatDistanceFractionalRoundingFilter) + "\n" + 
        "    minDposReportFormatDistanceFractionalRoundingFilter: " + toIndentedString(minDposReportFormatDistanceFractionalRoundingFilter) + "\n" + 
        "    maxStateArtifactAssetsContentLengthFilter: " + toIndentedString(maxStateArtifactAssetsContentLengthFilter) + "\n" + 
        "    minStateArtifactAssetsContentLengthFilter: " + toIndentedString(minStateArtifactAssetsContentLengthFilter) + "\n" + 
        "    maxStateArtifactAssetsCountFilter: " + toIndentedString(maxStateArtifactAssetsCountFilter) + "\n" + 
        "    minStateArtifactAssetsCountFilter: " + toIndentedString(minStateArtifactAssetsCountFilter) + "\n" + 
        "    stateStatusFilter: " + toIndentedString(stateStatusFilter) + "\n" + 
        "    maxStateDurationFilter: " + toIndentedString(maxStateDurationFilter) + "\n" + 
        "    minStateDurationFilter: " + toIndentedString(minStateDurationFilter) + "\n" + 
        "    coordinateSystemSpcs83ZoneIdFilter: " + toIndentedString(coordinateSystemSpcs83ZoneIdFilter) + "\n" + 
        "    dposJobNameFilter: " + toIndentedString(dposJobNameFilter) + "\n" + 
        "    dposJobArtifactAssetNameFilter: " + toIndentedString(dposJobArtifactAssetNameFilter) + "\n" + 
        "    userFullNameFilter: " + toIndentedString(userFullNameFilter) + "\n" + 
        "}";
  }


  /**
   * Formats one field value for toString.
   */
  private String toIndentedString(Object o) {
    // The null check comes first, so o.toString() below is never called on null.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every newline, so "a\nb" becomes "a\n    b". The first line gets no
    // extra indent because the caller already wrote the key after four leading spaces.
    return o.toString().replace("\n", "\n    ");
  }

}
