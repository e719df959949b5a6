/*
 * Bundles a collect session record with an id, an EOAF value, a project name and a user full name
 * into one Gson-mapped, mutable bean. Fluent methods assign and return this, setters assign
 * without returning, and getters may return null. equals, hashCode and toString cover all five
 * fields and delegate to the wrapped session's own methods for its part.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * PlsProjectCollectSessionViewDto
 */
public class PlsProjectCollectSessionViewDto {
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName("id")
  private Long id;

  public static final String SERIALIZED_NAME_EOAF = "eoaf";
  /**
   * EOAF is mapped through its own type; this class only stores it and passes it to equals,
   * hashCode and toString.
   */
  @SerializedName("eoaf")
  private EOAF eoaf;

  public static final String SERIALIZED_NAME_PLS_PROJECT_COLLECT_SESSION = "plsProjectCollectSession";
  /**
   * Gson fills this nested DTO from a JSON object, and the explicit null equals the default, so a
   * new view holds no session.
   */
  @SerializedName("plsProjectCollectSession")
  private PlsProjectCollectSessionDto plsProjectCollectSession = null;

  public static final String SERIALIZED_NAME_PLS_PROJECT_NAME = "plsProjectName";
  @SerializedName("plsProjectName")
  private String plsProjectName;

  public static final String SERIALIZED_NAME_USER_FULL_NAME = "userFullName";
  @SerializedName("userFullName")
  private String userFullName;

  public PlsProjectCollectSessionViewDto id(Long id) {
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


  public PlsProjectCollectSessionViewDto eoaf(EOAF eoaf) {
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
   * Stores the passed reference rather than a copy, so later changes to that session show through
   * this view and alter its equals and hashCode results.
   */
  public PlsProjectCollectSessionViewDto plsProjectCollectSession(PlsProjectCollectSessionDto plsProjectCollectSession) {
    this.plsProjectCollectSession = plsProjectCollectSession;
    return this;
  }

   /**
   * Get plsProjectCollectSession
   * @return plsProjectCollectSession
  **/
  @Nullable
  public PlsProjectCollectSessionDto getPlsProjectCollectSession() {
    // May return null when no session was set or the JSON lacked the key.
    return plsProjectCollectSession;
  }

  public void setPlsProjectCollectSession(PlsProjectCollectSessionDto plsProjectCollectSession) {
    this.plsProjectCollectSession = plsProjectCollectSession;
  }


  public PlsProjectCollectSessionViewDto plsProjectName(String plsProjectName) {
    this.plsProjectName = plsProjectName;
    return this;
  }

   /**
   * Get plsProjectName
   * @return plsProjectName
  **/
  @Nullable
  public String getPlsProjectName() {
    return plsProjectName;
  }

  public void setPlsProjectName(String plsProjectName) {
    this.plsProjectName = plsProjectName;
  }


  public PlsProjectCollectSessionViewDto userFullName(String userFullName) {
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
    // Compares runtime classes, so a subclass instance is never equal to this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PlsProjectCollectSessionViewDto plsProjectCollectSessionViewDto = (PlsProjectCollectSessionViewDto) o;
    // The wrapped session is compared with its own equals, which checks all of its fields, so two
    // views differ if any nested field differs.
    return Objects.equals(this.id, plsProjectCollectSessionViewDto.id) &&
        Objects.equals(this.eoaf, plsProjectCollectSessionViewDto.eoaf) &&
        Objects.equals(this.plsProjectCollectSession, plsProjectCollectSessionViewDto.plsProjectCollectSession) &&
        Objects.equals(this.plsProjectName, plsProjectCollectSessionViewDto.plsProjectName) &&
        Objects.equals(this.userFullName, plsProjectCollectSessionViewDto.userFullName);
  }

  @Override
  public int hashCode() {
    // Mixes in the nested session's hashCode, so mutating that session after storing this view in
    // a HashSet or HashMap leaves the view under a stale hash.
    return Objects.hash(id, eoaf, plsProjectCollectSession, plsProjectName, userFullName);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PlsProjectCollectSessionViewDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    eoaf: ").append(toIndentedString(eoaf)).append("\n");
    // The nested session's multi-line dump is indented four more spaces so its fields sit under
    // this label.
    sb.append("    plsProjectCollectSession: ").append(toIndentedString(plsProjectCollectSession)).append("\n");
    sb.append("    plsProjectName: ").append(toIndentedString(plsProjectName)).append("\n");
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
    // Returns "null" for a missing value and otherwise pushes each line after the first right by
    // four spaces.
    return o.toString().replace("\n", "\n    ");
  }

}
