/*
 * Runs a two-step sign-up screen for a new individual person, and also a welcome panel. In the
 * first step the form is read into a Pessoa_Processo, checked on the device and sent to the
 * server, which replies with a numeric access code that it emails to the user. HF1 and HF2 track
 * that step and the expected code. In the second step the typed code is compared with HF2; on a
 * match, three AsyncTasks run in a chain (server validation, record creation, then local app setup
 * through DBIntegration) and the screen ends on the welcome panel. OPEN_FROM from the fragment
 * arguments decides whether the form or the welcome panel shows first, and several buttons open
 * help or license pages in act_webview.
 */
package com.seldevik.jhix.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_start;
import com.seldevik.jhix.act_webview;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.Param_Arg;
import com.seldevik.jhix.data.Pessoa_Processo;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.TextUtil;
import com.seldevik.jhix.utils.Utility;

import java.util.Objects;

public class frag_pessoa_new extends Fragment {

    Context mContext;

    /**
     * Step flag: "0" means the form still needs its first-step server check, and "1" means a code
     * was sent, so Salvar should verify DC_CODE instead.
     */
    private String HF1 = "0";
    /**
     * Holds the access code the server returned in the first step, kept as text and compared
     * exactly with what the user types; it is "0" while no code is pending.
     */
    private String HF2 = "0";
    /**
     * Last server status parsed from JSON; each server task replaces it, and their onPostExecute
     * methods read it.
     */
    private StatusCode status = new StatusCode();
    private Usuario usuario = new Usuario();
    /**
     * Person being processed: it is set from the form before each server call, then replaced by
     * the server's copy after creation, and that copy feeds usuario.
     */
    private Pessoa_Processo PESSOA_CORRENTE = new Pessoa_Processo();
    /**
     * Reply of the first-step call: index 0 carries the JSON status and index 1 the access code.
     */
    private Param_Arg[] param_args;

    /**
     * Start mode from the arguments; only "FROM_NEW_CUSTOMER" shows the form, and any other value
     * shows the welcome panel.
     */
    private String OPEN_FROM;

    private ScrollView SV_MAIN;
    private ProgressBar sending_spinner;
    private TextView loading_text;

    private LinearLayout LL_FIRST_FACTOR;
    private LinearLayout LL_SECOND_FACTOR;

    private EditText    DC_NOME,
            DC_SOBRENOME,
            DC_CPF_CNPJ,
            DC_DDD_TELEFONE,
            DC_TELEFONE,
            DC_EMAIL,
            DC_CEP,
            DC_SENHA,
            DC_SENHA_CONFIRMA,
            DC_CODE;

    private Button  BTN_RETORNAR,
            BTN_SALVAR,
            BTN_AUTENTICAR,
            BTN_RETORNAR_LOGIN,
            BTN_SEND_MAIL,
            BTN_OPEN_HELP,
            BTN_TUTORIAL,
            BTN_AJUDA_FIM,
            BTN_INICIAR;


    private CheckBox mCbShowPwd,
            ChkLicenca;

    private LinearLayout    LL_WELCOME;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() must be non-null and should hold OPEN_FROM, because initializeUI calls
        // equals on this value without a null check.
        OPEN_FROM = this.getArguments().getString("OPEN_FROM");
        return inflater.inflate(R.layout.frag_pessoa_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getContext();

        // Lifts the StrictMode thread checks for the current (main) thread, so blocking work
        // started from here is not flagged by the policy.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Views must be found before setupButtons attaches listeners; in the reverse order the
        // listeners would be set on null fields.
        initializeUI();
        setupButtons();

        // This runs after initializeUI, so when offline it overrides the visibility chosen there.
        // The second step is made INVISIBLE here, which keeps its space, while elsewhere it is set
        // to GONE.
        if (!SystemUtils.isConnected(getContext())){
            LL_FIRST_FACTOR.setVisibility(View.VISIBLE);
            LL_SECOND_FACTOR.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing of this fragment's own is written to the bundle, so the step flags and the
        // pending code are not carried over by this method.
        super.onSaveInstanceState(outState);
    }

    private void initializeUI() {
        // Each lookup goes through the host activity rather than the fragment's own view, and
        // requireNonNull throws if no activity is attached.
        SV_MAIN = (ScrollView) Objects.requireNonNull(getActivity()).findViewById(R.id.SV_MAIN);

        DC_NOME = (EditText) Objects.requireNonNull(getActivity()).findViewById(R.id.DC_NOME);
        DC_SOBRENOME = (EditText) Objects.requireNonNull(getActivity()).findViewById(R.id.DC_SOBRENOME);
        DC_CPF_CNPJ = (EditText) Objects.requireNonNull(getActivity()).findViewById(R.id.DC_CPF_CNPJ);
        DC_DDD_TELEFONE = (EditText) Objects.requireNonNull(getActivity()).findViewById(R.id.DC_DDD_TELEFONE);
        DC_TELEFONE = (EditText) Objects.requireNonNull(getActivity()).findViewById(R.id.DC_TELEFONE);
        DC_EMAIL = (EditText) Objects.requireNonNull(getActivity()).findViewById(R.id.DC_EMAIL);
        DC_CEP = (EditText) Objects.requireNonNull(getActivity()).findViewById(R.id.DC_CEP);

        BTN_RETORNAR = (Button) Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_RETORNA);
        BTN_SALVAR = (Button) Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_SALVAR);

