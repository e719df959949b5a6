/*
 * Holds a library's name, parent and description as public fields, left unset by the constructor.
 */
package com.eldenia.storage;

public class FeatureCodeLibrary {
    public String name;
    public String parent;
    public String description;

    public FeatureCodeLibrary(){
    }
}
