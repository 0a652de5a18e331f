/*
 * Routes server push keys to background sync work and sends email through the device.
 * handleNotification compares a key string against fixed values, returns early when
 * SystemUtils.isConnectedSilent reports no connection, runs the matching DBIntegration or
 * data-class download, and then signals in-process listeners through sendBroadCast. sendEmail
 * builds an ACTION_SEND intent whose shape depends on the API level. When it throws, it logs the
 * stack trace through DBController and returns a StatusCode with CODE -1. Both methods are static,
 * take the caller's Context for database, preference and activity access, and share no state
 * between calls.
 */
package com.seldevik.jhix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.Html;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Acao;
import com.seldevik.jhix.data.Atividade_Indicador_Comentario;
import com.seldevik.jhix.data.Atividade_Indicador_Pendencia;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.data.Usuario;

import java.util.ArrayList;

public class NotificationUtil {
    Context mContext;
    public void SetNotification(Context context, String msg, int IdPrefix){

    }
    /**
     * Returns R.drawable.logo on Lollipop (API 21) and later, otherwise the launcher mipmap.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.logo : R.mipmap.ic_launcher;
    }
    /**
     * Returns CODE 0 when no exception occurs, including below API 30 when no app resolves the
     * intent. Any exception gives CODE -1 with the exception text in MESSAGE.
     */
    public static StatusCode sendEmail(Context context, String tomail, String tocC, String content, String assunto ) {
        int currentapiVersion = Build.VERSION.SDK_INT;

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        StatusCode sc = new StatusCode();
        try {
            // API 30 is the cut-off. Below it, the intent is narrowed to mail apps through a
            // mailto selector and started directly. From 30 up, a chooser is shown instead.
            if (currentapiVersion < 30) {
                // Installs a VmPolicy built with no options, replacing the process-wide VM policy
                // that was set before.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // This ACTION_SENDTO mailto: intent is only used as the selector below, so only
                // apps that handle mailto: are offered the ACTION_SEND with its extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.setData(Uri.parse("mailto:"));
                // tomail and tocC are wrapped in one-element arrays because EXTRA_EMAIL and
                // EXTRA_CC take arrays of addresses.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{tomail});
                emailIntent.putExtra(Intent.EXTRA_CC, new String[]{tocC});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, assunto);
                // In this branch the body is converted from HTML into styled text; the API 30+
                // branch passes the raw string instead.
                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                emailIntent.setSelector(intent);
                // If no activity matches, nothing is started and no error is set, so the caller
                // still gets CODE 0.
                if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(emailIntent);
                }
            } else {
                // No selector is set in this branch, so the text/html type is what apps in the
                // chooser are matched against.
                emailIntent.setType("text/html");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{tomail});
                emailIntent.putExtra(Intent.EXTRA_CC, new String[]{tocC});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, assunto);
                emailIntent.putExtra(Intent.EXTRA_TEXT, content);
                // The subject doubles as the chooser title.
                context.startActivity(Intent.createChooser(emailIntent, assunto));
            }
        } catch (Exception e) {
            // Callers see CODE -1 and a Portuguese message with the exception text; the log write
            // below is best-effort.
            sc.CODE = -1;
            sc.MESSAGE = "Ocorreu um erro ao tentar enviar email pelo seu dispositivo: " + e.getMessage();
            try {
                // Any failure while building the trace or writing the log is swallowed, so
                // sendEmail still returns sc.
                String msg = SystemUtils.getprintStackTrace(e);
                DBController dbController = new DBController(context);
                try {
                    dbController.newLog(DateUtil.getStrSysDate(), "NotificationUtil.sendEmail", msg);
                } finally {
                    // Closing in finally releases the database even when newLog throws.
                    dbController.close();
                }
            } catch (Exception ex) {
            }
        }
        return sc;

    }
    /**
     * ServerConfig must not be null, since each branch calls equals on it; any value not listed
     * falls through to the final full sync. Results reach listeners only through broadcasts, never
     * through a return value.
     */
    public static void handleNotification(Context context, String ServerConfig) {
        ArrayList<Atividade_Pda> ListaDePDAs;
        StatusCode i;
        ListaDePDAs = new ArrayList<Atividade_Pda>();
        // i starts at CODE 0, so a branch that never reassigns it, or loops over an empty list,
        // still passes its CODE == 0 check.
        i = new StatusCode();
        if (ServerConfig.equals("newVersionApp")) {
            //VERIFICA E CONECTIVIDADE E BAIXA CONFIGURAÇÃO DO APP DO SERVIDOR
            if (!SystemUtils.isConnectedSilent(context)) {
                return;
            }
            DBIntegration.getVersionAppFromServer(context);
        } else if (ServerConfig.equals("newImageEmpresa")) {
            //VERIFICA E CONECTIVIDADE E BAIXA CONFIGURAÇÃO DO APP DO SERVIDOR
            if (!SystemUtils.isConnectedSilent(context)) {
                return;
            }
            DBIntegration.getImageEmpresa(context);
        } else if (ServerConfig.equals("newPessoaConfig")) {
            //VERIFICA E CONECTIVIDADE E BAIXA CONFIGURAÇÃO DO APP DO SERVIDOR
            if (!SystemUtils.isConnectedSilent(context)) {
                return;
            }
            // The locally stored user is passed to setPessoa_Processo_Auditores before the account
            // refresh.
            Usuario usuario = Usuario.GetUsuarioAppDB(context);
            DBIntegration.setPessoa_Processo_Auditores(usuario, context);
            i = DBIntegration.updateCadastroUsuario(context);
            // CODE 100 from updateCadastroUsuario clears only the local user record and notifies
            // listeners with didKillUser. Any other code leaves the user in place.
            if (i.CODE == 100) {
                DBController dbController = new DBController(context);
                dbController.clearUsuarioOnly();
                dbController.close();
                sendBroadCast(context, "didKillUser");
            }
        } else if (ServerConfig.equals("newIndicadorIdConfig")) {
            //VERIFICA E CONECTIVIDADE E BAIXA CONFIGURAÇÃO DO APP DO SERVIDOR
            if (!SystemUtils.isConnectedSilent(context)) {
                return;
            }
            // setINDICADOR_ID is called on an instance, so a DBIntegration object is created just
            // for this call.
            DBIntegration DBI = new DBIntegration();
            Usuario usuario = Usuario.GetUsuarioAppDB(context);
            DBI.setINDICADOR_ID(usuario, context);
        } else if (ServerConfig.equals("newIndicadorDocConfig")) {
            //VERIFICA E CONECTIVIDADE E BAIXA CONFIGURAÇÃO DO APP DO SERVIDOR
            if (!SystemUtils.isConnectedSilent(context)) {
                return;
            }
            DBIntegration DBI = new DBIntegration();
            Usuario usuario = Usuario.GetUsuarioAppDB(context);
            DBI.setINDICADOR_DOCAll(usuario, context);
        } else if (ServerConfig.equals("newReSynk")) {
            //VERIFICA E CONECTIVIDADE E BAIXA CONFIGURAÇÃO DO APP DO SERVIDOR
            if (!SystemUtils.isConnectedSilent(context)) {
                return;
            }
            DBIntegration.setSynkParametrosOtimizado(context);
            String strDT = DBIntegration.getSysdateFromServer(context);
            // When the server date comes back empty, the device's own date from DateUtil is stored
            // instead.
            if (strDT.equals(""))
                strDT = DateUtil.getStrSysDate();
            Setting.updateByLabel(context, "DT_ULTIMA_ATUALIZACAO", strDT);
        } else if (ServerConfig.equals("newPDA")) {
            if (!SystemUtils.isConnectedSilent(context)) {
                return;
            } else {
                // i is still the fresh StatusCode here, so this branch broadcasts didReceiveData
                // whenever the device is online.
                if (i.CODE == 0) {
                    sendBroadCast(context, "didReceiveData");
                }
            }

        } else if (ServerConfig.equals("newPDAInteraction")) {
            if (!SystemUtils.isConnectedSilent(context)) {
                return;
            } else {
                // Only the activities GetAbertosList returns are refreshed. Each one is fetched
                // from the server and written back, with mode 2 passed to both calls.
                ListaDePDAs = Atividade_Pda.GetAbertosList(context);
                try {
                    for (Atividade_Pda item : ListaDePDAs) {
                        // i is overwritten on each pass, so the check below reflects only the last
                        // activity. An empty list leaves CODE at 0 and still broadcasts.
                        i = Atividade_Pda.SetAtividade(context, Atividade_Pda.GetFromServer(context, item.CD_EMPRESA, item.CD_ATIVIDADE, 2), 2);
                    }
                    if (i.CODE == 0) {
                        sendBroadCast(context, "didReceiveData");
                    }
                } catch (Exception ex) {
                    try {
                        // Here a failure is logged to the database, and a failure while logging is
                        // dropped. No broadcast is sent in either case.
                        DBController dbController = new DBController(context);
                        try {
                            dbController.newLog(DateUtil.getStrSysDate(), "NotificationUtil.handleNotification", SystemUtils.getprintStackTrace(ex));
                        } finally {
                            dbController.close();
                        }
                    } catch (Exception e) {
                    }
                }

            }

        } else if (ServerConfig.equals("newPDAInteractionComment")) {
            if (!SystemUtils.isConnectedSilent(context)) {
                return;
            } else {
                ListaDePDAs = Atividade_Pda.GetAbertosList(context);
                try {
                    for (Atividade_Pda item : ListaDePDAs) {
                        // Comments are requested from a fixed start date of 2000-01-01 for each
                        // open activity. Only the last call's status decides the broadcast, and
                        // exceptions are swallowed without one.
                        i = Atividade_Indicador_Comentario.SetAtividade_Indicador_Comentario(context, Atividade_Indicador_Comentario.GetListFromServer(context, item.CD_EMPRESA, item.CD_ATIVIDADE, "2000-01-01"));
                    }
                    if (i.CODE == 0) {
                        sendBroadCast(context, "didReceiveData");
                    }
                } catch (Exception ex) {
                }

            }
        } else if (ServerConfig.equals("newPDAInteractionReaction")) {
            SystemUtils.isConnectedSilent(context);
        } else if (ServerConfig.equals("newPDAInteractionAction")) {
            if (!SystemUtils.isConnectedSilent(context)) {
                return;
            } else {
                ListaDePDAs = Atividade_Pda.GetAbertosList(context);
                try {
                    for (Atividade_Pda item : ListaDePDAs) {
                        // Actions follow the same pattern: full history from 2000-01-01 for each
                        // open activity, the last status decides, and exceptions are dropped.
                        i = Atividade_Acao.SetAtividade_Acao(context, Atividade_Acao.GetListFromServer(context, item.CD_EMPRESA, item.CD_ATIVIDADE, "2000-01-01"));
                    }
                    if (i.CODE == 0) {
                        sendBroadCast(context, "didReceiveData");
                    }
                } catch (Exception ex) {
                }

            }
        } else if (ServerConfig.equals("closePDA")) {
            if (!SystemUtils.isConnectedSilent(context)) {
                return;
            } else {
                ListaDePDAs = Atividade_Pda.GetAbertosList(context);
                try {
                    for (Atividade_Pda item : ListaDePDAs) {
                        // closePDA and newPDAFull run the same refresh as newPDAInteraction, but
                        // pass mode 0 to both the fetch and the store.
                        i = Atividade_Pda.SetAtividade(context, Atividade_Pda.GetFromServer(context, item.CD_EMPRESA, item.CD_ATIVIDADE, 0), 0);
                    }
                    if (i.CODE == 0) {
                        sendBroadCast(context, "didReceiveData");
                    }
                } catch (Exception ex) {
                }

            }
        } else if (ServerConfig.equals("deletePDA")) {
            if (!SystemUtils.isConnectedSilent(context)) {
                return;
            } else {
                // As with newPDA, i is untouched, so being online is enough to broadcast.
                if (i.CODE == 0) {
                    sendBroadCast(context, "didReceiveData");
                }
            }
        } else if (ServerConfig.equals("newPDAFull")) {
            if (!SystemUtils.isConnectedSilent(context)) {
                return;
            } else {
                ListaDePDAs = Atividade_Pda.GetAbertosList(context);
                try {
                    for (Atividade_Pda item : ListaDePDAs) {
                        i = Atividade_Pda.SetAtividade(context, Atividade_Pda.GetFromServer(context, item.CD_EMPRESA, item.CD_ATIVIDADE, 0), 0);
                    }
                    if (i.CODE == 0) {
                        sendBroadCast(context, "didReceiveData");
                    }
                } catch (Exception ex) {
                }

            }
        } else {
            // Default: sync activities and pending items with the server
            try {
                // The connectivity check sits inside the try here, so even an exception from it is
                // swallowed.
                if (!SystemUtils.isConnectedSilent(context)) {
                    return;
                }
                // Activities are pulled first, local pending items are then pushed, and updated
                // pending items are pulled back. The server date is read only after all three
                // calls return.
                DBIntegration.setSynkAtividadeFromServer(context);
                Atividade_Indicador_Pendencia.SendAtividade_Indicador_PendenciaToServer(context);
                Atividade_Indicador_Pendencia.getPendencia_fromServerUpdated(context);

                String strDT = DBIntegration.getSysdateFromServer(context);
                if (strDT.equals(""))
                    strDT = DateUtil.getStrSysDate();
                // The sync time goes to Preference under dtSyncPendenciaToServer, not to Setting
                // as in newReSynk. An exception anywhere above skips both this write and the
                // broadcast.
                Preference.setString(context, "dtSyncPendenciaToServer", strDT);
                sendBroadCast(context, "didReceiveData");

            } catch (Exception ex) {

            }
        }
    }
    private static void sendBroadCast(Context context, String name) {
        // The action is "com.seldevik.jhix." plus the name, e.g. "com.seldevik.jhix.didReceiveData".
        // Receivers must register that exact action with LocalBroadcastManager, which delivers
        // only inside this process.
        Intent i = new Intent("com.seldevik.jhix." + name);
        i.putExtra("type", "any");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
