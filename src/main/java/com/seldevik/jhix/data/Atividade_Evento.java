/*
 * Holds one activity event as seven string fields and converts it between Gson JSON and the
 * separator-joined plain-text form, either alone or as a list wrapped in IDataIntegration items.
 * toPlainText and toClass must keep the same field order, because the text carries its values by
 * position only.
 */
package com.seldevik.jhix.data;

import com.seldevik.jhix.utils.DateUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Atividade_Evento {
    /**
     * Set from DateUtil.getStrSysDate() whenever an instance is built, including when Gson creates
     * one before reading JSON; a DT_INCLUSAO key in the JSON overrides it, and a missing key keeps
     * it.
     */
    public String DT_INCLUSAO            = DateUtil.getStrSysDate();
    public String CD_EMPRESA             = "0";
    public String CD_PESSOA_AUDITOR      = "0";
    public String CD_ATIVIDADE           ="0";
    public String ID_TIPO                ="I";
    public String ID_STATUS              ="A";
    public String CD_PESSOA_ATUALIZACAO  ="0";

    public static String toJSonString(Atividade_Evento obj){
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    public static String toJSonString(ArrayList<Atividade_Evento> obj){
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    public static ArrayList<Atividade_Evento> toArrayList(String json){
        ArrayList<Atividade_Evento> outList;
        Gson gson=new Gson();
        // Null input gives null rather than an empty list.
        Type TCliente=new TypeToken<ArrayList<Atividade_Evento>>(){}.getType();
        outList=gson.fromJson(json,TCliente);
        return outList;
    }
    /**
     * Writes the seven fields with the same separator that Atividade_Ep uses, DT_INCLUSAO first;
     * toClass reads them back by these positions.
     */
    public static String toPlainText(Atividade_Evento obj){
        String outText="";
        outText=obj.DT_INCLUSAO
                +"\\|&\\|" + obj.CD_EMPRESA
                +"\\|&\\|" + obj.CD_PESSOA_AUDITOR
                +"\\|&\\|" + obj.CD_ATIVIDADE
                +"\\|&\\|" + obj.ID_TIPO
                +"\\|&\\|" + obj.ID_STATUS
                +"\\|&\\|" + obj.CD_PESSOA_ATUALIZACAO;
        return outText;
    }

    public static String toJSonStringPlainText(ArrayList<Atividade_Evento> obj){
        String rtnString="";
        ArrayList<IDataIntegration> idata=new ArrayList<IDataIntegration>();
        for (Atividade_Evento item :obj) {
            idata.add(new IDataIntegration(toPlainText(item)));
        }
        rtnString=new Gson().toJson(idata);
        return rtnString;
    }

    /**
     * Needs at least seven parts after splitting; a shorter text throws
     * ArrayIndexOutOfBoundsException before any object is returned.
     */
    public static Atividade_Evento toClass(String pText){
        Atividade_Evento obj=new Atividade_Evento();
        String[] strArray=IDataIntegration.splitBySep(pText);
        obj.DT_INCLUSAO              =strArray[0];
        obj.CD_EMPRESA               =strArray[1];
        obj.CD_PESSOA_AUDITOR        =strArray[2];
        obj.CD_ATIVIDADE             =strArray[3];
        obj.ID_TIPO                  =strArray[4];
        obj.ID_STATUS                =strArray[5];
        obj.CD_PESSOA_ATUALIZACAO    =strArray[6];

        return obj;
    }

    /**
     * Unwraps each IDataIntegration VALUE and rebuilds it through toClass, reversing
     * toJSonStringPlainText.
     */
    public static ArrayList<Atividade_Evento> toArrayListFromPlainText(String plainTextList){
        ArrayList<Atividade_Evento> rtnList=new ArrayList<Atividade_Evento>();
        ArrayList<IDataIntegration> idataList=IDataIntegration.toArrayList(plainTextList);
        for (IDataIntegration item : idataList) {
            rtnList.add(toClass(item.VALUE));
        }
        return rtnList;
    }
}
