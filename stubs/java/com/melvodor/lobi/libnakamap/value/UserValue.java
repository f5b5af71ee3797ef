// Stand-in for the Lobi SDK's UserValue (not served): a Lobi user as far as its name.
package com.melvodor.lobi.libnakamap.value;

public class UserValue {
    private final String name;

    public UserValue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
