// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.model.properties;

/**
 * A scope is a key prefix in the stand-in's data file; a key unset in a scope is looked up in its
 * parent.
 */
public class PropertyScope {

    private final String prefix;
    private final PropertyScope parent;

    public PropertyScope(String prefix, PropertyScope parent) {
        this.prefix = prefix;
        this.parent = parent;
    }

    public String getPrefix() {
        return prefix;
    }

    public PropertyScope getParent() {
        return parent;
    }
}
