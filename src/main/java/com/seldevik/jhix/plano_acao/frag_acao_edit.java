/*
 * Screen fragment that creates, edits, deletes or converts a comment into one task record
 * (Atividade_Acao) of an action plan. onCreateView copies the argument bundle into string fields,
 * and onViewCreated runs LoadData, which loads or builds wAtividade_Acao, binds the views, fills
 * them, applies the read-only rules and fills the person spinner, in that order. The delete and
 * update buttons go through verifica and then setAction, which saves wAtividade_Acao locally and
 * starts UpdateDataOnServerAsyncTask. After a successful send that task replaces this screen with
 * frag_acao_list. wAtividade_Acao, found_acao, seqFieldDate and TASK are the state these steps
 * share.
 */
package com.seldevik.jhix.plano_acao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Acao;
import com.seldevik.jhix.data.Atividade_Indicador_Comentario;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.Pessoa_Processo;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.fragment.dialog_data;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.TextUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements the dialog_data listener interface: onFinishdialog_data writes the picked date into
 * whichever of the three date fields seqFieldDate points at.
 */
public class frag_acao_edit extends Fragment implements com.seldevik.jhix.fragment.dialog_data.dialog_dataListener {

    /**
     * Set from getActivity in onCreateView and passed to every data call below, so it is null
     * before the view is created.
     */
    Context ctx;
    private View mContentView;
    /**
     * Which date field opened the picker: 1 start, 2 end, 3 limit, and 0 before any click;
     * onFinishdialog_data sends any value other than 1 or 2 to the limit field.
     */
    int seqFieldDate = 0;
    /**
     * True only when getAcao loaded a stored task (its CD_EMPRESA parses above zero); when false,
     * setAction takes class and indicator from the arguments.
     */
    boolean found_acao = false;

    /**
     * Identifiers read from the fragment arguments; each keeps the text "0" when the key is absent
     * or reading fails.
     */
    private String CD_EMPRESA = "0";
    private String CD_ATIVIDADE = "0";
    private String CD_CLASSE = "0";
    private String CD_INDICADOR = "0";
    private String CD_PESSOA = "0";
    private String UID_ACAO = "0";
    private String UID_COMENTARIO = "0";
    /**
     * NEW, SELECT or CONVERT; it picks the action bar title, hides the delete button for NEW and
     * CONVERT, and for CONVERT makes getAcao prefill from a comment. Any other value gets the
     * conversion title.
     */
    private String SCOPE = "NEW";
    /**
     * Working copy of the task: built by getAcao, shown by ShowData, overwritten from the form by
     * verifica and setAction, edited by the spinner listener and sent by the async task.
     */
    private Atividade_Acao wAtividade_Acao = new Atividade_Acao();

    private LinearLayout LL_INFORME_READONLY;

    // Controles na pagina
    private MaterialSpinner CBO_CD_PESSOA_AUDITOR;
    private EditText DC_ACAO;
    private EditText DC_OBSERVACAO;
    private EditText DT_INICIAL;
    private EditText DT_FINAL;
    private EditText DT_LIMITE;

    private EditText CD_ACAO_ORDER;
    private EditText VL_PERCENTUAL;

    private Button BTN_EXCLUIR, BTN_ATUALIZAR;
    private Button BTN_DT_INICIAL_CLEAR, BTN_DT_FINAL_CLEAR, BTN_DT_LIMITE_CLEAR;
    private ProgressBar loading_spinner;

    /**
     * Persons shown in the spinner; spinner position p maps to list index p - 1 because position 0
     * is the "Selecione" placeholder.
     */
    private ArrayList<Pessoa_Processo> AUDITOR_LIST;

    public frag_acao_edit() {
        // Required empty public constructor
    }


    public static frag_acao_edit newInstance() {
        return new frag_acao_edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_acao_edit, container, false);
        ctx = getActivity();
        mContentView = view;

