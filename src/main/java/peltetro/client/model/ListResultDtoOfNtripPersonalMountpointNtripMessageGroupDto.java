/*
 * Holds a list of message groups under the JSON key "items"; the fluent and plain setters both
 * store the list, and equality and hashing compare the lists.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * List of message groups.
 */
public class ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto {

  public static final String SERIALIZED_NAME_ITEMS = "items";
  @SerializedName(SERIALIZED_NAME_ITEMS)
  private List<NtripPersonalMountpointNtripMessageGroupDto> items;

  /**
   * Keeps the caller's list reference rather than a copy, then returns this so calls chain.
   */
  public ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto items(List<NtripPersonalMountpointNtripMessageGroupDto> items) {
    this.items = items;
    return this;
  }

  public List<NtripPersonalMountpointNtripMessageGroupDto> getItems() {
    return items;
  }

  public void setItems(List<NtripPersonalMountpointNtripMessageGroupDto> items) {
    this.items = items;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      // getClass rather than instanceof, so a subclass instance is never equal even with the same
      // items.
      return false;
    }
    ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto other = (ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto) o;
    // Element-by-element comparison in order; null items equals only null items, not an empty
    // list.
    return Objects.equals(this.items, other.items);
  }

  @Override
  public int hashCode() {
    return Objects.hash(items);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto {\n");
    // Prints the list through its own toString, or null when unset.
    sb.append("    items: ").append(items).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
