/*
 * Wraps an int that Gson carries as a bare JSON number through the nested Adapter. The named
 * constants are powers of two, so they combine as bit flags: All is 15, which is 1|2|4|8, and
 * RinexBase|Rover gives 9. Any int is stored as given, with no check against these constants.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(ConfigurationScriptQuery.Adapter.class)
public class ConfigurationScriptQuery {

  public static final int None = 0;
  public static final int RinexBase = 1;
  public static final int NtripBase = 2;
  public static final int Base = 4;
  public static final int Rover = 8;
  public static final int All = 15;
  private int value;

  /**
   * Defaults to 0, the same as the None constant.
   */
  public ConfigurationScriptQuery() {
    this.value = 0;
  }

  public ConfigurationScriptQuery(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  @Override
  public String toString() {
   return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<ConfigurationScriptQuery> {
    @Override
    public void write(final JsonWriter jsonWriter, final ConfigurationScriptQuery enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public ConfigurationScriptQuery read(final JsonReader jsonReader) throws IOException {
      // Any number is accepted, including ones with bits outside All, such as 16.
      Integer value = jsonReader.nextInt();
      return new ConfigurationScriptQuery(value);
    }
  }
}
