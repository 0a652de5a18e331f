/*
 * Shows and edits the answer to one indicator (question) of an activity, saving each change to the
 * database as soon as it happens. onCreateView inflates the layout and sets mContext;
 * onViewCreated then calls UpdateData, which copies the record keys from act_indicador_edit's
 * static fields, loads the activity, the indicator and its saved answer items, and runs
 * initializeUI. initializeUI shows one answer widget according to the indicator type, sets up the
 * observation field with optional speech dictation, and switches everything to read-only when the
 * activity status is 2 or higher. wAtividade_Indicador is a cached copy that each handler keeps in
 * step with what it writes. Atividade_Indicador_Id_in_memory_list is the working set of chosen
 * answer items, which updateDB_Atividade_Indicador_Id_in_memory_list writes back in full.
 */
package com.seldevik.jhix.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_ativi_galery_to;
import com.seldevik.jhix.act_ativi_rubrica_generic;
import com.seldevik.jhix.act_indicador_edit;
import com.seldevik.jhix.act_pendencia_edit;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Doc;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.data.Atividade_Indicador_Id;
import com.seldevik.jhix.data.Indicador_ID;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.drawerItems.row_cd_id_indicador_item;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Fragment for a single indicator. The host must set the CD_* static fields of act_indicador_edit
 * before this view is created, because UpdateData reads them rather than fragment arguments.
 */
public class frag_indicador_questao extends Fragment {

    /**
     * Activity record loaded by CD_ATIVIDADE; DefineReadOnly reads its ID_STATUS.
     */
    Atividade wAtividade;
    /**
     * Cached indicator row. Handlers change its VL_AUDITADO and DC_OBSERVACAO right after each
     * database write, so later comparisons skip writes that would not change anything.
     */
    Atividade_Indicador wAtividade_Indicador;
    /**
     * Answer items selected for this indicator. Loaded once in UpdateData, then cleared, refilled
     * and persisted by the button and list handlers.
     */
    ArrayList<Atividade_Indicador_Id> Atividade_Indicador_Id_in_memory_list;

    Context mContext;

    private View mContentView;
    private SpeechRecognizer speech = null;
    private static final int REQUEST_RECORD_PERMISSION = 100;
    Intent recognizerIntent;
    /**
     * Recognizer used by the dictation switch. setupSpeech creates it, destroying any earlier one
     * first, and onDestroy releases it.
     */
    private SpeechRecognizer sr;

    /**
     * Found in the host activity's layout, not in mContentView, so it scrolls the activity's
     * content.
     */
    ScrollView SV_MAIN;

    TextView DC_INDICADOR;
    TextView DC_TIPO_RESPOSTA;
    SwitchCompat SWT_DITAR;

    LinearLayout LL_OBSERVACAO;
    EditText DC_OBSERVACAO;
    ProgressBar PROGRESS_MAIN;

    LinearLayout LL_RESPOSTA_TEXTO;
    LinearLayout LL_RESPOSTA_BOTAO;
    LinearLayout LL_RESPOSTA_LISTA;
    LinearLayout LL_RESPOSTA_MULTIPLA;
    LinearLayout LL_RESPOSTA_TEXTO_READONLY;
    LinearLayout LL_RESPOSTA_ASSINATURA;

    EditText VL_AUDITADO;
    TextView VL_AUDITADO_READONLY;
    Button VL_AUDITADO_ID1;
    Button VL_AUDITADO_ID2;
    Button VL_AUDITADO_ID3;
    MaterialSpinner VL_AUDITADO_LIST;
    RecyclerView recyclerView;
    Button BTN_VL_AUDITADO_CLEAR;
    Button BTN_PENDENCIA;
    Button BTN_ASSINATURA_INDICADOR;
    /**
     * Signature thumbnail. After LoadBitMapsFromDocs its tag holds an Atividade_Doc, which both
     * click handlers cast and read.
     */
    ImageView DC_FILE;
    /**
     * The keys stay "0" until UpdateData copies the real values from the host activity.
     */
    String CD_EMPRESA = "0";
    String CD_ATIVIDADE = "0";
    String CD_CLASSE = "0";
    String CD_INDICADOR = "0";

    public frag_indicador_questao() {
        // Required empty public constructor
    }



    /**
     * Public so the screen can be rebuilt from the database. The keys must be copied first,
     * because every load below and every later handler uses them.
     */
    public void UpdateData(){
        CD_EMPRESA = act_indicador_edit.CD_EMPRESA;
        CD_ATIVIDADE = act_indicador_edit.CD_ATIVIDADE;
        CD_CLASSE = act_indicador_edit.CD_CLASSE;
        CD_INDICADOR = act_indicador_edit.CD_INDICADOR;
        wAtividade = Atividade.getAtividade(mContext,CD_ATIVIDADE);
        wAtividade_Indicador = Atividade_Indicador.getAtividade_Indicador(mContext,CD_EMPRESA,CD_ATIVIDADE,CD_CLASSE,CD_INDICADOR);

        // The in-memory list is loaded before the UI is built, because the answer handlers
        // attached in initializeUI clear and rewrite it.
        loadInitial_Atividade_Indicador_Id_in_memory_list();
        initializeUI();
    }

