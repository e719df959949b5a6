/*
 * Wraps a format-family integer code that Gson reads and writes as a bare JSON number, with four
 * named constants for codes 1 to 4. Reading accepts any integer, so a code outside 1 to 4 gives an
 * instance equal to none of the constants, and 0 comes from the no-argument form.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Message format family of a mountpoint, as an integer code.
 */
@JsonAdapter(NtripFormatFamily.Adapter.class)
public class NtripFormatFamily {
  /**
   * The constants compare by value, so an instance read as 3 equals RTCM3 though it is a different
   * object; compare with equals, not ==.
   */
  public static final NtripFormatFamily CMR = new NtripFormatFamily(1);
  public static final NtripFormatFamily RTCM2 = new NtripFormatFamily(2);
  public static final NtripFormatFamily RTCM3 = new NtripFormatFamily(3);
  public static final NtripFormatFamily JPS = new NtripFormatFamily(4);

  private int value;

  public NtripFormatFamily() {
    this.value = 0;
  }

  public NtripFormatFamily(int value) {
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
    return o instanceof NtripFormatFamily && ((NtripFormatFamily) o).value == value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  /**
   * Reads and writes the raw integer code.
   */
  public static class Adapter extends TypeAdapter<NtripFormatFamily> {
    @Override
    public void write(final JsonWriter jsonWriter, final NtripFormatFamily enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public NtripFormatFamily read(final JsonReader jsonReader) throws IOException {
      // nextInt throws if the token is not a number that fits an int exactly, such as 2.5.
      return new NtripFormatFamily(jsonReader.nextInt());
    }
  }
}
