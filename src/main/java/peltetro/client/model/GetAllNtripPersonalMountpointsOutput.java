/*
 * Carries the response for the personal mountpoint listing as a Gson-mapped bean with five lists
 * and one credentials object, each bound to the JSON key in the constant above it. The lists start
 * as empty ArrayLists and credentials starts null. When Gson builds the object through the default
 * constructor, a list key absent from the JSON keeps its empty list. Each list has a chainable
 * replace method, an add-item method that recreates the list if it is null, a getter returning the
 * live list and a void setter. equals, hashCode and toString cover all six fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * GetAllNtripPersonalMountpointsOutput
 */
public class GetAllNtripPersonalMountpointsOutput {
  public static final String SERIALIZED_NAME_SOURCES = "sources";
  /**
   * The Java field and the JSON key are linked only through this annotation, so the constant's
   * text, not the field name, decides what Gson reads and writes.
   */
  @SerializedName(SERIALIZED_NAME_SOURCES)
  private List<NtripPersonalAnySourceDto> sources = new ArrayList<>();

  public static final String SERIALIZED_NAME_MOUNTPOINTS = "mountpoints";
  @SerializedName(SERIALIZED_NAME_MOUNTPOINTS)
  private List<NtripPersonalMountpointListItemOutput> mountpoints = new ArrayList<>();

  public static final String SERIALIZED_NAME_OWNERS = "owners";
  @SerializedName(SERIALIZED_NAME_OWNERS)
  private List<NtripPersonalMountpointOwnerDto> owners = new ArrayList<>();

  public static final String SERIALIZED_NAME_CASTERS = "casters";
  @SerializedName(SERIALIZED_NAME_CASTERS)
  private List<NtripCasterEndpoint> casters = new ArrayList<>();

  public static final String SERIALIZED_NAME_MESSAGE_GROUPS = "messageGroups";
  @SerializedName(SERIALIZED_NAME_MESSAGE_GROUPS)
  private List<NtripPersonalMountpointNtripMessageGroupDto> messageGroups = new ArrayList<>();

  /**
   * Unlike the lists, starts null and has no add method. A caller builds the
   * ConnectionEndpointCredentials object and sets it whole.
   */
  public static final String SERIALIZED_NAME_CREDENTIALS = "credentials";
  @SerializedName(SERIALIZED_NAME_CREDENTIALS)
  private ConnectionEndpointCredentials credentials = null;


  /**
   * Replaces the list with the caller's reference, not a copy, so later changes to that list are
   * visible here. Passing null is allowed.
   */
  public GetAllNtripPersonalMountpointsOutput sources(List<NtripPersonalAnySourceDto> sources) {
    this.sources = sources;
    return this;
  }

  /**
   * Recreates the list when it is null, then appends; mountpoints, owners, casters and
   * messageGroups repeat the same pattern. For example, sources(null).addSourcesItem(a) leaves
   * sources as a new list holding only a. A list supplied from outside is modified in place.
   */
  public GetAllNtripPersonalMountpointsOutput addSourcesItem(NtripPersonalAnySourceDto sourcesItem) {
    if (this.sources == null) {
      this.sources = new ArrayList<>();
    }
    this.sources.add(sourcesItem);
    return this;
  }

   /**
   * Get sources
   * @return sources
  **/
  @javax.annotation.Nullable
  public List<NtripPersonalAnySourceDto> getSources() {
    // Returns the live list, so a caller that edits it changes this response.
    return sources;
  }


  public void setSources(List<NtripPersonalAnySourceDto> sources) {
    this.sources = sources;
  }


  public GetAllNtripPersonalMountpointsOutput mountpoints(List<NtripPersonalMountpointListItemOutput> mountpoints) {
    this.mountpoints = mountpoints;
    return this;
  }

  public GetAllNtripPersonalMountpointsOutput addMountpointsItem(NtripPersonalMountpointListItemOutput mountpointsItem) {
    if (this.mountpoints == null) {
      this.mountpoints = new ArrayList<>();
    }
    this.mountpoints.add(mountpointsItem);
    return this;
  }

   /**
   * Get mountpoints
   * @return mountpoints
  **/
  @javax.annotation.Nullable
  public List<NtripPersonalMountpointListItemOutput> getMountpoints() {
    return mountpoints;
  }


  public void setMountpoints(List<NtripPersonalMountpointListItemOutput> mountpoints) {
    this.mountpoints = mountpoints;
  }


