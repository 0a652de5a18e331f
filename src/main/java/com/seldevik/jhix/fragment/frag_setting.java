/*
 * Settings screen that lets the user check their login against the server, run several
 * synchronisation jobs, remove old local activity records, mail a copy of the local database to
 * support and switch user. Each job is an AsyncTask: its onPreExecute calls disableTaskUI, and its
 * onPostExecute or onCancelled calls enableTaskUI, so the buttons allow only one job at a time.
 * The tasks report back through the shared status and MessageRet fields, which the UI-thread
 * callbacks read after doInBackground returns. onPause cancels the tracked tasks, their
 * onCancelled sets didTaskInterrupted, and onResume then warns that the job must be repeated. The
 * date picked in dialog_data is stored as a preference that the deletion task reads, and that
 * task's progress arrives as local broadcasts.
 */
package com.seldevik.jhix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_start;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.DBController;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.DTParamAudit;
import com.seldevik.jhix.data.Pessoa_Device;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.segmentedbutton.SegmentedButtonGroup;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements the dialog_data listener so that, as the picker's target fragment, it gets the chosen
 * date through onFinishdialog_data.
 */
public class frag_setting extends Fragment implements dialog_data.dialog_dataListener
{
    private TextView TxtEmail;
    private EditText TxtSenha;
    private TextView TxtQT_Registros;
    private TextView TxtDT_Sincronizacao;
    private TextView TxtDir_Picture;
    private ProgressBar Progress_Bar;
    private CheckBox mCbShowPwd;
    private Button btn_sinc_parametros;
    private Button btn_atualizar1;
    private Button btn_atualizar2;
    private Button btn_atualizar2v2;
    private Button btn_bkpdb;
    private Button Btn_Perfil;

    private Button Btn_Clear_Atividade;
    private Button Btn_Trocar;
    private SegmentedButtonGroup Opt_Group;

    private SwitchCompat Swt_Excluir_Arquivos;
    private EditText DT_LIMITE_IMPORTACAO;
    private Button BTN_DT_LIMITE_IMPORTACAO;
    private Button btn_legacy;
    private SwitchCompat SWT_ID_TIPO_GET_NEW_ATIVIDADE;

    /**
     * Result of the running job. Each sync task's onPreExecute replaces it, doInBackground
     * overwrites it with the integration call's result, and onPostExecute adds a prefix to its
     * MESSAGE for the error dialog. All tasks share this one instance, which is why only one job
     * may run at a time.
     */
    StatusCode status = new StatusCode();
    Usuario usuario_web;
    Usuario usuario;
    Context mContext;

    /**
     * Set by every task's onCancelled and cleared by disableTaskUI when a new task starts.
     * onResume shows a warning while it is true.
     */
    private boolean didTaskInterrupted;
    /**
     * Starts as the 0-based segment position read from ID_TIPO_SCHEDULER. After a click it holds
     * the 1-based value written back to that setting.
     */
    private int Opt_Group_INDEX = 0;

    /**
     * References to the running jobs, kept so cancelTaskAll can stop them. Each stays null until
     * its button first starts it.
     */
    private UpdateDatabaseAsyncTask TASKUpdateDatabaseAsyncTask;
    private UpdateAtividades30AsyncTask TASKUpdateAtividades30AsyncTask;
    private UpdateAtividadesTodasAsyncTask TASKUpdateAtividadesTodasAsyncTask;
    private UpdateAtividadesTodasAsyncTaskv2 TASKUpdateAtividadesTodasAsyncTaskv2;

    private DeleteAtividadesAntigasAsyncTask TASKDeleteAtividadesAntigasAsyncTask;

    /**
     * Text shown by the profile-check and deletion tasks. doInBackground fills it on the worker
     * thread, and onPostExecute shows it in a dialog.
     */
    private String MessageRet = "";
    /**
     * Suffix of the broadcast action the deletion progress receiver listens on. The same string is
     * also the notification label handed to the deletion routine, so both sides use one name.
     */
    private String DeleteAtividadesAntigas_label = "didDeleteAtividadesAntigas";

