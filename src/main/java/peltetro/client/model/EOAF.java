/*
 * Holds an int bit set of flags and lets Gson read and write it as a bare JSON number through the
 * nested adapter. Each named constant is a distinct power of two, so they combine with bitwise OR.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(EOAF.Adapter.class)
public class EOAF {

    public static final int NONE = 0;
    public static final int LIST = 1;
    public static final int CREATE = 2;
    public static final int READ = 4;
    public static final int EDIT = 8;
    public static final int DELETE = 16;
    public static final int RESTORE = 32;
    public static final int ERASE = 64;
    public static final int PUBLISH = 128;
    public static final int CONCEAL = 256;
    public static final int WATCH = 512;
    public static final int UNWATCH = 1024;
    public static final int ACTIVATE = 2048;
    public static final int DEACTIVATE = 4096;

    /**
     * This is the union of all thirteen flags: 1+2+4+...+4096 = 8191 = 0x1fff. Masking a value
     * with it keeps only the defined bits.
     */
    public static final int MASK = 0x1fff;

    private int value;

    public EOAF() {
        this.value = NONE;
    }

    /**
     * Stores the combined flags unchecked. For example, READ | EDIT gives 4 + 8 = 12, and bits
     * above MASK are kept as given.
     */
    public EOAF(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public static class Adapter extends TypeAdapter<EOAF> {
        @Override
        public void write(final JsonWriter jsonWriter, final EOAF enumeration) throws IOException {
            jsonWriter.value(enumeration.getValue());
        }

        @Override
        public EOAF read(final JsonReader jsonReader) throws IOException {
            // nextInt throws when the token is not a number that fits an int. Any int is accepted,
            // including bits outside MASK.
            Integer value = jsonReader.nextInt();
            return new EOAF(value);
        }
    }
}
