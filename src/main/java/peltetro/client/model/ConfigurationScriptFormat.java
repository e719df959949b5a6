/*
 * Wraps a script format code as a plain int that Gson writes and reads as a bare JSON number
 * through the nested Adapter. Unlike a Java enum, any int is accepted. GREIS names the value 1,
 * while the no-argument constructor yields 0, which has no named constant.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(ConfigurationScriptFormat.Adapter.class)
public class ConfigurationScriptFormat {


  public static final int GREIS = 1;
  private int value;

  public ConfigurationScriptFormat() {
    this.value = 0;
  }

  public ConfigurationScriptFormat(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  @Override
  public String toString() {
   return String.valueOf(value);
  }

  public static class Adapter extends TypeAdapter<ConfigurationScriptFormat> {
    @Override
    public void write(final JsonWriter jsonWriter, final ConfigurationScriptFormat enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public ConfigurationScriptFormat read(final JsonReader jsonReader) throws IOException {
      // The number is wrapped without any check, so 5 becomes a format with value 5.
      Integer value = jsonReader.nextInt();
      return new ConfigurationScriptFormat(value);
    }
  }
}
