/*
 * A named user field of a feature code with its domain. clone builds a new Feature and clones the
 * domain, so changing the copy's type leaves the original unchanged.
 */
package com.eldenia.storage;

import java.io.Serializable;

/**
 User fields for feature
 */
public class Feature implements Serializable, Cloneable {
    private static final long serialVersionUID = 2L;
    public long dbid = 0;
    public String name = "";
    public FeatureDomain type = new FeatureDomain();


    public Feature clone() {
        Feature cloned = new Feature();

        cloned.dbid = this.dbid;
        cloned.name = this.name != null ? new String(this.name) : null;
        cloned.type = this.type != null ? this.type.clone() : null;
        return cloned;
    }
}
