/*
 * Describes one data stream of a personal NTRIP source as a Gson-mapped bean: a numeric id, a UUID
 * reference id, a name and long identifier, a position, a distance and a country code. Gson reads
 * and writes the fields by the keys in the SERIALIZED_NAME_ constants, and the UUID goes through
 * Gson's built-in handling as its standard string form. Fields are filled through chained methods
 * that return this or through void setters. equals, hashCode and toString each cover all seven
 * fields, so adding a field means updating all three.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

public class NtripPersonalAnySourceDto {
  public static final String SERIALIZED_NAME_ID = "id";
  @SerializedName(SERIALIZED_NAME_ID)
  private Integer id;

  /**
   * Read from JSON as a UUID string in the standard hyphenated form; other text makes Gson fail
   * with a parse error.
   */
  public static final String SERIALIZED_NAME_REF_ID = "refId";
  @SerializedName(SERIALIZED_NAME_REF_ID)
  private UUID refId;

  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  public static final String SERIALIZED_NAME_POSITION = "position";
  @SerializedName(SERIALIZED_NAME_POSITION)
  private Coordinates position = null;

  /**
   * Boxed Double, so an absent distance stays null rather than 0.0.
   */
  public static final String SERIALIZED_NAME_DISTANCE = "distance";
  @SerializedName(SERIALIZED_NAME_DISTANCE)
  private Double distance;

  public static final String SERIALIZED_NAME_IDENTIFIER = "identifier";
  @SerializedName(SERIALIZED_NAME_IDENTIFIER)
  private String identifier;

  public static final String SERIALIZED_NAME_COUNTRY_CODE = "countryCode";
  @SerializedName(SERIALIZED_NAME_COUNTRY_CODE)
  private String countryCode;

  /**
   * Chained setter returning this, e.g. new NtripPersonalAnySourceDto().id(1).name(n) sets two
   * fields in one expression.
   */
  public NtripPersonalAnySourceDto id(Integer id) {
    this.id = id;
    return this;
  }

   /**
   * Number identification of the data stream
   * @return id
  **/
  public Integer getId() {
    // No @Nullable here, yet id is still null until set or read from JSON, so unboxing the result
    // to int on a fresh instance throws NullPointerException.
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public NtripPersonalAnySourceDto refId(UUID refId) {
    this.refId = refId;
    return this;
  }

   /**
   * Reference Identification of the data streams
   * @return refId
  **/
  public UUID getRefId() {
    // Likewise unannotated; null until set or deserialized.
    return refId;
  }

  public void setRefId(UUID refId) {
    this.refId = refId;
  }

  public NtripPersonalAnySourceDto name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Label name of the data stream
   * @return name
  **/
  @Nullable
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public NtripPersonalAnySourceDto position(Coordinates position) {
    this.position = position;
    return this;
  }

   /**
   * Get position
   * @return position
  **/
  @Nullable
  public Coordinates getPosition() {
    return position;
  }

  public void setPosition(Coordinates position) {
    this.position = position;
  }

  public NtripPersonalAnySourceDto distance(Double distance) {
    this.distance = distance;
    return this;
  }

   /**
   * Distance from entire source
   * @return distance
  **/
  @Nullable
  public Double getDistance() {
    return distance;
  }

  public void setDistance(Double distance) {
    this.distance = distance;
  }

  public NtripPersonalAnySourceDto identifier(String identifier) {
    this.identifier = identifier;
    return this;
  }

   /**
   * Long form name of the data stream
   * @return identifier
  **/
  @Nullable
  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public NtripPersonalAnySourceDto countryCode(String countryCode) {
    this.countryCode = countryCode;
    return this;
  }

   /**
   * Get countryCode
   * @return countryCode
  **/
  @Nullable
  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // With getClass() a subclass never equals this class; null gives false.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripPersonalAnySourceDto ntripPersonalAnySourceDto = (NtripPersonalAnySourceDto) o;
    // For distance Objects.equals defers to Double.equals, so two NaN distances count as equal
    // while 0.0 and -0.0 do not.
    return Objects.equals(this.id, ntripPersonalAnySourceDto.id) &&
        Objects.equals(this.refId, ntripPersonalAnySourceDto.refId) &&
        Objects.equals(this.name, ntripPersonalAnySourceDto.name) &&
        Objects.equals(this.position, ntripPersonalAnySourceDto.position) &&
        Objects.equals(this.distance, ntripPersonalAnySourceDto.distance) &&
        Objects.equals(this.identifier, ntripPersonalAnySourceDto.identifier) &&
        Objects.equals(this.countryCode, ntripPersonalAnySourceDto.countryCode);
  }

  @Override
  public int hashCode() {
    // Covers the same seven fields as equals; Double.hashCode agrees with Double.equals on NaN and
    // signed zero, so equal objects still hash equally.
    return Objects.hash(id, refId, name, position, distance, identifier, countryCode);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // One line per field between braces; a nested position is indented further by
    // toIndentedString.
    sb.append("class NtripPersonalAnySourceDto {\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    refId: ").append(toIndentedString(refId)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    position: ").append(toIndentedString(position)).append("\n");
    sb.append("    distance: ").append(toIndentedString(distance)).append("\n");
    sb.append("    identifier: ").append(toIndentedString(identifier)).append("\n");
    sb.append("    countryCode: ").append(toIndentedString(countryCode)).append("\n");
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
    // Shifts each continuation line of a nested value right by four spaces so it sits under its
    // field label.
    return o.toString().replace("\n", "\n    ");
  }

}
