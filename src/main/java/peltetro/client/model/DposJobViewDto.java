/*
 * Carries a job record for display: a numeric id, an EOAF value, the nested DposJobDto and a
 * user's full name, each mapped by Gson to the JSON key in its SERIALIZED_NAME constant. All four
 * fields may be null, and the fluent methods set a field and return the same instance for
 * chaining. equals and hashCode both use all four fields, so two views with the same id but
 * different names are not equal.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DposJobViewDto {
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Long id;

  public static final String SERIALIZED_NAME_EOAF = "eoaf";
  @SerializedName(SERIALIZED_NAME_EOAF)
  private EOAF eoaf;

  public static final String SERIALIZED_NAME_DPOS_JOB = "dposJob";
  @SerializedName(SERIALIZED_NAME_DPOS_JOB)
  private DposJobDto dposJob = null;

  public static final String SERIALIZED_NAME_USER_FULL_NAME = "userFullName";
  @SerializedName(SERIALIZED_NAME_USER_FULL_NAME)
  private String userFullName;


  /**
   * The Long wrapper lets the id be absent; equals compares it by value through Objects.equals, so
   * two separately boxed ids of 42 still match.
   */
  public DposJobViewDto id(Long id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  @javax.annotation.Nullable
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }


  public DposJobViewDto eoaf(EOAF eoaf) {
    this.eoaf = eoaf;
    return this;
  }

   /**
   * Get eoaf
   * @return eoaf
  **/
  @javax.annotation.Nullable
  public EOAF getEoaf() {
    return eoaf;
  }

  public void setEoaf(EOAF eoaf) {
    this.eoaf = eoaf;
  }


  public DposJobViewDto dposJob(DposJobDto dposJob) {
    this.dposJob = dposJob;
    return this;
  }

   /**
   * Get dposJob
   * @return dposJob
  **/
  @javax.annotation.Nullable
  public DposJobDto getDposJob() {
    return dposJob;
  }

  public void setDposJob(DposJobDto dposJob) {
    this.dposJob = dposJob;
  }


  public DposJobViewDto userFullName(String userFullName) {
    this.userFullName = userFullName;
    return this;
  }

   /**
   * User Full Name
   * @return userFullName
  **/
  @javax.annotation.Nullable
  public String getUserFullName() {
    return userFullName;
  }

  public void setUserFullName(String userFullName) {
    this.userFullName = userFullName;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposJobViewDto dposJobViewDto = (DposJobViewDto) o;
    return Objects.equals(this.id, dposJobViewDto.id) &&
        Objects.equals(this.eoaf, dposJobViewDto.eoaf) &&
        Objects.equals(this.dposJob, dposJobViewDto.dposJob) &&
        Objects.equals(this.userFullName, dposJobViewDto.userFullName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, eoaf, dposJob, userFullName);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposJobViewDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    eoaf: ").append(toIndentedString(eoaf)).append("\n");
    // A nested dposJob's multi-line toString is re-indented by toIndentedString, so its fields
    // appear one level deeper under the dposJob label.
    sb.append("    dposJob: ").append(toIndentedString(dposJob)).append("\n");
    sb.append("    userFullName: ").append(toIndentedString(userFullName)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null prints as the literal null, so an unset field still produces a line such as "    id:
    // null".
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
