/*
 * Read-only Gson model of ntrip capability values. It holds a flag for personal field mountpoints,
 * a pair of minimum and maximum correction-message epoch periods in seconds, and an allow flag
 * with a count limit for each of the relay, near, field and cors mountpoints. Only getters exist,
 * so values come only from Gson filling the private fields from JSON. Every field is boxed and may
 * be null, and all eleven feed equals, hashCode and toString.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class GetAccountNtripCapabilitiesDto {
    /**
     * Boxed so that an absent key reads as null rather than false. Using the getter directly as a
     * condition unboxes it and throws NullPointerException on null.
     */
    public static final String SERIALIZED_NAME_CAN_CREATE_PERSONAL_NTRIP_FIELD_MOUNTPOINT = "canCreatePersonalNtripFieldMountpoint";
    @SerializedName(SERIALIZED_NAME_CAN_CREATE_PERSONAL_NTRIP_FIELD_MOUNTPOINT)
    private Boolean canCreatePersonalNtripFieldMountpoint;

    /**
     * Stored as a Double, so fractional periods such as 0.5 seconds survive parsing. Nothing here
     * checks it against the minimum below.
     */
    public static final String SERIALIZED_NAME_CORRECTION_MESSAGES_EPOCH_PERIOD_MAX_SECONDS = "correctionMessagesEpochPeriodMaxSeconds";
    @SerializedName(SERIALIZED_NAME_CORRECTION_MESSAGES_EPOCH_PERIOD_MAX_SECONDS)
    private Double correctionMessagesEpochPeriodMaxSeconds;

    /**
     * Lower bound of the same period. The class never checks that min is at most max, so callers
     * cannot rely on that ordering.
     */
    public static final String SERIALIZED_NAME_CORRECTION_MESSAGES_EPOCH_PERIOD_MIN_SECONDS = "correctionMessagesEpochPeriodMinSeconds";
    @SerializedName(SERIALIZED_NAME_CORRECTION_MESSAGES_EPOCH_PERIOD_MIN_SECONDS)
    private Double correctionMessagesEpochPeriodMinSeconds;

    /**
     * Allow flag paired with the per-tenant limit that follows. Either one may be null without the
     * other.
     */
    public static final String SERIALIZED_NAME_RELAY_MOUNTPOINTS_ALLOWED = "relayMountpointsAllowed";
    @SerializedName(SERIALIZED_NAME_RELAY_MOUNTPOINTS_ALLOWED)
    private Boolean relayMountpointsAllowed;

    /**
     * Integer count per tenant. A JSON value with a fraction, or outside the int range, makes Gson
     * fail the whole parse rather than round the value.
     */
    public static final String SERIALIZED_NAME_RELAY_MOUNTPOINTS_PER_TENANT_LIMIT = "relayMountpointsPerTenantLimit";
    @SerializedName(SERIALIZED_NAME_RELAY_MOUNTPOINTS_PER_TENANT_LIMIT)
    private Integer relayMountpointsPerTenantLimit;

    /**
     * Same pairing of flag and per-tenant limit as for relay mountpoints, kept in a separate pair
     * of fields.
     */
    public static final String SERIALIZED_NAME_NEAR_MOUNTPOINTS_ALLOWED = "nearMountpointsAllowed";
    @SerializedName(SERIALIZED_NAME_NEAR_MOUNTPOINTS_ALLOWED)
    private Boolean nearMountpointsAllowed;

    /**
     * Null means the key was absent. The class supplies no default, so a null limit cannot be read
     * as zero or as unlimited.
     */
    public static final String SERIALIZED_NAME_NEAR_MOUNTPOINTS_PER_TENANT_LIMIT = "nearMountpointsPerTenantLimit";
    @SerializedName(SERIALIZED_NAME_NEAR_MOUNTPOINTS_PER_TENANT_LIMIT)
    private Integer nearMountpointsPerTenantLimit;

    /**
     * Paired with a per-user limit, unlike the three pairs scoped per tenant.
     */
    public static final String SERIALIZED_NAME_FIELD_MOUNTPOINTS_ALLOWED = "fieldMountpointsAllowed";
    @SerializedName(SERIALIZED_NAME_FIELD_MOUNTPOINTS_ALLOWED)
    private Boolean fieldMountpointsAllowed;

    /**
     * Per-user count, parsed under the same int rules as the per-tenant limits.
     */
    public static final String SERIALIZED_NAME_FIELD_MOUNTPOINTS_PER_USER_LIMIT = "fieldMountpointsPerUserLimit";
    @SerializedName(SERIALIZED_NAME_FIELD_MOUNTPOINTS_PER_USER_LIMIT)
    private Integer fieldMountpointsPerUserLimit;

    /**
     * The last allow flag, paired with the per-tenant limit below.
     */
    public static final String SERIALIZED_NAME_CORS_MOUNTPOINTS_ALLOWED = "corsMountpointsAllowed";
    @SerializedName(SERIALIZED_NAME_CORS_MOUNTPOINTS_ALLOWED)
    private Boolean corsMountpointsAllowed;

    public static final String SERIALIZED_NAME_CORS_MOUNTPOINTS_PER_TENANT_LIMIT = "corsMountpointsPerTenantLimit";
    @SerializedName(SERIALIZED_NAME_CORS_MOUNTPOINTS_PER_TENANT_LIMIT)
    private Integer corsMountpointsPerTenantLimit;


     /**
     * Get canCreatePersonalNtripFieldMountpoint
     * @return canCreatePersonalNtripFieldMountpoint
    **/
    @javax.annotation.Nullable
    public Boolean getCanCreatePersonalNtripFieldMountpoint() {
        return canCreatePersonalNtripFieldMountpoint;
    }


     /**
     * Get correctionMessagesEpochPeriodMaxSeconds
     * @return correctionMessagesEpochPeriodMaxSeconds
    **/
    @javax.annotation.Nullable
    public Double getCorrectionMessagesEpochPeriodMaxSeconds() {
        // Returns the raw Double. Compare it with equals or doubleValue, because == on two boxed
        // Doubles tests identity, not value.
        return correctionMessagesEpochPeriodMaxSeconds;
    }


     /**
     * Get correctionMessagesEpochPeriodMinSeconds
     * @return correctionMessagesEpochPeriodMinSeconds
    **/
    @javax.annotation.Nullable
    public Double getCorrectionMessagesEpochPeriodMinSeconds() {
        // May be null on its own even when the maximum is present, so check each bound separately
        // before using them as a range.
        return correctionMessagesEpochPeriodMinSeconds;
    }


     /**
     * Get relayMountpointsAllowed
     * @return relayMountpointsAllowed
    **/
    @javax.annotation.Nullable
    public Boolean getRelayMountpointsAllowed() {
        return relayMountpointsAllowed;
    }


     /**
     * Get relayMountpointsPerTenantLimit
     * @return relayMountpointsPerTenantLimit
    **/
    @javax.annotation.Nullable
    public Integer getRelayMountpointsPerTenantLimit() {
        return relayMountpointsPerTenantLimit;
    }


     /**
     * Get nearMountpointsAllowed
     * @return nearMountpointsAllowed
    **/
    @javax.annotation.Nullable
    public Boolean getNearMountpointsAllowed() {
        return nearMountpointsAllowed;
    }


     /**
     * Get nearMountpointsPerTenantLimit
     * @return nearMountpointsPerTenantLimit
    **/
    @javax.annotation.Nullable
    public Integer getNearMountpointsPerTenantLimit() {
        return nearMountpointsPerTenantLimit;
    }


     /**
     * Get fieldMountpointsAllowed
     * @return fieldMountpointsAllowed
    **/
    @javax.annotation.Nullable
    public Boolean getFieldMountpointsAllowed() {
        return fieldMountpointsAllowed;
    }


     /**
     * Get fieldMountpointsPerUserLimit
     * @return fieldMountpointsPerUserLimit
    **/
    @javax.annotation.Nullable
    public Integer getFieldMountpointsPerUserLimit() {
        return fieldMountpointsPerUserLimit;
    }


     /**
     * Get corsMountpointsAllowed
     * @return corsMountpointsAllowed
    **/
    @javax.annotation.Nullable
    public Boolean getCorsMountpointsAllowed() {
        return corsMountpointsAllowed;
    }


     /**
     * Get corsMountpointsPerTenantLimit
     * @return corsMountpointsPerTenantLimit
    **/
    @javax.annotation.Nullable
    public Integer getCorsMountpointsPerTenantLimit() {
        return corsMountpointsPerTenantLimit;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GetAccountNtripCapabilitiesDto getAccountNtripCapabilitiesDto = (GetAccountNtripCapabilitiesDto) o;
        // Double fields compare through Double.equals, so NaN equals NaN and 0.0 differs from
        // -0.0, unlike the == operator on primitives.
        return Objects.equals(canCreatePersonalNtripFieldMountpoint, getAccountNtripCapabilitiesDto.canCreatePersonalNtripFieldMountpoint) &&
            Objects.equals(correctionMessagesEpochPeriodMaxSeconds, getAccountNtripCapabilitiesDto.correctionMessagesEpochPeriodMaxSeconds) &&
            Objects.equals(correctionMessagesEpochPeriodMinSeconds, getAccountNtripCapabilitiesDto.correctionMessagesEpochPeriodMinSeconds) &&
            Objects.equals(relayMountpointsAllowed, getAccountNtripCapabilitiesDto.relayMountpointsAllowed) &&
            Objects.equals(relayMountpointsPerTenantLimit, getAccountNtripCapabilitiesDto.relayMountpointsPerTenantLimit) &&
            Objects.equals(nearMountpointsAllowed, getAccountNtripCapabilitiesDto.nearMountpointsAllowed) &&
            Objects.equals(nearMountpointsPerTenantLimit, getAccountNtripCapabilitiesDto.nearMountpointsPerTenantLimit) &&
            Objects.equals(fieldMountpointsAllowed, getAccountNtripCapabilitiesDto.fieldMountpointsAllowed) &&
            Objects.equals(fieldMountpointsPerUserLimit, getAccountNtripCapabilitiesDto.fieldMountpointsPerUserLimit) &&
            Objects.equals(corsMountpointsAllowed, getAccountNtripCapabilitiesDto.corsMountpointsAllowed) &&
            Objects.equals(corsMountpointsPerTenantLimit, getAccountNtripCapabilitiesDto.corsMountpointsPerTenantLimit);
    }

    @Override
    public int hashCode() {
        // Hashes all eleven fields in the same order that equals reads them. Adding a field means
        // updating equals, hashCode and toString together.
        return Objects.hash(canCreatePersonalNtripFieldMountpoint, correctionMessagesEpochPeriodMaxSeconds, correctionMessagesEpochPeriodMinSeconds, relayMountpointsAllowed, relayMountpointsPerTenantLimit, nearMountpointsAllowed, nearMountpointsPerTenantLimit, fieldMountpointsAllowed, fieldMountpointsPerUserLimit, corsMountpointsAllowed, corsMountpointsPerTenantLimit);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetAccountNtripCapabilitiesDto {\n");
        // Each field gets one "name: value" line. Double values print in Java's form, for example
        // 5.0 for a JSON 5.
        sb.append("    canCreatePersonalNtripFieldMountpoint: ").append(toIndentedString(canCreatePersonalNtripFieldMountpoint)).append("\n");
        sb.append("    correctionMessagesEpochPeriodMaxSeconds: ").append(toIndentedString(correctionMessagesEpochPeriodMaxSeconds)).append("\n");
        sb.append("    correctionMessagesEpochPeriodMinSeconds: ").append(toIndentedString(correctionMessagesEpochPeriodMinSeconds)).append("\n");
        sb.append("    relayMountpointsAllowed: ").append(toIndentedString(relayMountpointsAllowed)).append("\n");
        sb.append("    relayMountpointsPerTenantLimit: ").append(toIndentedString(relayMountpointsPerTenantLimit)).append("\n");
        sb.append("    nearMountpointsAllowed: ").append(toIndentedString(nearMountpointsAllowed)).append("\n");
        sb.append("    nearMountpointsPerTenantLimit: ").append(toIndentedString(nearMountpointsPerTenantLimit)).append("\n");
        sb.append("    fieldMountpointsAllowed: ").append(toIndentedString(fieldMountpointsAllowed)).append("\n");
        sb.append("    fieldMountpointsPerUserLimit: ").append(toIndentedString(fieldMountpointsPerUserLimit)).append("\n");
        sb.append("    corsMountpointsAllowed: ").append(toIndentedString(corsMountpointsAllowed)).append("\n");
        sb.append("    corsMountpointsPerTenantLimit: ").append(toIndentedString(corsMountpointsPerTenantLimit)).append("\n");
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
        // Leaves a single-line value unchanged. Only embedded newlines gain four spaces.
        return o.toString().replace("\n", "\n    ");
    }

}
