// Stand-in for the ksoap2 library's PropertyInfo: small replacement written from its callers in this
// project (utils/SystemUtils). Only the members used there exist.
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    Object value;
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Callers only pass String.class; every value is written as d:string. */
    public void setType(Object type) {
        this.type = type;
    }
}
