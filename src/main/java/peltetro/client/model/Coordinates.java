/*
 * Holds a latitude, longitude, altitude and datum label for JSON exchange, with Gson using the
 * SERIALIZED_NAME keys. The three numbers can be set fluently or through setters, but datum has
 * only a getter in this class, so it gains a value only when Gson fills the private field during
 * deserialization. equals, hashCode and toString cover all four fields, and the mountpoint input
 * model relies on them when it compares its arp and apc positions.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Coordinates {
  public static final String SERIALIZED_NAME_LAT = "lat";
  @SerializedName(SERIALIZED_NAME_LAT)
  private Double lat;

  public static final String SERIALIZED_NAME_LON = "lon";
  @SerializedName(SERIALIZED_NAME_LON)
  private Double lon;

  public static final String SERIALIZED_NAME_ALT = "alt";
  @SerializedName(SERIALIZED_NAME_ALT)
  private Double alt;

  public static final String SERIALIZED_NAME_DATUM = "datum";
  /**
   * No fluent method or setter exists for datum, so objects built in code always carry a null
   * datum.
   */
  @SerializedName(SERIALIZED_NAME_DATUM)
  private String datum;

  public Coordinates lat(Double lat) {
    
    this.lat = lat;
    return this;
  }

   /**
   * Get lat
   * @return lat
  **/
  @javax.annotation.Nullable
  public Double getLat() {
    return lat;
  }

  public void setLat(Double lat) {
    this.lat = lat;
  }


  public Coordinates lon(Double lon) {
    
    this.lon = lon;
    return this;
  }

   /**
   * Get lon
   * @return lon
  **/
  @javax.annotation.Nullable
  public Double getLon() {
    return lon;
  }

  public void setLon(Double lon) {
    this.lon = lon;
  }


  public Coordinates alt(Double alt) {
    
    this.alt = alt;
    return this;
  }

   /**
   * Get alt
   * @return alt
  **/
  @javax.annotation.Nullable
  public Double getAlt() {
    return alt;
  }

  public void setAlt(Double alt) {
    this.alt = alt;
  }


   /**
   * Get datum
   * @return datum
  **/
  @javax.annotation.Nullable
  public String getDatum() {
    return datum;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Coordinates coordinates = (Coordinates) o;
    // Double.equals compares bit patterns, so two NaN values count as equal while 0.0 and -0.0
    // count as different.
    return Objects.equals(this.lat, coordinates.lat) &&
        Objects.equals(this.lon, coordinates.lon) &&
        Objects.equals(this.alt, coordinates.alt) &&
        Objects.equals(this.datum, coordinates.datum);
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, keeping equal objects on equal hash codes.
    return Objects.hash(lat, lon, alt, datum);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Coordinates {\n");
    // Values go through toIndentedString, which prints null fields as the word null.
    sb.append("    lat: ").append(toIndentedString(lat)).append("\n");
    sb.append("    lon: ").append(toIndentedString(lon)).append("\n");
    sb.append("    alt: ").append(toIndentedString(alt)).append("\n");
    sb.append("    datum: ").append(toIndentedString(datum)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Guards against null before calling toString, so unset fields do not throw.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
