/*
 * Carries a single integer code that Gson maps to and from a plain JSON number, and compares
 * instances by that code only.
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
@JsonAdapter(DposReportTimeType.Adapter.class)
public class DposReportTimeType {

  private int value;

  /**
   * The no-argument form starts at 0, so it equals new DposReportTimeType(0).
   */
  public DposReportTimeType() {
    this.value = 0;
  }

  public DposReportTimeType(int value) {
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
    // Uses instanceof, so a subclass instance with the same code also counts as equal.
    return o instanceof DposReportTimeType && ((DposReportTimeType) o).value == value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  /**
   * Reads and writes the raw integer code.
   */
  public static class Adapter extends TypeAdapter<DposReportTimeType> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposReportTimeType enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposReportTimeType read(final JsonReader jsonReader) throws IOException {
      // nextInt fails on a token that is not an exact int, for example 2.5 or a value beyond the
      // int range.
      return new DposReportTimeType(jsonReader.nextInt());
    }
  }
}
