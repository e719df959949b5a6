/*
 * Enum of the kinds of entity a reference can name. Each constant is tied to a fixed integer code,
 * and Gson reads and writes that code in place of the constant name.
 */
package peltetro.client.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(EntityReferenceTarget.Adapter.class)
public enum EntityReferenceTarget {
    
    None(0),
    
    Host(1),
    
    Tenant(2),
    
    Group(3),
    
    User(4);

    /**
     * The wire code must stay unique across constants, because fromValue returns the first match.
     */
    private Integer value;

    EntityReferenceTarget(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the numeric code, for example "4" for User, not the constant name.
        return String.valueOf(value);
    }

    /**
     * Scans the five constants in order. An unknown code such as 7, or null, matches none of them
     * and ends in IllegalArgumentException.
     */
    public static EntityReferenceTarget fromValue(Integer value) {
        for (EntityReferenceTarget b : EntityReferenceTarget.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<EntityReferenceTarget> {
        @Override
        public void write(final JsonWriter jsonWriter, final EntityReferenceTarget enumeration) throws IOException {
            jsonWriter.value(enumeration.getValue());
        }

        @Override
        public EntityReferenceTarget read(final JsonReader jsonReader) throws IOException {
            // A JSON code with no matching constant makes the whole parse fail through fromValue's
            // exception.
            Integer value = jsonReader.nextInt();
            return EntityReferenceTarget.fromValue(value);
        }
    }
}