        // permitAll switches off StrictMode detection for this thread, so data calls made from the
        // UI thread later in this fragment are not reported by StrictMode.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Arguments are optional; without a bundle every identifier stays "0" and SCOPE stays NEW.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            try {
                // getString with a default returns "0" when the key is missing; the catch keeps
                // the same default if reading fails for any other reason.
                CD_EMPRESA = bundle.getString("CD_EMPRESA", "0");
            } catch (Exception e) {
                CD_EMPRESA = "0";
            }

            try {
                CD_ATIVIDADE = bundle.getString("CD_ATIVIDADE", "0");
            } catch (Exception e) {
                CD_ATIVIDADE = "0";
            }

            try {
                CD_CLASSE = bundle.getString("CD_CLASSE", "0");
            } catch (Exception e) {
                CD_CLASSE = "0";
            }

            try {
                CD_INDICADOR = bundle.getString("CD_INDICADOR", "0");
            } catch (Exception e) {
                CD_INDICADOR = "0";
            }

            try {
                CD_PESSOA = bundle.getString("CD_PESSOA", "0");
            } catch (Exception e) {
                CD_PESSOA = "0";
            }

            try {
                UID_ACAO = bundle.getString("UID_ACAO", "0");
            } catch (Exception e) {
                UID_ACAO = "0";
            }

            try {
                UID_COMENTARIO = bundle.getString("UID_COMENTARIO", "0");
            } catch (Exception e) {
                UID_COMENTARIO = "0";
            }

            try {
                SCOPE = bundle.getString("SCOPE", "NEW");
            } catch (Exception e) {
                SCOPE = "NEW";
            }
        }


        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts all loading once onCreateView has stored the inflated view and the argument
        // values that LoadData depends on.
        LoadData();
    }

    @Override
    public void onFinishdialog_data(String inputField) {
        // Routes the picker result by the field recorded when the picker was opened: 1 start, 2
        // end, anything else the limit field.
        if (seqFieldDate == 1) {
            DT_INICIAL.setText(inputField);
        } else if (seqFieldDate == 2) {
            DT_FINAL.setText(inputField);
        } else {
            DT_LIMITE.setText(inputField);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // TASK stays null until setAction starts a send, so the catch also absorbs the exception
        // when nothing was started; cancel(true) may interrupt a send in progress.
        try {
            TASK.cancel(true);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            TASK.cancel(true);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        // Hides the progress indicator on every resume; any failure here is ignored so resuming
        // cannot crash on it.
        try {
            loading_spinner.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
        super.onResume();
    }

    /**
     * Order matters: getAcao must fill wAtividade_Acao and initializeUI must bind the views before
     * ShowData, DefineReadOnly and setupCombos read them. setupCombos runs last so its
     * preselection uses the CD_PESSOA left by getAcao. onActivityResult reruns this whole
     * sequence.
     */
    public void LoadData() {

        getAcao();

        initializeUI();

        setupButtons();

        String x = ShowData();

        // Any result other than "OK" shows the generic error and stops here, before the fields,
        // read-only rules and spinner are set up.
        if (!x.equals("OK")) {
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", getResources().getString(R.string.message_generic_error), false);
            return;
        }

        setupEditText();

        DefineReadOnly();

        setPessoa();

        setupCombos();

        // A SELECT screen is titled with the task's own title; NEW and every other scope get fixed
        // titles.
        if (SCOPE.equals("NEW")) {
            Objects.requireNonNull(((act_ativi_pda_main) Objects.requireNonNull(getActivity())).getSupportActionBar()).setTitle("Nova Tarefa");
        } else if (SCOPE.equals("SELECT")) {
            Objects.requireNonNull(((act_ativi_pda_main) Objects.requireNonNull(getActivity())).getSupportActionBar()).setTitle(wAtividade_Acao.DC_ACAO);
        } else {
            Objects.requireNonNull(((act_ativi_pda_main) Objects.requireNonNull(getActivity())).getSupportActionBar()).setTitle("Converter em Tarefa");
        }
    }

    /**
     * Fills wAtividade_Acao either from the stored task for this company, plan and UID_ACAO, or
     * with defaults for a new one, and sets found_acao to say which.
     */
    private void getAcao() {

        int dblTemp = 0;

        wAtividade_Acao = Atividade_Acao.Get(ctx, CD_EMPRESA, CD_ATIVIDADE, UID_ACAO);

        found_acao = false;
        // Example: CD_EMPRESA "3" parses to 3 and marks the task found; "0" stays 0, and empty,
        // null or non-numeric text throws into the catch and also gives 0, so the task is treated
        // as new.
        try {
            dblTemp = Integer.parseInt(wAtividade_Acao.CD_EMPRESA);
        } catch (Exception e) {
            dblTemp = 0;
        }

        if (dblTemp > 0) {
            found_acao = true;
        }

        if (!found_acao) {
            wAtividade_Acao.CD_EMPRESA = CD_EMPRESA;
            wAtividade_Acao.CD_ATIVIDADE = CD_ATIVIDADE;

            // A new task gets a fresh UID_ACAO here, and every later setAction on this screen
            // writes under that same id.
            wAtividade_Acao.UID_ACAO = Atividade_Acao.GenerateID();
            wAtividade_Acao.UID_COMENTARIO = UID_COMENTARIO;

            wAtividade_Acao.CD_CLASSE = "0";
            wAtividade_Acao.CD_INDICADOR = "0";
            wAtividade_Acao.CD_PESSOA = CD_PESSOA;
            wAtividade_Acao.DC_ACAO = "";
            wAtividade_Acao.DC_OBSERVACAO = "";
            wAtividade_Acao.CD_ACAO_ORDER = "0";
            wAtividade_Acao.VL_PERCENTUAL = "0";
            // All four dates start as the DateTimeInicialNull placeholder, which ShowData detects
            // with isDateTimeInicialNull and shows as an empty field.
            wAtividade_Acao.DT_INICIAL = DateUtil.clearT(DateUtil.DateTimeInicialNull());
            wAtividade_Acao.DT_FINAL = DateUtil.clearT(DateUtil.DateTimeInicialNull());
            wAtividade_Acao.DT_LIMITE = DateUtil.clearT(DateUtil.DateTimeInicialNull());
            wAtividade_Acao.DT_ATUALIZACAO = DateUtil.clearT(DateUtil.DateTimeInicialNull());
            wAtividade_Acao.ID_EXCLUIDO = "0";

            // CONVERT copies description, person, comment id, class and indicator from the comment
            // named by UID_COMENTARIO; the title stays empty for the user to fill in.
            if (SCOPE.equals("CONVERT")) {
                // Obter informacoes do comentario

                Atividade_Indicador_Comentario xItem = Atividade_Indicador_Comentario.Get(ctx, CD_EMPRESA, CD_ATIVIDADE, UID_COMENTARIO);

                wAtividade_Acao.DC_OBSERVACAO = xItem.DC_COMENTARIO;
                wAtividade_Acao.CD_PESSOA = xItem.CD_PESSOA;
                wAtividade_Acao.UID_COMENTARIO = xItem.UID_COMENTARIO;
                wAtividade_Acao.CD_CLASSE = xItem.CD_CLASSE;
                wAtividade_Acao.CD_INDICADOR = xItem.CD_INDICADOR;

            }
        }
    }

    /**
     * Returns true, after copying the form into wAtividade_Acao, only when the checks pass. Only
     * SALVAR runs the checks; any other action such as EXCLUIR goes straight to the copy and
     * returns true. Each failed check shows one warning and returns false at once, so the user
     * sees only the first problem.
     */
    private Boolean verifica(String typeAction) {

        // Fetched on every call but read only by the check against the plan's start date further
        // down.
        Atividade_Pda xAtividade = Atividade_Pda.getAtividade(ctx, CD_EMPRESA, CD_ATIVIDADE, 0);

        Boolean result = false;

        if (typeAction.equals("SALVAR")) {

            // Position 0 is the "Selecione" placeholder, so an index of 0 or less means no person
            // was chosen.
            if (CBO_CD_PESSOA_AUDITOR.getSelectedIndex() <= 0) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe quem será o recurso.", result);
                return result;
            }

            if (DC_ACAO.getText().toString().equals("")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Necessário informar o título da tarefa.", result);
                return result;
            }

            if (DC_OBSERVACAO.getText().toString().equals("")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe uma descrição.", result);
                return result;
            }

            if (DT_INICIAL.getText().toString().equals("")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe a Data de Ínicio.", result);
                return result;
            }

            if (DT_FINAL.getText().toString().equals("")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe a Data de Término.", result);
                return result;
            }

            if (DT_LIMITE.getText().toString().equals("")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe a Data Limite.", result);
                return result;
            }

            // An empty order field is rejected; the message explains that 0 keeps ordering by
            // start date, so 0 is the value to enter for no precedence.
            if (CD_ACAO_ORDER.getText().toString().equals("")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "A precedência das tarefas sobrepõe a ordem das tarefas pela Data de Início. Zero mantêm a ordenação pela Data de Início.", result);
                return result;
            }

            if (VL_PERCENTUAL.getText().toString().equals("")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o Progresso. Zero se não tiver iniciado.", result);
                return result;
            }

            // Start must not come after end: the check fails when calculateDays from start to end
            // gives zero or less and the two texts differ, so identical start and end texts always
            // pass whatever the count.
            if ((int) DateUtil.calculateDays(DateUtil.DatetimeToDateStrSQLSERVER(DT_INICIAL.getText().toString() + " 00:00:00"), DateUtil.DatetimeToDateStrSQLSERVER(DT_FINAL.getText().toString() + " 00:00:00")) <= 0) {
                if (!DT_INICIAL.getText().toString().equals(DT_FINAL.getText().toString())) {
                    ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Data de Início não pode ser maior que a Data de Término.", result);
                    return result;
                }
            }

            // Same rule between end and limit: identical texts pass, otherwise a count of zero or
            // less from end to limit is rejected.
            if ((int) DateUtil.calculateDays(DateUtil.DatetimeToDateStrSQLSERVER(DT_FINAL.getText().toString() + " 00:00:00"), DateUtil.DatetimeToDateStrSQLSERVER(DT_LIMITE.getText().toString() + " 00:00:00")) <= 0) {
                if (!DT_FINAL.getText().toString().equals(DT_LIMITE.getText().toString())) {
                    ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Data de Término não pode ser maior que a Data Limite.", result);
                    return result;
                }
            }


            // The task's start is compared with the plan's DT_INCLUSAO; matching date-only forms
            // pass, otherwise a count of zero or less from plan inclusion to task start is
            // rejected.
            if ((int) DateUtil.calculateDays(xAtividade.DT_INCLUSAO, DateUtil.DatetimeToDateStrSQLSERVER(DT_INICIAL.getText().toString() + " 00:00:00")) <= 0) {
                if (!DateUtil.getStrDateOnly(xAtividade.DT_INCLUSAO).equals(DateUtil.getStrDateOnly(DateUtil.DatetimeToDateStrSQLSERVER(DT_INICIAL.getText().toString() + " 00:00:00"))) ) {
                    ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "A Data de Início da Tarefa não pode ser menor que a Data de Início do Plano de Ação.", result);
                    return result;
                }
            }

            // Inclusive range: 0 and 100 pass, while -1 or 100.5 are rejected.
            if (Double.parseDouble(VL_PERCENTUAL.getText().toString()) < 0 || Double.parseDouble(VL_PERCENTUAL.getText().toString()) > 100) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "O Percentual de Progresso deve estar entre 0 e 100.", result);
                return result;
            }

        }

        wAtividade_Acao.DC_ACAO = DC_ACAO.getText().toString();
        wAtividade_Acao.DC_OBSERVACAO = DC_OBSERVACAO.getText().toString();
        wAtividade_Acao.CD_ACAO_ORDER = CD_ACAO_ORDER.getText().toString();

        wAtividade_Acao.DT_INICIAL = DateUtil.DatetimeToDateStrSQLSERVER(DT_INICIAL.getText().toString() + " 00:00:00");
        wAtividade_Acao.DT_FINAL = DateUtil.DatetimeToDateStrSQLSERVER(DT_FINAL.getText().toString() + " 00:00:00");
        wAtividade_Acao.DT_LIMITE = DateUtil.DatetimeToDateStrSQLSERVER(DT_LIMITE.getText().toString() + " 00:00:00");

        // Progress is stored as a whole number: "55.7" parses to 55.7, the cast gives 55 and "%d"
        // formats "55"; an empty field keeps the previous value.
        wAtividade_Acao.VL_PERCENTUAL = VL_PERCENTUAL.getText().toString().equals("") ? wAtividade_Acao.VL_PERCENTUAL : String.format(Locale.getDefault(), "%d", (int) Double.parseDouble(VL_PERCENTUAL.getText().toString()));
        wAtividade_Acao.ID_EXCLUIDO = "0";

        result = true;

        return result;


    }

    /**
     * Copies the form into wAtividade_Acao, stamps DT_ATUALIZACAO with the system date, marks
     * deletion for EXCLUIR, saves locally and, only when that save returns CODE 0, starts the
     * server send.
     */
    private void setAction(String acao) {

        // Math.min caps the cut at the text length: a 150-character title keeps its first 100, a
        // 40-character title is kept whole; the description is capped the same way at 2000.
        wAtividade_Acao.DC_ACAO = DC_ACAO.getText().toString().substring(0, Math.min(100, DC_ACAO.getText().toString().length()));
        wAtividade_Acao.DC_OBSERVACAO = DC_OBSERVACAO.getText().toString().substring(0, Math.min(2000, DC_OBSERVACAO.getText().toString().length()));
        wAtividade_Acao.CD_ACAO_ORDER = CD_ACAO_ORDER.getText().toString();

        // The fields hold date-only text; appending midnight gives the full date-time that
        // DatetimeToDateStrSQLSERVER converts, the same form verifica compares.
        wAtividade_Acao.DT_INICIAL = DateUtil.DatetimeToDateStrSQLSERVER(DT_INICIAL.getText().toString() + " 00:00:00");
        wAtividade_Acao.DT_FINAL = DateUtil.DatetimeToDateStrSQLSERVER(DT_FINAL.getText().toString() + " 00:00:00");
        wAtividade_Acao.DT_LIMITE = DateUtil.DatetimeToDateStrSQLSERVER(DT_LIMITE.getText().toString() + " 00:00:00");

        wAtividade_Acao.VL_PERCENTUAL = VL_PERCENTUAL.getText().toString().equals("") ? wAtividade_Acao.VL_PERCENTUAL : String.format(Locale.getDefault(), "%d", (int) Double.parseDouble(VL_PERCENTUAL.getText().toString()));

        wAtividade_Acao.DT_ATUALIZACAO = DateUtil.getStrSysDate();
        wAtividade_Acao.ID_EXCLUIDO = "0";

        // For a task not found in storage the argument class and indicator are written here, after
        // any values getAcao copied from a comment, so the arguments win.
        if (!found_acao) {
            wAtividade_Acao.CD_CLASSE = CD_CLASSE;
            wAtividade_Acao.CD_INDICADOR = CD_INDICADOR;
        }

        // Deletion saves the same record with ID_EXCLUIDO set to 1 rather than removing it, and
        // that flagged record is what gets sent.
        if (acao.equals("EXCLUIR")) {
            wAtividade_Acao.ID_EXCLUIDO = "1";
        }

        StatusCode x = Atividade_Acao.SetAtividade_Acao(ctx, wAtividade_Acao);

        // The toast appears as soon as the send starts; the server outcome is reported later by
        // onPostExecute.
        if (x.CODE == 0) {
            // Envia a tarefa ao servidor

            TASK = new UpdateDataOnServerAsyncTask();
            // Each save replaces TASK with a new instance, so onPause and onDestroy cancel only
            // the latest send.
            TASK.execute();

            Toast.makeText(ctx, "Tarefa Atualizada.", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(ctx, "Erro.", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Clears every field, then refills it from wAtividade_Acao; dates are shown as date-only text
     * and placeholder dates are left blank.
     */
    public String ShowData() {
        String RET = "OK";

        String strDateIni = "", strDateFin = "", strDateLimit = "";

        DC_ACAO.setText("");
        DC_OBSERVACAO.setText("");
        DT_INICIAL.setText("");
        DT_FINAL.setText("");
        DT_LIMITE.setText("");

        CD_ACAO_ORDER.setText("");
        VL_PERCENTUAL.setText("");

        DC_ACAO.setText(wAtividade_Acao.DC_ACAO);
        DC_OBSERVACAO.setText(wAtividade_Acao.DC_OBSERVACAO);

        CD_ACAO_ORDER.setText(wAtividade_Acao.CD_ACAO_ORDER);
        // VL_PERCENTUAL must hold numeric text here: the "0" default of a new task shows as "0", a
        // stored "42.9" as "42".
        VL_PERCENTUAL.setText(String.format(Locale.getDefault(), "%d", (int) Double.parseDouble(wAtividade_Acao.VL_PERCENTUAL)));


        try {
            // Placeholder or unconvertible dates leave the field blank; for end and limit a
            // placeholder is also replaced by "" in the working copy, and conversion errors are
            // swallowed.
            if (!DateUtil.isDateTimeInicialNull(wAtividade_Acao.DT_INICIAL)) {
                strDateIni = DateUtil.getStrDateOnly(DateUtil.DatetimeToDateStr(wAtividade_Acao.DT_INICIAL));
            }
        } catch (Exception e) {
        }

        try {
            if (!DateUtil.isDateTimeInicialNull(wAtividade_Acao.DT_FINAL)) {
                strDateFin = DateUtil.getStrDateOnly(DateUtil.DatetimeToDateStr(wAtividade_Acao.DT_FINAL));
            } else {
                wAtividade_Acao.DT_FINAL = "";
            }
        } catch (Exception e) {
        }

        try {
            if (!DateUtil.isDateTimeInicialNull(wAtividade_Acao.DT_LIMITE)) {
                strDateLimit = DateUtil.getStrDateOnly(DateUtil.DatetimeToDateStr(wAtividade_Acao.DT_LIMITE));
            } else {
                wAtividade_Acao.DT_LIMITE = "";
            }
        } catch (Exception e) {
        }

        DT_INICIAL.setText(strDateIni);
        DT_FINAL.setText(strDateFin);
        DT_LIMITE.setText(strDateLimit);

        // Loading is finished once the fields are filled, so the progress indicator is hidden
        // here.
        loading_spinner.setVisibility(View.GONE);

        return RET;
    }

    // Suporte
    private void initializeUI() {
        LL_INFORME_READONLY = mContentView.findViewById(R.id.LL_INFORME_READONLY);
        CBO_CD_PESSOA_AUDITOR = mContentView.findViewById(R.id.CBO_CD_PESSOA_AUDITOR);
        DC_ACAO = mContentView.findViewById(R.id.DC_ACAO);
        DC_OBSERVACAO = mContentView.findViewById(R.id.DC_OBSERVACAO);
        DT_INICIAL = mContentView.findViewById(R.id.DT_INICIAL);
        DT_FINAL = mContentView.findViewById(R.id.DT_FINAL);
        DT_LIMITE = mContentView.findViewById(R.id.DT_LIMITE);
        CD_ACAO_ORDER = mContentView.findViewById(R.id.CD_ACAO_ORDER);
        VL_PERCENTUAL = mContentView.findViewById(R.id.VL_PERCENTUAL);
        BTN_EXCLUIR = mContentView.findViewById(R.id.BTN_EXCLUIR);
        BTN_ATUALIZAR = mContentView.findViewById(R.id.BTN_ATUALIZAR);
        loading_spinner = mContentView.findViewById(R.id.loading_spinner);
        BTN_DT_INICIAL_CLEAR = mContentView.findViewById(R.id.BTN_DT_INICIAL_CLEAR);
        BTN_DT_FINAL_CLEAR = mContentView.findViewById(R.id.BTN_DT_FINAL_CLEAR);
        BTN_DT_LIMITE_CLEAR = mContentView.findViewById(R.id.BTN_DT_LIMITE_CLEAR);
    }

    /**
     * Decides editability from the plan, not the task: a plan with ID_STATUS 2 or more is
     * read-only for everyone, and an open plan is editable only by its auditor; delete is also
     * hidden for new and converted tasks.
     */
    private void DefineReadOnly() {

        BTN_EXCLUIR.setVisibility(View.VISIBLE);
        BTN_ATUALIZAR.setVisibility(View.VISIBLE);

        if (SCOPE.equals("NEW") || SCOPE.equals("CONVERT")) {
            BTN_EXCLUIR.setVisibility(View.GONE);
        }

        boolean liberado = false;

        // parseInt is applied to the user's COD_USUARIO, the plan's CD_PESSOA_AUDITOR and
        // ID_STATUS, so each must be integer text.
        Atividade wAtividade = Atividade.getAtividade(ctx, CD_ATIVIDADE);

        final Boolean isAuditor = Integer.parseInt(Usuario.GetUsuarioAppDB(ctx).COD_USUARIO) == Integer.parseInt(wAtividade.CD_PESSOA_AUDITOR);

        // Example: status 0 or 1 leaves the plan open; 2 or higher locks the form.
        if (Integer.parseInt(wAtividade.ID_STATUS) < 2) {
            liberado = true;
        }

        if (!liberado) {
            // Locked form: the notice panel is shown, the keyboard is kept from appearing, the
            // action and clear buttons are hidden and the date and spinner click listeners are
            // removed.
            LL_INFORME_READONLY.setVisibility(View.VISIBLE);
            TextUtil.disableSoftInputFromAppearing(DC_ACAO);
            TextUtil.disableSoftInputFromAppearing(DC_OBSERVACAO);
            TextUtil.disableSoftInputFromAppearing(DT_INICIAL);
            TextUtil.disableSoftInputFromAppearing(DT_FINAL);
            TextUtil.disableSoftInputFromAppearing(DT_LIMITE);
            TextUtil.disableSoftInputFromAppearing(CD_ACAO_ORDER);
            TextUtil.disableSoftInputFromAppearing(VL_PERCENTUAL);
            BTN_EXCLUIR.setVisibility(View.GONE);
            BTN_ATUALIZAR.setVisibility(View.GONE);
            BTN_DT_INICIAL_CLEAR.setVisibility(View.GONE);
            BTN_DT_FINAL_CLEAR.setVisibility(View.GONE);
            BTN_DT_LIMITE_CLEAR.setVisibility(View.GONE);

            DT_INICIAL.setOnClickListener(null);
            DT_FINAL.setOnClickListener(null);
            DT_LIMITE.setOnClickListener(null);

            CBO_CD_PESSOA_AUDITOR.setOnClickListener(null);

        } else if (!isAuditor) {

            LL_INFORME_READONLY.setVisibility(View.VISIBLE);
            TextUtil.disableSoftInputFromAppearing(DC_ACAO);
            TextUtil.disableSoftInputFromAppearing(DC_OBSERVACAO);
            TextUtil.disableSoftInputFromAppearing(DT_INICIAL);
            TextUtil.disableSoftInputFromAppearing(DT_FINAL);
            TextUtil.disableSoftInputFromAppearing(DT_LIMITE);
            TextUtil.disableSoftInputFromAppearing(CD_ACAO_ORDER);
            TextUtil.disableSoftInputFromAppearing(VL_PERCENTUAL);

            BTN_EXCLUIR.setVisibility(View.GONE);
            BTN_ATUALIZAR.setVisibility(View.GONE);
            BTN_DT_INICIAL_CLEAR.setVisibility(View.GONE);
            BTN_DT_FINAL_CLEAR.setVisibility(View.GONE);
            BTN_DT_LIMITE_CLEAR.setVisibility(View.GONE);

            DT_INICIAL.setOnClickListener(null);
            DT_FINAL.setOnClickListener(null);
            DT_LIMITE.setOnClickListener(null);

            CBO_CD_PESSOA_AUDITOR.setOnClickListener(null);

            DT_INICIAL.setClickable(false);
            DT_FINAL.setClickable(false);
            DT_INICIAL.setClickable(false);
        }
    }

    /**
     * Text fields accept free text with line breaks, order and progress accept only numbers, and
     * long-press is turned off on every field.
     */
    private void setupEditText() {
        TextUtil.setEditText_TEXT_OPEN_WITH_CRLF(DC_ACAO);
        TextUtil.setEditText_TEXT_OPEN_WITH_CRLF(DC_OBSERVACAO);

        TextUtil.setEditText_TEXT_ONLY_DOUBLES(CD_ACAO_ORDER);
        TextUtil.setEditText_TEXT_ONLY_DOUBLES(VL_PERCENTUAL);

        DC_ACAO.setFocusable(true);
        DC_ACAO.setLongClickable(false);

        DC_OBSERVACAO.setFocusable(true);
        DC_OBSERVACAO.setLongClickable(false);

        CD_ACAO_ORDER.setFocusable(true);
        CD_ACAO_ORDER.setLongClickable(false);

        VL_PERCENTUAL.setFocusable(true);
        VL_PERCENTUAL.setLongClickable(false);

        // Date fields are not focusable, so a tap runs the click listener that opens the picker
        // instead of the keyboard.
        DT_INICIAL.setFocusable(false);
        DT_INICIAL.setLongClickable(false);

        DT_INICIAL.setOnClickListener(v -> {
            // Records the field before opening the picker, since onFinishdialog_data routes the
            // result by this value.
            seqFieldDate = 1;
            FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            dialog_data dialog = dialog_data.newInstance("Informe uma Data");
            // The picker starts from the field's current text, which is empty for a task without a
            // start date.
            dialog.Init(ctx, DT_INICIAL.getText().toString());
            dialog.setTargetFragment(frag_acao_edit.this, 300);
            dialog.show(fm, "dialog_data");
        });

        DT_FINAL.setFocusable(false);
        DT_FINAL.setLongClickable(false);
        DT_FINAL.setOnClickListener(v -> {
            seqFieldDate = 2;
            FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            dialog_data dialog = dialog_data.newInstance("Informe uma Data");

            try {
                // When end is empty but start is filled, the picker is offered the day after
                // start; when both are empty, or the conversion throws, it gets the field's own
                // text.
                if (DT_FINAL.getText().toString().equals("")) {
                    if (!DT_INICIAL.getText().toString().equals("")) {
                        // Sugere o dia seguinte a data de inicio
                        String strDate = DateUtil.DatetimeToDateStr(DateUtil.addDaysSys(DateUtil.DatetimeToDateStrSQLSERVER(DT_INICIAL.getText().toString() + " 00:00:00"), 1));
                        strDate = DateUtil.getStrDateOnly(strDate);
                        dialog.Init(ctx, strDate);
                    } else {
                        dialog.Init(ctx, DT_FINAL.getText().toString());
                    }
                } else {
                    dialog.Init(ctx, DT_FINAL.getText().toString());
                }
            } catch (Exception e) {
                dialog.Init(ctx, DT_FINAL.getText().toString());
            }
            dialog.setTargetFragment(frag_acao_edit.this, 300);
            dialog.show(fm, "dialog_data");
        });

        DT_LIMITE.setFocusable(false);
        DT_LIMITE.setLongClickable(false);
        DT_LIMITE.setOnClickListener(view1 -> {
            seqFieldDate = 3;
            FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            dialog_data dialog = dialog_data.newInstance("Informe uma Data");

            try {
                // Same suggestion for the limit field, one day after the end date, with the same
                // fallback to the field's own text.
                if (DT_LIMITE.getText().toString().equals("")) {
                    if (!DT_FINAL.getText().toString().equals("")) {
                        // Sugere o dia seguinte a data de termino
                        String strDate = DateUtil.DatetimeToDateStr(DateUtil.addDaysSys(DateUtil.DatetimeToDateStrSQLSERVER(DT_FINAL.getText().toString() + " 00:00:00"), 1));
                        strDate = DateUtil.getStrDateOnly(strDate);
                        dialog.Init(ctx, strDate);
                    } else {
                        dialog.Init(ctx, DT_LIMITE.getText().toString());
                    }
                } else {
                    dialog.Init(ctx, DT_LIMITE.getText().toString());
                }
            } catch (Exception e) {
                dialog.Init(ctx, DT_LIMITE.getText().toString());
            }
            dialog.setTargetFragment(frag_acao_edit.this, 300);
            dialog.show(fm, "dialog_data");
        });

    }

    private void setupButtons() {
        // Clear buttons only empty the field; the empty text is then caught by verifica's
        // required-date checks on save.
        BTN_DT_INICIAL_CLEAR.setOnClickListener(v -> DT_INICIAL.setText(""));
        BTN_DT_FINAL_CLEAR.setOnClickListener(v -> DT_FINAL.setText(""));
        BTN_DT_LIMITE_CLEAR.setOnClickListener(v -> DT_LIMITE.setText(""));

        // Delete runs verifica("EXCLUIR"), which skips the checks and copies the form, then asks
        // for confirmation; setAction runs only when the user picks "Sim".
        BTN_EXCLUIR.setOnClickListener(v -> {
            Button_bounce.Bounce(v);

            Boolean execute = verifica("EXCLUIR");

            if (execute) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Confirmar");
                builder.setMessage("Confirma a exclusão desta tarefa?");
                builder.setPositiveButton("Sim", (dialog, which) -> {
                    setAction("EXCLUIR");
                    dialog.dismiss();
                });
                builder.setNegativeButton("Não", (dialog, which) -> dialog.cancel());

                AlertDialog alert = builder.create();
                alert.show();
                // Button colours are set after show(), since getButton returns the dialog's
                // buttons only once the dialog has been created.
                alert.getButton(alert.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
                alert.getButton(alert.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));

            }

        });

        BTN_ATUALIZAR.setOnClickListener(v -> {
            Button_bounce.Bounce(v);

            // Save only proceeds when every SALVAR check passes; otherwise verifica has already
            // shown the warning.
            Boolean execute = verifica("SALVAR");

            if (execute) {
                setAction("SALVAR");
            }

        });
    }

    private void setPessoa() {
        // Nao implementado
    }

    /**
     * Fills the person spinner with a placeholder plus numbered names, preselects the task's
     * person and keeps CD_PESSOA in step with later selections.
     */
    private void setupCombos() {

        try {
            // Persons are fetched for the profile codes "2,3,7"; labels are numbered from 1, e.g.
            // the second person becomes "2 - " followed by the full name.
            AUDITOR_LIST = Pessoa_Processo.getPessoa_Perfil_list(ctx, "2,3,7");

            ArrayList<String> TSPAudi = new ArrayList<>();
            TSPAudi.add("Selecione");
            int ii = 0;
            for (Pessoa_Processo TPProc : AUDITOR_LIST) {
                ii++;
                final String xString = new StringBuilder().append(ii).append(" - ").append(TPProc.DC_NOME_COMPLETO).toString();
                TSPAudi.add(xString);
            }

            CBO_CD_PESSOA_AUDITOR.setItems(TSPAudi);
            CBO_CD_PESSOA_AUDITOR.setSelectedIndex(0);

            // Preselection only runs when the task already has a person, i.e. CD_PESSOA above 0.
            if (Integer.parseInt(wAtividade_Acao.CD_PESSOA) > 0) {
                int idx = -1;
                try {
                    // There is no break, so if two entries share the code the last one wins; no
                    // match leaves idx at -1, which selects position 0.
                    for (int i = 0; i < AUDITOR_LIST.size(); i++) {
                        if (Integer.parseInt(AUDITOR_LIST.get(i).CD_PESSOA) == Integer.parseInt(wAtividade_Acao.CD_PESSOA)) {
                            idx = i;
                        }
                    }
                    // +1 porque a posicao 0 do combo e o item "Selecione"
                    CBO_CD_PESSOA_AUDITOR.setSelectedIndex(idx + 1);
                } catch (Exception e) {
                    CBO_CD_PESSOA_AUDITOR.setSelectedIndex(0);
                }
            }

        } catch (Exception e) {
        }

        try {
            MaterialSpinner.OnItemSelectedListener<String> listener1 = (view, position, id, item) -> {
                try {
                    // Position 0 gives index -1, which throws and is ignored, so choosing
                    // "Selecione" leaves the current person unchanged.
                    Pessoa_Processo xAux = AUDITOR_LIST.get((position - 1));
                    CD_PESSOA = xAux.CD_PESSOA;
                    wAtividade_Acao.CD_PESSOA = xAux.CD_PESSOA;
                } catch (Exception e) { /* Empty */ }
            };
            CBO_CD_PESSOA_AUDITOR.setOnItemSelectedListener(listener1);
            CBO_CD_PESSOA_AUDITOR.setOnNothingSelectedListener(spinner -> {
            });

        } catch (Exception e) {
            ShowAlertDialog.showAlertDialog(getContext(), "Erro", e.getMessage(), false);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the whole form only for request 101 returning result code 1.
        if (requestCode == 101) {
            if (resultCode == 1) {
                LoadData();
            }
        }
    }


    /**
     * Latest server send started by setAction; null until the first save or delete.
     */
    private UpdateDataOnServerAsyncTask TASK;

    /**
     * Shows the progress indicator, sends wAtividade_Acao to the server off the UI thread, then
     * either reports the error or moves to the task list.
     */
    private class UpdateDataOnServerAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Returns "OK" when sent (CODE 0) or queued for replay (CODE 1), the StatusCode
                // message for any other CODE, or the exception message.
                StatusCode result = Atividade_Acao.SetAtividade_AcaoOnServer(ctx, wAtividade_Acao);
                if (result.CODE != 0 && result.CODE != 1) {
                    return result.MESSAGE;
                }
                return "OK";
            } catch (Exception exx) {
                return exx.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Objects.equals handles a null result, which a null exception message would produce;
            // the error text is appended to the message as is.
            if (!Objects.equals(result, "OK")) {
                ShowAlertDialog.showAlertDialog(ctx, "Retorno", "Erro na Atualização das informações no Servidor. Erro:" + result, false);
            } else {
                // On success the indicator is hidden and this screen is replaced by the task list
                // for the same company and plan, added to the back stack so Back returns here.
                loading_spinner.setVisibility(View.INVISIBLE);

                Bundle bundle = new Bundle();
                bundle.putString("CD_EMPRESA", CD_EMPRESA);
                bundle.putString("CD_ATIVIDADE", CD_ATIVIDADE);

                Fragment fragmentInsert = new frag_acao_list();
                fragmentInsert.setArguments(bundle);
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragmentInsert, "frag_acao_edit")
                        .addToBackStack(null)
                        .commit();

            }

        }
    }

}
