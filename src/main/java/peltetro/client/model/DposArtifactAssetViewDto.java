/*
 * Describes one artifact asset in JSON, pairing its type with a string under the key urlOfGet.
 * Fields are set through chaining methods or setters, start out null, and are compared, hashed and
 * printed as a pair.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposArtifactAssetViewDto {
    /**
     * This field uses DposArtifactAssetType's own Gson adapter, so it appears in JSON as a bare
     * number, e.g. "assetType": 5, not as an object.
     */
    public static final String SERIALIZED_NAME_ASSET_TYPE = "assetType";
    @SerializedName(SERIALIZED_NAME_ASSET_TYPE)
    private DposArtifactAssetType assetType;

    public static final String SERIALIZED_NAME_URL_OF_GET = "urlOfGet";
    @SerializedName(SERIALIZED_NAME_URL_OF_GET)
    private String urlOfGet;

    public DposArtifactAssetViewDto assetType(DposArtifactAssetType assetType) {

        this.assetType = assetType;
        return this;
    }

    @Nullable
    public DposArtifactAssetType getAssetType() {
        return assetType;
    }

    public void setAssetType(DposArtifactAssetType assetType) {
        this.assetType = assetType;
    }

    /**
     * Stores the string unchanged; nothing here checks its format or emptiness.
     */
    public DposArtifactAssetViewDto urlOfGet(String urlOfGet) {

        this.urlOfGet = urlOfGet;
        return this;
    }

    @Nullable
    public String getUrlOfGet() {
        return urlOfGet;
    }

    public void setUrlOfGet(String urlOfGet) {
        this.urlOfGet = urlOfGet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DposArtifactAssetViewDto dposArtifactAssetViewDto = (DposArtifactAssetViewDto) o;
        // assetType is compared by its int value through DposArtifactAssetType.equals, so two
        // separately read types with the same number count as equal.
        return Objects.equals(this.assetType, dposArtifactAssetViewDto.assetType)
                && Objects.equals(this.urlOfGet, dposArtifactAssetViewDto.urlOfGet);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, keeping equal instances in the same hash
        // bucket.
        return Objects.hash(assetType, urlOfGet);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DposArtifactAssetViewDto {\n");
        // assetType prints as its bare number, because DposArtifactAssetType.toString returns
        // String.valueOf of its value.
        sb.append("    assetType: ").append(toIndentedString(assetType)).append("\n");
        sb.append("    urlOfGet: ").append(toIndentedString(urlOfGet)).append("\n");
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
        // Four spaces follow each newline, so "p\nq" prints as "p\n    q".
        return o.toString().replace("\n", "\n    ");
    }

}
