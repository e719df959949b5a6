/*
 * Read-only Gson model of dpos capability values: three allow flags and two numeric limits. It has
 * getters only, so an instance built in code keeps every field null. Values arrive only when Gson
 * fills the private fields from JSON. All five fields feed equals, hashCode and toString.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class GetAccountDposCapabilitiesDto {
    /**
     * Boxed Boolean, so a missing key reads as null rather than false. Testing the getter directly
     * in an if auto-unboxes it and throws NullPointerException when null.
     */
    public static final String SERIALIZED_NAME_DPOS_JOB_ALLOWED = "dposJobAllowed";
    @SerializedName(SERIALIZED_NAME_DPOS_JOB_ALLOWED)
    private Boolean dposJobAllowed;

    /**
     * Another nullable allow flag. The class never links it to dposJobAllowed, so the two flags
     * can be null or set independently.
     */
    public static final String SERIALIZED_NAME_DPOS_JUSTIN_ALLOWED = "dposJustinAllowed";
    @SerializedName(SERIALIZED_NAME_DPOS_JUSTIN_ALLOWED)
    private Boolean dposJustinAllowed;

    public static final String SERIALIZED_NAME_DPOS_GIODIS_ALLOWED = "dposGiodisAllowed";
    @SerializedName(SERIALIZED_NAME_DPOS_GIODIS_ALLOWED)
    private Boolean dposGiodisAllowed;

    /**
     * Integer limit that is null when the key is absent. Gson fails the parse if the JSON number
     * has a fraction, such as 1.5, or exceeds the int range.
     */
    public static final String SERIALIZED_NAME_DPOS_JOB_POINTS_LIMIT = "dposJobPointsLimit";
    @SerializedName(SERIALIZED_NAME_DPOS_JOB_POINTS_LIMIT)
    private Integer dposJobPointsLimit;

    /**
     * Stored exactly as sent, with no unit conversion or range check, so zero or negative values
     * pass through.
     */
    public static final String SERIALIZED_NAME_DPOS_JOB_DATA_SIZE_MB_LIMIT = "dposJobDataSizeMbLimit";
    @SerializedName(SERIALIZED_NAME_DPOS_JOB_DATA_SIZE_MB_LIMIT)
    private Integer dposJobDataSizeMbLimit;


     /**
     * Get dposJobAllowed
     * @return dposJobAllowed
    **/
    @javax.annotation.Nullable
    public Boolean getDposJobAllowed() {
        return dposJobAllowed;
    }


     /**
     * Get dposJustinAllowed
     * @return dposJustinAllowed
    **/
    @javax.annotation.Nullable
    public Boolean getDposJustinAllowed() {
        return dposJustinAllowed;
    }


     /**
     * Get dposGiodisAllowed
     * @return dposGiodisAllowed
    **/
    @javax.annotation.Nullable
    public Boolean getDposGiodisAllowed() {
        return dposGiodisAllowed;
    }


     /**
     * Get dposJobPointsLimit
     * @return dposJobPointsLimit
    **/
    @javax.annotation.Nullable
    public Integer getDposJobPointsLimit() {
        // Returns the boxed value. Assigning it to an int throws NullPointerException when the
        // JSON lacked the key.
        return dposJobPointsLimit;
    }


     /**
     * Get dposJobDataSizeMbLimit
     * @return dposJobDataSizeMbLimit
    **/
    @javax.annotation.Nullable
    public Integer getDposJobDataSizeMbLimit() {
        return dposJobDataSizeMbLimit;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GetAccountDposCapabilitiesDto getAccountDposCapabilitiesDto = (GetAccountDposCapabilitiesDto) o;
        // Objects.equals treats two nulls as equal, so two instances parsed from {} are equal.
        return Objects.equals(dposJobAllowed, getAccountDposCapabilitiesDto.dposJobAllowed) &&
            Objects.equals(dposJustinAllowed, getAccountDposCapabilitiesDto.dposJustinAllowed) &&
            Objects.equals(dposGiodisAllowed, getAccountDposCapabilitiesDto.dposGiodisAllowed) &&
            Objects.equals(dposJobPointsLimit, getAccountDposCapabilitiesDto.dposJobPointsLimit) &&
            Objects.equals(dposJobDataSizeMbLimit, getAccountDposCapabilitiesDto.dposJobDataSizeMbLimit);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so all-null instances share one hash, as equals
        // requires.
        return Objects.hash(dposJobAllowed, dposJustinAllowed, dposGiodisAllowed, dposJobPointsLimit, dposJobDataSizeMbLimit);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetAccountDposCapabilitiesDto {\n");
        // A null field prints as the text "null" through toIndentedString, for example
        // "dposJobAllowed: null".
        sb.append("    dposJobAllowed: ").append(toIndentedString(dposJobAllowed)).append("\n");
        sb.append("    dposJustinAllowed: ").append(toIndentedString(dposJustinAllowed)).append("\n");
        sb.append("    dposGiodisAllowed: ").append(toIndentedString(dposGiodisAllowed)).append("\n");
        sb.append("    dposJobPointsLimit: ").append(toIndentedString(dposJobPointsLimit)).append("\n");
        sb.append("    dposJobDataSizeMbLimit: ").append(toIndentedString(dposJobDataSizeMbLimit)).append("\n");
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
