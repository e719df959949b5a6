/*
 * Maps nine output document formats to the codes 0 through 8, and Gson writes and reads each
 * format as its code. Pdf travels in JSON as 3, and the number 3 reads back as Pdf.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(DposReportDocumentFormat.Adapter.class)
public enum DposReportDocumentFormat {
  
  Text(0),
  
  Csv(1),
  
  Html(2),
  
  Pdf(3),
  
  Word(4),
  
  Excel(5),
  
  Ods(6),
  
  Odt(7),
  
  ImageJpeg(8);

  private Integer value;

  DposReportDocumentFormat(Integer value) {
    this.value = value;
  }

  public Integer getValue() {
    return value;
  }

  @Override
  public String toString() {
    // Returns the code, not the name, so string concatenation and the option DTO's toString show 3
    // for Pdf.
    return String.valueOf(value);
  }

  public static DposReportDocumentFormat fromValue(Integer value) {
    for (DposReportDocumentFormat b : DposReportDocumentFormat.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  public static class Adapter extends TypeAdapter<DposReportDocumentFormat> {
    @Override
    public void write(final JsonWriter jsonWriter, final DposReportDocumentFormat enumeration) throws IOException {
      // Writes the number through getValue, keeping the JSON form independent of constant names
      // and their order.
      jsonWriter.value(enumeration.getValue());
    }

    @Override
    public DposReportDocumentFormat read(final JsonReader jsonReader) throws IOException {
      Integer value = jsonReader.nextInt();
      return DposReportDocumentFormat.fromValue(value);
    }
  }

    
}
