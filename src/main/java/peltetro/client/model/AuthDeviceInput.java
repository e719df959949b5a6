/*
 * Carries the two parts of a device connect request, the string c and an AuthReceiverModel, as a
 * Gson-mapped bean whose JSON keys are the SERIALIZED_NAME constants. Fluent setters return this,
 * so a request can be built in one chain.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Connect request of a device: the code C from the QR string and the receiver.
 */
public class AuthDeviceInput {

  public static final String SERIALIZED_NAME_C = "c";
  @SerializedName(SERIALIZED_NAME_C)
  private String c;

  public static final String SERIALIZED_NAME_RECEIVER = "receiver";
  @SerializedName(SERIALIZED_NAME_RECEIVER)
  private AuthReceiverModel receiver;

  /**
   * Returns this so calls chain, as in new AuthDeviceInput().c(x).receiver(r).
   */
  public AuthDeviceInput c(String c) {
    this.c = c;
    return this;
  }

  public String getC() {
    return c;
  }

  public void setC(String c) {
    this.c = c;
  }

  public AuthDeviceInput receiver(AuthReceiverModel receiver) {
    this.receiver = receiver;
    return this;
  }

  public AuthReceiverModel getReceiver() {
    return receiver;
  }

  public void setReceiver(AuthReceiverModel receiver) {
    this.receiver = receiver;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so a subclass instance never equals an
    // AuthDeviceInput.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AuthDeviceInput other = (AuthDeviceInput) o;
    // receiver is compared with its own equals, field by field; Objects.equals treats two nulls as
    // equal.
    return Objects.equals(this.c, other.c) &&
        Objects.equals(this.receiver, other.receiver);
  }

  @Override
  public int hashCode() {
    return Objects.hash(c, receiver);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AuthDeviceInput {\n");
    sb.append("    c: ").append(c).append("\n");
    sb.append("    receiver: ").append(receiver).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
