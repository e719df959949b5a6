/*
 * Holds what a device gets after connecting: a tenant id and two token strings, each read by Gson
 * from the JSON key named in its SERIALIZED_NAME constant. Fluent setters return this, and equals
 * and hashCode cover all three fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Tokens given to a connected device, with its tenant.
 */
public class AuthResult {

  public static final String SERIALIZED_NAME_TENANT_ID = "tenantId";
  /**
   * A boxed Integer rather than int, so an absent tenantId key leaves the field null instead of 0.
   */
  @SerializedName(SERIALIZED_NAME_TENANT_ID)
  private Integer tenantId;

  public static final String SERIALIZED_NAME_ACCESS_TOKEN = "accessToken";
  @SerializedName(SERIALIZED_NAME_ACCESS_TOKEN)
  private String accessToken;

  public static final String SERIALIZED_NAME_REFRESH_TOKEN = "refreshToken";
  @SerializedName(SERIALIZED_NAME_REFRESH_TOKEN)
  private String refreshToken;

  public AuthResult tenantId(Integer tenantId) {
    this.tenantId = tenantId;
    return this;
  }

  public Integer getTenantId() {
    return tenantId;
  }

  public void setTenantId(Integer tenantId) {
    this.tenantId = tenantId;
  }

  public AuthResult accessToken(String accessToken) {
    this.accessToken = accessToken;
    return this;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public AuthResult refreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
    return this;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Null, or any other class including subclasses, gives false before any field is read.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AuthResult other = (AuthResult) o;
    return Objects.equals(this.tenantId, other.tenantId) &&
        Objects.equals(this.accessToken, other.accessToken) &&
        Objects.equals(this.refreshToken, other.refreshToken);
  }

  @Override
  public int hashCode() {
    // Built from the same three fields that equals compares, so equal results hash alike.
    return Objects.hash(tenantId, accessToken, refreshToken);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AuthResult {\n");
    // Appending a null field writes the text null, so missing values still print.
    sb.append("    tenantId: ").append(tenantId).append("\n");
    sb.append("    accessToken: ").append(accessToken).append("\n");
    sb.append("    refreshToken: ").append(refreshToken).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