    /**
     * Leaving the screen cancels the tracked jobs and unregisters the progress receiver, so a job
     * does not keep updating views of a paused fragment. Each cancelled task then runs onCancelled
     * and sets didTaskInterrupted.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        cancelTaskAll();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        cancelTaskAll();
        try
        {
            // cancelTaskAll does not include the v2 full-sync task, so it is cancelled here. The
            // empty catch absorbs the NullPointerException when that task was never started.
            TASKUpdateAtividadesTodasAsyncTaskv2.cancel(true);
        }
        catch(Exception ex)
        {

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-enables the buttons even if a cancelled task left them disabled. The flag is not
        // cleared here, so the warning comes back on every resume until a new task clears it in
        // disableTaskUI.
        enableTaskUI();
        if(didTaskInterrupted)
        {
            ShowAlertDialog.showAlertDialog(getContext(),"Atenção","Uma tarefa foi interrompida e deve ser refeita para garantir a integridade dos dados.",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_setting, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity is kept as mContext. Listeners, dialogs and the background tasks
        // use it after this point.
        mContext = getActivity();

        //Fill the control item
        initializeUI();
        //Setting the listeners
        setupButtons();
        //Setup scheduler type selector
        setupOpt_Group(view);

        // The order of the three calls above matters. initializeUI looks up every view that
        // setupButtons and setupOpt_Group attach listeners to. It also sets the
        // ID_TIPO_GET_NEW_ATIVIDADE switch before its listener exists, so that first setChecked
        // does not write the setting back.
        Setting preferences = new Setting(getActivity());
        // Fills the login fields from the user stored in the app database, and the last-sync label
        // from the DT_ULTIMA_ATUALIZACAO setting.
        usuario = Usuario.GetUsuarioAppDB(mContext);
        TxtEmail.setText(usuario.EMAIL);
        TxtSenha.setText(usuario.SENHA_USUARIO);
        TxtDT_Sincronizacao.setText( preferences.getItemByLabel(getActivity(),"DT_ULTIMA_ATUALIZACAO"));

        // Only a toast. The jobs make their own connectivity checks, so work can still start on a
        // non-WiFi connection.
        if (!SystemUtils.isWifiConnected(mContext))
        {
            Toast.makeText(mContext, "Atenção: O WIFI está DesConectado", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // region initializeUI
    private void initializeUI()
    {
        // Views are looked up through the activity, not the inflated view, so these IDs must be
        // findable in the activity's view hierarchy when this runs.
        TxtEmail = (TextView) getActivity().findViewById(R.id.txt_settings_label_email);
        TxtSenha = (EditText) getActivity().findViewById(R.id.txt_settings_label_senha);
        TxtQT_Registros = (TextView) getActivity().findViewById(R.id.txt_settings_label_registros);
        TxtDT_Sincronizacao = (TextView) getActivity().findViewById(R.id.txt_settings_label_ultima_sincronizacao);

        Btn_Clear_Atividade = (Button)getActivity().findViewById(R.id.BTN_CLEAR_ATIVIDADE_OLDER);

        DT_LIMITE_IMPORTACAO = (EditText) getActivity().findViewById(R.id.DT_LIMITE_IMPORTACAO);
        BTN_DT_LIMITE_IMPORTACAO = (Button) getActivity().findViewById(R.id.BTN_DT_LIMITE_IMPORTACAO);

        Swt_Excluir_Arquivos  = (SwitchCompat)getActivity().findViewById(R.id.SWT_EXCLUIR_ARQUIVOS_ANTIGOS);

        TxtDir_Picture = (TextView) getActivity().findViewById(R.id.TXT_DIRECTORY_PICTURES);
        Progress_Bar = (ProgressBar)getActivity().findViewById(R.id.simpleProgressBar);

        mCbShowPwd = (CheckBox)getActivity().findViewById(R.id.cbShowPwd);
        btn_bkpdb = (Button)getActivity().findViewById(R.id.btn_bkpdb);
        Btn_Perfil = (Button)getActivity().findViewById(R.id.btn_perfil);
        btn_sinc_parametros = (Button)getActivity().findViewById(R.id.btn_sinc_parametros);
        btn_atualizar1 = (Button)getActivity().findViewById(R.id.btn_atualizar1);
        btn_atualizar2 = (Button)getActivity().findViewById(R.id.btn_atualizar2);
        btn_atualizar2v2 = (Button)getActivity().findViewById(R.id.btn_atualizar2v2);

        Btn_Trocar = (Button)getActivity().findViewById(R.id.btn_trocar);

        Opt_Group = (SegmentedButtonGroup)getActivity().findViewById(R.id.OPT_GROUP);
        SWT_ID_TIPO_GET_NEW_ATIVIDADE  = (SwitchCompat)getActivity().findViewById(R.id.SWT_ID_TIPO_GET_NEW_ATIVIDADE);

        btn_legacy = (Button) getActivity().findViewById(R.id.btn_legacy);

        TxtEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        TxtSenha.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Shows the app-specific pictures directory, the same folder backup() writes the database
        // copy into.
        TxtDir_Picture.setText(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString());

        // "1" checks the switch and any other value unchecks it. The listener added later in
        // setupButtons writes "1" or "2" back.
        String id_tipo_get_new_atividade =  Setting.getItemByLabel(getContext(),"ID_TIPO_GET_NEW_ATIVIDADE");
        if(id_tipo_get_new_atividade.equals("1"))
        {
            SWT_ID_TIPO_GET_NEW_ATIVIDADE.setChecked(true);
        }
        else
        {
            SWT_ID_TIPO_GET_NEW_ATIVIDADE.setChecked(false);
        }

        //Datetime last import
        String dtLimiteImportacao = Preference.getString(getActivity(),"DtInclusaoAtividadesAntigasTeto");
        // The preference holds a full datetime. A value DateUtil treats as the initial or null
        // datetime is shown as an empty field; otherwise only the date part is shown. If
        // conversion throws, the field gets the raw preference string unchanged.
        try
        {
            if(DateUtil.isDateTimeInicialNull(dtLimiteImportacao))
                dtLimiteImportacao = "";
            else
                dtLimiteImportacao = DateUtil.getStrDateOnly(DateUtil.DatetimeToDateStr(dtLimiteImportacao));
        }
        catch (Exception ex)
        {

        }
        DT_LIMITE_IMPORTACAO.setText(dtLimiteImportacao);
        // The field is neither focusable nor long-clickable, so the keyboard never opens and the
        // date can only change through the picker opened on click.
        DT_LIMITE_IMPORTACAO.setFocusable(false);
        DT_LIMITE_IMPORTACAO.setLongClickable(false);
        DT_LIMITE_IMPORTACAO.setOnClickListener(view -> {

            // The picker is seeded with the date now shown and gets this fragment as target with
            // request code 300. The chosen value comes back through onFinishdialog_data.
            FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            dialog_data editNameDialogFragment = dialog_data.newInstance("Informe uma Data");
            editNameDialogFragment.Init(mContext,DT_LIMITE_IMPORTACAO.getText().toString());
            editNameDialogFragment.setTargetFragment(this, 300);
            editNameDialogFragment.show(fm, "dialog_data");
        });
    }
    // endregion

    // region setupButtons
    private void setupButtons()
    {
        // On Checked change listen
        SWT_ID_TIPO_GET_NEW_ATIVIDADE.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Stores "1" when checked and "2" when unchecked, matching how initializeUI reads
                // the setting back.
                if (isChecked)
                {
                    Setting.updateByLabel(getContext(),"ID_TIPO_GET_NEW_ATIVIDADE", "1");
                }
                else
                {
                    Setting.updateByLabel(getContext(),"ID_TIPO_GET_NEW_ATIVIDADE", "2");
                }
            }
        });

        Btn_Perfil.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Button_bounce.Bounce(view);
                Usuario usuario = new Usuario();
                usuario.COD_USUARIO = "0";
                usuario.EMAIL = TxtEmail.getText().toString();
                usuario.SENHA_USUARIO = TxtSenha.getText().toString();
                String devPwd = getResources().getString(R.string.devpwd);
                // A password equal to the devpwd string resource does not contact the server. It
                // reveals the backup button and clears the password field, and this check runs
                // before the empty-field checks.
                if(usuario.SENHA_USUARIO.equals(devPwd))
                {
                    btn_bkpdb.setVisibility(View.VISIBLE);
                    TxtSenha.setText("");
                    return;
                }

                if(TextUtils.isEmpty(TxtEmail.getText().toString()))
                {
                    ShowAlertDialog.showAlertDialog(getContext(),"Aviso",getResources().getString(R.string.message_user_email_nao_informado), false);
                    return;
                }

                if(TextUtils.isEmpty(TxtSenha.getText().toString()))
                {
                    ShowAlertDialog.showAlertDialog(getContext(),"Aviso",getResources().getString(R.string.message_user_senha_nao_informada), false);
                    return;
                }

                // When SystemUtils.isConnected reports no connection, the click just returns
                // without starting the check.
                if(!SystemUtils.isConnected(getContext()))
                    return;

                // This task is not stored in a field, so cancelTaskAll cannot cancel it when the
                // screen pauses.
                new VerificaPerfilAsyncTask().execute();
            }
        });

        // Each sync button follows the same pattern: bounce, connectivity check, confirmation
        // dialog, then create and execute the task on "Sim". A new AsyncTask object is created
        // each time because one instance can execute only once.
        btn_sinc_parametros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);

                if(!SystemUtils.isConnected(getContext()))
                    return;

                Button_bounce.Bounce(view);
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mContext);
                alertDialog.setTitle("Confirma?");
                alertDialog.setMessage("Esta operação sincroniza as configurações do seu app com o servidor. Certifique-se de estar conectado e não interrompa o processo até o seu término. Deseja prosseguir?");
                alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // Stored so onPause and onDestroy can cancel it. The empty catch still
                            // lets the dialog dismiss if execute throws.
                            TASKUpdateDatabaseAsyncTask = new UpdateDatabaseAsyncTask();
                            TASKUpdateDatabaseAsyncTask.execute();
                        }
                        catch(Exception ex)
                        {

                        }
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });

                android.app.AlertDialog alert = alertDialog.create();
                alert.show();
                // Button colours are set after show() because getButton returns the dialog's
                // buttons only once the dialog has been created.
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));
            }
        });

        btn_atualizar1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);

                if(!SystemUtils.isConnected(getContext()))
                    return;

                Button_bounce.Bounce(view);
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mContext);
                alertDialog.setTitle("Confirma?");
                alertDialog.setMessage("Esta operação sincroniza as suas atividades dos últimos 30 dias com o servidor. Para evitar perda de dados, este processo não sincroniza atividades que estejam EM ANDAMENTO ou ENCERRADAS E NÃO SINCRONIZADAS. Se desejar re-sincronizar tais atividades, deverá reverter o status das mesmas para pendente utilizando o botão LIMPAR das respectivas. Certifique-se de estar conectado e não interrompa o processo até o seu término.  Deseja prosseguir?");
                alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // Runs UpdateAtividades30AsyncTask, which refreshes only local
                            // activities inside a 31-day window and skips some statuses (see the
                            // loop in its doInBackground).
                            TASKUpdateAtividades30AsyncTask = new UpdateAtividades30AsyncTask();
                            TASKUpdateAtividades30AsyncTask.execute();
                        }
                        catch(Exception ex)
                        {

                        }
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });

                android.app.AlertDialog alert = alertDialog.create();
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));
            }
        });

        btn_atualizar2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);

                if(!SystemUtils.isConnected(getContext()))
                    return;

                Button_bounce.Bounce(view);
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mContext);
                alertDialog.setTitle("Confirma?");
                alertDialog.setMessage("Esta operação sincroniza todas as suas atividades com o servidor. Para evitar perda de dados, certifique-se de não ter atividades EM ANDAMENTO ou ENCERRADAS E NÃO SINCRONIZADAS, pois essas informações pendentes serão perdidas. Dependendo do histórico, este processo pode ser demorado. Certifique-se de estar conectado e não interrompa o processo até o seu término.  Deseja prosseguir?");
                alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // Full resync of all activities through setIntegracaoInicial3. The
                            // message warns that unsynced local work will be lost.
                            TASKUpdateAtividadesTodasAsyncTask = new UpdateAtividadesTodasAsyncTask();
                            TASKUpdateAtividadesTodasAsyncTask.execute();
                        }
                        catch(Exception ex)
                        {

                        }

                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });

                android.app.AlertDialog alert = alertDialog.create();
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));
            }
        });

        btn_atualizar2v2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Unlike the other sync buttons, this one has no connectivity check before the
                // dialog, and the v2 task also calls the server without one.
                Button_bounce.Bounce(view);

                Button_bounce.Bounce(view);
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mContext);
                alertDialog.setTitle("Confirma?");
                alertDialog.setMessage("Esta operação sincroniza todas as suas atividades com o servidor. Para evitar perda de dados, certifique-se de não ter atividades EM ANDAMENTO ou ENCERRADAS E NÃO SINCRONIZADAS, pois essas informações pendentes serão perdidas. Dependendo do histórico, este processo pode ser demorado. Certifique-se de estar conectado e não interrompa o processo até o seu término.  Deseja prosseguir?");
                alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            TASKUpdateAtividadesTodasAsyncTaskv2 = new UpdateAtividadesTodasAsyncTaskv2();
                            TASKUpdateAtividadesTodasAsyncTaskv2.execute();
                        }
                        catch(Exception ex)
                        {

                        }

                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });

                android.app.AlertDialog alert = alertDialog.create();
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));
            }
        });

        Btn_Trocar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View sender)
            {
                Button_bounce.Bounce(sender);
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mContext);
                alertDialog.setTitle("Atenção!");
                alertDialog.setMessage("Confirma a Troca de Usuário? Esta operação não poderá ser revertida e todas as informações locais do usuário corrente serão perdidas. As informações atualizadas no servidor estão salvas. As foto-provas continuarão disponíveis no diretório indicado.");
                alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // call_clear wipes the local user, starts act_start and finishes the
                            // activity. The toast after it uses mContext, which still refers to
                            // the finishing activity.
                            call_clear(sender);
                            Toast.makeText(mContext,"Fazer login novamente.",Toast.LENGTH_SHORT).show();
                        }
                        catch(Exception ex)
                        {

                        }
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });

                android.app.AlertDialog alert = alertDialog.create();
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));
            }
        });

        mCbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            // Swapping the transformation method switches between masked and plain display without
            // touching the text itself.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // If it is checked then show password else hide
                // password
                if (!isChecked) {

                    // hide password
                    TxtSenha.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    // show password
                    TxtSenha.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

            }
        });

        btn_bkpdb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Button_bounce.Bounce(view);
                try
                {
                    // An exception that backup() does not catch itself is shown in an error
                    // dialog. IOExceptions are handled inside backup.
                    backup();
                }
                catch (Exception ex)
                {
                    ShowAlertDialog.showAlertDialog(getContext(),"Erro",ex.getMessage(),false);
                }
            }
        });

        btn_legacy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);
                Bundle bundle = new Bundle();
                // Replaces the content of fragment_container with the legacy import screen and
                // adds it to the back stack, so Back returns here.
                frag_legacy_import fragAux = new frag_legacy_import();
                fragAux.setArguments(bundle);
                Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, fragAux, "frag_setting")
                        .addToBackStack(null)
                        .commit();
            }
        });

        BTN_DT_LIMITE_IMPORTACAO.setOnClickListener(view ->
        {
            // Clears both the stored limit and the visible field. With the field empty, the
            // clear-activities button refuses to run, and the deletion task returns "NOK" on an
            // empty preference.
            Preference.setString(mContext,"DtInclusaoAtividadesAntigasTeto","");
            DT_LIMITE_IMPORTACAO.setText("");
        });

        Btn_Clear_Atividade.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Button_bounce.Bounce(v);
                // This check reads the visible field, while the task reads the preference.
                // onFinishdialog_data and the reset button keep both in step.
                if (DT_LIMITE_IMPORTACAO.getText().toString().equals(""))
                {
                    ShowAlertDialog.showAlertDialog(getContext(),"Aviso","É necessário definir uma data de parâmetro para a exclusão de histórico.",false);
                    return;
                }

                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(mContext);
                alertDialog.setTitle("Atenção!");
                alertDialog.setMessage("Esta ação é utilizada para liberar espaço no seu dispositivo. \nEla permite excluir todos os dados das atividades e pendências criadas antes da data limite informada. \nEsta ação excluirá as atividades somente neste dispositivo, as informações gravadas no servidor estão salvas. \nConfirma a exclusão dos registros de atividades de acordo com a data definida?");
                alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            // The deletion uses the stored limit date and the file-deletion switch
                            // as it is when doInBackground reads it.
                            TASKDeleteAtividadesAntigasAsyncTask = new DeleteAtividadesAntigasAsyncTask();
                            TASKDeleteAtividadesAntigasAsyncTask.execute();
                        }
                        catch(Exception ex)
                        {

                        }

                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });

                android.app.AlertDialog alert = alertDialog.create();
                alert.show();
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));
            }
        });
    }
    // endregion

    // region setupOpt_Group
    private void setupOpt_Group(View v)
    {
        // ID_TIPO_SCHEDULER is stored 1-based and segment positions are 0-based, so a stored "2"
        // selects position 1. A non-numeric setting makes parseInt throw NumberFormatException
        // here.
        Opt_Group_INDEX = Integer.parseInt(Setting.getItemByLabel(getContext(),"ID_TIPO_SCHEDULER"))-1;
        Opt_Group.setPosition(Opt_Group_INDEX);
        Opt_Group.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener()
        {
            @Override
            public void onClickedButton(int position) {
                // Saves the position plus one: position 0 is stored as "1", position 2 as "3".
                Opt_Group_INDEX = position+1;
                Setting.updateByLabel(getContext(),"ID_TIPO_SCHEDULER", Integer.toString(Opt_Group_INDEX));
            }
        });
    }
    // endregion

    // region backup
    private void backup()
    {
        try
        {
            Usuario usuario = Usuario.GetUsuarioAppDB(mContext);
            // The file name combines company and user codes: CD_EMPRESA 7 and COD_USUARIO 42 give
            // "jhix.log.e7.u42".
            String backupDBPath = "jhix.log.e"+usuario.CD_EMPRESA+".u"+usuario.COD_USUARIO;
            File sd = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File backupFile = new File(sd, backupDBPath);
            // createNewFile does nothing when the file exists. The FileOutputStream opened below
            // truncates it, so the copy replaces the old contents. deleteOnExit only marks the
            // file for removal when the VM exits.
            if(!backupFile.exists())
            {
                backupFile.createNewFile();
            }
            else
            {
                backupFile.deleteOnExit();
                backupFile.createNewFile();
            }

            // Copies the raw user.db file byte for byte in 1 KB chunks. read returns -1 at end of
            // file, which ends the loop.
            File currentDB = getActivity().getApplicationContext().getDatabasePath("user.db");
            InputStream is = new FileInputStream(currentDB);
            OutputStream os = new FileOutputStream(backupFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
            os.flush();

            os.close();
            is.close();

            // sendSuportEmail rebuilds the full path from this parent directory and the file name.
            String pathFile = backupFile.getParent();

            String ret = sendSuportEmail(pathFile,backupDBPath);

            // The toast shows either "Gerando email..." or the error text returned by
            // sendSuportEmail.
            Toast.makeText(mContext,ret,Toast.LENGTH_SHORT).show();

        } catch (IOException e)
        {
            // Only IOExceptions from creating or copying the file get here. The stack trace goes
            // into the app's log table through DBController.newLog, and a failure while logging is
            // ignored.
            e.printStackTrace();
            try
            {
                String exceptionAsString =  SystemUtils.getprintStackTrace(e);
                DBController controller = new DBController(mContext);
                controller.newLog(DateUtil.getStrSysDate(), "backup", exceptionAsString);
            }
            catch (Exception exx)
            {

            }
            Toast.makeText(mContext,"Ocorreu um erro ao tentar enviar email pelo seu dispositivo",Toast.LENGTH_SHORT).show();
        }
    }
    // endregion

    // region sendSuportEmail
    private String sendSuportEmail(String backupDBPath, String fileName)
    {
        // Returns a status string for the caller's toast instead of throwing. Failures are logged
        // and turned into a message.
        String ret = "";
        String helpContent = "";
        Usuario usuario = Usuario.GetUsuarioAppDB(mContext);

        try
        {
            // The device and version lines are optional. If gathering them throws, helpContent
            // stays empty and the email is still built.
            Pessoa_Device deviceInfo = new Pessoa_Device(usuario.CD_EMPRESA,usuario.COD_USUARIO);
            String versionDB = getResources().getString(R.string.versionDB);
            helpContent = "\n \n Dispositivo: "+deviceInfo.DEVICE_MODEL+"\n Usuário:     "+ usuario.NOME_USUARIO + " " +usuario.SOBRENOME_USUARIO+"\n Email:       "+ usuario.EMAIL+"\n VersãoAM:    "+deviceInfo.APP_VERSION+"\n VersãoOS:    "+deviceInfo.DEVICE_OS_VERSION+"\n VersãoDB:    "+versionDB+"\n \n ";
        } catch (Exception e) {

        }

        // The body starts with the user's name and a request to describe the problem, followed by
        // the device block.
        String text =  usuario.NOME_USUARIO + ", descreva o problema encontrado aqui e envie este email para o nosso suporte. Ele contém informações que ajudarão na resolução do problema." + helpContent;
        File fileLocation = new File(backupDBPath, fileName);
        Uri path = Uri.fromFile(fileLocation);
        int build = Build.VERSION.SDK_INT;
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        try
        {
            if (build < 30)
            {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // Restrict the chooser to email apps
                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                // The mailto selector limits resolution to email apps. The outer ACTION_SEND
                // intent still carries recipients, subject, body and attachment.
                selectorIntent.setData(Uri.parse("mailto:"));
                String to[] = {"suporte@app.example"};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Arquivo de Log para análise de suporte");
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                emailIntent.setSelector(selectorIntent);
                emailIntent.putExtra(Intent.EXTRA_STREAM, path);
                // If no email app resolves, nothing is started, but ret is still set to the
                // "Gerando email..." text below.
                if (emailIntent.resolveActivity(mContext.getPackageManager()) != null)
                    startActivity(emailIntent);
            }
            else
            {
                // From API 30 the file is shared as a content URI from FileProvider with read
                // permission, and a chooser is shown. The MIME type only labels the attachment;
                // the file is the database copy.
                emailIntent.setType("application/pdf");
                Uri uri = FileProvider.getUriForFile(mContext, "com.seldevik.auditoriamovel.provider",fileLocation);
                String[] to = {"suporte@app.example"};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Arquivo de Log para análise de suporte");
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(emailIntent, "Arquivo de Log para análise de suporte"));
            }
            ret = "Gerando email...";

        } catch (Exception e)
        {
            try
            {
                String exceptionAsString =  SystemUtils.getprintStackTrace(e);
                DBController controller = new DBController(mContext);
                controller.newLog(DateUtil.getStrSysDate(), "sendSuportEmail", exceptionAsString);
            }
            catch (Exception exx)
            {

            }
            // The exception message is appended for the user; its stack trace has already been
            // logged.
            ret = "Ocorreu um erro ao tentar enviar email pelo seu dispositivo: " + e.getMessage();
        }

        return ret;
    }
    // endregion

    //region ValidateUserLocal
    private Boolean ValidateUserLocal()
    {
        // Checks run in this order: empty email, empty password, email mismatch, then password
        // mismatch against the stored user. The first failure sets MessageRet and returns false,
        // so only one reason is reported.
        Usuario usuario = Usuario.GetUsuarioAppDB(mContext);
        String email = TxtEmail.getText().toString();
        String senha = TxtSenha.getText().toString();

        if (TextUtils.isEmpty(email))
        {
            MessageRet = getResources().getString(R.string.message_user_email_nao_informado);
            return false;
        }

        if (TextUtils.isEmpty(senha))
        {
            MessageRet = getResources().getString(R.string.message_user_senha_nao_informada);
            return false;
        }

        if (!usuario.EMAIL.equals(email))
        {
            MessageRet = "Email informado diferente do Email do Usuário da Aplicação.";
            return false;
        }

        if (!usuario.SENHA_USUARIO.equals(senha))
        {
            MessageRet = "Senha informada diferente da Senha do Usuário da Aplicação.";
            return false;
        }

        return true;
    }
    // endregion

    // region call_clear
    private void call_clear(View v)
    {
        // getWritableDatabase opens the database before clearUsuario runs, and close releases it
        // once the fields are reset.
        DBController controller = new DBController(getActivity());
        controller.getWritableDatabase();

        controller.clearUsuario();

        TxtEmail.setText("");
        TxtSenha.setText("");
        TxtQT_Registros.setText("");
        TxtDT_Sincronizacao.setText("");

        btn_sinc_parametros.setEnabled(false);

        controller.close();

        // Restarts at act_start with an empty "param" extra and finishes the hosting activity, so
        // Back cannot return to the cleared settings.
        Intent it = new Intent(getActivity(),act_start.class);
        it.putExtra("param","");
        startActivity(it);
        getActivity().finish();
    }
    // endregion

    // region call_clear_atividade
    private void call_clear_atividade(View v)
    {
        StatusCode status = new StatusCode();
        try
        {
            Swt_Excluir_Arquivos.isChecked();

            // Deletes synchronously through the one-argument DeleteAtividadesAntigas. CODE 0 shows
            // the success dialog and any other code shows status.MESSAGE. An exception becomes
            // code -1 with the exception's message.
            status = Atividade.DeleteAtividadesAntigas(getActivity());

            if(status.CODE ==0)
            {
                ShowAlertDialog.showAlertDialog(getContext(),"Aviso","Atividades e suas provas foram excluidas",true);
            }
            else
            {
                Log.i("status", Integer.toString(status.CODE));
                Log.i("MESSAGE", status.MESSAGE);

                ShowAlertDialog.showAlertDialog(getContext(),"Erro",status.MESSAGE,false);
            }
        }
        catch(Exception ex)
        {
            status.CODE = -1;
            status.MESSAGE = ex.getMessage();
            ShowAlertDialog.showAlertDialog(getContext(),"Erro",status.MESSAGE,false);
        }
    }
    // endregion

    // region enableTaskUI
    private void enableTaskUI()
    {
        // Re-enables the same buttons that disableTaskUI turns off. The backup button, the legacy
        // button and the switches are left alone by both.
        Progress_Bar.setVisibility(View.INVISIBLE);

        btn_sinc_parametros.setEnabled(true);
        btn_atualizar1.setEnabled(true);

        btn_atualizar2.setEnabled(true);
        btn_atualizar2v2.setEnabled(true);
        Btn_Perfil.setEnabled(true);
        Btn_Trocar.setEnabled(true);

        Btn_Clear_Atividade.setEnabled(true);
        BTN_DT_LIMITE_IMPORTACAO.setEnabled(true);
    }
    // endregion

    // region disableTaskUI
    private void disableTaskUI()
    {
        Progress_Bar.setVisibility(View.VISIBLE);
        btn_sinc_parametros.setEnabled(false);
        btn_atualizar1.setEnabled(false);
        btn_atualizar2.setEnabled(false);
        btn_atualizar2v2.setEnabled(false);
        Btn_Perfil.setEnabled(false);
        Btn_Trocar.setEnabled(false);
        // Starting a new job clears the interrupted flag, so the onResume warning stops once the
        // user repeats a job.
        didTaskInterrupted = false;

        Btn_Clear_Atividade.setEnabled(false);
        BTN_DT_LIMITE_IMPORTACAO.setEnabled(false);
    }
    // endregion

    // region cancelTaskAll
    private void cancelTaskAll()
    {
        // Each cancel has its own try because a task field is null until its button has been used,
        // and that NullPointerException must not skip the remaining cancels. cancel(true) also
        // interrupts the worker thread, and the task then gets onCancelled instead of
        // onPostExecute.
        try
        {
            TASKUpdateDatabaseAsyncTask.cancel(true);
        }
        catch(Exception ex)
        {

        }

        try
        {
            TASKUpdateAtividades30AsyncTask.cancel(true);
        }
        catch(Exception ex)
        {

        }

        try
        {
            TASKUpdateAtividadesTodasAsyncTask.cancel(true);
        }
        catch(Exception ex)
        {

        }
        try
        {
            TASKDeleteAtividadesAntigasAsyncTask.cancel(true);
        }
        catch(Exception ex)
        {

        }

        try
        {
            // The catch also covers requireNonNull throwing when the fragment is no longer
            // attached to an activity.
            LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(ondidDeleteAtividadesAntigas);
        }
        catch(Exception ex)
        {

        }
    }
    // endregion

    //region VerificaPerfilAsyncTask
    private class VerificaPerfilAsyncTask extends AsyncTask<Void, Void, String>
    {
        private VerificaPerfilAsyncTask()
        {

        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            disableTaskUI();
        }

        @Override
        protected String doInBackground(Void... param1)
        {
            String jresult = "";
            MessageRet = "";
            Usuario usuario = new Usuario();
            usuario.COD_USUARIO = "0";
            usuario.EMAIL = TxtEmail.getText().toString();
            usuario.SENHA_USUARIO = TxtSenha.getText().toString();

            // The request carries COD_USUARIO "0" and the typed email and password as JSON to the
            // getAUX13 service.
            String json = Usuario.toJSonString(usuario);
            try
            {
                jresult = SystemUtils.invokeJSONWS(json, "getAUX13");
                // Parse once so that an invalid server response is reported as an access error
                new Usuario();
                Usuario.toUsuario(jresult);
            }
            catch (Exception ex)
            {
                // jresult is appended so the raw server reply appears in the error dialog.
                MessageRet = "Erro de acesso ao servidor, tente mais tarde. Se o problema persistir, contate o administrador: " + jresult;
                return "NOK";
            }

            try
            {
                Usuario usuarioWeb = new Usuario();
                usuarioWeb = Usuario.toUsuario(jresult);

                // Authorization compares the typed password with the one the server returns for
                // that email.
                if (!usuario.SENHA_USUARIO.equals(usuarioWeb.SENHA_USUARIO))
                {
                    MessageRet = getResources().getString(R.string.message_user_nao_autorizado);
                    return "NOK";
                }
                // The server copy is saved locally before the active-status check, so a blocked
                // user's record is still updated.
                usuarioWeb.updateUsuarioAppDB(getContext(), usuarioWeb);

                // Only STATUS_ATIVO "A" passes; any other value reports the blocked-user message.
                if (!usuarioWeb.STATUS_ATIVO.equals("A"))
                {
                    MessageRet = getResources().getString(R.string.message_user_bloqueado);
                    return "NOK";
                }

                // On success the greeting uses the name returned by the server.
                MessageRet = getResources().getString(R.string.ola) + usuarioWeb.NOME_USUARIO;
            }
            catch (Exception ex)
            {
                MessageRet = "Erro de acesso ao servidor, tente mais tarde. Se o problema persistir, contate o administrador: " + ex.getMessage();
                return "NOK";
            }
            return "OK";
        }

        protected void onPostExecute(String paramResult)
        {
            // "NOK" shows MessageRet with the last argument false, and "OK" shows it with true.
            if (Objects.equals(paramResult, "NOK"))
            {
                ShowAlertDialog.showAlertDialog(getContext(),"Retorno",MessageRet,false);
            }
            else
            {
                ShowAlertDialog.showAlertDialog(getContext(),"Retorno",MessageRet,true);
            }

            Progress_Bar.setVisibility(View.INVISIBLE);
            super.onPostExecute(paramResult);
            enableTaskUI();
        }

        /**
         * After cancel, AsyncTask calls this on the UI thread instead of onPostExecute. Like the
         * other tasks' onCancelled, it restores the buttons, flags the interruption for onResume
         * and replaces the last-sync text with "Tarefa Cancelada".
         */
        protected void onCancelled()
        {
            super.onCancelled();
            this.cancel(true);
            enableTaskUI();
            didTaskInterrupted = true;
            TxtDT_Sincronizacao.setText("Tarefa Cancelada");
        }
    }
    //endregion

    //region UpdateDatabaseAsyncTask
    private class UpdateDatabaseAsyncTask extends AsyncTask<Void, Void, String>
    {
        private UpdateDatabaseAsyncTask()
        {

        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // A fresh status for each run keeps a previous run's code and message out of this one.
            status = new StatusCode();
            disableTaskUI();
        }

        protected String doInBackground(Void... param1)
        {
            DBIntegration dbINTEGRATION = new DBIntegration();
            ArrayList<Atividade> listAtividade = new ArrayList<>();
            DBController controller = new DBController(mContext);

            Usuario.GetUsuarioAppDB(mContext);
            try
            {
                // The first two steps fail fast. No connection, or a service check that does not
                // return "OK", gives code -1 with a ready message.
                if(!SystemUtils.isConnectedSilent(getContext()))
                {
                    status.CODE = -1;
                    status.MESSAGE = getContext().getResources().getString(R.string.message_no_connection_extended);
                    return "-1";
                }

                //Test if server is OK
                String message = DBIntegration.getServiceAvailable(getContext());
                if(!message.equals("OK"))
                {
                    status.CODE = -1;
                    status.MESSAGE = getContext().getResources().getString(R.string.message_service_unavailable);
                    return "-1";
                }

                // Parameters are synced first, then activities only if the parameters returned
                // CODE 0, and the sync time is written only after both succeed. Any non-zero code
                // skips the later steps.
                status = DBIntegration.setSynkParametrosOtimizado(getContext());

                if(status.CODE == 0)
                {
                    status = DBIntegration.setSynkAtividadeFromServer(getContext());
                }

                if(status.CODE == 0)
                {
                    String DT_SYSDATE = DBIntegration.getSysdateFromServer(getContext());
                    // An empty server time falls back to the device time, so DT_ULTIMA_ATUALIZACAO
                    // is still written.
                    if(DT_SYSDATE.equals(""))
                    {
                        DT_SYSDATE = DateUtil.getStrSysDate();
                    }

                    Setting.updateByLabel(getContext(),"DT_ULTIMA_ATUALIZACAO", DT_SYSDATE);
                }

                // Any failure becomes -1 with a prefixed message. Success returns "0", the only
                // value onPostExecute treats as success.
                if(status.CODE != 0)
                {
                    status.CODE = -1;
                    status.MESSAGE = "Erro na Sincronização dos Parâmetros. Erro: "+status.MESSAGE;
                    return "-1";
                }
                else
                {
                    return Integer.toString( status.CODE);
                }
            }
            catch (Exception ex)
            {
                // Logging the exception is best effort. The status is then replaced with the
                // generic error message.
                try
                {
                    String exceptionAsString =  SystemUtils.getprintStackTrace(ex);
                    DBController controllerAux = new DBController(mContext);
                    controllerAux.newLog(DateUtil.getStrSysDate(), "UpdateDatabaseAsyncTask", exceptionAsString);
                }
                catch (Exception exx)
                {

                }

                status = new StatusCode();
                status.CODE = -1;
                status.MESSAGE = getResources().getString(R.string.message_generic_error);
                return "-1";
            }
        }

        protected void onPostExecute(String paramResult)
        {
            super.onPostExecute(paramResult);

            if (Objects.equals(paramResult, "0"))
            {
                ShowAlertDialog.showAlertDialog(getContext(),"Retorno","Base de dados do dispositivo atualizada.",true);
            }
            else
            {
                // The prefix is added to whatever message doInBackground left, so a parameter-step
                // failure shows both "Erro no processo de integração" and "Erro na Sincronização
                // dos Parâmetros" before the original text.
                status.MESSAGE = "Erro no processo de integração. Verifique sua rede ou tente mais tarde. Erro: "+status.MESSAGE;
                ShowAlertDialog.showAlertDialog(getContext(),"Ops!",status.MESSAGE,false);
            }

            enableTaskUI();

            // Reloads the label from the setting, which doInBackground updates only on success.
            TxtDT_Sincronizacao.setText(Setting.getItemByLabel(getActivity(),"DT_ULTIMA_ATUALIZACAO"));
        }

        protected void onCancelled()
        {
            super.onCancelled();
            this.cancel(true);
            enableTaskUI();
            didTaskInterrupted = true;
            TxtDT_Sincronizacao.setText("Tarefa Cancelada");
        }
    }
    //endregion

    //region UpdateAtividades30AsyncTask
    private class UpdateAtividades30AsyncTask extends AsyncTask<Void, Void, String>
    {
        private UpdateAtividades30AsyncTask()
        {

        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            status = new StatusCode();
            disableTaskUI();
        }

        protected String doInBackground(Void... param1)
        {
            try
            {
                if(!SystemUtils.isConnectedSilent(getContext()))
                {
                    status.CODE = -1;
                    status.MESSAGE = getContext().getResources().getString(R.string.message_no_connection_extended);
                    return "-1";
                }

                //Test if server is OK
                String message = DBIntegration.getServiceAvailable(getContext());
                if(!message.equals("OK"))
                {
                    status.CODE = -1;
                    status.MESSAGE = getContext().getResources().getString(R.string.message_service_unavailable);
                    return "-1";
                }

                Usuario usuario = Usuario.GetUsuarioAppDB(getContext());
                // Clear is passed as true to every server fetch in the loop.
                Boolean Clear = true;

                // The parameter block asks for a date-based window. Dimensions start at "0" and
                // the end limits are "2040-12-31", year 2040, month 12.
                DTParamAudit dtParam = new DTParamAudit();
                dtParam.CD_EMPRESA = usuario.CD_EMPRESA;
                dtParam.CD_PESSOA = usuario.COD_USUARIO;

                dtParam.NM_ANO_INI = "2000";
                dtParam.NM_MES_INI = "01";
                dtParam.TYPE = "TYPE_POR_DATA";
                // The window starts 31 days before the device date, formatted by DateUtil.
                dtParam.DT_INICIAL = DateUtil.getStrSysDateAddDay(DateUtil.getStrSysDate(),-31);
                dtParam.DT_FINAL = "2040-12-31";
                dtParam.DC_DIMEN_1 = "0";
                dtParam.DC_DIMEN_2 = "0";
                dtParam.DC_DIMEN_3 = "0";
                dtParam.DC_DIMEN_4 = "0";
                dtParam.DC_DIMEN_5 = "0";
                dtParam.DC_DIMEN_6 = "0";
                dtParam.NM_ANO_FIM = "2040";
                dtParam.NM_MES_FIM = "12";

                String file_repository_path = DBIntegration.getFilePathEmpresa(getContext());

                // The local list is built from the same user and parameters. Which activities fall
                // inside the window is decided by Atividade.getListAtividade.
                ArrayList<Atividade> lst =  Atividade.getListAtividade(getContext(),usuario,dtParam);

                for(Atividade atividade:lst)
                {
                    // DC_DIMEN_1 is set to the current activity's code before each fetch, so every
                    // server call is keyed to one activity.
                    dtParam.DC_DIMEN_1 = atividade.CD_ATIVIDADE;
                    Atividade new_atividade = Atividade.getAtividade(getContext(),atividade.CD_ATIVIDADE);

                    // For a numeric code, the freshly read local copy is refreshed only when
                    // ID_STATUS is neither 1 nor 2: "3" is fetched, "1" is skipped. Non-numeric
                    // codes always go to the fetch below. A non-numeric ID_STATUS throws
                    // NumberFormatException, which the catch turns into the generic error.
                    if(Utility.isNumeric(new_atividade.CD_ATIVIDADE))
                    {
                        if (Integer.parseInt(new_atividade.ID_STATUS) != 1 && Integer.parseInt(new_atividade.ID_STATUS) != 2)
                        {
                            status = Atividade.getAtividadeFromServerV2(getContext(),usuario,dtParam,Clear,file_repository_path);
                            // The first non-zero code stops the loop and becomes the result, so
                            // later activities in the list are not refreshed.
                            if(status.CODE != 0)
                            {
                                return Integer.toString(status.CODE);
                            }
                        }

                        continue;
                    }

                    status = Atividade.getAtividadeFromServerV2(getContext(),usuario,dtParam,Clear,file_repository_path);
                    if(status.CODE != 0)
                    {
                        return Integer.toString(status.CODE);
                    }
                }

                // With an empty list no server call is made, and the result is the code of the
                // StatusCode created in onPreExecute.
                return Integer.toString( status.CODE);
            }
            catch (Exception ex)
            {
                try
                {
                    String exceptionAsString =  SystemUtils.getprintStackTrace(ex);
                    DBController controllerAux = new DBController(mContext);
                    controllerAux.newLog(DateUtil.getStrSysDate(), "UpdateAtividades30AsyncTask", exceptionAsString);
                }
                catch (Exception exx)
                {

                }

                status = new StatusCode();
                status.CODE = -1;
                status.MESSAGE = getResources().getString(R.string.message_generic_error);
                return Integer.toString( status.CODE);
            }
        }

        protected void onPostExecute(String paramResult)
        {
            super.onPostExecute(paramResult);

            if (Objects.equals(paramResult, "0"))
            {
                ShowAlertDialog.showAlertDialog(getContext(),"Retorno","Base de dados do dispositivo atualizada.",true);
            }
            else
            {
                if (Objects.equals(paramResult, "VERSAO_DESATUALIZADA"))
                {
                    ShowAlertDialog.showAlertDialog(getContext(),"Retorno","Versão do App desatualizada. Entre na loja e atualize o seu app.",false);
                }
                else
                {
                    status.MESSAGE = "Erro no processo de integração. Verifique sua rede ou tente mais tarde. Erro: "+status.MESSAGE;
                    ShowAlertDialog.showAlertDialog(getContext(),"Ops!",status.MESSAGE,false);
                }
            }

            enableTaskUI();
            TxtDT_Sincronizacao.setText(Setting.getItemByLabel(getActivity(),"DT_ULTIMA_ATUALIZACAO"));
        }

        protected void onCancelled()
        {
            super.onCancelled();
            this.cancel(true);
            enableTaskUI();
            didTaskInterrupted = true;
            TxtDT_Sincronizacao.setText("Tarefa Cancelada");
        }
    }
    //endregion

    //region UpdateAtividadesTodasAsyncTask
    private class UpdateAtividadesTodasAsyncTask extends AsyncTask<Void, Void, String>
    {
        private UpdateAtividadesTodasAsyncTask()
        {

        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            status = new StatusCode();
            disableTaskUI();
        }

        protected String doInBackground(Void... param1)
        {
            try
            {
                if(!SystemUtils.isConnectedSilent(getContext()))
                {
                    status.CODE = -1;
                    status.MESSAGE = getContext().getResources().getString(R.string.message_no_connection_extended);
                    return "-1";
                }

                //Test if server is OK
                String message = DBIntegration.getServiceAvailable(getContext());
                if(!message.equals("OK"))
                {
                    status.CODE = -1;
                    status.MESSAGE = getContext().getResources().getString(R.string.message_service_unavailable);
                    return "-1";
                }

                // QASetupLevel is set to "1" before the full integration and to "3" only after it
                // succeeds, so a failed or interrupted run leaves it at "1".
                Preference.setString(getContext(),"QASetupLevel","1");
                DBIntegration dbINTEGRATION = new DBIntegration();
                status = DBIntegration.setIntegracaoInicial3(getContext());

                if(status.CODE != 0)
                {
                    return Integer.toString( status.CODE);
                }
                else
                {
                    Preference.setString(getContext(),"QASetupLevel",Integer.toString(3));
                    String DT_SYSDATE = DBIntegration.getSysdateFromServer(getContext());
                    // dtSyncAtividadeToServer gets the server time exactly as returned, even when
                    // empty. This task does not write DT_ULTIMA_ATUALIZACAO, so the label reloaded
                    // in onPostExecute keeps its earlier value.
                    Preference.setString(getContext(),"dtSyncAtividadeToServer",DT_SYSDATE);
                }

                return Integer.toString( status.CODE);
            }
            catch (Exception ex)
            {
                try
                {
                    String exceptionAsString =  SystemUtils.getprintStackTrace(ex);
                    DBController controllerAux = new DBController(mContext);
                    controllerAux.newLog(DateUtil.getStrSysDate(), "UpdateAtividadesTodasAsyncTask", exceptionAsString);
                }
                catch (Exception exx)
                {

                }

                status = new StatusCode();
                status.CODE = -1;
                status.MESSAGE = getResources().getString(R.string.message_generic_error);
                return "-1";
            }
        }

        protected void onPostExecute(String paramResult)
        {
            super.onPostExecute(paramResult);

            if (Objects.equals(paramResult, "0"))
            {
                ShowAlertDialog.showAlertDialog(getContext(),"Retorno","Base de dados do dispositivo atualizada.",true);
            }
            else
            {
                status.MESSAGE = "Erro no processo de integração. Verifique sua rede ou tente mais tarde. Erro: "+status.MESSAGE;
                ShowAlertDialog.showAlertDialog(getContext(),"Ops!",status.MESSAGE,false);

            }

            enableTaskUI();

            TxtDT_Sincronizacao.setText(Setting.getItemByLabel(getActivity(),"DT_ULTIMA_ATUALIZACAO"));
        }

        protected void onCancelled()
        {
            super.onCancelled();
            this.cancel(true);
            enableTaskUI();
            didTaskInterrupted = true;
            TxtDT_Sincronizacao.setText("Tarefa Cancelada");
        }
    }
    //endregion

    //region UpdateAtividadesTodasAsyncTaskv2
    private class UpdateAtividadesTodasAsyncTaskv2 extends AsyncTask<Void, Void, String>
    {
        private UpdateAtividadesTodasAsyncTaskv2()
        {

        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            status = new StatusCode();
            disableTaskUI();
        }

        protected String doInBackground(Void... param1)
        {
            try
            {
                // Same flow as UpdateAtividadesTodasAsyncTask, but it calls setIntegracaoInicial4
                // and does not check the connection or the service first.
                Preference.setString(getContext(),"QASetupLevel","1");
                DBIntegration dbINTEGRATION = new DBIntegration();
                status = DBIntegration.setIntegracaoInicial4(getContext());

                if(status.CODE != 0)
                {
                    return Integer.toString( status.CODE);
                }
                else
                {
                    Preference.setString(getContext(),"QASetupLevel",Integer.toString(3));
                    String DT_SYSDATE = DBIntegration.getSysdateFromServer(getContext());
                    Preference.setString(getContext(),"dtSyncAtividadeToServer",DT_SYSDATE);
                }

                return Integer.toString( status.CODE);
            }
            catch (Exception ex)
            {
                try
                {
                    String exceptionAsString =  SystemUtils.getprintStackTrace(ex);
                    DBController controllerAux = new DBController(mContext);
                    // Logs under the tag "UpdateAtividadesTodasAsyncTask", so log rows from both
                    // full-sync variants carry the same name.
                    controllerAux.newLog(DateUtil.getStrSysDate(), "UpdateAtividadesTodasAsyncTask", exceptionAsString);
                }
                catch (Exception exx)
                {

                }

                status = new StatusCode();
                status.CODE = -1;
                status.MESSAGE = getResources().getString(R.string.message_generic_error);
                return "-1";
            }
        }

        protected void onPostExecute(String paramResult)
        {
            super.onPostExecute(paramResult);

            if (Objects.equals(paramResult, "0"))
            {
                ShowAlertDialog.showAlertDialog(getContext(),"Retorno","Base de dados do dispositivo atualizada.",true);
            }
            else
            {
                status.MESSAGE = "Erro no processo de integração. Verifique sua rede ou tente mais tarde. Erro: "+status.MESSAGE;
                ShowAlertDialog.showAlertDialog(getContext(),"Ops!",status.MESSAGE,false);

            }

            enableTaskUI();

            TxtDT_Sincronizacao.setText(Setting.getItemByLabel(getActivity(),"DT_ULTIMA_ATUALIZACAO"));
        }

        protected void onCancelled()
        {
            super.onCancelled();
            this.cancel(true);
            enableTaskUI();
            didTaskInterrupted = true;
            TxtDT_Sincronizacao.setText("Tarefa Cancelada");
        }
    }
    //endregion

    // region onFinishdialog_data
    @Override
    public void onFinishdialog_data(String dt_importacao)
    {
        // The field keeps the date as picked. The preference gets the datetime DateUtil builds
        // from that date at "00:00:00".
        DT_LIMITE_IMPORTACAO.setText(dt_importacao);
        String dtffx = DateUtil.DatetimeToDateStrSQLSERVER(dt_importacao+" "+"00:00:00");
        String dtnow =  DateUtil.getStrSysDate();

        // Whole days from the chosen midnight to now. A date 45 days back gives 45, which is 60 or
        // less and triggers the warning; 90 days back passes silently.
        int dias = (int) DateUtil.calculateDays(dtffx,dtnow);

        if(dias<=60)
        {
            Toast.makeText(mContext,"Cuidado com a Exclusão de Histórico menor do que 60 dias!",Toast.LENGTH_LONG).show();
        }

        // Saved even when the warning is shown, since the toast does not block. The deletion task
        // reads this preference.
        Preference.setString(mContext,"DtInclusaoAtividadesAntigasTeto",dtffx);
    }
    // endregion

    // region DeleteAtividadesAntigasAsyncTask
    private class DeleteAtividadesAntigasAsyncTask extends AsyncTask<Void, Void, String>
    {
        private DeleteAtividadesAntigasAsyncTask()
        {

        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            disableTaskUI();
            // Switches the bar to determinate mode so the receiver's percentages show.
            // onPostExecute switches it back to indeterminate for the other tasks.
            Progress_Bar.setIndeterminate(false);
            Progress_Bar.setVisibility(View.VISIBLE);

            try
            {
                // Registered before doInBackground starts, so no progress broadcast is missed. The
                // action is the fixed prefix followed by DeleteAtividadesAntigas_label.
                LocalBroadcastManager.getInstance(mContext).registerReceiver(
                        ondidDeleteAtividadesAntigas, new IntentFilter("com.seldevik.jhix."+DeleteAtividadesAntigas_label));
            }
            catch(Exception ex)
            {

            }
        }

        protected String doInBackground(Void... param1)
        {
            MessageRet = "";
            // Local alias of the fragment's context for the calls below.
            Context mContext = frag_setting.this.mContext;

            String dtLimiteImportacao = Preference.getString(mContext,"DtInclusaoAtividadesAntigasTeto");

            // With no stored limit nothing is deleted and "NOK" is returned, with MessageRet still
            // empty.
            if(dtLimiteImportacao.equals(""))
            {
                return "NOK";
            }

            ArrayList<Atividade> listAtividade =  Atividade.getAtividadesAntigasList(mContext,dtLimiteImportacao);

            if(listAtividade.size()>0)
            {
                // progress_total is set before the deletion starts because the receiver divides by
                // it.
                progress_total = listAtividade.size();
                // The switch maps to 1 (also delete files) or 0.
                int DeleteFiles = 0;
                if(Swt_Excluir_Arquivos.isChecked())
                {
                    DeleteFiles = 1;
                }

                // The label passed to the deletion routine matches the suffix of the action the
                // receiver listens on.
                String labelNotification = DeleteAtividadesAntigas_label;

                // Any non-zero code becomes "NOK", carrying the routine's message into MessageRet.
                status = Atividade.DeleteAtividadesAntigas(mContext,listAtividade, 0, DeleteFiles, labelNotification);

                if(status.CODE != 0)
                {
                    MessageRet = status.MESSAGE;
                    return "NOK";
                }
                else
                {
                    // Writes back the same date that was read at the start.
                    Preference.setString(mContext,"DtInclusaoAtividadesAntigasTeto",dtLimiteImportacao);
                    return "OK";
                }
            }
            else
            {
                // When nothing is older than the limit, the result counts as success and shows the
                // same dialog.
                return "OK";
            }
        }

        protected void onPostExecute(String paramResult)
        {
            super.onPostExecute(paramResult);

            if (Objects.equals(paramResult, "NOK"))
            {
                ShowAlertDialog.showAlertDialog(getContext(),"Retorno",MessageRet,false);
            }
            else
            {
                ShowAlertDialog.showAlertDialog(getContext(),"Retorno","Atividades Antigas excluídas deste dispositivo.",true);
            }

            // Restores indeterminate mode and hides the bar before the buttons come back.
            Progress_Bar.setIndeterminate(true);
            Progress_Bar.setVisibility(View.INVISIBLE);
            enableTaskUI();
            try
            {
                // Stops progress updates once the job is done. On the cancelled path,
                // cancelTaskAll, which issues the cancel from onPause, does the unregistering.
                LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(ondidDeleteAtividadesAntigas);
            }
            catch(Exception ex)
            {

            }
        }

        /**
         * Unlike onPostExecute, this path leaves the progress bar in determinate mode and leaves
         * receiver cleanup to cancelTaskAll.
         */
        protected void onCancelled()
        {
            super.onCancelled();
            this.cancel(true);
            enableTaskUI();
            didTaskInterrupted = true;
            TxtDT_Sincronizacao.setText("Tarefa Cancelada");
        }
    }
    // endregion

    // region registerReceivers
    private void registerReceivers()
    {

    }
    // endregion

    // region ondidDeleteAtividadesAntigas
    private int DeleteAtividadesAntigas_progress = 0;

    /**
     * Turns the "current_index" string extra into a percentage of progress_total.
     * LocalBroadcastManager delivers on the main thread, so the ProgressBar can be updated here
     * directly.
     */
    public BroadcastReceiver ondidDeleteAtividadesAntigas = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context mContext, Intent intent)
        {
            if (intent != null)
            {
                try
                {
                    String value = intent.getStringExtra("current_index");
                    DeleteAtividadesAntigas_progress = Integer.parseInt(value);

                    // Integer arithmetic truncates: index 50 of 200 gives 100*50/200 = 25, and 1
                    // of 3 gives 33. A missing or non-numeric extra, or progress_total 0, throws,
                    // and the catch skips that update.
                    int percent = 100*DeleteAtividadesAntigas_progress/progress_total;

                    Progress_Bar.setProgress(percent);
                }
                catch(Exception ex)
                {

                }
            }
        }
    };
    // endregion
    private int progress_total = 0;
}
