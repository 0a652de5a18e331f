// Stand-in for the ksoap2 library's SoapSerializationEnvelope: small replacement written from its
// callers in this project (utils/SystemUtils). Only the members used there exist, plus the request
// writer and response reader that transport.HttpTransportSE calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** true: the properties take the method's namespace (.asmx services); false: no namespace. */
    public boolean dotNet;

    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The result read by the last call: a SoapPrimitive, a SoapObject for a complex result, or null. */
    public Object getResponse() {
        return response;
    }

    /** The SOAP 1.1 request for bodyOut, every property written as an escaped d:string. */
    public byte[] createRequestData() {
        SoapObject rpc = (SoapObject) bodyOut;
        StringBuilder x = new StringBuilder();
        x.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(escape(xsd))
                .append("\" xmlns:c=\"").append(escape(enc)).append("\" xmlns:v=\"").append(ENV).append("\">")
                .append("<v:Header /><v:Body>")
                .append('<').append(rpc.name).append(" xmlns=\"").append(escape(rpc.namespace))
                .append("\" id=\"o0\" c:root=\"1\">");
        for (PropertyInfo pi : rpc.properties) {
            x.append('<').append(pi.name);
            if (!dotNet) x.append(" xmlns=\"\"");
            if (pi.value == null) {
                x.append(" i:nil=\"true\" />");
            } else {
                x.append(" i:type=\"d:string\">").append(escape(pi.value.toString()))
                        .append("</").append(pi.name).append('>');
            }
        }
        x.append("</").append(rpc.name).append("></v:Body></v:Envelope>");
        return x.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads a response envelope. A Fault throws an IOException whose message is the faultstring.
     * Otherwise the first element of Body is the method response and its first child the result:
     * text gives a SoapPrimitive, child elements give a SoapObject, no child or i:nil gives null.
     */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        response = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(in, null);
        int type;
        do {
            type = p.next();
        } while (type != XmlPullParser.END_DOCUMENT && !(type == XmlPullParser.START_TAG && "Body".equals(p.getName())));
        if (type == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("no SOAP Body");
        if (p.nextTag() != XmlPullParser.START_TAG) return;
        if ("Fault".equals(p.getName())) throw new IOException(readFaultString(p));
        if (p.nextTag() != XmlPullParser.START_TAG) return;
        String nil = p.getAttributeValue(XSI, "nil");
        String namespace = p.getNamespace(), name = p.getName();
        int depth = p.getDepth();
        boolean complex = false;
        StringBuilder text = new StringBuilder();
        while (!((type = p.next()) == XmlPullParser.END_TAG && p.getDepth() == depth)) {
            if (type == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("truncated SOAP response");
            if (type == XmlPullParser.START_TAG) complex = true;
            if (type == XmlPullParser.TEXT) text.append(p.getText());
        }
        if (complex) response = new SoapObject(namespace, name);
        else if (!"true".equals(nil)) response = new SoapPrimitive(text.toString());
    }

    private static String readFaultString(XmlPullParser p) throws IOException, XmlPullParserException {
        String faultstring = "SOAP Fault";
        int depth = p.getDepth(), type;
        while (!((type = p.next()) == XmlPullParser.END_TAG && p.getDepth() == depth) && type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG && "faultstring".equals(p.getName())) faultstring = p.nextText();
        }
        return faultstring;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