    //region initializeUI
    private void initializeUI() {

        // requireNonNull throws if the fragment is detached. The exception goes up to
        // onViewCreated, which shows an error toast.
        SV_MAIN = (ScrollView) Objects.requireNonNull(getActivity()).findViewById(R.id.SV_MAIN);

        DC_INDICADOR = mContentView.findViewById(R.id.DC_INDICADOR);
        DC_TIPO_RESPOSTA = mContentView.findViewById(R.id.DC_TIPO_RESPOSTA);

        VL_AUDITADO = mContentView.findViewById(R.id.VL_AUDITADO);

        DC_OBSERVACAO = mContentView.findViewById(R.id.DC_OBSERVACAO);

        PROGRESS_MAIN =  mContentView.findViewById(R.id.PROGRESS_MAIN);

        BTN_PENDENCIA =  mContentView.findViewById(R.id.BTN_PENDENCIA);
        BTN_VL_AUDITADO_CLEAR =  mContentView.findViewById(R.id.BTN_VL_AUDITADO_CLEAR);

        DC_FILE =  mContentView.findViewById(R.id.DC_FILE);
        BTN_ASSINATURA_INDICADOR = mContentView.findViewById(R.id.BTN_ASSINATURA_INDICADOR);

        DC_INDICADOR.setText(wAtividade_Indicador.DC_INDICADOR);
        DC_OBSERVACAO.setText(wAtividade_Indicador.DC_OBSERVACAO);

        // Only the exact value "S" shows the mandatory label; any other value shows the optional
        // label.
        if(wAtividade_Indicador.ID_OBRIGATORIO.equals("S")){
            DC_TIPO_RESPOSTA.setText("Resposta Obrigatória:");
        }else{
            DC_TIPO_RESPOSTA.setText("Resposta Opcional:");
        }

        // The order matters. DefineReadOnly hides the LL_RESPOSTA_* containers that
        // DefineTipoIndicador looks up, and it disables SWT_DITAR, which DefineObservacao looks
        // up.
        DefineTipoIndicador();

        DefineObservacao();

        DefineReadOnly();

        // Users at access level 7 do not see the pending-item button. A non-numeric level makes
        // parseInt throw here, so none of the listeners below get attached.
        if(Integer.parseInt(Usuario.GetUsuarioAppDB(mContext).NIVEL_ACESSO) == 7) {
            BTN_PENDENCIA.setVisibility(View.GONE);
        }

        BTN_PENDENCIA.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {

                Button_bounce.Bounce(view);

                // Opens the pending-item editor 300 ms after the bounce animation starts.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent wIntent = new Intent(mContext, act_pendencia_edit.class);
                        wIntent.putExtra("CD_EMPRESA", CD_EMPRESA);
                        wIntent.putExtra("CD_ATIVIDADE", CD_ATIVIDADE);
                        wIntent.putExtra("CD_CLASSE", CD_CLASSE);
                        wIntent.putExtra("CD_INDICADOR", CD_INDICADOR);
                        // Request code 1. onActivityResult reloads the signature thumbnail no
                        // matter which code or result comes back.
                        startActivityForResult(wIntent, 1);
                    }
                }, 300);

            }
        });

        DC_FILE.setOnClickListener(view -> {
            // The tag is set in LoadBitMapsFromDocs, which runs only for type "R" indicators.
            Atividade_Doc wAtividade_Doc = (Atividade_Doc) DC_FILE.getTag();

            // The viewer opens only when a signature file was found; the placeholder document
            // leaves the tap with no effect.
            if (wAtividade_Doc.DC_FILE.length() > 0) {
                Toast.makeText(mContext, "Abrindo Arquivo: " + wAtividade_Doc.DC_FILE, Toast.LENGTH_SHORT).show();
                Intent wIntent = new Intent(mContext, act_ativi_galery_to.class);
                wIntent.putExtra("DC_FILE", wAtividade_Doc.DC_FILE);
                wIntent.putExtra("TYPE", "2");

                // Shared-element transition from the tapped thumbnail into the viewer screen.
                ActivityOptionsCompat option =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                Objects.requireNonNull(getActivity()), view, "test");
                startActivity(wIntent, option.toBundle());
            }
        });

        BTN_ASSINATURA_INDICADOR.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {

                Button_bounce.Bounce(view);

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        // The tag is read when the delayed task runs, so it reflects the latest
                        // LoadBitMapsFromDocs result.
                        Atividade_Doc wAtividade_Doc = (Atividade_Doc) DC_FILE.getTag();

                        Intent wIntent = new Intent(mContext, act_ativi_rubrica_generic.class);

                        // With an existing signature, the document's own keys and file are passed
                        // so that signature is opened. Otherwise the indicator keys are sent with
                        // item "1", an empty file name and type "R".
                        if(wAtividade_Doc.DC_FILE.length() > 0){

                            wIntent.putExtra("PROCESSO", "ATIVIDADE_INDICADOR_ASSINATURA");
                            wIntent.putExtra("CD_EMPRESA", wAtividade_Doc.CD_EMPRESA);
                            wIntent.putExtra("CD_ATIVIDADE", wAtividade_Doc.CD_ATIVIDADE);
                            wIntent.putExtra("CD_CLASSE", wAtividade_Doc.CD_CLASSE);
                            wIntent.putExtra("CD_ITEM", wAtividade_Doc.CD_ITEM);
                            wIntent.putExtra("CD_INDICADOR", wAtividade_Doc.CD_INDICADOR);
                            wIntent.putExtra("DC_FILE", wAtividade_Doc.DC_FILE);
                            wIntent.putExtra("ID_TIPO", wAtividade_Doc.ID_TIPO);

                        }else{

                            wIntent.putExtra("PROCESSO", "ATIVIDADE_INDICADOR_ASSINATURA");
                            wIntent.putExtra("CD_EMPRESA", CD_EMPRESA);
                            wIntent.putExtra("CD_ATIVIDADE", CD_ATIVIDADE);
                            wIntent.putExtra("CD_CLASSE", CD_CLASSE);
                            wIntent.putExtra("CD_ITEM", "1");
                            wIntent.putExtra("CD_INDICADOR", CD_INDICADOR);
                            wIntent.putExtra("DC_FILE", "");
                            wIntent.putExtra("ID_TIPO", "R");

                        }

                        startActivityForResult(wIntent, 1);
                    }
                }, 300);

            }
        });

    }
    //endregion

    //region DefineObservacao
    private void DefineObservacao() {

        // Sets up the observation field: it is always visible, each edit is saved to the database,
        // and dictation is available through SWT_DITAR.
        LL_OBSERVACAO =  mContentView.findViewById(R.id.LL_OBSERVACAO);
        LL_OBSERVACAO.setVisibility(View.VISIBLE);

        TextUtil.setEditText_TEXT_OPEN_WITH_CRLF(DC_OBSERVACAO);
        SWT_DITAR =  mContentView.findViewById(R.id.SWT_DITAR);
        SWT_DITAR.setVisibility(View.VISIBLE);
        // The switch starts unchecked before setupSpeech attaches its listener, so setup itself
        // never starts recognition.
        SWT_DITAR.setChecked(false);

        PROGRESS_MAIN.setVisibility(View.INVISIBLE);
        setupSpeech();

        // Long press does not open the text selection menu.
        DC_OBSERVACAO.setLongClickable(false);

        DC_OBSERVACAO.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Saves on every keystroke. Typing "abc" produces three writes: "a", "ab", "abc".
                StatusCode wStatusCode = Atividade_Indicador.setIndicadorObservacao(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR, s.toString());
                wAtividade_Indicador.DC_OBSERVACAO = s.toString();

                // Only negative status codes are logged; nothing else is done on failure.
                if(wStatusCode.CODE < 0){
                    Log.i("status",Integer.toString(wStatusCode.CODE));
                    Log.i("MESSAGE",wStatusCode.MESSAGE);
                }
            }

            public void  beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            public void onTextChanged(CharSequence s, int start,int before, int count){
            }

        });

        // The watcher is already attached, so this setText fires afterTextChanged and writes the
        // loaded observation back once.
        DC_OBSERVACAO.setText(wAtividade_Indicador.DC_OBSERVACAO);

    }
    //endregion

    //region DefineReadOnly
    private void DefineReadOnly() {

        // Once ID_STATUS is 2 or higher ("2" → read-only, "1" → editable), every answer-entry
        // container is hidden and the consolidated value is shown as plain text.
        LL_RESPOSTA_TEXTO_READONLY = mContentView.findViewById(R.id.LL_RESPOSTA_TEXTO_READONLY);
        VL_AUDITADO_READONLY = mContentView.findViewById(R.id.VL_AUDITADO_READONLY);

        if(Integer.parseInt(wAtividade.ID_STATUS) >= 2) {

            LL_RESPOSTA_TEXTO.setVisibility(View.GONE);
            LL_RESPOSTA_BOTAO.setVisibility(View.GONE);
            LL_RESPOSTA_LISTA.setVisibility(View.GONE);
            LL_RESPOSTA_MULTIPLA.setVisibility(View.GONE);

            LL_RESPOSTA_TEXTO_READONLY.setVisibility(View.VISIBLE);

            // The text is built by getVL_AUDITADOConsolidado from the indicator's four keys, not
            // from the VL_AUDITADO widget.
            VL_AUDITADO_READONLY.setText(Atividade_Indicador.getVL_AUDITADOConsolidado(mContext,wAtividade_Indicador.CD_EMPRESA,wAtividade_Indicador.CD_ATIVIDADE,wAtividade_Indicador.CD_CLASSE,wAtividade_Indicador.CD_INDICADOR));

            DC_OBSERVACAO.setEnabled(false);
            SWT_DITAR.setEnabled(false);

            // The signature area keeps the visibility DefineTipoIndicador gave it; only its button
            // is disabled.
            BTN_ASSINATURA_INDICADOR.setEnabled(false);

        }else{

            BTN_ASSINATURA_INDICADOR.setEnabled(true);

        }

    }
    //endregion

    //region DefineTipoIndicador
    private void DefineTipoIndicador() {

        // Hides every answer container, then shows the one that matches ID_TIPO and runs its
        // setup.
        LL_RESPOSTA_TEXTO =  mContentView.findViewById(R.id.LL_RESPOSTA_TEXTO);
        LL_RESPOSTA_BOTAO =  mContentView.findViewById(R.id.LL_RESPOSTA_BOTAO);
        LL_RESPOSTA_LISTA =  mContentView.findViewById(R.id.LL_RESPOSTA_LISTA);
        LL_RESPOSTA_MULTIPLA =  mContentView.findViewById(R.id.LL_RESPOSTA_MULTIPLA);
        LL_RESPOSTA_ASSINATURA = mContentView.findViewById(R.id.LL_RESPOSTA_ASSINATURA);

        LL_RESPOSTA_TEXTO.setVisibility(View.GONE);
        LL_RESPOSTA_BOTAO.setVisibility(View.GONE);
        LL_RESPOSTA_LISTA.setVisibility(View.GONE);
        LL_RESPOSTA_MULTIPLA.setVisibility(View.GONE);
        LL_RESPOSTA_ASSINATURA.setVisibility(View.GONE);

        // Removes any click listener left on VL_AUDITADO before the type-specific setup below.
        VL_AUDITADO.setOnClickListener(null);

        // T, N, C and H share the text container and are told apart inside setupIndicadorEditText.
        // M is multi-select, L a dropdown list, R a signature, D up to three buttons.
        switch (wAtividade_Indicador.ID_TIPO) {
            case "T":
            case "N":
            case "C":
            case "H":
                LL_RESPOSTA_TEXTO.setVisibility(View.VISIBLE);
                setupIndicadorEditText();
                break;
            case "M":
                LL_RESPOSTA_MULTIPLA.setVisibility(View.VISIBLE);
                setupIndicadorMultipla();
                break;
            case "L":
                LL_RESPOSTA_LISTA.setVisibility(View.VISIBLE);
                setupIndicadorList();
                break;
            case "R":
                LL_RESPOSTA_ASSINATURA.setVisibility(View.VISIBLE);
                setupIndicadorAssinatura();
                break;
            case "D":
                LL_RESPOSTA_BOTAO.setVisibility(View.VISIBLE);
                setupIndicadorButtons();
                break;
            default: // "F" e demais tipos não exibem área de resposta
                break;
        }

    }
    //endregion

    //region setupIndicadorEditText
    private void setupIndicadorEditText() {

        // Set before any watcher is attached, so it causes no database write.
        VL_AUDITADO.setText(wAtividade_Indicador.VL_AUDITADO);

        switch (wAtividade_Indicador.ID_TIPO) {
            case "N": // somente números

                VL_AUDITADO.setFocusable(true);
                VL_AUDITADO.requestFocus();
                VL_AUDITADO.setLongClickable(false);

                // Input is limited by TextUtil before the watcher below normalises separators.
                TextUtil.setEditText_TEXT_ONLY_DOUBLES(VL_AUDITADO);

                VL_AUDITADO.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {

                        String wOriginalString = s.toString();

                        // Both '.' and ',' are stored as ','. If the text then has two or more
                        // commas, the last character is dropped: typing "." after "12,5" gives
                        // "12,5,", which becomes "12,5".
                        char wOriginalChar = ",".charAt(0);
                        wOriginalString = wOriginalString.replace(".",",");

                        if (TextUtil.countChar(wOriginalString, wOriginalChar) >= 2) {
                            wOriginalString = wOriginalString.substring(0, wOriginalString.length() - 1);
                        }

                        // The watcher is removed while the text is rewritten, so setText does not
                        // call afterTextChanged again from inside itself. The cursor is put at the
                        // end.
                        VL_AUDITADO.removeTextChangedListener(this);
                        VL_AUDITADO.setText(wOriginalString);
                        VL_AUDITADO.setSelection(wOriginalString.length());
                        VL_AUDITADO.addTextChangedListener(this);

                        // Writes only when the normalised text differs from the cached value, then
                        // updates the cache to match.
                        if(!wAtividade_Indicador.VL_AUDITADO.equals(wOriginalString)){
                            wAtividade_Indicador.setVL_AUDITADO_Texto(mContext,wOriginalString);
                            wAtividade_Indicador.VL_AUDITADO = wOriginalString;
                        }

                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                });

                BTN_VL_AUDITADO_CLEAR.setVisibility(View.VISIBLE);

                break;
            case "T": // data

                // Not focusable, so no keyboard opens. A tap opens the date dialog instead.
                VL_AUDITADO.setFocusable(false);
                VL_AUDITADO.setLongClickable(false);

                VL_AUDITADO.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Atividade_Indicador wIndicador = wAtividade_Indicador;

                        // The dialog gets the application context, the cached indicator and the
                        // VL_AUDITADO field.
                        dialog_data_indicador newFragment = dialog_data_indicador.newInstance("Informe uma Data");
                        newFragment.setIndicador_params(mContext.getApplicationContext(), wIndicador, VL_AUDITADO);

                        newFragment.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "dialog_data_indicador");

                        // Runs right after show(). It re-reads the stored record and copies its
                        // VL_AUDITADO into the cached indicator.
                        wIndicador = Atividade_Indicador.getAtividade_Indicador(mContext.getApplicationContext(),
                                wIndicador.CD_EMPRESA,
                                wIndicador.CD_ATIVIDADE,
                                wIndicador.CD_CLASSE,
                                wIndicador.CD_INDICADOR);

                        wAtividade_Indicador.VL_AUDITADO = wIndicador.VL_AUDITADO;

                    }
                });

                BTN_VL_AUDITADO_CLEAR.setVisibility(View.VISIBLE);


                break;
            case "H": // Horário

                // Same pattern as the date case, but with the time dialog.
                VL_AUDITADO.setFocusable(false);
                VL_AUDITADO.setLongClickable(false);

                VL_AUDITADO.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Atividade_Indicador wIndicador = wAtividade_Indicador;

                        dialog_hora_indicador newFragment = dialog_hora_indicador.newInstance("Informe uma Hora");
                        newFragment.setIndicador_params(mContext.getApplicationContext(), wIndicador, VL_AUDITADO);

                        newFragment.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), "dialog_hora_indicador");

                        wIndicador = Atividade_Indicador.getAtividade_Indicador(mContext.getApplicationContext(),
                                                                                wIndicador.CD_EMPRESA,
                                                                                wIndicador.CD_ATIVIDADE,
                                                                                wIndicador.CD_CLASSE,
                                                                                wIndicador.CD_INDICADOR);

                        wAtividade_Indicador.VL_AUDITADO = wIndicador.VL_AUDITADO;

                    }
                });

                BTN_VL_AUDITADO_CLEAR.setVisibility(View.VISIBLE);


                break;
            case "C": // texto livre

                // Free text: the field takes focus and saves on every change.
                VL_AUDITADO.setFocusable(true);
                VL_AUDITADO.requestFocus();
                VL_AUDITADO.setLongClickable(false);

                TextUtil.setEditText_TEXT_OPEN(VL_AUDITADO);

                VL_AUDITADO.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {

                        // Writes only when the text differs from the cached value, so setting the
                        // same text again causes no write.
                        if(!wAtividade_Indicador.VL_AUDITADO.equals(s.toString())){
                            wAtividade_Indicador.setVL_AUDITADO_Texto(mContext,s.toString());
                            wAtividade_Indicador.VL_AUDITADO = s.toString();
                        }
                    }

                    public void  beforeTextChanged(CharSequence s, int start, int count, int after){

                    }

                    public void onTextChanged(CharSequence s, int start,int before, int count){

                    }

                });

                // Free-text answers have no clear button; it is shown only for the N, T and H
                // types.
                BTN_VL_AUDITADO_CLEAR.setVisibility(View.GONE);

                break;
            default:
                break;
        }

        // Runs after the watchers are attached. For type N a stored "3.5" is rewritten as "3,5"
        // and saved, because it differs from the cache. For type C the text equals the cache, so
        // nothing is written.
        VL_AUDITADO.setText(wAtividade_Indicador.VL_AUDITADO);

        // The clear handler is attached only for the types that made the button visible (N, T, H).
        if(BTN_VL_AUDITADO_CLEAR.getVisibility() == View.VISIBLE){
            BTN_VL_AUDITADO_CLEAR.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    VL_AUDITADO.setText("");
                    // The empty value is saved explicitly because types T and H have no text
                    // watcher to do it.
                    wAtividade_Indicador.setVL_AUDITADO_Texto(mContext,"");
                    wAtividade_Indicador.VL_AUDITADO = "";
                }
            });
        }

    }
    //endregion

    //region setupIndicadorButtons
    private void setupIndicadorButtons() {

        // Buttons 1–3 are tied to list positions 0–2 of the domain list for CD_ID_INDICADOR.
        VL_AUDITADO_ID1 =  mContentView.findViewById(R.id.VL_AUDITADO_ID1);
        VL_AUDITADO_ID2 =  mContentView.findViewById(R.id.VL_AUDITADO_ID2);
        VL_AUDITADO_ID3 =  mContentView.findViewById(R.id.VL_AUDITADO_ID3);

        ArrayList<Indicador_ID> wList = Indicador_ID.getDomainsByID(mContext, wAtividade_Indicador.CD_ID_INDICADOR);

        // A domain list with fewer than three entries makes get throw; the catch hides each
        // missing button. With two entries, only VL_AUDITADO_ID3 is hidden.
        try {
            Indicador_ID wId = wList.get(0);
            VL_AUDITADO_ID1.setText(wId.DC_ID_INDICADOR);
        } catch (Exception ignored) {
            VL_AUDITADO_ID1.setVisibility(View.GONE);
        }

        //--

        try {
            Indicador_ID wId = wList.get(1);
            VL_AUDITADO_ID2.setText(wId.DC_ID_INDICADOR);
        } catch (Exception ignored) {
            VL_AUDITADO_ID2.setVisibility(View.GONE);
        }

        //--

        try {
            Indicador_ID wId = wList.get(2);
            VL_AUDITADO_ID3.setText(wId.DC_ID_INDICADOR);
        } catch (Exception ignored) {
            VL_AUDITADO_ID3.setVisibility(View.GONE);
        }

        //--

        try {
            // Each button's enabled state comes from setEnabledThisIndex. Any exception stops the
            // remaining calls and is ignored.
            VL_AUDITADO_ID1.setEnabled(wAtividade_Indicador.setEnabledThisIndex(0));
            VL_AUDITADO_ID2.setEnabled(wAtividade_Indicador.setEnabledThisIndex(1));
            VL_AUDITADO_ID3.setEnabled(wAtividade_Indicador.setEnabledThisIndex(2));
        } catch (Exception ignored) {

        }

        //--

        VL_AUDITADO_ID1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // buttonSetEnabled enables all three buttons, then the clicked one is disabled, so
                // the disabled button marks the current answer.
                buttonSetEnabled(v);

                v.setEnabled(false);

                // The choice is saved on the indicator row by position index.
                wAtividade_Indicador.SetIDbyPositionIndexButton(mContext, 0);

                // Replaces the answer items. The list is cleared, position 0 of a freshly read
                // domain list is added, and the whole list is written to the database, marking the
                // indicator collected.
                delete_all_Atividade_Indicador_Id_in_memory_list();
                ArrayList<Indicador_ID> wList = Indicador_ID.getDomainsByID(mContext, wAtividade_Indicador.CD_ID_INDICADOR);
                Indicador_ID wId = wList.get(0);
                insert_into_Atividade_Indicador_Id_in_memory_list(wId);
                updateDB_Atividade_Indicador_Id_in_memory_list();

            }
        });

        //--

        VL_AUDITADO_ID2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                buttonSetEnabled(v);

                v.setEnabled(false);

                // Same sequence as button 1, using position 1.
                wAtividade_Indicador.SetIDbyPositionIndexButton(mContext, 1);

                delete_all_Atividade_Indicador_Id_in_memory_list();
                ArrayList<Indicador_ID> wList = Indicador_ID.getDomainsByID(mContext, wAtividade_Indicador.CD_ID_INDICADOR);
                Indicador_ID wId = wList.get(1);
                insert_into_Atividade_Indicador_Id_in_memory_list(wId);
                updateDB_Atividade_Indicador_Id_in_memory_list();

            }
        });

        //--

        VL_AUDITADO_ID3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                buttonSetEnabled(v);

                v.setEnabled(false);

                // Same sequence as button 1, using position 2.
                wAtividade_Indicador.SetIDbyPositionIndexButton(mContext, 2);

                delete_all_Atividade_Indicador_Id_in_memory_list();
                ArrayList<Indicador_ID> wList = Indicador_ID.getDomainsByID(mContext, wAtividade_Indicador.CD_ID_INDICADOR);
                Indicador_ID wId = wList.get(2);
                insert_into_Atividade_Indicador_Id_in_memory_list(wId);
                updateDB_Atividade_Indicador_Id_in_memory_list();

            }
        });

    }
    //endregion

    //region setupIndicadorList
    private void setupIndicadorList() {

        // Dropdown answer. Position 0 is the "Selecione" placeholder, so domain entry i is shown
        // at position i+1 as "item code - description".
        VL_AUDITADO_LIST = mContentView.findViewById(R.id.VL_AUDITADO_LIST);

        ArrayList<Indicador_ID> wList = wAtividade_Indicador.getDomainsByID();

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("Selecione");
        Indicador_ID wId;
        for (int i = 0; i < wList.size(); i++) {
            wId = wList.get(i);
            arrayList.add( wId.CD_ID_INDICADOR_ITEM + " - " + wId.DC_ID_INDICADOR);
        }
        VL_AUDITADO_LIST.setItems(arrayList);

        try{
            // The selected item's CD_ID_INDICADOR_ORDER is used directly as the spinner position.
            // Any failure, such as no saved item or a non-numeric order, selects the placeholder.
            wId = Indicador_ID.getDomainsByIDSelected(mContext,wAtividade_Indicador.CD_ID_INDICADOR,wAtividade_Indicador.CD_ID_INDICADOR_ITEM);
            VL_AUDITADO_LIST.setSelectedIndex(Integer.parseInt(wId.CD_ID_INDICADOR_ORDER));
        }catch (Exception ignored) {
            VL_AUDITADO_LIST.setSelectedIndex(0);
        }

        VL_AUDITADO_LIST.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                try{
                    // Spinner position 3 maps to domain index 2. Picking the placeholder gives -1.
                    wAtividade_Indicador.SetIDbyPositionIndexList(mContext, position - 1);

                    delete_all_Atividade_Indicador_Id_in_memory_list();
                    ArrayList<Indicador_ID> wList = Indicador_ID.getDomainsByID(mContext, wAtividade_Indicador.CD_ID_INDICADOR);
                    // The domain list is read again at selection time. For the placeholder,
                    // get(-1) throws and control moves to the catch.
                    Indicador_ID wId = wList.get(position - 1);
                    insert_into_Atividade_Indicador_Id_in_memory_list(wId);
                    updateDB_Atividade_Indicador_Id_in_memory_list();

                }catch (Exception ignored) {

                    // Still persists the list. If the clear above has already run, the list is
                    // empty, so the indicator is only marked not collected.
                    updateDB_Atividade_Indicador_Id_in_memory_list();

                }
            }
        });

    }
    //endregion

    //region setupIndicadorMultipla
    private void setupIndicadorMultipla() {

        // Multi-select answer. The adapter is given the domain list, the fragment manager and the
        // four record keys, so it can do its own reads and writes.
        ArrayList<Indicador_ID> wList = wAtividade_Indicador.getDomainsByID();

        recyclerView = mContentView.findViewById(R.id.VL_AUDITADO_RCV_MULTI_SELECT);
        RecyclerView.Adapter mAdapter = new row_cd_id_indicador_item(wList, mContext, Objects.requireNonNull(getActivity()).getSupportFragmentManager(), false, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
        recyclerView.setAdapter(mAdapter);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

    }
    //endregion

    //region buttonSetEnabled
    private void buttonSetEnabled (View v) {

        //buttons
        Button wVL_AUDITADO_ID1;
        Button wVL_AUDITADO_ID2;
        Button wVL_AUDITADO_ID3;

        // Goes up two levels from the clicked button to find the container of all three buttons,
        // so the layout must nest the buttons exactly that deep.
        LinearLayout wLL_RESPOSTA_BOTAO = (LinearLayout) ((ViewGroup) v.getParent()).getParent();

        wVL_AUDITADO_ID1 =  wLL_RESPOSTA_BOTAO.findViewById(R.id.VL_AUDITADO_ID1);
        wVL_AUDITADO_ID2 =  wLL_RESPOSTA_BOTAO.findViewById(R.id.VL_AUDITADO_ID2);
        wVL_AUDITADO_ID3 =  wLL_RESPOSTA_BOTAO.findViewById(R.id.VL_AUDITADO_ID3);

        // Enables all three buttons; the caller then disables the one that was clicked.
        wVL_AUDITADO_ID1.setEnabled(true);
        wVL_AUDITADO_ID2.setEnabled(true);
        wVL_AUDITADO_ID3.setEnabled(true);

    }
    //endregion

    //region setupIndicadorAssinatura
    private void setupIndicadorAssinatura() {

        // A signature indicator shows the thumbnail of its first stored signature document, if
        // any.
        LoadBitMapsFromDocs (CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);

    }
    //endregion

    //region loadBitMapsFromDocs
    private void LoadBitMapsFromDocs(String CD_EMPRESA, String CD_ATIVIDADE, String CD_CLASSE, String CD_INDICADOR) {

        try {

            // Only documents of type "R" for this indicator are considered.
            ArrayList<Atividade_Doc> wList_Atividade_Doc = Atividade_Doc.getListDocForTipo(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR, "R");

            // Placeholder image and empty document first. If no file decodes, DC_FILE.length() on
            // the tag decides what the click handlers do.
            DC_FILE.setImageResource(R.drawable.ic_picture_folder);
            DC_FILE.setTag(new Atividade_Doc());

            Bitmap b;
            try {
                // The first document whose image decodes wins. A failure on one document is
                // printed and the loop tries the next.
                for (int i = 0; i < wList_Atividade_Doc.size(); i++) {
                    try {
                        Atividade_Doc wAtividade_Doc = wList_Atividade_Doc.get(i);
                        b = GetBitMapFromDir(wAtividade_Doc.DC_FILE);
                        if (b != null) {
                            DC_FILE.setImageBitmap(b);
                            DC_FILE.setTag(wAtividade_Doc);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Only failures outside the per-document loop, such as the document query itself,
            // reach this alert.
            ShowAlertDialog.showAlertDialog(mContext,"Erro:",e.getMessage(), false);
        }
    }
    //endregion

    //region GetBitMapFromDir
    private Bitmap GetBitMapFromDir(String DC_FILE) {
        // Looks in the app's external pictures folder for a file whose name equals DC_FILE and
        // returns its downsampled image, or null.
        String caminho;
        Bitmap wBitMap = null;
        try {

            caminho = Objects.requireNonNull(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)).toString();
            File f = new File(caminho);
            Bitmap wImageBitmap;
            BitmapFactory.Options options;
            // If the folder cannot be listed, listFiles returns null, the loop throws, and the
            // method logs and returns null.
            for (File file : f.listFiles()) {
                // File.getName has no '/', so lastIndexOf gives -1 and substring(0) keeps the
                // whole name.
                int position = file.getName().lastIndexOf("/");
                String wFileName = file.getName().substring(position + 1);
                // The scan does not stop at a match; if several names match, the last one decoded
                // is returned.
                if (DC_FILE.equals(wFileName)) {
                    options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    wImageBitmap = getRawImageThumb(file.getAbsolutePath());
                    wBitMap = wImageBitmap;
                }
            }
        } catch (Exception e) {
            Log.i("Erro:", Objects.requireNonNull(e.getMessage()));
        }
        return wBitMap;
    }
    //endregion

    //region getRawImageThumb
    public Bitmap getRawImageThumb(String pathName) {

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode reads only the width and height, so no pixel memory is used yet.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, bmOptions);

        // Instantiate variables
        int height = bmOptions.outHeight;
        int width = bmOptions.outWidth;
        int inSampleSize = 1;

        // Example: 1200x900 gives halves 600x450. At factor 1 both halves are at least 300, so the
        // factor doubles to 2. At factor 2 the halves are 300 and 225, and 225 is below 300, so
        // the loop stops. The image decodes at about 600x450. Images of 300 pixels or less on both
        // sides keep factor 1.
        if (height > 300 || width > 300) {

            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // half height and half width at least 300.
            while ((halfHeight / inSampleSize) >= 300 && (halfWidth / inSampleSize) >= 300) {
                inSampleSize *= 2;
            }
        }

        // The second decode loads the pixels at the chosen power-of-two reduction.
        bmOptions.inSampleSize = inSampleSize;
        bmOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, bmOptions);
    }
    //endregion

    //region loadIntial_list
    protected void loadInitial_Atividade_Indicador_Id_in_memory_list() {

        //------------ valores iniciais ---------------------------------
        Atividade_Indicador_Id_in_memory_list = Atividade_Indicador_Id.getAtividade_Indicador_Id_list(mContext,CD_EMPRESA,CD_ATIVIDADE,CD_CLASSE,CD_INDICADOR);

    }
    //endregion

    //region insert_into_Atividade_Indicador_Id_in_memory_list
    protected void insert_into_Atividade_Indicador_Id_in_memory_list(Indicador_ID value) {

        // Builds the answer item from the indicator keys plus the chosen domain entry's code,
        // item, description and value.
        final Atividade_Indicador_Id wAtividade_Indicador_Id = new Atividade_Indicador_Id(CD_EMPRESA,
                                                                                          CD_ATIVIDADE,
                                                                                          CD_CLASSE,
                                                                                          CD_INDICADOR,
                                                                                          value.CD_ID_INDICADOR,
                                                                                          value.CD_ID_INDICADOR_ITEM,
                                                                                          value.DC_ID_INDICADOR,
                                                                                          value.VL_INDICADOR);


        // An item with the same six key fields is already present, so nothing is added.
        for(Atividade_Indicador_Id compare_value: Atividade_Indicador_Id_in_memory_list){
            if( compare_value.CD_EMPRESA.equals(wAtividade_Indicador_Id.CD_EMPRESA) &&
                compare_value.CD_ATIVIDADE.equals(wAtividade_Indicador_Id.CD_ATIVIDADE) &&
                compare_value.CD_CLASSE.equals(wAtividade_Indicador_Id.CD_CLASSE) &&
                compare_value.CD_INDICADOR.equals(wAtividade_Indicador_Id.CD_INDICADOR) &&
                compare_value.CD_ID_INDICADOR.equals(wAtividade_Indicador_Id.CD_ID_INDICADOR) &&
                compare_value.CD_ID_INDICADOR_ITEM.equals(wAtividade_Indicador_Id.CD_ID_INDICADOR_ITEM)){
                return; // não inclui pois já está
            }
        }


        try{
            // Tries to store the item at the index named by its item code. After the handlers'
            // clear the list is empty, so set throws IndexOutOfBoundsException and the catch
            // appends instead. A non-numeric code takes the same path through
            // NumberFormatException.
            Atividade_Indicador_Id_in_memory_list.set(Integer.parseInt(value.CD_ID_INDICADOR_ITEM),wAtividade_Indicador_Id);
        }catch (Exception e){
            Atividade_Indicador_Id_in_memory_list.add(wAtividade_Indicador_Id);
        }

    }
    //endregion

    //region delete_all_Atividade_Indicador_Id_in_memory_list
    protected void delete_all_Atividade_Indicador_Id_in_memory_list() {
        // limpa todos os ids

        Atividade_Indicador_Id_in_memory_list.clear();

    }
    //endregion

    // region updateDB_Atividade_Indicador_Id_in_memory_list
    protected void updateDB_Atividade_Indicador_Id_in_memory_list() {
        // grava os itens da lista no banco e marca o indicador como coletado ou não coletado

        StatusCode wStatusCode = Atividade_Indicador.setNaoColetado(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);

        // Persists in this order: mark the indicator not collected, delete every stored item for
        // the indicator, insert the array snapshot, then mark it collected only if the array has
        // at least one item.
        Atividade_Indicador_Id[] Atividade_Indicador_Id_Array = Atividade_Indicador_Id_in_memory_list.toArray(new Atividade_Indicador_Id[0]);
        Atividade_Indicador_Id.DeleteAtividade_Indicador_Id_All(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
        Atividade_Indicador_Id.SetAtividade_Indicador_Id(mContext, Atividade_Indicador_Id_Array);
        if (Atividade_Indicador_Id_Array.length > 0) {
            wStatusCode = Atividade_Indicador.setColetado(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
        }

        // When setColetado ran, this logs its status; otherwise it logs the status of
        // setNaoColetado. Any non-zero code is logged.
        if (wStatusCode.CODE != 0) {
            Log.i("status", Integer.toString(wStatusCode.CODE));
            Log.i("MESSAGE", wStatusCode.MESSAGE);
        }
    }
    //endregion

    //region onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mContentView = inflater.inflate(R.layout.frag_indicador_questao, container,false);

        // Every database call and toast in this fragment uses this activity context.
        mContext = getActivity();

        if (Build.VERSION.SDK_INT > 8)
        {
            // Allows every operation on the calling thread. The listeners in this fragment make
            // their database calls on the main thread.
            StrictMode.ThreadPolicy policy = new

            StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        return mContentView;
    }
    //endregion

    //region onViewCreated
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        try {

            // Any exception from loading or building the UI ends here and shows a configuration
            // error toast instead of crashing.
            UpdateData();

            // Scrolls the host activity's scroll view back to the top after the question is built.
            SV_MAIN.smoothScrollTo(0,0);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Erro de Configuração das Questões",Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    //region setupSpeech
    private void setupSpeech() {

        // Releases the recognizer from an earlier setup before creating a new one.
        if (sr != null) {
            sr.destroy();
        }
        sr = SpeechRecognizer.createSpeechRecognizer(mContext);

        sr.setRecognitionListener(new listener());

        SWT_DITAR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

                if(isChecked) {

                    try {

                        PROGRESS_MAIN.setVisibility(View.VISIBLE);
                        // requestPermissions returns at once, so startListening below runs in the
                        // same call whether or not the user has answered yet.
                        ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_PERMISSION);

                        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        // Asks for Brazilian Portuguese free-form recognition with up to five
                        // candidates; onResults uses only the first.
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                                "pt-br");
                        intent.putExtra(
                                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

                        sr.startListening(intent);

                    }catch (Exception e2){
                        // An exception from the permission request or startListening shows this
                        // toast; the switch stays checked.
                        Toast.makeText(mContext, "Tradutor não suportado neste dispositivo.", Toast.LENGTH_SHORT).show();
                    }

                }else{

                    // Unchecking, whether by the user or by the listener below, hides the progress
                    // bar and stops recognition.
                    PROGRESS_MAIN.setVisibility(View.INVISIBLE);
                    sr.stopListening();

                }

            }
        });

    }
    //endregion

    //region onDestroy
    @Override
    public void onDestroy() {

        // super.onDestroy runs first. The try covers the case where DC_FILE or sr is already null.
        try {
            super.onDestroy();

            DC_FILE.setImageDrawable(null);
            DC_FILE = null;

            sr.destroy();
            sr = null;
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    //endregion

    //region onRequestPermissionsResult
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the record-audio request code is handled. An empty or denied result shows a toast.
        if (requestCode == REQUEST_RECORD_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                speech.startListening(recognizerIntent);
            } else {
                Toast.makeText(mContext, "Permissão Negada!", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //endregion

    //region listener
    class listener implements RecognitionListener {

        public void onBeginningOfSpeech() {
        }
        public void onBufferReceived(byte[] buffer) {}
        /**
         * Unchecking the switch runs its listener, which hides the progress bar and stops
         * listening.
         */
        public void onEndOfSpeech() {
            SWT_DITAR.setChecked(false);
        }
        public void onError(int error) {
            // Any recognition error also resets the switch and hides the progress bar.
            SWT_DITAR.setChecked(false);
        }
        public void onEvent(int eventType, Bundle params) {}
        public void onPartialResults(Bundle partialResults) {}
        public void onReadyForSpeech(Bundle params) {}
        public void onRmsChanged(float rmsdB) {}

        public void onResults(Bundle results) {
            try {
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                String newVitalSigns;

                // The first match goes on a new line after existing text: "Porta aberta" plus
                // "verificar" gives "Porta aberta \nverificar".
                if (DC_OBSERVACAO.getText().toString().length() > 0) {
                    newVitalSigns = DC_OBSERVACAO.getText() + " \n" + matches.get(0);
                } else {
                    newVitalSigns = matches.get(0);
                }

                // setText fires the observation watcher, which saves the combined text and updates
                // the cache.
                DC_OBSERVACAO.setText(newVitalSigns);

                SWT_DITAR.setChecked(false);
            }catch (Exception e2){
                Toast.makeText(mContext, "Tradutor não suportado neste dispositivo.", Toast.LENGTH_SHORT).show();
            }
        }

    }
    //endregion

    public static frag_indicador_questao newInstance() {
        // Takes no arguments. The keys come from act_indicador_edit's static fields when the view
        // is created.
        return new frag_indicador_questao();
    }

    @Override
    public void onSaveInstanceState (Bundle outState){
        // Nothing extra is saved; the screen is rebuilt from the database in onViewCreated.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent wIntent) {
        super.onActivityResult(requestCode, resultCode, wIntent);

        // Reloads the signature thumbnail after any return from the screens opened here, so a
        // signature saved there shows immediately.
        LoadBitMapsFromDocs (CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);

    }

}
