/*
 * Holds one integer code that Gson writes as a bare JSON number and reads back unchanged, with
 * equality on that number.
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
@JsonAdapter(DposReportType.Adapter.class)
public class DposReportType {

  private int value;

  /**
   * The no-argument form holds 0, so it equals new DposReportType(0).
   */
  public DposReportType() {
    this.value = 0;
  }

  public DposReportType(int value) {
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
    // Because of instanceof, a subclass instance with the same code also compares equal.
    return o instanceof DposReportType && ((DposReportType) o).value == value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  /**
   * Reads and writes the raw integer code.
   */
  public static class Adapter extends TypeAdapter<DposReportType> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposReportType enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposReportType read(final JsonReader jsonReader) throws IOException {
      // nextInt throws when the token is not a number that fits an int exactly, such as 2.5.
      return new DposReportType(jsonReader.nextInt());
    }
  }
}
