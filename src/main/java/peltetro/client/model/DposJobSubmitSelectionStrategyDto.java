/*
 * Describes which source assets a job should use: a strategy code plus three lists of identifiers,
 * one of Long and two of UUID, serialized by Gson under the keys declared beside each field. The
 * lists start empty and can be replaced wholesale through the fluent methods and setters, or grown
 * one element at a time through the add...Item methods, which recreate a list that has been set to
 * null. The getters hand back the stored list itself, so changes made through it show up in this
 * object, and equals, hashCode and toString all cover the same four fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class DposJobSubmitSelectionStrategyDto {
  public static final String SERIALIZED_NAME_SELECTION_STRATEGY = "selectionStrategy";
  /**
   * Serialized through the enum's adapter, so PlsProject goes out as the integer 1 rather than as
   * its name.
   */
  @SerializedName(SERIALIZED_NAME_SELECTION_STRATEGY)
  private DposJobSubmitSelectionStrategy selectionStrategy;

  public static final String SERIALIZED_NAME_ASSETS_CONTAINER_ID = "assetsContainerId";
  /**
   * Starts as an empty list, so iteration and add calls work on a new object; a null assigned
   * later replaces it.
   */
  @SerializedName(SERIALIZED_NAME_ASSETS_CONTAINER_ID)
  private List<Long> assetsContainerId = new ArrayList<>();

  public static final String SERIALIZED_NAME_RESTRICTED_BASE_IDS = "restrictedBaseIds";
  @SerializedName(SERIALIZED_NAME_RESTRICTED_BASE_IDS)
  private List<UUID> restrictedBaseIds = new ArrayList<>();

  public static final String SERIALIZED_NAME_RESTRICTED_COMM_IDS = "restrictedCommIds";
  @SerializedName(SERIALIZED_NAME_RESTRICTED_COMM_IDS)
  private List<UUID> restrictedCommIds = new ArrayList<>();


  public DposJobSubmitSelectionStrategyDto selectionStrategy(DposJobSubmitSelectionStrategy selectionStrategy) {
    this.selectionStrategy = selectionStrategy;
    return this;
  }

   /**
   * Get selectionStrategy
   * @return selectionStrategy
  **/
  @javax.annotation.Nullable
  public DposJobSubmitSelectionStrategy getSelectionStrategy() {
    return selectionStrategy;
  }

  public void setSelectionStrategy(DposJobSubmitSelectionStrategy selectionStrategy) {
    this.selectionStrategy = selectionStrategy;
  }


  public DposJobSubmitSelectionStrategyDto assetsContainerId(List<Long> assetsContainerId) {
    // Stores the caller's list by reference without copying, so later addAssetsContainerIdItem
    // calls append to that same list, and a fixed-size or unmodifiable list passed here makes
    // those calls throw UnsupportedOperationException.
    this.assetsContainerId = assetsContainerId;
    return this;
  }

  public DposJobSubmitSelectionStrategyDto addAssetsContainerIdItem(Long assetsContainerIdItem) {
    // Recreates the list only when it is null; otherwise the element is appended to the stored
    // list with duplicates kept, e.g. adding 5 to [5, 5] gives [5, 5, 5].
    if (this.assetsContainerId == null) {
      this.assetsContainerId = new ArrayList<>();
    }
    this.assetsContainerId.add(assetsContainerIdItem);
    return this;
  }

   /**
   * Get assetsContainerId
   * @return assetsContainerId
  **/
  @javax.annotation.Nullable
  public List<Long> getAssetsContainerId() {
    // Returns the live list, not a copy, so adding to the result changes this object and its
    // equals and hashCode results.
    return assetsContainerId;
  }

  public void setAssetsContainerId(List<Long> assetsContainerId) {
    this.assetsContainerId = assetsContainerId;
  }


  public DposJobSubmitSelectionStrategyDto restrictedBaseIds(List<UUID> restrictedBaseIds) {
    this.restrictedBaseIds = restrictedBaseIds;
    return this;
  }

  public DposJobSubmitSelectionStrategyDto addRestrictedBaseIdsItem(UUID restrictedBaseIdsItem) {
    if (this.restrictedBaseIds == null) {
      this.restrictedBaseIds = new ArrayList<>();
    }
    this.restrictedBaseIds.add(restrictedBaseIdsItem);
    return this;
  }

   /**
   * Get restrictedBaseIds
   * @return restrictedBaseIds
  **/
  @javax.annotation.Nullable
  public List<UUID> getRestrictedBaseIds() {
    return restrictedBaseIds;
  }

  public void setRestrictedBaseIds(List<UUID> restrictedBaseIds) {
    this.restrictedBaseIds = restrictedBaseIds;
  }


  public DposJobSubmitSelectionStrategyDto restrictedCommIds(List<UUID> restrictedCommIds) {
    this.restrictedCommIds = restrictedCommIds;
    return this;
  }

  public DposJobSubmitSelectionStrategyDto addRestrictedCommIdsItem(UUID restrictedCommIdsItem) {
    if (this.restrictedCommIds == null) {
      this.restrictedCommIds = new ArrayList<>();
    }
    this.restrictedCommIds.add(restrictedCommIdsItem);
    return this;
  }

   /**
   * Get restrictedCommIds
   * @return restrictedCommIds
  **/
  @javax.annotation.Nullable
  public List<UUID> getRestrictedCommIds() {
    return restrictedCommIds;
  }

  public void setRestrictedCommIds(List<UUID> restrictedCommIds) {
    this.restrictedCommIds = restrictedCommIds;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposJobSubmitSelectionStrategyDto dposJobSubmitSelectionStrategyDto = (DposJobSubmitSelectionStrategyDto) o;
    // List.equals is order-sensitive and tells empty from null, so [1, 2] and [2, 1] differ, as do
    // an empty list and a list set to null.
    return Objects.equals(this.selectionStrategy, dposJobSubmitSelectionStrategyDto.selectionStrategy) &&
        Objects.equals(this.assetsContainerId, dposJobSubmitSelectionStrategyDto.assetsContainerId) &&
        Objects.equals(this.restrictedBaseIds, dposJobSubmitSelectionStrategyDto.restrictedBaseIds) &&
        Objects.equals(this.restrictedCommIds, dposJobSubmitSelectionStrategyDto.restrictedCommIds);
  }

  @Override
  public int hashCode() {
    // Uses the lists' own hash codes, which change as elements are added, so an instance changed
    // after being put in a hash set may no longer be found there.
    return Objects.hash(selectionStrategy, assetsContainerId, restrictedBaseIds, restrictedCommIds);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposJobSubmitSelectionStrategyDto {\n");
    sb.append("    selectionStrategy: ").append(toIndentedString(selectionStrategy)).append("\n");
    sb.append("    assetsContainerId: ").append(toIndentedString(assetsContainerId)).append("\n");
    sb.append("    restrictedBaseIds: ").append(toIndentedString(restrictedBaseIds)).append("\n");
    sb.append("    restrictedCommIds: ").append(toIndentedString(restrictedCommIds)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Lists print on one line as [a, b] and the strategy prints as its integer code through the
    // enum's toString, so for these fields the replace leaves the text unchanged.
    return o.toString().replace("\n", "\n    ");
  }

}
