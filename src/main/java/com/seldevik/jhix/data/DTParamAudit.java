/*
 * Carries a set of filter parameters (company, person, start and end year and month, date bounds,
 * a TYPE and six dimension slots) and turns them into JSON text with toJSonString.
 */
package com.seldevik.jhix.data;

import org.json.JSONException;
import org.json.JSONObject;

public class DTParamAudit {

    static public String TODOS = "Todos";

    public String CD_EMPRESA;
    public String CD_PESSOA;
    public String NM_ANO_INI;
    public String NM_MES_INI;
    public String NM_ANO_FIM;
    public String NM_MES_FIM;
    public String DT_INICIAL;
    public String DT_FINAL;
    public String TYPE;
    public String DC_DIMEN_1;
    public String DC_DIMEN_2;
    public String DC_DIMEN_3;
    public String DC_DIMEN_4;
    public String DC_DIMEN_5;
    public String DC_DIMEN_6;

    public DTParamAudit() {
    }

    /**
     * Arguments follow field order. No value is checked or converted, so years and months stay
     * exactly as the caller's text.
     */
    public DTParamAudit(String CD_EMPRESA, String CD_PESSOA, String NM_ANO_INI, String NM_MES_INI, String NM_ANO_FIM, String NM_MES_FIM, String DT_INICIAL, String DT_FINAL, String TYPE, String DC_DIMEN_1, String DC_DIMEN_2, String DC_DIMEN_3, String DC_DIMEN_4, String DC_DIMEN_5, String DC_DIMEN_6) {
        this.CD_EMPRESA = CD_EMPRESA;
        this.CD_PESSOA = CD_PESSOA;
        this.NM_ANO_INI = NM_ANO_INI;
        this.NM_MES_INI = NM_MES_INI;
        this.NM_ANO_FIM = NM_ANO_FIM;
        this.NM_MES_FIM = NM_MES_FIM;
        this.DT_INICIAL = DT_INICIAL;
        this.DT_FINAL = DT_FINAL;
        this.TYPE = TYPE;
        this.DC_DIMEN_1 = DC_DIMEN_1;
        this.DC_DIMEN_2 = DC_DIMEN_2;
        this.DC_DIMEN_3 = DC_DIMEN_3;
        this.DC_DIMEN_4 = DC_DIMEN_4;
        this.DC_DIMEN_5 = DC_DIMEN_5;
        this.DC_DIMEN_6 = DC_DIMEN_6;
    }

    /**
     * Writes each field under a key equal to its name, except DC_DIMEN_6, which has no put call
     * and so never appears in the output. With org.json, putting a null value removes the key, so
     * null fields are left out rather than written as null. pParam must not be null.
     */
    public static String toJSonString(DTParamAudit pParam) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("CD_EMPRESA", pParam.CD_EMPRESA);
            obj.put("CD_PESSOA", pParam.CD_PESSOA);
            obj.put("NM_ANO_INI", pParam.NM_ANO_INI);
            obj.put("NM_MES_INI", pParam.NM_MES_INI);
            obj.put("NM_ANO_FIM", pParam.NM_ANO_FIM);
            obj.put("NM_MES_FIM", pParam.NM_MES_FIM);
            obj.put("DT_INICIAL", pParam.DT_INICIAL);
            obj.put("DT_FINAL", pParam.DT_FINAL);
            obj.put("TYPE", pParam.TYPE);
            obj.put("DC_DIMEN_1", pParam.DC_DIMEN_1);
            obj.put("DC_DIMEN_2", pParam.DC_DIMEN_2);
            obj.put("DC_DIMEN_3", pParam.DC_DIMEN_3);
            obj.put("DC_DIMEN_4", pParam.DC_DIMEN_4);
            obj.put("DC_DIMEN_5", pParam.DC_DIMEN_5);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the stack trace is printed and null is returned, so callers must
            // handle a null result.
            return null;
        }
    }

}
