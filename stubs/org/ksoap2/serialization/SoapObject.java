// Stand-in for the ksoap2 library's SoapObject: small replacement written from its callers in this
// project (utils/SystemUtils). Only the members used there exist.
package org.ksoap2.serialization;

import java.util.ArrayList;

/** A method call: its namespace, its name and its properties in the order they were added. */
public class SoapObject {

    final String namespace;
    final String name;
    final ArrayList<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }
}
