/*
 * Carries a coordinate system for a report in three independent, nullable fields that Gson maps to
 * the JSON names in the constants: a zone id string, a block of XML content kept as plain text,
 * and a reference to another entity. Each field has a chaining method that returns this and a
 * plain setter, so an instance can be built as new
 * DposReportCoordinateSystemDto().spcs83ZoneId(z).coordinateSystem(r). No setter checks that the
 * fields agree with each other or that any of them is set.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposReportCoordinateSystemDto {
    public static final String SERIALIZED_NAME_SPCS83_ZONE_ID = "spcs83ZoneId";
    @SerializedName(SERIALIZED_NAME_SPCS83_ZONE_ID)
    private String spcs83ZoneId;

    public static final String SERIALIZED_NAME_JCS_XML_CONTENT = "jcsXmlContent";
    @SerializedName(SERIALIZED_NAME_JCS_XML_CONTENT)
    private String jcsXmlContent;

    public static final String SERIALIZED_NAME_COORDINATE_SYSTEM = "coordinateSystem";
    /**
     * The explicit null matches the default the field would get anyway; the reference stays absent
     * until it is assigned or read from JSON.
     */
    @SerializedName(SERIALIZED_NAME_COORDINATE_SYSTEM)
    private EntityReferenceIdentifier coordinateSystem = null;

    
    public DposReportCoordinateSystemDto spcs83ZoneId(String spcs83ZoneId) {
        
        this.spcs83ZoneId = spcs83ZoneId;
        return this;
    }

     /**
     * Get spcs83ZoneId
     * @return spcs83ZoneId
    */
    @Nullable

    public String getSpcs83ZoneId() {
        return spcs83ZoneId;
    }

    

    public void setSpcs83ZoneId(String spcs83ZoneId) {
        this.spcs83ZoneId = spcs83ZoneId;
    }


    
    public DposReportCoordinateSystemDto jcsXmlContent(String jcsXmlContent) {
        
        // The content is stored as given, with no parsing or well-formedness check of the XML.
        this.jcsXmlContent = jcsXmlContent;
        return this;
    }

     /**
     * Get jcsXmlContent
     * @return jcsXmlContent
    */
    @Nullable

    public String getJcsXmlContent() {
        return jcsXmlContent;
    }

    

    public void setJcsXmlContent(String jcsXmlContent) {
        this.jcsXmlContent = jcsXmlContent;
    }


    
    public DposReportCoordinateSystemDto coordinateSystem(EntityReferenceIdentifier coordinateSystem) {
        
        this.coordinateSystem = coordinateSystem;
        return this;
    }

     /**
     * Get coordinateSystem
     * @return coordinateSystem
    */
    @Nullable

    public EntityReferenceIdentifier getCoordinateSystem() {
        return coordinateSystem;
    }

    

    public void setCoordinateSystem(EntityReferenceIdentifier coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
    }



  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposReportCoordinateSystemDto dposReportCoordinateSystemDto = (DposReportCoordinateSystemDto) o;
    // Compares field by field, with two nulls counting as equal, so two empty instances are equal.
    return Objects.equals(this.spcs83ZoneId, dposReportCoordinateSystemDto.spcs83ZoneId) &&
        Objects.equals(this.jcsXmlContent, dposReportCoordinateSystemDto.jcsXmlContent) &&
        Objects.equals(this.coordinateSystem, dposReportCoordinateSystemDto.coordinateSystem);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, which keeps instances usable as keys in
    // hash maps and sets.
    return Objects.hash(spcs83ZoneId, jcsXmlContent, coordinateSystem);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposReportCoordinateSystemDto {\n");
    sb.append("    spcs83ZoneId: ").append(toIndentedString(spcs83ZoneId)).append("\n");
    sb.append("    jcsXmlContent: ").append(toIndentedString(jcsXmlContent)).append("\n");
    // The reference is printed through its own toString, and toIndentedString indents any extra
    // lines.
    sb.append("    coordinateSystem: ").append(toIndentedString(coordinateSystem)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }
}
