/*
 * Holds one nullable Long id under the JSON key "id", with a chaining setter and value equality on
 * that id.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * An entity id.
 */
public class EntityDtoOfInt64 {

  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Long id;

  /**
   * Returns this so calls can chain, for example new EntityDtoOfInt64().id(5L).
   */
  public EntityDtoOfInt64 id(Long id) {
    this.id = id;
    return this;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass means a subclass instance never equals a base instance, even when the ids
    // match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EntityDtoOfInt64 other = (EntityDtoOfInt64) o;
    // Two instances whose ids are both null count as equal.
    return Objects.equals(this.id, other.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class EntityDtoOfInt64 {\n");
    sb.append("    id: ").append(id).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
