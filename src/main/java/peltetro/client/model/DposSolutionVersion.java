/*
 * Restricts a solution schema version to the integers 1, 2 and 3 and writes it to JSON as a bare
 * number. fromValue finds the constant by scanning all three, the nested Adapter calls it when
 * reading and writes getValue when writing, and toString returns the number as well.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 1 - solution v1 schema is assumed 2 - solution v2 schema is assumed 3
 * -
 * solution v3 schema is assumed
 */
@JsonAdapter(DposSolutionVersion.Adapter.class)
public
enum DposSolutionVersion {
  V1(1),

  V2(2),

  V3(3);

  private Integer value;

  DposSolutionVersion(Integer value) { this.value = value; }

  public Integer getValue() { return value; }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  public static DposSolutionVersion fromValue(Integer value) {
    for (DposSolutionVersion version : DposSolutionVersion.values()) {
      // Compares with Integer.equals, so a null argument matches no constant and ends in the
      // exception; fromValue(4) likewise throws with the message Unexpected value '4'.
      if (version.value.equals(value)) {
        return version;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value +
                                       "'");
  }

  public static class Adapter extends TypeAdapter<DposSolutionVersion> {
    @Override
    public void
    write(final JsonWriter jsonWriter,
          final DposSolutionVersion enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposSolutionVersion
    read(final JsonReader jsonReader) throws IOException {
      Integer value = jsonReader.nextInt();
      return DposSolutionVersion.fromValue(value);
    }
  }
}
