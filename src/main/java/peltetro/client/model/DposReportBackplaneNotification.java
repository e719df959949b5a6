/*
 * Holds one notification about a report export, filled from JSON by Gson under the names in the
 * SERIALIZED_NAME constants. Only status can be changed from code, through the chaining
 * status(...) or setStatus. cid, ts, info, progress and mills have getters alone, so they get
 * values only when Gson populates the fields by reflection. equals, hashCode and toString all
 * cover the same six fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

public class DposReportBackplaneNotification {
    public static final String SERIALIZED_NAME_CID = "cid";
    @SerializedName(SERIALIZED_NAME_CID)
    private UUID cid;

    public static final String SERIALIZED_NAME_TS = "ts";
    @SerializedName(SERIALIZED_NAME_TS)
    private OffsetDateTime ts;

    public static final String SERIALIZED_NAME_STATUS = "status";
    @SerializedName(SERIALIZED_NAME_STATUS)
    private DposReportExportStatus status;

    public static final String SERIALIZED_NAME_INFO = "info";
    @SerializedName(SERIALIZED_NAME_INFO)
    private String info;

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
     * Sets status and returns this same instance, so calls can be chained in one expression.
     */
    public DposReportBackplaneNotification status(DposReportExportStatus status) {
        
        this.status = status;
        return this;
    }

     /**
     * Get status
     * @return status
    */
    @Nullable

    public DposReportExportStatus getStatus() {
        return status;
    }

    

    public void setStatus(DposReportExportStatus status) {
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
    // Uses an exact class match rather than instanceof, so an instance of a subclass never equals
    // an instance of this class, even with the same field values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposReportBackplaneNotification dposReportBackplaneNotification = (DposReportBackplaneNotification) o;
    return Objects.equals(this.cid, dposReportBackplaneNotification.cid) &&
        Objects.equals(this.ts, dposReportBackplaneNotification.ts) &&
        Objects.equals(this.status, dposReportBackplaneNotification.status) &&
        Objects.equals(this.info, dposReportBackplaneNotification.info) &&
        Objects.equals(this.progress, dposReportBackplaneNotification.progress) &&
        Objects.equals(this.mills, dposReportBackplaneNotification.mills);
  }

  @Override
  public int hashCode() {
    // Uses exactly the fields that equals compares, so two equal notifications always hash alike;
    // any field added to one of the two methods must be added to the other.
    return Objects.hash(cid, ts, status, info, progress, mills);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposReportBackplaneNotification {\n");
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
    // For a nested value printing as two lines "x {" and "}", the second line gains four leading
    // spaces, so the block sits inside this object's braces.
    return o.toString().replace("\n", "\n    ");
  }
}
