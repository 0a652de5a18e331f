/*
 * A dialog for editing the observation text of one activity record. When the options row is
 * enabled, it instead sends a refusal of that activity to a web service. Callers set it up through
 * newInstance and the setters before it is shown; onViewCreated restores the saved keys, wires the
 * views and sets up dictation. Confirm copies the text into DC_OBSERVACAO_CONTENT, and
 * sendBackResult then either stores it locally or starts UpdateDataAsyncTask1, whose onPostExecute
 * acts on the returned status code. myDismiss passes the text and the chosen option index to the
 * target fragment, and speech results are appended to the text box.
 */
package com.seldevik.jhix.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_ativi_main;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.segmentedbutton.SegmentedButtonGroup;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.TextUtil;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Its fields are shared between the UI callbacks and UpdateDataAsyncTask1, which reads them from
 * its background thread.
 */
public class dialog_observacao extends DialogFragment {

    private EditText DC_OBSERVACAO;
    private TextView DC_OBSERVACAO_TITULO;
    /**
     * Holds the text passed in by the caller until confirm overwrites it with the edited text;
     * that value then goes to the database, the server and the listener.
     */
    private String DC_OBSERVACAO_CONTENT;
    private String Title;
    private Button BTN_CONFIRMA;
    private Button BTN_RETORNA;
    private LinearLayout LL_OPCOES;
    /**
     * Besides showing the options row, this flag picks the path in sendBackResult: true means a
     * server refusal, false means a local save.
     */
    private Boolean LL_OPCOES_VISIBLE = false;
    private SegmentedButtonGroup OPT_GROUP;
    /**
     * The segmented button position last clicked, 0 until one is clicked; doInBackground maps it
     * to ID_STATUS.
     */
    private int OPT_GROUP_INDEX = 0;
    private String CD_EMPRESA = "";
    private String CD_ATIVIDADE = "";
    /**
     * Selects the Atividade_Pda store instead of Atividade for the local save path.
     */
    private boolean ISPDA = false;
    Context mContext;
    /**
     * Replaced by each task run with the server's or the local update's status.
     */
    StatusCode status = new StatusCode();
    private ProgressBar simpleProgressBar;
    LinearLayout LL_MAIN;
    ProgressBar PROGRESS1;
    /**
     * Null until the first refusal is started, so onDismiss guards its cancel.
     */
    UpdateDataAsyncTask1 TASK;
    private SpeechRecognizer speech = null;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_RECORD_PERMISSION = 100;
    private Intent recognizerIntent;
    /**
     * Recognizer created in setupSpeech and started or stopped by the dictation switch.
     */
    private SpeechRecognizer sr;
    private SwitchCompat SWT_DITAR;


    public dialog_observacao() { }

    public void set_title(String title) {
        this.Title = title;
    }
    /**
     * Must be called before showing: the context is used for database access, connectivity checks
     * and toasts, and the two keys identify the record to update.
     */
    public void setDC_OBSERVACAO_CONTENT(Context context, String Empresa, String Atividade, String DC_Observacao) {
        this.mContext = context;
        this.CD_EMPRESA = Empresa;
        this.CD_ATIVIDADE = Atividade;
        this.DC_OBSERVACAO_CONTENT = DC_Observacao;
    }
    public void setLL_OPCOES_VISIBLE(Boolean visible) {
        this.LL_OPCOES_VISIBLE = visible;
    }
    /**
     * One-way: nothing in this class sets ISPDA back to false except a restore from saved state.
     */
    public void setIsPDA() {
        this.ISPDA = true;
    }

