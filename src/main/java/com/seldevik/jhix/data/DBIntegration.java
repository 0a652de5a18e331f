/*
 * Synchronizes the app's local database with a remote JSON web service. Each method builds a
 * request (the user serialized as JSON plus a DTParamAudit, a PessoasParam or a list of
 * activities), calls a SystemUtils.invokeJSONWS* helper with a service name, parses the reply into
 * model arrays and writes them locally through the models' update or delete helpers or
 * DBController. Instance download methods report failure as a non-empty String; the static flows
 * return a StatusCode where CODE 0 is treated as success. Flows such as ConfigureAppInicial,
 * setSynkParametrosOtimizado, getNovasAtividades and setSynkAtividadeFromServer chain these steps
 * in a fixed order and mostly return at the first reported failure. Upload methods read one
 * activity and its related rows, post them, and act on reply codes 101 and 103.
 */
package com.seldevik.jhix.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldevik.jhix.R;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Keeps no per-instance state. Instance methods are called on a fresh DBIntegration each time.
 * Static methods mostly read the logged-in user back from the local database with
 * Usuario.GetUsuarioAppDB instead of taking it as a parameter.
 */
public class DBIntegration  {
    /**
     * Holds the resource id of an integer resource, not its value. getParamDataAtualizacao
     * resolves it through the Context's resources each time it is called.
     */
    private static int GLOBAL_DIAS_PARA_ATUALIZAR = R.integer.global_dias_para_atualizar;

