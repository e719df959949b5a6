/*
 * Holds two yes/no notification flags, sendEmail and sendAlert, for a job, serialized by Gson
 * under those keys. Both are Boolean wrappers, so each can be true, false or unset (null), and
 * these three states stay distinct throughout.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DposNotificationOptionsDto {
  public static final String SERIALIZED_NAME_SEND_EMAIL = "sendEmail";
  @SerializedName(SERIALIZED_NAME_SEND_EMAIL)
  private Boolean sendEmail;

  public static final String SERIALIZED_NAME_SEND_ALERT = "sendAlert";
  @SerializedName(SERIALIZED_NAME_SEND_ALERT)
  private Boolean sendAlert;


  /**
   * Accepts null as well as true and false; a null flag reads back as null, so unboxing the getter
   * result into a boolean throws NullPointerException.
   */
  public DposNotificationOptionsDto sendEmail(Boolean sendEmail) {
    this.sendEmail = sendEmail;
    return this;
  }

   /**
   * Get sendEmail
   * @return sendEmail
  **/
  @javax.annotation.Nullable
  public Boolean getSendEmail() {
    return sendEmail;
  }

  public void setSendEmail(Boolean sendEmail) {
    this.sendEmail = sendEmail;
  }


  public DposNotificationOptionsDto sendAlert(Boolean sendAlert) {
    this.sendAlert = sendAlert;
    return this;
  }

   /**
   * Get sendAlert
   * @return sendAlert
  **/
  @javax.annotation.Nullable
  public Boolean getSendAlert() {
    return sendAlert;
  }

  public void setSendAlert(Boolean sendAlert) {
    this.sendAlert = sendAlert;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposNotificationOptionsDto dposNotificationOptionsDto = (DposNotificationOptionsDto) o;
    // Objects.equals keeps null and false apart, so an options object with sendEmail unset does
    // not equal one with sendEmail false.
    return Objects.equals(this.sendEmail, dposNotificationOptionsDto.sendEmail) &&
        Objects.equals(this.sendAlert, dposNotificationOptionsDto.sendAlert);
  }

  @Override
  public int hashCode() {
    return Objects.hash(sendEmail, sendAlert);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposNotificationOptionsDto {\n");
    sb.append("    sendEmail: ").append(toIndentedString(sendEmail)).append("\n");
    sb.append("    sendAlert: ").append(toIndentedString(sendAlert)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null flag prints as null, which tells unset apart from false in log output.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
