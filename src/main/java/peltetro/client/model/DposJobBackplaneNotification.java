/*
 * Represents a job notification as read from JSON, with an id, an OffsetDateTime timestamp, a
 * status, a text, a progress Integer and a Long under the key mills. Only status can be changed
 * through this class, by a chaining method or a setter. The other five fields have getters but no
 * setters here, so their values come from Gson deserialization, which writes fields directly. All
 * six fields take part in equals, hashCode and toString.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

public class DposJobBackplaneNotification {
    public static final String SERIALIZED_NAME_CID = "cid";
    @SerializedName(SERIALIZED_NAME_CID)
    private UUID cid;

    /**
     * OffsetDateTime equality compares both the local date-time and the offset. A notification
     * stamped 10:00+01:00 therefore does not equal one stamped 09:00Z, although both name the same
     * instant.
     */
    public static final String SERIALIZED_NAME_TS = "ts";
    @SerializedName(SERIALIZED_NAME_TS)
    private OffsetDateTime ts;

    public static final String SERIALIZED_NAME_STATUS = "status";
    @SerializedName(SERIALIZED_NAME_STATUS)
    private DposJobExecutionStatus status;

    public static final String SERIALIZED_NAME_INFO = "info";
    @SerializedName(SERIALIZED_NAME_INFO)
    private String info;

    /**
     * Boxed Integer, so a notification whose JSON omits progress keeps null here rather than 0.
     */
    public static final String SERIALIZED_NAME_PROGRESS = "progress";
    @SerializedName(SERIALIZED_NAME_PROGRESS)
    private Integer progress;

    public static final String SERIALIZED_NAME_MILLS = "mills";
    @SerializedName(SERIALIZED_NAME_MILLS)
    private Long mills;

    @Nullable
    public UUID getCid() {
        return cid;
    }

    @Nullable
    public OffsetDateTime getTs() {
        return ts;
    }

    /**
     * status is the only field this class lets callers change. It returns this, so it can be
     * chained after the object has been deserialized.
     */
    public DposJobBackplaneNotification status(DposJobExecutionStatus status) {

        this.status = status;
        return this;
    }

    @Nullable
    public DposJobExecutionStatus getStatus() {
        return status;
    }

    public void setStatus(DposJobExecutionStatus status) {
        this.status = status;
    }

    @Nullable
    public String getInfo() {
        return info;
    }

    @Nullable
    public Integer getProgress() {
        return progress;
    }

    @Nullable
    public Long getMills() {
        return mills;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DposJobBackplaneNotification dposJobBackplaneNotification = (DposJobBackplaneNotification) o;
        // Checks all six fields null-safely, so two notifications differing only in one
        // timestamp's offset compare unequal.
        return Objects.equals(this.cid, dposJobBackplaneNotification.cid)
                && Objects.equals(this.ts, dposJobBackplaneNotification.ts)
                && Objects.equals(this.status, dposJobBackplaneNotification.status)
                && Objects.equals(this.info, dposJobBackplaneNotification.info)
                && Objects.equals(this.progress, dposJobBackplaneNotification.progress)
                && Objects.equals(this.mills, dposJobBackplaneNotification.mills);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals. Calling setStatus after storing a notification in a
        // hash-based set changes its hash code.
        return Objects.hash(cid, ts, status, info, progress, mills);
    }

    @Override
    public String toString() {
        // Lists the six fields on separate labelled lines, with multi-line values indented by
        // toIndentedString.
        StringBuilder sb = new StringBuilder();
        sb.append("class DposJobBackplaneNotification {\n");
        sb.append("    cid: ").append(toIndentedString(cid)).append("\n");
        sb.append("    ts: ").append(toIndentedString(ts)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    info: ").append(toIndentedString(info)).append("\n");
        sb.append("    progress: ").append(toIndentedString(progress)).append("\n");
        sb.append("    mills: ").append(toIndentedString(mills)).append("\n");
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
        // Every newline gains four spaces, so "s\nt" prints as "s\n    t" under its field label.
        return o.toString().replace("\n", "\n    ");
    }

}
