/*
 * Builds a new activity record from a form and sends it to the server. The user picks an auditor,
 * an audited person and a template, names the activity and sets two yes/no switches. When the
 * device is online, onViewCreated starts a chain of three background loads: auditors, then audited
 * people, then templates. Each later load starts from the previous one's onPostExecute, so a
 * failure at any step stops the chain and shows a generic error. The combo listeners copy the
 * chosen entries into ATIVIDADE_CORRENTE and the code fields, and Salvar then runs ValidaInsert,
 * GetRecordData and SalvarAsyncTask in that order on that shared record. After a successful save
 * the screen shows a result message and a button that resets the form for another entry.
 */
package com.seldevik.jhix.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_ativi_new;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.Pessoa_Processo;
import com.seldevik.jhix.data.PessoasParam;
import com.seldevik.jhix.data.Setting;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

/**
 * The fragment owns all form state in fields that the combo listeners, the load tasks and the save
 * task read and write. Background work touches only data fields, and each task's onPostExecute
 * applies the results to views on the UI thread.
 */
public class frag_atividade_new extends Fragment {

    /**
     * Set once in onViewCreated. The background tasks use it for the server and database calls,
     * because they run off the UI thread.
     */
    Context mContext;
    /**
     * Read from the local database before any setup. Its CD_EMPRESA scopes the person and template
     * queries, and its COD_USUARIO decides whether a saved activity is synced locally or reported
     * as delegated.
     */
    Usuario usuario;

    private ScrollView SV_MAIN;
    private LinearLayout LL_MAIN;
    private ProgressBar loading_spinner, sending_spinner;
    private TextView loading_text;
    private MaterialSpinner CBO_CD_PESSOA_AUDITOR, CBO_CD_PESSOA_AUDITADA, CBO_DC_ATIVIDADE_MODELO_LIST;
    private EditText DC_ATIVIDADE, DC_OBSERVACAO;
    private SwitchCompat SWT_ID_RUBRICA, SWT_ID_CICLICA;
    private Button BTN_SALVAR, BTN_NEW;

    /**
     * Holds the text shown after a save. Each load task clears it and stores an exception message
     * in it on failure.
     */
    private String MessageRet = "";
    /**
     * Only ever holds "0" in this class. GetRecordData copies it into the record before the save.
     */
    private String CD_ATIVIDADE = "0";
    /**
     * Both template codes stay 0 until a template is picked. ValidaInsert rejects 0, and
     * SalvarAsyncTask passes both codes to CreateAtividadeInterface.
     */
    private int CD_EMPRESA_TEMPLATE = 0;
    private int CD_ATIVIDADE_TEMPLATE = 0;

    /**
     * One shared parameter object that getPESSOAS_PARAM refills for every person query.
     */
    private PessoasParam PESSOAS_PARAM = new PessoasParam();
    /**
     * The record being built. The auditor and audited listeners fill the person and address fields
     * when a choice is made, and GetRecordData fills the rest just before saving.
     */
    private Atividade ATIVIDADE_CORRENTE = new Atividade();
    /**
     * Written by SalvarAsyncTask in the background and read in its onPostExecute for the result
     * message. After a successful create it holds the sync result, not the create result.
     */
    private StatusCode status = new StatusCode();

    /**
     * Server results behind the combos. Combo position p maps to list index p - 1, because
     * position 0 is the "Selecione" placeholder.
     */
    private ArrayList<Pessoa_Processo> AUDITOR_LIST;
    private ArrayList<Pessoa_Processo> AUDITADO_LIST;
    private ArrayList<Atividade> MODELO_LIST;

    /**
     * References are kept only so onPause and onDetach can cancel the tasks. Each one stays null
     * until its step of the chain is reached.
     */
    private LoadDataAsyncTask1 TASK_RUN1;
    private LoadDataAsyncTask2 TASK_RUN2;
    private LoadDataAsyncTask3 TASK_RUN3;
    private SalvarAsyncTask TASK_RUN4;

    /**
     * Code of the chosen person, where "0" means none has been picked yet. The listeners set these
     * codes, but newAtividade does not reset them.
     */
    private String CD_PESSOA_AUDITOR = "0";
    private String CD_PESSOA_AUDITADA = "0";


