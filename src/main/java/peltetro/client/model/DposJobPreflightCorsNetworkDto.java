/*
 * Carries two entity-reference identifiers and two name strings, which Gson maps to the JSON keys
 * held in the SERIALIZED_NAME_ constants. Values are set through chaining methods or setters and
 * read back through getters, and equals, hashCode and toString all work over the same four fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DposJobPreflightCorsNetworkDto {
  public static final String SERIALIZED_NAME_ID = "id";
  /**
   * The explicit null initializers match Java's default for object fields, so a new instance and
   * an object read from JSON without this key both hold null.
   */
  @SerializedName(SERIALIZED_NAME_ID)
  private EntityReferenceIdentifier id = null;

  public static final String SERIALIZED_NAME_COORDINATE_SYSTEM_ID = "coordinateSystemId";
  @SerializedName(SERIALIZED_NAME_COORDINATE_SYSTEM_ID)
  private EntityReferenceIdentifier coordinateSystemId = null;

  public static final String SERIALIZED_NAME_DISPLAY_NAME = "displayName";
  @SerializedName(SERIALIZED_NAME_DISPLAY_NAME)
  private String displayName;

  public static final String SERIALIZED_NAME_SYSTEM_NAME = "systemName";
  @SerializedName(SERIALIZED_NAME_SYSTEM_NAME)
  private String systemName;


  /**
   * Stores the reference and returns this same instance, so calls chain.
   */
  public DposJobPreflightCorsNetworkDto id(EntityReferenceIdentifier id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  @javax.annotation.Nullable
  public EntityReferenceIdentifier getId() {
    return id;
  }

  public void setId(EntityReferenceIdentifier id) {
    this.id = id;
  }


  public DposJobPreflightCorsNetworkDto coordinateSystemId(EntityReferenceIdentifier coordinateSystemId) {
    this.coordinateSystemId = coordinateSystemId;
    return this;
  }

   /**
   * Get coordinateSystemId
   * @return coordinateSystemId
  **/
  @javax.annotation.Nullable
  public EntityReferenceIdentifier getCoordinateSystemId() {
    return coordinateSystemId;
  }

  public void setCoordinateSystemId(EntityReferenceIdentifier coordinateSystemId) {
    this.coordinateSystemId = coordinateSystemId;
  }


  public DposJobPreflightCorsNetworkDto displayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

   /**
   * Get displayName
   * @return displayName
  **/
  @javax.annotation.Nullable
  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }


  public DposJobPreflightCorsNetworkDto systemName(String systemName) {
    this.systemName = systemName;
    return this;
  }

   /**
   * Get systemName
   * @return systemName
  **/
  @javax.annotation.Nullable
  public String getSystemName() {
    return systemName;
  }

  public void setSystemName(String systemName) {
    this.systemName = systemName;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Using getClass() means a subclass instance never compares equal to this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposJobPreflightCorsNetworkDto dposJobPreflightCorsNetworkDto = (DposJobPreflightCorsNetworkDto) o;
    // Objects.equals treats two nulls as equal, and for the identifier fields the result depends
    // on whatever equality EntityReferenceIdentifier defines.
    return Objects.equals(this.id, dposJobPreflightCorsNetworkDto.id) &&
        Objects.equals(this.coordinateSystemId, dposJobPreflightCorsNetworkDto.coordinateSystemId) &&
        Objects.equals(this.displayName, dposJobPreflightCorsNetworkDto.displayName) &&
        Objects.equals(this.systemName, dposJobPreflightCorsNetworkDto.systemName);
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, so objects that compare equal always hash the same.
    return Objects.hash(id, coordinateSystemId, displayName, systemName);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposJobPreflightCorsNetworkDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    coordinateSystemId: ").append(toIndentedString(coordinateSystemId)).append("\n");
    sb.append("    displayName: ").append(toIndentedString(displayName)).append("\n");
    sb.append("    systemName: ").append(toIndentedString(systemName)).append("\n");
    sb.append("}");
    return sb.toString();
  }


  /**
   * Returns "null" for null and indents every line after the first by four spaces, so nested
   * identifiers print aligned under their field label.
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
