/*
 * Maps each angle unit to a fixed integer code and makes Gson read and write the unit as that bare
 * number instead of the constant name, through the nested Adapter registered by the annotation
 * below.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(DposReportAngleUnits.Adapter.class)
public enum DposReportAngleUnits {
  
  Degrees(0),
  
  DegressMinutes(1),
  
  DegressMinutesSeconds(2),
  
  Radian(3);

  private Integer value;

  DposReportAngleUnits(Integer value) {
    this.value = value;
  }

  public Integer getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  /**
   * Scans the four constants in order. An unknown code such as 7, or a null argument, which never
   * equals a stored value, ends in IllegalArgumentException.
   */
  public static DposReportAngleUnits fromValue(Integer value) {
    for (DposReportAngleUnits b : DposReportAngleUnits.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  public static class Adapter extends TypeAdapter<DposReportAngleUnits> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposReportAngleUnits enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposReportAngleUnits read(final JsonReader jsonReader) throws IOException {
      Integer value = jsonReader.nextInt();
      return DposReportAngleUnits.fromValue(value);
    }
  }

    
}
