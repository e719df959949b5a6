/*
 * Wraps a plain int and reads and writes it in JSON as a bare number through the nested Gson
 * adapter. The named constants are int values, not instances, and the constructor stores any int
 * without checking it against them.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(DposArtifactAssetType.Adapter.class)
public class DposArtifactAssetType {
    /**
     * Apart from zero, the constants are distinct powers of two, so they can be combined bitwise,
     * e.g. JsonSolutionReport | ReportJsonSourceZipArchive = 1 | 4 = 5.
     */
    public static final int None = 0;
    public static final int JsonSolutionReport = 1;
    public static final int TroubleshootingPackZipArchive = 2;
    public static final int ReportJsonSourceZipArchive = 4;
    public static final int ApplicatonSpecificReport = 8;
    public static final int ApplicatonSpecificReportZipArchive = 16;
    public static final int JsonJobAssetInput = 32;
    public static final int ReportJcsXmlCoordinateSystem = 64;

    /**
     * The no-argument constructor leaves this at 0, the same number as None.
     */
    private int value = 0;

    public DposArtifactAssetType() {
    }

    public DposArtifactAssetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(this.value);
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal exactly when their ints match, so new DposArtifactAssetType(5)
        // equals another built from 5, and hashCode returns that same int.
        return o instanceof DposArtifactAssetType && ((DposArtifactAssetType) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    /**
     * Reads and writes the type as its raw integer value.
     */
    public static class Adapter extends TypeAdapter<DposArtifactAssetType> {
        @Override
        public void write(final JsonWriter jsonWriter, final DposArtifactAssetType enumeration) throws IOException {
            jsonWriter.value(enumeration.getValue());
        }

        @Override
        public DposArtifactAssetType read(final JsonReader jsonReader) throws IOException {
            // Reads the next token as an int, and Gson's nextInt throws if the token is not a
            // number that fits in an int.
            Integer value = jsonReader.nextInt();
            return new DposArtifactAssetType(value);
        }
    }
}
