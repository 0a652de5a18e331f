// Stand-in for the ksoap2 library's SoapEnvelope: small replacement written from its callers in this
// project (utils/SystemUtils). Only the members used there exist.
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, the only version the project asks for. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public int version;
    /** Namespaces written as the d: (schema) and c: (encoding) prefixes of the request. */
    public String xsd = "http://www.w3.org/2001/XMLSchema";
    public String enc = "http://schemas.xmlsoap.org/soap/encoding/";
    /** The request body object, set by setOutputSoapObject. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
