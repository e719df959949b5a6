/*
 * Holds two optional Boolean switches that travel as JSON under the keys in the SERIALIZED_NAME
 * constants. Each switch has a chaining method, a getter and a setter, and no value is filled in
 * by default, so an untouched switch stays null and is distinct from false. equals, hashCode and
 * toString all treat the two switches together, and equality depends on both being identical in
 * all three states.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class DposCollectOptionsDto {
    /**
     * Boxed Boolean, so the field holds true, false or null. null means it was never set here;
     * this class does not turn it into false.
     */
    public static final String SERIALIZED_NAME_COLLECT_TROUBLESHOOTING_PACK = "collectTroubleshootingPack";
    @SerializedName(SERIALIZED_NAME_COLLECT_TROUBLESHOOTING_PACK)
    private Boolean collectTroubleshootingPack;

    public static final String SERIALIZED_NAME_SUPPRESS_JSON_REPORT_SOURCE = "suppressJsonReportSource";
    @SerializedName(SERIALIZED_NAME_SUPPRESS_JSON_REPORT_SOURCE)
    private Boolean suppressJsonReportSource;

    /**
     * Returns this so both switches can be set in one chain, e.g. new
     * DposCollectOptionsDto().collectTroubleshootingPack(true).suppressJsonReportSource(false).
     */
    public DposCollectOptionsDto collectTroubleshootingPack(Boolean collectTroubleshootingPack) {

        this.collectTroubleshootingPack = collectTroubleshootingPack;
        return this;
    }

    /**
     * The getter returns the boxed value. Unboxing it straight into a boolean throws
     * NullPointerException when the switch is unset.
     */
    @Nullable
    public Boolean getCollectTroubleshootingPack() {
        return collectTroubleshootingPack;
    }

    public void setCollectTroubleshootingPack(Boolean collectTroubleshootingPack) {
        this.collectTroubleshootingPack = collectTroubleshootingPack;
    }

    public DposCollectOptionsDto suppressJsonReportSource(Boolean suppressJsonReportSource) {

        this.suppressJsonReportSource = suppressJsonReportSource;
        return this;
    }

    @Nullable
    public Boolean getSuppressJsonReportSource() {
        return suppressJsonReportSource;
    }

    public void setSuppressJsonReportSource(Boolean suppressJsonReportSource) {
        this.suppressJsonReportSource = suppressJsonReportSource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DposCollectOptionsDto dposCollectOptionsDto = (DposCollectOptionsDto) o;
        // With Objects.equals, an instance whose collectTroubleshootingPack is null is not equal
        // to one where it is false, even if suppressJsonReportSource matches.
        return Objects.equals(this.collectTroubleshootingPack,
                dposCollectOptionsDto.collectTroubleshootingPack)
                && Objects.equals(this.suppressJsonReportSource,
                        dposCollectOptionsDto.suppressJsonReportSource);
    }

    @Override
    public int hashCode() {
        // Hashes both switches in the order equals checks them, so equal instances always share a
        // hash code.
        return Objects.hash(collectTroubleshootingPack, suppressJsonReportSource);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DposCollectOptionsDto {\n");
        // An unset switch prints as null, which keeps it visibly distinct from false in the
        // output.
        sb.append("    collectTroubleshootingPack: ").append(toIndentedString(collectTroubleshootingPack))
                .append("\n");
        sb.append("    suppressJsonReportSource: ").append(toIndentedString(suppressJsonReportSource)).append("\n");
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
