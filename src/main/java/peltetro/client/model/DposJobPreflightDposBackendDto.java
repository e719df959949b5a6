/*
 * Holds the description of one processing backend as a Gson-mapped data object with six nullable
 * fields: two identifier references, an engine type, a list of processing modes, a boolean
 * preference and a URL string. Each field has a chaining method that sets it and returns the same
 * instance, plus a plain getter and setter. No call order is required. equals and hashCode both
 * use all six fields. toString builds a labelled multi-line dump and indents nested values so they
 * line up under their labels.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DposJobPreflightDposBackendDto {

    /**
     * Each SERIALIZED_NAME_ constant is the JSON key that Gson reads and writes for the field
     * annotated just below it. Renaming the Java field keeps the wire name, but editing the
     * constant changes it.
     */
    public static final String SERIALIZED_NAME_ID = "id";
    @SerializedName(SERIALIZED_NAME_ID)
    private EntityReferenceIdentifier id = null;


    public static final String SERIALIZED_NAME_CORS_NETWORK_ID = "corsNetworkId";
    @SerializedName(SERIALIZED_NAME_CORS_NETWORK_ID)
    private EntityReferenceIdentifier corsNetworkId = null;


    public static final String SERIALIZED_NAME_ENGINE_TYPE = "engineType";
    @SerializedName(SERIALIZED_NAME_ENGINE_TYPE)
    private CorsNetworkProcessingEngineType engineType;


    public static final String SERIALIZED_NAME_PROCESSING_MODES = "processingModes";
    @SerializedName(SERIALIZED_NAME_PROCESSING_MODES)
    private List<DposProcessingMode> processingModes = new ArrayList<>();

    public static final String SERIALIZED_NAME_PREFER_SPCS_ZONE = "preferSpcsZone";
    @SerializedName(SERIALIZED_NAME_PREFER_SPCS_ZONE)
    private Boolean preferSpcsZone;


    public static final String SERIALIZED_NAME_GEO_JSON_COVERAGE_URL = "geoJsonCoverageUrl";
    @SerializedName(SERIALIZED_NAME_GEO_JSON_COVERAGE_URL)
    private String geoJsonCoverageUrl;


    /**
     * Assigns the field and returns this so calls chain: new
     * DposJobPreflightDposBackendDto().id(a).engineType(t) sets both fields on one instance.
     */
    public DposJobPreflightDposBackendDto id(EntityReferenceIdentifier id) {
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


    public DposJobPreflightDposBackendDto corsNetworkId(EntityReferenceIdentifier corsNetworkId) {
        this.corsNetworkId = corsNetworkId;
        return this;
    }

     /**
     * Get corsNetworkId
     * @return corsNetworkId
    **/
    @javax.annotation.Nullable
    public EntityReferenceIdentifier getCorsNetworkId() {
        return corsNetworkId;
    }


    public void setCorsNetworkId(EntityReferenceIdentifier corsNetworkId) {
        this.corsNetworkId = corsNetworkId;
    }


    public DposJobPreflightDposBackendDto engineType(CorsNetworkProcessingEngineType engineType) {
        this.engineType = engineType;
        return this;
    }

     /**
     * Get engineType
     * @return engineType
    **/
    @javax.annotation.Nullable
    public CorsNetworkProcessingEngineType getEngineType() {
        return engineType;
    }


    public void setEngineType(CorsNetworkProcessingEngineType engineType) {
        this.engineType = engineType;
    }


    /**
     * Keeps the list reference it is given. Later addProcessingModesItem calls then append to the
     * caller's list, and they throw if that list is unmodifiable.
     */
    public DposJobPreflightDposBackendDto processingModes(List<DposProcessingMode> processingModes) {
        this.processingModes = processingModes;
        return this;
    }

    public DposJobPreflightDposBackendDto addProcessingModesItem(DposProcessingMode processingModesItem) {
        // Recreates the list when a setter has left it null, so the first add after nulling yields
        // a one-element list and not a NullPointerException.
        if (this.processingModes == null) {
            this.processingModes = new ArrayList<>();
        }
        this.processingModes.add(processingModesItem);
        return this;
    }

     /**
     * Get processingModes
     * @return processingModes
    **/
    @javax.annotation.Nullable
    public List<DposProcessingMode> getProcessingModes() {
        return processingModes;
    }


    public void setProcessingModes(List<DposProcessingMode> processingModes) {
        this.processingModes = processingModes;
    }


    public DposJobPreflightDposBackendDto preferSpcsZone(Boolean preferSpcsZone) {
        this.preferSpcsZone = preferSpcsZone;
        return this;
    }

     /**
     * Get preferSpcsZone
     * @return preferSpcsZone
    **/
    @javax.annotation.Nullable
    public Boolean getPreferSpcsZone() {
        return preferSpcsZone;
    }


    public void setPreferSpcsZone(Boolean preferSpcsZone) {
        this.preferSpcsZone = preferSpcsZone;
    }


    public DposJobPreflightDposBackendDto geoJsonCoverageUrl(String geoJsonCoverageUrl) {
        this.geoJsonCoverageUrl = geoJsonCoverageUrl;
        return this;
    }

     /**
     * Get geoJsonCoverageUrl
     * @return geoJsonCoverageUrl
    **/
    @javax.annotation.Nullable
    public String getGeoJsonCoverageUrl() {
        return geoJsonCoverageUrl;
    }


    public void setGeoJsonCoverageUrl(String geoJsonCoverageUrl) {
        this.geoJsonCoverageUrl = geoJsonCoverageUrl;
    }



    @Override
    public boolean equals(Object o) {
        // Returns true for the same reference. The exact getClass match that follows means an
        // instance of a subclass never equals an instance of this class.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DposJobPreflightDposBackendDto dposJobPreflightDposBackendDto = (DposJobPreflightDposBackendDto) o;
        // Objects.equals makes two nulls match. processingModes is compared element by element in
        // order, so a null list never equals an empty one.
        return Objects.equals(this.id, dposJobPreflightDposBackendDto.id) &&
                Objects.equals(this.corsNetworkId, dposJobPreflightDposBackendDto.corsNetworkId) &&
                Objects.equals(this.engineType, dposJobPreflightDposBackendDto.engineType) &&
                Objects.equals(this.processingModes, dposJobPreflightDposBackendDto.processingModes) &&
                Objects.equals(this.preferSpcsZone, dposJobPreflightDposBackendDto.preferSpcsZone) &&
                Objects.equals(this.geoJsonCoverageUrl, dposJobPreflightDposBackendDto.geoJsonCoverageUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects get equal hash codes.
        // Changing any field changes the hash, so an instance should not be mutated while it is a
        // HashMap key or a HashSet member.
        return Objects.hash(id, corsNetworkId, engineType, processingModes, preferSpcsZone, geoJsonCoverageUrl);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DposJobPreflightDposBackendDto {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    corsNetworkId: ").append(toIndentedString(corsNetworkId)).append("\n");
        sb.append("    engineType: ").append(toIndentedString(engineType)).append("\n");
        sb.append("    processingModes: ").append(toIndentedString(processingModes)).append("\n");
        sb.append("    preferSpcsZone: ").append(toIndentedString(preferSpcsZone)).append("\n");
        sb.append("    geoJsonCoverageUrl: ").append(toIndentedString(geoJsonCoverageUrl)).append("\n");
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
        // Puts four more spaces after each newline, so every line of a nested value's text except
        // the first shifts right under its field label. A null value prints as the word null.
        return o.toString().replace("\n", "\n    ");
    }


}
