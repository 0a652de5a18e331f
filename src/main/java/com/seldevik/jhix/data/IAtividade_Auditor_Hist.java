/*
 * Holds auditor activity history figures as strings, the two counts starting at "0" and both dates
 * null until set, and converts one instance to and from JSON through Gson field reflection.
 */
package com.seldevik.jhix.data;

import com.google.gson.Gson;

public class IAtividade_Auditor_Hist {
    public String    QT_ATV_IMPORTACAO_PERMITIDO = "0";
    public String    QT_ATV_TOTAL                = "0";
    public String    DT_INICIAL;
    public String    DT_FINAL;

    public static String                       toJSonString                 ( IAtividade_Auditor_Hist ativ_Auditor_hist) {
        return new Gson().toJson(ativ_Auditor_hist);
    }
    public static IAtividade_Auditor_Hist      toIAtividade_Auditor_Hist    ( String str) {
        Gson gson = new Gson();
        IAtividade_Auditor_Hist ativ_Auditor_hist = gson.fromJson(str, IAtividade_Auditor_Hist.class);
        return ativ_Auditor_hist;
    }
}
