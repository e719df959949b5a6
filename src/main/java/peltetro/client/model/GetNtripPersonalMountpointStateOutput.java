/*
 * Wraps the JSON response that Gson maps onto a UUID refId, a Double nextRequestDelaySeconds and a
 * NtripPersonalMountpointStateDto state. Callers fill it with the chaining methods or setters, or
 * Gson fills it from a response body, and the getters read it back. Any field missing from the
 * input stays null. Equality, hashing and the printed form are all based on these three fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * GetNtripPersonalMountpointStateOutput
 */

public class GetNtripPersonalMountpointStateOutput {
  public static final String SERIALIZED_NAME_REF_ID = "refId";
  @SerializedName(SERIALIZED_NAME_REF_ID)
  private UUID refId;

  public static final String SERIALIZED_NAME_NEXT_REQUEST_DELAY_SECONDS = "nextRequestDelaySeconds";
  @SerializedName(SERIALIZED_NAME_NEXT_REQUEST_DELAY_SECONDS)
  private Double nextRequestDelaySeconds;

  public static final String SERIALIZED_NAME_STATE = "state";
  @SerializedName(SERIALIZED_NAME_STATE)
  private NtripPersonalMountpointStateDto state = null;

  public GetNtripPersonalMountpointStateOutput refId(UUID refId) {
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

  /**
   * Stores the boxed Double as given, null included, and returns this for chaining. No range check
   * is made, so a negative delay is kept unchanged.
   */
  public GetNtripPersonalMountpointStateOutput nextRequestDelaySeconds(Double nextRequestDelaySeconds) {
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

  public GetNtripPersonalMountpointStateOutput state(NtripPersonalMountpointStateDto state) {
    this.state = state;
    return this;
  }

   /**
   * Get state
   * @return state
  **/
  @Nullable
  public NtripPersonalMountpointStateDto getState() {
    return state;
  }

  public void setState(NtripPersonalMountpointStateDto state) {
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
    GetNtripPersonalMountpointStateOutput getNtripPersonalMountpointStateOutput = (GetNtripPersonalMountpointStateOutput) o;
    // Compares field by field and handles nulls: two null refIds count as equal, while a null
    // against a non-null value makes the objects unequal.
    return Objects.equals(this.refId, getNtripPersonalMountpointStateOutput.refId) &&
        Objects.equals(this.nextRequestDelaySeconds, getNtripPersonalMountpointStateOutput.nextRequestDelaySeconds) &&
        Objects.equals(this.state, getNtripPersonalMountpointStateOutput.state);
  }

  @Override
  public int hashCode() {
    // Hashing the same fields that equals compares keeps equal objects on equal hash codes. An
    // instance with only refId set hashes to 29791 plus 961 times the UUID's hash code, wrapping
    // on int overflow.
    return Objects.hash(refId, nextRequestDelaySeconds, state);
  }

 
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetNtripPersonalMountpointStateOutput {\n");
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
    // A null field prints as the text null instead of throwing, since calling toString on a null
    // reference would fail.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
