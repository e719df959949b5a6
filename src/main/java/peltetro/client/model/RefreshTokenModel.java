/*
 * Holds the refresh token string sent under the JSON key "refreshToken", with a chaining setter
 * and equality on that string.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Body of the refresh-token request.
 */
public class RefreshTokenModel {

  public static final String SERIALIZED_NAME_REFRESH_TOKEN = "refreshToken";
  @SerializedName(SERIALIZED_NAME_REFRESH_TOKEN)
  private String refreshToken;

  /**
   * Returns this so a request body can be built in one expression.
   */
  public RefreshTokenModel refreshToken(String refreshToken) {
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
    if (o == null || getClass() != o.getClass()) {
      // getClass comparison means a subclass instance never counts as equal.
      return false;
    }
    RefreshTokenModel other = (RefreshTokenModel) o;
    // Compares the token strings by content; two null tokens count as equal.
    return Objects.equals(this.refreshToken, other.refreshToken);
  }

  @Override
  public int hashCode() {
    return Objects.hash(refreshToken);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RefreshTokenModel {\n");
    sb.append("    refreshToken: ").append(refreshToken).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
