/*
 * Moves activity property rows between the SQLite table Atividade_Ep, Gson JSON and a
 * separator-joined plain-text form. GetList reads the rows for one company and activity pair.
 * SetAtividade_Ep stores objects through DBController, and DeleteAllFrom_Atividade removes that
 * pair's rows. toPlainText and toClass are inverses that depend on the same field order. The
 * plain-text JSON methods wrap each joined row in an IDataIntegration so that a whole list travels
 * as one JSON array.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevik.jhix.utils.StatusCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Atividade_Ep {
    /**
     * Every field defaults to "0", so a field left unset by the no-argument constructor, or
     * missing from JSON that Gson reads through that constructor, stays "0".
     */
    public String CD_EMPRESA   ="0";
    public String CD_ATIVIDADE ="0";
    public String CD_PROPERTY  ="0";
    public String VALUE_1 ="0";
    public String VALUE_2 ="0";
    public String VALUE_3 ="0";
    public String VALUE_4 ="0";
    public String VALUE_5 ="0";

    public Atividade_Ep(){}
    public Atividade_Ep(String CD_EMPRESA, String CD_ATIVIDADE, String CD_PROPERTY,
                        String VALUE_1,
                        String VALUE_2,
                        String VALUE_3,
                        String VALUE_4,
                        String VALUE_5){
        this.CD_EMPRESA        =CD_EMPRESA;
        this.CD_ATIVIDADE      =CD_ATIVIDADE;
        this.CD_PROPERTY       =CD_PROPERTY;
        this. VALUE_1 = VALUE_1;
        this. VALUE_2 = VALUE_2;
        this. VALUE_3 = VALUE_3;
        this. VALUE_4 = VALUE_4;
        this. VALUE_5 = VALUE_5;
    }

    /**
     * Reads columns by position, so the cursor must list CD_EMPRESA, CD_ATIVIDADE, CD_PROPERTY and
     * VALUE_1 to VALUE_5 in the same order as GetList's SELECT; a reordered query would shift
     * values into the wrong fields.
     */
    public static Atividade_Ep ConvertCursortoClass(Cursor c){
        return new Atividade_Ep(
                c.getString(0),
                c.getString(1),
                c.getString(2),
                c.getString(3),
                c.getString(4),
                c.getString(5),
                c.getString(6),
                c.getString(7)
        );

    }

    public static ArrayList<Atividade_Ep> GetList(Context pContext, String pCD_EMPRESA, String pCD_ATIVIDADE){
        ArrayList<Atividade_Ep> rtnList=new ArrayList<Atividade_Ep>();
        DBController dbCtrl = new DBController(pContext);
        // Both filters are bound as arguments, and rows are sorted by CD_PROPERTY, so the returned
        // list follows that column's order.
        String myquery="  SELECT                                              CD_EMPRESA                                "
                +          ",CD_ATIVIDADE                              "
                +          ",CD_PROPERTY                               "
                +          ",VALUE_1                                   "
                +          ",VALUE_2                                   "
                +          ",VALUE_3                                   "
                +          ",VALUE_4                                   "
                +          ",VALUE_5                           "
                +          "FROM  Atividade_Ep                         "
                +          "WHERE CD_EMPRESA   =                     ? "
                +          "  AND   CD_ATIVIDADE =                     ? "
                +          "  ORDER BY   CD_PROPERTY                       ";

        SQLiteDatabase db= dbCtrl.getWritableDatabase();
        Cursor cursor = db.rawQuery(myquery,new String[]{pCD_EMPRESA, pCD_ATIVIDADE});

        // moveToFirst returns false on an empty result, which leaves the list empty without
        // reading a row.
        if (cursor.moveToFirst()){
            do {
                rtnList.add(ConvertCursortoClass(cursor));
            }while(cursor.moveToNext());
        }

        // The cursor, database and controller are closed only after every row has been copied into
        // objects.
        cursor.close();
        db.close();
        dbCtrl.close();

        return rtnList;
    }

    /**
     * Passes each object to DBController.newAtividade_Ep in list order and then closes the
     * controller; the returned StatusCode is the one built here, and the loop does not change it.
     */
    public static StatusCode SetAtividade_Ep(Context pContext, ArrayList<Atividade_Ep> pList){
        DBController dbctrl = new DBController(pContext);
        StatusCode setStatusCode=new StatusCode();
        for (Atividade_Ep cia : pList){
            dbctrl.newAtividade_Ep(cia);
        }
        dbctrl.close();
        return setStatusCode;
    }

    public static ArrayList<Atividade_Ep> toArrayList(String json){
        ArrayList<Atividade_Ep> outList;
        Gson gson=new Gson();
        // The TypeToken keeps the element type, so Gson builds Atividade_Ep items rather than
        // generic maps; null input gives null rather than an empty list.
        Type TCliente=new TypeToken<ArrayList<Atividade_Ep>>(){}.getType();
        outList=gson.fromJson(json,TCliente);

        return outList;
    }

    /**
     * Deletes every row for one company and activity pair.
     */
    public static StatusCode DeleteAllFrom_Atividade(Context pContext,String pCD_EMPRESA,String pCD_ATIVIDADE){
        StatusCode statusCode=new StatusCode();
        DBController dbctrl=new DBController(pContext);
        String mysql=" DELETE FROM ATIVIDADE_EP "
                +    " WHERE     CD_EMPRESA      = ? "
                +      " AND       CD_ATIVIDADE    = ? "
                ;
        try {
            SQLiteDatabase db = dbctrl.getWritableDatabase();
            db.execSQL(mysql, new Object[]{pCD_EMPRESA, pCD_ATIVIDADE});
            db.close();
        }catch(Exception ex){
            // On any exception the status carries CODE -1 and the exception message; otherwise it
            // is returned as constructed, and the controller is closed on both paths.
            statusCode.CODE=-1;
            statusCode.MESSAGE=ex.getMessage();
        }

        dbctrl.close();
        return statusCode;
    }

    /**
     * Joins the eight fields with a literal backslash, pipe, ampersand, backslash, pipe separator;
     * a null field is written as the text "null".
     */
    public static String toPlainText(Atividade_Ep obj){
        String outText="";
        outText=obj.CD_EMPRESA
                +"\\|&\\|"+ obj.CD_ATIVIDADE
                +"\\|&\\|"+ obj.CD_PROPERTY
                +"\\|&\\|"+ obj.VALUE_1
                +"\\|&\\|"+ obj.VALUE_2
                +"\\|&\\|"+ obj.VALUE_3
                +"\\|&\\|"+ obj.VALUE_4
                +"\\|&\\|"+ obj.VALUE_5;
        return outText;
    }

    /**
     * Each object becomes one IDataIntegration holding its toPlainText string, and the list is
     * serialized as a JSON array, so an empty list gives "[]".
     */
    public static String toJSonStringPlainText(ArrayList<Atividade_Ep> obj){
        String rtnString="";
        ArrayList<IDataIntegration> idata=new ArrayList<IDataIntegration>();
        for (Atividade_Ep item :obj) {
            idata.add(new IDataIntegration(toPlainText(item)));
        }
        rtnString=new Gson().toJson(idata);
        return rtnString;
    }

    /**
     * The split text must yield at least eight parts; fewer throws ArrayIndexOutOfBoundsException.
     */
    public static Atividade_Ep toClass(String pText){
        Atividade_Ep obj=new Atividade_Ep();
        String[] strArray=IDataIntegration.splitBySep(pText);
        obj.CD_EMPRESA        =strArray[0];
        obj.CD_ATIVIDADE      =strArray[1];
        obj.CD_PROPERTY       =strArray[2];
        obj.VALUE_1           =strArray[3];
        obj.VALUE_2           =strArray[4];
        obj.VALUE_3           =strArray[5];
        obj.VALUE_4           =strArray[6];
        obj.VALUE_5           =strArray[7];
        return obj;
    }

    /**
     * Reverses toJSonStringPlainText by rebuilding one object from each wrapper's VALUE.
     */
    public static ArrayList<Atividade_Ep> toArrayListFromPlainText(String plainTextList){
        ArrayList<Atividade_Ep> rtnList=new ArrayList<Atividade_Ep>();
        ArrayList<IDataIntegration> idataList=IDataIntegration.toArrayList(plainTextList);
        for (IDataIntegration item : idataList) {
            rtnList.add(toClass(item.VALUE));
        }
        return rtnList;
    }

}
