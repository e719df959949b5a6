/*
 * Holds the answer Gson reads for a tenant availability check: a TenantAvailabilityState value, an
 * Integer tenantId and a String serverRootAddress. The values are set through chaining methods,
 * setters or Gson, and read through getters that may return null. equals, hashCode and toString
 * all use exactly these three fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * IsTenantAvailableOutput
 */

public class IsTenantAvailableOutput {
  public static final String SERIALIZED_NAME_STATE = "state";
  @SerializedName(SERIALIZED_NAME_STATE)
  private TenantAvailabilityState state;

  public static final String SERIALIZED_NAME_TENANT_ID = "tenantId";
  @SerializedName(SERIALIZED_NAME_TENANT_ID)
  private Integer tenantId;

  public static final String SERIALIZED_NAME_SERVER_ROOT_ADDRESS = "serverRootAddress";
  @SerializedName(SERIALIZED_NAME_SERVER_ROOT_ADDRESS)
  private String serverRootAddress;

  /**
   * Returns this so that state, tenantId and serverRootAddress can be set in one chained
   * expression.
   */
  public IsTenantAvailableOutput state(TenantAvailabilityState state) {
    this.state = state;
    return this;
  }

   /**
   * Get state
   * @return state
  **/
  @Nullable
  public TenantAvailabilityState getState() {
    return state;
  }

  public void setState(TenantAvailabilityState state) {
    this.state = state;
  }

  /**
   * tenantId is boxed, so null stands for an absent id and stays distinct from 0 in equals and
   * toString.
   */
  public IsTenantAvailableOutput tenantId(Integer tenantId) {
    this.tenantId = tenantId;
    return this;
  }

   /**
   * Get tenantId
   * @return tenantId
  **/
  @Nullable
  public Integer getTenantId() {
    return tenantId;
  }

  public void setTenantId(Integer tenantId) {
    this.tenantId = tenantId;
  }

  public IsTenantAvailableOutput serverRootAddress(String serverRootAddress) {
    this.serverRootAddress = serverRootAddress;
    return this;
  }

   /**
   * Get serverRootAddress
   * @return serverRootAddress
  **/
  @Nullable
  public String getServerRootAddress() {
    return serverRootAddress;
  }

  public void setServerRootAddress(String serverRootAddress) {
    this.serverRootAddress = serverRootAddress;
  }

  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IsTenantAvailableOutput isTenantAvailableOutput = (IsTenantAvailableOutput) o;
    // serverRootAddress is compared with String.equals, so letter case and a trailing slash both
    // make two outputs unequal.
    return Objects.equals(this.state, isTenantAvailableOutput.state) &&
        Objects.equals(this.tenantId, isTenantAvailableOutput.tenantId) &&
        Objects.equals(this.serverRootAddress, isTenantAvailableOutput.serverRootAddress);
  }

  @Override
  public int hashCode() {
    // Hashes the three fields equals compares; all three null gives 29791, which is 31 cubed from
    // Objects.hash.
    return Objects.hash(state, tenantId, serverRootAddress);
  }

 
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class IsTenantAvailableOutput {\n");
    sb.append("    state: ").append(toIndentedString(state)).append("\n");
    sb.append("    tenantId: ").append(toIndentedString(tenantId)).append("\n");
    sb.append("    serverRootAddress: ").append(toIndentedString(serverRootAddress)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }

}
