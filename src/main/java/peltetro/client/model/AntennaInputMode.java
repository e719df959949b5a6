/*
 * Wraps an integer code in a class with two named constants, Internal for 0 and External for 1,
 * compared by value rather than by identity. The nested Adapter, bound through @JsonAdapter, makes
 * Gson write and read the bare integer, so any number from the server, say 5, becomes an instance
 * that equals neither constant.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Antenna input of a base receiver, as an integer code.
 */
@JsonAdapter(AntennaInputMode.Adapter.class)
public class AntennaInputMode {
  public static final AntennaInputMode Internal = new AntennaInputMode(0);
  public static final AntennaInputMode External = new AntennaInputMode(1);

  private int value;

  public AntennaInputMode() {
    // Zero, so an instance built without arguments equals Internal.
    this.value = 0;
  }

  public AntennaInputMode(int value) {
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
    return o instanceof AntennaInputMode && ((AntennaInputMode) o).value == value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  /**
   * Reads and writes the raw integer code.
   */
  public static class Adapter extends TypeAdapter<AntennaInputMode> {
    @Override
    public void write(final JsonWriter jsonWriter, final AntennaInputMode enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public AntennaInputMode read(final JsonReader jsonReader) throws IOException {
      return new AntennaInputMode(jsonReader.nextInt());
    }
  }
}
