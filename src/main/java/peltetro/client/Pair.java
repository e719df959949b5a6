package peltetro.client;

/**
 * One query parameter: a name and its text value.
 */
public class Pair {
    private String name = "";
    private String value = "";

    public Pair(String name, String value) {
        if (name != null)
            this.name = name;
        if (value != null)
            this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
