/*
 * Carries a result as an integer CODE plus a text MESSAGE, built from JSON, a bare number string
 * or an XML reply. In this class, 0 is the default and -1 marks text that could not be read as an
 * integer. Both string parsers use the same fallback: the integer parse sets CODE, and MESSAGE
 * keeps the raw text.
 */
package com.seldevik.jhix.utils;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StatusCode {
    public int CODE = 0;
    public String MESSAGE = "";

    public StatusCode() {
        this.CODE = 0;
        this.MESSAGE = "";
    }

    public StatusCode(int code, String msg) {
        this.CODE = code;
        this.MESSAGE = msg;
    }

    public static StatusCode fromJson(String json) {
        // Gson fills fields by name, so the JSON keys must be CODE and MESSAGE. Missing keys keep
        // the no-argument constructor's 0 and empty string.
        return new Gson().fromJson(json, StatusCode.class);
    }
    public static StatusCode fromSimpleString(String simplestring) {
        StatusCode retorno = new StatusCode();
        try {

            // For example, "42" gives CODE 42 and MESSAGE "42", while "abc" or null gives CODE -1
            // and keeps the input as MESSAGE.
            retorno.CODE = Integer.parseInt(simplestring);
            retorno.MESSAGE = simplestring;

        } catch (Exception ex) {
             retorno.CODE = -1;
             retorno.MESSAGE = simplestring;
        }
        return retorno;
    }

    public static StatusCode parseXmlRet(String xmlResult) {
        String str_ret = "";
        String str = xmlResult;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(str));
            int eventType = xpp.getEventType();
            // Every event is walked, but only the text of the last TEXT event is kept. For a reply
            // with several text nodes, only the final one is used.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        str_ret = xpp.getText();
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // Parse errors are printed and not rethrown. Whatever text was captured before the
            // error is still decoded below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        StatusCode retorno = new StatusCode();
        // The captured text goes through SystemUtils.decrypt before the same integer parse as
        // fromSimpleString, so MESSAGE holds the decrypted text.
        str_ret = SystemUtils.decrypt(str_ret.toString());
        try {

            retorno.CODE = Integer.parseInt(str_ret);
            retorno.MESSAGE = str_ret;

        } catch (Exception ex) {
            retorno.CODE = -1;
            retorno.MESSAGE = str_ret;
        }
        return retorno;
    }
}
