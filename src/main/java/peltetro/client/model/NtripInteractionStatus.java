/*
 * Wraps one integer code so Gson reads and writes it as a bare JSON number rather than an object,
 * with equality and hashing based on that number alone.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Integer code sent by the server; any value is kept as read.
 */
@JsonAdapter(NtripInteractionStatus.Adapter.class)
public class NtripInteractionStatus {

  private int value;

  /**
   * A no-argument instance holds 0, so it equals new NtripInteractionStatus(0).
   */
  public NtripInteractionStatus() {
    this.value = 0;
  }

  public NtripInteractionStatus(int value) {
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
    // The instanceof check lets a subclass instance with the same code compare equal too.
    return o instanceof NtripInteractionStatus && ((NtripInteractionStatus) o).value == value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  /**
   * Reads and writes the raw integer code.
   */
  public static class Adapter extends TypeAdapter<NtripInteractionStatus> {
    @Override
    public void write(final JsonWriter jsonWriter, final NtripInteractionStatus enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public NtripInteractionStatus read(final JsonReader jsonReader) throws IOException {
      // nextInt throws if the token is not a number that fits an int exactly, such as 2.5.
      return new NtripInteractionStatus(jsonReader.nextInt());
    }
  }
}
