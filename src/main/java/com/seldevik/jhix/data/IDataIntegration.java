/*
 * Wraps a single text VALUE and supplies helpers for integration strings: splitting a record on
 * the literal "|&|" marker, pass-through conversions where only an empty date is replaced by the
 * DateUtil initial value, and Gson conversion of one item or a list.
 */
package com.seldevik.jhix.data;

import com.seldevik.jhix.utils.DateUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IDataIntegration {
    public static final String SEP = "\\|&\\|";
    public String      VALUE         = "";

    public IDataIntegration() {
    }

    public IDataIntegration(String value) {
        VALUE = value;
    }

    public static String[] splitBySep(String s)
    {
        // SEP is a regex with escaped pipes, so it matches the literal "|&|"; the -1 limit keeps
        // trailing empty fields, e.g. "a|&|b|&|" gives three fields, the last one empty.
        String[] campos = s.split(SEP, -1);
        return campos;
    }
    public static String FromDateTimetoString(String value) {
        // A null value throws here; only the empty string is substituted.
        if (value.equals(""))
            return DateUtil.DateTimeInicialNull();
        else
            return value;
    }
    public static String FromInt32toString(String value) {
        return value;
    }
    public static String FromStringtoString(String value)
    {
        return value;
    }
    public static String ToDateTime(String value) {
        return value;
    }
    public static String ToInt32(String value) {
        return value;
    }
    public static String ToString(String value) {
        return value;
    }

    public static String toJSonString(IDataIntegration dataIntegration) {
        return new Gson().toJson(dataIntegration);
    }
    public static String toJSonString(ArrayList<IDataIntegration> dataIntegrations) {
        return new Gson().toJson(dataIntegrations);
    }

    public static ArrayList<IDataIntegration> toArrayList(String dataIntegrations) {
        Type listType = new TypeToken<ArrayList<IDataIntegration>>() {}.getType();
        return new Gson().fromJson(dataIntegrations, listType);
    }
}
