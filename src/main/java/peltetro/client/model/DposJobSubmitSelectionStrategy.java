/*
 * Maps two selection strategies to fixed integer codes and, through the Adapter registered by
 * JsonAdapter, makes Gson write and read the enum as that bare integer instead of the constant
 * name.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 0 PlsProjectSession 1 PlsProject
 */
@JsonAdapter(DposJobSubmitSelectionStrategy.Adapter.class)
public enum DposJobSubmitSelectionStrategy {
  PlsProjectSession(0),

  PlsProject(1);

  private Integer value;

  DposJobSubmitSelectionStrategy(Integer value) {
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
   * Scans the constants one by one; an unknown code such as 2, or null, matches nothing and ends
   * in IllegalArgumentException.
   */
  public static DposJobSubmitSelectionStrategy fromValue(Integer value) {
    for (DposJobSubmitSelectionStrategy b : DposJobSubmitSelectionStrategy.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  public static class Adapter extends TypeAdapter<DposJobSubmitSelectionStrategy> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposJobSubmitSelectionStrategy enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposJobSubmitSelectionStrategy read(final JsonReader jsonReader) throws IOException {
      // nextInt throws on a JSON null or on a token that is not an integer, so such input fails
      // before fromValue is reached.
      Integer value = jsonReader.nextInt();
      return DposJobSubmitSelectionStrategy.fromValue(value);
    }
  }
}
