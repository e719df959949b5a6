/*
 * Holds one record that Gson reads from or writes to JSON, with five nullable fields: two Long
 * identifiers, an EOAF value, a DposArtifactAssetType value and a String named urlOfGet. Each
 * field can be set through a chaining method that returns the same instance or through a plain
 * void setter. Each is read back through a getter that may return null. equals, hashCode and
 * toString all walk the same five fields in the same order, so a field added to the class must be
 * added to all three to keep equal objects hashing alike.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class GetDposReportAtrifactAssetDto {
  /**
   * Each public constant is the JSON key Gson binds to the field below it, so renaming the Java
   * field does not change the wire name. Code that builds or inspects JSON by hand can refer to
   * these constants.
   */
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Long id;

  public static final String SERIALIZED_NAME_DPOS_REPORT_ID = "dposReportId";
  @SerializedName(SERIALIZED_NAME_DPOS_REPORT_ID)
  private Long dposReportId;

  public static final String SERIALIZED_NAME_EOAF = "eoaf";
  @SerializedName(SERIALIZED_NAME_EOAF)
  private EOAF eoaf;

  public static final String SERIALIZED_NAME_ASSET_TYPE = "assetType";
  @SerializedName(SERIALIZED_NAME_ASSET_TYPE)
  private DposArtifactAssetType assetType;

  public static final String SERIALIZED_NAME_URL_OF_GET = "urlOfGet";
  @SerializedName(SERIALIZED_NAME_URL_OF_GET)
  private String urlOfGet;


  /**
   * Assigns the value and returns this so calls chain, as in new
   * GetDposReportAtrifactAssetDto().id(1L).dposReportId(2L). The other builder-style methods in
   * this class follow the same pattern.
   */
  public GetDposReportAtrifactAssetDto id(Long id) {
    
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  @Nullable
  public Long getId() {
    return id;
  }


  public void setId(Long id) {
    this.id = id;
  }


  public GetDposReportAtrifactAssetDto dposReportId(Long dposReportId) {
    
    this.dposReportId = dposReportId;
    return this;
  }

   /**
   * Get dposReportId
   * @return dposReportId
  **/
  @Nullable
  public Long getDposReportId() {
    return dposReportId;
  }


  public void setDposReportId(Long dposReportId) {
    this.dposReportId = dposReportId;
  }


  public GetDposReportAtrifactAssetDto eoaf(EOAF eoaf) {
    
    this.eoaf = eoaf;
    return this;
  }

   /**
   * Get eoaf
   * @return eoaf
  **/
  @Nullable
  public EOAF getEoaf() {
    return eoaf;
  }


  public void setEoaf(EOAF eoaf) {
    this.eoaf = eoaf;
  }


  public GetDposReportAtrifactAssetDto assetType(DposArtifactAssetType assetType) {
    
    this.assetType = assetType;
    return this;
  }

   /**
   * Get assetType
   * @return assetType
  **/
  @Nullable
  public DposArtifactAssetType getAssetType() {
    return assetType;
  }


  public void setAssetType(DposArtifactAssetType assetType) {
    this.assetType = assetType;
  }


  public GetDposReportAtrifactAssetDto urlOfGet(String urlOfGet) {
    
    this.urlOfGet = urlOfGet;
    return this;
  }

   /**
   * Get urlOfGet
   * @return urlOfGet
  **/
  @Nullable
  public String getUrlOfGet() {
    return urlOfGet;
  }


  public void setUrlOfGet(String urlOfGet) {
    this.urlOfGet = urlOfGet;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means an instance of a subclass is never
    // equal to an instance of this class, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetDposReportAtrifactAssetDto getDposReportAtrifactAssetDto = (GetDposReportAtrifactAssetDto) o;
    return Objects.equals(this.id, getDposReportAtrifactAssetDto.id) &&
        Objects.equals(this.dposReportId, getDposReportAtrifactAssetDto.dposReportId) &&
        Objects.equals(this.eoaf, getDposReportAtrifactAssetDto.eoaf) &&
        Objects.equals(this.assetType, getDposReportAtrifactAssetDto.assetType) &&
        Objects.equals(this.urlOfGet, getDposReportAtrifactAssetDto.urlOfGet);
  }

  @Override
  public int hashCode() {
    // Objects.hash counts 0 for each null field, so an instance with all five fields unset hashes
    // to 31 to the fifth power, 28629151.
    return Objects.hash(id, dposReportId, eoaf, assetType, urlOfGet);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetDposReportAtrifactAssetDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    dposReportId: ").append(toIndentedString(dposReportId)).append("\n");
    sb.append("    eoaf: ").append(toIndentedString(eoaf)).append("\n");
    sb.append("    assetType: ").append(toIndentedString(assetType)).append("\n");
    sb.append("    urlOfGet: ").append(toIndentedString(urlOfGet)).append("\n");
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
    // Nested values whose toString spans several lines, such as another model object, get four
    // extra spaces after each line break so they line up under their field name.
    return o.toString().replace("\n", "\n    ");
  }

}
