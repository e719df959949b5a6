/*
 * Holds a list of capability samples under the JSON key "items", with a chaining setter and
 * equality that compares the lists.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * List of capability samples.
 */
public class ListResultDtoOfApiCapabilitiesSampleDto {

  public static final String SERIALIZED_NAME_ITEMS = "items";
  @SerializedName(SERIALIZED_NAME_ITEMS)
  private List<ApiCapabilitiesSampleDto> items;

  /**
   * Stores the given list reference itself, so later changes to that list show through getItems.
   */
  public ListResultDtoOfApiCapabilitiesSampleDto items(List<ApiCapabilitiesSampleDto> items) {
    this.items = items;
    return this;
  }

  public List<ApiCapabilitiesSampleDto> getItems() {
    return items;
  }

  public void setItems(List<ApiCapabilitiesSampleDto> items) {
    this.items = items;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ListResultDtoOfApiCapabilitiesSampleDto other = (ListResultDtoOfApiCapabilitiesSampleDto) o;
    // Lists compare element by element in order; a null list equals only another null list, not an
    // empty one.
    return Objects.equals(this.items, other.items);
  }

  @Override
  public int hashCode() {
    return Objects.hash(items);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ListResultDtoOfApiCapabilitiesSampleDto {\n");
    // Appending the list uses its own toString, and prints null when no list is set.
    sb.append("    items: ").append(items).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
