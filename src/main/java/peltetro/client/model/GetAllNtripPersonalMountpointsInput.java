/*
 * Holds the request values for listing personal mountpoints as a Gson-mapped bean. Each private
 * field is bound through @SerializedName to the JSON key in the public constant just above it, so
 * renaming a Java field leaves the wire format unchanged, while editing a constant changes it.
 * Callers fill fields with chainable methods that set one field and return this, or with plain
 * void setters; both write the same field, so the last call wins. Every field may be null, and
 * only mountpointTypes starts non-null, as an empty list. equals, hashCode and toString all read
 * the same eleven fields, so a new field must be added to all three.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * GetAllNtripPersonalMountpointsInput
 */
public class GetAllNtripPersonalMountpointsInput {
  /**
   * Each SERIALIZED_NAME_ constant is the exact JSON key for the field two lines below it. The
   * annotation reads the constant, so it must stay a compile-time constant string.
   */
  public static final String SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID = "ntripMessageGroupId";
  @SerializedName(SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID)
  private Integer ntripMessageGroupId;

  public static final String SERIALIZED_NAME_FORMAT_FAMILY_FILTER = "formatFamilyFilter";
  @SerializedName(SERIALIZED_NAME_FORMAT_FAMILY_FILTER)
  private NtripFormatFamily formatFamilyFilter;

  public static final String SERIALIZED_NAME_FORMAT_NAME_FILTER = "formatNameFilter";
  @SerializedName(SERIALIZED_NAME_FORMAT_NAME_FILTER)
  private String formatNameFilter;

  public static final String SERIALIZED_NAME_MOUNTPOINT_TYPES = "mountpointTypes";
  /**
   * Starts as an empty list rather than null, so a fresh instance sends an empty array under this
   * key. equals treats it as different from an instance whose list was set to null.
   */
  @SerializedName(SERIALIZED_NAME_MOUNTPOINT_TYPES)
  private List<NtripMountpointType> mountpointTypes = new ArrayList<>();

  public static final String SERIALIZED_NAME_POSITION_FILTER = "positionFilter";
  /**
   * The explicit null initializer has the same effect as leaving it out. With Gson's default
   * settings, a null field is omitted from the JSON.
   */
  @SerializedName(SERIALIZED_NAME_POSITION_FILTER)
  private Coordinates positionFilter = null;

  public static final String SERIALIZED_NAME_RANGE_FILTER = "rangeFilter";
  @SerializedName(SERIALIZED_NAME_RANGE_FILTER)
  private Integer rangeFilter;

  public static final String SERIALIZED_NAME_NAME_FILTER = "nameFilter";
  @SerializedName(SERIALIZED_NAME_NAME_FILTER)
  private String nameFilter;

  public static final String SERIALIZED_NAME_PUBLIC_FILTER = "publicFilter";
  @SerializedName(SERIALIZED_NAME_PUBLIC_FILTER)
  private Boolean publicFilter;

  public static final String SERIALIZED_NAME_OWNED_FILTER = "ownedFilter";
  @SerializedName(SERIALIZED_NAME_OWNED_FILTER)
  private Boolean ownedFilter;

  public static final String SERIALIZED_NAME_ONLINE_FILTER = "onlineFilter";
  @SerializedName(SERIALIZED_NAME_ONLINE_FILTER)
  private Boolean onlineFilter;

  public static final String SERIALIZED_NAME_SORTING = "sorting";
  @SerializedName(SERIALIZED_NAME_SORTING)
  private String sorting;


  /**
   * Chainable form of the setter: it assigns the field and returns this. For example, new
   * GetAllNtripPersonalMountpointsInput().ntripMessageGroupId(5).nameFilter("x") builds the object
   * in one expression and leaves every other field at its initial value.
   */
  public GetAllNtripPersonalMountpointsInput ntripMessageGroupId(Integer ntripMessageGroupId) {
    this.ntripMessageGroupId = ntripMessageGroupId;
    return this;
  }

   /**
   * Get ntripMessageGroupId
   * @return ntripMessageGroupId
  **/
  @javax.annotation.Nullable
  public Integer getNtripMessageGroupId() {
    return ntripMessageGroupId;
  }


  public void setNtripMessageGroupId(Integer ntripMessageGroupId) {
    this.ntripMessageGroupId = ntripMessageGroupId;
  }


  public GetAllNtripPersonalMountpointsInput formatFamilyFilter(NtripFormatFamily formatFamilyFilter) {
    this.formatFamilyFilter = formatFamilyFilter;
    return this;
  }

