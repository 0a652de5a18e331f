/*
 * Runs a two-step sign-up for an invited user inside a fragment. The first step checks the invite
 * code, email, password and licence box on the device, then a background task asks a web service
 * to look up the invited user and to send an access code, which the fragment keeps in memory. The
 * second step compares the typed code with the kept one, asks the service to create the account,
 * then configures the app locally and shows a welcome panel. Salvar is the single entry point for
 * both steps, and the HF1 field picks which step runs. The OPEN_FROM argument decides whether the
 * form or the welcome panel shows first.
 */
package com.seldevik.jhix.fragment;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.gson.Gson;

import java.util.Objects;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class frag_pessoa_usuario_convidado extends Fragment {

    //region Declare & Preprare UI Components
    LinearLayout LL_FIRST_FACTOR;
    LinearLayout LL_SECOND_FACTOR;
    LinearLayout LL_WELCOME;

    ScrollView SV_MAIN;

    EditText DC_NOME;
    EditText DC_SOBRENOME;
    EditText DC_CPF_CNPJ;
    EditText DC_DDD_TELEFONE;
    EditText DC_TELEFONE;
    EditText DC_EMAIL;
    EditText DC_CEP;

    EditText DC_SENHA;
    EditText DC_SENHA_CONFIRMA;

    Button BTN_AUTENTICAR;
    Button BTN_SEND_MAIL;
    Button BTN_SALVAR;
    Button BTN_RETORNAR;
    Button BTN_RETORNAR_LOGIN;
    Button BTN_INICIAR;
    Button BTN_TUTORIAL;
    Button BTN_AJUDA_FIM;

    CheckBox ChkLicenca;
    EditText DC_CODE;
    EditText CD_CODIGO;

    CheckBox mCbShowPwd;
    Button BTN_OPEN_HELP;

    ProgressBar sending_spinner;
    TextView loading_text;

    String CD_CODIGO_CONVITE;
    //endregion

    String OPEN_FROM;
    /**
     * Step flag read by Salvar. "0" means the next submit runs the first step and "1" means it
     * checks the access code. Only the first task's result handler sets it to "1".
     */
    String HF1 = "0";
    /**
     * Holds the access code returned by the service, or "0" when no code is pending.
     * ValidaCodigoAcesso compares the typed code against this value.
     */
    String HF2 = "0";
    /**
     * Set by the resend button and consumed once in the first task's result handler, so that only
     * a resend shows the "new email sent" notice.
     */
    boolean reenvio = false;
    /**
     * Parsed reply of the getAUX41 call. Index 0 holds a StatusCode JSON and index 1 holds the
     * access code.
     */
    Param_Arg[] param_args;

    Context mContext;
    /**
     * Shared by all three tasks. It starts with the typed invite code, email and password, is then
     * replaced by the server's copy with the typed password kept, and that copy is what getAUX42
     * and ConfigureAppInicial receive.
     */
    Usuario usuario = new Usuario();
    StatusCode status = new StatusCode();
    /**
     * Replaced by ValidateUsuarioConvidado only when every check passes, so Salvar reads validated
     * email and password from it.
     */
    Pessoa_Processo PESSOA_CORRENTE = new Pessoa_Processo();

    //region Entry Control
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() returns null when the fragment was created without arguments, and a null
        // OPEN_FROM makes the later string switch throw NullPointerException. Callers must
        // therefore always supply the OPEN_FROM string.
        OPEN_FROM = getArguments().getString("OPEN_FROM");
        View view = inflater.inflate(R.layout.frag_pessoa_usuario_convidado, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getContext();

        // StrictMode exists only from API level 9. The permissive policy stops StrictMode from
        // flagging disk or network work done on the UI thread.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // initializeUI must run first because setupButtons attaches listeners to the fields it
        // fills.
        initializeUI();
        setupButtons();

        // When offline, the first-factor panel is forced visible and the second-factor panel is
        // made INVISIBLE, which overrides what the OPEN_FROM switch set.
        if (! SystemUtils.isConnected(getContext()))
        {
            LL_FIRST_FACTOR.setVisibility(View.VISIBLE);
            LL_SECOND_FACTOR.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    //endregion

    //region Form Components Initializer
    private void initializeUI() {
        // Every view is found through the hosting activity, so Objects.requireNonNull throws
        // NullPointerException if the fragment has no activity when this runs.
        SV_MAIN = Objects.requireNonNull(getActivity()).findViewById(R.id.SV_MAIN);

        DC_NOME = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_NOME);
        DC_SOBRENOME = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_SOBRENOME);
        DC_CPF_CNPJ = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_CPF_CNPJ);
        DC_DDD_TELEFONE = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_DDD_TELEFONE);
        DC_TELEFONE = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_TELEFONE);
        DC_EMAIL = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_EMAIL);
        DC_CEP  = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_CEP);

        BTN_RETORNAR = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_RETORNA);
        BTN_SALVAR = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_SALVAR);

        sending_spinner = Objects.requireNonNull(getActivity()).findViewById(R.id.sending_spinner);
        loading_text = Objects.requireNonNull(getActivity()).findViewById(R.id.loading_text);

        LL_FIRST_FACTOR = Objects.requireNonNull(getActivity()).findViewById(R.id.LL_FIRST_FACTOR);
        LL_SECOND_FACTOR = Objects.requireNonNull(getActivity()).findViewById(R.id.LL_SECOND_FACTOR);

        mCbShowPwd = Objects.requireNonNull(getActivity()).findViewById(R.id.cbShowPwd);
        ChkLicenca = Objects.requireNonNull(getActivity()).findViewById(R.id.ChkLicenca);
        DC_CODE = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_CODE);
        BTN_AUTENTICAR = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_AUTENTICAR);

        DC_SENHA = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_SENHA);
        DC_SENHA_CONFIRMA = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_SENHA_CONFIRMA);

        BTN_RETORNAR = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_RETORNAR);
        BTN_SEND_MAIL = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_SEND_MAIL);

        BTN_OPEN_HELP = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_OPEN_HELP);

        LL_WELCOME = Objects.requireNonNull(getActivity()).findViewById(R.id.LL_WELCOME);
        BTN_TUTORIAL = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_TUTORIAL);
        BTN_AJUDA_FIM = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_AJUDA_FIM);
        BTN_INICIAR = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_INICIAR);
        BTN_RETORNAR_LOGIN = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_RETORNAR_LOGIN);

        CD_CODIGO = Objects.requireNonNull(getActivity()).findViewById(R.id.CD_CODIGO);

        TextUtil.setEditText_TEXT_OPEN(DC_NOME);
        TextUtil.setEditText_TEXT_OPEN(DC_SOBRENOME);

        TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_CPF_CNPJ);
        TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_DDD_TELEFONE);
        TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_TELEFONE);
        TextUtil.setEditText_TEXT_EMAIL(DC_EMAIL);
        TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_CEP);
        TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_CODE);
        TextUtil.setEditText_TEXT_ONLY_NUMBERS(CD_CODIGO);

        TextUtil.setEditText_TEXT_PASSWD(DC_SENHA);
        TextUtil.setEditText_TEXT_PASSWD(DC_SENHA_CONFIRMA);

        // Listener for changes in the scroll view
        SV_MAIN.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });

        // Checked shows the password text in plain form through HideReturnsTransformationMethod.
        // Unchecked puts back the masking transformation. Both password fields always change
        // together.
        mCbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    DC_SENHA.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    DC_SENHA_CONFIRMA.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    DC_SENHA.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    DC_SENHA_CONFIRMA.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        // Fires on every state change, checked or unchecked. When online, it opens the licence PDF
        // in act_webview through the Google Docs viewer URL. Validation later reads only
        // isChecked().
        ChkLicenca.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (! SystemUtils.isConnected(getContext())) {return;}

                String url = getString(R.string.url_site_vendor) + "/Content/doc/LICENCA_CONVIDADO.pdf";
                String finalUrl = "http://docs.google.com/gview?embedded=true&url=" + url;
                Intent intent = new Intent(mContext, act_webview.class);
                intent.putExtra("CD_EMPRESA", "0");
                intent.putExtra("CD_ATIVIDADE", "0");
                intent.putExtra("URL", finalUrl);
                intent.putExtra("TITLE", "Contrato de Licenciamento");
                mContext.startActivity(intent);

            }
        });


        // FROM_NEW_CUSTOMER and FROM_NEW_INVITED_USER show the form at the first factor.
        // FROM_NEW_USER skips straight to the welcome panel. Any other value throws
        // IllegalStateException while the view is being created.
        switch (OPEN_FROM){
            case "FROM_NEW_CUSTOMER":
            case "FROM_NEW_INVITED_USER":
                SV_MAIN.setVisibility(View.VISIBLE);
                loading_text.setVisibility(View.GONE);
                sending_spinner.setVisibility(View.GONE);

                LL_FIRST_FACTOR.setVisibility(View.VISIBLE);
                LL_SECOND_FACTOR.setVisibility(View.GONE);
                LL_WELCOME.setVisibility(View.GONE);
                break;

            case "FROM_NEW_USER":

                LL_WELCOME.setVisibility(View.VISIBLE);
                SV_MAIN.setVisibility(View.GONE);
                loading_text.setVisibility(View.GONE);
                sending_spinner.setVisibility(View.GONE);

                try {
                    // The location permission is requested only on the welcome path. Request code
                    // 101 tags this request in the activity's permission-result callback. Any
                    // exception is only printed, so the welcome panel still shows.
                    if (ContextCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(getActivity(), new String[]{ACCESS_FINE_LOCATION}, 101);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;

            default:
                throw new IllegalStateException("Unexpected value: " + OPEN_FROM);
        }
    }
    //endregion

    //region Buttons Initializer
    private void setupButtons(){

        // BTN_SALVAR and BTN_AUTENTICAR both call Salvar, and HF1 alone decides whether that
        // validates the form or checks the access code.
        BTN_SALVAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button_bounce.Bounce(v);
                if (! SystemUtils.isConnected(getContext())) {return;}
                Salvar();

            }
        });

        // popBackStackImmediate returns synchronously to the previous fragment on the back stack,
        // which is presumably the login screen.
        BTN_RETORNAR_LOGIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);
                getFragmentManager().popBackStackImmediate();
            }
        });
        // Drops any pending code and returns to the first factor, so the next submit runs the
        // first step again and asks the service for a new code.
        BTN_RETORNAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);
                HF1 = "0"; HF2 = "0"; DC_CODE.setText("");
                LL_FIRST_FACTOR.setVisibility(View.VISIBLE);
                LL_SECOND_FACTOR.setVisibility(View.GONE);
            }
        });
        BTN_AUTENTICAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);
                if (! SystemUtils.isConnected(getContext())) {return;}
                Salvar();
            }
        });
        // Resets the step to "0" so that Salvar repeats the first step, which makes the service
        // send a new code. reenvio makes the result handler show the resend notice.
        BTN_SEND_MAIL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button_bounce.Bounce(v);

                if (! SystemUtils.isConnected(getContext())) {return;}

                HF1 = "0";
                HF2 = "0";
                DC_CODE.setText("");
                reenvio = true;
                Salvar();

            }
        });
        BTN_OPEN_HELP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button_bounce.Bounce(v);
                if (! SystemUtils.isConnected(getContext())) {return;}

                String url = getString(R.string.url_site_vendor_help);
                Intent intent = new Intent(mContext, act_webview.class);
                intent.putExtra("CD_EMPRESA", "0");
                intent.putExtra("CD_ATIVIDADE", "0");
                intent.putExtra("URL", url);
                intent.putExtra("TITLE", "Central de Ajuda");
                mContext.startActivity(intent);

            }
        });

        BTN_TUTORIAL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);

                if (! SystemUtils.isConnected(getContext())) {return;}

                // The channel ID is appended to the YouTube channel path and opened with
                // ACTION_VIEW in whatever app handles that URL.
                final String ANDROID_CHANNEL_ID = "UCexampleChannel00000000";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/" + ANDROID_CHANNEL_ID)));

            }
        });
        BTN_AJUDA_FIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);

                if (! SystemUtils.isConnected(getContext())) {return;}

                String url = getString(R.string.url_site_vendor_help);
                Intent intent = new Intent(mContext, act_webview.class);
                intent.putExtra("CD_EMPRESA", "0");
                intent.putExtra("CD_ATIVIDADE", "0");
                intent.putExtra("URL", url);
                intent.putExtra("TITLE", "Central de Ajuda");
                mContext.startActivity(intent);
            }
        });
        // Starts act_start as a new activity without finishing the current one.
        BTN_INICIAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);
                Intent intent = new Intent(mContext, act_start.class);
                mContext.startActivity(intent);

            }
        });

    }
    //endregion

    private Pessoa_Processo GetEmpresaDataPage(){

        Pessoa_Processo EMPRESA_CORRENTE = new Pessoa_Processo();

        // Side effect: refreshes the CD_CODIGO_CONVITE field, which ValidateUsuarioConvidado
        // checks and Salvar copies into usuario.NIVEL_3.
        CD_CODIGO_CONVITE = CD_CODIGO.getText().toString();

        EMPRESA_CORRENTE.CD_EMPRESA  = "0";
        EMPRESA_CORRENTE.DC_NOME = "";
        EMPRESA_CORRENTE.DC_SOBRENOME = "";
        EMPRESA_CORRENTE.DC_EMAIL = DC_EMAIL.getText().toString().toLowerCase();
        EMPRESA_CORRENTE.ID_TIPO_FISCAL_PESSOA = "F";
        EMPRESA_CORRENTE.DC_CPF_CNPJ = "";

        EMPRESA_CORRENTE.CD_PESSOA_ATUALIZACAO = "2";
        EMPRESA_CORRENTE.DC_SENHA = DC_SENHA.getText().toString();         // Password

        EMPRESA_CORRENTE.DC_NUMERO = "1";
        EMPRESA_CORRENTE.DC_CEP = "";
        EMPRESA_CORRENTE.DC_DDD_TELEFONE = "";
        EMPRESA_CORRENTE.DC_TELEFONE = "";
        EMPRESA_CORRENTE.DC_OBSERVACAO = "";
        EMPRESA_CORRENTE.DC_CAMINHO_IMG_SERVER = "";

        EMPRESA_CORRENTE.CD_PESSOA = "0";
        EMPRESA_CORRENTE.CD_PERFIL = "0";
        EMPRESA_CORRENTE.CD_PESSOA_ATUALIZACAO = "0";
        EMPRESA_CORRENTE.DT_INICIAL = DateUtil.DateTimeInicialNull();
        EMPRESA_CORRENTE.DT_FINAL = DateUtil.DateTimeInicialNull();
        EMPRESA_CORRENTE.DT_ULTIMA_ATUALIZACAO = DateUtil.DateTimeInicialNull();

        return EMPRESA_CORRENTE;

    }

    /**
     * Catches only exceptions thrown on this thread during validation or while starting a task.
     * Failures inside doInBackground run on the worker thread and are reported through each task's
     * own result string.
     */
    private void Salvar(){

        try{

            // Validation must come first. It refreshes CD_CODIGO_CONVITE and replaces
            // PESSOA_CORRENTE, and the next three lines read both.
            if (HF1.equals("0")){

                // Valida Formulario Geral
                if (!ValidateUsuarioConvidado()) return;

                // Prepara para a Validacao Final
                usuario.NIVEL_3 = CD_CODIGO_CONVITE;
                usuario.EMAIL = PESSOA_CORRENTE.DC_EMAIL;
                usuario.SENHA_USUARIO = PESSOA_CORRENTE.DC_SENHA;

                // Envia para Validacao Inicial
                ValidacaoInicialUsuarioConvidadoAsyncTask task = new ValidacaoInicialUsuarioConvidadoAsyncTask();
                task.execute();

            }
            else if(HF1.equals("1")){

                // Valida o Codigo de Acesso
                if (!ValidaCodigoAcesso()) return;

                // Rebuilds PESSOA_CORRENTE from the form, replacing the server data the first task
                // wrote into it. The create task sends usuario, not this record.
                PESSOA_CORRENTE = GetEmpresaDataPage();

                // Envia para Gravacao Completa
                ValidacaoCompletaCreatePessoaAsyncTask task = new ValidacaoCompletaCreatePessoaAsyncTask();
                task.execute();
            }

        } catch (Exception ex){
            String msg = "Erro na Gravação dos Dados. Erro:  "+ ex.getMessage();
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", msg, false);
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure with its own alert: invite code,
     * email, password, confirmation, match, then licence. An empty field fails only on length 0,
     * so whitespace passes.
     */
    private Boolean ValidateUsuarioConvidado(){

        Pessoa_Processo EMPRESA_CORRENTE = GetEmpresaDataPage();

        if (CD_CODIGO_CONVITE.length() == 0){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o Código de Convite para ingressar como Convidado no Auditoria Móvel. A empresa ao qual você foi vinculado deve informar este código.", false);
            return false;
        }

        if (EMPRESA_CORRENTE.DC_EMAIL.length() == 0){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe um endereço de email válido.", false);
            return false;
        }

        if (EMPRESA_CORRENTE.DC_SENHA.length() == 0){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Defina uma senha para login no sistema.", false);
            return false;
        }

        String passwordConfirma = DC_SENHA_CONFIRMA.getText().toString();
        if (passwordConfirma.length() == 0){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Insira a Confirmação da Senha.", false);
            return false;
        }

        // Compares the live password field instead of EMPRESA_CORRENTE.DC_SENHA. Both were read
        // from the same field moments apart.
        if (!DC_SENHA.getText().toString().equals(passwordConfirma)){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Confirmação de Senha não confere com a Senha Informada.", false);
            return false;
        }

        if (!ChkLicenca.isChecked()){
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Você deve confirmar que leu e aceitou os termos de uso deste software.", false);
            return false;
        }

        PESSOA_CORRENTE = EMPRESA_CORRENTE;

        return true;

    }

    /**
     * Example: if the first step stored HF2 = "4821", typing "4821" returns true. Typing "4812"
     * shows the mismatch alert, and an empty field shows the "enter the code" alert.
     */
    private  Boolean ValidaCodigoAcesso(){

        String DC_CODIGO_ACESSO = DC_CODE.getText().toString();

        if (DC_CODIGO_ACESSO.equals(HF2)) return true;

        String msg = DC_CODIGO_ACESSO.equals("")? "Você deve inserir o código de acesso que foi enviado para o seu email.": "Código de Acesso não confere.";
        ShowAlertDialog.showAlertDialog(getContext(), "Aviso", msg, false);
        return false;

    }

    //region AsyncTasks
    private class ValidacaoInicialUsuarioConvidadoAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            SV_MAIN.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            loading_text.setText(getResources().getString(R.string.fpe_ValidacaoCompletaCreatePessoaAsyncTask));
            sending_spinner.setVisibility(View.VISIBLE);

        }
        @Override
        protected String doInBackground(Void... cds) {

            // The request carries the invite code in NIVEL_3 plus the typed email and password,
            // and the same JSON is passed as both arguments of the getAUX40 call.
            String json = Usuario.toJSonString(usuario);
            String jsonReturn = SystemUtils.invokeJSONWSWithParam(json, json, "getAUX40");

            try
            {
                Usuario usuario_ = Usuario.toUsuario(jsonReturn);

                // The server's user is checked in a fixed order, and the first failure picks the
                // result. An empty email or a different email means not registered. An access
                // level other than "7" is the wrong profile. A status other than "A" is blocked. A
                // stored non-empty password that differs from the typed one gives TEM_SENHA.
                if (usuario_.EMAIL.equals("")) return "NAO_CADASTRADO";
                if (!usuario_.EMAIL.equals(usuario.EMAIL)) return "NAO_CADASTRADO";
                if (!usuario_.NIVEL_ACESSO.equals("7")) return "PERFIL_ERRADO";
                if (!usuario_.STATUS_ATIVO.equals("A")) return "USUARIO_BLOAQUEADO";
                if (usuario_.SENHA_USUARIO.length() > 0 && !usuario_.SENHA_USUARIO.equals(usuario.SENHA_USUARIO)) return "TEM_SENHA";

                // Replaces usuario with the server's copy but keeps the typed password, because
                // the server's copy may have an empty password field.
                String senha = usuario.SENHA_USUARIO;
                usuario = Usuario.toUsuario(jsonReturn);
                usuario.SENHA_USUARIO = senha;

                // Fills PESSOA_CORRENTE from the server's user. The person code and the updater
                // code both take COD_USUARIO, and the profile takes NIVEL_ACESSO.
                PESSOA_CORRENTE.CD_EMPRESA = usuario.CD_EMPRESA;
                PESSOA_CORRENTE.DC_NOME = usuario.NOME_USUARIO;
                PESSOA_CORRENTE.DC_SOBRENOME = usuario.SOBRENOME_USUARIO;
                PESSOA_CORRENTE.DC_EMAIL = usuario.EMAIL;
                PESSOA_CORRENTE.ID_TIPO_FISCAL_PESSOA = "F";
                PESSOA_CORRENTE.DC_CPF_CNPJ = "";
                PESSOA_CORRENTE.DC_SENHA = usuario.SENHA_USUARIO;
                PESSOA_CORRENTE.DC_NUMERO = "1";
                PESSOA_CORRENTE.DC_CEP = "";
                PESSOA_CORRENTE.DC_DDD_TELEFONE = "";
                PESSOA_CORRENTE.DC_TELEFONE = "";
                PESSOA_CORRENTE.DC_OBSERVACAO = "";
                PESSOA_CORRENTE.DC_CAMINHO_IMG_SERVER = "";
                PESSOA_CORRENTE.CD_PESSOA = usuario.COD_USUARIO;
                PESSOA_CORRENTE.CD_PERFIL = usuario.NIVEL_ACESSO;
                PESSOA_CORRENTE.CD_PESSOA_ATUALIZACAO = usuario.COD_USUARIO;

                String p2 = usuario.NIVEL_ACESSO;
                // Sends the person JSON and the access level to getAUX41. Gson parses the reply
                // into param_args, and a reply that is not a valid array throws and is caught
                // below.
                jsonReturn = SystemUtils.invokeJSONWSWithArrayParam("getAUX41", new Param_Arg("param", Pessoa_Processo.toJSonString(PESSOA_CORRENTE)), new Param_Arg("param2",p2));
                param_args = new Gson().fromJson(jsonReturn, Param_Arg[].class);

                return "OK";

            } catch (Exception e) {
                e.printStackTrace();
                // A null message would crash onPostExecute; fall back to the generic server error
                return e.getMessage() != null ? e.getMessage() : "";
            }

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            SV_MAIN.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.GONE);
            sending_spinner.setVisibility(View.GONE);

            SV_MAIN.smoothScrollTo(0,0);

            // reenvio is captured and cleared before any branch, so an early return or an error
            // still leaves it false for the next plain submit.
            boolean foiReenvio = reenvio;
            reenvio = false;

            if (result.equals("OK")) {

                // Expects param_args to hold at least two entries whenever the result is "OK". A
                // nonzero status CODE cancels the code step and shows the server's MESSAGE.
                String destino = param_args[0].PARAM_VALUE;
                status = StatusCode.fromJson(destino);

                if (status.CODE != 0){

                    HF1 = "0";
                    HF2 = "0";

                    String msg = status.MESSAGE;
                    ShowAlertDialog.showAlertDialog(getContext(), "Aviso", msg, false);

                    SV_MAIN.setVisibility(View.VISIBLE);
                    loading_text.setVisibility(View.GONE);
                    sending_spinner.setVisibility(View.GONE);

                    return;
                }

                String DC_CODIGO_ACESSO = param_args[1].PARAM_VALUE;

                // Only a numeric code moves the flow on. For example "4821" sets HF1 = "1" and HF2
                // = "4821" and shows the second-factor panel. Any non-numeric value keeps the flow
                // at step one.
                if (Utility.isNumeric(DC_CODIGO_ACESSO))
                {
                    HF1 = "1";
                    HF2 = DC_CODIGO_ACESSO;
                    LL_FIRST_FACTOR.setVisibility(View.GONE);
                    LL_SECOND_FACTOR.setVisibility(View.VISIBLE);
                    SV_MAIN.smoothScrollTo(0,0);

                    DC_CODE.requestFocus();

                    if (foiReenvio) {
                        ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Um novo Email foi enviado com o seu novo código de acesso.", true);
                    }

                }
                else{
                    HF1 = "0";
                    HF2 = "0";
                    ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Ocorreu algum problema ao tentar enviar o código de acesso para o seu email. O seu email está correto?", false);
                }
            }
            else if (result.equals("NAO_CADASTRADO")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Cadastro não encontrado, verifique o email informado e o convite, ou entre em contato com o Administrador da sua conta.", false);
            }
            else if (result.equals("TEM_SENHA")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Você já tem senha cadastrada e a mesma não confere com a senha informada. Se esqueceu a senha, poderá retornar ao login e solicitar a recuperação de senha.", false);
            }
            else if (result.equals("USUARIO_BLOAQUEADO")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Você está bloqueado neste Sistema", false);
            }
            else if (result.equals("PERFIL_ERRADO")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Você não tem acesso a este perfil de login. Retorne ao login para outras opções ou entre em contato pelo Ajuda.", false);
            } else {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Erro de acesso ao Servidor. Tente mais tarde.", false);
            }

            // Restores the form after every branch that does not return early, so the spinner
            // never stays visible after a failure.
            SV_MAIN.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.GONE);
            sending_spinner.setVisibility(View.GONE);

        }
    }
    private class ValidacaoCompletaCreatePessoaAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Discards the status left by the first step. doInBackground then sets it from the
            // getAUX42 reply, and onPostExecute reads its MESSAGE on failure.
            status = new StatusCode();

            SV_MAIN.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            loading_text.setText(getResources().getString(R.string.fpe_ValidacaoCompletaCreatePessoaAsyncTask));
            sending_spinner.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(Void... cds) {

            // Sends the server's user, with the typed password kept, to getAUX42. A CODE of 0
            // means success, and any other value makes the task return "NOK".
            String json = Usuario.toJSonString(usuario);
            String jsonReturn = SystemUtils.invokeJSONWSWithParam(json, json, "getAUX42");
            status = StatusCode.fromJson(jsonReturn);

            if (status.CODE != 0){
                return "NOK";
            }
            return "OK";

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if (result.equals("OK")) {
                // On success the loading text and spinner stay visible, and SetupUserAsyncTask
                // takes over and changes only the text. The form is restored only on failure.
                new SetupUserAsyncTask().execute();
            } else {
                SV_MAIN.setVisibility(View.VISIBLE);
                loading_text.setVisibility(View.GONE);
                sending_spinner.setVisibility(View.GONE);
                SV_MAIN.smoothScrollTo(0,0);
                String msg = status.MESSAGE;
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", msg, false);

            }

        }
    }
    /**
     * Runs only when the account creation task reports success. It has no visibility changes in
     * onPreExecute because the loading view from that task is still showing.
     */
    private class SetupUserAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            loading_text.setText(getResources().getString(R.string.fpe_SetupUserAsyncTask));
        }
        @Override
        protected String doInBackground(Void... cds) {

            // ConfigureAppInicial receives the server's user, with the typed password kept, and
            // returns "OK" on success or an error text that the alert shows.
            return DBIntegration.ConfigureAppInicial(usuario, mContext);

        }

        @Override
        protected void onPostExecute(String result) {
            // Success hides the form and shows the same welcome panel that OPEN_FROM =
            // "FROM_NEW_USER" shows at start, where BTN_INICIAR leads to act_start.
            if (result.equals("OK")) {
                LL_WELCOME.setVisibility(View.VISIBLE);
                SV_MAIN.setVisibility(View.GONE);
                loading_text.setVisibility(View.GONE);
                sending_spinner.setVisibility(View.GONE);
            }
            else{
                String msg = "Erro na Gravação dos Dados. Erro:  "+ result;
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", msg, false);
                SV_MAIN.setVisibility(View.VISIBLE);
                loading_text.setVisibility(View.GONE);
                sending_spinner.setVisibility(View.GONE);

                SV_MAIN.smoothScrollTo(0,0);
            }
            super.onPostExecute(result);
        }
    }
    //endregion

}