        sending_spinner = (ProgressBar) Objects.requireNonNull(getActivity()).findViewById(R.id.sending_spinner);
        loading_text = (TextView) Objects.requireNonNull(getActivity()).findViewById(R.id.loading_text);

        LL_FIRST_FACTOR = (LinearLayout) Objects.requireNonNull(getActivity()).findViewById(R.id.LL_FIRST_FACTOR);
        LL_SECOND_FACTOR = (LinearLayout) Objects.requireNonNull(getActivity()).findViewById(R.id.LL_SECOND_FACTOR);

        mCbShowPwd = (CheckBox) Objects.requireNonNull(getActivity()).findViewById(R.id.cbShowPwd);
        ChkLicenca = (CheckBox) Objects.requireNonNull(getActivity()).findViewById(R.id.ChkLicenca);
        DC_CODE = (EditText) Objects.requireNonNull(getActivity()).findViewById(R.id.DC_CODE);
        BTN_AUTENTICAR = (Button) Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_AUTENTICAR);

        DC_SENHA = (EditText) Objects.requireNonNull(getActivity()).findViewById(R.id.DC_SENHA);
        DC_SENHA_CONFIRMA = (EditText) Objects.requireNonNull(getActivity()).findViewById(R.id.DC_SENHA_CONFIRMA);

        // This second lookup replaces the view found under R.id.BTN_RETORNA, so the click listener
        // in setupButtons ends up on the R.id.BTN_RETORNAR button.
        BTN_RETORNAR = (Button) Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_RETORNAR);
        BTN_SEND_MAIL = (Button) Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_SEND_MAIL);
        BTN_OPEN_HELP = (Button) Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_OPEN_HELP);

        LL_WELCOME = (LinearLayout) Objects.requireNonNull(getActivity()).findViewById(R.id.LL_WELCOME);

        BTN_TUTORIAL = (Button) Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_TUTORIAL);
        BTN_AJUDA_FIM = (Button) Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_AJUDA_FIM);
        BTN_INICIAR = (Button) Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_INICIAR);
        BTN_RETORNAR_LOGIN = (Button) Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_RETORNAR_LOGIN);

        // TextUtil sets the input style of each field. The numeric fields get the numbers-only
        // setup and both password fields the password setup, which the show-password box below
        // then switches.
        TextUtil.setEditText_TEXT_OPEN(DC_NOME);
        TextUtil.setEditText_TEXT_OPEN(DC_SOBRENOME);
        TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_CPF_CNPJ);
        TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_DDD_TELEFONE);
        TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_TELEFONE);
        TextUtil.setEditText_TEXT_EMAIL(DC_EMAIL);
        TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_CEP);
        TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_CODE);
        TextUtil.setEditText_TEXT_PASSWD(DC_SENHA);
        TextUtil.setEditText_TEXT_PASSWD(DC_SENHA_CONFIRMA);

        SV_MAIN.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                // do nothing
            }
        });

        // Switches both password fields together: PasswordTransformationMethod masks them, and
        // HideReturnsTransformationMethod shows the text in plain.
        mCbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (!isChecked) {
                    // hide password
                    DC_SENHA.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    DC_SENHA_CONFIRMA.setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {
                    // show password
                    DC_SENHA.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    DC_SENHA_CONFIRMA.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        // Fires on both checking and unchecking, and opens the license each time when online.
        // ValidateInsertFisica later requires the box to be checked.
        ChkLicenca.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                if (!SystemUtils.isConnected(getContext())) return;

                // The license PDF address is built from the vendor site string, then wrapped as a
                // parameter of an embedded document viewer address that act_webview loads.
                String url = getString(R.string.url_site_vendor) + "/Content/doc/LICENCA.pdf";
                url = "http://docs.google.com/gview?embedded=true&url=" + url;

                Intent i = new Intent(mContext, act_webview.class);
                i.putExtra("CD_EMPRESA", "0");
                i.putExtra("CD_ATIVIDADE", "0");
                i.putExtra("URL", url);
                i.putExtra("TITLE","Contrato de Licenciamento");
                mContext.startActivity(i);

            }
        });

        // Picks the start mode: either the form with only the first step shown, or the welcome
        // panel with the form, text and spinner hidden.
        if (OPEN_FROM.equals("FROM_NEW_CUSTOMER")){
            //OPEN NORMAL FOR NEW PESSOA
            SV_MAIN.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.GONE);
            sending_spinner.setVisibility(View.GONE);
            LL_FIRST_FACTOR.setVisibility(View.VISIBLE);
            LL_SECOND_FACTOR.setVisibility(View.GONE);
            LL_WELCOME.setVisibility(View.GONE);

        }else{
            //OPEN FRAGGMENT PESSOA FOR WELCOME

            LL_WELCOME.setVisibility(View.VISIBLE);
            SV_MAIN.setVisibility(View.GONE);
            loading_text.setVisibility(View.GONE);
            sending_spinner.setVisibility(View.GONE);

            //Verifica se as permissões necessárias foram dadas pelo usuário
            try {

                // Welcome mode asks for fine location if it is not granted. Request code 101 goes
                // to the host activity's permission callback, because the request is made through
                // getActivity().
                if (ContextCompat.checkSelfPermission(
                        mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(
                            getActivity(),
                            new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                            101 );
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    private void setupButtons() {

        // BTN_SALVAR and BTN_AUTENTICAR both call Salvar; HF1, not the button, decides whether the
        // form or the access code is checked.
        BTN_SALVAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button_bounce.Bounce(v);

                // When offline the tap returns quietly, with no message to the user.
                if (!SystemUtils.isConnected(getContext())) return;

                Salvar();

            }
        });

        BTN_RETORNAR_LOGIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button_bounce.Bounce(v);

                // Pops this fragment's back stack at once, returning to the previous entry.
                getFragmentManager().popBackStackImmediate();

            }
        });

        BTN_RETORNAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button_bounce.Bounce(v);

                // Going back to the first step clears the pending code, so the next Salvar repeats
                // the server check and a fresh code is sent.
                HF1 = "0";
                HF2 = "0";
                DC_CODE.setText("");
                LL_FIRST_FACTOR.setVisibility(View.VISIBLE);
                LL_SECOND_FACTOR.setVisibility(View.GONE);

            }
        });

        BTN_AUTENTICAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button_bounce.Bounce(v);

                if (!SystemUtils.isConnected(getContext())) return;

                Salvar();

            }
        });

        BTN_SEND_MAIL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button_bounce.Bounce(v);

                if (!SystemUtils.isConnected(getContext())) return;

                // Resetting the flags makes Salvar run the first step again. The server sends a
                // new code and, because the second step is still visible, onPostExecute shows the
                // new-email notice.
                HF1 = "0";
                HF2 = "0";
                DC_CODE.setText("");

                Salvar();

            }
        });

        // BTN_OPEN_HELP and BTN_AJUDA_FIM open the same help page in act_webview, each only when
        // online.
        BTN_OPEN_HELP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button_bounce.Bounce(v);

                if (!SystemUtils.isConnected(getContext())) return;

                String url = getString(R.string.url_site_vendor_help);

                Intent i = new Intent(mContext, act_webview.class);
                i.putExtra("CD_EMPRESA", "0");
                i.putExtra("CD_ATIVIDADE", "0");
                i.putExtra("URL", url);
                i.putExtra("TITLE","Central de Ajuda");
                mContext.startActivity(i);

            }
        });

        BTN_TUTORIAL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button_bounce.Bounce(v);

                if (!SystemUtils.isConnected(getContext())) return;

                // Opens the tutorial address in whatever app handles ACTION_VIEW for it, not in
                // act_webview.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://tutorial.example/channel"));
                startActivity(i);

            }
        });

        BTN_AJUDA_FIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button_bounce.Bounce(v);

                if (!SystemUtils.isConnected(getContext())) return;

                String url = getString(R.string.url_site_vendor_help);

                Intent i = new Intent(mContext, act_webview.class);
                i.putExtra("CD_EMPRESA", "0");
                i.putExtra("CD_ATIVIDADE", "0");
                i.putExtra("URL", url);
                i.putExtra("TITLE","Central de Ajuda");
                mContext.startActivity(i);

            }
        });

        BTN_INICIAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button_bounce.Bounce(v);

                // The only handler here without a connectivity check; from the welcome panel it
                // starts act_start.
                Intent i = new Intent(mContext, act_start.class);
                mContext.startActivity(i);

            }
        });
    }

    /**
     * Builds a fresh Pessoa_Processo from the form on every call without touching PESSOA_CORRENTE.
     * Name, surname and email are uppercased (e.g. "abc" becomes "ABC"), the fiscal type is fixed
     * to "F" and the ids are set to "0".
     */
    private Pessoa_Processo GetEmpresaDataPage(){

        Pessoa_Processo pPessoa = new Pessoa_Processo();

        pPessoa.DC_NOME = DC_NOME.getText().toString().toUpperCase();
        pPessoa.DC_SOBRENOME = DC_SOBRENOME.getText().toString().toUpperCase();
        pPessoa.DC_EMAIL = DC_EMAIL.getText().toString().toUpperCase();
        pPessoa.ID_TIPO_FISCAL_PESSOA = "F";
        pPessoa.DC_CPF_CNPJ = DC_CPF_CNPJ.getText().toString();
        pPessoa.CD_PESSOA_ATUALIZACAO = "2";
        pPessoa.DC_SENHA = DC_SENHA.getText().toString();
        pPessoa.DC_NUMERO = "1";
        pPessoa.DC_CEP = DC_CEP.getText().toString();
        pPessoa.DC_DDD_TELEFONE = DC_DDD_TELEFONE.getText().toString();
        pPessoa.DC_TELEFONE = DC_TELEFONE.getText().toString();
        pPessoa.DC_OBSERVACAO = "";
        pPessoa.DC_CAMINHO_IMG_SERVER = "";
        pPessoa.CD_EMPRESA = "0";
        pPessoa.CD_PESSOA = "0";
        pPessoa.CD_PERFIL = "0";
        pPessoa.CD_PESSOA_ATUALIZACAO = "2";

        // All three dates take DateUtil.DateTimeInicialNull() rather than the current time.
        pPessoa.DT_INICIAL = DateUtil.DateTimeInicialNull();
        pPessoa.DT_FINAL = DateUtil.DateTimeInicialNull();
        pPessoa.DT_ULTIMA_ATUALIZACAO = DateUtil.DateTimeInicialNull();

        return pPessoa;
    }

    /**
     * Checks fields in form order and stops at the first failure with a dialog, so each tap
     * reports one problem. Only lengths are tested: a CPF of "1" passes here and is left to the
     * server. On success it stores the person and starts the server task, so true means the
     * request started, not that it succeeded.
     */
    private  Boolean ValidateInsertFisica(){

        Pessoa_Processo pPessoa = GetEmpresaDataPage();

        //CHECK FOR MANDATORY INFORMATION
        if (pPessoa.DC_NOME.length() == 0){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o seu Nome.", false);
            return false;
        }

        if (pPessoa.DC_SOBRENOME.length() == 0){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o seu Sobrenome.", false);
            return false;
        }

        if (pPessoa.DC_CPF_CNPJ.length() == 0){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o seu CPF.", false);
            return false;
        }

        if (pPessoa.DC_DDD_TELEFONE.length() == 0){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o Código de área do seu telefone.", false);
            return false;
        }

        if (pPessoa.DC_TELEFONE.length() == 0){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o seu número de telefone.", false);
            return false;
        }

        if (pPessoa.DC_EMAIL.length() == 0){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe um endereço de email válido.", false);
            return false;
        }

        if (pPessoa.DC_CEP.length() == 0){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o seu CEP.", false);
            return false;
        }

        if (pPessoa.DC_SENHA.length() == 0){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Defina uma senha para login no sistema.", false);
            return false;
        }

        String senha_confirma = DC_SENHA_CONFIRMA.getText().toString();

        if (senha_confirma.length() == 0){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Insira a Confirmação da Senha.", false);
            return false;
        }
        // Compares the raw password texts, case-sensitive; pPessoa.DC_SENHA is not uppercased
        // either.
        if (!DC_SENHA.getText().toString().equals(senha_confirma)) {
            String message = "Confirmação de Senha não confere com a Senha Informada.";
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", message, false);
            return false;
        }

        if (!ChkLicenca.isChecked()){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Você deve confirmar que leu e aceitou os termos de uso deste software.", false);
            return false;
        }

        // PESSOA_CORRENTE must be set before execute(), because doInBackground reads it on the
        // worker thread.
        PESSOA_CORRENTE = pPessoa;
        new ValidacaoCompletaCreatePessoaAsyncTask().execute();

        return true;
    }

    /**
     * Accepts only an exact text match with HF2: with HF2 "4821", typing "4821" passes, while "
     * 4821" fails. An empty entry gets its own message.
     */
    private Boolean ValidaCodigoAcesso(){
        //Valida Código de Acesso
        String codigo_acesso_inserido = DC_CODE.getText().toString();

        if (codigo_acesso_inserido.equals(HF2)) {
            //ok -> salvar

        }else{
            String message = "Código de Acesso não confere.";

            if (codigo_acesso_inserido.equals("")) message = "Você deve inserir o código de acesso que foi enviado para o seu email.";

            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", message, false);
            return false;
        }

        return true;
    }

    /**
     * Two-step dispatcher on HF1; any value other than "0" or "1" does nothing.
     */
    private void Salvar(){

        try {

            if (HF1.equals("0")){
                //Inserir o Primeiro Fator
                //Validar o Primeiro Fator

                if (!ValidateInsertFisica()) return;
                // execute() returns at once and onPostExecute runs later on this thread, so this
                // "1" is set first. onPostExecute resets it to "0" if the server rejects the data
                // or the code is not numeric.
                HF1 = "1";
                return;

            } else if (HF1.equals("1")) {
                //Primeiro Fator Validado
                //Validar o Segundo Fator

                if (!ValidaCodigoAcesso()) return;
                // Reads the form again here, so any edits made after the code was sent are what
                // get created.
                PESSOA_CORRENTE = GetEmpresaDataPage();
                new CreateEmpresaMainAsyncTask().execute();
                //Segundo Fator Validado -> Criar Empresa AsyncTask

            }
        } catch (Exception ex) {

            // Only errors raised synchronously by validation or task start reach this catch;
            // errors in the tasks' background work do not pass through here.
            String message = "Erro na Gravação dos Dados. Erro:  " + ex.getMessage();
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", message,false);

        }

    }

    /**
     * First server step: it validates the full record and has an access code emailed, while the
     * form is hidden behind a spinner.
     */
    private class ValidacaoCompletaCreatePessoaAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            status = new StatusCode();

            SV_MAIN.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            loading_text.setText(getResources().getString(R.string.fpe_ValidacaoCompletaCreatePessoaAsyncTask));
            sending_spinner.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... arg0) {

            //Validação Completa no Server e Email de Confirmação enviado para o usuario
            param_args = Pessoa_Processo.ValidacaoCompletaCreatePessoa(PESSOA_CORRENTE, "1,2");
            // Always returns "OK"; onPostExecute judges the outcome from param_args, which was
            // written just above on the worker thread.
            return "OK";

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            SV_MAIN.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.GONE);
            sending_spinner.setVisibility(View.GONE);

            SV_MAIN.smoothScrollTo(0,0);

            // A non-zero CODE in the JSON status resets both flags and shows the server's message,
            // which leaves the user in the first step.
            String param0_value = param_args[0].PARAM_VALUE;
            status = StatusCode.fromJson(param0_value);

            if (status.CODE != 0) {

                HF1 = "0";
                HF2 = "0";
                String message = status.MESSAGE;
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", message,false);

                return;
            }

            String param1_value = param_args[1].PARAM_VALUE;

            // The second value counts as the access code only if Utility.isNumeric accepts it;
            // otherwise both flags are reset and the email problem message is shown.
            if (Utility.isNumeric(param1_value)){

                HF1 = "1";
                HF2 = param1_value;

                // The visibility test runs before the panels switch, so the notice appears only on
                // a resend while the second step is already showing.
                if (LL_SECOND_FACTOR.getVisibility() == View.VISIBLE)
                    ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Um novo Email foi enviado com o seu novo código de acesso.", true);

                //itens para o segundo fator
                LL_FIRST_FACTOR.setVisibility(View.GONE);
                LL_SECOND_FACTOR.setVisibility(View.VISIBLE);

                SV_MAIN.smoothScrollTo(0,0);
                DC_CODE.requestFocus();

            }else{

                HF1 = "0";
                HF2 = "0";
                String message = "Ocorreu algum problema ao tentar enviar o código de acesso para o seu email. O seu email está correto?";
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", message,false);

            }

        }
    }

    /**
     * Creates the record on the server and replaces PESSOA_CORRENTE with the server's copy. On
     * success it hands over to SetupUserAsyncTask while the spinner stays up.
     */
    private class CreateEmpresaMainAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            status = new StatusCode();

            SV_MAIN.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            loading_text.setText(getResources().getString(R.string.fpe_CreateEmpresaMainAsyncTask));
            sending_spinner.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... arg0) {


            String ret = "NOK";

                // status and PESSOA_CORRENTE are both assigned here on the worker thread, outside
                // the try, which wraps only the CODE comparison.
                Param_Arg[] args = Pessoa_Processo.CreateEmpresaMain(PESSOA_CORRENTE, 5, false);

                String param0_value = args[0].PARAM_VALUE;

                status = StatusCode.fromJson(param0_value);

                String param1_value = args[1].PARAM_VALUE;

                PESSOA_CORRENTE = Pessoa_Processo.fromJson(param1_value);

            try {

                if (status.CODE == 0){
                    ret = "OK";
                }

            } catch (Exception ex) {
                ret = "NOK";
            }

            return ret;
        }


        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Decides from the shared status field, not from the returned string.
            if(status.CODE == 0) {

                LL_FIRST_FACTOR.setVisibility(View.GONE);
                LL_SECOND_FACTOR.setVisibility(View.GONE);

                // Hides the save button and both steps, then fills usuario from the server's copy
                // of the person, so its ids come from the created record rather than the "0"
                // values sent.
                BTN_SALVAR.setVisibility(View.GONE);

                //SETUP USERS
                usuario.COD_USUARIO = PESSOA_CORRENTE.CD_PESSOA;
                usuario.CD_EMPRESA = PESSOA_CORRENTE.CD_EMPRESA;
                usuario.EMAIL = PESSOA_CORRENTE.DC_EMAIL;
                usuario.SENHA_USUARIO = PESSOA_CORRENTE.DC_SENHA;

                // SV_MAIN, the loading text and the spinner stay as onPreExecute left them;
                // SetupUserAsyncTask only changes the text.
                new SetupUserAsyncTask().execute();

            } else {

                String message = "Erro na Gravação dos Dados. Erro:  " + status.MESSAGE;
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", message, false);

                SV_MAIN.setVisibility(View.VISIBLE);
                loading_text.setVisibility(View.GONE);
                sending_spinner.setVisibility(View.GONE);

                SV_MAIN.smoothScrollTo(0,0);

            }
        }
    }

    /**
     * Last step of the chain: local app setup for usuario through
     * DBIntegration.ConfigureAppInicial.
     */
    private class SetupUserAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading_text.setText(getResources().getString(R.string.fpe_SetupUserAsyncTask));

        }

        @Override
        protected String doInBackground(Void... arg0) {

            // Uses mContext on the worker thread. The returned string is "OK" on success; any
            // other value is shown as the error text.
            return DBIntegration.ConfigureAppInicial(usuario, mContext);

        }

        @Override
        protected void onPostExecute(String result) {

            String title = "Aviso";
            String message = "";

            // On "OK" the welcome panel replaces the form, and there BTN_INICIAR leads to
            // act_start; the spinner and text are hidden in both branches.
            if (result.equals("OK")){

                LL_WELCOME.setVisibility(View.VISIBLE);
                SV_MAIN.setVisibility(View.GONE);
                loading_text.setVisibility(View.GONE);
                sending_spinner.setVisibility(View.GONE);

            }else{

                message = "Erro na Gravação dos Dados. Erro:  " + result;
                ShowAlertDialog.showAlertDialog(getContext(), title, message, false);

                SV_MAIN.setVisibility(View.VISIBLE);
                loading_text.setVisibility(View.GONE);
                sending_spinner.setVisibility(View.GONE);

                SV_MAIN.smoothScrollTo(0,0);
            }

            super.onPostExecute(result);
        }
    }

}
