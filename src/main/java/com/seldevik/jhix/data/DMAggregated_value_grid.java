/*
 * Holds one row of a dashboard table: up to ten text columns, COL_0 to COL_9, next to the same key
 * fields as the chart rows. toList builds arrays of them from JSON text.
 */
package com.seldevik.jhix.data;

import com.google.gson.Gson;

public class DMAggregated_value_grid {

    public String CD_EMPRESA;
    public String ID;
    public String NM_ANO;
    public String NM_MES;
    public String TYPE;
    public String COL_0;
    public String COL_1;
    public String COL_2;
    public String COL_3;
    public String COL_4;
    public String COL_5;
    public String COL_6;
    public String COL_7;
    public String COL_8;
    public String COL_9;

    public DMAggregated_value_grid() {
    }

    public DMAggregated_value_grid(String CD_EMPRESA, String ID, String NM_ANO, String NM_MES, String TYPE, String COL_0, String COL_1, String COL_2, String COL_3, String COL_4, String COL_5, String COL_6, String COL_7, String COL_8, String COL_9) {
        this.CD_EMPRESA = CD_EMPRESA;
        this.ID = ID;
        this.NM_ANO = NM_ANO;
        this.NM_MES = NM_MES;
        this.TYPE = TYPE;
        this.COL_0 = COL_0;
        this.COL_1 = COL_1;
        this.COL_2 = COL_2;
        this.COL_3 = COL_3;
        this.COL_4 = COL_4;
        this.COL_5 = COL_5;
        this.COL_6 = COL_6;
        this.COL_7 = COL_7;
        this.COL_8 = COL_8;
        this.COL_9 = COL_9;
    }

    /**
     * Gson maps JSON keys onto the upper-case field names exactly as written, so key case must
     * match, and a key that is absent leaves its field null.
     */
    public static DMAggregated_value_grid[] toList(String json_list) {
        Gson gson = new Gson();
        DMAggregated_value_grid[] arrayList = gson.fromJson(json_list, DMAggregated_value_grid[].class);
        return arrayList;
    }

}
