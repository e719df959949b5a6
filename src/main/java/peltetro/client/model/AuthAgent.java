/*
 * Integer code with one named constant, JMT for 1, compared by value; the nested Adapter bound by
 * @JsonAdapter makes Gson write and read it as a bare JSON number.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The client application that asks for a device token, as an integer code.
 */
@JsonAdapter(AuthAgent.Adapter.class)
public class AuthAgent {
  public static final AuthAgent JMT = new AuthAgent(1);

  private int value;

  public AuthAgent() {
    // Zero matches no named constant, so an agent built without arguments differs from JMT.
    this.value = 0;
  }

  public AuthAgent(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof AuthAgent && ((AuthAgent) o).value == value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  /**
   * Reads and writes the raw integer code.
   */
  public static class Adapter extends TypeAdapter<AuthAgent> {
    @Override
    public void write(final JsonWriter jsonWriter, final AuthAgent enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public AuthAgent read(final JsonReader jsonReader) throws IOException {
      // Any integer read is kept: 2, for example, gives an AuthAgent equal to no constant. A token
      // that is not an integer makes nextInt throw.
      return new AuthAgent(jsonReader.nextInt());
    }
  }
}