  public GetAllNtripPersonalMountpointsOutput owners(List<NtripPersonalMountpointOwnerDto> owners) {
    this.owners = owners;
    return this;
  }

  public GetAllNtripPersonalMountpointsOutput addOwnersItem(NtripPersonalMountpointOwnerDto ownersItem) {
    if (this.owners == null) {
      this.owners = new ArrayList<>();
    }
    this.owners.add(ownersItem);
    return this;
  }

   /**
   * Get owners
   * @return owners
  **/
  @javax.annotation.Nullable
  public List<NtripPersonalMountpointOwnerDto> getOwners() {
    return owners;
  }


  public void setOwners(List<NtripPersonalMountpointOwnerDto> owners) {
    this.owners = owners;
  }


  public GetAllNtripPersonalMountpointsOutput casters(List<NtripCasterEndpoint> casters) {
    this.casters = casters;
    return this;
  }

  public GetAllNtripPersonalMountpointsOutput addCastersItem(NtripCasterEndpoint castersItem) {
    if (this.casters == null) {
      this.casters = new ArrayList<>();
    }
    this.casters.add(castersItem);
    return this;
  }

   /**
   * Get casters
   * @return casters
  **/
  @javax.annotation.Nullable
  public List<NtripCasterEndpoint> getCasters() {
    return casters;
  }


  public void setCasters(List<NtripCasterEndpoint> casters) {
    this.casters = casters;
  }


  public GetAllNtripPersonalMountpointsOutput messageGroups(List<NtripPersonalMountpointNtripMessageGroupDto> messageGroups) {
    this.messageGroups = messageGroups;
    return this;
  }

  public GetAllNtripPersonalMountpointsOutput addMessageGroupsItem(NtripPersonalMountpointNtripMessageGroupDto messageGroupsItem) {
    if (this.messageGroups == null) {
      this.messageGroups = new ArrayList<>();
    }
    this.messageGroups.add(messageGroupsItem);
    return this;
  }

   /**
   * Get messageGroups
   * @return messageGroups
  **/
  @javax.annotation.Nullable
  public List<NtripPersonalMountpointNtripMessageGroupDto> getMessageGroups() {
    return messageGroups;
  }


  public void setMessageGroups(List<NtripPersonalMountpointNtripMessageGroupDto> messageGroups) {
    this.messageGroups = messageGroups;
  }


  public GetAllNtripPersonalMountpointsOutput credentials(ConnectionEndpointCredentials credentials) {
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


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass check means an instance of a subclass never compares equal to an instance of
    // this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GetAllNtripPersonalMountpointsOutput getAllNtripPersonalMountpointsOutput = (GetAllNtripPersonalMountpointsOutput) o;
    // Lists compare element by element in order, so two responses holding the same mountpoints in
    // a different order are not equal. An empty list and null also differ. credentials compare
    // through their own equals.
    return Objects.equals(this.sources, getAllNtripPersonalMountpointsOutput.sources) &&
        Objects.equals(this.mountpoints, getAllNtripPersonalMountpointsOutput.mountpoints) &&
        Objects.equals(this.owners, getAllNtripPersonalMountpointsOutput.owners) &&
        Objects.equals(this.casters, getAllNtripPersonalMountpointsOutput.casters) &&
        Objects.equals(this.messageGroups, getAllNtripPersonalMountpointsOutput.messageGroups) &&
        Objects.equals(this.credentials, getAllNtripPersonalMountpointsOutput.credentials);
  }

  @Override
  public int hashCode() {
    // Uses the same six fields as equals, so equal objects hash equally. Adding to any list
    // changes the hash, so do not mutate an instance while it is a key in a hash-based collection.
    return Objects.hash(sources, mountpoints, owners, casters, messageGroups, credentials);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetAllNtripPersonalMountpointsOutput {\n");
    // Each list prints through its own toString, such as [a, b]. Any line breaks inside the
    // elements are re-indented by toIndentedString.
    sb.append("    sources: ").append(toIndentedString(sources)).append("\n");
    sb.append("    mountpoints: ").append(toIndentedString(mountpoints)).append("\n");
    sb.append("    owners: ").append(toIndentedString(owners)).append("\n");
    sb.append("    casters: ").append(toIndentedString(casters)).append("\n");
    sb.append("    messageGroups: ").append(toIndentedString(messageGroups)).append("\n");
    sb.append("    credentials: ").append(toIndentedString(credentials)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as null rather than throwing.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so a multi-line element sits under its
    // label.
    return o.toString().replace("\n", "\n    ");
  }

}
