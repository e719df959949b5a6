/*
 * Maps each upload session target to a fixed integer code so that Gson reads and writes it as a
 * bare JSON number, not as the constant's name. The nested Adapter is bound through the class
 * annotation: it writes getValue() and reads back through fromValue, so both directions use the
 * same number table.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(AwsS3UploadSessionTarget.Adapter.class)
public enum AwsS3UploadSessionTarget {

  CoordinateSystems(0),
  
  ProjectObservations(1),
  
  CorsInfoPicture(2),
  
  DposJob(3);

  private Integer value;

  AwsS3UploadSessionTarget(Integer value) {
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
   * Scans every constant in declaration order and returns the first whose code equals the
   * argument. An unknown code such as 7, or a null argument, matches nothing and throws
   * IllegalArgumentException.
   */
  public static AwsS3UploadSessionTarget fromValue(Integer value) {
    for (AwsS3UploadSessionTarget target : AwsS3UploadSessionTarget.values()) {
      if (target.value.equals(value)) {
        return target;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  public static class Adapter extends TypeAdapter<AwsS3UploadSessionTarget> {
    @Override
    public void write(final JsonWriter jsonWriter, final AwsS3UploadSessionTarget enumeration) throws IOException {
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public AwsS3UploadSessionTarget read(final JsonReader jsonReader) throws IOException {
      // An out-of-range number such as 4 fails here through fromValue's exception rather than
      // yielding null.
      return AwsS3UploadSessionTarget.fromValue(jsonReader.nextInt());
    }
  }
}
