/*
 * Carries a three-field JSON response through Gson: a UUID refId, a Double nextRequestDelaySeconds
 * and a NtripPersonalBaseSourceStateDto state. Values come in through the chaining methods, the
 * setters or Gson, and go out through the getters. refId, like the other two fields, stays null
 * until something sets it, even though its getter has no @Nullable mark. equals, hashCode and
 * toString all cover the same three fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * GetNtripPersonalBaseSourceStateOutput
 */

public class GetNtripPersonalBaseSourceStateOutput {
  public static final String SERIALIZED_NAME_REF_ID = "refId";
  @SerializedName(SERIALIZED_NAME_REF_ID)
  private UUID refId;

  public static final String SERIALIZED_NAME_NEXT_REQUEST_DELAY_SECONDS = "nextRequestDelaySeconds";
  @SerializedName(SERIALIZED_NAME_NEXT_REQUEST_DELAY_SECONDS)
  private Double nextRequestDelaySeconds;

  public static final String SERIALIZED_NAME_STATE = "state";
  @SerializedName(SERIALIZED_NAME_STATE)
  private NtripPersonalBaseSourceStateDto state = null;

  /**
   * Returns this so the three assignments can chain in one expression; setRefId makes the same
   * assignment without returning anything.
   */
  public GetNtripPersonalBaseSourceStateOutput refId(UUID refId) {
    this.refId = refId;
    return this;
  }

   /**
   * Get refId
   * @return refId
  **/
  public UUID getRefId() {
    return refId;
  }

  public void setRefId(UUID refId) {
    this.refId = refId;
  }

  public GetNtripPersonalBaseSourceStateOutput nextRequestDelaySeconds(Double nextRequestDelaySeconds) {
    this.nextRequestDelaySeconds = nextRequestDelaySeconds;
    return this;
  }

   /**
   * Get nextRequestDelaySeconds
   * @return nextRequestDelaySeconds
  **/
  @Nullable
  public Double getNextRequestDelaySeconds() {
    return nextRequestDelaySeconds;
  }

  public void setNextRequestDelaySeconds(Double nextRequestDelaySeconds) {
    this.nextRequestDelaySeconds = nextRequestDelaySeconds;
  }

  public GetNtripPersonalBaseSourceStateOutput state(NtripPersonalBaseSourceStateDto state) {
    this.state = state;
    return this;
  }

   /**
   * Get state
   * @return state
  **/
  @Nullable
  public NtripPersonalBaseSourceStateDto getState() {
    return state;
  }

  public void setState(NtripPersonalBaseSourceStateDto state) {
    this.state = state;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetNtripPersonalBaseSourceStateOutput getNtripPersonalBaseSourceStateOutput = (GetNtripPersonalBaseSourceStateOutput) o;
    // Objects.equals on nextRequestDelaySeconds uses Double.equals, so two NaN values compare
    // equal while 0.0 and -0.0 do not, unlike the == operator on primitive doubles.
    return Objects.equals(this.refId, getNtripPersonalBaseSourceStateOutput.refId) &&
        Objects.equals(this.nextRequestDelaySeconds, getNtripPersonalBaseSourceStateOutput.nextRequestDelaySeconds) &&
        Objects.equals(this.state, getNtripPersonalBaseSourceStateOutput.state);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal objects get equal hash codes; with all three
    // fields null the result is 31 cubed, 29791.
    return Objects.hash(refId, nextRequestDelaySeconds, state);
  }

 
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetNtripPersonalBaseSourceStateOutput {\n");
    sb.append("    refId: ").append(toIndentedString(refId)).append("\n");
    sb.append("    nextRequestDelaySeconds: ").append(toIndentedString(nextRequestDelaySeconds)).append("\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Every line after the first in a multi-line value is indented by four spaces, so a nested
    // state object prints as an indented block. A null field prints as the text null.
    return o.toString().replace("\n", "\n    ");
  }

}
