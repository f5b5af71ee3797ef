/*
 * Serializable base that gives subclasses a settable string value field.
 */
package com.quarelor.sdk.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    protected String value;

    public void setValue(String value) {
        this.value = value;
    }
}
