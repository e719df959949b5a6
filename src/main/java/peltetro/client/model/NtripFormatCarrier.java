/*
 * Wraps a plain int carrier code and, through the nested Adapter named in @JsonAdapter, has Gson
 * write and read it as a bare JSON number rather than an object with a value field.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(NtripFormatCarrier.Adapter.class)
public class NtripFormatCarrier {

 /**
  * Named codes only; nothing limits value to them, so any int, e.g. 3, is stored and round-trips
  * unchanged.
  */
 public static final int UNK = 0;
  public static final int L1 = 1;
  public static final int L2 = 2;
  public static final int L5 = 4;

  private int value = 0;

  public NtripFormatCarrier() {
    this.value = 0;
  }

  public NtripFormatCarrier(final int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<NtripFormatCarrier> {
    @Override
    public void write(final JsonWriter jsonWriter, final NtripFormatCarrier enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public NtripFormatCarrier read(final JsonReader jsonReader) throws IOException {
      // Reads the next token as an int, e.g. JSON 4 yields an instance whose getValue() is 4,
      // equal to L5.
      Integer value = jsonReader.nextInt();
      return new NtripFormatCarrier(value);
    }
  }
}
