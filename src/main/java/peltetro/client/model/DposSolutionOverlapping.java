/*
 * Maps the two constants ACK and NACK to the integers 1 and 2. Through the attached Gson adapter,
 * they are written to and read from JSON as those bare numbers rather than as constant names.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Value &#x60;1&#x60; means &#39;Yes&#39;, value &#x60;2&#x60; means &#39;No&#39;.
 */
@JsonAdapter(DposSolutionOverlapping.Adapter.class)
public enum DposSolutionOverlapping {
  
  ACK(1),
  
  NACK(2);

  private Integer value;

  DposSolutionOverlapping(Integer value) {
    this.value = value;
  }

  public Integer getValue() {
    return value;
  }

  @Override
  public String toString() {
    // Prints the number, so ACK shows as 1 inside a DposSolutionMeasuredPoint's toString.
    return String.valueOf(value);
  }

  public static DposSolutionOverlapping fromValue(Integer value) {
    for (DposSolutionOverlapping overlapping : DposSolutionOverlapping.values()) {
      // value.equals is called on the constant's code, so a null argument matches nothing and
      // reaches the exception, e.g. fromValue(3) throws with the message Unexpected value '3'.
      if (overlapping.value.equals(value)) {
        return overlapping;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
  
  public static class Adapter extends TypeAdapter<DposSolutionOverlapping> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposSolutionOverlapping enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposSolutionOverlapping read(final JsonReader jsonReader) throws IOException {
      // nextInt consumes one numeric token; any integer other than 1 or 2 makes fromValue throw
      // IllegalArgumentException, which ends the read.
      Integer value = jsonReader.nextInt();
      return DposSolutionOverlapping.fromValue(value);
    }
  }
}
