/*
 * Maps one indicator row of an activity between the ATIVIDADE_INDICADOR SQLite table and three
 * other forms: JSON (org.json and Gson), cursor rows, and a delimited plain-text record. The read
 * methods load rows through DBController. For types D, L and M they also attach the domain options
 * from Indicador_ID, which the index-based setters later pick from. Those setters change
 * VL_AUDITADO and CD_ID_INDICADOR_ITEM in memory, set UPDATED, and persist through setValue, which
 * marks the row 'C' and then calls Atividade.setAtividadeEmAndamento. Sync goes both ways: server
 * rows replace local ones only when the local row is not collected, and SendIndicadorToServer
 * posts every local row of an activity.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Atividade_Indicador {
    /**
     * CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE and CD_INDICADOR together are the key that every UPDATE,
     * DELETE and keyed SELECT in this class filters on.
     */
    public String CD_EMPRESA                                        ;
    public String CD_ATIVIDADE                                      ;
    public String CD_CLASSE                                         ;
    public String DC_CLASSE                                         ;
    /**
     * The ordering columns are kept as strings; the list query casts them to INTEGER so that "10"
     * sorts after "2" instead of before it.
     */
    public String CD_CLASSE_ORDER                                   ;
    public String CD_INDICADOR                                      ;
    public String DC_INDICADOR                                      ;
    public String DC_CONCEITO                                       ;
    public String CD_INDICADOR_ORDER                                ;
    public String CD_ID_INDICADOR                                   ;
    /**
     * Holds the code of the chosen domain item; the reset paths write "0" here to mean no option
     * chosen.
     */
    public String CD_ID_INDICADOR_ITEM                              ;
    /**
     * Type codes branched on in this class: D, L and M load domain options, F counts photo
     * documents, R counts signature documents, and any other value is shown as the raw
     * VL_AUDITADO.
     */
    public String ID_TIPO                                           ;
    /**
     * Status codes read here: P pending, C collected, N denied (see getID_STATUS_DESC); setValue
     * and setColetado write C, the reset methods write P.
     */
    public String ID_STATUS                                         ;
    public String VL_AUDITADO                                       ;
    public String DC_OBSERVACAO                                     ;
    public String ID_OBRIGATORIO                                    ;

    /**
     * Stays null until setDomainsByID runs; the two read methods fill it only for types D, L and
     * M, so calling the index-based setters on other types dereferences null.
     */
    public ArrayList<Indicador_ID>              DomainsByID                         ;

    private int QT_OPTIONS_AVAILABLE                                                 ;        //Indicadores com dominio , contempla Indicador_ID . Quantidade de itens para a interface
    /**
     * Only setOPTIONS_CURRENT changes this value, and that setter also overwrites
     * CD_ID_INDICADOR_ITEM with the same number.
     */
    private int OPTIONS_CURRENT                                                      ;        //Indicadores com dominio , contempla Indicador_ID . Posição atual selecionada para interface
    private boolean UPDATED                                                          ;        //Indica se houve atualização de valores , para identificar se é preciso gravar

    /**
     * Leaves every column field null and the counters at zero. isCollected relies on the null
     * ID_STATUS to tell that no row was found, and Gson can build instances through it.
     */
    public Atividade_Indicador(){}

    /**
     * Parameter order is the column order that ConvertCursortoClass and toClass both pass
     * positionally; a new instance starts with no options, position 0 and UPDATED false.
     */
    public Atividade_Indicador(
            String                  CD_EMPRESA                                   ,
            String                  CD_ATIVIDADE                                 ,
            String                  CD_CLASSE                                    ,
            String                  DC_CLASSE                                    ,
            String                  CD_CLASSE_ORDER                              ,
            String                  CD_INDICADOR                                 ,
            String                  DC_INDICADOR                                 ,
            String                  DC_CONCEITO                                  ,
            String                  CD_INDICADOR_ORDER                           ,
            String                  CD_ID_INDICADOR                              ,
            String                  CD_ID_INDICADOR_ITEM                         ,
            String                  ID_TIPO                                      ,
            String                  ID_STATUS                                    ,
            String                  VL_AUDITADO                                  ,
            String                  DC_OBSERVACAO                                ,
            String                  ID_OBRIGATORIO                               )

    {

        this.CD_EMPRESA                 = CD_EMPRESA                                    ;
        this.CD_ATIVIDADE               = CD_ATIVIDADE                                  ;
        this.CD_CLASSE                  = CD_CLASSE                                     ;
        this.DC_CLASSE                  = DC_CLASSE                                     ;
        this.CD_CLASSE_ORDER            = CD_CLASSE_ORDER                               ;
        this.CD_INDICADOR               = CD_INDICADOR                                  ;
        this. DC_INDICADOR              = DC_INDICADOR                                  ;
        this.DC_CONCEITO                = DC_CONCEITO                                   ;
        this.CD_INDICADOR_ORDER         = CD_INDICADOR_ORDER                            ;
        this.CD_ID_INDICADOR            = CD_ID_INDICADOR                               ;
        this.CD_ID_INDICADOR_ITEM       = CD_ID_INDICADOR_ITEM                          ;
        this.ID_TIPO                    = ID_TIPO                                       ;
        this.ID_STATUS                  = ID_STATUS                                     ;
        this.VL_AUDITADO                = VL_AUDITADO                                   ;
        this.DC_OBSERVACAO              = DC_OBSERVACAO                                 ;
        this.ID_OBRIGATORIO             = ID_OBRIGATORIO                                ;

        this.QT_OPTIONS_AVAILABLE   = 0;
        this.OPTIONS_CURRENT        = 0;
        this.UPDATED                = false;
    }

    /**
     * Reads columns 0 to 15 by position, so the SELECT * column order of ATIVIDADE_INDICADOR must
     * match the constructor's parameter order; domain options are not loaded here.
     */
    public static Atividade_Indicador ConvertCursortoClass(Cursor c) {
        return new Atividade_Indicador(
                        c.getString( 0),
                        c.getString( 1),
                        c.getString( 2),
                        c.getString( 3),
                        c.getString( 4),
                        c.getString( 5),
                        c.getString( 6),
                        c.getString( 7),
                        c.getString( 8),
                        c.getString( 9),
                        c.getString(10),
                        c.getString(11),
                        c.getString(12),
                        c.getString(13),
                        c.getString(14),
                        c.getString(15)
                );
    }

    /**
     * Only the 16 column fields go into the object; DomainsByID and the private counters are left
     * out. On JSONException the stack trace is printed and null is returned instead of a string.
     */
    public static String toJSonString(Atividade_Indicador AI) {
        try {

            JSONObject obj = new JSONObject();
            obj.put("CD_EMPRESA", AI.CD_EMPRESA);
            obj.put("CD_ATIVIDADE", AI.CD_ATIVIDADE);
            obj.put("CD_CLASSE", AI.CD_CLASSE);
            obj.put("DC_CLASSE", AI.DC_CLASSE);
            obj.put("CD_CLASSE_ORDER", AI.CD_CLASSE_ORDER);
            obj.put("CD_INDICADOR", AI.CD_INDICADOR);
            obj.put("DC_INDICADOR", AI.DC_INDICADOR);
            obj.put("DC_CONCEITO", AI.DC_CONCEITO);
            obj.put("CD_INDICADOR_ORDER", AI.CD_INDICADOR_ORDER);
            obj.put("CD_ID_INDICADOR", AI.CD_ID_INDICADOR);
            obj.put("CD_ID_INDICADOR_ITEM", AI.CD_ID_INDICADOR_ITEM);
            obj.put("ID_TIPO", AI.ID_TIPO);
            obj.put("ID_STATUS", AI.ID_STATUS);
            obj.put("VL_AUDITADO", AI.VL_AUDITADO);
            obj.put("DC_OBSERVACAO", AI.DC_OBSERVACAO);
            obj.put("ID_OBRIGATORIO", AI.ID_OBRIGATORIO);

            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gson matches JSON keys to field names, so a payload carrying DomainsByID or the private
     * counters fills those fields too; the input must be a JSON array.
     */
    public static Atividade_Indicador[] toList(String Json){
        Gson gson = new Gson();
        return gson.fromJson(Json, Atividade_Indicador[].class);
    }

    public static ArrayList<Atividade_Indicador> toArrayList(String Json){
        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic element type that erasure would otherwise lose,
        // so Gson builds Atividade_Indicador elements rather than maps.
        Type listType = new TypeToken<ArrayList<Atividade_Indicador>>(){}.getType();
        return gson.fromJson(Json, listType);
    }

    //Replica para o banco local os dados coletados pelo servidor
    public void updateDBAtividade_Indicador(Context context,Atividade_Indicador[] lista ){

        // One controller is shared by the whole loop and closed once after it, while the
        // isCollected and delete helpers each open and close their own.
        DBController crud = new DBController(context);

        for (int i = 0; i < lista.length; i++) {
            Atividade_Indicador p = lista[i];

            // Rows already marked 'C' locally are skipped entirely, so a server copy never
            // overwrites a value collected on the device.
            if (!isCollected(context, p.CD_EMPRESA , p.CD_ATIVIDADE , p.CD_CLASSE, p.CD_INDICADOR)) {      //Só atualiza se não coletado localmente para nõ sobreescrever
                // The row is deleted before the insert so that newAtividade_Indicador never leaves
                // two rows under the same key.
                DeleteAtividade_Indicador(context,p.CD_EMPRESA , p.CD_ATIVIDADE , p.CD_CLASSE, p.CD_INDICADOR);
                crud.newAtividade_Indicador(p);
            }

        }
        crud.close();
    }

    /**
     * Looks up one row by the four-part key; if several rows match, the loop keeps the last, and
     * if none match, it returns the empty instance from the no-arg constructor with all fields
     * null.
     */
    public static Atividade_Indicador getAtividade_Indicador(Context context,
                                                        String CD_EMPRESA ,
                                                        String CD_ATIVIDADE ,
                                                        String CD_CLASSE,
                                                        String CD_INDICADOR  ) {
        Atividade_Indicador ad = new Atividade_Indicador();

        DBController crud = new DBController(context);
        String sql = "SELECT * from ATIVIDADE_INDICADOR WHERE "            +
                "CD_ATIVIDADE=?"              +
                " AND " +
                "CD_EMPRESA=?"                +
                " AND " +
                "CD_CLASSE=?"                 +
                " AND " +
                "CD_INDICADOR=?"              ;

        // A writable handle is used for a plain read; the cursor, database and controller are
        // closed after the loop, in that order.
        SQLiteDatabase db = crud.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{CD_ATIVIDADE, CD_EMPRESA, CD_CLASSE, CD_INDICADOR});

        if (cursor.moveToFirst()) {
            do {

                ad = ConvertCursortoClass(cursor);

                // The D, L and M branches all call setDomainsByID the same way; any other type
                // leaves DomainsByID null and QT_OPTIONS_AVAILABLE at 0.
                if (ad.ID_TIPO.equals("D")) {                                                     //Carrega automaticamente os domínios do indicador
                    ad.setDomainsByID(context, ad.CD_ID_INDICADOR);
                }

                if (ad.ID_TIPO.equals("L")) {                                                     //Carrega automaticamente os domínios do indicador
                    ad.setDomainsByID(context, ad.CD_ID_INDICADOR);
                }

                if (ad.ID_TIPO.equals("M")) {                                                     //Carrega automaticamente os domínios do indicador
                    ad.setDomainsByID(context, ad.CD_ID_INDICADOR);
                }


            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        crud.close();
        return ad;
    }

    //Seleciona os indicadores da atividade
    public static ArrayList<Atividade_Indicador> getAtividade_Indicador_list(Context context,
                                                                             String CD_ATIVIDADE
                                                             ) {

        // The company filter comes from the user stored in the app database, not from a parameter,
        // so the list follows whoever is logged in.
        Usuario user = Usuario.GetUsuarioAppDB(context);
        ArrayList<Atividade_Indicador> list = new ArrayList<Atividade_Indicador>();
        DBController crud = new DBController(context);
        Atividade_Indicador ad;

        // The casts make the order numeric: class orders 2 and 10 come out 2 then 10, whereas a
        // text sort would give 10 then 2.
        String sql =
                " " +
                        " 	SELECT " +
                        " 	* " +
                        "						FROM " +
                        " 	ATIVIDADE_INDICADOR " +
                        " 	WHERE " +
                        " 	CD_EMPRESA 		= ? "   +
                        " 	AND " +
                        " 	CD_ATIVIDADE 	= ?  "      +
                        "   ORDER BY CAST(CD_CLASSE_ORDER AS INTEGER), CAST(CD_INDICADOR_ORDER AS INTEGER)"
                        ;

        SQLiteDatabase db = crud.getWritableDatabase();
        Cursor c = db.rawQuery( sql, new String[]{user.CD_EMPRESA, CD_ATIVIDADE});

        if (c.moveToFirst()) {
            do {

                // Each row becomes a new instance, so the items added to the list share no state.
                ad = ConvertCursortoClass(c);

                if (ad.ID_TIPO.equals("D")) {                                                     //Carrega automaticamente os domínios do indicador
                    ad.setDomainsByID(context, ad.CD_ID_INDICADOR);
                }

                if (ad.ID_TIPO.equals("L")) {                                                     //Carrega automaticamente os domínios do indicador
                    ad.setDomainsByID(context, ad.CD_ID_INDICADOR);
                }

                if (ad.ID_TIPO.equals("M")) {                                                     //Carrega automaticamente os domínios do indicador
                    ad.setDomainsByID(context, ad.CD_ID_INDICADOR);
                }


                // Rows are appended in query order, first by class order, then by indicator order
                // within the class.
                list.add(ad);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        crud.close();
        return list;
    }

    public ArrayList<Indicador_ID> getDomainsByID() {
        return DomainsByID;
    }

    /**
     * Stores the text and persists it through setValue, which marks the row 'C'; VL_AUDITADO must
     * not be null because its length is read next.
     */
    public void setVL_AUDITADO_Texto(Context context, String VL_AUDITADO) {
        this.VL_AUDITADO = VL_AUDITADO;
        this.UPDATED = true;

        StatusCode statusCode = new StatusCode();

        statusCode = setValue(context);

        // An empty text is first written as collected with an empty value, then flipped back to
        // 'P' here; for example, clearing a field yields status P and VL_AUDITADO ''.
        if (this.VL_AUDITADO.length() == 0) {           //Ajusta o statos para não coletado

            setNaoColetado(  context
                    ,       this.CD_EMPRESA
                    ,       this.CD_ATIVIDADE
                    ,       this.CD_CLASSE
                    ,       this.CD_INDICADOR

            )               ;
        }

    }



    public void setCD_ID_INDICADOR(String CD_ID_INDICADOR) {
        this.CD_ID_INDICADOR = CD_ID_INDICADOR;
    }

    /**
     * Replaces the option list and keeps QT_OPTIONS_AVAILABLE equal to its size; for example, 4
     * loaded options give 4.
     */
    public void setDomainsByID(Context context,String CD_ID_INDICADOR) {
        this.DomainsByID            = Indicador_ID.getDomainsByID(context,CD_ID_INDICADOR);
        this.QT_OPTIONS_AVAILABLE   = DomainsByID.size();
    }

    //Atribui o valor do indicador selecionando uma opção na lista posicionada em Index
    public void SetIDbyPositionIndexList(Context context,int Index){

        // A negative index clears the choice in memory and in the table through
        // setNaoColetadoDomainOnly; setValue is not called, so Atividade.setAtividadeEmAndamento
        // is not called either.
        if (Index < 0) {                 //Pediu para setar para nenhum
            this.ID_STATUS              = "P"                ;
            this.CD_ID_INDICADOR_ITEM   = "0"                ;
            this.VL_AUDITADO            = ""                ;
            this.UPDATED                = true               ;

            setNaoColetadoDomainOnly(  context
                    ,       this.CD_EMPRESA
                    ,       this.CD_ATIVIDADE
                    ,       this.CD_CLASSE
                    ,       this.CD_INDICADOR

            );

        }
        else {

            // Index must be below DomainsByID.size(). The option supplies both the item code and
            // the value, and setValue then writes them with status 'C'.
            Indicador_ID options = DomainsByID.get(Index);
            this.CD_ID_INDICADOR_ITEM = options.CD_ID_INDICADOR_ITEM;
            this.VL_AUDITADO = options.VL_INDICADOR;
            this.UPDATED = true;

            setValue(context);
        }
    }

    //Atribui o valor do indicador selecionando uma opção na lista posicionada em Index
    public void SetIDbyPositionIndexButton(Context context,int Index){

        // Unlike the list variant, there is no negative-index branch here, so -1 reaches
        // ArrayList.get and throws IndexOutOfBoundsException.
        Indicador_ID options = DomainsByID.get(Index);
        this.CD_ID_INDICADOR_ITEM = options.CD_ID_INDICADOR_ITEM;
        this.VL_AUDITADO          = options.VL_INDICADOR;
        this.UPDATED = true;

        setValue(context);
    }

    /**
     * Returns false only for the option whose item code equals the current CD_ID_INDICADOR_ITEM,
     * and true for every other option; CD_ID_INDICADOR_ITEM must not be null.
     */
    public boolean setEnabledThisIndex(int Index){

        Indicador_ID options = DomainsByID.get(Index);
        return !(this.CD_ID_INDICADOR_ITEM.equals(options.CD_ID_INDICADOR_ITEM));

    }

    //Marca o indicador como coletado
    public static StatusCode setColetado(Context context,
                                         String CD_EMPRESA       ,
                                         String CD_ATIVIDADE     ,
                                         String CD_CLASSE        ,
                                         String CD_INDICADOR     )

    {


        // Changes only ID_STATUS to 'C' and leaves the stored value and item untouched, unlike
        // setValue.
        DBController crud = new DBController(context);
        StatusCode statusCode = new StatusCode();
        String sql = "";

        try {
            sql =
                    "UPDATE ATIVIDADE_INDICADOR "   +
                    "SET  "                +
                    "ID_STATUS                = 'C' "      +
                    "WHERE  "              +
                    "CD_EMPRESA        = ?"    +
                    " AND "                +
                    "CD_ATIVIDADE      = ?"  +
                    " AND "                +
                    "CD_CLASSE         = ?"     +
                    " AND "                +
                    "CD_INDICADOR      = ?"  ;

            crud.getWritableDatabase().execSQL(sql, new Object[]{CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR});

        } catch (Exception ex) {
            // A failure is not thrown but returned as CODE -1 with the exception message, and also
            // logged together with the SQL text.
            statusCode.CODE             = -1;
            statusCode.MESSAGE          = ex.getMessage();
            Log.i("erro?",sql + ex.getMessage());
        }
        crud.close();

        return statusCode;
    }


    //Marca o indicador como pendente
    public static StatusCode setNaoColetado(Context context
                                          , String CD_EMPRESA
                                          , String CD_ATIVIDADE
                                          , String CD_CLASSE
                                          , String CD_INDICADOR
                                          )
    {


        // The same statement as setColetado with 'P', so the stored value and item survive and the
        // row only shows as pending.
        DBController crud = new DBController(context);
        StatusCode statusCode = new StatusCode();
        String sql = "";

        try {
            sql =
                    "UPDATE ATIVIDADE_INDICADOR "     +
                    "SET  "                  +
                    "ID_STATUS                = 'P' "        +
                    "WHERE  "                +
                    "CD_EMPRESA        = ?"      +
                    " AND "                  +
                    "CD_ATIVIDADE      = ?"    +
                    " AND "                  +
                    "CD_CLASSE         = ?"       +
                    " AND "                  +
                    "CD_INDICADOR      = ?"  ;

            crud.getWritableDatabase().execSQL(sql, new Object[]{CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR});

        } catch (Exception ex) {
            statusCode.CODE             = -1;
            statusCode.MESSAGE          = ex.getMessage();
            Log.i("erro?",sql + ex.getMessage());
        }
        crud.close();

        return statusCode;
    }

    //Volta o indicador para pendente, limpando o item selecionado e o valor auditado
    public static void setNaoColetadoDomainOnly(Context context
                                          , String CD_EMPRESA
                                          , String CD_ATIVIDADE
                                          , String CD_CLASSE
                                          , String CD_INDICADOR
                                                )
    {

        // Resets status, item and value in one statement. The method returns void, so any error
        // put in statusCode is only visible in the log.
        DBController crud = new DBController(context);
        StatusCode statusCode = new StatusCode();
        String sql = "";

        try {
            sql =
                    "UPDATE ATIVIDADE_INDICADOR "     +
                            "SET  "                  +
                            "ID_STATUS                = 'P'  "      +
                            ",CD_ID_INDICADOR_ITEM    = '0'  "      +
                            ",VL_AUDITADO    			= '' "      +
                        "WHERE  "                +
                        "CD_EMPRESA        = ?"      +
                        " AND "                  +
                        "CD_ATIVIDADE      = ?"    +
                        " AND "                  +
                        "CD_CLASSE         = ?"       +
                        " AND "                  +
                        "CD_INDICADOR      = ?"  ;

            crud.getWritableDatabase().execSQL(sql, new Object[]{CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR});

        } catch (Exception ex) {
            statusCode.CODE             = -1;
            statusCode.MESSAGE          = ex.getMessage();
            Log.i("erro?",sql + ex.getMessage());
        }
        crud.close();

    }

    //Enviar os indicadores das atividades para o servidor
    public static StatusCode SendIndicadorToServer(Context contextView
                                                 , String   CD_EMPRESA
                                                 , String   CD_ATIVIDADE
                                                 ){

        StatusCode statusCode = new StatusCode();

        try {

            // Rows are chosen by the stored user's company inside getAtividade_Indicador_list; the
            // CD_EMPRESA argument is not used for the selection.
            ArrayList<Atividade_Indicador> list = Atividade_Indicador.getAtividade_Indicador_list(contextView,CD_ATIVIDADE);
            String OUT ;
            // Sends the stored user as JSON plus the row list serialized by Gson as a JSON array
            // under the operation name "SETIND1"; Gson includes the private counters, UPDATED and
            // any loaded DomainsByID.
            OUT = SystemUtils.invokeJSONWSWithParam( Usuario.toJSonString(Usuario.GetUsuarioAppDB(contextView)) , new GsonBuilder().create().toJsonTree(list).getAsJsonArray().toString(),"SETIND1");

            // The server response is parsed into the StatusCode; any exception from the query, the
            // call or the parsing becomes CODE -1 with its message.
            statusCode = StatusCode.fromJson(OUT);
        } catch (Exception e) {
            statusCode.CODE = -1;
            statusCode.MESSAGE = e.getMessage();
        }

        return statusCode;

    }

    //Duplica as aspas simples para uso dentro de um literal SQL
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal; for example,
        // O'Neil becomes O''Neil. Null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    //Seto o valor do indicador associado
    private StatusCode setValue(Context context) {
        // Writes the in-memory value and item with status 'C', then marks the parent activity in
        // progress; every setter that changes the value routes through here.
        DBController crud     = new DBController(context);
        StatusCode   statusCode  = new StatusCode();

        Atividade a = Atividade.getAtividade(context , this.CD_ATIVIDADE);
        // The activity status is parsed as a number. Above 2 nothing is written and a fresh
        // StatusCode is returned; for example, "3" skips the update, while "2" lets it run.
        if(Integer.parseInt(a.ID_STATUS) > 2){
            return statusCode;
        }

        String sql = "";
        try {
            // Value and item are spliced in as quoted literals after escapeSql, while the four key
            // columns go in as bind arguments.
            sql =                                                                              //STATUS C = COLETADO
                "UPDATE ATIVIDADE_INDICADOR "               +
                "SET  "                            +
                "ID_STATUS                = 'C' "           +
                ", VL_AUDITADO             = '" +  escapeSql(this.VL_AUDITADO) + "'" +
                ", CD_ID_INDICADOR_ITEM    = '" +  escapeSql(this.CD_ID_INDICADOR_ITEM) + "'" +
                "WHERE  "                          +
                "CD_EMPRESA        = ?"  +
                " AND "                            +
                "CD_ATIVIDADE      = ?" +
                " AND "                            +
                "CD_CLASSE         = ?"  +
                " AND "                            +
                "CD_INDICADOR      = ?";

            crud.getWritableDatabase().execSQL(sql, new Object[]{this.CD_EMPRESA, this.CD_ATIVIDADE, this.CD_CLASSE, this.CD_INDICADOR});

        } catch (Exception ex) {
            statusCode.CODE         = -1;
            statusCode.MESSAGE      = ex.getMessage();
            Log.i("erro?",sql + ex.getMessage());
        }

        // Called whether or not the UPDATE succeeded; its result is what the method returns, and
        // the local statusCode holding any UPDATE error is not returned.
        StatusCode c = Atividade.setAtividadeEmAndamento(context , this.CD_EMPRESA , this.CD_ATIVIDADE);
        crud.close();

        return c;
    }

    //Grava a observação do indicador
    public static StatusCode setIndicadorObservacao(Context context
                                                   , String CD_EMPRESA
                                                   , String CD_ATIVIDADE
                                                   , String CD_CLASSE
                                                   , String CD_INDICADOR
                                                   , String DC_OBSERVACAO )
    {

        // Unlike the other writers, every value including the key is inlined as an escaped literal
        // and run through crud.ExecSQL rather than as bind arguments.
        DBController crud = new DBController(context);
        StatusCode statusCode = new StatusCode();
        String sql = "";

        try {
            sql =
                    "UPDATE ATIVIDADE_INDICADOR "   +
                    "SET  "               +
                    "     DC_OBSERVACAO           = '" +  escapeSql(DC_OBSERVACAO) +
                    "'  WHERE   "         +
                    "CD_EMPRESA      = '" +  escapeSql(CD_EMPRESA) +
                    "'  AND     "         +
                    "CD_ATIVIDADE    = '" +  escapeSql(CD_ATIVIDADE) +
                    "'  AND     "         +
                    "CD_CLASSE       = '" +  escapeSql(CD_CLASSE) +
                    "'  AND     "         +
                    "CD_INDICADOR    = '" +  escapeSql(CD_INDICADOR) + "'"
                    ;

            crud.ExecSQL(sql);

        } catch (Exception ex) {
            statusCode.CODE             = -1;
            statusCode.MESSAGE          = ex.getMessage();
            Log.i("erro?",sql + ex.getMessage());
        }
        crud.close();

        return statusCode;
    }

    public String getID_STATUS_DESC(){
        try {
            // A switch on a null String throws NullPointerException; the catch turns that into
            // returning ID_STATUS itself, i.e. null. Unknown codes are returned unchanged, so "X"
            // yields "X".
            switch (this.ID_STATUS) {
                case "P":
                    return "Pendente";
                case "C":
                    return "Coletado";
                case "N":
                    return "Negado";
                default:
                    return this.ID_STATUS;
            }
        }catch (Exception e){
            return this.ID_STATUS;
        }
    }

    public static boolean isCollected( Context context
                                      , String CD_EMPRESA
                                      , String CD_ATIVIDADE
                                      , String CD_CLASSE
                                      , String CD_INDICADOR
                                             ) {

        // Starts from the empty instance so that a key with no row leaves ID_STATUS null.
        Atividade_Indicador ad = new Atividade_Indicador();

        DBController crud = new DBController(context);
        String sql = "SELECT * from ATIVIDADE_INDICADOR WHERE " +
                "CD_ATIVIDADE=?" +
                " AND " +
                "CD_EMPRESA=?" +
                " AND " +
                "CD_CLASSE=?" +
                " AND " +
                "CD_INDICADOR=?"
                ;

        SQLiteDatabase db = crud.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{CD_ATIVIDADE, CD_EMPRESA, CD_CLASSE, CD_INDICADOR});

        if (cursor.moveToFirst()) {
            do {

                // When several rows share the key, only the last one read decides the result.
                ad = ConvertCursortoClass(cursor);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        crud.close();

        // A missing row counts as not collected; 'P', 'N' and any other code also return false,
        // and only 'C' returns true.
        if (ad.ID_STATUS == null) {
            return false;
        }

        if (ad.ID_STATUS.equals("C")) {
            return true;
        }else{
            return false;
        }
    }

    public static void DeleteAtividade_Indicador_All(Context context,
                                                     String CD_EMPRESA,
                                                     String CD_ATIVIDADE ) {

        DBController crud = new DBController(context);
        // Removes every indicator row of one activity for the company, whatever the class,
        // indicator or status.
        crud.getWritableDatabase().execSQL("DELETE FROM ATIVIDADE_INDICADOR " +
                " WHERE CD_EMPRESA = ?" +
                " AND CD_ATIVIDADE = ?",
                new Object[]{CD_EMPRESA, CD_ATIVIDADE}
                   );
        crud.close();
    }

    public static void DeleteAtividade_Indicador(Context context,
                                                 String CD_EMPRESA,
                                                 String CD_ATIVIDADE,
                                                 String CD_CLASSE    ,
                                                 String CD_INDICADOR  ) {

        DBController crud = new DBController(context);
        // Removes a single row by the full four-part key; bind arguments follow the WHERE order,
        // activity first, then company, class and indicator.
        crud.getWritableDatabase().execSQL("DELETE FROM ATIVIDADE_INDICADOR " +
                "WHERE "                    +
                "CD_ATIVIDADE=?"    +
                " AND "                     +
                "CD_EMPRESA=?"      +
                " AND "                     +
                "CD_CLASSE=?"       +
                " AND "                     +
                "CD_INDICADOR=?",
                new Object[]{CD_ATIVIDADE, CD_EMPRESA, CD_CLASSE, CD_INDICADOR});
        crud.close();
    }


    /**
     * Builds a short display summary for one indicator. Domain types get the concatenated chosen
     * items from Atividade_Indicador_Id, F and R get a document count, and any other type gets the
     * raw VL_AUDITADO.
     */
    public static String getVL_AUDITADOConsolidado(Context context
                                                 , String CD_EMPRESA       //Chave do Indicador Atividade
                                                 , String CD_ATIVIDADE     //Chave do Indicador Atividade
                                                 , String CD_CLASSE        //Chave do Indicador Atividade
                                                 , String CD_INDICADOR_ID  //Chave do Indicador Atividade
                                                  )
    {

        // This default, leading space included, is returned when an F or R indicator has no
        // documents.
        String Out = " nenhuma";
        Atividade_Indicador p = Atividade_Indicador.getAtividade_Indicador(context,CD_EMPRESA , CD_ATIVIDADE , CD_CLASSE , CD_INDICADOR_ID );

        // Relies on the row existing: with no match, getAtividade_Indicador returns an instance
        // whose ID_TIPO is null.
        if (p.ID_TIPO.equals("L") || p.ID_TIPO.equals("D") || p.ID_TIPO.equals("M")) {
            Out = Atividade_Indicador_Id.getAtividade_Indicador_Id_AllConcat(  context
                                                                            ,  p.CD_EMPRESA
                                                                            ,  p.CD_ATIVIDADE
                                                                            ,  p.CD_CLASSE
                                                                            ,  p.CD_INDICADOR
            )
            ;
        }
        else if (p.ID_TIPO.equals("F")) {         //Prova fotografica

            ArrayList<Atividade_Doc> Lista =  Atividade_Doc.getListDocForTipo(  context
                                                                                        , p.CD_EMPRESA
                                                                                        , p.CD_ATIVIDADE
                                                                                        , p.CD_CLASSE
                                                                                        , p.CD_INDICADOR
                                                                                        , "F" );

            // The count is prefixed to a fixed label; for example, 2 photo documents give "2
            // prova(s)", and 0 keeps " nenhuma".
            if (Lista.size() > 0)
                Out = Lista.size() + " prova(s)";
        }
        else if (p.ID_TIPO.equals("R")) {         //Assinatura

            ArrayList<Atividade_Doc> Lista =  Atividade_Doc.getListDocForTipo(  context
                                                                            , p.CD_EMPRESA
                                                                            , p.CD_ATIVIDADE
                                                                            , p.CD_CLASSE
                                                                            , p.CD_INDICADOR
                                                                            , "R" );

            // Same rule for signatures: 1 document gives "1 assinatura(s)".
            if (Lista.size() > 0)
                Out = Lista.size() + " assinatura(s)";
        }

        else {
            Out = p.VL_AUDITADO;
        }


        return Out;

    }

    public static String Atividade_IndicadortoJson(Atividade_Indicador AI) {
        Gson gson = new Gson();
        // Unlike toJSonString, Gson serializes every non-transient field, including the private
        // counters, UPDATED and a loaded DomainsByID.
        return gson.toJson(AI);
    }

    public static Atividade_Indicador toAtividade_Indicador(String Json) {
        Gson gson = new Gson();
        // Expects a JSON array and returns only its first element; extra elements are ignored, and
        // an empty array has no index 0 and throws.
        return gson.fromJson(Json, Atividade_Indicador[].class)[0];
    }

    public int getQT_OPTIONS_AVAILABLE() {
        return QT_OPTIONS_AVAILABLE;
    }

    public int getOPTIONS_CURRENT() {
        return OPTIONS_CURRENT;
    }

    public boolean getUPDATED() {
        return UPDATED;
    }


    /**
     * Same write path as setVL_AUDITADO_Texto but without the empty-text check, so an empty value
     * is stored with status 'C'.
     */
    public void setVL_AUDITADO(Context context, String VL_AUDITADO) {
        this.VL_AUDITADO = VL_AUDITADO;
        this.UPDATED = true;

        StatusCode statusCode = new StatusCode();
        statusCode = setValue(context);
    }

    /**
     * Only sets DC_OBSERVACAO and UPDATED in memory; nothing is written to the table, for which
     * setIndicadorObservacao exists.
     */
    public void setDC_FILE_IMAGEM(String DC_OBSERVACAO) {
        this.DC_OBSERVACAO = DC_OBSERVACAO;
        this.UPDATED = true;
    }

    public void setQT_OPTIONS_AVAILABLE(int QT_OPTIONS_AVAILABLE) {
        this.QT_OPTIONS_AVAILABLE = QT_OPTIONS_AVAILABLE;
    }

    /**
     * The option position doubles as the item code, so position 3 stores "3"; nothing is
     * persisted, and the code may differ from the real CD_ID_INDICADOR_ITEM of the option at that
     * position.
     */
    public void setOPTIONS_CURRENT(int OPTIONS_CURRENT) {
        this.OPTIONS_CURRENT = OPTIONS_CURRENT;
        this.CD_ID_INDICADOR_ITEM = Integer.toString(OPTIONS_CURRENT);   //TODO tratar todos os setID dos Indicadores previstos no Array
        this.UPDATED = true;
    }

    /**
     * Linear scan with an exact, case-sensitive match on the description; it returns the first
     * match's value, or "" when none matches. DomainsByID must already be loaded.
     */
    public String GetValueFromDesc(String DESCRICAO) {
        ArrayList<Indicador_ID> temp = DomainsByID;

        for (int i = 0; i < DomainsByID.size(); i++) {
            Indicador_ID op = temp.get(i);

            if (op.DC_ID_INDICADOR.equals(DESCRICAO)) {
                return op.VL_INDICADOR;
            }
        }
        return "";
    }

    //Atribui o valor do indicador selecionando uma opção na lista posicionada em Index
    public void SetIDbyPositionIndex(Context context,int Index){

        // Same behaviour as SetIDbyPositionIndexList: a negative index resets to pending with item
        // "0" and an empty value, and any other index must be within DomainsByID.
        if (Index < 0) {                 //Pediu para setar para nenhum
            this.ID_STATUS              = "P"                ;
            this.CD_ID_INDICADOR_ITEM   = "0"                ;
            this.VL_AUDITADO            = ""                ;
            this.UPDATED                = true               ;

            setNaoColetadoDomainOnly(  context
                    ,       this.CD_EMPRESA
                    ,       this.CD_ATIVIDADE
                    ,       this.CD_CLASSE
                    ,       this.CD_INDICADOR

            );

        }
        else {

            Indicador_ID options = DomainsByID.get(Index);
            this.CD_ID_INDICADOR_ITEM = options.CD_ID_INDICADOR_ITEM;
            this.VL_AUDITADO = options.VL_INDICADOR;
            this.UPDATED = true;

            setValue(context);
        }
    }

    //////////////////////////////////Versão em texto plano /////////////////////////////////////////////////////////////////////////////


    public static String toPlainText(Atividade_Indicador AI){

        // Joins the 16 column fields in constructor order with the Java literal "\\|&\\|" as
        // separator; null fields become the text "null" by string concatenation.
        String RET =  AI.CD_EMPRESA                   + "\\|&\\|"
                    + AI.CD_ATIVIDADE                 + "\\|&\\|"
                    + AI.CD_CLASSE                    + "\\|&\\|"
                    + AI.DC_CLASSE                    + "\\|&\\|"
                    + AI.CD_CLASSE_ORDER              + "\\|&\\|"
                    + AI.CD_INDICADOR                 + "\\|&\\|"
                    + AI. DC_INDICADOR                + "\\|&\\|"
                    + AI.DC_CONCEITO                  + "\\|&\\|"
                    + AI.CD_INDICADOR_ORDER           + "\\|&\\|"
                    + AI.CD_ID_INDICADOR              + "\\|&\\|"
                    + AI.CD_ID_INDICADOR_ITEM         + "\\|&\\|"
                    + AI.ID_TIPO                      + "\\|&\\|"
                    + AI.ID_STATUS                    + "\\|&\\|"
                    + AI.VL_AUDITADO                  + "\\|&\\|"
                    + AI.DC_OBSERVACAO                + "\\|&\\|"
                    + AI.ID_OBRIGATORIO               ;

        return RET;
    }

    public static String toJSonStringPlainText(ArrayList<Atividade_Indicador> lista){

        // Each row is wrapped as one plain-text record, so the JSON produced is an array of
        // IDataIntegration objects rather than of indicator fields.
        ArrayList<IDataIntegration> I = new ArrayList<>();

        for (Atividade_Indicador temp:lista) {

            I.add(new IDataIntegration(toPlainText(temp)));

        }

        Gson gson = new Gson();

        return gson.toJson(I);

    }

    public static Atividade_Indicador toClass (String data) {

        // toClass reads indices 0 through 15 positionally, so the split must yield at least 16
        // parts in the order toPlainText wrote them.
        String[] temp = IDataIntegration.splitBySep(data);


        return new Atividade_Indicador(
                     temp[0 ]
                    ,temp[1 ]
                    ,temp[2 ]
                    ,temp[3 ]
                    ,temp[4 ]
                    ,temp[5 ]
                    ,temp[6 ]
                    ,temp[7 ]
                    ,temp[8 ]
                    ,temp[9 ]
                    ,temp[10]
                    ,temp[11]
                    ,temp[12]
                    ,temp[13]
                    ,temp[14]
                    ,temp[15]);
    }

    public static ArrayList<Atividade_Indicador> toArrayListFromPlainText(String jsonData){

        // The JSON is first parsed into IDataIntegration wrappers, and then each VALUE string is
        // split back into a row by toClass.
        ArrayList<IDataIntegration> list = IDataIntegration.toArrayList(jsonData);
        ArrayList<Atividade_Indicador> listOut = new ArrayList<>();

        for (IDataIntegration value: list) {
            // Results keep the order of the incoming array; a malformed record stops the whole
            // conversion with the exception from toClass.
            listOut.add(toClass(value.VALUE));
        }

        return listOut;
    }

}
