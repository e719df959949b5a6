/*
 * Holds the result of creating a personal mountpoint: the mountpoint record, connection
 * credentials, and the message group's id and name. Gson fills the fields from the keys named in
 * the SERIALIZED_NAME constants, and fluent methods and setters allow the same object to be built
 * in code. Every field can be null, since nothing sets defaults beyond explicit nulls. equals,
 * hashCode and toString cover all four fields and rely on the nested types' own equals, hashCode
 * and toString for the mountpoint and credentials.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class CreateNtripPersonalMountpointForReceiverDeviceOutput {
  public static final String SERIALIZED_NAME_MOUNTPOINT = "mountpoint";
  /**
   * Explicitly null, so a response without a mountpoint key leaves getMountpoint returning null
   * and callers must check it.
   */
  @SerializedName(SERIALIZED_NAME_MOUNTPOINT)
  private NtripPersonalMountpointDto mountpoint = null;

  public static final String SERIALIZED_NAME_CREDENTIALS = "credentials";
  /**
   * toString prints this object's own toString output in full, indented, under the credentials
   * label.
   */
  @SerializedName(SERIALIZED_NAME_CREDENTIALS)
  private ConnectionEndpointCredentials credentials = null;

  public static final String SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID = "ntripMessageGroupId";
  /**
   * The group id and group name are independent fields; setting one never updates the other, so
   * they can disagree or be partly null.
   */
  @SerializedName(SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID)
  private Integer ntripMessageGroupId;

  public static final String SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_NAME = "ntripMessageGroupName";
  @SerializedName(SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_NAME)
  private String ntripMessageGroupName;


  /**
   * Stores the given reference without copying it, so later changes to that object show up here.
   */
  public CreateNtripPersonalMountpointForReceiverDeviceOutput mountpoint(NtripPersonalMountpointDto mountpoint) {
    
    this.mountpoint = mountpoint;
    return this;
  }

   /**
   * Get mountpoint
   * @return mountpoint
  **/
  @javax.annotation.Nullable
  public NtripPersonalMountpointDto getMountpoint() {
    return mountpoint;
  }

  public void setMountpoint(NtripPersonalMountpointDto mountpoint) {
    this.mountpoint = mountpoint;
  }


  /**
   * Same reference semantics as mountpoint; passing null clears the credentials.
   */
  public CreateNtripPersonalMountpointForReceiverDeviceOutput credentials(ConnectionEndpointCredentials credentials) {
    
    this.credentials = credentials;
    return this;
  }

   /**
   * Get credentials
   * @return credentials
  **/
  @javax.annotation.Nullable
  public ConnectionEndpointCredentials getCredentials() {
    return credentials;
  }

  public void setCredentials(ConnectionEndpointCredentials credentials) {
    this.credentials = credentials;
  }


  public CreateNtripPersonalMountpointForReceiverDeviceOutput ntripMessageGroupId(Integer ntripMessageGroupId) {
    
    this.ntripMessageGroupId = ntripMessageGroupId;
    return this;
  }

   /**
   * Get ntripMessageGroupId
   * @return ntripMessageGroupId
  **/
  @javax.annotation.Nullable
  public Integer getNtripMessageGroupId() {
    return ntripMessageGroupId;
  }

  public void setNtripMessageGroupId(Integer ntripMessageGroupId) {
    this.ntripMessageGroupId = ntripMessageGroupId;
  }


  public CreateNtripPersonalMountpointForReceiverDeviceOutput ntripMessageGroupName(String ntripMessageGroupName) {
    
    this.ntripMessageGroupName = ntripMessageGroupName;
    return this;
  }

   /**
   * Get ntripMessageGroupName
   * @return ntripMessageGroupName
  **/
  @javax.annotation.Nullable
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
    CreateNtripPersonalMountpointForReceiverDeviceOutput createNtripPersonalMountpointForReceiverDeviceOutput = (CreateNtripPersonalMountpointForReceiverDeviceOutput) o;
    // Equality of the mountpoint and credentials fields depends on how those types define equals,
    // since they are compared through Objects.equals.
    return Objects.equals(this.mountpoint, createNtripPersonalMountpointForReceiverDeviceOutput.mountpoint) &&
        Objects.equals(this.credentials, createNtripPersonalMountpointForReceiverDeviceOutput.credentials) &&
        Objects.equals(this.ntripMessageGroupId, createNtripPersonalMountpointForReceiverDeviceOutput.ntripMessageGroupId) &&
        Objects.equals(this.ntripMessageGroupName, createNtripPersonalMountpointForReceiverDeviceOutput.ntripMessageGroupName);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal outputs always produce equal hash
    // codes.
    return Objects.hash(mountpoint, credentials, ntripMessageGroupId, ntripMessageGroupName);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Nested objects pass through toIndentedString, so their multi-line text gains four extra
    // spaces after each newline and stays under its label.
    sb.append("class CreateNtripPersonalMountpointForReceiverDeviceOutput {\n");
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
    // Returns the word null for unset fields instead of calling toString on null.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
