/*
 * Collects a person's name, tax document, phone, email and address in a form, can fill the address
 * in from a CEP lookup, checks the fields and sends the record to the server. onViewCreated loads
 * the user, binds the views, wires the listeners and runs a loading task that only hides and then
 * shows the form. The CEP button copies the address fields into PESSOA_ENDERECO and runs
 * LoadAddressAsyncTask, which keeps the reply in PESSOA_ENDERECO_RET and writes it back into the
 * fields. The save button runs GetRecordData, ValidaInsert and SalvarAsyncTask in that order. The
 * tasks share MessageRet, status and the address objects with the UI thread, and each task is
 * cancelled when the fragment detaches or the screen finishes.
 */
package com.seldevik.jhix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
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

import androidx.fragment.app.Fragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_ativi_new;
import com.seldevik.jhix.data.GeoLocalization;
import com.seldevik.jhix.data.Pessoa_Interface_App;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.segmentedbutton.SegmentedButtonGroup;
import com.seldevik.jhix.utils.AppException;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Objects;

public class frag_pessoa_edit extends Fragment {
    /**
     * Shown while a task runs; loading_text also carries the offline, saving and success messages.
     */
    private ProgressBar loading_spinner;
    private TextView loading_text;
    private LinearLayout LL_MAIN;
    private EditText DC_NOME;
    private EditText DC_SOBRENOME;
    private EditText DC_CPF_CNPJ;
    private EditText DC_DDD_TELEFONE;
    private EditText DC_TELEFONE;
    private EditText DC_EMAIL;
    private EditText DC_CEP;

    private EditText DC_OBSERVACAO;
    private EditText DC_NUMERO;
    private EditText DC_COMPLEMENTO;
    private EditText DC_ENDERECO;
    private EditText DC_BAIRRO;
    private EditText DC_CIDADE;
    private EditText DC_UF;
    /**
     * Fiscal type selector; the clicked position is kept in OPT_GROUP_INDEX and read only when the
     * record is built.
     */
    private com.seldevik.jhix.segmentedbutton.SegmentedButtonGroup OPT_ID_TIPO_FISCAL_PESSOA;
    private Button BTN_CONS_CEP;
    private Button BTN_SALVAR;
    private ProgressBar sending_spinner;
    /**
     * Last error text, cleared at the start of each background step and set from a failed server
     * reply or exception.
     */
    private String MessageRet = "";
    /**
     * Holds the result of the last server call; SalvarAsyncTask replaces it with the returned
     * object, and failures set CODE, with -100 marking an exception during save.
     */
    private StatusCode status = new StatusCode();
    private ScrollView SV_MAIN;
    /**
     * Task handles stay null until their first run, which is why each cancel call in onDetach and
     * onPause sits in its own try block.
     */
    private LoadDataAsyncTask TASK_RUN1;
    private LoadAddressAsyncTask TASK_RUN2;
    private SalvarAsyncTask TASK_RUN3;
    private String CD_PESSOA_AUDITOR = "0";
    private String CD_PESSOA_AUDITADA = "0";
    Context mContext;
    /**
     * Loaded from the local database in onViewCreated; GetRecordData reads CD_EMPRESA and
     * COD_USUARIO from it, so it must be set before any save.
     */
    Usuario usuario;
    /**
     * One record object reused for every save attempt; GetRecordData overwrites all the fields it
     * sets each time, and SalvarAsyncTask sends it.
     */
    private Pessoa_Interface_App PESSOA_CORRENTE = new Pessoa_Interface_App();
    /**
     * Query sent to the address lookup; after a successful lookup it also holds the reply's
     * coordinates, which GetRecordData copies into the record.
     */
    private GeoLocalization PESSOA_ENDERECO = new GeoLocalization();
    /**
     * Last successful lookup reply; a failed lookup leaves the previous reply here because the
     * assignment never completes.
     */
    private GeoLocalization PESSOA_ENDERECO_RET = new GeoLocalization();
    /**
     * 0 selects CPF and fiscal type "F", 1 selects CNPJ and "J"; any other position falls back to
     * "F". It starts at 0, so an untouched selector saves as "F".
     */
    private int OPT_GROUP_INDEX=0;
    /**
     * Set true by "Sim" in the invalid-document dialog, after which later saves skip the document
     * check. Once true it stays true for this fragment instance, since the dialog that can reset
     * it only appears while it is false.
     */
    private Boolean ignoreInvalidDoc = false;

