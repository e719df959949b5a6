package com.eldenia.app.generated.web.api.common;

/**
 * A name and its value, as the DPOS web API lists them (e.g. a backend id and its title).
 */
public class NameValue {
    private String name;
    private String value;
    public String getName() { return name; }
    public void setName(String value) { this.name = value; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
