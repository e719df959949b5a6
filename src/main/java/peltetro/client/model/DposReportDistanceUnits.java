/*
 * Maps eleven distance units to the integer codes 0 through 10 and makes Gson exchange them as
 * those bare numbers. None carries code 0, so a zero in JSON reads as None rather than as null.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(DposReportDistanceUnits.Adapter.class)
public enum DposReportDistanceUnits {
  
  None(0),
  
  Mile(1),
  
  Km(2),
  
  Inch(3),
  
  Feet(4),
  
  Yard(5),
  
  Mm(6),
  
  Cm(7),
  
  Meter(8),
  
  USSurveyFeet(9),
  
  Link(10);

  private Integer value;

  DposReportDistanceUnits(Integer value) {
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
   * Scans the constants in order; a code outside 0 to 10, such as 11, or a null argument throws
   * IllegalArgumentException.
   */
  public static DposReportDistanceUnits fromValue(Integer value) {
    for (DposReportDistanceUnits b : DposReportDistanceUnits.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  public static class Adapter extends TypeAdapter<DposReportDistanceUnits> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposReportDistanceUnits enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposReportDistanceUnits read(final JsonReader jsonReader) throws IOException {
      // nextInt fails on a JSON null or a non-integer token before any lookup is tried.
      Integer value = jsonReader.nextInt();
      return DposReportDistanceUnits.fromValue(value);
    }
  }

    
}