    /**
     * Looks up every view through the host activity rather than through the inflated view, then
     * gives each field an input filter by kind.
     */
    private void initializeUI() {

        SV_MAIN = (ScrollView) getActivity().findViewById(R.id.SV_MAIN);
        LL_MAIN = (LinearLayout) getActivity().findViewById(R.id.LL_MAIN);
        DC_NOME = (EditText) getActivity().findViewById(R.id.DC_NOME);
        DC_SOBRENOME = (EditText) getActivity().findViewById(R.id.DC_SOBRENOME);
        DC_CPF_CNPJ = (EditText) getActivity().findViewById(R.id.DC_CPF_CNPJ);
        DC_DDD_TELEFONE = (EditText) getActivity().findViewById(R.id.DC_DDD_TELEFONE);
        DC_TELEFONE = (EditText) getActivity().findViewById(R.id.DC_TELEFONE);
        DC_EMAIL = (EditText) getActivity().findViewById(R.id.DC_EMAIL);
        DC_CEP = (EditText) getActivity().findViewById(R.id.DC_CEP);
        DC_OBSERVACAO = (EditText) getActivity().findViewById(R.id.DC_OBSERVACAO);
        DC_NUMERO = (EditText) getActivity().findViewById(R.id.DC_NUMERO);
        DC_COMPLEMENTO = (EditText) getActivity().findViewById(R.id.DC_COMPLEMENTO);
        DC_ENDERECO = (EditText) getActivity().findViewById(R.id.DC_ENDERECO);
        DC_BAIRRO = (EditText) getActivity().findViewById(R.id.DC_BAIRRO);
        DC_CIDADE = (EditText) getActivity().findViewById(R.id.DC_CIDADE);
        DC_UF = (EditText) getActivity().findViewById(R.id.DC_UF);
        OPT_ID_TIPO_FISCAL_PESSOA = (com.seldevik.jhix.segmentedbutton.SegmentedButtonGroup) getActivity().findViewById(R.id.OPT_ID_TIPO_FISCAL_PESSOA);
        BTN_CONS_CEP = (Button) getActivity().findViewById(R.id.BTN_CONS_CEP);
        BTN_SALVAR = (Button) getActivity().findViewById(R.id.BTN_SALVAR);
        loading_spinner = (ProgressBar) getActivity().findViewById(R.id.loading_spinner);
        sending_spinner = (ProgressBar) getActivity().findViewById(R.id.sending_spinner);
        loading_text = (TextView) getActivity().findViewById(R.id.loading_text);

        // CPF/CNPJ, DDD, phone and CEP accept only digits, the email field uses the email filter,
        // and every other field is open text.
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_OPEN(DC_NOME);
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_OPEN(DC_SOBRENOME);
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_CPF_CNPJ);
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_DDD_TELEFONE);
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_TELEFONE);
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_EMAIL(DC_EMAIL);
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_ONLY_NUMBERS(DC_CEP);
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_OPEN(DC_OBSERVACAO);
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_OPEN(DC_NUMERO);
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_OPEN(DC_COMPLEMENTO);
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_OPEN(DC_ENDERECO);
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_OPEN(DC_BAIRRO);
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_OPEN(DC_CIDADE);
        com.seldevik.jhix.utils.TextUtil.setEditText_TEXT_OPEN(DC_UF);

        // Stays hidden until a save starts; only SalvarAsyncTask's onPreExecute shows it.
        sending_spinner.setVisibility(View.INVISIBLE);

        SV_MAIN.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

            }
        });

    }

    /**
     * Keeps the hint in step with the fiscal type GetRecordData will derive from the same index:
     * position 1 shows "CNPJ" and later saves "J", while position 5 would show "Documento" and
     * save "F".
     */
    private void setupOPT_GROUP() {

        OPT_ID_TIPO_FISCAL_PESSOA.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
                                                                 @Override
                                                                 public void onClickedButton(int position) {
                                                                     OPT_GROUP_INDEX = position;
                                                                     switch (OPT_GROUP_INDEX) {
                                                                         case 0: {
                                                                             DC_CPF_CNPJ.setHint("CPF");
                                                                             break;
                                                                         }
                                                                         case 1: {
                                                                             DC_CPF_CNPJ.setHint("CNPJ");
                                                                             break;
                                                                         }
                                                                         default: {
                                                                             DC_CPF_CNPJ.setHint("Documento");
                                                                             break;
                                                                         }
                                                                     }
                                                                 }
                                                             }
        );
    }


    /**
     * Wires both buttons; each click plays the bounce animation before any check, so it still
     * animates when nothing else happens.
     */
    private void setupButtons() {

        BTN_CONS_CEP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);
                // CEP is the only field the lookup requires; when it is empty the guidance dialog
                // appears and no request is made.
                if(DC_CEP.getText().length()==0)
                {
                    ShowAlertDialog.showAlertDialog(getContext(), "Aviso",
                            "Informe CEP e número para poder consultar o endereço com precisão ou somente o CEP para consulta aproximada.\n " +
                            "Caso não encontrado, informe o endereço completo.  ", false);
                    return;
                }

                // Sends everything the user has typed along with the CEP, so a street number or a
                // partial address can narrow the lookup.
                PESSOA_ENDERECO.LOGRADOURO = DC_ENDERECO.getText().toString();
                PESSOA_ENDERECO.BAIRRO = DC_BAIRRO.getText().toString();
                PESSOA_ENDERECO.CIDADE = DC_CIDADE.getText().toString();
                PESSOA_ENDERECO.UF = DC_UF.getText().toString();
                PESSOA_ENDERECO.CEP = DC_CEP.getText().toString();
                PESSOA_ENDERECO.NUMERO = DC_NUMERO.getText().toString();
                PESSOA_ENDERECO.COMPLEMENTO = DC_COMPLEMENTO.getText().toString();

                // When isConnected reports false the click ends here and no task starts.
                if (!SystemUtils.isConnected(getContext())) {
                    return;
                }
                // A new task is created per click because an AsyncTask instance can execute only
                // once; the field keeps just the latest one for cancellation.
                TASK_RUN2 = new LoadAddressAsyncTask();
                TASK_RUN2.execute();
            }
        });

        BTN_SALVAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);
                // Same connectivity check as the lookup; without it Salvar is never reached, so
                // neither validation nor sending happens.
                if (!SystemUtils.isConnected(getContext())) {
                    return;
                }
                Salvar();
            }
        });

    }

    /**
     * Rebuilds PESSOA_CORRENTE from the current field text; it must run before ValidaInsert, which
     * reads only the record.
     */
    private void GetRecordData()  {
        String datahora;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        datahora = dateFormat.format(calendar.getTime());

        // Mirrors setupOPT_GROUP's hint mapping, so a CNPJ hint always pairs with "J" and every
        // other position with "F".
        String _sFIDD = "F";
        switch (OPT_GROUP_INDEX) {
            case 0:
            {
                _sFIDD = "F";
                break;
            }
            case 1:
            {
                _sFIDD = "J";
                break;
            }
            default:
            {
                _sFIDD = "F";
                break;
            }
        }

        // CD_PESSOA is always sent as "0". Free-text fields are uppercased, for example "maria"
        // becomes "MARIA", while DDD, phone and CPF/CNPJ keep the typed text.
        PESSOA_CORRENTE.CD_EMPRESA = usuario.CD_EMPRESA;
        PESSOA_CORRENTE.CD_PESSOA = "0";
        PESSOA_CORRENTE.DC_NOME =  DC_NOME.getText().toString().toUpperCase();
        PESSOA_CORRENTE.DC_SOBRENOME = DC_SOBRENOME.getText().toString().toUpperCase();
        PESSOA_CORRENTE.DC_DDD_TELEFONE = DC_DDD_TELEFONE.getText().toString();
        PESSOA_CORRENTE.DC_TELEFONE = DC_TELEFONE.getText().toString();
        PESSOA_CORRENTE.DC_EMAIL = DC_EMAIL.getText().toString().toUpperCase();
        PESSOA_CORRENTE.ID_TIPO_FISCAL_PESSOA = _sFIDD;
        PESSOA_CORRENTE.DC_CPF_CNPJ = DC_CPF_CNPJ.getText().toString();
        PESSOA_CORRENTE.DC_OBSERVACAO = DC_OBSERVACAO.getText().toString().toUpperCase();
        PESSOA_CORRENTE.CD_PESSOA_ATUALIZACAO = usuario.COD_USUARIO;
        PESSOA_CORRENTE.DC_ENDERECO = DC_ENDERECO.getText().toString().toUpperCase();
        PESSOA_CORRENTE.DC_NUMERO = DC_NUMERO.getText().toString().toUpperCase();
        PESSOA_CORRENTE.DC_BAIRRO = DC_BAIRRO.getText().toString().toUpperCase();
        PESSOA_CORRENTE.DC_COMPLEMENTO = DC_COMPLEMENTO.getText().toString().toUpperCase();
        PESSOA_CORRENTE.DC_CIDADE = DC_CIDADE.getText().toString().toUpperCase();
        PESSOA_CORRENTE.DC_CEP = DC_CEP.getText().toString().toUpperCase();
        PESSOA_CORRENTE.DC_UF = DC_UF.getText().toString().toUpperCase();
        // These come from the last successful CEP lookup, and are kept only while the street,
        // number and CEP shown are still that lookup's. A typed or changed address carries none.
        boolean enderecoConsultado = DC_ENDERECO.getText().toString().equals(Objects.toString(PESSOA_ENDERECO_RET.LOGRADOURO, ""))
                && DC_NUMERO.getText().toString().equals(Objects.toString(PESSOA_ENDERECO_RET.NUMERO, ""))
                && DC_CEP.getText().toString().equals(Objects.toString(PESSOA_ENDERECO_RET.CEP, ""));
        // The comparison uses the raw field text, which the lookup wrote directly, so an untouched
        // reply matches. If the user changes the number from 10 to 12 after the lookup, both
        // coordinates are sent as empty strings.
        PESSOA_CORRENTE.DC_LATITUDE = enderecoConsultado ? PESSOA_ENDERECO.DC_LATITUDE : "";
        PESSOA_CORRENTE.DC_LONGITUDE = enderecoConsultado ? PESSOA_ENDERECO.DC_LONGITUDE : "";
    }

    /**
     * Checks the record in a fixed order and stops at the first failure with its own dialog, so
     * the user sees one problem per save attempt. Returns true only when every check passes.
     */
    private Boolean ValidaInsert(){
       try
       {
           // Name, surname, fiscal type, document, street, district, city and state are required;
           // an empty value fails here.
           if (PESSOA_CORRENTE.DC_NOME.length() == 0) {
               ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o Primeiro Nome.", false);
               return false;
           }
           if (PESSOA_CORRENTE.DC_SOBRENOME.length() == 0) {
               ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o SobreNome.", false);
               return false;
           }
           if (PESSOA_CORRENTE.ID_TIPO_FISCAL_PESSOA.length() == 0) {
               ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Tipo Fiscal não definido.", false);
               return false;
           }
           if (PESSOA_CORRENTE.DC_CPF_CNPJ.length() == 0) {
               ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o CPF ou CNPJ.", false);
               return false;
           }
           if (PESSOA_CORRENTE.DC_ENDERECO.length() == 0) {
               ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o Endereço.", false);
               return false;
           }
           if (PESSOA_CORRENTE.DC_BAIRRO.length() == 0) {
               ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o Bairro.", false);
               return false;
           }
           if (PESSOA_CORRENTE.DC_CIDADE.length() == 0) {
               ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe a Cidade.", false);
               return false;
           }
           if (PESSOA_CORRENTE.DC_UF.length() == 0) {
               ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe o Estado.", false);
               return false;
           }
           // Phone fields are optional, so their lengths are checked only when filled: a DDD of
           // "1" fails and "11" passes, and a phone of "1234" fails while "12345" passes.
           if (PESSOA_CORRENTE.DC_DDD_TELEFONE.length() != 0) {
               if (PESSOA_CORRENTE.DC_DDD_TELEFONE.length() < 2) {
                   ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "O DDD/Telefone não é obrigatório. Todavia o código do DDD informado parece ser inválido.", false);
                   return false;
               }
           }
           if (PESSOA_CORRENTE.DC_TELEFONE.length() != 0) {
               if (PESSOA_CORRENTE.DC_TELEFONE.length() < 5) {
                   ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "O DDD/Telefone não é obrigatório. Todavia o Telefone informado parece ser inválido.", false);
                   return false;
               }
           }
           if (PESSOA_CORRENTE.DC_EMAIL.length() != 0) {
               // Validates the field's own text rather than the uppercased copy held in the
               // record.
               if (!Pessoa_Interface_App.isValidEmail(DC_EMAIL.getText().toString())) {
                   ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "O Email não é obrigatório. Todavia o email informado não parece ser um endereço válido.", false);
                   return false;
               }
           }
           // Type "F" is checked as a CPF and every other type as a CNPJ, matching the two values
           // GetRecordData can produce.
           if(!ignoreInvalidDoc) {
               Boolean isValid;
               String _document = "CPF";
               if (PESSOA_CORRENTE.ID_TIPO_FISCAL_PESSOA.equals("F")) {
                   isValid = Pessoa_Interface_App.isValidCPF(PESSOA_CORRENTE.DC_CPF_CNPJ);
                   _document = "CPF";
               } else {
                   isValid = Pessoa_Interface_App.isValidCNPJ(PESSOA_CORRENTE.DC_CPF_CNPJ);
                   _document = "CNPJ";
               }
               // The dialog does not block. The method returns false at once, and choosing "Sim"
               // only sets the flag, so the user must press save again to send.
               if (!isValid) {
                   AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                   builder.setTitle("Pendências");
                   builder.setMessage("O " + _document + " informado não parece ser válido. Deseja ignorar este alerta?");
                   builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           ignoreInvalidDoc = true;
                           dialog.dismiss();
                       }
                   });
                   builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.cancel();
                           ignoreInvalidDoc = false;
                       }
                   });
                   AlertDialog dic = builder.create();
                   dic.show();
                   // The colors are set after show(), once the dialog's buttons exist.
                   dic.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
                   dic.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));
                   return false;
               }
           }
       }
       catch (Exception ex)
       {
           // Any exception thrown during the checks ends validation with false and shows no dialog
           // of its own.
           return false;
       }
       return true;
    }

    /**
     * Order matters here: the record is refreshed before it is validated, and a failed validation
     * means no task is created.
     */
    private void Salvar() {
        GetRecordData();
        if (!ValidaInsert()) {
            return;
        }
        TASK_RUN3 = new SalvarAsyncTask();
        TASK_RUN3.execute();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pessoa_edit, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();

        if (android.os.Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The user is loaded before anything else, since building the record depends on it.
        usuario = Usuario.GetUsuarioAppDB(mContext);
        initializeUI();
        setupButtons();
        setupOPT_GROUP();

        // With no connection the form stays hidden and shows only the message, and no loading task
        // starts; the buttons are already wired, but the hidden form keeps them out of reach.
        if (!SystemUtils.isConnected(getContext())) {
            LL_MAIN.setVisibility(View.INVISIBLE);
            loading_spinner.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            loading_text.setText("Esta função requer conexão com a internet. \n  Corrija o problema e tente novamente.");
            return;
        }

        // Only this path shows the form, through the task's onPostExecute.
        TASK_RUN1 = new LoadDataAsyncTask();
        TASK_RUN1.execute();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * cancel(true) interrupts a running doInBackground, and a cancelled task runs onCancelled
     * instead of onPostExecute, so no result touches the views. A task that never ran leaves a
     * null field, and the NullPointerException that follows is swallowed. Each call has its own
     * try so one failure doesn't skip the rest.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            TASK_RUN1.cancel(true);
        } catch (Exception ignored) {
        }
        try {
            TASK_RUN2.cancel(true);
        } catch (Exception ignored) {
        }
        try {
            TASK_RUN3.cancel(true);
        } catch (Exception ignored) {
        }

    }

    /**
     * Same cancellation as onDetach when the screen is closing, so its result is not applied. A
     * pause that the user comes back from lets the request finish and show its result.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!requireActivity().isFinishing()) return;
        try {
            TASK_RUN1.cancel(true);
        } catch (Exception ignored) {
        }
        try {
            TASK_RUN2.cancel(true);
        } catch (Exception ignored) {
        }
        try {
            TASK_RUN3.cancel(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the same server save on the calling thread and updates the views directly. The success
     * text is shorter than SalvarAsyncTask's, and DeselectOptionAll is not called.
     */
    private void testesalvar() {
        Boolean _Status =  true;
        LL_MAIN.setVisibility(View.INVISIBLE);
        loading_spinner.setVisibility(View.INVISIBLE);
        loading_text.setVisibility(View.VISIBLE);
        loading_text.setText("Salvando Dados no Servidor.Aguarde...");
        sending_spinner.setVisibility(View.VISIBLE);
        MessageRet = "";

        try {
            // CODE 0 means success; any other code keeps the server's message. An exception sets
            // CODE to -100 and copies its message into both status and MessageRet.
            status = Pessoa_Interface_App.CreateClienteFornecedorOnServer(mContext,PESSOA_CORRENTE);
            if (status.CODE != 0) {
                _Status = false;
                MessageRet = status.MESSAGE;
            }
        } catch (Exception e) {
            _Status = false;
            status.MESSAGE = e.getMessage();
            MessageRet = e.getMessage();
            status.CODE = -100;
        }

        if(!_Status) {
            ShowAlertDialog.showAlertDialog(getContext(), "Retorno", "Erro na gravação do Auditado.Erro:" + MessageRet, false);
            LL_MAIN.setVisibility(View.VISIBLE);
            loading_spinner.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.INVISIBLE);
            loading_text.setText("Erro na gravação do Auditado");
            sending_spinner.setVisibility(View.INVISIBLE);
        }
        else
        {
            MessageRet = "Auditado criado com sucesso.";
            ShowAlertDialog.showAlertDialog(getContext(), "Retorno", MessageRet, true);
            LL_MAIN.setVisibility(View.INVISIBLE);
            loading_spinner.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            loading_text.setText("Auditado criado com sucesso.");
            sending_spinner.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Runs the address lookup on the calling thread. On success it copies the reply into the query
     * object and the fields, the same way LoadAddressAsyncTask's success path does.
     */
    private void testeEndereco() {
        try
        {
            try {
                PESSOA_ENDERECO_RET = GeoLocalization.GetCompletedAddress(mContext, PESSOA_ENDERECO);
                PESSOA_ENDERECO.DC_LATITUDE = PESSOA_ENDERECO_RET.DC_LATITUDE;
                PESSOA_ENDERECO.DC_LONGITUDE = PESSOA_ENDERECO_RET.DC_LONGITUDE;
                PESSOA_ENDERECO.LOGRADOURO = PESSOA_ENDERECO_RET.LOGRADOURO;
                PESSOA_ENDERECO.BAIRRO = PESSOA_ENDERECO_RET.BAIRRO;
                PESSOA_ENDERECO.CIDADE = PESSOA_ENDERECO_RET.CIDADE;
                PESSOA_ENDERECO.UF = PESSOA_ENDERECO_RET.UF;
                PESSOA_ENDERECO.CEP = PESSOA_ENDERECO_RET.CEP;
                PESSOA_ENDERECO.NUMERO = PESSOA_ENDERECO_RET.NUMERO;
                PESSOA_ENDERECO.COMPLEMENTO = PESSOA_ENDERECO_RET.COMPLEMENTO;

                DC_ENDERECO.setText(PESSOA_ENDERECO_RET.LOGRADOURO);
                DC_BAIRRO.setText(PESSOA_ENDERECO_RET.BAIRRO);
                DC_CIDADE.setText(PESSOA_ENDERECO_RET.CIDADE);
                DC_UF.setText(PESSOA_ENDERECO_RET.UF);
                DC_CEP.setText(PESSOA_ENDERECO_RET.CEP);
                DC_NUMERO.setText(PESSOA_ENDERECO_RET.NUMERO);
                DC_COMPLEMENTO.setText(PESSOA_ENDERECO_RET.COMPLEMENTO);
            }
            catch ( AppException e)
            {
                ShowAlertDialog.showAlertDialog(getContext(), "Erro",  e.getMessage(), false);
                status.MESSAGE = e.MESSAGE;
                MessageRet = e.MESSAGE;
                status.CODE = e.CODE;
            }
        }
        catch (Exception e)
        {
            ShowAlertDialog.showAlertDialog(getContext(), "Erro",  e.getMessage(), false);
        }
    }

    /**
     * Sends PESSOA_CORRENTE to the server on a background thread, showing the sending spinner and
     * hiding the form while the request runs.
     */
    private class  SalvarAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LL_MAIN.setVisibility(View.INVISIBLE);
            loading_spinner.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            loading_text.setText("Salvando Dados no Servidor.Aguarde...");
            sending_spinner.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... arg0) {
            String _Status =  "OK";
            MessageRet = "";
            try {
                // status is replaced by the returned object. CODE 0 yields "OK" and any other code
                // yields "NOK" with the server's message; onPostExecute reads status on the UI
                // thread after doInBackground finishes.
                status = Pessoa_Interface_App.CreateClienteFornecedorOnServer(mContext,PESSOA_CORRENTE);
                if (status.CODE == 0) {
                    _Status = "OK";
                } else {
                    _Status = "NOK";
                    MessageRet = status.MESSAGE;
                }
            } catch (Exception e) {
                // An exception during the call is reported as "NOK" with CODE -100, the same shape
                // as a server-side failure.
                _Status = "NOK";
                status.MESSAGE = e.getMessage();
                MessageRet = e.getMessage();
                status.CODE = -100;
            }
            return _Status;
        }

        @Override
        protected void onPostExecute(String _Status) {

            // On failure the form comes back with its entries intact so the user can correct them
            // and save again. On success the form stays hidden and only the success text remains.
            if (Objects.equals(_Status, "NOK")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Retorno", "Erro na gravação do Auditado: \n" + status.MESSAGE, false);
                LL_MAIN.setVisibility(View.VISIBLE);
                loading_spinner.setVisibility(View.INVISIBLE);
                loading_text.setVisibility(View.INVISIBLE);
                loading_text.setText("Erro na gravação do Auditado");
                sending_spinner.setVisibility(View.INVISIBLE);
            } else {

                MessageRet = "Auditado criado com sucesso.";
                ShowAlertDialog.showAlertDialog(getContext(), "Retorno", MessageRet, true);
                LL_MAIN.setVisibility(View.INVISIBLE);
                loading_spinner.setVisibility(View.INVISIBLE);
                loading_text.setVisibility(View.VISIBLE);
                loading_text.setText(" Auditado criado com sucesso.\n Agora você pode atribuir uma atividade para o\n mesmo.");
                sending_spinner.setVisibility(View.INVISIBLE);


                // Casts the host to act_ativi_new, so this fragment must be hosted by that
                // activity; any other host throws ClassCastException here.
                act_ativi_new _act = (act_ativi_new) getActivity();
                _act.DeselectOptionAll();


            }
           super.onPostExecute(_Status);
        }
    }

    /**
     * Looks up the address for PESSOA_ENDERECO off the UI thread, then fills the form from the
     * reply.
     */
    private class  LoadAddressAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LL_MAIN.setVisibility(View.INVISIBLE);
            loading_spinner.setVisibility(View.VISIBLE);
            loading_text.setText("Procurando Endereço.Aguarde...");
            loading_text.setVisibility(View.VISIBLE);
            sending_spinner.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String _Status =  "OK";
            MessageRet = "";
            try {
                // Only AppException is caught here; any other exception leaves doInBackground
                // without a result.
                PESSOA_ENDERECO_RET = GeoLocalization.GetCompletedAddress(mContext, PESSOA_ENDERECO);
            } catch ( AppException e) {
                _Status = "NOK";
                status.MESSAGE = e.MESSAGE;
                MessageRet = e.MESSAGE;
                status.CODE = e.CODE;
            }
            return _Status;

        }

        @Override
        protected void onPostExecute(String _Status) {
            if (Objects.equals(_Status, "NOK")) {
                // Failure shows the generic error string, not the message kept in MessageRet.
                ShowAlertDialog.showAlertDialog(getContext(), "Retorno", getResources().getString(R.string.message_generic_error), false);
            }
            else {

                // Copies the reply into the query object too, so its coordinates are the ones
                // GetRecordData sends later while the shown address is unchanged.
                PESSOA_ENDERECO.DC_LATITUDE = PESSOA_ENDERECO_RET.DC_LATITUDE;
                PESSOA_ENDERECO.DC_LONGITUDE = PESSOA_ENDERECO_RET.DC_LONGITUDE;
                PESSOA_ENDERECO.LOGRADOURO = PESSOA_ENDERECO_RET.LOGRADOURO;
                PESSOA_ENDERECO.BAIRRO = PESSOA_ENDERECO_RET.BAIRRO;
                PESSOA_ENDERECO.CIDADE = PESSOA_ENDERECO_RET.CIDADE;
                PESSOA_ENDERECO.UF = PESSOA_ENDERECO_RET.UF;
                PESSOA_ENDERECO.CEP = PESSOA_ENDERECO_RET.CEP;
                PESSOA_ENDERECO.NUMERO = PESSOA_ENDERECO_RET.NUMERO;
                PESSOA_ENDERECO.COMPLEMENTO = PESSOA_ENDERECO_RET.COMPLEMENTO;

                DC_ENDERECO.setText(PESSOA_ENDERECO_RET.LOGRADOURO);
                DC_BAIRRO.setText(PESSOA_ENDERECO_RET.BAIRRO);
                DC_CIDADE.setText(PESSOA_ENDERECO_RET.CIDADE);
                DC_UF.setText(PESSOA_ENDERECO_RET.UF);
                DC_CEP.setText(PESSOA_ENDERECO_RET.CEP);
                DC_NUMERO.setText(PESSOA_ENDERECO_RET.NUMERO);
                DC_COMPLEMENTO.setText(PESSOA_ENDERECO_RET.COMPLEMENTO);
            }
            super.onPostExecute(_Status);
            // Runs after both outcomes: the form reappears and scrolls to its bottom.
            LL_MAIN.setVisibility(View.VISIBLE);
            loading_spinner.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.INVISIBLE);
            SV_MAIN.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * doInBackground only clears MessageRet and returns "OK", so the task's visible effect is
     * hiding the form and then showing it, scrolled to the top.
     */
    private class  LoadDataAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LL_MAIN.setVisibility(View.INVISIBLE);
            loading_spinner.setVisibility(View.VISIBLE);
            loading_text.setVisibility(View.VISIBLE);
            sending_spinner.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String _Status =  "OK";
            MessageRet = "";
            return _Status;

        }

        @Override
        protected void onPostExecute(String _Status) {
            if (Objects.equals(_Status, "NOK")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Retorno", getResources().getString(R.string.message_generic_error), false);
            }
            super.onPostExecute(_Status);
            LL_MAIN.setVisibility(View.VISIBLE);
            loading_spinner.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.INVISIBLE);
            SV_MAIN.smoothScrollTo(0, 0);
        }
    }

}
