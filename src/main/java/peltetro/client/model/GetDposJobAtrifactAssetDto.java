/*
 * Describes one asset tied to a job: two Long ids, an EOAF value, a DposArtifactAssetType and a
 * string kept under urlOfGet, each mapped by Gson to the JSON key in its public constant. All
 * fields are optional and start null, and they are set through chaining methods that return this
 * or through plain setters. equals and hashCode use all five fields, id included, so two instances
 * with the same id but a different urlOfGet are not equal.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * DPOS job artifact asset dto.
 */


public class GetDposJobAtrifactAssetDto {
  /**
   * The id is a boxed Long rather than a long, so it can be absent and read back as null; unboxing
   * a null getId into a long throws NullPointerException.
   */
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Long id;

  /**
   * Stored as given, because this class does no lookup or check on the job id.
   */
  public static final String SERIALIZED_NAME_DPOS_JOB_ID = "dposJobId";
  @SerializedName(SERIALIZED_NAME_DPOS_JOB_ID)
  private Long dposJobId;

  public static final String SERIALIZED_NAME_EOAF = "eoaf";
  @SerializedName(SERIALIZED_NAME_EOAF)
  private EOAF eoaf;

  public static final String SERIALIZED_NAME_ASSET_TYPE = "assetType";
  @SerializedName(SERIALIZED_NAME_ASSET_TYPE)
  private DposArtifactAssetType assetType;

  public static final String SERIALIZED_NAME_URL_OF_GET = "urlOfGet";
  @SerializedName(SERIALIZED_NAME_URL_OF_GET)
  private String urlOfGet;

  public GetDposJobAtrifactAssetDto id(Long id) {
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

  public GetDposJobAtrifactAssetDto dposJobId(Long dposJobId) {
    this.dposJobId = dposJobId;
    return this;
  }

  /**
   * Get dposJobId
   * @return dposJobId
   **/
  @Nullable
  public Long getDposJobId() {
    return dposJobId;
  }

  public void setDposJobId(Long dposJobId) {
    this.dposJobId = dposJobId;
  }

  /**
   * The EOAF value is kept by reference, so its equality and printing follow its own class.
   */
  public GetDposJobAtrifactAssetDto eoaf(EOAF eoaf) {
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

  public GetDposJobAtrifactAssetDto assetType(DposArtifactAssetType assetType) {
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

  /**
   * The string is stored exactly as given, with no check on its form.
   */
  public GetDposJobAtrifactAssetDto urlOfGet(String urlOfGet) {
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
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetDposJobAtrifactAssetDto getDposJobAtrifactAssetDto = (GetDposJobAtrifactAssetDto) o;
    // All five fields must match. Long values compare by value through equals, so two separately
    // boxed 1000L ids are equal here even though == on them could be false.
    return Objects.equals(this.id, getDposJobAtrifactAssetDto.id) &&
        Objects.equals(this.dposJobId, getDposJobAtrifactAssetDto.dposJobId) &&
        Objects.equals(this.eoaf, getDposJobAtrifactAssetDto.eoaf) &&
        Objects.equals(this.assetType, getDposJobAtrifactAssetDto.assetType) &&
        Objects.equals(this.urlOfGet, getDposJobAtrifactAssetDto.urlOfGet);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields as equals, so equal assets hash alike.
    return Objects.hash(id, dposJobId, eoaf, assetType, urlOfGet);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetDposJobAtrifactAssetDto {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    dposJobId: ").append(toIndentedString(dposJobId)).append("\n");
    sb.append("    eoaf: ").append(toIndentedString(eoaf)).append("\n");
    sb.append("    assetType: ").append(toIndentedString(assetType)).append("\n");
    // The string prints raw, without quotes, so a null urlOfGet shows as the word null, which
    // looks the same as a string holding that text.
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
    return o.toString().replace("\n", "\n    ");
  }

}
