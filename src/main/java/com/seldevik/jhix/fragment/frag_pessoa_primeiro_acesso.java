/*
 * Runs a two-step first-access sign-up: the user enters an email and password, the code looks the
 * account up and has an access code sent by email, the user types the code back, and then the app
 * is set up. Salvar is the single entry point for both steps and uses HF1 to pick the step. Three
 * chained AsyncTasks call the server, and they share state through the fragment's fields: usuario,
 * PESSOA_CORRENTE, param_args, status, HF1/HF2 and reenvio. The OPEN_FROM argument decides whether
 * the form or the welcome panel is shown first.
 */
package com.seldevik.jhix.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class frag_pessoa_primeiro_acesso extends Fragment {

    ScrollView SV_MAIN;
    EditText   DC_NOME, DC_SOBRENOME, DC_CPF_CNPJ, DC_DDD_TELEFONE, DC_TELEFONE, DC_EMAIL, DC_CEP;

    Button BTN_RETORNAR, BTN_SALVAR, BTN_AUTENTICAR, BTN_RETORNAR_LOGIN, BTN_SEND_MAIL, BTN_OPEN_HELP, BTN_AJUDA_FIM, BTN_TUTORIAL, BTN_INICIAR;

    LinearLayout LL_FIRST_FACTOR, LL_SECOND_FACTOR, LL_WELCOME;

    ProgressBar sending_spinner;

    Context             mContext;
    /**
     * Each server reply replaces this. The tasks set it on the background thread and read it in
     * onPostExecute, and AsyncTask makes writes from doInBackground visible to onPostExecute.
     */
    StatusCode          status   = new StatusCode();

    /**
     * First set by ValidateUsuarioConvidado from the form. The lookup task then overwrites it with
     * server data, and Salvar replaces it again before the completion step.
     */
    Pessoa_Processo     PESSOA_CORRENTE = new Pessoa_Processo();
    /**
     * Reply parsed from getAUX41. Entry 0 holds a StatusCode JSON and entry 1 holds the access
     * code, and onPostExecute reads both.
     */
    Param_Arg[]         param_args;
    /**
     * Holds the request payload, built from the typed email and password. After a successful
     * lookup it is replaced by the server's user record, keeping only the typed password, and the
     * later getAUX42 and ConfigureAppInicial calls send this object.
     */
    Usuario             usuario   = new Usuario();

    EditText   DC_CODE;
    CheckBox   mCbShowPwd, ChkLicenca;
    EditText   DC_SENHA, DC_SENHA_CONFIRMA;
    TextView   loading_text;

    String     OPEN_FROM, CD_CODIGO_CONVITE;
    /**
     * HF1 is "0" before the code has been sent and "1" once a numeric code has been received. HF2
     * holds the code the user must type, and is "0" when no code is pending.
     */
    String     HF1 = "0", HF2 = "0"; //USED TO CHECK CORRENT EVENT
    /**
     * The resend button sets this flag. The lookup task's onPostExecute reads it and clears it, so
     * the "new email sent" notice belongs only to that request.
     */
    boolean    reenvio = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be given arguments, or getArguments() returns null and this call
        // throws. If the OPEN_FROM key is missing, OPEN_FROM stays null and the switch in
        // InitializeUI throws a NullPointerException.
        OPEN_FROM = getArguments().getString("OPEN_FROM");
        return inflater.inflate(R.layout.frag_pessoa_primeiro_acesso, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that the click listeners and SetupUserAsyncTask can start activities and pass a
        // Context after this point.
        mContext        = getContext();

        if (Build.VERSION.SDK_INT > 8) {    //permitir comunicação de internet na UI Tread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // InitializeUI must run first, because SetupButtons attaches listeners to the views it
        // binds. Calling them in the other order would dereference null buttons.
        InitializeUI();
        SetupButtons();

        // When there is no connection, the first-factor panel is shown and the second-factor panel
        // is hidden, whichever OPEN_FROM branch ran.
        if ( !SystemUtils.isConnected( getContext() )) {
            LL_FIRST_FACTOR.setVisibility(View.VISIBLE);
            LL_SECOND_FACTOR.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void InitializeUI() {
        // Each lookup goes through the host activity's view hierarchy. requireNonNull throws if
        // the fragment is no longer attached to an activity.
        SV_MAIN         = Objects.requireNonNull(getActivity()).findViewById(R.id.SV_MAIN);

        DC_NOME         = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_NOME);
        DC_SOBRENOME    = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_SOBRENOME);
        DC_CPF_CNPJ     = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_CPF_CNPJ);
        DC_DDD_TELEFONE = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_DDD_TELEFONE);
        DC_TELEFONE     = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_TELEFONE);
        DC_EMAIL        = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_EMAIL);
        DC_CEP          = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_CEP);

        BTN_RETORNAR    = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_RETORNA);
        BTN_SALVAR      = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_SALVAR);
        sending_spinner = Objects.requireNonNull(getActivity()).findViewById(R.id.sending_spinner);
        loading_text    = Objects.requireNonNull(getActivity()).findViewById(R.id.loading_text);

        LL_FIRST_FACTOR = Objects.requireNonNull(getActivity()).findViewById(R.id.LL_FIRST_FACTOR);
        LL_SECOND_FACTOR= Objects.requireNonNull(getActivity()).findViewById(R.id.LL_SECOND_FACTOR);

        mCbShowPwd      = Objects.requireNonNull(getActivity()).findViewById(R.id.cbShowPwd);
        ChkLicenca      = Objects.requireNonNull(getActivity()).findViewById(R.id.ChkLicenca);
        DC_CODE         = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_CODE);
        BTN_AUTENTICAR  = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_AUTENTICAR);
        DC_SENHA        = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_SENHA);
        DC_SENHA_CONFIRMA    = Objects.requireNonNull(getActivity()).findViewById(R.id.DC_SENHA_CONFIRMA);
        // BTN_RETORNAR ends up bound to this view, so the reset listener in SetupButtons is
        // attached here and not to the BTN_RETORNA lookup made earlier.
        BTN_RETORNAR    = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_RETORNAR);
        BTN_SEND_MAIL   = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_SEND_MAIL);

        BTN_OPEN_HELP   = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_OPEN_HELP);

        LL_WELCOME      = Objects.requireNonNull(getActivity()).findViewById(R.id.LL_WELCOME);
        BTN_TUTORIAL    = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_TUTORIAL);
        BTN_AJUDA_FIM   = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_AJUDA_FIM);
        BTN_INICIAR     = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_INICIAR);

        BTN_RETORNAR_LOGIN     = Objects.requireNonNull(getActivity()).findViewById(R.id.BTN_RETORNAR_LOGIN);

        // Each field gets the TextUtil setup for its kind. The CPF/CNPJ, phone, CEP and code
        // fields get the numeric setup, and both password fields get the password setup.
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
            public void onGlobalLayout() {
            }
        });

        // Both password fields are switched together so they always show the same way. Unchecked
        // masks them with PasswordTransformationMethod, and checked shows plain text through
        // HideReturnsTransformationMethod.
        mCbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        // Any change opens the license document, whether the box is being checked or unchecked.
        // Offline, the box still toggles but nothing opens. ValidateUsuarioConvidado checks only
        // isChecked.
        ChkLicenca.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( !SystemUtils.isConnected( getContext() )) { return; }

                // The PDF address is built from the url_site_vendor string resource. It is then
                // wrapped in the gview embedded viewer URL, so that act_webview renders the
                // document as a page.
                String url = getString(R.string.url_site_vendor) + "/Content/doc/LICENCA_USUARIO.pdf";
                String finalUrl = "http://docs.google.com/gview?embedded=true&url=" + url;

                Intent mIntent = new Intent(mContext, act_webview.class);
                mIntent.putExtra("CD_EMPRESA"  ,"0");
                mIntent.putExtra("CD_ATIVIDADE","0");
                mIntent.putExtra("URL",finalUrl);
                mIntent.putExtra("TITLE","Contrato de Licenciamento");
                mContext.startActivity(mIntent);
            }
        });

        // "FROM_NEW_CUSTOMER" and "FROM_NEW_INVITED_USER" open the form on the first-factor panel.
        // "FROM_NEW_USER" goes straight to the welcome panel. Any other value throws
        // IllegalStateException, so every caller must pass one of these three.
        switch (OPEN_FROM) {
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
                    // Location permission is requested only when it is not already granted, with
                    // request code 101. Because the activity is passed, the result goes to the
                    // activity's callback. Any exception is printed so the welcome panel still
                    // shows.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},101);
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + OPEN_FROM);
        }
    }
    private void SetupButtons(){
        // BTN_SALVAR and BTN_AUTENTICAR both call Salvar. The current HF1 value decides whether
        // the click submits the first step or checks the access code.
        BTN_SALVAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);
                if ( !SystemUtils.isConnected( getContext() )) { return; }

                Salvar();
            }
        });

        BTN_RETORNAR_LOGIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);
                // Pops this fragment off the back stack right away, which returns to the screen
                // that opened it.
                getFragmentManager().popBackStackImmediate();
            }
        });

        BTN_RETORNAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);
                // Returns to the first step: the pending code is dropped and the stage goes back
                // to "0". The next Salvar then does a fresh lookup, which makes the server issue a
                // new code.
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
                if ( !SystemUtils.isConnected( getContext() )) { return; }

                Salvar();
            }
        });

        BTN_SEND_MAIL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);
                if ( !SystemUtils.isConnected( getContext() )) { return; }

                // A resend resets the stage so that Salvar runs the first-step branch again. It
                // reuses the email and password still in the fields, and validates them again
                // before asking for a new code.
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
                if ( !SystemUtils.isConnected( getContext() )) { return; }

                String finalUrl = getString(R.string.url_site_vendor_help);

                Intent mIntent = new Intent(mContext, act_webview.class);
                mIntent.putExtra("CD_EMPRESA"  ,"0");
                mIntent.putExtra("CD_ATIVIDADE","0");
                mIntent.putExtra("URL",finalUrl);
                mIntent.putExtra("TITLE","Central de Ajuda");
                mContext.startActivity(mIntent);
            }
        });

        BTN_TUTORIAL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);
                if ( !SystemUtils.isConnected( getContext() )) { return; }
                // Hands the URL to whichever installed app handles ACTION_VIEW for it, outside
                // this app.
                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "https://www.youtube.com/channel/CHANNEL_ID_PLACEHOLDER" ) ) );
            }
        });

        BTN_AJUDA_FIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);
                if ( !SystemUtils.isConnected( getContext() )) { return; }

                String finalUrl = getString(R.string.url_site_vendor_help);

                Intent mIntent = new Intent(mContext, act_webview.class);
                mIntent.putExtra("CD_EMPRESA"  ,"0");
                mIntent.putExtra("CD_ATIVIDADE","0");
                mIntent.putExtra("URL",finalUrl);
                mIntent.putExtra("TITLE","Central de Ajuda");
                mContext.startActivity(mIntent);
            }
        });

        BTN_INICIAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);

                // Starts act_start without a connectivity check and without finishing the current
                // activity.
                Intent mIntent = new Intent(mContext, act_start.class);
                mContext.startActivity(mIntent);
            }
        });
    }
    /**
     * Builds a Pessoa_Processo from the form, but only the email and password come from the
     * inputs; every other field gets a fixed default.
     */
    private Pessoa_Processo GetEmpresaDataPage(){

        Pessoa_Processo mPessoa = new Pessoa_Processo();

        mPessoa.CD_EMPRESA                 ="0";
        mPessoa.DC_NOME                    = "";
        mPessoa.DC_SOBRENOME               = "";
        mPessoa.DC_EMAIL                   = DC_EMAIL.getText().toString().toLowerCase();
        mPessoa.ID_TIPO_FISCAL_PESSOA      = "F";
        mPessoa.DC_CPF_CNPJ                = "";
        mPessoa.CD_PESSOA_ATUALIZACAO      = "2";
        mPessoa.DC_SENHA                   = DC_SENHA.getText().toString();
        mPessoa.DC_NUMERO                  = "1";
        mPessoa.DC_CEP                     = "";
        mPessoa.DC_DDD_TELEFONE            = "";
        mPessoa.DC_TELEFONE                = "";
        mPessoa.DC_OBSERVACAO              = "";
        mPessoa.DC_CAMINHO_IMG_SERVER      = "";
        mPessoa.CD_PESSOA                  = "0";
        mPessoa.CD_PERFIL                  = "0";
        // CD_PESSOA_ATUALIZACAO ends up as "0", because this later assignment overrides the "2"
        // set above.
        mPessoa.CD_PESSOA_ATUALIZACAO      = "0";

        mPessoa.DT_INICIAL             = DateUtil.DateTimeInicialNull();

        mPessoa.DT_FINAL               = DateUtil.DateTimeInicialNull();
        mPessoa.DT_ULTIMA_ATUALIZACAO  = DateUtil.DateTimeInicialNull();

        return mPessoa;
    }
    /**
     * Dispatches on HF1. In stage "0" it validates the form and starts the account lookup. In
     * stage "1" it checks the typed code and starts the completion chain. Any other HF1 value does
     * nothing. The catch covers only the synchronous part, because execute returns before the
     * tasks run.
     */
    private void Salvar() {
        try {
            if (HF1.equals("0")){
                //---------------------------------------------------------------------------------
                //validar campos basicos
                if (!ValidateUsuarioConvidado()) {
                    return;
                }
                //--- verificar usuario no banco
                usuario.NIVEL_3    = CD_CODIGO_CONVITE;
                usuario.EMAIL      = PESSOA_CORRENTE.DC_EMAIL;
                usuario.SENHA_USUARIO = PESSOA_CORRENTE.DC_SENHA;

                new ValidacaoInicialUsuarioPrimeiroAcessoAsyncTask().execute();
            } else if (HF1.equals("1")) {
                if (!ValidaCodigoAcesso()) {
                    return;
                }
                // The completion task sends usuario, not PESSOA_CORRENTE, so the request still
                // carries the server record kept by the lookup.
                PESSOA_CORRENTE = GetEmpresaDataPage();
                //--- verificar usuario no banco
                new ValidacaoCompletaCreatePessoaAsyncTask().execute();
            }
        } catch (Exception e) {
            String message = "Erro na Gravação dos Dados. Erro:  " + e.getMessage();

            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", message, false);
        }
    }
    /**
     * Runs the checks in a fixed order: email, password, confirmation, match, then license. The
     * first one that fails shows an alert and returns false. PESSOA_CORRENTE is replaced only when
     * every check passes. The email is only checked for being non-empty, not for its format.
     */
    private Boolean ValidateUsuarioConvidado(){
        Boolean BRetorno = false;

        Pessoa_Processo mPessoa = GetEmpresaDataPage();

        if (mPessoa.DC_EMAIL.length() == 0) {
            ShowAlertDialog.showAlertDialog(getContext(),  "Aviso", "Informe um endereço de email válido.", BRetorno);
            return BRetorno;
        }
        if (mPessoa.DC_SENHA.length() == 0) {
            ShowAlertDialog.showAlertDialog(getContext(),  "Aviso", "Defina uma senha para login no sistema.", BRetorno);
            return BRetorno;
        }
        String Confirma = DC_SENHA_CONFIRMA.getText().toString();
        if (Confirma.length() == 0) {
            ShowAlertDialog.showAlertDialog(getContext(),  "Aviso", "Insira a Confirmação da Senha.", BRetorno);
            return BRetorno;
        }
        // An exact, case-sensitive comparison of the raw texts, so "abc" and "abc " count as
        // different.
        if (!DC_SENHA.getText().toString().equals(Confirma)) {
            ShowAlertDialog.showAlertDialog(getContext(),  "Aviso", "Confirmação de Senha não confere com a Senha Informada.", BRetorno);
            return BRetorno;
        }
        if (!ChkLicenca.isChecked()) {
            ShowAlertDialog.showAlertDialog(getContext(),  "Aviso", "Você deve confirmar que leu e aceitou os termos de uso deste software.", BRetorno);
            return BRetorno;
        }

        PESSOA_CORRENTE = mPessoa;
        BRetorno = true;

        return BRetorno;
    }
    /**
     * The typed code must equal HF2 exactly. For example, with HF2 "482913", typing "482913"
     * passes but " 482913" fails. An empty field gets its own message asking for the code.
     */
    private Boolean ValidaCodigoAcesso(){
        String CODE = DC_CODE.getText().toString();

        if (CODE.equals(HF2)){
            return true;
        }

        String Msg = CODE.equals("")
                ? "Você deve inserir o código de acesso que foi enviado para o seu email."
                : "Código de Acesso não confere." ;

        ShowAlertDialog.showAlertDialog(getContext(),  "Aviso", Msg, false);
        return false;
    }

    /**
     * Final step of the chain, started only after getAUX42 succeeds. It does not show the spinner
     * itself, because the previous task left the loading overlay visible.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetupUserAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading_text.setText(getResources().getString(R.string.fpe_SetupUserAsyncTask));
        }
        @Override
        protected String doInBackground(Void... params) {
            return DBIntegration.ConfigureAppInicial(usuario, mContext);  //Usar JASON para Configurar APP
        }
        /**
         * "OK" moves to the welcome panel. Any other string is shown as the error text, and the
         * form comes back scrolled to the top so the user can try again.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("OK")){
                LL_WELCOME.setVisibility(View.VISIBLE);

                SV_MAIN.setVisibility(View.GONE);
                loading_text.setVisibility(View.GONE);
                sending_spinner.setVisibility(View.GONE);
            } else {
                String message = "Erro na Gravação dos Dados. Erro:  " + result;
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", message, false);

                SV_MAIN.setVisibility(View.VISIBLE);
                loading_text.setVisibility(View.GONE);
                sending_spinner.setVisibility(View.GONE);

                SV_MAIN.smoothScrollTo(0, 0);
            }

            super.onPostExecute(result);
        }
    }
    /**
     * Sends usuario as JSON to getAUX42, passing the same string for both parameters, and parses
     * the reply as a StatusCode. Only CODE 0 continues the chain; anything else restores the form
     * and shows status.MESSAGE.
     */
    @SuppressLint("StaticFieldLeak")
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
        protected String doInBackground(Void... params) {
            String JSon     =  Usuario.toJSonString(usuario);
            String RET      =  SystemUtils.invokeJSONWSWithParam(JSon, JSon, "getAUX42");

            status = StatusCode.fromJson(RET);

            if (status.CODE != 0) {
                return "NOK";
            }

            return "OK";
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!result.equals("OK")) {

                SV_MAIN.setVisibility(View.VISIBLE);
                loading_text.setVisibility(View.GONE);
                sending_spinner.setVisibility(View.GONE);

                SV_MAIN.smoothScrollTo(0, 0);

                String message = status.MESSAGE;
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", message, false);
                return;
            }

            // The overlay stays up, because SetupUserAsyncTask takes over from here without hiding
            // it first.
            new SetupUserAsyncTask().execute();
        }
    }
    /**
     * First step: looks up the account for the typed email with getAUX13, checks the record, and,
     * when it is accepted, asks getAUX41 to issue the access code. doInBackground returns a status
     * word, and onPostExecute maps it to an alert or to the code step.
     */
    @SuppressLint("StaticFieldLeak")
    private class ValidacaoInicialUsuarioPrimeiroAcessoAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            SV_MAIN.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            loading_text.setText(getResources().getString(R.string.fpe_ValidacaoCompletaCreatePessoaAsyncTask));
            sending_spinner.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(Void... params) {
            String JSon     =  Usuario.toJSonString(usuario);
            String RET      =  SystemUtils.invokeJSONWS(JSon, "getAUX13");

            try {
                Usuario nUSUARIO = Usuario.toUsuario(RET);

                // The checks run in this order: a missing or different email gives NAO_CADASTRADO,
                // an access level other than "2" or "3" gives PERFIL_ERRADO, and a status other
                // than "A" gives USUARIO_BLOAQUEADO. For example, level "3", status "A" and an
                // empty stored password pass, whatever password was typed.
                if (nUSUARIO.EMAIL.equals("")) {
                    return "NAO_CADASTRADO";
                } else {
                    if (!nUSUARIO.EMAIL.equals(usuario.EMAIL)) {
                        return "NAO_CADASTRADO";
                    } else {
                        if ((!nUSUARIO.NIVEL_ACESSO.equals("2"))&
                            (!nUSUARIO.NIVEL_ACESSO.equals("3"))){
                            return "PERFIL_ERRADO";
                        }

                        if (!nUSUARIO.STATUS_ATIVO.equals("A")) {
                            return "USUARIO_BLOAQUEADO";
                        }

                        // A stored password only blocks the flow when it is non-empty and differs
                        // from the typed one. Accounts with no password yet always get through
                        // this check.
                        if (nUSUARIO.SENHA_USUARIO.length() > 0) {
                            if (!nUSUARIO.SENHA_USUARIO.equals(usuario.SENHA_USUARIO)) {
                                return "TEM_SENHA";
                            }
                        }

                        // The typed password is kept aside because the next line replaces usuario
                        // with the parsed server record. The value is then written back so later
                        // requests carry what the user typed.
                        String SENHA_TEXTO_MD5 = usuario.SENHA_USUARIO;

                        //retornou tudo certo então guarda
                        usuario = Usuario.toUsuario(RET);
                        usuario.SENHA_USUARIO = SENHA_TEXTO_MD5;

                        // Fills PESSOA_CORRENTE from the server record plus fixed defaults. It is
                        // serialized as "param" and the access level as "param2" for getAUX41.
                        PESSOA_CORRENTE.CD_EMPRESA = usuario.CD_EMPRESA;
                        PESSOA_CORRENTE.DC_NOME    = usuario.NOME_USUARIO;
                        PESSOA_CORRENTE.DC_SOBRENOME  = usuario.SOBRENOME_USUARIO;

                        PESSOA_CORRENTE.DC_EMAIL               = usuario.EMAIL;
                        PESSOA_CORRENTE.ID_TIPO_FISCAL_PESSOA  = "F";
                        PESSOA_CORRENTE.DC_CPF_CNPJ            = "";
                        PESSOA_CORRENTE.DC_SENHA               = usuario.SENHA_USUARIO;
                        PESSOA_CORRENTE.DC_NUMERO              = "1";
                        PESSOA_CORRENTE.DC_CEP                 = "";
                        PESSOA_CORRENTE.DC_DDD_TELEFONE        = "";
                        PESSOA_CORRENTE.DC_TELEFONE            = "";
                        PESSOA_CORRENTE.DC_OBSERVACAO          = "";
                        PESSOA_CORRENTE.DC_CAMINHO_IMG_SERVER  = "";

                        PESSOA_CORRENTE.CD_PESSOA              = usuario.COD_USUARIO;
                        PESSOA_CORRENTE.CD_PERFIL              = usuario.NIVEL_ACESSO;
                        PESSOA_CORRENTE.CD_PESSOA_ATUALIZACAO  = usuario.COD_USUARIO;

                        String CD_PERFIL = usuario.NIVEL_ACESSO ;

                        Param_Arg param =  new  Param_Arg("param", Pessoa_Processo.toJSonString ( PESSOA_CORRENTE ));
                        Param_Arg param2 = new  Param_Arg("param2", CD_PERFIL );

                        String ret = SystemUtils.invokeJSONWSWithArrayParam("getAUX41", param, param2);

                        Gson gson = new Gson();

                        // onPostExecute reads index 0 and index 1 of this array, so the reply must
                        // contain at least two entries.
                        param_args = gson.fromJson(ret, Param_Arg[].class);

                        return "OK";
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure returns the exception message, which matches none of the known
                // words. onPostExecute then shows the generic server error.
                return ex.getMessage();
            }

        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The flag is copied and cleared before anything else, so a later lookup cannot show
            // the resend notice by mistake.
            boolean reenviado = reenvio;
            reenvio = false;

            SV_MAIN.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.GONE);
            sending_spinner.setVisibility(View.GONE);

            SV_MAIN.smoothScrollTo(0, 0);

            // The status word is mapped to a number and the number to a message. A word not listed
            // here leaves HF at -1, which falls to the default server-error alert.
            int HF = -1;

            switch (result) {
                case "USUARIO_BLOAQUEADO":
                    HF = 3;
                    break;
                case "PERFIL_ERRADO":
                    HF = 2;
                    break;
                case "OK":
                    HF = 0;
                    break;
                case "NAO_CADASTRADO":
                    HF = 1;
                    break;
                case "TEM_SENHA":
                    HF = 4;
                    break;
            }

            String message;

            switch (HF) {
                case 1:
                    message = "Cadastro não encontrado, verifique o email informado ou entre em contato com o Administrador da sua conta.";
                    ShowAlertDialog.showAlertDialog(getContext(),  "Aviso", message,false);
                    break;
                case 2:
                    message = "Esta tela é exclusiva para o Perfil de Auditor e você não tem acesso a ela. Retorne ao login para outras opções ou entre em contato pelo Ajuda.";
                    ShowAlertDialog.showAlertDialog(getContext(),  "Aviso", message,false);
                    break;
                case 3:
                    message = "Você está bloqueado neste Sistema";
                    ShowAlertDialog.showAlertDialog(getContext(),  "Aviso", message,false);
                    break;
                case 4:
                    message = "Você já tem senha cadastrada e a mesma não confere com a senha informada. Se esqueceu a senha, poderá retornar ao login e solicitar a recuperação de senha.";
                    ShowAlertDialog.showAlertDialog(getContext(),  "Aviso", message,false);
                    break;
                case 0:
                    // Even after the lookup succeeded, getAUX41 can report failure in its own
                    // status. A non-zero CODE resets the stage and shows the server's message.
                    String JSONSTATUS = param_args[0].PARAM_VALUE;
                    status = StatusCode.fromJson(JSONSTATUS);

                    if  (status.CODE != 0){
                        HF1 = "0";
                        HF2 = "0";

                        String MESSAGE = status.MESSAGE;
                        ShowAlertDialog.showAlertDialog(getContext(), "Aviso", MESSAGE, false);

                        SV_MAIN.setVisibility(View.VISIBLE);
                        loading_text.setVisibility(View.GONE);
                        sending_spinner.setVisibility(View.GONE);
                        return;
                    }

                    // A numeric code becomes the expected answer and moves the stage to "1". For
                    // example, "482913" gives HF1 "1" and HF2 "482913" and opens the code panel. A
                    // non-numeric value keeps stage "0" and warns about the email.
                    String CODE = param_args[1].PARAM_VALUE;
                    boolean numeric = Utility.isNumeric(CODE);

                    if (numeric){
                        HF1 = "1";
                        HF2 = CODE;
                        LL_FIRST_FACTOR.setVisibility(View.GONE);
                        LL_SECOND_FACTOR.setVisibility(View.VISIBLE);
                        SV_MAIN.smoothScrollTo(0, 0);
                        DC_CODE.requestFocus();
                        if (reenviado) {
                            // Shown only when this lookup was started by the resend button.
                            ShowAlertDialog.showAlertDialog(getContext(),  "Aviso", "Um novo Email foi enviado com o seu novo código de acesso.", true);
                        }
                    } else {
                        HF1 = "0";
                        HF2 = "0";
                        ShowAlertDialog.showAlertDialog(getContext(),  "Aviso", "Ocorreu algum problema ao tentar enviar o código de acesso para o seu email. O seu email está correto?", false);
                    }
                    break;
                default:
                    ShowAlertDialog.showAlertDialog(getContext(),  "Aviso", "Erro de acesso ao Servidor. Tente mais tarde.",false);
                    break;
            }
        }
    }
}
