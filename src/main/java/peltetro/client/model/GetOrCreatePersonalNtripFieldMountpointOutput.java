/*
 * Groups four values that Gson reads from or writes to JSON: a NtripPersonalMountpointDto, a
 * ConnectionEndpointCredentials object, an Integer ntripMessageGroupId and a String
 * ntripMessageGroupName. Each is set by a chaining method or a void setter and read by a getter
 * that may return null. equals and hashCode compare and hash the four fields in one order.
 * toString prints them as an indented block that nests the printed form of the mountpoint and
 * credentials objects.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * GetOrCreatePersonalNtripFieldMountpointOutput
 */

public class GetOrCreatePersonalNtripFieldMountpointOutput {
  /**
   * mountpoint and credentials are nested objects that Gson builds from JSON sub-objects under
   * these keys. Their explicit null starting value is the same as the Java default.
   */
  public static final String SERIALIZED_NAME_MOUNTPOINT = "mountpoint";
  @SerializedName(SERIALIZED_NAME_MOUNTPOINT)
  private NtripPersonalMountpointDto mountpoint = null;

  public static final String SERIALIZED_NAME_CREDENTIALS = "credentials";
  @SerializedName(SERIALIZED_NAME_CREDENTIALS)
  private ConnectionEndpointCredentials credentials = null;

  public static final String SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID = "ntripMessageGroupId";
  @SerializedName(SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID)
  private Integer ntripMessageGroupId;

  public static final String SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_NAME = "ntripMessageGroupName";
  @SerializedName(SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_NAME)
  private String ntripMessageGroupName;

  /**
   * Stores the given reference itself rather than a copy and returns this so calls chain.
   */
  public GetOrCreatePersonalNtripFieldMountpointOutput mountpoint(NtripPersonalMountpointDto mountpoint) {
    this.mountpoint = mountpoint;
    return this;
  }

   /**
   * Get mountpoint
   * @return mountpoint
  **/
  @Nullable
  public NtripPersonalMountpointDto getMountpoint() {
    return mountpoint;
  }

  public void setMountpoint(NtripPersonalMountpointDto mountpoint) {
    this.mountpoint = mountpoint;
  }

  public GetOrCreatePersonalNtripFieldMountpointOutput credentials(ConnectionEndpointCredentials credentials) {
    this.credentials = credentials;
    return this;
  }

   /**
   * Get credentials
   * @return credentials
  **/
  @Nullable
  public ConnectionEndpointCredentials getCredentials() {
    return credentials;
  }

  public void setCredentials(ConnectionEndpointCredentials credentials) {
    this.credentials = credentials;
  }

  /**
   * Takes a boxed Integer so that a missing group id can be told apart from zero: null means
   * unset, while 0 is a real value that equals and toString treat like any other.
   */
  public GetOrCreatePersonalNtripFieldMountpointOutput ntripMessageGroupId(Integer ntripMessageGroupId) {
    this.ntripMessageGroupId = ntripMessageGroupId;
    return this;
  }

   /**
   * Get ntripMessageGroupId
   * @return ntripMessageGroupId
  **/
  @Nullable
  public Integer getNtripMessageGroupId() {
    return ntripMessageGroupId;
  }

  public void setNtripMessageGroupId(Integer ntripMessageGroupId) {
    this.ntripMessageGroupId = ntripMessageGroupId;
  }

  public GetOrCreatePersonalNtripFieldMountpointOutput ntripMessageGroupName(String ntripMessageGroupName) {
    this.ntripMessageGroupName = ntripMessageGroupName;
    return this;
  }

   /**
   * Get ntripMessageGroupName
   * @return ntripMessageGroupName
  **/
  @Nullable
  public String getNtripMessageGroupName() {
    return ntripMessageGroupName;
  }

  public void setNtripMessageGroupName(String ntripMessageGroupName) {
    this.ntripMessageGroupName = ntripMessageGroupName;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetOrCreatePersonalNtripFieldMountpointOutput getOrCreatePersonalNtripFieldMountpointOutput = (GetOrCreatePersonalNtripFieldMountpointOutput) o;
    // For mountpoint and credentials, equality is decided by those classes' own equals, so two
    // outputs match only as closely as those nested types define it.
    return Objects.equals(this.mountpoint, getOrCreatePersonalNtripFieldMountpointOutput.mountpoint) &&
        Objects.equals(this.credentials, getOrCreatePersonalNtripFieldMountpointOutput.credentials) &&
        Objects.equals(this.ntripMessageGroupId, getOrCreatePersonalNtripFieldMountpointOutput.ntripMessageGroupId) &&
        Objects.equals(this.ntripMessageGroupName, getOrCreatePersonalNtripFieldMountpointOutput.ntripMessageGroupName);
  }

  @Override
  public int hashCode() {
    // With all four fields null the hash is 31 to the fourth power, 923521. This uses the same
    // four fields as equals, which is what keeps equal objects on equal hash codes.
    return Objects.hash(mountpoint, credentials, ntripMessageGroupId, ntripMessageGroupName);
  }

 
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetOrCreatePersonalNtripFieldMountpointOutput {\n");
    sb.append("    mountpoint: ").append(toIndentedString(mountpoint)).append("\n");
    sb.append("    credentials: ").append(toIndentedString(credentials)).append("\n");
    sb.append("    ntripMessageGroupId: ").append(toIndentedString(ntripMessageGroupId)).append("\n");
    sb.append("    ntripMessageGroupName: ").append(toIndentedString(ntripMessageGroupName)).append("\n");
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
    // Suppose a nested value prints as three lines: a class header, an indented field and a
    // closing brace. The result puts four more spaces before the field line and the brace, so the
    // whole block sits under its mountpoint or credentials label.
    return o.toString().replace("\n", "\n    ");
  }

}
