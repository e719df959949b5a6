/*
 * Holds an integer code with no named constants, compared by value; Gson writes and reads it as a
 * bare JSON number through the nested Adapter bound by @JsonAdapter.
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
@JsonAdapter(DposCollectMode.Adapter.class)
public class DposCollectMode {

  private int value;

  public DposCollectMode() {
    this.value = 0;
  }

  public DposCollectMode(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  @Override
  public String toString() {
    // Gives only the digits: a code of 4 prints as 4, not as a name.
    return String.valueOf(value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DposCollectMode && ((DposCollectMode) o).value == value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  /**
   * Reads and writes the raw integer code.
   */
  public static class Adapter extends TypeAdapter<DposCollectMode> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposCollectMode enumeration) throws IOException {
      // Writes getValue as a JSON number, so a code of 2 is sent as 2, not as a string.
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposCollectMode read(final JsonReader jsonReader) throws IOException {
      return new DposCollectMode(jsonReader.nextInt());
    }
  }
}