    /**
     * The title goes into the arguments and becomes the dialog window title; the heading TextView
     * shows the Title field from set_title instead.
     */
    public static dialog_observacao newInstance(String title) {
        dialog_observacao frag = new dialog_observacao();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tapping outside closes the dialog, which goes through onDismiss.
        getDialog().setCanceledOnTouchOutside(true);
        return inflater.inflate(R.layout.dialog_observacao, container);
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // TASK is null if no refusal was started; the exception that causes is swallowed. A
        // cancelled AsyncTask does not run onPostExecute, so no result is delivered after
        // dismissal.
        try{ TASK.cancel(true); } catch (Exception ignored) { }
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A dialog that the system recreates gets back the setters' values saved below.
        if (savedInstanceState != null && savedInstanceState.getStringArray("PARAMS") != null) {
            String[] params = savedInstanceState.getStringArray("PARAMS");
            CD_EMPRESA = params[0]; CD_ATIVIDADE = params[1]; Title = params[2];
            // Both flags are read from the same array, in the order onSaveInstanceState writes
            // them: [0] is LL_OPCOES_VISIBLE and [1] is ISPDA.
            LL_OPCOES_VISIBLE = savedInstanceState.getBooleanArray("FLAGS")[0];
            ISPDA = savedInstanceState.getBooleanArray("FLAGS")[1];
        }
        // setupComponents must run first, because setupSpeech uses SWT_DITAR and mContext, which
        // are set there.
        setupComponents(view);
        setupSpeech(view);
    }
    private void setupComponents(View view) {
        // A recreated dialog was never given a context by setDC_OBSERVACAO_CONTENT: it takes its activity.
        if (mContext == null) mContext = requireActivity();
        LL_MAIN = view.findViewById(R.id.LL_MAIN);
        DC_OBSERVACAO = view.findViewById(R.id.DC_OBSERVACAO);
        DC_OBSERVACAO_TITULO = view.findViewById(R.id.DC_OBSERVACAO_TITULO);
        LL_OPCOES = view.findViewById(R.id.LL_OPCOES);
        BTN_CONFIRMA = view.findViewById(R.id.BTN_CONFIRMA);
        BTN_RETORNA = view.findViewById(R.id.BTN_RETORNA);

        // Tapping the background hides the soft keyboard.
        LL_MAIN.setOnClickListener(view1 -> {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        });

        TextUtil.setEditText_TEXT_OPEN_WITH_CRLF(DC_OBSERVACAO);
        // The quoted fallback string is used only when the arguments carry no title.
        String title = getArguments().getString("title", "defino na classe");
        getDialog().setTitle(title);
        DC_OBSERVACAO_TITULO.setText(Title);
        DC_OBSERVACAO.setText(DC_OBSERVACAO_CONTENT);

        // INVISIBLE keeps the row's layout space, so the dialog size does not change between
        // modes.
        if (LL_OPCOES_VISIBLE) LL_OPCOES.setVisibility(View.VISIBLE);
        else LL_OPCOES.setVisibility(View.INVISIBLE);
        // Access level 7 only hides the row; LL_OPCOES_VISIBLE keeps its value, so sendBackResult
        // still follows the refusal path when it was set. parseInt throws if NIVEL_ACESSO is not
        // numeric.
        if (Integer.valueOf(Integer.parseInt(Usuario.GetUsuarioAppDB(mContext).NIVEL_ACESSO)) == 7) {
            LL_OPCOES.setVisibility(View.INVISIBLE);
        }

        BTN_CONFIRMA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is captured at click time so that the task and the listener see the
                // edited value.
                DC_OBSERVACAO_CONTENT = DC_OBSERVACAO.getText().toString();
                sendBackResult();
            }
        });
        BTN_RETORNA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setupOPT_GROUP(view);
        PROGRESS1 = (ProgressBar) view.findViewById(R.id.PROGRESS1);
        PROGRESS1.setVisibility(View.INVISIBLE);
        // Text wraps and the box shows at most 10 lines.
        DC_OBSERVACAO.setHorizontallyScrolling(false);
        DC_OBSERVACAO.setMaxLines(10);
        PROGRESS1 = (ProgressBar) view.findViewById(R.id.PROGRESS1);
        SWT_DITAR = (SwitchCompat) view.findViewById(R.id.SWT_DITAR);
        // Set before setupSpeech attaches the change listener, so this does not start recognition.
        SWT_DITAR.setChecked(false);
        PROGRESS1.setVisibility(View.INVISIBLE);
    }
    private void setupOPT_GROUP(View view) {
        OPT_GROUP = (SegmentedButtonGroup) view.findViewById(R.id.OPT_GROUP);
        OPT_GROUP.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                // Only records the position; it is read when the refusal task runs.
                OPT_GROUP_INDEX = position;
            }
        });
    }

    public void sendBackResult() {
        // A refusal needs a non-empty observation; text made only of spaces passes this check.
        if ((LL_OPCOES_VISIBLE) && (DC_OBSERVACAO_CONTENT.equals(""))) {
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Para recusar uma atividade você deve informar um motivo como Observação.", false);
            return;
        }
        if (LL_OPCOES_VISIBLE) {
            // Connectivity is checked before the task is started, so an offline refusal never
            // reaches the background thread.
            if (!SystemUtils.isConnected(mContext)) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Para recusar uma atividade você precisa estar conectado a uma rede.", false);
                return;
            }
            // A new task on each confirm, because an AsyncTask instance can run only once.
            TASK = new UpdateDataAsyncTask1();
            TASK.execute();
        }
        else {
            // Local save only, with no network. The dialog then closes and reports through
            // myDismiss.
            if (ISPDA) Atividade_Pda.setDC_OBSERVACAO(mContext, CD_EMPRESA, CD_ATIVIDADE, DC_OBSERVACAO_CONTENT);
            else Atividade.setAtividadeObs(mContext, CD_EMPRESA, CD_ATIVIDADE, DC_OBSERVACAO_CONTENT);
            myDismiss();
        }
    }
    public void myDismiss() {
        // The target fragment must implement dialog_observacaoListener. If there is no target, or
        // it has the wrong type, the exception is swallowed and the dialog just closes.
        try{ dialog_observacaoListener activity = (dialog_observacaoListener) getTargetFragment(); activity.onFinishdialog_observacao(DC_OBSERVACAO_CONTENT, OPT_GROUP_INDEX); } catch (Exception ignored) { }
        dismiss();
    }
    @Override
    public void onSaveInstanceState(Bundle outState){
        // Clears the target before saving, so after recreation myDismiss finds no target and skips
        // the callback.
        setTargetFragment(null, -1);
        // The order must match the reads in onViewCreated. Neither the observation text nor the
        // context is saved.
        outState.putStringArray("PARAMS", new String[]{CD_EMPRESA, CD_ATIVIDADE, Title});
        outState.putBooleanArray("FLAGS", new boolean[]{LL_OPCOES_VISIBLE, ISPDA});
    }

    /**
     * Receives the final text and the option index when the dialog closes through myDismiss.
     */
    public interface dialog_observacaoListener { /*SE CHAMAR LISTENER aqui declara a interface do listener*/ void onFinishdialog_observacao(String DC_OBSERVACAO_CONTENT, int OPT_GROUP_INDEX); }

    /**
     * An inner class, so it reads the dialog's fields directly. onPreExecute and onPostExecute run
     * on the UI thread; doInBackground runs on a worker thread.
     */
    public class UpdateDataAsyncTask1 extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Resets status for each run.
            status = new StatusCode();
            super.onPreExecute();

            try {
                // Both buttons are disabled while the request runs, which blocks a second task or
                // a dismissal. If the views are missing, the catch puts them back to the idle
                // state.
                PROGRESS1.setVisibility(View.VISIBLE);
                BTN_CONFIRMA.setEnabled(false);
                BTN_RETORNA.setEnabled(false);
            }
            catch (Exception ignored) {
                PROGRESS1.setVisibility(View.INVISIBLE);
                BTN_CONFIRMA.setEnabled(true);
                BTN_RETORNA.setEnabled(true);
            }
        }


        @Override
        protected String doInBackground(Void... arg0) {
            //Executa a recusa
            try
            {
                // Index 1 gives "5"; index 0 and any other value keep the default "4".
                String ID_STATUS="4";
                if (OPT_GROUP_INDEX == 0) { ID_STATUS = "4"; }
                else if (OPT_GROUP_INDEX == 1) { ID_STATUS = "5"; }
                // A local timestamp with a 24-hour clock and seconds, stored as DT_REJEICAO.
                SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String DT_REJEICAO = DateFormat.format(Calendar.getInstance().getTime());

                //Tenta executar no servidor
                Atividade atividade = Atividade.getAtividade(mContext, CD_ATIVIDADE);
                // The stored record is loaded, its status, rejection time and observation are
                // overwritten, and it is sent as a one-element JSON array.
                atividade.ID_STATUS = ID_STATUS;
                atividade.DT_REJEICAO = DT_REJEICAO;
                atividade.DC_OBSERVACAO = DC_OBSERVACAO_CONTENT;
                List<Atividade> list = new ArrayList<Atividade>();
                list.add(atividade);

                // Sends the current user as JSON plus the array to the "getAUX32V2" service
                // method, then parses the reply into a StatusCode.
                String ActivityJSON = SystemUtils.invokeJSONWSWithParam(Usuario.toJSonString(Usuario.GetUsuarioAppDB(mContext)), new GsonBuilder().create().toJsonTree(list).getAsJsonArray().toString(), "getAUX32V2");
                status = StatusCode.fromJson(ActivityJSON);

                // On a non-zero server code the device changes only for 101 (record deleted) and
                // 103 (setAtividadeRetorno103). Any other code leaves local data as it is and is
                // returned as the result.
                if (status.CODE != 0) {
                    //Erro: Atividade não existe, remover do dispositivo...
                    if (status.CODE == 101) Atividade.DeleteAtividade(mContext, CD_EMPRESA, CD_ATIVIDADE);

                    //! Erro: Atividade encerrada, precisa receber um encerramento forçado...
                    if (status.CODE == 103) Atividade.setAtividadeRetorno103(mContext, CD_EMPRESA, CD_ATIVIDADE);

                }
                else {
                    //Executa no dispositivo
                    status = Atividade.setAtividadeRecusada(mContext, CD_EMPRESA, CD_ATIVIDADE, ID_STATUS, DC_OBSERVACAO_CONTENT);
                    // Server success is followed by the local refusal update, and that update's
                    // code becomes the result.
                    if (status.CODE != 0) return Integer.toString(status.CODE);
                }
            }
            catch (Exception ex) {
                // Any exception, whether from the network, the parse or a missing record, becomes
                // code -1, which onPostExecute reports as a generic failure.
                status = new StatusCode();
                status.CODE = -1;
                status.MESSAGE = ex.getMessage();
            }
            // Results "0", "101" and "103" have their own branches in onPostExecute; any other
            // value shows the sync-failure alert.
            return Integer.toString(status.CODE);
        }

        @Override
        protected void onPostExecute(String result) {
            // On success the host, which must be an act_ativi_main for this cast, returns to page
            // 0, and then the dialog reports and closes.
            if (result.equals("0")) {
                ((act_ativi_main)getActivity()).setCurrentPage(0);

                myDismiss();
            }
            else {
                if (result.equals("101")) {
                    ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "A Atividade não estava mais no servidor e foi excluída do seu dispositivo.", true);
                    ((act_ativi_main)getActivity()).setCurrentPage(0);
                    myDismiss();
                }
                else if (result.equals("103")) {
                    ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "A Atividade já está encerrada e sua edição não é mais permitida. Consulte as observações da Atividade.", true);
                    Atividade atividade = Atividade.getAtividade(mContext, CD_ATIVIDADE);
                    // After 103 the record is reloaded, so the box shows the observation stored on
                    // the device before the dialog closes.
                    DC_OBSERVACAO.setText(atividade.DC_OBSERVACAO);
                    ((act_ativi_main)getActivity()).setCurrentPage(0);
                    myDismiss();
                }
                else ShowAlertDialog.showAlertDialog(getContext(),"Ops!","O processo de sincronização falhou. Verifique sua conexão e tente novamente agora ou tente novamente mais tarde.",false);
            }

            //Indicacao de progress
            PROGRESS1.setVisibility(View.INVISIBLE);
            // The progress and button reset runs in every branch, including those that have
            // already dismissed the dialog.
            BTN_CONFIRMA.setEnabled(true);
            BTN_RETORNA.setEnabled(true);

            super.onPostExecute(result);
        }
    }

    private void setupSpeech(View view) {
        // Created with mContext before the switch listener is attached, because the listener calls
        // sr directly.
        sr = SpeechRecognizer.createSpeechRecognizer(mContext);
        sr.setRecognitionListener(new listener());

        SWT_DITAR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    try {
                    //Indicacao de progress
                    PROGRESS1.setVisibility(View.VISIBLE);

                    // The permission request is made each time the switch turns on; startListening
                    // is called right after it, without waiting for the result.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_PERMISSION);

                    Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "pt-br");
                    recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    // Up to five candidates are requested, but onResults uses only the first.
                    recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

                    sr.startListening(recognizerIntent);
                    }
                    catch (Exception e) {
                        Toast.makeText(mContext, "Tradutor não suportado neste dispositivo.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //Indicacao de progress
                    PROGRESS1.setVisibility(View.INVISIBLE);
                    // Turning the switch off stops listening. onEndOfSpeech, onError and onResults
                    // uncheck the switch, so they also end up here.
                    sr.stopListening();
                }
            }
        });

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // Only request code 100 is handled; other codes fall through. A denial shows a toast.
            case REQUEST_RECORD_PERMISSION:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    speech.startListening(recognizerIntent);
                }else {
                    Toast.makeText(mContext, "Permissão Negada!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Only end of speech, error and results act; each one unchecks SWT_DITAR, which hides the
     * progress bar and stops the recognizer through the switch listener.
     */
    class listener implements RecognitionListener {
        public void onReadyForSpeech(Bundle params) { }
        public void onBeginningOfSpeech() { }
        public void onRmsChanged(float rmsdB) { }
        public void onBufferReceived(byte[] buffer) { }
        public void onEndOfSpeech() { SWT_DITAR.setChecked(false); }
        public void onError(int error) { SWT_DITAR.setChecked(false); }
        public void onResults(Bundle results) {
            try {
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                String textoFalado = "";
                // New speech is appended after a space and a newline. For example, the box "abc"
                // plus the match "def" gives "abc \ndef"; with an empty box the result is just
                // "def".
                if (DC_OBSERVACAO.getText().toString().length() > 0)
                    textoFalado = DC_OBSERVACAO.getText() + " \n" + (String) matches.get(0);
                else
                    textoFalado = (String) matches.get(0);

                DC_OBSERVACAO.setText(textoFalado);
                SWT_DITAR.setChecked(false);
            }
            catch (Exception e) {
                Toast.makeText(mContext, "Tradutor não suportado neste dispositivo.", Toast.LENGTH_SHORT).show();
            }

        }
        public void onPartialResults(Bundle partialResults) { }
        public void onEvent(int eventType, Bundle params) { }
    };

}
