/*
 * Wraps a PlsProjectDto together with an id, an EOAF value and a user full name as a mutable bean
 * that Gson maps by @SerializedName keys. Chained fluent methods or setters fill the fields,
 * getters may return null, and equals, hashCode and toString each cover all four fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * PlsProjectViewDto
 */
public class PlsProjectViewDto {
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName("id")
  private Long id;

  public static final String SERIALIZED_NAME_EOAF = "eoaf";
  @SerializedName("eoaf")
  private EOAF eoaf;

  public static final String SERIALIZED_NAME_PLS_PROJECT = "plsProject";
  /**
   * Nested project DTO that Gson fills from a JSON object; it starts null, like every other field
   * here.
   */
  @SerializedName("plsProject")
  private PlsProjectDto plsProject = null;

  public static final String SERIALIZED_NAME_USER_FULL_NAME = "userFullName";
  @SerializedName("userFullName")
  private String userFullName;

  public PlsProjectViewDto id(Long id) {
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


  public PlsProjectViewDto eoaf(EOAF eoaf) {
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


  /**
   * Keeps the given reference itself, so later changes to that project object show through this
   * view and change its equality and hash.
   */
  public PlsProjectViewDto plsProject(PlsProjectDto plsProject) {
    this.plsProject = plsProject;
    return this;
  }

   /**
   * Get plsProject
   * @return plsProject
  **/
  @Nullable
  public PlsProjectDto getPlsProject() {
    return plsProject;
  }

  public void setPlsProject(PlsProjectDto plsProject) {
    this.plsProject = plsProject;
  }


  public PlsProjectViewDto userFullName(String userFullName) {
    this.userFullName = userFullName;
    return this;
  }

   /**
   * Get userFullName
   * @return userFullName
  **/
  @Nullable
  public String getUserFullName() {
    return userFullName;
  }

  public void setUserFullName(String userFullName) {
    this.userFullName = userFullName;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      // The getClass() check means subclass instances never compare equal to this class.
      return false;
    }
    PlsProjectViewDto plsProjectViewDto = (PlsProjectViewDto) o;
    return Objects.equals(this.id, plsProjectViewDto.id) &&
        Objects.equals(this.eoaf, plsProjectViewDto.eoaf) &&
        Objects.equals(this.plsProject, plsProjectViewDto.plsProject) &&
        Objects.equals(this.userFullName, plsProjectViewDto.userFullName);
  }

  @Override
  public int hashCode() {
    // Includes the nested project's hash, so mutating it after this view is used as a hash key
    // leaves the view under a stale hash.
    return Objects.hash(id, eoaf, plsProject, userFullName);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PlsProjectViewDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    eoaf: ").append(toIndentedString(eoaf)).append("\n");
    // The project's multi-line output is indented four more spaces so it nests under its label.
    sb.append("    plsProject: ").append(toIndentedString(plsProject)).append("\n");
    sb.append("    userFullName: ").append(toIndentedString(userFullName)).append("\n");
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
    // Replacing each newline with a newline plus four spaces indents every line but the first,
    // since the label precedes it.
    return o.toString().replace("\n", "\n    ");
  }

}
