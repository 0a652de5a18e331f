/*
 * Groups static helpers that the app's activities call directly: a runtime READ_EXTERNAL_STORAGE
 * check, launchers for the date settings and the Google Play listing, value checks and conversions
 * (numeric, date, rounding, random, Base64), process termination, a version comparison against a
 * value kept in Preference, a launcher badge broadcast and the QA setup level lookup. The largest
 * part wires an activity's NavigationView and DrawerLayout: initNavigationDrawer fills the header,
 * hides items by access level and routes item clicks to activities, fragments or a web view. The
 * logout item goes through menuAppExitAction, which may open logoffAndExit, and both end in
 * stopApp. No fields hold state; anything shared lives in Preference, the database behind
 * DBController or the activity passed in.
 */
package com.seldevik.jhix.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_ativi_main;
import com.seldevik.jhix.act_dash_main;
import com.seldevik.jhix.act_pendencia_list;
import com.seldevik.jhix.act_webview;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.NavViewUtil;
import com.seldevik.jhix.fragment.dialog_update;
import com.seldevik.jhix.fragment.frag_main;
import com.seldevik.jhix.fragment.frag_setting;
import com.seldevik.jhix.plano_acao.act_ativi_pda_list;
import com.google.android.material.navigation.NavigationView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * All members are static, so callers use them without creating an instance.
 */
