// Stand-in for the ksoap2 library's SoapPrimitive: small replacement written from its callers in this
// project (utils/SystemUtils). Only the members used there exist.
package org.ksoap2.serialization;

/** A simple (text) result value of a call. */
public class SoapPrimitive {

    final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
