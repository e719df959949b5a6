/*
 * Pairs one NtripPersonalMountpointDto with an eoaf value and four Integer fields named
 * messageGroupIndex, casterIndex, sourceIndex and ownerIndex. Gson maps each field to the key in
 * its SERIALIZED_NAME_ constant. The fluent methods and setters write fields directly, and equals,
 * hashCode and toString all cover the same six fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * No constructor is declared, so a new instance has all six fields null until Gson or a caller
 * sets them.
 */
public class NtripPersonalMountpointListItemOutput {
  public static final String SERIALIZED_NAME_EOAF = "eoaf";
  @SerializedName(SERIALIZED_NAME_EOAF)
  private EOAF eoaf;

  public static final String SERIALIZED_NAME_MOUNTPOINT = "mountpoint";
  /**
   * The nested mountpoint is stored as passed. equals here delegates to
   * NtripPersonalMountpointDto.equals, so two items match only when all twenty-two fields of their
   * mountpoints match.
   */
  @SerializedName(SERIALIZED_NAME_MOUNTPOINT)
  private NtripPersonalMountpointDto mountpoint = null;

  public static final String SERIALIZED_NAME_MESSAGE_GROUP_INDEX = "messageGroupIndex";
  @SerializedName(SERIALIZED_NAME_MESSAGE_GROUP_INDEX)
  private Integer messageGroupIndex;

  /**
   * The index fields are boxed Integers with no range check, so negative numbers and null are
   * stored as given.
   */
  public static final String SERIALIZED_NAME_CASTER_INDEX = "casterIndex";
  @SerializedName(SERIALIZED_NAME_CASTER_INDEX)
  private Integer casterIndex;

  public static final String SERIALIZED_NAME_SOURCE_INDEX = "sourceIndex";
  @SerializedName(SERIALIZED_NAME_SOURCE_INDEX)
  private Integer sourceIndex;

  public static final String SERIALIZED_NAME_OWNER_INDEX = "ownerIndex";
  @SerializedName(SERIALIZED_NAME_OWNER_INDEX)
  private Integer ownerIndex;


  public NtripPersonalMountpointListItemOutput eoaf(EOAF eoaf) {
    
    this.eoaf = eoaf;
    return this;
  }

   /**
   * Get eoaf
   * @return eoaf
  **/
  @Nullable
  public EOAF getEoaf() {
    return eoaf;
  }

  public void setEoaf(EOAF eoaf) {
    this.eoaf = eoaf;
  }


  public NtripPersonalMountpointListItemOutput mountpoint(NtripPersonalMountpointDto mountpoint) {
    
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


  public NtripPersonalMountpointListItemOutput messageGroupIndex(Integer messageGroupIndex) {
    
    this.messageGroupIndex = messageGroupIndex;
    return this;
  }

   /**
   * Get messageGroupIndex
   * @return messageGroupIndex
  **/
  public Integer getMessageGroupIndex() {
    // This getter has no @Nullable marker, yet it returns null whenever the key was absent or was
    // never set.
    return messageGroupIndex;
  }

  public void setMessageGroupIndex(Integer messageGroupIndex) {
    this.messageGroupIndex = messageGroupIndex;
  }


  public NtripPersonalMountpointListItemOutput casterIndex(Integer casterIndex) {
    
    this.casterIndex = casterIndex;
    return this;
  }

   /**
   * Get casterIndex
   * @return casterIndex
  **/
  public Integer getCasterIndex() {
    return casterIndex;
  }

  public void setCasterIndex(Integer casterIndex) {
    this.casterIndex = casterIndex;
  }


  public NtripPersonalMountpointListItemOutput sourceIndex(Integer sourceIndex) {
    
    this.sourceIndex = sourceIndex;
    return this;
  }

   /**
   * Get sourceIndex
   * @return sourceIndex
  **/
  public Integer getSourceIndex() {
    return sourceIndex;
  }

  public void setSourceIndex(Integer sourceIndex) {
    this.sourceIndex = sourceIndex;
  }


  public NtripPersonalMountpointListItemOutput ownerIndex(Integer ownerIndex) {
    
    this.ownerIndex = ownerIndex;
    return this;
  }

   /**
   * Get ownerIndex
   * @return ownerIndex
  **/
  public Integer getOwnerIndex() {
    return ownerIndex;
  }

  public void setOwnerIndex(Integer ownerIndex) {
    this.ownerIndex = ownerIndex;
  }



  /**
   * The getClass() test makes subclass instances unequal to this class even when all their fields
   * match.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NtripPersonalMountpointListItemOutput ntripPersonalMountpointListItemOutput = (NtripPersonalMountpointListItemOutput) o;
    return Objects.equals(this.eoaf, ntripPersonalMountpointListItemOutput.eoaf) &&
        Objects.equals(this.mountpoint, ntripPersonalMountpointListItemOutput.mountpoint) &&
        Objects.equals(this.messageGroupIndex, ntripPersonalMountpointListItemOutput.messageGroupIndex) &&
        Objects.equals(this.casterIndex, ntripPersonalMountpointListItemOutput.casterIndex) &&
        Objects.equals(this.sourceIndex, ntripPersonalMountpointListItemOutput.sourceIndex) &&
        Objects.equals(this.ownerIndex, ntripPersonalMountpointListItemOutput.ownerIndex);
  }

  @Override
  public int hashCode() {
    // The mountpoint contributes its own hashCode, which itself hashes twenty-two fields, so the
    // cost of this call grows with the nested record.
    return Objects.hash(eoaf, mountpoint, messageGroupIndex, casterIndex, sourceIndex, ownerIndex);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NtripPersonalMountpointListItemOutput {\n");
    
    sb.append("    eoaf: ").append(toIndentedString(eoaf)).append("\n");
    sb.append("    mountpoint: ").append(toIndentedString(mountpoint)).append("\n");
    sb.append("    messageGroupIndex: ").append(toIndentedString(messageGroupIndex)).append("\n");
    sb.append("    casterIndex: ").append(toIndentedString(casterIndex)).append("\n");
    sb.append("    sourceIndex: ").append(toIndentedString(sourceIndex)).append("\n");
    sb.append("    ownerIndex: ").append(toIndentedString(ownerIndex)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  
  /**
   * The mountpoint's multi-line toString is indented by four spaces here. Its own nested objects,
   * already indented once, end up eight spaces in.
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