    /**
     * Resolves every view by id through the host activity's view hierarchy, applies the TextUtil
     * setup to the two text fields, and starts with both switches off and the sending spinner and
     * "new" button hidden. It must run before setupButtons and setupCombos, which use these
     * fields.
     */
    private void initializeUI() {

        SV_MAIN = getActivity().findViewById(R.id.SV_MAIN);
        LL_MAIN = getActivity().findViewById(R.id.LL_MAIN);
        loading_spinner = getActivity().findViewById(R.id.loading_spinner);
        loading_text = getActivity().findViewById(R.id.loading_text);

        CBO_CD_PESSOA_AUDITOR = getActivity().findViewById(R.id.CBO_CD_PESSOA_AUDITOR);
        CBO_CD_PESSOA_AUDITADA = getActivity().findViewById(R.id.CBO_CD_PESSOA_AUDITADA);
        CBO_DC_ATIVIDADE_MODELO_LIST = getActivity().findViewById(R.id.CBO_DC_ATIVIDADE_MODELO_LIST);

        DC_ATIVIDADE = getActivity().findViewById(R.id.DC_ATIVIDADE);
        DC_OBSERVACAO = getActivity().findViewById(R.id.DC_OBSERVACAO);

        SWT_ID_RUBRICA = getActivity().findViewById(R.id.SWT_ID_RUBRICA);
        SWT_ID_CICLICA = getActivity().findViewById(R.id.SWT_ID_CICLICA);

        BTN_SALVAR = getActivity().findViewById(R.id.BTN_SALVAR);
        BTN_NEW = getActivity().findViewById(R.id.BTN_NEW);
        sending_spinner = getActivity().findViewById(R.id.sending_spinner);

        TextUtil.setEditText_TEXT_OPEN(DC_ATIVIDADE);
        TextUtil.setEditText_TEXT_OPEN(DC_OBSERVACAO);

        SWT_ID_RUBRICA.setChecked(false);
        SWT_ID_CICLICA.setChecked(false);

        sending_spinner.setVisibility(View.INVISIBLE);
        BTN_NEW.setVisibility(View.INVISIBLE);

        SV_MAIN.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });

    }

    private void setupButtons() {
        BTN_SALVAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bounce plays first. When SystemUtils reports no connection, the click
                // returns without validating or saving.
                Button_bounce.Bounce(view);
                if (!SystemUtils.isConnected(getContext()))
                    return;
                Salvar();
            }
        });

        // The "new" button is visible only after a successful save. It calls newAtividade to reset
        // the form for another entry.
        BTN_NEW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newAtividade();
            }
        });
    }

    /**
     * Fills the shared filter with wide bounds: the user's company, codes 0 to 999999999, blank
     * name, email, document and phone filters, status "A", and a date range from 2001 to 2100.
     * Only ARRAY_PERFIL changes between calls. The same instance is returned each time, so a later
     * call overwrites the profile of an earlier one. This works because the load tasks run one
     * after another.
     */
    private PessoasParam getPESSOAS_PARAM(String arrayPerfil) {
        //Parâmetros de seleção
        PESSOAS_PARAM.CD_EMPRESA = usuario.CD_EMPRESA;
        PESSOAS_PARAM.CD_PESSOA_INICIAL = "0";
        PESSOAS_PARAM.CD_PESSOA_FINAL = "999999999";
        PESSOAS_PARAM.DC_NOME = "";
        PESSOAS_PARAM.DC_EMAIL = "";
        PESSOAS_PARAM.DC_CPF_CNPJ = "";
        PESSOAS_PARAM.DC_TELEFONE = "";
        PESSOAS_PARAM.ID_STATUS = "A";

        PESSOAS_PARAM.DT_30_DIAS = "2001-01-01"; // inicializa sem restrição de data
        PESSOAS_PARAM.DT_INICIAL = "2001-01-01"; // inicializa sem restrição de data
        PESSOAS_PARAM.DT_FINAL = "2100-12-31"; // inicializa sem restrição de data
        PESSOAS_PARAM.ARRAY_PERFIL = arrayPerfil;

        return PESSOAS_PARAM;
    }

    /**
     * Attaches selection listeners before any list is loaded. The listeners read AUDITOR_LIST,
     * AUDITADO_LIST and MODELO_LIST when a choice is made, so they use whatever the most recent
     * load stored. Each try covers only the listener registration.
     */
    private void setupCombos() {

        try {
            CBO_CD_PESSOA_AUDITOR.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner spinner, int position, long id, String item) {
                    try {
                        // Position 3 reads AUDITOR_LIST.get(2), the entry labelled "3 - name".
                        // Picking the placeholder asks for index -1, which throws and is
                        // swallowed, so the auditor chosen earlier stays in CD_PESSOA_AUDITOR and
                        // in the record.
                        Pessoa_Processo L_OBJECT = AUDITOR_LIST.get(position - 1);// subtrai 1 devido o seleione
                        // The code goes both to the field that ValidaInsert checks and to the
                        // record. SalvarAsyncTask compares the record's copy with the current
                        // user.
                        CD_PESSOA_AUDITOR = L_OBJECT.CD_PESSOA;
                        ATIVIDADE_CORRENTE.CD_EMPRESA_AUDITOR = L_OBJECT.CD_EMPRESA;
                        ATIVIDADE_CORRENTE.CD_PESSOA_AUDITOR = L_OBJECT.CD_PESSOA;

                    } catch (Exception e) {
                    }
                }
            });

            CBO_CD_PESSOA_AUDITOR.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                @Override
                public void onNothingSelected(MaterialSpinner spinner) {
                }
            });
        } catch (Exception e) {
            ShowAlertDialog.showAlertDialog(getContext(), "Erro", e.getMessage(), false);
        }


        try {
            CBO_CD_PESSOA_AUDITADA.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner spinner, int position, long id, String item) {
                    try {
                        Pessoa_Processo L_OBJECT = AUDITADO_LIST.get(position - 1);// subtrai 1 devido o seleione
                        // The number and complement are appended after ", " only when each is not
                        // an empty string. For example, "Rua A" with number "10" and complement ""
                        // gives "Rua A, 10".
                        String DC_ENDERECO_COMPLETO = L_OBJECT.DC_ENDERECO;
                        if (!"".equals(L_OBJECT.DC_NUMERO)) {
                            DC_ENDERECO_COMPLETO = DC_ENDERECO_COMPLETO + ", " + L_OBJECT.DC_NUMERO;
                        }
                        if (!"".equals(L_OBJECT.DC_COMPLEMENTO)) {
                            DC_ENDERECO_COMPLETO = DC_ENDERECO_COMPLETO + ", " + L_OBJECT.DC_COMPLEMENTO;
                        }

                        // These details travel inside the record to CreateAtividadeInterface, so
                        // picking another audited person overwrites all of them at once.
                        CD_PESSOA_AUDITADA = L_OBJECT.CD_PESSOA;
                        ATIVIDADE_CORRENTE.CD_EMPRESA_AUDITADA = L_OBJECT.CD_EMPRESA;
                        ATIVIDADE_CORRENTE.CD_PESSOA_AUDITADA = L_OBJECT.CD_PESSOA;
                        ATIVIDADE_CORRENTE.DC_NOME_AUDITADA = L_OBJECT.DC_NOME_COMPLETO;
                        ATIVIDADE_CORRENTE.DC_ENDERECO = DC_ENDERECO_COMPLETO;
                        ATIVIDADE_CORRENTE.DC_BAIRRO = L_OBJECT.DC_BAIRRO;
                        ATIVIDADE_CORRENTE.DC_CIDADE = L_OBJECT.DC_CIDADE;
                        ATIVIDADE_CORRENTE.DC_UF = L_OBJECT.DC_UF;
                        ATIVIDADE_CORRENTE.DC_TELEFONE = L_OBJECT.DC_TELEFONE_FORMATADO;
                        ATIVIDADE_CORRENTE.DC_LATITUDE = L_OBJECT.DC_LATITUDE;
                        ATIVIDADE_CORRENTE.DC_LONGITUDE = L_OBJECT.DC_LONGITUDE;

                    } catch (Exception e) {
                    }
                }
            });

            CBO_CD_PESSOA_AUDITADA.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                @Override
                public void onNothingSelected(MaterialSpinner spinner) {
                }
            });
        } catch (Exception e) {
            ShowAlertDialog.showAlertDialog(getContext(), "Erro", e.getMessage(), false);
        }


        try {
            CBO_DC_ATIVIDADE_MODELO_LIST.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner spinner, int position, long id, String item) {
                    try {
                        // Uses the same position - 1 mapping. The placeholder throws and leaves
                        // the earlier template codes unchanged.
                        Atividade L_OBJECT = MODELO_LIST.get(position - 1);// subtrai 1 devido o seleione

                        // CD_EMPRESA_TEMPLATE is assigned first. If the second parse fails, the
                        // exception is swallowed and only the company code has changed. The
                        // template's name is copied into DC_ATIVIDADE, where the user can still
                        // edit it, and GetRecordData reads the edited text.
                        CD_EMPRESA_TEMPLATE = Integer.parseInt(L_OBJECT.CD_EMPRESA);
                        CD_ATIVIDADE_TEMPLATE = Integer.parseInt(L_OBJECT.CD_ATIVIDADE);
                        DC_ATIVIDADE.setText(L_OBJECT.DC_ATIVIDADE);

                        // Both switches are cleared first, so a template without "S" turns them
                        // off instead of keeping the previous template's state. Only an exact "S"
                        // turns a switch on.
                        SWT_ID_CICLICA.setChecked(false);
                        SWT_ID_RUBRICA.setChecked(false);

                        if(L_OBJECT.ID_CICLICA.equals("S")){ SWT_ID_CICLICA.setChecked(true); }
                        if(L_OBJECT.ID_RUBRICA.equals("S")){ SWT_ID_RUBRICA.setChecked(true); }


                    } catch (Exception e) {
                    }
                }
            });

            CBO_DC_ATIVIDADE_MODELO_LIST.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                @Override
                public void onNothingSelected(MaterialSpinner spinner) {
                }
            });
        } catch (Exception e) {
            ShowAlertDialog.showAlertDialog(getContext(), "Erro", e.getMessage(), false);
        }


    }


    /**
     * Validation must pass before anything else runs. GetRecordData completes the record on the UI
     * thread, and only then does the task start, so the background code reads a finished record.
     */
    private void Salvar() {
        if (ValidaInsert() == false) {
            return;
        }

        GetRecordData();

        TASK_RUN4 = new SalvarAsyncTask();
        TASK_RUN4.execute();

    }
    /**
     * Creates the activity on the server, and syncs it locally when the current user is the
     * auditor. It returns the status code as text, and only "0" counts as success.
     */
    private class SalvarAsyncTask
            extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh status keeps a previous save's result from being read if this run fails
            // early.
            status = new StatusCode();
            // Hides the form and shows the progress text and sending spinner while the request
            // runs.
            LL_MAIN.setVisibility(View.INVISIBLE);
            loading_spinner.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            loading_text.setText("Salvando Atividade.Aguarde...");
            sending_spinner.setVisibility(View.VISIBLE);

            // VERIFICA SE EXISTE NECESSIDADE DE ALTERAR O MODO DE SINCRONIZAÇÃO DE  DADOS PARA O ITEM DE MENU NOVA ATIVIDADE
            if (CD_EMPRESA_TEMPLATE == 1) {
                // When the chosen template's company code is 1, the setting
                // ID_TIPO_GET_NEW_ATIVIDADE is set to "2" unless it already holds "2", and a toast
                // tells the user. This runs on the UI thread before the create request.
                if (!Setting.getItemByLabel(mContext, "ID_TIPO_GET_NEW_ATIVIDADE").equals("2")) {
                    Setting.updateByLabel(getContext(), "ID_TIPO_GET_NEW_ATIVIDADE", "2");
                    Toast.makeText(mContext, "Modo de Sincronização alterado para Completo.", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected String doInBackground(Void... voids) {

            try {
                // Any nonzero CODE counts as a failure. It is logged and returned as text, so a
                // code of 5 returns "5". The user and auditor codes are then compared as integers,
                // so "012" and "12" match.
                status = Atividade.CreateAtividadeInterface(mContext, ATIVIDADE_CORRENTE, CD_EMPRESA_TEMPLATE, CD_ATIVIDADE_TEMPLATE);

                if (status.CODE != 0) {
                    Log.i("status", Integer.toString(status.CODE));
                    Log.i("MESSAGE", status.MESSAGE);
                    return Integer.toString(status.CODE);
                }

                // se criado para o usuário corrente, faz o getNovos para sincronizar na lista local
                if (Integer.parseInt(usuario.COD_USUARIO) == Integer.parseInt(ATIVIDADE_CORRENTE.CD_PESSOA_AUDITOR)) {
                    // The activity now exists on the server, so a failed sync still returns "0": the
                    // form is not offered again, where a retry would create it twice. status keeps
                    // the sync's result for the message.
                    status = DBIntegration.getNovosProntuarios(mContext);
                    return "0";
                }

            } catch (Exception e) {
                // Any exception is reported as code -1 with the exception's message, which the
                // failure alert then shows. This includes a NumberFormatException from that
                // integer comparison.
                status = new StatusCode();
                status.CODE = -1;
                status.MESSAGE = e.getMessage();
                return Integer.toString(status.CODE);
            }

            // Reached only when the auditor is another user. status still holds the successful
            // create, so this returns "0". For example, with user 12 and auditor 15 the sync is
            // skipped and the activity is reported as delegated.
            return Integer.toString(status.CODE);
        }

        @Override
        protected void onPostExecute(String result) {

            // The result is the status code as text, and only "0" counts as success. If the create
            // succeeds but the sync that follows fails, the message says so.
            if (result.equals("0")) {

                // This repeats the integer comparison, which already succeeded in the background.
                // There are three outcomes: synced, created but not synced with the sync's error
                // text, or delegated to another member.
                if (Integer.parseInt(usuario.COD_USUARIO) == Integer.parseInt(ATIVIDADE_CORRENTE.CD_PESSOA_AUDITOR))
                    MessageRet = status.CODE == 0 ? "Atividade criada e sincronizada com sucesso."
                            : "Atividade criada, mas não sincronizada. Sincronize mais tarde em Minhas Atividades. Erro: " + status.MESSAGE;
                else
                    MessageRet = "Atividade criada e delegada para outro membro da equipe.";

                // On success the form stays hidden, and the message and the "new" button take its
                // place.
                LL_MAIN.setVisibility(View.INVISIBLE);
                loading_spinner.setVisibility(View.INVISIBLE);
                loading_text.setVisibility(View.VISIBLE);
                loading_text.setText(MessageRet);
                BTN_NEW.setVisibility(View.VISIBLE);
                sending_spinner.setVisibility(View.INVISIBLE);

                // desseleciona todas as opções do menu
                ((act_ativi_new) getActivity()).DeselectOptionAll();

            } else {
                // On failure the form is shown again with the values entered, so the user can
                // retry. The alert appends status.MESSAGE.
                LL_MAIN.setVisibility(View.VISIBLE);
                loading_spinner.setVisibility(View.INVISIBLE);
                loading_text.setVisibility(View.INVISIBLE);
                loading_text.setText(MessageRet);
                sending_spinner.setVisibility(View.INVISIBLE);
                BTN_NEW.setVisibility(View.INVISIBLE);

                ShowAlertDialog.showAlertDialog(getContext(), "Ops!", "Algo saiu errado. Verifique sua rede ou detalhes na seguinte mensagem de retorno: " + status.MESSAGE, false);
            }

            super.onPostExecute(result);

        }
    }

    /**
     * Runs its checks in order, and the first that fails shows a warning and returns false. The
     * combo index checks back up the code checks: newAtividade puts the combos on index 0 without
     * clearing the codes, so a reset form still holding earlier codes is rejected. A name of only
     * spaces passes, because only an empty one fails. An exception returns false without any
     * dialog.
     */
    private Boolean ValidaInsert() {

        try {

            if (CD_PESSOA_AUDITOR.equals("0")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Selecione um Auditor.", false);
                return false;
            }

            if (CD_PESSOA_AUDITADA.equals("0")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Selecione um Auditado.", false);
                return false;
            }

            // A template whose company code parses to 0 is rejected here, just as if no template
            // had been picked.
            if (CD_EMPRESA_TEMPLATE == 0) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Selecione um Modelo de Auditoria", false);
                return false;
            }

            if (CD_ATIVIDADE_TEMPLATE == 0) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Selecione um Modelo de Auditoria", false);
                return false;
            }

            if (CBO_CD_PESSOA_AUDITOR.getSelectedIndex() <= 0) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Selecione um Auditor.", false);
                return false;
            }

            if (CBO_CD_PESSOA_AUDITADA.getSelectedIndex() <= 0) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Selecione um Auditado.", false);
                return false;
            }

            if (CBO_DC_ATIVIDADE_MODELO_LIST.getSelectedIndex() <= 0) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Selecione um Modelo de Auditoria", false);
                return false;
            }

            if(DC_ATIVIDADE.getText().toString().length()==0) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe um nome para a Atividade.", false);
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Copies the typed text and the switches into the record and sets the fixed values for a new
     * entry. It runs after validation and right before the task, so any edits made after picking a
     * template are included.
     */
    private void GetRecordData() {

        // The inclusion time comes from the device clock in local time, in the form "yyyy-MM-dd
        // HH:mm:ss".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String dtInclusao = sdf.format(cal.getTime());

        ATIVIDADE_CORRENTE.CD_EMPRESA = usuario.CD_EMPRESA;
        ATIVIDADE_CORRENTE.CD_ATIVIDADE = CD_ATIVIDADE;
        ATIVIDADE_CORRENTE.DC_ATIVIDADE = DC_ATIVIDADE.getText().toString();
        ATIVIDADE_CORRENTE.DC_OBSERVACAO = DC_OBSERVACAO.getText().toString();

        // A new record starts with status "0", and its three later dates get the DateUtil
        // placeholder.
        ATIVIDADE_CORRENTE.ID_STATUS = "0";
        ATIVIDADE_CORRENTE.DT_INCLUSAO = dtInclusao;

        ATIVIDADE_CORRENTE.DT_DIRECIONADO = DateUtil.DateTimeInicialNull();
        ATIVIDADE_CORRENTE.DT_EXECUCAO = DateUtil.DateTimeInicialNull();
        ATIVIDADE_CORRENTE.DT_REJEICAO = DateUtil.DateTimeInicialNull();

        // The switches map to "S" or "N", the same letters the template listener reads to set
        // them.
        if (SWT_ID_RUBRICA.isChecked()) {
            ATIVIDADE_CORRENTE.ID_RUBRICA = "S";
        } else {
            ATIVIDADE_CORRENTE.ID_RUBRICA = "N";
        }

        if (SWT_ID_CICLICA.isChecked()) {
            ATIVIDADE_CORRENTE.ID_CICLICA = "S";
        } else {
            ATIVIDADE_CORRENTE.ID_CICLICA = "N";
        }

        // The verified coordinates start blank, apart from the audited person's coordinates copied
        // by the listener.
        ATIVIDADE_CORRENTE.DC_LATITUDE_VERIFICADA = "";
        ATIVIDADE_CORRENTE.DC_LONGITUDE_VERIFICADA = "";


    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_atividade_new, container, false);

    }

    /**
     * The order matters: the context and user come first, because the UI setup and queries depend
     * on them. Views are resolved before buttons and combos are wired. Then either the offline
     * message is shown or the load chain starts.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mContext = getContext();

        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Must come before any query, because getPESSOAS_PARAM and the template load read
        // usuario.CD_EMPRESA.
        usuario = Usuario.GetUsuarioAppDB(mContext);

        initializeUI();
        setupButtons();
        setupCombos();

        // When offline the form stays hidden behind the message and no load task starts, so every
        // TASK_RUN field stays null.
        if (!SystemUtils.isConnected(getContext())) {
            LL_MAIN.setVisibility(View.INVISIBLE);
            loading_spinner.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            loading_text.setText("Esta função requer conexão com a internet. \n  Corrija o problema e tente novamente.");

        } else { // CASO TENHA INTERNET, PROSSEGUE A EXECUÇÃO A PARTIR DAQUI

            TASK_RUN1 = new LoadDataAsyncTask1();
            TASK_RUN1.execute();
        }
    }

    /**
     * Adds nothing to the bundle beyond what the base class stores, so the loaded lists and the
     * current choices are not written to it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each task may still be null if the chain never reached it; the try swallows that. A task
        // cancelled mid-chain never calls onPostExecute, so the later tasks are not started.
        try {
            TASK_RUN1.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASK_RUN2.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASK_RUN3.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASK_RUN4.cancel(true);
        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause that the user comes back from lets the load or the save finish; only a screen
        // that is closing cancels them here.
        if (!requireActivity().isFinishing()) return;
        try {
            TASK_RUN1.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASK_RUN2.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASK_RUN3.cancel(true);
        } catch (Exception e) {
        }
        try {
            TASK_RUN4.cancel(true);
        } catch (Exception e) {
        }
    }

    /**
     * Each time the fragment resumes, the host activity is asked to check the app version. The
     * cast requires the host to be act_ativi_new, and requireNonNull throws if the fragment is
     * detached.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Verifica se existe atualizações para o APP
        ((act_ativi_new) Objects.requireNonNull(getActivity())).checkVersionApp();

    }

    private void teste() {
        try {

            AUDITOR_LIST = Pessoa_Processo.GetClienteListFromServer(mContext, getPESSOAS_PARAM("2,3,7"), "TYPE_AUDITOR");

            ArrayList<String> resultList = new ArrayList<>();

            resultList.add("Selecione");

            for (int i = 0; i < AUDITOR_LIST.size(); i++) {
                Pessoa_Processo L_OBJECT = AUDITOR_LIST.get(i);

                resultList.add((i + 1) + " - " + L_OBJECT.DC_NOME_COMPLETO);

            }

            CBO_CD_PESSOA_AUDITOR.setItems(resultList);

            CBO_CD_PESSOA_AUDITOR.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner spinner, int position, long id, String item) {
                    try {
                        Pessoa_Processo L_OBJECT = AUDITOR_LIST.get(position - 1);// subtrai 1 devido o seleione
                        CD_PESSOA_AUDITOR = L_OBJECT.CD_PESSOA;
                        ATIVIDADE_CORRENTE.CD_EMPRESA_AUDITOR = L_OBJECT.CD_EMPRESA;
                        ATIVIDADE_CORRENTE.CD_PESSOA_AUDITOR = L_OBJECT.CD_PESSOA;

                    } catch (Exception e) {
                    }
                }
            });

            CBO_CD_PESSOA_AUDITOR.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                @Override
                public void onNothingSelected(MaterialSpinner spinner) {
                }
            });

            CBO_CD_PESSOA_AUDITOR.setSelectedIndex(0);

        } catch (Exception e) {
            ShowAlertDialog.showAlertDialog(getContext(), "Erro", e.getMessage(), false);
        }


        try {

            AUDITADO_LIST = Pessoa_Processo.GetClienteListFromServer(mContext, getPESSOAS_PARAM("5,6"), "TYPE_AUDITADO");

            ArrayList<String> resultList = new ArrayList<>();

            resultList.add("Selecione");

            for (int i = 0; i < AUDITADO_LIST.size(); i++) {
                Pessoa_Processo L_OBJECT = AUDITADO_LIST.get(i);

                resultList.add((i + 1) + " - " + L_OBJECT.DC_NOME_COMPLETO);

            }

            CBO_CD_PESSOA_AUDITADA.setItems(resultList);

            CBO_CD_PESSOA_AUDITADA.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner spinner, int position, long id, String item) {
                    try {
                        Pessoa_Processo L_OBJECT = AUDITADO_LIST.get(position - 1);// subtrai 1 devido o seleione
                        CD_PESSOA_AUDITADA = L_OBJECT.CD_PESSOA;
                        ATIVIDADE_CORRENTE.CD_EMPRESA_AUDITADA = L_OBJECT.CD_EMPRESA;
                        ATIVIDADE_CORRENTE.CD_PESSOA_AUDITADA = L_OBJECT.CD_PESSOA;
                        ATIVIDADE_CORRENTE.DC_NOME_AUDITADA = L_OBJECT.DC_NOME_COMPLETO;
                        ATIVIDADE_CORRENTE.DC_ENDERECO = L_OBJECT.DC_ENDERECO;
                        ATIVIDADE_CORRENTE.DC_BAIRRO = L_OBJECT.DC_BAIRRO;
                        ATIVIDADE_CORRENTE.DC_CIDADE = L_OBJECT.DC_CIDADE;
                        ATIVIDADE_CORRENTE.DC_UF = L_OBJECT.DC_UF;
                        ATIVIDADE_CORRENTE.DC_TELEFONE = L_OBJECT.DC_TELEFONE_FORMATADO;
                        ATIVIDADE_CORRENTE.DC_LATITUDE = L_OBJECT.DC_LATITUDE;
                        ATIVIDADE_CORRENTE.DC_LONGITUDE = L_OBJECT.DC_LONGITUDE;

                    } catch (Exception e) {
                    }
                }
            });

            CBO_CD_PESSOA_AUDITADA.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                @Override
                public void onNothingSelected(MaterialSpinner spinner) {
                }
            });

            CBO_CD_PESSOA_AUDITADA.setSelectedIndex(0);

        } catch (Exception e) {
            ShowAlertDialog.showAlertDialog(getContext(), "Erro", e.getMessage(), false);
        }

        try {

            int CD_EMPRESA = Integer.parseInt(usuario.CD_EMPRESA);
            int ID_TEMPLATE = 1; // Templates

            MODELO_LIST = Atividade.GetTemplateListFromServer(mContext, CD_EMPRESA, ID_TEMPLATE);

            ArrayList<String> resultList = new ArrayList<>();

            resultList.add("Selecione");

            for (int i = 0; i < MODELO_LIST.size(); i++) {
                Atividade L_OBJECT = MODELO_LIST.get(i);

                resultList.add((i + 1) + " - " + L_OBJECT.DC_ATIVIDADE);

            }

            CBO_DC_ATIVIDADE_MODELO_LIST.setItems(resultList);

            CBO_DC_ATIVIDADE_MODELO_LIST.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner spinner, int position, long id, String item) {
                    try {
                        Atividade L_OBJECT = MODELO_LIST.get(position - 1);// subtrai 1 devido o seleione

                        CD_EMPRESA_TEMPLATE = Integer.parseInt(L_OBJECT.CD_EMPRESA);
                        CD_ATIVIDADE_TEMPLATE = Integer.parseInt(L_OBJECT.CD_ATIVIDADE);


                        SWT_ID_CICLICA.setChecked(false);
                        SWT_ID_RUBRICA.setChecked(false);

                        if(L_OBJECT.ID_CICLICA.equals("S")){ SWT_ID_CICLICA.setChecked(true); }
                        if(L_OBJECT.ID_RUBRICA.equals("S")){ SWT_ID_RUBRICA.setChecked(true); }


                    } catch (Exception e) {
                    }
                }
            });

            CBO_DC_ATIVIDADE_MODELO_LIST.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                @Override
                public void onNothingSelected(MaterialSpinner spinner) {
                }
            });

            CBO_DC_ATIVIDADE_MODELO_LIST.setSelectedIndex(0);

        } catch (Exception e) {
            ShowAlertDialog.showAlertDialog(getContext(), "Erro", e.getMessage(), false);
        }

    }

    /**
     * Returns the screen to an empty form without reloading any list. The codes, the template
     * codes and ATIVIDADE_CORRENTE keep their earlier values until a new choice overwrites them.
     * ValidaInsert's index checks make the user pick again before the next save.
     */
    private void newAtividade() {
        // Habilita a tela
        LL_MAIN.setVisibility(View.VISIBLE);
        // GONE is used here where the other paths use INVISIBLE, so these views also give up their
        // layout space.
        loading_spinner.setVisibility(View.GONE);
        loading_text.setVisibility(View.GONE);
        sending_spinner.setVisibility(View.GONE);
        BTN_NEW.setVisibility(View.GONE);

        // Configura valores padrões
        SWT_ID_RUBRICA.setChecked(false);
        SWT_ID_CICLICA.setChecked(false);
        DC_ATIVIDADE.setText("");
        DC_OBSERVACAO.setText("");

        // Volta todos os combos para a opção "Selecione"
        CBO_CD_PESSOA_AUDITOR.setSelectedIndex(0);
        CBO_CD_PESSOA_AUDITADA.setSelectedIndex(0);
        CBO_DC_ATIVIDADE_MODELO_LIST.setSelectedIndex(0);
    }

    /**
     * The last step of the load chain. It loads the template list for the user's company and, on
     * success, finally shows the form.
     */
    private class LoadDataAsyncTask3
            extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the same loading layout as the other two load tasks, so the form stays hidden
            // for the whole chain.
            LL_MAIN.setVisibility(View.INVISIBLE);
            loading_spinner.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            sending_spinner.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {

            MessageRet = "";

            try {

                // A non-numeric company code throws here and ends the task with "NOK".
                int CD_EMPRESA = Integer.parseInt(usuario.CD_EMPRESA);
                int ID_TEMPLATE = 1; // Templates

                MODELO_LIST = Atividade.GetTemplateListFromServer(mContext, CD_EMPRESA, ID_TEMPLATE);

                // Same rule as the auditor list: the list is cleared, with the placeholder
                // first.
                resultListMODELO_LIST.clear();
                resultListMODELO_LIST.add("Selecione");

                for (int i = 0; i < MODELO_LIST.size(); i++) {
                    Atividade
                            L_OBJECT = MODELO_LIST.get(i);

                    // Labels are numbered from 1, so the first template, i = 0, appears as "1 -
                    // name" at combo position 1.
                    resultListMODELO_LIST.add((i + 1) + " - " + L_OBJECT.DC_ATIVIDADE);

                }

                } catch (Exception e) {
                MessageRet = e.getMessage();
                return "NOK";
            }

            return "OK";

        }

        @Override
        protected void onPostExecute(String result) {

            // On "NOK" the alert and the screen show the generic resource text, not MessageRet.
            // The form stays hidden and the host's menu options are deselected.
            if (Objects.equals(result, "NOK")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Retorno", getResources().getString(R.string.message_generic_error), false);

                LL_MAIN.setVisibility(View.INVISIBLE);
                loading_spinner.setVisibility(View.INVISIBLE);
                loading_text.setVisibility(View.VISIBLE);
                loading_text.setText(getResources().getString(R.string.message_generic_error));

                // desseleciona todas as opções do menu
                ((act_ativi_new) getActivity()).DeselectOptionAll();

            } else {
                // Index 0 puts the combo on the placeholder. Only this task makes the form
                // visible, because it finishes the chain.
                CBO_DC_ATIVIDADE_MODELO_LIST.setItems(resultListMODELO_LIST);
                CBO_DC_ATIVIDADE_MODELO_LIST.setSelectedIndex(0);

                LL_MAIN.setVisibility(View.VISIBLE);
                loading_spinner.setVisibility(View.INVISIBLE);
                loading_text.setVisibility(View.INVISIBLE);
            }

            super.onPostExecute(result);

            // Runs on both outcomes, after the visibility changes.
            SV_MAIN.smoothScrollTo(0,0);
        }
    }
    /**
     * Template labels built in the background and handed to the combo in onPostExecute.
     */
    ArrayList<String> resultListMODELO_LIST = new ArrayList<>();
    /**
     * The second step of the load chain. It loads the audited people by profile string and, on
     * success, fills their combo and starts the template load.
     */
    private class LoadDataAsyncTask2
            extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LL_MAIN.setVisibility(View.INVISIBLE);
            loading_spinner.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            sending_spinner.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {

            MessageRet = "";

            try {

                AUDITADO_LIST = Pessoa_Processo.GetClienteListFromServer(mContext, getPESSOAS_PARAM("5,6"), "TYPE_AUDITADO");

                // Cleared on every run so the placeholder stays at index 0 and each label lines up
                // with AUDITADO_LIST at position - 1.
                resultListPESSOA_AUDITADA.clear();
                resultListPESSOA_AUDITADA.add("Selecione");

                for (int i = 0; i < AUDITADO_LIST.size(); i++) {
                    Pessoa_Processo L_OBJECT = AUDITADO_LIST.get(i);

                    resultListPESSOA_AUDITADA.add((i + 1) + " - " + L_OBJECT.DC_NOME_COMPLETO);

                }

                } catch (Exception e) {
                MessageRet = e.getMessage();
                return "NOK";
            }

            return "OK";

        }

        @Override
        protected void onPostExecute(String result) {

            // A failure here stops the chain, so the template list is never requested.
            if (Objects.equals(result, "NOK")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Retorno", getResources().getString(R.string.message_generic_error), false);

                LL_MAIN.setVisibility(View.INVISIBLE);
                loading_spinner.setVisibility(View.INVISIBLE);
                loading_text.setVisibility(View.VISIBLE);
                loading_text.setText(getResources().getString(R.string.message_generic_error));

                // desseleciona todas as opções do menu
                ((act_ativi_new) getActivity()).DeselectOptionAll();

            } else {
                CBO_CD_PESSOA_AUDITADA.setItems(resultListPESSOA_AUDITADA);
                CBO_CD_PESSOA_AUDITADA.setSelectedIndex(0);

                // Started only on success, so templates load only after both person lists have
                // loaded.
                TASK_RUN3 = new LoadDataAsyncTask3();
                TASK_RUN3.execute();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Person labels built in the background by LoadDataAsyncTask2 and LoadDataAsyncTask1 and
     * applied to the combos in their onPostExecute.
     */
    ArrayList<String> resultListPESSOA_AUDITADA = new ArrayList<>();
    ArrayList<String> resultListPESSOA_AUDITOR = new ArrayList<>();
    /**
     * The first step of the load chain, started from onViewCreated. It loads the auditors by
     * profile string and, on success, fills their combo and starts LoadDataAsyncTask2.
     */
    private class LoadDataAsyncTask1
            extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LL_MAIN.setVisibility(View.INVISIBLE);
            loading_spinner.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            sending_spinner.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {

            MessageRet = "";

            try {

                // The profile string goes into ARRAY_PERFIL through the shared filter, and
                // "TYPE_AUDITOR" is passed as the third argument.
                AUDITOR_LIST = Pessoa_Processo.GetClienteListFromServer(mContext, getPESSOAS_PARAM("2,3,7"), "TYPE_AUDITOR");

                // The list is a field, so it is cleared before each run. "Selecione" is added
                // first so that index 0 stays the placeholder the listeners subtract.
                resultListPESSOA_AUDITOR.clear();
                resultListPESSOA_AUDITOR.add("Selecione");

                for (int i = 0; i < AUDITOR_LIST.size(); i++) {
                    Pessoa_Processo L_OBJECT = AUDITOR_LIST.get(i);

                    resultListPESSOA_AUDITOR.add((i + 1) + " - " + L_OBJECT.DC_NOME_COMPLETO);

                }
                } catch (Exception e) {
                MessageRet = e.getMessage();
                return "NOK";
            }

            return "OK";

        }

        @Override
        protected void onPostExecute(String result) {

            // A failure here stops the chain before the audited and template lists are requested.
            if (Objects.equals(result, "NOK")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Retorno", getResources().getString(R.string.message_generic_error), false);

                LL_MAIN.setVisibility(View.INVISIBLE);
                loading_spinner.setVisibility(View.INVISIBLE);
                loading_text.setVisibility(View.VISIBLE);
                loading_text.setText(getResources().getString(R.string.message_generic_error));

                // desseleciona todas as opções do menu
                ((act_ativi_new) getActivity()).DeselectOptionAll();

            } else {
                // The combo gets its items before the next task starts, so the auditor list is
                // already usable while the later lists load.
                CBO_CD_PESSOA_AUDITOR.setItems(resultListPESSOA_AUDITOR);
                CBO_CD_PESSOA_AUDITOR.setSelectedIndex(0);

                TASK_RUN2 = new LoadDataAsyncTask2();
                TASK_RUN2.execute();
            }

            super.onPostExecute(result);
        }
    }

}