   /**
   * Get formatFamilyFilter
   * @return formatFamilyFilter
  **/
  @javax.annotation.Nullable
  public NtripFormatFamily getFormatFamilyFilter() {
    return formatFamilyFilter;
  }


  public void setFormatFamilyFilter(NtripFormatFamily formatFamilyFilter) {
    this.formatFamilyFilter = formatFamilyFilter;
  }


  public GetAllNtripPersonalMountpointsInput formatNameFilter(String formatNameFilter) {
    this.formatNameFilter = formatNameFilter;
    return this;
  }

   /**
   * Get formatNameFilter
   * @return formatNameFilter
  **/
  @javax.annotation.Nullable
  public String getFormatNameFilter() {
    return formatNameFilter;
  }


  public void setFormatNameFilter(String formatNameFilter) {
    this.formatNameFilter = formatNameFilter;
  }


  /**
   * Stores the caller's list reference as is, without copying, so later changes to that list show
   * up here and in equals and hashCode. Passing null is allowed; a later addMountpointTypesItem
   * call then starts a new list.
   */
  public GetAllNtripPersonalMountpointsInput mountpointTypes(List<NtripMountpointType> mountpointTypes) {
    this.mountpointTypes = mountpointTypes;
    return this;
  }

  /**
   * Appends one item, first creating an ArrayList if the field is null; a null item is added as
   * is. If the field holds a list passed in through mountpointTypes or setMountpointTypes, that
   * list is modified in place, and an unmodifiable one makes add throw
   * UnsupportedOperationException.
   */
  public GetAllNtripPersonalMountpointsInput addMountpointTypesItem(NtripMountpointType mountpointTypesItem) {
    if (this.mountpointTypes == null) {
      this.mountpointTypes = new ArrayList<>();
    }
    this.mountpointTypes.add(mountpointTypesItem);
    return this;
  }

   /**
   * Get mountpointTypes
   * @return mountpointTypes
  **/
  @javax.annotation.Nullable
  public List<NtripMountpointType> getMountpointTypes() {
    // Returns the live list rather than a copy, so a caller that modifies it changes this object.
    return mountpointTypes;
  }


  public void setMountpointTypes(List<NtripMountpointType> mountpointTypes) {
    this.mountpointTypes = mountpointTypes;
  }


  public GetAllNtripPersonalMountpointsInput positionFilter(Coordinates positionFilter) {
    this.positionFilter = positionFilter;
    return this;
  }

   /**
   * Get positionFilter
   * @return positionFilter
  **/
  @javax.annotation.Nullable
  public Coordinates getPositionFilter() {
    return positionFilter;
  }


  public void setPositionFilter(Coordinates positionFilter) {
    this.positionFilter = positionFilter;
  }


  public GetAllNtripPersonalMountpointsInput rangeFilter(Integer rangeFilter) {
    this.rangeFilter = rangeFilter;
    return this;
  }

   /**
   * Get rangeFilter
   * @return rangeFilter
  **/
  @javax.annotation.Nullable
  public Integer getRangeFilter() {
    return rangeFilter;
  }


  public void setRangeFilter(Integer rangeFilter) {
    this.rangeFilter = rangeFilter;
  }


  public GetAllNtripPersonalMountpointsInput nameFilter(String nameFilter) {
    this.nameFilter = nameFilter;
    return this;
  }

   /**
   * Get nameFilter
   * @return nameFilter
  **/
  @javax.annotation.Nullable
  public String getNameFilter() {
    return nameFilter;
  }


  public void setNameFilter(String nameFilter) {
    this.nameFilter = nameFilter;
  }


  public GetAllNtripPersonalMountpointsInput publicFilter(Boolean publicFilter) {
    this.publicFilter = publicFilter;
    return this;
  }

   /**
   * Get publicFilter
   * @return publicFilter
  **/
  @javax.annotation.Nullable
  public Boolean getPublicFilter() {
    return publicFilter;
  }


  public void setPublicFilter(Boolean publicFilter) {
    this.publicFilter = publicFilter;
  }


  public GetAllNtripPersonalMountpointsInput ownedFilter(Boolean ownedFilter) {
    this.ownedFilter = ownedFilter;
    return this;
  }

   /**
   * Get ownedFilter
   * @return ownedFilter
  **/
  @javax.annotation.Nullable
  public Boolean getOwnedFilter() {
    return ownedFilter;
  }


  public void setOwnedFilter(Boolean ownedFilter) {
    this.ownedFilter = ownedFilter;
  }