public class Utility {
    /**
     * Level that getQASetupLevel treats as healthy: it is the default when the stored value cannot
     * be parsed, and only codes below it are written to the log.
     */
    public static final int QASETUPLEVELGOOD = 3;
    /**
     * Request code passed to requestPermissions; the activity's onRequestPermissionsResult must
     * compare against this value to recognise the answer.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    /**
     * Returns true at once below API 23 (M), where permissions are granted at install, or when the
     * permission is already held. Otherwise it starts a request and returns false before the user
     * answers, so the caller has to wait for the permission callback and retry. The context is
     * cast to Activity, so passing a non-activity context throws ClassCastException.
     */
    public static boolean checkPermission(final Context context) {
        int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The platform asks for a rationale after an earlier denial, so an explanation
                // dialog is shown first and the real request waits for the user's tap.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle(R.string.message_permission_title);
                    alertBuilder.setMessage(R.string.message_permission_extended);
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is issued only from the positive button; cancelling the
                            // dialog leaves the permission unrequested, and the method has already
                            // returned false.
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // False means the permission is not held yet, whether or not the user later grants
                // it.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Direcionando usuário para as configurações de Data
     *
     * @param context context da Aplicação
     */
    public static void openSystemDateSetting(Context context) {
        try {
            // Any failure, including no activity able to handle ACTION_DATE_SETTINGS, ends in a
            // toast instead of a crash.
            context.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
        } catch (Exception e) {
            Toast.makeText(context, "Erro ao tentar abrir as Configurações do seu aparelho.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Direcionando usuário para o Google Play
     *
     * @param context context da Aplicação
     */
    public static void openPlayStore(Context context) {
        try {
            try {

                // The market scheme is pinned to the Play Store package first. If that app is
                // missing, ActivityNotFoundException sends control to the web URL. The outer catch
                // turns a failure of either attempt into a toast.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.seldevik.auditoriamovel"));
                intent.setPackage("com.android.vending");
                context.startActivity(intent);

            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.seldevik.auditoriamovel")));
            }
        } catch (Exception e) {
            Toast.makeText(context, "Erro ao tentar abrir o Google Play Store", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Identificando se App está em Background ou Foreground
     *
     * @param context     context da Aplicação
     * @param packageName nome do Package a ser validado
     * @return True se App executando
     */
    public static boolean isRunningActivity(Context context, String packageName) {

        // Integer.MAX_VALUE asks for every task the system will report. The loop returns true on
        // the first base activity whose package matches case-insensitively, and false when none
        // match or the list is empty.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (packageName.equalsIgnoreCase(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Validando se um determinado valor é Nmérico ou não
     *
     * @param valor string com o valor
     * @return true se for numérico
     */
    public static boolean isNumeric(String valor) {
        // Each parser is tried in turn, and any single success makes the result true. Example:
        // "12" passes all three; "1.5" fails parseInt but passes the floating parsers; " 12 ",
        // "1f", "NaN" and "Infinity" are also accepted by parseFloat. For null, each parser throws
        // and the exception is caught, so the result is false.
        boolean result = false;
        try {
            int i = Integer.parseInt(valor);
            result = true;
        } catch (Exception e2) {
        }
        try {
            Float f = Float.parseFloat(valor);
            result = true;
        } catch (Exception e2) {
        }
        try {
            Double d = Double.parseDouble(valor);
            result = true;
        } catch (Exception e2) {
        }

        return result;
    }

    /**
     * Validando se valor é data
     *
     * @param inDate strgin com data
     * @return true se for data
     */
    public static boolean isDate(String inDate) {

        // The pattern must match exactly, and non-lenient mode rejects out-of-range fields such as
        // month 13 or hour 25 instead of rolling them over.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setLenient(false);
        try {
            // This parse overload does not throw on bad text; it returns null or stops early. The
            // index check rejects input with extra trailing characters, such as a
            // fractional-seconds suffix. A null input throws and is caught as false.
            ParsePosition pos = new ParsePosition(0);
            if (dateFormat.parse(inDate, pos) == null || pos.getIndex() != inDate.length()) {
                return false;
            }
        } catch (Exception pe) {
            return false;
        }
        return true;
    }

    /**
     * Get um número randômico de acordo com MIN e MAX
     *
     * @param min int
     * @param max int
     * @return number into the range
     */
    public static int getRandomNumber(int min, int max) {
        Random rnd = new Random();
        // nextInt(bound) returns 0..bound-1, so adding min gives min..max inclusive. Example: min
        // 5 and max 8 give a bound of 4, values 0..3, and a result of 5..8. When max equals min
        // the result is always min. When max is below min the bound is not positive and nextInt
        // throws IllegalArgumentException, which is not caught.
        return rnd.nextInt((max - min) + 1) + min;
    }

    /**
     * Iniciando animação Android
     *
     * @param context      context da Aplicação
     * @param v            view que irá executar a animação
     * @param ID_Animacao animação a ser executada
     * @param speed        velocidade da animação
     */
    public static void playAnimation(Context context, View v, int ID_Animacao, int speed) {
        try {
            // An unknown resource id makes loadAnimation throw, and the catch swallows it, so
            // nothing plays. speed replaces the XML duration and is in milliseconds.
            Animation startAnimation1 = AnimationUtils.loadAnimation(context, ID_Animacao);
            startAnimation1.setDuration(speed);
            v.startAnimation(startAnimation1);
        } catch (Exception e) {
        }
    }

    /**
     * Gerando uma string randomica para criar um código único
     *
     * @return String randomica
     */
    public static String GenerateRandonString() {
        // Returns a random version 4 UUID in its 36-character text form: hex groups of 8-4-4-4-12
        // separated by hyphens.
        return UUID.randomUUID().toString();
    }

    /**
     * Arredondamento de decimais
     *
     * @param d valor a ser redondeado
     * @return valor com duas casas decimais
     */
    public static double round(double d) {
        // valueOf goes through Double.toString, so 2.675 becomes exactly 2.675 rather than its
        // binary approximation, and HALF_UP yields 2.68. Ties round away from zero, so -1.005
        // gives -1.01. NaN or infinity makes valueOf throw NumberFormatException, which propagates
        // to the caller.
        BigDecimal bd = BigDecimal.valueOf(d);
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static void stopApp() {
        try {
            // killProcess ends this process. If control ever returns, System.exit stops the VM
            // with status 1. Nothing after a call to stopApp should be expected to run.
            android.os.Process.killProcess(android.os.Process.myPid()); //Kill android process
            System.exit(1); //exit implementation
        } catch (Exception e) {
        }
    }

    /**
     * Returns false only when the server version stored in Preference parses to a larger float
     * than the local string resource VersionApp. Example: server "2.1" and local "2.0" give false.
     * A missing or non-numeric value throws inside the try and leaves true. Versions are compared
     * as decimals, so "1.10" counts as 1.1 and is lower than "1.9".
     */
    public static Boolean checkLocalVersionApp(Context context) {

        Boolean Success = true;

        try {

            String VersionAppLocal = context.getResources().getString(R.string.VersionApp);
            String VersionAppServer = Preference.getString(context, "VersionAppServer");
            Float VersionAppServerF = Float.parseFloat(VersionAppServer);
            Float VersionAppLocalF = Float.parseFloat(VersionAppLocal);

            if (VersionAppServerF > VersionAppLocalF) {
                Success = false;
            }

        } catch (Exception e) {
        }

        return Success;
    }

    public static void showdialog_update(AppCompatActivity activity) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // init receives the activity before show, and the tag "dialog_update" lets the fragment
        // manager find this dialog again.
        dialog_update dialogUpdate = dialog_update.newInstance("");
        dialogUpdate.init(activity);
        dialogUpdate.show(fragmentManager, "dialog_update");
    }

    public static void
    setBadgeIconApp
            (
                    Context context,
                    Integer count
            ) {

        // The badge intent needs the launcher activity's class name. If this app has no launcher
        // entry, nothing is sent.
        final String launcherClassName = getLauncherClassName(context);

        if (launcherClassName == null) {
            return;
        }

        // Only receivers registered for this action see the broadcast. sendBroadcast returns
        // nothing, so this method cannot tell whether any launcher applied the count.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);

        context.sendBroadcast(intent);
    }

    public static String
    getLauncherClassName
            (
                    Context context
            ) {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Lists every installed activity that answers MAIN/LAUNCHER, then returns the class name
        // of the first one whose package matches this app case-insensitively, or null when none
        // does.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo resolveInfo : resolveInfos) {

            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }

        return null;
    }

    /**
     * Método que descobre o status atual baseado na última sincronização
     *
     * @param context contexto Android
     * @return StatusCode com o código do setup QA e a mensagem correspondente
     */
    public static StatusCode getQASetupLevel(Context context) {

        // CODE carries the level and MESSAGE the text shown to the user. Levels 0 to 2 each have a
        // failure message, and level 3 and unknown values get an empty string.
        StatusCode sc = new StatusCode();

        int QASetupLevel;

        try {
            // A missing or non-numeric preference falls back to level 3, and that value is written
            // back, so later calls read it without failing. Example: a stored "1" gives CODE 1
            // with the message about the activities sync.
            QASetupLevel = Integer.parseInt(Preference.getString(context, "QASetupLevel"));
        } catch (Exception e) {
            QASetupLevel = QASETUPLEVELGOOD;
            Preference.setString(context, "QASetupLevel", String.valueOf(QASetupLevel));
        }

        sc.CODE = QASetupLevel;

        switch (QASetupLevel) {
            case 0:
                sc.MESSAGE = "Falha na sincronização da conta e o processo de login precisa ser refeito. Dependendo do histórico, este processo pode ser demorado. Certifique-se de estar conectado e não interrompa o processo até o seu término.";
                break;
            case 1:
                sc.MESSAGE = "Falha na sincronização das Atividades. Dependendo do histórico, este processo pode ser demorado. Prossiga em Configurações, toque em Sincronizar Atividades(TODAS) e siga instruções adicionais.";

                break;
            case 2:
                sc.MESSAGE = "Falha na sincronização das Pendências. Dependendo do histórico, este processo pode ser demorado. Prossiga em Configurações, toque em Sincronizar Parâmetros e siga instruções adicionais.";
                break;
            case 3:
                sc.MESSAGE = ""; //tudo OK
                break;
            default:
                sc.MESSAGE = "";
        }

        try {
            // Any code below 3 is logged, including unknown negatives such as -1 with an empty
            // message; 4 and above are not logged. Logging errors are swallowed so the status is
            // still returned.
            if (sc.CODE < QASETUPLEVELGOOD)
                new DBController(context).newLog(DateUtil.getStrSysDate(), "getQASetupLevel", sc.MESSAGE);
        } catch (Exception e) {
        }

        return sc;
    }

/////////////////////////////////////Navigation Drawer//////////////////////////////////////

    /**
     * Botão Sair
     */
    public static void menuAppExitAction(
            final Context context,
            final AppCompatActivity activity
    ) {

        // The dialog is built on the activity, because a dialog needs an activity window; context
        // only supplies colours and is passed on to logoffAndExit. Positive dismisses, negative
        // closes the task and kills the process, and neutral opens the logoff confirmation.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Sair ou Desconectar?");
        builder.setMessage("Você deseja apenas sair do Auditoria Móvel para economizar recursos? Você também pode Sair, Desconectar-se da Conta e quando voltar, deverá fazer login e sincronização novamente.");
        builder.setPositiveButton("Cancelar Ação", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setNegativeButton("Apenas Sair", (dialog, which) -> {
            try {
                // finishAffinity finishes this activity and the ones below it with the same
                // affinity before stopApp ends the process.
                activity.finishAffinity();
                stopApp();
            } catch (Exception ignored) {

            }
            dialog.dismiss();
        });
        builder.setNeutralButton("Desconectar e Sair", (dialog, which) -> {
            try {
                // logoffAndExit opens its own confirmation dialog, so this one is dismissed
                // straight after.
                logoffAndExit(context, activity);
            } catch (Exception ignored) {

            }
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only after show, so the colouring has to follow show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.blue_color));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.yellow_color));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.red_color));
    }

    /**
     * Fazendo o logout de um usuário
     *
     * @param context  Contexto Android
     * @param activity activity
     */
    public static void
    logoffAndExit
    (
            final Context context,
            final AppCompatActivity activity
    ) {

        // Both lists feed the warning text. The in-progress warning goes just before the
        // confirmation, and the finished-but-unsent warning is prepended ahead of everything.
        // Example: 2 unsent and 1 in progress give a message that starts with the 2-item warning,
        // then the 1-item warning, then the confirmation.
        ArrayList<Atividade> AtividadesNaoEnviadas = Atividade.getAtividadeNEnviada(context);

        ArrayList<Atividade> AtividadesEmAberto = Atividade.getAtividadeEmAndamento(context);

        String MsgAtividadesEmAberto = "";

        if (AtividadesEmAberto.size() > 0)
            MsgAtividadesEmAberto = "Foram encontrada(s) " + AtividadesEmAberto.size() + " Atividade(s) Em Andamento neste dispositivo. Tais informações serão perdidas. ";

        String Msg = MsgAtividadesEmAberto + "Deseja mesmo desconectar-se desta conta?  As informações sincronizadas com o Servidor estão salvas. Lembre-se que haverá uma resincronização na próxima vez que fizer login no Auditoria Móvel e, dependendo do seu perfil, este processo pode ser demorado.";

        if (AtividadesNaoEnviadas.size() > 0)
            Msg = "Foram encontrada(s) " + AtividadesNaoEnviadas.size() + " Atividade(s) encerradas mas não enviadas neste dispositivo. Tais informações serão perdidas. " + Msg;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Cancelar ou Desconectar?");
        builder.setMessage(Msg);
        builder.setPositiveButton("Cancelar Ação", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setNegativeButton("Desconectar e Sair", (dialog, which) -> {

            // The stored user is cleared and the controller closed first. Then the logout is
            // announced through LocalBroadcastManager, which reaches only receivers in this
            // process registered for that action, and stopApp ends the process.
            DBController dbController = new DBController(context);
            dbController.clearUsuarioOnly();
            dbController.close();

            Intent intent = new Intent("com.seldevik.jhix.didKillUser");
            intent.putExtra("type", "any");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            stopApp();

            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.blue_color));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.red_color));
    }

    /**
     * implementando o NavigationDrawer and Toolbar
     *
     * @param context  Contexto Android
     * @param activity activity
     * @param user     Usuário logado
     * @param tb       Toolbar do acticity
     * @param drawer   NavigationDrawer do acticity
     */
    public static void initNavigationDrawer(
            final Context context,
            final AppCompatActivity activity,
            final Usuario user,
            final Toolbar tb,
            final DrawerLayout drawer
    ) {

        // The activity's layout must contain navigation_view, the menu item ids used here, drawer
        // and fragment_container; a missing id gives null and a NullPointerException later.
        NavigationView navigationView = activity.findViewById(R.id.navigation_view);
        Menu m = navigationView.getMenu();
        MenuItem item_pendencia = m.findItem(R.id.drawer_item_pendencia);
        MenuItem item_dashboard = m.findItem(R.id.drawer_item_dashboard);
        MenuItem item_relatorios = m.findItem(R.id.drawer_item_relatorios);
        MenuItem item_pda = m.findItem(R.id.drawer_item_pda);

        //Validação caso seja perfil Colaborador então não mostra o relátorio, dashboard e pendencias
        if (Integer.parseInt(user.NIVEL_ACESSO) == 7) {
            // NIVEL_ACESSO is a String, and a non-numeric value makes parseInt throw before the
            // listener is set. At level 7 only these three items are hidden, and the action plan
            // item stays visible.
            item_pendencia.setVisible(false);
            item_dashboard.setVisible(false);
            item_relatorios.setVisible(false);
        }

        // Called on every initialisation, so a warning icon left from an earlier screen is
        // removed.
        Utility.setWarningNavDrawer(activity, false); //tirando o icone de warning caso tenha ficado

        // Pegando o HeaderView
        View headerView = navigationView.getHeaderView(0);

        //settando o texto do HeaderView
        TextView txt_email_header = headerView.findViewById(R.id.txt_email_header);
        // The greeting resource and the user name are joined with nothing between them, so any
        // spacing has to come from the resource text.
        txt_email_header.setText(String.format("%s%s", context.getResources().getString(R.string.ola), user.NOME_USUARIO));

        //IMAGE
        ImageView img_header = headerView.findViewById(R.id.image_header);

        try {
            // If the header image cannot be loaded, the error is ignored and the layout's default
            // image stays.
            Bitmap imagem = Usuario.GetImageHeader(context);
            img_header.setImageBitmap(imagem);
        } catch (Exception ignored) {
        }

        // Set behavior of Navigation drawer
        navigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    // This method will trigger on item Click of navigation menu

                    // Handle navigation view item clicks here.
                    int id = menuItem.getItemId();

                    //Fragment Pai
                    Fragment fragment = null;

                    //criando intent para o botão click do MENU
                    Intent intent;

                    // Every branch, including default, returns true, so the view marks the tapped
                    // item as selected.
                    switch (id) {

                        //MENU RELATORIO e HELP APP
                        case R.id.drawer_item_relatorios:
                        // Reports and help share the connectivity check and the web view launch;
                        // they differ only in URL and title.
                        case R.id.drawer_item_help:

                            //valida se está conectado
                            if (!SystemUtils.isConnectedSilent(activity.getApplicationContext())) {

                                //close drawer
                                drawer.closeDrawers();

                                String Msg = activity.getApplicationContext().getResources().getString(R.string.message_no_connection_extended);
                                Toast.makeText(activity.getApplicationContext(), Msg, Toast.LENGTH_LONG).show();

                                // Offline, the drawer is closed and a toast shown, and no web view
                                // is started.
                                return true;
                            }

                            String url;
                            String page;
                            String title;

                            if (id == R.id.drawer_item_relatorios) {
                                // Company, user code and password are joined with pipes and passed
                                // to SystemUtils.encrypt. The result is URL-encoded so that
                                // reserved characters survive as the hash query parameter. UTF-8
                                // is supported on every Java platform, so encodedUrl stays empty
                                // only if that catch ever runs.
                                String encryptedMsg = SystemUtils.encrypt(String.format("%s|%s|%s", user.CD_EMPRESA, user.COD_USUARIO, user.SENHA_USUARIO));
                                String encodedUrl = "";
                                try {
                                    encodedUrl = URLEncoder.encode(encryptedMsg, "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                page = "MenuRelatorios.aspx?hash=" + encodedUrl;
                                url = activity.getString(R.string.url_site_home) + page;
                                title = "Relatórios";
                            } else {
                                url = activity.getString(R.string.url_site_vendor_help_app);
                                title = "Central de Ajuda";
                            }

                            // act_webview receives the target URL and the toolbar title, along
                            // with fixed "0" values for CD_EMPRESA and CD_ATIVIDADE.
                            intent = new Intent(activity.getApplicationContext(), act_webview.class);
                            intent.putExtra("CD_EMPRESA", "0");
                            intent.putExtra("CD_ATIVIDADE", "0");
                            intent.putExtra("URL", url);
                            intent.putExtra("TITLE", title);
                            activity.startActivity(intent);

                            //close drawer
                            drawer.closeDrawers();

                            return true;

                        //MENU ATIVIDADE
                        case R.id.drawer_item_atividade:

                            //navegando para main Atividade
                            intent = new Intent(activity.getApplicationContext(), act_ativi_main.class);
                            activity.startActivity(intent);

                            //fecha o drawer
                            drawer.closeDrawers();

                            return true;

                        case R.id.drawer_item_pendencia:

                            //navegando para a lista de Pendências
                            intent = new Intent(activity.getApplicationContext(), act_pendencia_list.class);
                            activity.startActivity(intent);

                            //fecha o drawer
                            drawer.closeDrawers();

                            return true;

                        case R.id.drawer_item_dashboard:

                            //navegando para o Dashboard
                            intent = new Intent(activity.getApplicationContext(), act_dash_main.class);
                            activity.startActivity(intent);

                            //fecha o drawer
                            drawer.closeDrawers();

                            return true;

                        case R.id.drawer_item_pda:

                            //navegando para a lista de Planos de Ação
                            intent = new Intent(activity.getApplicationContext(), act_ativi_pda_list.class);
                            activity.startActivity(intent);

                            //fecha o drawer
                            drawer.closeDrawers();

                            return true;

                        //MENU HOME
                        case R.id.drawer_item_home:
                            // Home and settings swap the content of fragment_container inside the
                            // current activity instead of starting a new one. commit only
                            // schedules the swap, and it throws IllegalStateException if the
                            // activity has already saved its state.
                            tb.setTitle("Auditoria Móvel");
                            fragment = new frag_main();

                            // get fragment manager
                            FragmentManager fm = activity.getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();

                            ft.replace(R.id.fragment_container, fragment);
                            ft.commit();

                            //fecha o drawer
                            drawer.closeDrawers();
                            return true;

                        // MENU Settings
                        case R.id.drawer_item_settings:
                            tb.setTitle("Configurações");
                            fragment = new frag_setting();

                            // get fragment manager
                            FragmentManager fm2 = activity.getSupportFragmentManager();
                            FragmentTransaction t2 = fm2.beginTransaction();

                            t2.replace(R.id.fragment_container, fragment);
                            t2.commit();

                            //fecha o drawer
                            drawer.closeDrawers();
                            return true;

                        case R.id.drawer_item_logout:

                            // The dialogs are built on the activity itself; the application
                            // context only supplies resources and the data access in
                            // logoffAndExit.
                            Utility.menuAppExitAction(activity.getApplicationContext(), activity);

                            //fecha o drawer
                            drawer.closeDrawers();

                            return true;

                        default:
                            return true;
                    }
                });

        // Pega o id que atribuímos nas configurações do XML
        DrawerLayout mDrawer = (DrawerLayout) activity.findViewById(R.id.drawer);

        // Cria um objeto para a action bar drawer toggle
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(activity, mDrawer, tb, R.string.drawer_open, R.string.drawer_close) {
            // Both overrides only call super, so the toggle keeps its default icon animation.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // The toggle is bound to the drawer found by id, while the click handler closes the drawer
        // passed in, so both must be the same view for the icon to follow the drawer.
        mDrawer.addDrawerListener(drawerToggle);
        // syncState has to run after the listener is added, so the icon starts in the drawer's
        // current open or closed state.
        drawerToggle.syncState(); //desenha an active hamburguer icon aqui
    }

    //Preparando o menu para Notificação
    public static void setWarningNavDrawer(
            final AppCompatActivity activity,
            final Boolean show
    ) {

        // Looks up this activity's NavigationView and lets NavViewUtil add the warning icon when
        // show is true or remove it when false.
        NavigationView navigationView = activity.findViewById(R.id.navigation_view);
        NavViewUtil.setWarningNavDrawer(activity, navigationView, show);
    }
    //////////////////////////////Navigation Drawer - END/////////////////////////////////////

    public static String toBase64(String value) {
        // Flag 0 is Base64.DEFAULT, which wraps lines at 76 characters and adds a trailing
        // newline, so "abc" becomes "YWJj" followed by a newline. A null value throws
        // NullPointerException.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, 0);
    }

    public static String fromBase64(String value) {
        // Decoding with DEFAULT skips the line breaks, so toBase64 output round-trips. Malformed
        // input throws IllegalArgumentException, which is not caught here.
        byte[] decoded = Base64.decode(value, 0);
        return new String(decoded, StandardCharsets.UTF_8);
    }
}
