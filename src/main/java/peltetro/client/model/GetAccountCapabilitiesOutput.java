/*
 * Gson model that groups two optional capability sets, ntrip and dpos, each parsed from a nested
 * JSON object. Either one is null when its key is absent. The fluent methods return this for
 * chaining, and equals, hashCode and toString hand off to the nested objects' own versions.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class GetAccountCapabilitiesOutput {
    public static final String SERIALIZED_NAME_NTRIP = "ntrip";
    /**
     * The explicit null initializer has the same effect as the default. If the "ntrip" key is
     * missing, the field stays null, so callers need a null check before reading nested values.
     */
    @SerializedName(SERIALIZED_NAME_NTRIP)
    private GetAccountNtripCapabilitiesDto ntrip = null;

    public static final String SERIALIZED_NAME_DPOS = "dpos";
    @SerializedName(SERIALIZED_NAME_DPOS)
    private GetAccountDposCapabilitiesDto dpos = null;


    /**
     * Stores the passed reference itself, so later changes to that object show through this one.
     */
    public GetAccountCapabilitiesOutput ntrip(GetAccountNtripCapabilitiesDto ntrip) {
        this.ntrip = ntrip;
        return this;
    }

     /**
     * Get ntrip
     * @return ntrip
    **/
    @javax.annotation.Nullable
    public GetAccountNtripCapabilitiesDto getNtrip() {
        return ntrip;
    }

    public void setNtrip(GetAccountNtripCapabilitiesDto ntrip) {
        this.ntrip = ntrip;
    }


    /**
     * Like ntrip(...), this keeps the given reference and returns this so both groups can be set
     * in one chained expression.
     */
    public GetAccountCapabilitiesOutput dpos(GetAccountDposCapabilitiesDto dpos) {
        this.dpos = dpos;
        return this;
    }

     /**
     * Get dpos
     * @return dpos
    **/
    @javax.annotation.Nullable
    public GetAccountDposCapabilitiesDto getDpos() {
        return dpos;
    }

    public void setDpos(GetAccountDposCapabilitiesDto dpos) {
        this.dpos = dpos;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GetAccountCapabilitiesOutput getAccountCapabilitiesOutput = (GetAccountCapabilitiesOutput) o;
        // Compares the nested objects with their own equals, which checks every capability field.
        // Two nulls count as equal.
        return Objects.equals(ntrip, getAccountCapabilitiesOutput.ntrip) &&
            Objects.equals(dpos, getAccountCapabilitiesOutput.dpos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ntrip, dpos);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetAccountCapabilitiesOutput {\n");
        sb.append("    ntrip: ").append(toIndentedString(ntrip)).append("\n");
        // Nested toString output spans several lines. toIndentedString shifts those lines so the
        // nested class block stays indented under "dpos:".
        sb.append("    dpos: ").append(toIndentedString(dpos)).append("\n");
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