  public GetAllNtripPersonalMountpointsInput onlineFilter(Boolean onlineFilter) {
    this.onlineFilter = onlineFilter;
    return this;
  }

   /**
   * Get onlineFilter
   * @return onlineFilter
  **/
  @javax.annotation.Nullable
  public Boolean getOnlineFilter() {
    return onlineFilter;
  }


  public void setOnlineFilter(Boolean onlineFilter) {
    this.onlineFilter = onlineFilter;
  }


  public GetAllNtripPersonalMountpointsInput sorting(String sorting) {
    this.sorting = sorting;
    return this;
  }

   /**
   * Get sorting
   * @return sorting
  **/
  @javax.annotation.Nullable
  public String getSorting() {
    return sorting;
  }


  public void setSorting(String sorting) {
    this.sorting = sorting;
  }


  @Override
  public boolean equals(Object o) {
    // The same reference is equal at once, before any field is compared.
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means an instance of a subclass never equals
    // an instance of this class, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetAllNtripPersonalMountpointsInput getAllNtripPersonalMountpointsInput = (GetAllNtripPersonalMountpointsInput) o;
    // Objects.equals treats two nulls as equal. Lists compare element by element in order, so [A,
    // B] and [B, A] differ, and an empty list differs from null.
    return Objects.equals(this.ntripMessageGroupId, getAllNtripPersonalMountpointsInput.ntripMessageGroupId) &&
        Objects.equals(this.formatFamilyFilter, getAllNtripPersonalMountpointsInput.formatFamilyFilter) &&
        Objects.equals(this.formatNameFilter, getAllNtripPersonalMountpointsInput.formatNameFilter) &&
        Objects.equals(this.mountpointTypes, getAllNtripPersonalMountpointsInput.mountpointTypes) &&
        Objects.equals(this.positionFilter, getAllNtripPersonalMountpointsInput.positionFilter) &&
        Objects.equals(this.rangeFilter, getAllNtripPersonalMountpointsInput.rangeFilter) &&
        Objects.equals(this.nameFilter, getAllNtripPersonalMountpointsInput.nameFilter) &&
        Objects.equals(this.publicFilter, getAllNtripPersonalMountpointsInput.publicFilter) &&
        Objects.equals(this.ownedFilter, getAllNtripPersonalMountpointsInput.ownedFilter) &&
        Objects.equals(this.onlineFilter, getAllNtripPersonalMountpointsInput.onlineFilter) &&
        Objects.equals(this.sorting, getAllNtripPersonalMountpointsInput.sorting);
  }

  @Override
  public int hashCode() {
    // Hashes the same eleven fields that equals compares, so equal objects get equal hashes.
    // Because every field is mutable, changing one after the object is put in a HashSet or used as
    // a HashMap key leaves it filed under the old hash.
    return Objects.hash(ntripMessageGroupId, formatFamilyFilter, formatNameFilter, mountpointTypes, positionFilter, rangeFilter, nameFilter, publicFilter, ownedFilter, onlineFilter, sorting);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Builds a multi-line dump with one labelled field per line inside braces, each line indented
    // four spaces. Every value passes through toIndentedString so its own line breaks stay nested
    // under the label.
    sb.append("class GetAllNtripPersonalMountpointsInput {\n");
    sb.append("    ntripMessageGroupId: ").append(toIndentedString(ntripMessageGroupId)).append("\n");
    sb.append("    formatFamilyFilter: ").append(toIndentedString(formatFamilyFilter)).append("\n");
    sb.append("    formatNameFilter: ").append(toIndentedString(formatNameFilter)).append("\n");
    sb.append("    mountpointTypes: ").append(toIndentedString(mountpointTypes)).append("\n");
    sb.append("    positionFilter: ").append(toIndentedString(positionFilter)).append("\n");
    sb.append("    rangeFilter: ").append(toIndentedString(rangeFilter)).append("\n");
    sb.append("    nameFilter: ").append(toIndentedString(nameFilter)).append("\n");
    sb.append("    publicFilter: ").append(toIndentedString(publicFilter)).append("\n");
    sb.append("    ownedFilter: ").append(toIndentedString(ownedFilter)).append("\n");
    sb.append("    onlineFilter: ").append(toIndentedString(onlineFilter)).append("\n");
    sb.append("    sorting: ").append(toIndentedString(sorting)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Null prints as the text null instead of failing on o.toString().
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every line break, so every line but the first shifts right. A nested
    // value printing as "{" then "}" keeps "{" beside the label and puts "}" four spaces further
    // in.
    return o.toString().replace("\n", "\n    ");
  }

}
