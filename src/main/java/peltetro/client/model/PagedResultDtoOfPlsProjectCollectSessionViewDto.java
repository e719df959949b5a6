/*
 * Holds one page of collect sessions under "items" plus a total count under "totalCount". The two
 * fields are set independently, so totalCount is not derived from items and may exceed the page
 * size. Equality, hashing and toString all cover both fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * One page of collect sessions and the total count.
 */
public class PagedResultDtoOfPlsProjectCollectSessionViewDto {

  public static final String SERIALIZED_NAME_TOTAL_COUNT = "totalCount";
  @SerializedName(SERIALIZED_NAME_TOTAL_COUNT)
  private Long totalCount;

  public static final String SERIALIZED_NAME_ITEMS = "items";
  @SerializedName(SERIALIZED_NAME_ITEMS)
  private List<PlsProjectCollectSessionViewDto> items;

  /**
   * Stores the count as given, null included, and returns this so calls chain.
   */
  public PagedResultDtoOfPlsProjectCollectSessionViewDto totalCount(Long totalCount) {
    this.totalCount = totalCount;
    return this;
  }

  public Long getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(Long totalCount) {
    this.totalCount = totalCount;
  }

  /**
   * Keeps the caller's list reference, so later changes to that list show through getItems.
   */
  public PagedResultDtoOfPlsProjectCollectSessionViewDto items(List<PlsProjectCollectSessionViewDto> items) {
    this.items = items;
    return this;
  }

  public List<PlsProjectCollectSessionViewDto> getItems() {
    return items;
  }

  public void setItems(List<PlsProjectCollectSessionViewDto> items) {
    this.items = items;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      // getClass rather than instanceof, so a subclass instance never counts as equal.
      return false;
    }
    PagedResultDtoOfPlsProjectCollectSessionViewDto other = (PagedResultDtoOfPlsProjectCollectSessionViewDto) o;
    // Both fields must match; null equals only null, so a null list differs from an empty one.
    return Objects.equals(this.totalCount, other.totalCount) &&
        Objects.equals(this.items, other.items);
  }

  @Override
  public int hashCode() {
    // Objects.hash combines both fields, keeping the hash consistent with equals.
    return Objects.hash(totalCount, items);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PagedResultDtoOfPlsProjectCollectSessionViewDto {\n");
    sb.append("    totalCount: ").append(totalCount).append("\n");
    sb.append("    items: ").append(items).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
