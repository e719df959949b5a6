/*
 * Holds the fields of one collect session asset for a create-or-update request body, and Gson maps
 * each field to a JSON key through the @SerializedName constants. Each field has three accessors:
 * a fluent method that sets it and returns this for chaining, a getter, and a void setter. Nothing
 * is validated or defaulted, so every field stays null until it is set. equals, hashCode and
 * toString all cover the same six fields, so a field added later must be added to all three to
 * keep them in step.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

public class CreateOrUpdatePlsProjectCollectSessionAssetDto {
    /**
     * Gson reads and writes the field under this constant's string, not under the Java field name.
     * Renaming the field leaves the JSON unchanged, while editing the constant changes the wire
     * key.
     */
    public static final String SERIALIZED_NAME_ID = "id";
    @SerializedName(SERIALIZED_NAME_ID)
    private Long id;

    public static final String SERIALIZED_NAME_AWS_S3_REF_ID = "awsS3RefId";
    @SerializedName(SERIALIZED_NAME_AWS_S3_REF_ID)
    private UUID awsS3RefId;

    public static final String SERIALIZED_NAME_NAME = "name";
    @SerializedName(SERIALIZED_NAME_NAME)
    private String name;

    public static final String SERIALIZED_NAME_COLLECT_MODE = "collectMode";
    @SerializedName(SERIALIZED_NAME_COLLECT_MODE)
    private DposCollectMode collectMode;

    public static final String SERIALIZED_NAME_ANTENNA = "antenna";
    @SerializedName(SERIALIZED_NAME_ANTENNA)
    private Antenna antenna;

    public static final String SERIALIZED_NAME_OBSERVATIONS_REFERENCE = "observationsReference";
    @SerializedName(SERIALIZED_NAME_OBSERVATIONS_REFERENCE)
    private ObservationsReferenceCoordinate observationsReference;

    /**
     * Fluent form of setId: because it returns this, calls chain. For example, new
     * CreateOrUpdatePlsProjectCollectSessionAssetDto().id(7L).name("a") yields one object with
     * both fields set.
     */
    public CreateOrUpdatePlsProjectCollectSessionAssetDto id(Long id) {

        this.id = id;
        return this;
    }

    @Nullable
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public CreateOrUpdatePlsProjectCollectSessionAssetDto awsS3RefId(UUID awsS3RefId) {

        this.awsS3RefId = awsS3RefId;
        return this;
    }

    @Nullable
    public UUID getAwsS3RefId() {
        return awsS3RefId;
    }

    public void setAwsS3RefId(UUID awsS3RefId) {
        this.awsS3RefId = awsS3RefId;
    }

    public CreateOrUpdatePlsProjectCollectSessionAssetDto name(String name) {

        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CreateOrUpdatePlsProjectCollectSessionAssetDto collectMode(DposCollectMode collectMode) {

        this.collectMode = collectMode;
        return this;
    }

    public DposCollectMode getCollectMode() {
        return collectMode;
    }

    public void setCollectMode(DposCollectMode collectMode) {
        this.collectMode = collectMode;
    }

    public CreateOrUpdatePlsProjectCollectSessionAssetDto antenna(Antenna antenna) {

        this.antenna = antenna;
        return this;
    }

    public Antenna getAntenna() {
        return antenna;
    }

    public void setAntenna(Antenna antenna) {
        this.antenna = antenna;
    }

    public CreateOrUpdatePlsProjectCollectSessionAssetDto observationsReference(
            ObservationsReferenceCoordinate observationsReference) {

        this.observationsReference = observationsReference;
        return this;
    }

    @Nullable
    public ObservationsReferenceCoordinate getObservationsReference() {
        return observationsReference;
    }

    public void setObservationsReference(ObservationsReferenceCoordinate observationsReference) {
        this.observationsReference = observationsReference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals
        // an instance of this class, even when all field values match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CreateOrUpdatePlsProjectCollectSessionAssetDto createOrUpdatePlsProjectCollectSessionAssetDto = (CreateOrUpdatePlsProjectCollectSessionAssetDto) o;
        // Objects.equals treats two nulls as equal, so two freshly built objects with no fields
        // set compare equal, while a null field against a set one compares unequal.
        return Objects.equals(this.id, createOrUpdatePlsProjectCollectSessionAssetDto.id)
                && Objects.equals(this.awsS3RefId, createOrUpdatePlsProjectCollectSessionAssetDto.awsS3RefId)
                && Objects.equals(this.name, createOrUpdatePlsProjectCollectSessionAssetDto.name)
                && Objects.equals(this.collectMode, createOrUpdatePlsProjectCollectSessionAssetDto.collectMode)
                && Objects.equals(this.antenna, createOrUpdatePlsProjectCollectSessionAssetDto.antenna) && Objects
                        .equals(this.observationsReference, createOrUpdatePlsProjectCollectSessionAssetDto.observationsReference);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects always share a hash
        // code, as hash-based collections require.
        return Objects.hash(id, awsS3RefId, name, collectMode, antenna, observationsReference);
    }

    @Override
    public String toString() {
        // Builds one line per field inside "class ... { }". Each value passes through
        // toIndentedString so that a nested multi-line value stays indented under its label.
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateOrUpdatePlsProjectCollectSessionAssetDto {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    awsS3RefId: ").append(toIndentedString(awsS3RefId)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    collectMode: ").append(toIndentedString(collectMode)).append("\n");
        sb.append("    antenna: ").append(toIndentedString(antenna)).append("\n");
        sb.append("    observationsReference: ").append(toIndentedString(observationsReference)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the text null instead of throwing on o.toString().
        if (o == null) {
            return "null";
        }
        // Inserts four spaces after every newline, so "a\nb" becomes "a\n    b". The first line
        // follows the label, and later lines sit one level deeper.
        return o.toString().replace("\n", "\n    ");
    }

}