    /**
     * Downloads the current month's activities for the user's company and person through getAUX01
     * and hands the parsed array to updateDBAAtividade. Returns "" on success or the exception
     * text on any failure, which is why callers test length() > 0 rather than a code.
     */
    public String setATIVIDADE(Usuario usuario, Context context) {
        // Initialised to "" so the log call in the catch always has a value, even when the service
        // call itself throws before assigning a reply.
        String strResultJson = "";
        DTParamAudit DTAUX01 = new DTParamAudit();
        Atividade AtividadeAux = new Atividade();
        DTAUX01.CD_EMPRESA = usuario.CD_EMPRESA;
        //Usuario logado
        DTAUX01.CD_PESSOA = usuario.COD_USUARIO;
        DTAUX01.NM_ANO_INI = DateUtil.getStrCurrentYear();
        DTAUX01.NM_MES_INI = DateUtil.getStrCurrentMonth();
        DTAUX01.TYPE = "TYPE_DASH_MES";
        try {
            // The first argument is always the serialized user and the second the request
            // parameters. The last argument selects the remote service.
            strResultJson = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(usuario), DTParamAudit.toJSonString(DTAUX01), "getAUX01");
            Atividade[] tempArr = AtividadeAux.toList(strResultJson);
            AtividadeAux.updateDBAAtividade(context, tempArr);
        } catch (Exception e) {
            e.printStackTrace();
            // Logs the raw reply, which helps tell a network failure (reply still "") from a parse
            // failure (reply holds the server text).
            Log.i("strResultJson", strResultJson);
            return e.toString();
        }
        return "";
    }

    /**
     * Same activity download as setATIVIDADE, followed by a per-activity indicator refresh for
     * exactly the activities just received. A non-zero CODE from that refresh is returned as its
     * MESSAGE; activities already written stay stored.
     */
    public String setATIVIDADE2(Usuario usuario,Context context) {
        String strResultJson="";
        DTParamAudit DTAUX01 = new DTParamAudit();
        Atividade AtividadeAux = new Atividade();
        DTAUX01.CD_EMPRESA = usuario.CD_EMPRESA;
        //Usuario logado
        DTAUX01.CD_PESSOA = usuario.COD_USUARIO;
        DTAUX01.NM_ANO_INI = DateUtil.getStrCurrentYear();
        DTAUX01.NM_MES_INI = DateUtil.getStrCurrentMonth();
        DTAUX01.TYPE = "TYPE_DASH_MES";
        try {
            strResultJson = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(usuario), DTParamAudit.toJSonString(DTAUX01), "getAUX01");
            Atividade[] tempArr = AtividadeAux.toList(strResultJson);
            AtividadeAux.updateDBAAtividade(context,tempArr);

            // Passing tempArr limits the indicator calls to the activities in this reply instead
            // of everything stored locally. The static method reads the user again from the
            // database rather than using the usuario parameter.
            StatusCode timeOut = setATIVIDADE_INDICADOR_ARRAY_SERVER(tempArr, context);
            if (timeOut.CODE != 0) {
                return timeOut.MESSAGE;
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.i("strResultJson",strResultJson);
            return e.toString();
        }
        return "";
    }

    /**
     * Incremental download of pending items through getAUX29. The window starts one day before the
     * stored DT_ULTIMA_ATUALIZACAO setting and ends at a fixed far end date. The received rows are
     * merged with updateDBAtividade_Indicador_Pendencia.
     */
    public String getATIVIDADE_INDICADOR_PENDENCIA_fromServerUpdated(Usuario usuario,Context context) {
        String strResultJson="";
        DTParamAudit DTAUX01 = new DTParamAudit();
        Atividade_Indicador_Pendencia Atividade_Indicador_PendenciaAux = new Atividade_Indicador_Pendencia();
        DTAUX01.CD_EMPRESA = usuario.CD_EMPRESA;
        //Usuario logado
        DTAUX01.CD_PESSOA = usuario.COD_USUARIO;
        DTAUX01.NM_ANO_INI = DateUtil.getStrCurrentYear();
        DTAUX01.NM_MES_INI = DateUtil.getStrCurrentMonth();
        DTAUX01.TYPE = "TYPE_DASH_MES";
        String strDataInicial = Setting.getItemByLabel(context, "DT_ULTIMA_ATUALIZACAO");
        // Moving the start back one day overlaps the previous window, so rows changed on the day
        // of the last sync are asked for again. For example, a stored day 10 gives a start of day
        // 9.
        DTAUX01.DT_INICIAL = DateUtil.getStrSysDateAddDay(strDataInicial,-1);  //data da ultima atualizacao menos um dia
        // The fixed end date makes the window open-ended in practice, so every change after the
        // start is included.
        DTAUX01.DT_FINAL = "2040-12-31";
        try {
            strResultJson = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(usuario),DTParamAudit.toJSonString(DTAUX01),"getAUX29");
            Atividade_Indicador_Pendencia[] tempArr = Atividade_Indicador_PendenciaAux .toList(strResultJson);
            Atividade_Indicador_PendenciaAux.updateDBAtividade_Indicador_Pendencia(context,tempArr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("strResultJson", strResultJson);
            return e.toString();
        }
        return "";
    }


    /**
     * Full pending-item download through getAUX27 over a fixed wide date range. It ignores the
     * stored last-update date and uses the class's static toList and update helpers instead of an
     * instance.
     */
    public String getATIVIDADE_INDICADOR_PENDENCIA_fromServerAll(Usuario usuario,Context context) {
        String strResultJson="";
        DTParamAudit DTAUX01 = new DTParamAudit();
        DTAUX01.CD_EMPRESA = usuario.CD_EMPRESA;
        //Usuario logado
        DTAUX01.CD_PESSOA = usuario.COD_USUARIO;
        DTAUX01.NM_ANO_INI = DateUtil.getStrCurrentYear();
        DTAUX01.NM_MES_INI = DateUtil.getStrCurrentMonth();
        DTAUX01.TYPE = "TYPE_DASH_MES";
        // The fixed start date does not depend on any setting, so repeated calls always ask for
        // the same full range.
        DTAUX01.DT_INICIAL = "2020-01-01";
        DTAUX01.DT_FINAL = "2040-12-31";
        try {
            strResultJson = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(usuario),DTParamAudit.toJSonString(DTAUX01),"getAUX27");
            Atividade_Indicador_Pendencia[] tempArr = Atividade_Indicador_Pendencia.toList(strResultJson);
            Atividade_Indicador_Pendencia.updateDBAtividade_Indicador_Pendencia(context,tempArr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("strResultJson", strResultJson);
            return e.toString();
        }
        return "";
    }

    /**
     * Sends the locally selected activities (from getAtividadeParaAtualizarIndicador) as a JSON
     * array to getAUX08 and stores the returned indicators with updateDBAtividade_Indicador. On
     * failure the raw reply is put in front of the exception text.
     */
    public String setATIVIDADE_INDICADOR(Usuario usuario,Context context) {
        String strResultJson="";
        DTParamAudit DTAUX01 = new DTParamAudit();
        Atividade_Indicador Atividade_IndicadorAux = new Atividade_Indicador();
        Gson gson = new Gson();
        DTAUX01.CD_EMPRESA = usuario.CD_EMPRESA;
        //Usuario logado
        DTAUX01.CD_PESSOA = usuario.COD_USUARIO;
        DTAUX01.NM_ANO_INI = DateUtil.getStrCurrentYear();
        DTAUX01.NM_MES_INI = DateUtil.getStrCurrentMonth();
        DTAUX01.TYPE = "TYPE_DASH_MES";

        ArrayList<Atividade> listAtividadesParaAtualizar = Atividade.getAtividadeParaAtualizarIndicador(context);
        // An empty selection returns success without calling the service, so a device with nothing
        // to refresh makes no request.
        if (listAtividadesParaAtualizar.size()==0) {
            return "";
        }
        try {
            // Here the second argument is the Gson-serialized activity list, not a DTParamAudit,
            // so getAUX08 receives activity objects as its filter.
            strResultJson = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(usuario), gson.toJson(listAtividadesParaAtualizar), "getAUX08");
            Atividade_Indicador[] tempArr = Atividade_IndicadorAux.toList(strResultJson);
            Atividade_IndicadorAux.updateDBAtividade_Indicador(context,tempArr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("strResultJson", strResultJson);
            return strResultJson+e.toString();
        }
        return "";
    }

    //Baixa os indicadores das atividades nao iniciadas, uma atividade por chamada
    public static StatusCode setATIVIDADE_INDICADOR_NAO_INICIADAS(Context ctx) {
        // For each not-started activity, posts a one-element JSON array to getAUX08 and replaces
        // every returned indicator row by deleting its key (company, activity, class, indicator)
        // and inserting it again. The first exception stops the loop with CODE -1, and rows
        // written for earlier activities stay in place.
        StatusCode result = new StatusCode();
        // A default Gson from the builder behaves like new Gson(); toJsonTree gives a JsonElement
        // that is read as an array below.
        Gson gson = new GsonBuilder()
                .create();
        String Ljson;
        JsonArray jsArray;
        String strResultJson = "";
        Usuario usuario = Usuario.GetUsuarioAppDB(ctx);
        Atividade_Indicador[] tempArr;
        // The user JSON is built once outside the loop and reused for every per-activity request.
        Ljson = Usuario.toJSonString(usuario);
        try {
            // The query runs inside the try, so a database error here is also reported as CODE -1
            // with the exception message.
            ArrayList<Atividade>  listAtividades = Atividade.getAtividadesNaoIniciadasParaAtualizar(ctx);
            for (Atividade atv: listAtividades)
            {
                ArrayList<Atividade> listAtividadesParaAtualizar = new ArrayList<>();
                listAtividadesParaAtualizar.add(atv);
                // Wrapping the single activity in a list keeps the payload a JSON array, the same
                // shape getAUX08 receives from setATIVIDADE_INDICADOR.
                jsArray = gson.toJsonTree(listAtividadesParaAtualizar).getAsJsonArray();
                strResultJson = SystemUtils.invokeJSONWSWithParam(Ljson, jsArray.toString(), "getAUX08");
                tempArr = Atividade_Indicador.toList(strResultJson);
                for (Atividade_Indicador a:tempArr) {
                    // Deleting by the row's full key before inserting lets a repeated download
                    // replace the row instead of adding another. The insert must follow the
                    // delete, or the fresh row would be the one removed.
                    Atividade_Indicador.DeleteAtividade_Indicador(ctx, a.CD_EMPRESA, a.CD_ATIVIDADE, a.CD_CLASSE, a.CD_INDICADOR);
                    //Incluindo depois de excluir pra nao ser removida
                    DBController controller = new DBController(ctx);
                    // A DBController is opened for each row and closed right after the insert.
                    // close() runs only when newAtividade_Indicador returns normally.
                    controller.newAtividade_Indicador(a);
                    controller.close();
                }
            }
        } catch (Exception e) {
            result.CODE = -1;
            result.MESSAGE = e.getMessage();
            return result;
        }
        return result;
    }


    //Baixa os indicadores das atividades recebidas, uma atividade por chamada
    public static StatusCode setATIVIDADE_INDICADOR_ARRAY_SERVER(Atividade[] listAtividades,Context ctx) {
        // Same per-activity indicator refresh as setATIVIDADE_INDICADOR_NAO_INICIADAS, but over
        // the caller's array instead of a local query; setATIVIDADE2 calls it. A null array throws
        // inside the try and comes back as CODE -1.
        StatusCode result = new StatusCode();
        Gson gson = new GsonBuilder()
                .create();
        String Ljson;
        JsonArray jsArray;
        String strResultJson = "";
        Usuario usuario = Usuario.GetUsuarioAppDB(ctx);
        Atividade_Indicador[] tempArr;
        Ljson = Usuario.toJSonString(usuario);
        try {
            // One service call per activity, so n activities cost n round trips. An empty array
            // makes no call and returns the result as constructed.
            for (Atividade atv: listAtividades)
            {
                ArrayList<Atividade> listAtividadesParaAtualizar = new ArrayList<>();
                listAtividadesParaAtualizar.add(atv);
                jsArray = gson.toJsonTree(listAtividadesParaAtualizar).getAsJsonArray();
                strResultJson = SystemUtils.invokeJSONWSWithParam(Ljson, jsArray.toString(), "getAUX08");
                tempArr = Atividade_Indicador.toList(strResultJson);
                for (Atividade_Indicador a:tempArr) {
                    Atividade_Indicador.DeleteAtividade_Indicador(ctx, a.CD_EMPRESA, a.CD_ATIVIDADE, a.CD_CLASSE, a.CD_INDICADOR);
                    //Incluindo depois de excluir pra nao ser removida
                    DBController controller = new DBController(ctx);
                    controller.newAtividade_Indicador(a);
                    controller.close();
                }
            }
        } catch (Exception e) {
            result.CODE = -1;
            result.MESSAGE = e.getMessage();
            return result;
        }
        return result;
    }

    /**
     * Full replacement of indicator rows. Downloads all of them through getAUX03, then clears the
     * table and writes the new array.
     */
    public String setATIVIDADE_INDICADORAll(Usuario usuario,Context context){
        String strResultJson="";
        DTParamAudit DTAUX01 = new DTParamAudit();
        Atividade_Indicador Atividade_IndicadorAux = new Atividade_Indicador();
        DTAUX01.CD_EMPRESA = usuario.CD_EMPRESA;
        //Usuario logado
        DTAUX01.CD_PESSOA = usuario.COD_USUARIO;
        DTAUX01.NM_ANO_INI = DateUtil.getStrCurrentYear();
        DTAUX01.NM_MES_INI = DateUtil.getStrCurrentMonth();
        DTAUX01.TYPE = "TYPE_DASH_MES";
        try
        {
            strResultJson = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(usuario),DTParamAudit.toJSonString(DTAUX01),"getAUX03");
            Atividade_Indicador[] tempArr = Atividade_IndicadorAux .toList(strResultJson);
            DBController controller = new DBController(context);
            // The table is cleared only after the reply parsed. A failed call or unreadable JSON
            // therefore keeps the existing rows, while a failure during the write can leave the
            // table partly filled.
            controller.clearAtividade_Indicador();
            Atividade_IndicadorAux.updateDBAtividade_Indicador(context,tempArr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("strResultJson", strResultJson);
            return strResultJson+e.toString();
        }
        return "";
    }

    /**
     * Sends every local activity to getAUX12 and replaces all activity document rows with the
     * reply. usuario only supplies the user JSON; no DTParamAudit is built here.
     */
    public String setATIVIDADE_DOCAll(Usuario usuario,Context context){
        String strResultJson="";
        String Ljson="";
        Ljson = Usuario.toJSonString(usuario);
        Gson gson = new Gson();
        ArrayList<Atividade> listAtividadesParaAtualizar = Atividade.getAtividadeAll(context);
        Atividade_Doc controller = new Atividade_Doc();
        try
        {
            // An empty local activity list is still sent, as an empty JSON array.
            strResultJson = SystemUtils.invokeJSONWSWithParam(Ljson,gson.toJson(listAtividadesParaAtualizar),"getAUX12");
            Atividade_Doc[] tempArr = controller .toList(strResultJson);
            DBController dbController = new DBController(context);
            // As in setATIVIDADE_INDICADORAll, clearing comes after parsing, so only a write
            // failure can leave the table between states.
            dbController.clearAtividade_Doc();
            controller.updateDBAtividade_Doc(context,tempArr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("strResultJson", strResultJson);
            return strResultJson+e.toString();
        }
        return "";
    }


    /**
     * Downloads indicator documents through getAUX24 and stores them. It then fetches the
     * company's file base path once and downloads each distinct document image for the user's
     * company.
     */
    public String setINDICADOR_DOCAll(Usuario usuario,Context context){
        String strResultJson="";
        DTParamAudit DTAUX24 = new DTParamAudit();
        Indicador_Doc Indicador_DocAux = new Indicador_Doc();
        DTAUX24.CD_EMPRESA = usuario.CD_EMPRESA;
        //Usuario logado
        DTAUX24.CD_PESSOA = usuario.COD_USUARIO;
        DTAUX24.NM_ANO_INI = DateUtil.getStrCurrentYear();
        DTAUX24.NM_MES_INI = DateUtil.getStrCurrentMonth();
        DTAUX24.TYPE = "TYPE_DASH_MES";
        try
        {
            strResultJson = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(usuario),DTParamAudit.toJSonString(DTAUX24),"getAUX24");
            Indicador_Doc[] tempArr = Indicador_DocAux .toList(strResultJson);
            Indicador_DocAux.updateDBIndicador_Doc(context,tempArr);
            // Get imagens from server
            String filepath=getFilePathEmpresa(context);
            ArrayList<Indicador_Doc> listIndicador_Doc = Indicador_Doc.getListDistinctDocForTipo(context, usuario.CD_EMPRESA);
            for (int i = 0;i < listIndicador_Doc.size(); i++)
            {
                // The StatusCode of each image download is ignored, so a missing or unreadable
                // image does not make this method fail; only an exception does.
                getImageIndicador_Doc(context, filepath, listIndicador_Doc.get(i).DC_FILE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("strResultJson", strResultJson);
            return strResultJson+e.toString();
        }
        return "";
    }

    /**
     * Refreshes answer rows for not-started activities. Posts them to getAUX26, deletes every
     * existing answer row of each of those activities, then inserts the reply.
     */
    public String setATIVIDADE_INDICADOR_ID(Usuario usuario, Context context) {
        String strResultJson = "";
        Gson gson = new Gson();
        //Atividades sendo atualizadas
        ArrayList<Atividade> listAtividadesParaAtualizar = Atividade.getAtividadesNaoIniciadasParaAtualizar(context);
        try {
            // The reply is parsed before anything is deleted, so a failed call or bad JSON keeps
            // the old answers.
            strResultJson = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(usuario),gson.toJson(listAtividadesParaAtualizar),"getAUX26");
            Atividade_Indicador_Id[] tempArr = Atividade_Indicador_Id.toList(strResultJson);
            //Primeiro exclui depois grava novo
            for (int i = 0; i< listAtividadesParaAtualizar.size(); i++) {
                Atividade AtividadeTemp = listAtividadesParaAtualizar.get(i);
                // Deleting per activity rather than per returned row also removes answers the
                // server no longer returns for that activity.
                Atividade_Indicador_Id.DeleteAtividade_Indicador_Id_All_FromAtividade(context, AtividadeTemp.CD_EMPRESA, AtividadeTemp.CD_ATIVIDADE);
            }
            // The insert runs after all deletions, so rows just received are never removed by a
            // later delete in this method.
            Atividade_Indicador_Id.SetAtividade_Indicador_Id(context,tempArr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("strResultJson",strResultJson);
            return strResultJson+e.toString();
        }
        return "";
    }

    /**
     * Uses the same service as setATIVIDADE_INDICADOR_ID, but for every local activity and without
     * deleting first; the reply goes straight to updateDBAtividade_Indicador_Id. Each stage has
     * its own try, so the returned text names the failing stage instead of carrying the exception.
     */
    public String setATIVIDADE_INDICADOR_IDALL(Usuario usuario,Context contexto) {
        String strResultJson = "";
        Gson gson = new Gson();
        //Atividades sendo atualizadas
        ArrayList<Atividade> listAtividadesParaAtualizar = Atividade.getAtividadeAll(contexto);
        Atividade_Indicador_Id Atividade_Indicador_IdAux = new Atividade_Indicador_Id();
        // With no local activities this returns success before any serialization or service call.
        if (listAtividadesParaAtualizar.size()==0) {
            return "";
        }
        String LJson;
        try {
            LJson = Usuario.toJSonString(usuario);
        } catch (Exception e) {
            return "Erro na formatacao do usuario";
        }

        String jsonArray;

        try {
            jsonArray = gson.toJson(listAtividadesParaAtualizar);
        } catch (Exception e) {
            return "Erro na formatacao da toJsonArray";
        }

        try {
            strResultJson = SystemUtils.invokeJSONWSWithParam(LJson,jsonArray,"getAUX26");
        } catch (Exception e) {
            return "Erro na chamada do serviço: getAUX26";
        }

        //Grava os registros recebidos
        try {
            // A failure while parsing or writing is reported with one combined message, so the two
            // cases cannot be told apart from the return value.
            Atividade_Indicador_Id[] tempArr = Atividade_Indicador_IdAux.toList(strResultJson);
            Atividade_Indicador_IdAux.updateDBAtividade_Indicador_Id(contexto, tempArr);
        } catch (Exception e) {
            return "Erro na criacao do array Atividade_Indicador_id e gravacao";
        }

        return "";
    }

    /**
     * Downloads Indicador_ID rows for the current year and month through getAUX06 and merges them
     * with updateDBIndicador_ID. Returns "" on success, otherwise the reply followed by the
     * exception text.
     */
    public String setINDICADOR_ID(Usuario usuario, Context context){
        String strResultJson="";
        DTParamAudit DTAUX06 = new DTParamAudit();
        Indicador_ID Indicador_IDAux = new Indicador_ID();
        DTAUX06.CD_EMPRESA = usuario.CD_EMPRESA;
        //Usuario logado
        DTAUX06.CD_PESSOA = usuario.COD_USUARIO;
        DTAUX06.NM_ANO_INI = DateUtil.getStrCurrentYear();
        DTAUX06.NM_MES_INI = DateUtil.getStrCurrentMonth();
        DTAUX06.TYPE = "TYPE_DASH_MES";
        try
        {
            strResultJson = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(usuario),DTParamAudit.toJSonString(DTAUX06),"getAUX06");
            Indicador_ID[] tempArr = Indicador_IDAux .toList(strResultJson);
            Indicador_IDAux.updateDBIndicador_ID(context,tempArr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("strResultJson", strResultJson);
            return strResultJson+e.toString();
        }
        return "";
    }

    /**
     * Refreshes the company logo file. Asks getAUX07 for an image URL, deletes the stored file,
     * and when the reply is not "0" and a bitmap downloads, writes it as PNG into the app's
     * external Pictures directory under Usuario.FILE_IMAGEM_EMPRESA.
     */
    public static StatusCode getImageEmpresa(Context context) {
        StatusCode result = new StatusCode();
        try
        {


            // The user JSON is the only request argument; the company comes from the stored user.
            final String strResultJson = SystemUtils.invokeJSONWS(Usuario.toJSonString(Usuario.GetUsuarioAppDB(context)), "getAUX07");

            // The old file is removed before the reply is checked, so a "0" reply or a failed
            // download leaves no logo at all rather than a stale one.
            SystemUtils.DeleteFile(context, Usuario.FILE_IMAGEM_EMPRESA);

            // A "0" reply returns the result as constructed, so callers that only check CODE see
            // it as success.
            if (strResultJson.equals("0"))
            {
                return result;
            }

            // The reply is used directly as the download URL; a null bitmap also returns the
            // result as constructed.
            Bitmap bitmap = SystemUtils.downloadImageFromUrl(strResultJson);
            if (bitmap == null) {
                return result;
            }

            try
            {
                String filename = Usuario.FILE_IMAGEM_EMPRESA;
                // getExternalFilesDir gives an app-specific directory that needs no storage
                // permission and is removed when the app is uninstalled.
                File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File output = new File(path, filename);
                try {
                    FileOutputStream fOut = new FileOutputStream(output);
                    // PNG is lossless, so the quality value 90 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                    fOut.close();

                } catch (FileNotFoundException e) {
                    // These catches set only MESSAGE and leave CODE as constructed, so
                    // setSynkParametros still treats the logo step as successful.
                    result.MESSAGE = "Arquivo não encontrado: ";

                } catch (IOException e) {
                    result.MESSAGE = "Erro acessando o Arquivo: " + e.getMessage();
                }


            }
            catch (Exception e)
            {
                result.CODE = -1;
                result.MESSAGE = e.getMessage();
            }

        }
        catch (Exception e) {
            result = new StatusCode();
            result.CODE = -1;
            result.MESSAGE = e.getMessage();
        }
        return result;
    }

    /**
     * Returns the raw getAUX25 reply, which callers use as the base path that image file names are
     * appended to. The call is not wrapped in try, so any runtime exception reaches the caller.
     */
    public static String getFilePathEmpresa(Context context) {
        Usuario usuario = Usuario.GetUsuarioAppDB(context);
        String strResultJson = SystemUtils.invokeJSONWS(Usuario.toJSonString(usuario), "getAUX25");
        return strResultJson;
    }

    /**
     * Downloads filePath + "/" + fileName and saves it as PNG under the same fileName in the
     * external Pictures directory. The name is checked with isInsideDir first, so a name such as
     * "../x.png" that resolves outside that directory gets CODE -1 and nothing is written.
     */
    public static StatusCode getImageIndicador_Doc(Context context, String filePath, String fileName) {
        StatusCode result = new StatusCode();
        // The empty strings add nothing. With filePath "docs" and fileName "a.png" the URL becomes
        // "docs/a.png"; a filePath already ending in "/" gives a double slash.
        String server_path = filePath + "" + "/"  + "" + fileName;
        try {
            Bitmap bitmapGalery = SystemUtils.downloadImageFromUrl(server_path);
            // A failed download returns the result as constructed, without an error code, as in
            // getImageEmpresa.
            if (bitmapGalery == null) {
                return result;
            }
            try
            {
                File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File output = new File(path, fileName);
                // Checked before the stream is opened, because FileOutputStream would otherwise
                // create the file wherever the resolved path points.
                if (!isInsideDir(path, output)) {
                    result.CODE = -1;
                    result.MESSAGE = "Invalid file name: " + fileName;
                    return result;
                }
                try {

                    FileOutputStream fOut = new FileOutputStream(output);
                    // Compress image
                    bitmapGalery.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                    // On the normal path the stream is closed after compress; on the exception
                    // paths below only MESSAGE records the failure.
                    fOut.close();
                } catch (FileNotFoundException e) {
                    result.MESSAGE = "File not found: ";
                } catch (IOException e) {
                    result.MESSAGE = "Error accessing file: " + e.getMessage();
                }
            }
            catch (Exception e)
            {
                result.CODE = -1;
                result.MESSAGE = e.getMessage();
            }
        }
        catch (Exception e)
        {
            result = new StatusCode();
            result.CODE = -1;
            result.MESSAGE = e.getMessage();
        }
        return result;
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links, and requires the
     * target to start with the base plus a separator. The appended separator stops a sibling such
     * as "/pics2/x" from matching base "/pics", and means the directory itself is not counted as
     * inside. A null dir falls back to the process's current directory.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // getCanonicalPath can throw IOException. The caller's surrounding catch turns that into
        // CODE -1 with the exception message.
        String base = (dir != null ? dir : new File("")).getCanonicalPath();
        String target = file.getCanonicalPath();
        // A base that already ends in a separator (for example a root "/") is used as is, so no
        // double separator is added.
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Delegates to Color_Dash.initializeHardCodeColor_Dash for the stored user's company and
     * returns its StatusCode. Any exception, including a missing user, becomes CODE -1.
     */
    public static StatusCode getColor_Dash(Context context) {
        StatusCode result = new StatusCode();
        Color_Dash ColorDashAux = new Color_Dash();
        try {
            Usuario usuario = Usuario.GetUsuarioAppDB(context);
            result =ColorDashAux.initializeHardCodeColor_Dash(context, usuario.CD_EMPRESA);
        }
        catch (Exception e)
        {
            result = new StatusCode();
            result.CODE = -1;
            result.MESSAGE = e.getMessage();
        }
        return result;
    }

    /**
     * Resolves GLOBAL_DIAS_PARA_ATUALIZAR through the Context's resources. The platform throws
     * Resources.NotFoundException if that id is not an integer resource.
     */
    public static int getParamDataAtualizacao(Context context) {
        return context.getResources().getInteger(GLOBAL_DIAS_PARA_ATUALIZAR);
    }

    /**
     * Runs the same five download steps that open getNovasAtividades. It stops at the first
     * non-empty error string and wraps it in StatusCode(-1, message). A user whose STATUS_ATIVO is
     * not "A" gets the untouched result and nothing is downloaded.
     */
    public static StatusCode migrate_to(Context context, Double versionInDevice) {
        StatusCode result = new StatusCode();
        try {
            Usuario usuario = Usuario.GetUsuarioAppDB(context);
            // Bloqueado
            if (!usuario.STATUS_ATIVO.equals("A")) {
                // A blocked user is not an error here: the method returns the result as
                // constructed without calling any service.
                return result;
            }

            try {

                 String strResult = "";
                 DBIntegration DBIntegrationAux = new DBIntegration();

                 // Activities are stored first because setATIVIDADE_INDICADOR and
                 // setATIVIDADE_INDICADOR_ID choose what to fetch from the locally stored
                 // activities.
                 strResult = DBIntegrationAux.setATIVIDADE(usuario,context);
                 if (strResult.length() > 0) {
                     return new StatusCode(-1, strResult);
                 }

                 strResult = DBIntegrationAux.setATIVIDADE_INDICADOR(usuario,context);
                 if (strResult.length() >0) {
                     return new StatusCode(-1, strResult);
                 }

                 strResult = DBIntegrationAux.setATIVIDADE_INDICADOR_ID(usuario,context);
                 if (strResult.length() > 0) {
                     return new StatusCode(-1, strResult);
                 }

                 strResult = DBIntegrationAux.setINDICADOR_ID(usuario,context);
                 if (strResult.length() > 0) {
                     return new StatusCode(-1, strResult);
                 }

                 strResult = DBIntegrationAux.setINDICADOR_DOCAll(usuario,context);
                 if (strResult.length() > 0) {
                     return new StatusCode(-1, strResult);
                 }

            } catch (Exception e) {
                result.CODE = -1;
                result.MESSAGE = e.getMessage();
            }
        } catch (Exception e) {
            result = new StatusCode();
            result.CODE = -1;
            result.MESSAGE = e.getMessage();
        }
        return result;
    }

    /**
     * Refreshes activities, their indicators and answers, Indicador_ID rows and indicator
     * documents, then the auditor list, and finally pending items changed since the last update.
     * Any string-returning step that fails aborts with CODE -1 and its message. On success the
     * final status comes from getPendencia_fromServerUpdated.
     */
    public static StatusCode getNovasAtividades(Context context) {
        StatusCode result = new StatusCode();

        try {
            // Read inside the outer try, so a missing user or a null STATUS_ATIVO becomes CODE -1
            // instead of an uncaught exception.
            Usuario usuario = Usuario.GetUsuarioAppDB(context);
            // Bloqueado
            if (!usuario.STATUS_ATIVO.equals("A")) {
               return result;
            }
            try {
                String strResult = "";
                DBIntegration DBIntegrationAux = new DBIntegration();
                strResult = DBIntegrationAux.setATIVIDADE(usuario,context);

                if (strResult.length() > 0) {
                    return new StatusCode(-1, strResult);
                }
                strResult = DBIntegrationAux.setATIVIDADE_INDICADOR(usuario,context);

                if (strResult.length() >0) {
                    return new StatusCode(-1, strResult);
                }
                strResult = DBIntegrationAux.setATIVIDADE_INDICADOR_ID(usuario,context);

                if (strResult.length() > 0) {
                    return new StatusCode(-1, strResult);
                }
                strResult = DBIntegrationAux.setINDICADOR_ID(usuario,context);

                if (strResult.length() > 0) {
                    return new StatusCode(-1, strResult);
                }
                strResult = DBIntegrationAux.setINDICADOR_DOCAll(usuario,context);

                if (strResult.length() > 0) {
                    return new StatusCode(-1, strResult);
                }
                //Recupera cadastro de Pessoa_Processo
                strResult = setPessoa_Processo_Auditores(usuario,context);
                if (strResult.length() > 0) {
                    return new StatusCode(-1, strResult);
                }

                //Get updated list of pendecies
                result = Atividade_Indicador_Pendencia.getPendencia_fromServerUpdated(context);

            } catch (Exception e) {
                result.CODE = -1;
                result.MESSAGE = e.getMessage();
            }
        } catch (Exception e) {
             result = new StatusCode();
             result.CODE = -1;
             result.MESSAGE = e.getMessage();
        }
        return result;
    }


    /**
     * Sends a DBDimension holding the user's company and the current year and month to getDIMAPP
     * and stores the parsed reply. Follows the same contract: "" on success, otherwise the reply
     * plus the exception text.
     */
    public String setDimension(Usuario usuario,Context context) {
        String strResultJson="";
        DBDimension DBDimensionAux = new DBDimension();
        //Usuario logado
        DBDimensionAux.CD_EMPRESA = usuario.CD_EMPRESA;
        DBDimensionAux.NM_ANO = DateUtil.getStrCurrentYear();
        DBDimensionAux.NM_MES = DateUtil.getStrCurrentMonth();
        DBDimensionAux.TYPE = "TYPE_DASH_MES";
        try {
            strResultJson = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(usuario), DBDimension.DBDimensionJson(DBDimensionAux), "getDIMAPP");
            DBDimensionAux.updateDBDimension(context, DBDimension.toDBDimension(strResultJson));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("strResultJson", strResultJson);
            return strResultJson+e.toString();
        }
        return "";
    }


    /**
     * Replaces the local Pessoa_Processo table with the server's active people of the listed
     * profiles, fetched as TYPE_AUDITOR. The filter uses the widest id and date ranges with empty
     * text filters. The table is cleared only after the download returned, but a failure while
     * inserting leaves it partly filled.
     */
    public static String setPessoa_Processo_Auditores(Usuario usuario,Context context) {
        //Pega atualizacao do cadastro dos auditores
        PessoasParam param = new PessoasParam();
        param.CD_EMPRESA = usuario.CD_EMPRESA;
        param.CD_PESSOA_INICIAL = "0";
        param.CD_PESSOA_FINAL = "999999999";
        param.DC_NOME = "";    //Nome
        param.DC_EMAIL ="";
        param.DC_CPF_CNPJ = "";
        param.DC_TELEFONE = "";
        param.ID_STATUS = "A";
        param.DT_30_DIAS = "2001-01-01";
        param.DT_INICIAL = "2001-01-01";
        param.DT_FINAL = "2100-12-31";
        // Profiles are passed as one comma-separated string, for example "2,3,7", not as a JSON
        // array.
        param.ARRAY_PERFIL = "2,3,7";   //Lista de perfis

        ArrayList<Pessoa_Processo> tempArr = null;
        try {
            tempArr = Pessoa_Processo.GetClienteListFromServer(context, param, "TYPE_AUDITOR");
            DBController controller = new DBController(context);
            controller.clearPessoa_Processo();
            // A null list from GetClienteListFromServer throws here and is returned as an error
            // string starting with "Pessoa_Processo".
            for (int i = 0; i< tempArr.size(); i++) {
               controller.newPessoa_Processo(tempArr.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Pessoa_Processo", e.toString());
            return "Pessoa_Processo"+e.toString();
        }
        return "";
    }




    /**
     * Uploads one activity together with its indicators, answers, documents and pending items.
     * Document files go first through SendDocsToServerOnly, and if that fails nothing else is
     * posted. The five lists are then serialized as JSON arrays into param1 to param5 for
     * getAUX33, and the reply is parsed as a StatusCode. Any exception becomes CODE -1.
     */
    public static StatusCode sendAtividadetoServer(Context context,String CD_EMPRESA, String CD_ATIVIDADE) {
        StatusCode result = new StatusCode();
        try {
            Atividade AtividadeAux = null;
            AtividadeAux = Atividade.getAtividade(context, CD_ATIVIDADE);
            // ID_STATUS is set to "3" on the object that is serialized below; nothing here writes
            // that status back to the database.
            AtividadeAux.ID_STATUS ="3";
            ArrayList<Atividade> arrAtividade = new ArrayList<Atividade>();
            ArrayList<Atividade_Indicador>  arrAtividade_Indicador = Atividade_Indicador.getAtividade_Indicador_list(context, CD_ATIVIDADE);
            ArrayList<Atividade_Indicador_Id> arrAtividade_Indicador_Id = Atividade_Indicador_Id.getAtividade_Indicador_Idlist(context, CD_EMPRESA, CD_ATIVIDADE);
            ArrayList<Atividade_Doc> arrAtividade_Doc = Atividade_Doc.GetAllDocsFromAtiv(context, CD_EMPRESA, CD_ATIVIDADE);
            ArrayList<Atividade_Indicador_Pendencia> arrAtividade_Indicador_Pendencia = Atividade_Indicador_Pendencia.getAtividade_Pendencia(context,CD_EMPRESA, CD_ATIVIDADE);

            // The activity is wrapped in a list so that param1 is a one-element JSON array, like
            // the other four parameters.
            arrAtividade.add(AtividadeAux);

            //Enviar os Doc antes do encerramento da auditoria
            result = Atividade_Doc.SendDocsToServerOnly(context, CD_EMPRESA, CD_ATIVIDADE);
            // Documents are sent before the final upload, so the server holds every file before it
            // receives the activity. A failure here returns the document StatusCode unchanged.
            if (result.CODE != 0) {
                return result;
            }

            //Serializa o array
            Gson gson = new GsonBuilder()
                    .create();
            JsonArray jsArray_Atividade = gson.toJsonTree(arrAtividade).getAsJsonArray();
            JsonArray jsArray_Atividade_Indicador = gson.toJsonTree(arrAtividade_Indicador).getAsJsonArray();
            JsonArray jsArray_Atividade_Indicador_Id = gson.toJsonTree(arrAtividade_Indicador_Id).getAsJsonArray();
            JsonArray jsArray_Atividade_Doc = gson.toJsonTree(arrAtividade_Doc).getAsJsonArray();
            JsonArray jsArray_Atividade_Indicador_Pendencia = gson.toJsonTree(arrAtividade_Indicador_Pendencia).getAsJsonArray();

            //Convert to String JSON format
            String Param1 = jsArray_Atividade.toString();                     //arrAtividade
            String Param2 = jsArray_Atividade_Indicador.toString();           //arrAtividade_Indicador
            String Param3 = jsArray_Atividade_Indicador_Id.toString();        //arrAtividade_Indicador_Id
            String Param4 = jsArray_Atividade_Doc.toString();                 //arrAtividade_Doc
            String Param5 = jsArray_Atividade_Indicador_Pendencia.toString(); //arrAtividade_Indicador_Pendencia


            //Send to server
            Param_Arg[] param = new Param_Arg[5];
            param[0] = new Param_Arg("param1", Param1);
            param[1] = new Param_Arg("param2", Param2);
            param[2] = new Param_Arg("param3", Param3);
            param[3] = new Param_Arg("param4", Param4);
            param[4] = new Param_Arg("param5", Param5);
            // The parameter names are positional. The order must stay activity, indicators,
            // Atividade_Indicador_Id rows, documents, pending items.
            result = StatusCode.fromJson(SystemUtils.invokeJSONWSWithArrayParam("getAUX33", param));

            //Processa o retorno
            if (result.CODE != 0) {
                // For code 101 the local copy is deleted and the message is replaced with a fixed
                // user-facing text. CODE stays 101, so sendAtividadestoServer2 can keep going with
                // the next activity.
                if (result.CODE == 101) {
                    //Nao existe mais
                    Atividade.DeleteAtividade(context, CD_EMPRESA, CD_ATIVIDADE);
                    result.MESSAGE = "A Atividade não estava mais no servidor e foi excluída do seu dispositivo.";
                }
                // For code 103 the activity is kept and recorded through setAtividadeRetorno103;
                // the two ifs are separate, but only one code can match.
                if (result.CODE == 103) {
                    //Registrar para precisar download das imagens
                    Atividade.setAtividadeRetorno103(context, CD_EMPRESA, CD_ATIVIDADE);
                }

            }

        }
        catch (Exception e)
        {
            result = new StatusCode();
            result.CODE = -1;
            result.MESSAGE = e.getMessage();
        }

        return result;
    }

    /**
     * Identical to sendAtividadetoServer except that the final upload targets getAUX33V2. Any
     * change to the payload or to the 101/103 handling has to be made in both methods.
     */
    public static StatusCode sendAtividadetoServerV2(Context context,String CD_EMPRESA, String CD_ATIVIDADE) {
        StatusCode result = new StatusCode();
        try {
            Atividade AtividadeAux = null;
            AtividadeAux = Atividade.getAtividade(context, CD_ATIVIDADE);
            AtividadeAux.ID_STATUS ="3";
            ArrayList<Atividade> arrAtividade = new ArrayList<Atividade>();
            ArrayList<Atividade_Indicador>  arrAtividade_Indicador = Atividade_Indicador.getAtividade_Indicador_list(context, CD_ATIVIDADE);
            ArrayList<Atividade_Indicador_Id> arrAtividade_Indicador_Id = Atividade_Indicador_Id.getAtividade_Indicador_Idlist(context, CD_EMPRESA, CD_ATIVIDADE);
            ArrayList<Atividade_Doc> arrAtividade_Doc = Atividade_Doc.GetAllDocsFromAtiv(context, CD_EMPRESA, CD_ATIVIDADE);
            ArrayList<Atividade_Indicador_Pendencia> arrAtividade_Indicador_Pendencia = Atividade_Indicador_Pendencia.getAtividade_Pendencia(context,CD_EMPRESA, CD_ATIVIDADE);

            arrAtividade.add(AtividadeAux);

            //Enviar os Doc antes do encerramento da auditoria
            result = Atividade_Doc.SendDocsToServerOnly(context, CD_EMPRESA, CD_ATIVIDADE);
            if (result.CODE != 0) {
                return result;
            }

            //Serializa o array
            Gson gson = new GsonBuilder()
                    .create();
            JsonArray jsArray_Atividade = gson.toJsonTree(arrAtividade).getAsJsonArray();
            JsonArray jsArray_Atividade_Indicador = gson.toJsonTree(arrAtividade_Indicador).getAsJsonArray();
            JsonArray jsArray_Atividade_Indicador_Id = gson.toJsonTree(arrAtividade_Indicador_Id).getAsJsonArray();
            JsonArray jsArray_Atividade_Doc = gson.toJsonTree(arrAtividade_Doc).getAsJsonArray();
            JsonArray jsArray_Atividade_Indicador_Pendencia = gson.toJsonTree(arrAtividade_Indicador_Pendencia).getAsJsonArray();

            //Convert to String JSON format
            String Param1 = jsArray_Atividade.toString();                     //arrAtividade
            String Param2 = jsArray_Atividade_Indicador.toString();           //arrAtividade_Indicador
            String Param3 = jsArray_Atividade_Indicador_Id.toString();        //arrAtividade_Indicador_Id
            String Param4 = jsArray_Atividade_Doc.toString();                 //arrAtividade_Doc
            String Param5 = jsArray_Atividade_Indicador_Pendencia.toString(); //arrAtividade_Indicador_Pendencia


            //Send to server
            Param_Arg[] param = new Param_Arg[5];
            param[0] = new Param_Arg("param1", Param1);
            param[1] = new Param_Arg("param2", Param2);
            param[2] = new Param_Arg("param3", Param3);
            param[3] = new Param_Arg("param4", Param4);
            param[4] = new Param_Arg("param5", Param5);
            // Same five positional parameters as getAUX33, and the reply is parsed with the same
            // StatusCode.fromJson.
            result = StatusCode.fromJson(SystemUtils.invokeJSONWSWithArrayParam("getAUX33V2", param));

            //Processa o retorno
            if (result.CODE != 0) {
                if (result.CODE == 101) {
                    //Nao existe mais
                    Atividade.DeleteAtividade(context, CD_EMPRESA, CD_ATIVIDADE);
                    result.MESSAGE = "A Atividade não estava mais no servidor e foi excluída do seu dispositivo.";
                }
                if (result.CODE == 103) {
                    //Registrar para precisar download das imagens
                    Atividade.setAtividadeRetorno103(context, CD_EMPRESA, CD_ATIVIDADE);
                }

            }

        }
        catch (Exception e)
        {
            result = new StatusCode();
            result.CODE = -1;
            result.MESSAGE = e.getMessage();
        }

        return result;
    }


    /**
     * Uploads every activity returned by getAtividadeNEnviada in turn. A success marks the
     * activity closed through setAtividadeEncerrada; codes 101 and 103 are remembered and the loop
     * continues; any other code stops at once and is returned. After the loop the last 101/103
     * outcome wins over success. For example, outcomes 0, 103, 0 return the 103 status.
     */
    public static StatusCode sendAtividadestoServer2(Context context) {
        StatusCode result = new StatusCode();

        //Guarda o ultimo retorno 101/103 do servidor
        StatusCode lastReturn = new StatusCode();

        try {
            // An exception anywhere in the loop returns CODE -1 at once. Activities already closed
            // earlier in the loop stay closed.
            ArrayList<Atividade> AtividadeNEnviadaAux = Atividade.getAtividadeNEnviada(context);
            for (Atividade x:AtividadeNEnviadaAux) {
                String CD_EMPRESA = x.CD_EMPRESA;
                String CD_ATIVIDADE = x.CD_ATIVIDADE;
                StatusCode ActivityAux = sendAtividadetoServer(context,CD_EMPRESA,CD_ATIVIDADE);
                // Only a CODE 0 upload is closed locally; a 101 activity was already deleted and a
                // 103 one is left open.
                if (ActivityAux.CODE == 0) {
                    //Tudo certo
                    result = Atividade.setAtividadeEncerrada(context,CD_EMPRESA, CD_ATIVIDADE, true);
                    continue;
                }

                //Deu algum erro diferente de 101 e 103. Mensagem jah preenchida
                if (ActivityAux.CODE != 101 && ActivityAux.CODE != 103) {
                    // Other codes stop the whole batch, so later activities are not attempted
                    // until the next run.
                    return ActivityAux;
                }

                //Retorno 101 ou 103: guarda e continua com as proximas
                lastReturn.CODE = ActivityAux.CODE;
                lastReturn.MESSAGE = ActivityAux.MESSAGE;
                // result is reset after a 101 or 103 outcome; the final return prefers lastReturn
                // anyway.
                result = new StatusCode();
            }
        }
        catch (Exception e)
        {
            StatusCode errorResult = new StatusCode();
            errorResult.CODE = -1;
            errorResult.MESSAGE = e.getMessage();
            return errorResult;
        }
        // lastReturn is only overwritten for 101/103 outcomes, so this branch reports the most
        // recent one with its replaced message.
        if (lastReturn.CODE != 0) {
            return lastReturn;
        }
        return result;
    }


    /**
     * Incremental fetch of new activities through getAUX34. The request carries
     * Atividade.LastAtividadeID in DC_DIMEN_1 and the fetch mode in DC_DIMEN_2, with a start one
     * day before the last update. The reply is a Param_Arg array: index 0 holds a StatusCode, 1
     * the activities and 2 the indicators; in mode "2" index 3 adds Indicador_ID rows and index 4
     * indicator documents.
     */
    public static StatusCode getNovosProntuarios(Context context) {
        StatusCode result = new StatusCode();

        Usuario usuario = Usuario.GetUsuarioAppDB(context);
        DTParamAudit DTAUX34 = new DTParamAudit();
        String strResultJson ="";     //Retorno geral dos servicos
        String ListAtividadesJson =""; //Atividades simples header
        String ListIndicadoresJson=""; //Indicadores
        String IndicadoresRespostasJson=""; //Indicador_ID
        String ImagensIndicadoresJson=""; //Indicador_Doc

        Integer PDA = Atividade.LastAtividadeID(context);

        String ID_TIPO_GET_NEW_ATIVIDADE = Setting.getItemByLabel(context, "ID_TIPO_GET_NEW_ATIVIDADE");
        // An unset setting defaults to mode "2", which also downloads answers and document images
        // further below.
        if (ID_TIPO_GET_NEW_ATIVIDADE.equals("")) {
            ID_TIPO_GET_NEW_ATIVIDADE = "2";
        }

        String DT_ULTIMA_ATUALIZACAO = Setting.getItemByLabel(context,"DT_ULTIMA_ATUALIZACAO");
        // Without a stored last-update date, DateUtil.getStrSysDate() is used, so the window
        // starts one day before that date.
        if (DT_ULTIMA_ATUALIZACAO.equals("")) {
            DT_ULTIMA_ATUALIZACAO = DateUtil.getStrSysDate();
        }

        //Prepara o service
        DTAUX34.CD_EMPRESA = usuario.CD_EMPRESA;
        DTAUX34.CD_PESSOA = usuario.COD_USUARIO;
        DTAUX34.NM_ANO_INI = DateUtil.getStrCurrentYear();
        DTAUX34.NM_MES_INI = DateUtil.getStrCurrentMonth();
        DTAUX34.TYPE = "POR_CD_ATIVIDADE";
        DTAUX34.DT_INICIAL = DateUtil.getStrSysDateAddDay(DT_ULTIMA_ATUALIZACAO, -1);  //data da ultima atualizacao menos um dia
        DTAUX34.DT_FINAL = "2040-12-31";
        // The local activity marker is sent as text; the remaining dimension fields are fixed to
        // "0".
        DTAUX34.DC_DIMEN_1 = PDA.toString();
        DTAUX34.DC_DIMEN_2 = ID_TIPO_GET_NEW_ATIVIDADE;
        DTAUX34.DC_DIMEN_3 = "0";
        DTAUX34.DC_DIMEN_4 = "0";
        DTAUX34.DC_DIMEN_5 = "0";
        DTAUX34.DC_DIMEN_6 = "0";
        DTAUX34.NM_ANO_FIM = "2040";
        DTAUX34.NM_MES_FIM = "12";

        try
        {
            //Chama o servico
            strResultJson = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(usuario), DTParamAudit.toJSonString(DTAUX34),"getAUX34");

            //Serializa no array de acordo com as classes
            Gson gson = new Gson();
            // The reply must hold at least three entries, or five in mode "2". A shorter array
            // throws ArrayIndexOutOfBoundsException and ends in the outer catch with the generic
            // error message.
            Param_Arg[] array = gson.fromJson(strResultJson,Param_Arg[].class);
            result = StatusCode.fromJson(array[0].PARAM_VALUE);

            // A non-zero server status is returned as parsed, before anything is written locally.
            if (result.CODE != 0)
            {
                return result;
            }

            ListAtividadesJson = array[1].PARAM_VALUE;
            ListIndicadoresJson = array[2].PARAM_VALUE;

            //Atualizar agora
            try
            {

                // Activities are written before indicators, so a later indicator failure leaves
                // the new activities stored without their indicators.
                Atividade[] tempArr = Atividade.toList(ListAtividadesJson);
                Atividade AtividadeAux = new Atividade();
                AtividadeAux.updateDBAAtividade(context,tempArr);
            }
            catch (Exception e1)
            {
                try
                {
                    // Logging has its own try, so a database error while logging cannot replace
                    // the stage's error result.
                    String strErro = SystemUtils.getprintStackTrace(e1);
                    DBController controller = new DBController(context);
                    controller.newLog(DateUtil.getStrSysDate(), "DBIntegration.getNovosProntuarios", strErro );
                }
                catch (Exception e2)
                {
                    //Nada a fazer
                }
                // Every stage ends with CODE -1 and its own fixed message; the detailed stack
                // trace goes only to the local log.
                result.CODE = -1;
                result.MESSAGE = "ERRO de conversão ao baixar atividade";
                return result;
            }

            //Atualizar agora
            try
            {
                Atividade_Indicador[] tempArr = Atividade_Indicador.toList(ListIndicadoresJson);
                Atividade_Indicador AtividadeIndicadorAux = new Atividade_Indicador();
                AtividadeIndicadorAux.updateDBAtividade_Indicador(context,tempArr);
            }
            catch (Exception e1)
            {
                try
                {
                    String strErro = SystemUtils.getprintStackTrace(e1);
                    DBController controller = new DBController(context);
                    controller.newLog(DateUtil.getStrSysDate(), "DBIntegration.getNovosProntuarios", strErro );
                }
                catch (Exception e2)
                {
                    //Nada a fazer
                }
                result.CODE = -1;
                result.MESSAGE = "ERRO de conversão ao baixar o questionário";
                return result;
            }

            // Only mode "2" reads indexes 3 and 4; any other mode stops after activities and
            // indicators.
            if (ID_TIPO_GET_NEW_ATIVIDADE.equals("2")) {
                IndicadoresRespostasJson = array[3].PARAM_VALUE;
                ImagensIndicadoresJson = array[4].PARAM_VALUE;

                try
                {
                    //Atualizar agora
                    result = Indicador_ID.updateIndicador_IDset(context, Indicador_ID.toList(IndicadoresRespostasJson));
                    // These helpers return a StatusCode, and a failure keeps their message behind
                    // a stage prefix instead of replacing it.
                    if (result.CODE != 0) {
                        result.MESSAGE = "ERRO de atualização na lista de respostas:" + result.MESSAGE;
                        return result;
                    }


                }
                catch (Exception e1)
                {
                    try
                    {
                        String strErro = SystemUtils.getprintStackTrace(e1);
                        DBController controller = new DBController(context);
                        controller.newLog(DateUtil.getStrSysDate(), "DBIntegration.getNovosProntuarios", strErro );
                    }
                    catch (Exception e2)
                    {
                        //Nada a fazer
                    }
                    result.CODE = -1;
                    result.MESSAGE = "ERRO de atualização na lista de respostas";
                    return result;
                }

                try
                {
                    //Atualizar agora
                    result = Indicador_Doc.updateDBIndicador_Docset(context, Indicador_Doc.toList(ImagensIndicadoresJson));
                    if (result.CODE != 0) {
                        result.MESSAGE = "ERRO no download das imagens dos indicadores:" + result.MESSAGE;
                        return result;
                    }

                    //Faz o download das imagens
                    String filepath=getFilePathEmpresa(context);
                    ArrayList<Indicador_Doc> listIndicador_Doc = Indicador_Doc.getListDistinctDocForTipo(context, usuario.CD_EMPRESA);
                    // Image download results are ignored, as in setINDICADOR_DOCAll; only an
                    // exception, for example from getFilePathEmpresa, fails this stage.
                    for (int i = 0;i < listIndicador_Doc.size(); i++)
                    {
                        getImageIndicador_Doc(context, filepath, listIndicador_Doc.get(i).DC_FILE);
                    }
                }
                catch (Exception e1)
                {
                    try
                    {
                        String strErro = SystemUtils.getprintStackTrace(e1);
                        DBController controller = new DBController(context);
                        controller.newLog(DateUtil.getStrSysDate(), "DBIntegration.getNovosProntuarios", strErro );
                    }
                    catch (Exception e2)
                    {
                        //Nada a fazer
                    }
                    result.CODE = -1;
                    result.MESSAGE = "ERRO no download das imagens dos indicadores";
                    return result;
                }
            }

            // Reached with either the server status or the last helper's status, both of which
            // passed their non-zero checks.
            return result;
        }
        catch (Exception e)
        {
            try
            {
                String strErro = SystemUtils.getprintStackTrace(e);
                DBController controller = new DBController(context);
                controller.newLog(DateUtil.getStrSysDate(), "DBIntegration.getNovosProntuarios", strErro );
            }
            catch (Exception e1)
            {
                //Nada a fazer
            }
            e.printStackTrace();

            result=new StatusCode();
            result.CODE=-1;
            // The caller only gets the app's generic error string; the stack trace goes to the
            // local log and to standard error.
            result.MESSAGE=context.getResources().getString(R.string.message_generic_error);

            return result;
        }
    }

    /**
     * Registers the device for push messages. It asks Firebase for the instance-id token
     * asynchronously and, when the task succeeds, sends a Pessoa_Device built from the user's
     * company and code. Returns "" as soon as the listener is attached, before the token arrives,
     * so "" does not mean the token was sent. A failed task is dropped silently.
     */
    public static String setDEVICE_ON_SERVER(Usuario usuario, Context ctxtemp)
    {
        try {
            // Copied into final locals so the anonymous listener can capture them after this
            // method has returned.
            final String CD_EMPRESA= usuario.CD_EMPRESA;
            final String COD_USUARIO = usuario.COD_USUARIO;
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            // The listener runs later on the task's callback thread; returning
                            // here only skips the send.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Get new Instance ID token
                            String token = Objects.requireNonNull(task.getResult()).getToken();
                            // If task.getResult() was null, requireNonNull above throws inside the
                            // callback, and this method's catch never sees that exception.
                            Pessoa_Device itemSend = new Pessoa_Device(CD_EMPRESA,COD_USUARIO);
                            itemSend.DEVICE_TOKEN = token;
                            Pessoa_Device.SendPessoa_DeviceToServer(ctxtemp, itemSend);
                        }
                    });
        } catch (Exception e) {
            return e.getMessage();
        }
        return "";
    }



    /**
     * Compares the locally stored user with the server copy from getAUX36. CODE 100 means the
     * local login is no longer valid: the email differs, the password differs, or the server
     * status is not "A". An empty reply gives CODE -1 "not registered", and a failed call gives
     * CODE -1. With no difference the server copy overwrites the local record.
     */
    public static StatusCode updateCadastroUsuario(Context context) {
        StatusCode result = new StatusCode();
        String strResultJson;
        Usuario usuarioApp;
        Usuario usuarioServer;
        usuarioApp = Usuario.GetUsuarioAppDB(context);
        String Ljson = Usuario.toJSonString(usuarioApp);

        try {
            strResultJson = SystemUtils.invokeJSONWS(Ljson, "getAUX36");
            // An empty reply is read as an unknown user rather than a network error.
            if (strResultJson.equals("")) {
                 result.CODE = -1;
                result.MESSAGE = "Usuário Não Cadastrado";
                return result;
            }
            usuarioServer = Usuario.toUsuario(strResultJson);
        } catch (Exception e) {
            result.CODE = -1;
            result.MESSAGE = "Erro na chamada do serviço";
            return result;
        }

        //alterou o email cadastrado no app
        if (!usuarioApp.EMAIL.toLowerCase().equals(usuarioServer.EMAIL.toLowerCase())) {
            // Email is compared after toLowerCase, so "A@x" and "a@x" count as the same; the
            // password check below is exact.
            result.CODE = 100;
            result.MESSAGE = "Usuário alterou o email de cadastro";
            return result;
       }

        //alterou a senha no aplicativo
        if (!usuarioApp.SENHA_USUARIO.equals(usuarioServer.SENHA_USUARIO)) {
            result.CODE = 100;
            result.MESSAGE = "Usuário alterou a senha";
            return result;
        }

        //'Verifica se esta bloqueado
        if (!usuarioServer.STATUS_ATIVO.equals("A")) {
            // Status is checked after email and password, so when several differ only the first
            // message is returned.
            result.CODE = 100;
            result.MESSAGE = "Usuário Bloqueado";
            return result;
        }

        //Nao houve alteração no cadastro, atualizar os dados localmente
        usuarioServer.updateUsuarioAppDB(context, usuarioServer);
        // Only reached when nothing differed; the stored user now holds the server's fields.
        return result;
    }


    /**
     * Posts the activity's pending items to getAUX38 together with the user JSON. After a CODE 0
     * reply, items in status "2" become "3" locally, and items for another person are deleted. A
     * non-numeric person code throws NumberFormatException, which is reported as a getAUX38 error
     * including the reply.
     */
    public static StatusCode sendPendenciatoServer(Context context, String CD_EMPRESA, String CD_ATIVIDADE) {
        Usuario usuario = Usuario.GetUsuarioAppDB(context);
        String Param1 = Usuario.toJSonString(usuario);
        String Param2 = "";
        StatusCode result = new StatusCode();
        String strResultJson = "";
        // The pending items are read once, and the same list is both sent and used for the local
        // updates after the reply.
        ArrayList<Atividade_Indicador_Pendencia> arrAtividade_Indicador_Pendencia = Atividade_Indicador_Pendencia.getAtividade_Pendencia(context,CD_EMPRESA, CD_ATIVIDADE);
        try {
            Gson gson = new GsonBuilder()
                    .create();
            JsonArray jsArray_Atividade_Indicador_Pendencia = gson.toJsonTree(arrAtividade_Indicador_Pendencia).getAsJsonArray();
            Param2 = jsArray_Atividade_Indicador_Pendencia.toString();   //Json array de Pendencia
        } catch (Exception e) {
            result.CODE = -1;
            result.MESSAGE = "Erro na formatacao da toJSonString";
            return result;
        }
        
        try {
            // The two parameters are positional: param1 is the user, param2 the pending-item
            // array.
            strResultJson = SystemUtils.invokeJSONWSWithArrayParam("getAUX38",  new Param_Arg[] {new Param_Arg("param1", Param1), new Param_Arg("param2", Param2)});
            result = StatusCode.fromJson(strResultJson);
            
            // Local status changes happen only after the server confirms with CODE 0, so a failed
            // upload keeps items in status "2" for the next attempt.
            if (result.CODE == 0) {
                for (int i = 0; i< arrAtividade_Indicador_Pendencia.size(); i++) {
                    Atividade_Indicador_Pendencia pendenciaTemp = arrAtividade_Indicador_Pendencia.get(i);
                    if (pendenciaTemp.ID_STATUS.equals("2")) {
                        //Alterar status para enviada e manter no banco
                        Atividade_Indicador_Pendencia.setID_STATUS(context, pendenciaTemp.CD_EMPRESA, pendenciaTemp.CD_ATIVIDADE, pendenciaTemp.CD_CLASSE, pendenciaTemp.CD_INDICADOR,"3");
                    }
                    //*Se a pendencia for de outro usuario ela devera ser apagada
                    if (Integer.parseInt(usuario.COD_USUARIO) != Integer.parseInt(pendenciaTemp.CD_PESSOA_ACIONADA)) {
                        // The comparison uses parsed ints, so "007" and "7" count as the same
                        // person. A status "2" item for another person is first set to "3" and
                        // then deleted in the same pass.
                        Atividade_Indicador_Pendencia.DeleteAtividade_Indicador_Pendencia(context, pendenciaTemp.CD_EMPRESA, pendenciaTemp.CD_ATIVIDADE, pendenciaTemp.CD_CLASSE, pendenciaTemp.CD_INDICADOR);
                    }

                }
            }
        } catch (Exception e) {
            result.CODE = -1;
            result.MESSAGE = "Erro na chamada do serviço getAUX38 : " + strResultJson;
            return result;
        }
        return result;
    }


    /**
     * First-run setup. Creates the local database, clears the stored user and restores default
     * settings, checks the service, and validates the given user against getAUX13. It then
     * downloads parameters, all activities and pending items, and finally stores the sync dates.
     * Returns "OK", a status word such as "NAO_CADASTRADO", "SENHA_INVALIDA",
     * "USUARIO_BLOAQUEADO", "VERSAO_DESATUALIZADA" or "ERRO", or a message text.
     */
    public static String ConfigureAppInicial(Usuario usuario, Context context) {
        DBController controller = new DBController(context);
        controller.getWritableDatabase(); //Create local database
        // The stored user is cleared before validation, so a failed login leaves the app with no
        // local user.
        controller.clearUsuario();
        Setting.setDefault(context);
        Usuario usuarioServer;
        String strResultJson ="";
        String usuarioJson;
        usuarioJson = Usuario.toJSonString(usuario);

        try {
            // getServiceAvailable returns "OK" or the generic error text, which is passed straight
            // back to the caller.
            strResultJson = getServiceAvailable(context);
            if (!strResultJson.equals("OK")) {
                return strResultJson;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "ERRO";
        }

        try {
            strResultJson =   SystemUtils.invokeJSONWS(usuarioJson,"getAUX13");
            if (strResultJson.equals("")) {
                return "NAO_CADASTRADO";
            }
            usuarioServer = Usuario.toUsuario(strResultJson);
            // A parsed user with an empty email counts as not registered, the same as an empty
            // reply.
            if (usuarioServer.EMAIL.equals("")) {
                return "NAO_CADASTRADO";
            }
        } catch (Exception e) {
            return "ERRO";
        }

        try {
            if (!usuario.SENHA_USUARIO.equals(usuarioServer.SENHA_USUARIO)) {
                return "SENHA_INVALIDA";
            }

            //'Verifica se esta bloqueado
            if (!usuarioServer.STATUS_ATIVO.equals("A")) {
                return "USUARIO_BLOAQUEADO";
            }
            // The server copy is stored before setSynkParametrosOtimizado, which reads the user
            // back with GetUsuarioAppDB.
            usuarioServer.updateUsuario(context, usuarioServer);
            StatusCode result = setSynkParametrosOtimizado(context);
            if (result.CODE != 0) {
                return result.MESSAGE;
            }

            // QASetupLevel records progress: "1" after the parameters, "2" after the activities,
            // "3" when setup is complete. A stop between steps leaves the last level reached.
            Preference.setString(context, "QASetupLevel", "1");

            // Runs after setSynkParametrosOtimizado, which has already called
            // getVersionAppFromServer and stored VersionAppServer.
            Boolean paramOK = Utility.checkLocalVersionApp(context);
            if (!paramOK) {
                return "VERSAO_DESATUALIZADA";
            }

            // Replaces every local activity with a full download; any non-zero code collapses to
            // "ERRO".
            result = setIntegracaoInicial3(context);
            if (result.CODE!=0) {
                return "ERRO";
            }

            Preference.setString(context, "QASetupLevel", "2");

            //Baixar o resto na integracao inicial
            result = Atividade_Indicador_Pendencia.getPendencia_fromServerAll(context);
            // Full pending items come first, then the incremental call below over the window
            // derived from DT_ULTIMA_ATUALIZACAO.
            if (result.CODE != 0) {
                return "ERRO";
            }

            //Value for update
            result = Atividade_Indicador_Pendencia.getPendencia_fromServerUpdated(context);
            if (result.CODE != 0) {
                return "ERRO";
            }

            //Get date from server
            String syncDate = getSysdateFromServer(context);
            // getSysdateFromServer falls back to the device date only on an exception; an empty
            // reply is handled here.
            if (syncDate.equals("")) {
                syncDate = DateUtil.getStrSysDate();
            }

            // The same server date seeds both sync cursors and DT_ULTIMA_ATUALIZACAO, so the next
            // incremental runs start from the time of setup.
            Preference.setString(context, "dtSyncAtividadeToServer",syncDate);
            Preference.setString(context, "dtSyncPendenciaToServer",syncDate);

            Setting.updateByLabel(context, "DT_ULTIMA_ATUALIZACAO", syncDate);
            Setting.updateByLabel(context, "VERSION_DB", context.getResources().getString(R.string.versionDB));
            Setting.updateByLabel(context, "ID_TIPO_GET_NEW_ATIVIDADE", "2");
            Preference.setString(context, "QASetupLevel", Integer.toString(3));

            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            return "ERRO";
        }
    }

    //Atualiza o pda das atividades a partir do servidor
    public static StatusCode setAtividadePDAFromServer(Context context) {
        // Replaces the Atividade_Pda rows for every activity returned by
        // GetAtividadeListFromServer, deleting each key and then inserting the new row. result
        // ends as the StatusCode of the last delete, or stays as constructed when the list is
        // empty. A blocked user returns without any call.
        StatusCode result = new StatusCode();
        try {
            Usuario usuario = Usuario.GetUsuarioAppDB(context);
            // Bloqueado
            if (!usuario.STATUS_ATIVO.equals("A")) {
                return result;
            }
            try {
                DBController controller = new DBController(context);
                // The final "0" argument is passed as given, and the returned activities carry the
                // Pda data that newAtividade_Pda stores.
                ArrayList<Atividade> listPDA = Atividade_Pda.GetAtividadeListFromServer(context, usuario.CD_EMPRESA, usuario.COD_USUARIO, "0");
                for (Atividade a : listPDA) {
                    // The delete's status is not checked before the insert, so the insert runs
                    // even if the delete reported a failure.
                    result = Atividade_Pda.DeleteAtividade_PdaOnly(context, a.CD_EMPRESA, a.CD_ATIVIDADE);
                    controller.newAtividade_Pda(a);
                }

            } catch (Exception e) {
                result.CODE = -1;
                result.MESSAGE = e.getMessage();
            }
        } catch (Exception e) {
            result = new StatusCode();
            result.CODE = -1;
            result.MESSAGE = e.getMessage();
        }
        return result;
    }

    /**
     * Step-by-step parameter refresh. Checks the user with updateCadastroUsuario, then refreshes
     * indicator documents, Indicador_ID rows, auditors, the device token, the company logo and the
     * app version. Any other non-zero code from the user check is returned; each later failing
     * step returns CODE -1 with a step-specific message.
     */
    public static StatusCode setSynkParametros(Context context) {
        StatusCode inter_result = new StatusCode();
        String strResult;




        Usuario usuario = Usuario.GetUsuarioAppDB(context);


        try {

            inter_result = updateCadastroUsuario(context);
            // CODE 100 means the stored login is no longer valid, so only the local user is
            // removed before the app is shut down.
            if (inter_result.CODE == 100) {
                //Deleta o usuário
                DBController controllerDBSQL = new DBController(context);
                controllerDBSQL.clearUsuarioOnly();
                controllerDBSQL.close();

                //Encerra o programa
                Intent broadcastIntent = new Intent("com.seldevik.jhix.didKillUser");
                // Receivers of this local broadcast can react before the process ends; it carries
                // only a fixed "type" extra.
                broadcastIntent.putExtra("type","any");

                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                // The broadcast is sent first because the process is killed here and nothing later
                // in this method runs.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }

            if (inter_result.CODE != 0) {
                return inter_result;
            }

            strResult = new DBIntegration().setINDICADOR_DOCAll(usuario,context);
            if (!Objects.equals(strResult, "")) {
                inter_result.CODE = -1;
                inter_result.MESSAGE =  "Erro na integração dos indicadores. Erro: " + strResult;
                return inter_result;
            }

            strResult = new DBIntegration().setINDICADOR_ID(usuario,context);
            if (!Objects.equals(strResult, "")) {
                inter_result.CODE = -1;
                inter_result.MESSAGE =  "Erro na integração dos indicadores. Erro: " + strResult;
                return inter_result;
            }

            strResult = setPessoa_Processo_Auditores(usuario,context);
            if (!Objects.equals(strResult, "")) {
                inter_result.CODE = -1;
                inter_result.MESSAGE =  "Erro na integração do cadastro dos auditores. Erro: " + strResult;
                return inter_result;
            }

            // The device result is ignored; registration finishes asynchronously anyway.
            strResult = setDEVICE_ON_SERVER(usuario, context);

            //Get image from server
            inter_result=getImageEmpresa(context);
            // Relies on getImageEmpresa's CODE only, so a "0" reply or a file write error passes
            // this check.
            if (inter_result.CODE!=0) {
                inter_result.CODE = -1;
                inter_result.MESSAGE =  "Erro na integração do logo da empresa. Erro: " + inter_result.MESSAGE;
                return inter_result;
            }

            // The Boolean is ignored here; the call only refreshes the VersionAppServer
            // preference.
            getVersionAppFromServer(context);


        } catch (Exception e) {
            inter_result.CODE = -1;
            inter_result.MESSAGE = e.getMessage();
        }
        return inter_result;
    }

    /**
     * Variant of setSynkParametros that, after the user check, makes all downloads first:
     * getAUX24, getAUX06, auditors, device token and version. Only then does it parse and write,
     * replace the auditor table and download indicator images. The returned status is the one from
     * the logo download.
     */
    public static StatusCode setSynkParametrosOtimizado(Context context) {
        StatusCode result = new StatusCode();
        StatusCode inter_result = new StatusCode();

        Usuario usuario = Usuario.GetUsuarioAppDB(context);

        DTParamAudit DTAUX00 = new DTParamAudit();
            DTAUX00.CD_EMPRESA = usuario.CD_EMPRESA;
           //Usuario logado
            DTAUX00.CD_PESSOA = usuario.COD_USUARIO;
            DTAUX00.NM_ANO_INI = DateUtil.getStrCurrentYear();
            DTAUX00.NM_MES_INI = DateUtil.getStrCurrentMonth();
            DTAUX00.TYPE = "TYPE_DASH_MES";

        PessoasParam param = new PessoasParam();
            param.CD_EMPRESA = usuario.CD_EMPRESA;
            param.CD_PESSOA_INICIAL = "0";
            param.CD_PESSOA_FINAL = "999999999";
            param.DC_NOME = "";    //Nome
            param.DC_EMAIL ="";
            param.DC_CPF_CNPJ = "";
            param.DC_TELEFONE = "";
            param.ID_STATUS = "A";
            param.DT_30_DIAS = "2001-01-01";
            param.DT_INICIAL = "2001-01-01";
             param.DT_FINAL = "2100-12-31";
            param.ARRAY_PERFIL = "2,3,7";   //Lista de perfis




        try {
            String LJson = Usuario.toJSonString(usuario);
            String paramJson = DTParamAudit.toJSonString(DTAUX00);

            // updateCadastroUsuario makes its own service call and may overwrite the stored user
            // before the steps below.
            inter_result = updateCadastroUsuario(context);
            if (inter_result.CODE == 100) {
                //Deleta o usuário
                DBController controllerDBSQL = new DBController(context);
                controllerDBSQL.clearUsuarioOnly();
                controllerDBSQL.close();

                //Encerra o programa
                Intent broadcastIntent = new Intent("com.seldevik.jhix.didKillUser");
                broadcastIntent.putExtra("type","any");

                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                // Here the stop is delegated to Utility.stopApp; if it returns, the check below
                // returns the CODE 100 result.
                Utility.stopApp();
            }

            if (inter_result.CODE != 0) {
                return inter_result;
            }


            // Both calls reuse the same user and parameter JSON, and they run before any write, so
            // a network failure leaves the local tables untouched.
            String docJson = SystemUtils.invokeJSONWSWithParam(LJson, paramJson, "getAUX24");
            String idJson = SystemUtils.invokeJSONWSWithParam(LJson, paramJson, "getAUX06");

            ArrayList<Pessoa_Processo> tempArr = null;
            // Uses the same auditor filter as setPessoa_Processo_Auditores.
            tempArr = Pessoa_Processo.GetClienteListFromServer(context, param, "TYPE_AUDITOR");

            setDEVICE_ON_SERVER(usuario, context);

            getVersionAppFromServer(context);

            // Parsing happens after all network calls, so bad JSON from either service also stops
            // the method before any table is changed.
            Indicador_Doc[] Indicador_DocArray = Indicador_Doc.toList(docJson);
            Indicador_ID[] Indicador_IDArray = Indicador_ID.toList(idJson);

            //Atualizar agora
            new Indicador_Doc().updateDBIndicador_Doc(context,Indicador_DocArray);
            new Indicador_ID().updateDBIndicador_ID(context,Indicador_IDArray);

            DBController controller = new DBController(context);
            // The auditor table is cleared only after every download and parse above succeeded; a
            // null list throws at the loop below.
            controller.clearPessoa_Processo();
            for (int i = 0; i< tempArr.size(); i++) {
                controller.newPessoa_Processo(tempArr.get(i));
            }
            controller.close();

            //Faz o download das imagens
            String filepath = getFilePathEmpresa(context);
            // Image results are ignored; only exceptions reach the catch and set CODE -1.
            ArrayList<Indicador_Doc> listIndicador_Doc = Indicador_Doc.getListDistinctDocForTipo(context, usuario.CD_EMPRESA);
            for (int i = 0;i < listIndicador_Doc.size(); i++)
            {
                getImageIndicador_Doc(context, filepath, listIndicador_Doc.get(i).DC_FILE);
            }

            //Get image from server
            result = getImageEmpresa(context);

        } catch (Exception e) {
            result.CODE = -1;
            result.MESSAGE = e.getMessage();
        }
        return result;
    }


    /**
     * Applies server-side activity events from the dtSyncAtividadeToServer cursor up to the
     * server's current date. Events from getAUX62 with status "A" are handled by type: "I" and "U"
     * download the activity unless the local copy is in status 1 or 2, and "D" deletes it. The
     * cursor moves to DT_FINAL only after the whole loop succeeds, so a failure repeats the same
     * window next time.
     */
    public static StatusCode setSynkAtividadeFromServer(Context context) {
        StatusCode result = new StatusCode();

        Usuario usuario = Usuario.GetUsuarioAppDB(context);
        String strResultJson;
        String Ljson = Usuario.toJSonString(usuario);
        Boolean getMenu = false;

        String DT_INICIAL = Preference.getString(context,"dtSyncAtividadeToServer");
        // The server date is fetched before the try; an exception there already falls back to the
        // device date inside getSysdateFromServer.
        String DT_FINAL = getSysdateFromServer(context);

        DTParamAudit DTAUX00 = new DTParamAudit();

        if (DT_INICIAL.equals("")) {DT_INICIAL = DateUtil.getStrSysDate();}
        // An empty or malformed cursor restarts from the device date instead of failing.
        if (!Utility.isDate(DT_INICIAL)) {DT_INICIAL = DateUtil.getStrSysDate();}

        DTAUX00.CD_EMPRESA = usuario.CD_EMPRESA;
        DTAUX00.CD_PESSOA = usuario.COD_USUARIO;
        DTAUX00.DT_INICIAL = DT_INICIAL;
        DTAUX00.DT_FINAL = DT_FINAL;
        DTAUX00.TYPE = "TYPE_SYNC_ATIVIDADE";
        DTAUX00.DC_DIMEN_1 = "0";
        DTAUX00.DC_DIMEN_2 = "0";
        DTAUX00.DC_DIMEN_3 = "0";
        DTAUX00.DC_DIMEN_4 = "0";
        DTAUX00.DC_DIMEN_5 = "0";
        DTAUX00.DC_DIMEN_6 = "0";
        DTAUX00.NM_ANO_FIM = "2040" ;
        DTAUX00.NM_MES_FIM = "12";


        // strResultJson first holds the request JSON and is then reused for the reply.
        strResultJson = DTParamAudit.toJSonString(DTAUX00);
        try {
            Integer cont = 0;
            // Without an end date the cursor could not be advanced, so the sync stops with the
            // generic error before calling getAUX62.
            if (DT_FINAL.equals("")) {
                result.CODE = -1;
                result.MESSAGE = context.getResources().getString(R.string.message_generic_error);
                return result;
            }
            strResultJson = SystemUtils.invokeJSONWSWithParam(Ljson,strResultJson,"getAUX62");
            ArrayList<Atividade_Evento> Atividade_EventoArray = Atividade_Evento.toArrayList(strResultJson);
            //Download imagens
            String filepath=getFilePathEmpresa(context);

            //Executa as açoes de acordo com o tipo
            for (Atividade_Evento s: Atividade_EventoArray) {

                if (s.ID_STATUS.equals("A")) {
                    // DTAUX00 is shared across iterations; only DC_DIMEN_1 changes, and it selects
                    // the activity that getAtividadeFromServerV2 fetches.
                    DTAUX00.DC_DIMEN_1 = s.CD_ATIVIDADE;

                    if (s.ID_TIPO.equals("I")) {
                        getMenu = true;
                    }


                    //Update Atividade
                    if (s.ID_TIPO.equals("U") || s.ID_TIPO.equals("I")) {
                        Atividade AtividadeLocal = Atividade.getAtividade(context, s.CD_ATIVIDADE);

                        // A numeric local CD_ATIVIDADE is taken as an activity already stored. One
                        // in status 1 or 2 is not downloaded again, so its local state is kept.
                        if (Utility.isNumeric(AtividadeLocal.CD_ATIVIDADE)) {
                            // ID_STATUS must be numeric here, otherwise parseInt throws and the
                            // whole sync returns CODE -1 without moving the cursor.
                            if (Integer.parseInt(AtividadeLocal.ID_STATUS) == 1 || Integer.parseInt(AtividadeLocal.ID_STATUS) == 2) {
                                //Nao faz nada
                            } else {
                                result = Atividade.getAtividadeFromServerV2(context, usuario, DTAUX00, true,filepath);
                                if (result.CODE != 0) {
                                    return result;
                                }
                            }
                        } else {
                            result = Atividade.getAtividadeFromServerV2(context, usuario, DTAUX00, true, filepath);
                            if (result.CODE != 0) {
                                return result;
                            }
                            // cont counts only activities that were not stored before, and it
                            // feeds the app icon badge.
                            cont = cont + 1;
                        }
                    }

                    if (s.ID_TIPO.equals("D")) {
                        // A "D" event deletes the local copy whatever its status, unlike the
                        // update path above.
                        Atividade.DeleteAtividade(context,s.CD_EMPRESA,s.CD_ATIVIDADE);
                    }
                }  //So realiza a operacao se o status estiver OK
            }

            //set Setting to update indicator list
            if (getMenu) {
                // Any "I" event triggers a single Indicador_ID refresh after the loop, only in
                // mode "2"; its return string is ignored.
                if (Setting.getItemByLabel(context, "ID_TIPO_GET_NEW_ATIVIDADE").equals("2")) {
                    DBIntegration BDIntegrationAux = new DBIntegration();
                    BDIntegrationAux.setINDICADOR_ID(Usuario.GetUsuarioAppDB(context), context);
                }
            }

            //Update Badge
            try {
            if (cont>0) {
                // Badge errors are swallowed so they cannot block the cursor update below.
                Utility.setBadgeIconApp(context, cont);
            }
            } catch (Exception eb) {
                //Nada a fazer
            }

            // Storing the server end date makes the next run start exactly where this one ended.
            Preference.setString(context,"dtSyncAtividadeToServer",DT_FINAL);
        } catch (Exception e) {
            result.CODE = -1;
            result.MESSAGE = e.getMessage();
        }
        return result;
    }

    /**
     * Returns the getAUX63 reply as is, which may be empty; only an exception falls back to the
     * device date.
     */
    public static String getSysdateFromServer(Context context) {
        String Ljson = Usuario.toJSonString(Usuario.GetUsuarioAppDB(context));
        try {
            return SystemUtils.invokeJSONWSWithParam(Ljson,"","getAUX63");
        } catch (Exception e) {
            return DateUtil.getStrSysDate();
        }
    }


    /**
     * Stores the server version under VersionAppServer and returns false when it is higher than
     * the bundled VersionApp, for example server "1.5" against local "1.4". Versions are compared
     * as floats, so "1.10" reads as 1.1 and ranks below "1.9". Any failure, including a
     * non-numeric reply, stores "0" and also returns false.
     */
    public static Boolean getVersionAppFromServer(Context context) {
        try {
            String strResultJson = SystemUtils.invokeJSONWS(context.getResources().getString(R.string.VersionAppLabel), "getAUX35");
            String VersionApp = context.getResources().getString(R.string.VersionApp);

            //update version app server version and version app last server check
            Preference.setString(context, "VersionAppServer", strResultJson);

            // The server value is stored before this comparison, so it is saved even when parsing
            // then fails.
            if (Float.parseFloat(strResultJson) > Float.parseFloat(VersionApp)) {
                return false;
            }

        } catch (Exception e) {
            Preference.setString(context,"VersionAppServer","0");
            return  false;
        }
        return true;
    }

    /**
     * Uses the same getAUX35 call as the version check as a reachability probe: a numeric reply
     * means "OK", while anything else or an exception gives the generic error text.
     */
    public static String getServiceAvailable(Context context) {
        try {
            String strResultJson = SystemUtils.invokeJSONWS(context.getResources().getString(R.string.VersionAppLabel), "getAUX35");
            if (Utility.isNumeric(strResultJson)) {
                return "OK";
            } else {
                return context.getResources().getString(R.string.message_generic_error);
            }
        } catch (Exception e) {
            return context.getResources().getString(R.string.message_generic_error);
        }
    }


    /**
     * Full activity download for initial setup. Deletes every local activity, lists all of the
     * user's activities over the widest range (TYPE_ALL), downloads each through
     * getAtividadeFromServerV2 with postValues true, then refreshes PDA data. The first failing
     * activity is returned at once, and the earlier ones stay stored.
     */
    public static StatusCode setIntegracaoInicial3(Context context) {
        StatusCode result = new StatusCode();
        try {
            Usuario usuario = Usuario.GetUsuarioAppDB(context);
            // Bloqueado
            if (!usuario.STATUS_ATIVO.equals("A")) {
                return result;
            }
            try {
                StatusCode tempResult = new StatusCode();
                // Passed as true to every getAtividadeFromServerV2 call in this full download.
                Boolean postValues = true;   //Post values when first insert
                DTParamAudit DTAUX = new DTParamAudit();

                DTAUX.CD_EMPRESA = usuario.CD_EMPRESA;
                DTAUX.CD_PESSOA = usuario.COD_USUARIO;
                DTAUX.NM_ANO_INI = "2000";
                DTAUX.NM_MES_INI = "01";
                DTAUX.TYPE = "TYPE_ALL";
                DTAUX.DT_INICIAL = "2000-01-01";
                DTAUX.DT_FINAL = "2040-12-31";
                DTAUX.DC_DIMEN_1 = "0";
                DTAUX.DC_DIMEN_2 = "0";
                DTAUX.DC_DIMEN_3 = "0";
                DTAUX.DC_DIMEN_4 = "0";
                DTAUX.DC_DIMEN_5 = "0";
                DTAUX.DC_DIMEN_6 = "0";
                DTAUX.NM_ANO_FIM = "2040" ;
                DTAUX.NM_MES_FIM = "12";


                // The image base path is fetched before DeleteAll, so a failure here leaves the
                // existing activities in place.
                String filepath=getFilePathEmpresa(context);

                // From here on, a failure leaves the local activity table only partly rebuilt
                // until the next full download.
                Atividade.DeleteAll(context);


                ArrayList<Atividade> atividadeList = Atividade.getListAtividade(context, usuario, DTAUX);
                for (Atividade atv: atividadeList) {
                    // Only DC_DIMEN_1 changes per iteration, selecting the activity to fetch with
                    // the shared parameters.
                    DTAUX.DC_DIMEN_1 = atv.CD_ATIVIDADE;
                    tempResult = Atividade.getAtividadeFromServerV2(context, usuario, DTAUX, postValues, filepath);
                    if (tempResult.CODE != 0) {
                        return tempResult;
                    }
                }
            } catch (Exception e) {
                result.CODE = -1;
                result.MESSAGE = e.getMessage();
                return result;
            }

            //'Atualiza o pda de todas as atividades
            result = setAtividadePDAFromServer(context);

        } catch (Exception e) {
            result = new StatusCode();
            result.CODE = -1;
            result.MESSAGE = e.getMessage();
        }
        return result;
    }


    /**
     * Same as setIntegracaoInicial3, except that an exception in the download phase is only
     * recorded and the PDA refresh still runs.
     */
    public static StatusCode setIntegracaoInicial4(Context context) {
        StatusCode result = new StatusCode();
        try {
            Usuario usuario = Usuario.GetUsuarioAppDB(context);
            // Bloqueado
            if (!usuario.STATUS_ATIVO.equals("A")) {
                return result;
            }
            try {
                StatusCode tempResult = new StatusCode();
                Boolean postValues = true;   //Post values when first insert
                DTParamAudit DTAUX = new DTParamAudit();

                DTAUX.CD_EMPRESA = usuario.CD_EMPRESA;
                DTAUX.CD_PESSOA = usuario.COD_USUARIO;
                DTAUX.NM_ANO_INI = "2000";
                DTAUX.NM_MES_INI = "01";
                DTAUX.TYPE = "TYPE_ALL";
                DTAUX.DT_INICIAL = "2000-01-01";
                DTAUX.DT_FINAL = "2040-12-31";
                DTAUX.DC_DIMEN_1 = "0";
                DTAUX.DC_DIMEN_2 = "0";
                DTAUX.DC_DIMEN_3 = "0";
                DTAUX.DC_DIMEN_4 = "0";
                DTAUX.DC_DIMEN_5 = "0";
                DTAUX.DC_DIMEN_6 = "0";
                DTAUX.NM_ANO_FIM = "2040" ;
                DTAUX.NM_MES_FIM = "12";


                String filepath=getFilePathEmpresa(context);

                Atividade.DeleteAll(context);


                ArrayList<Atividade> atividadeList = Atividade.getListAtividade(context, usuario, DTAUX);
                for (Atividade atv: atividadeList) {
                    DTAUX.DC_DIMEN_1 = atv.CD_ATIVIDADE;
                    tempResult = Atividade.getAtividadeFromServerV2(context, usuario, DTAUX, postValues, filepath);
                    if (tempResult.CODE != 0) {
                        return tempResult;
                    }
                }
            } catch (Exception e) {
                // No return here: the PDA refresh below runs anyway, and its status replaces this
                // CODE -1.
                result.CODE = -1;
                result.MESSAGE = e.getMessage();
            }

            //'Atualiza o pda de todas as atividades
            result = setAtividadePDAFromServer(context);

        } catch (Exception e) {
            result = new StatusCode();
            result.CODE = -1;
            result.MESSAGE = e.getMessage();
        }
        return result;
    }
}
