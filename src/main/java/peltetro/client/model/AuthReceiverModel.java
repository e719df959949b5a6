/*
 * Describes the receiver in a device request through four fields, hardwareId, serial, model and
 * agent, each mapped by Gson to the JSON key held in its SERIALIZED_NAME constant. Fluent setters
 * return this for chained building. equals, hashCode and toString all cover the same four fields,
 * so two models with matching values compare equal and hash alike.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The receiver a device token is asked for.
 */
public class AuthReceiverModel {

  public static final String SERIALIZED_NAME_HARDWARE_ID = "hardwareId";
  @SerializedName(SERIALIZED_NAME_HARDWARE_ID)
  private String hardwareId;

  public static final String SERIALIZED_NAME_SERIAL = "serial";
  @SerializedName(SERIALIZED_NAME_SERIAL)
  private String serial;

  public static final String SERIALIZED_NAME_MODEL = "model";
  @SerializedName(SERIALIZED_NAME_MODEL)
  private String model;

  public static final String SERIALIZED_NAME_AGENT = "agent";
  /**
   * Held as an AuthAgent object, which Gson writes as its integer code through that class's
   * adapter.
   */
  @SerializedName(SERIALIZED_NAME_AGENT)
  private AuthAgent agent;

  public AuthReceiverModel hardwareId(String hardwareId) {
    this.hardwareId = hardwareId;
    return this;
  }

  public String getHardwareId() {
    return hardwareId;
  }

  public void setHardwareId(String hardwareId) {
    this.hardwareId = hardwareId;
  }

  public AuthReceiverModel serial(String serial) {
    this.serial = serial;
    return this;
  }

  public String getSerial() {
    return serial;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  public AuthReceiverModel model(String model) {
    this.model = model;
    return this;
  }

  public String getModel() {
    return model;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public AuthReceiverModel agent(AuthAgent agent) {
    this.agent = agent;
    return this;
  }

  public AuthAgent getAgent() {
    return agent;
  }

  public void setAgent(AuthAgent agent) {
    this.agent = agent;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // An exact class match is needed, so subclasses never compare equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AuthReceiverModel other = (AuthReceiverModel) o;
    // agent is compared through AuthAgent.equals, that is by its integer code, so an agent read
    // from JSON as 1 equals AuthAgent.JMT.
    return Objects.equals(this.hardwareId, other.hardwareId) &&
        Objects.equals(this.serial, other.serial) &&
        Objects.equals(this.model, other.model) &&
        Objects.equals(this.agent, other.agent);
  }

  @Override
  public int hashCode() {
    // Objects.hash runs over the same four fields as equals, in the same order; a null field adds
    // 0 to the hash.
    return Objects.hash(hardwareId, serial, model, agent);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AuthReceiverModel {\n");
    sb.append("    hardwareId: ").append(hardwareId).append("\n");
    sb.append("    serial: ").append(serial).append("\n");
    sb.append("    model: ").append(model).append("\n");
    sb.append("    agent: ").append(agent).append("\n");
    sb.append("}");
    return sb.toString();
  }
}
