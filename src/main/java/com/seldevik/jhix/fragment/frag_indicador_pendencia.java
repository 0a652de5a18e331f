/*
 * Shows and edits one pending-item record keyed by company, activity, class and indicator codes,
 * which arrive as string arguments and default to "0". After the view exists, UpdateData loads the
 * user, the activity header and the pending record, building a new record in memory when none is
 * stored. It then binds the views, sets visibility from the two status codes, fills the fields and
 * builds the assignee spinner. The shared object wAtividade_Indicador_Pendencia takes writes from
 * the spinner, verifica and salvar before salvar persists it. When a connection is available, a
 * background task uploads the activity's pending data and then closes the host activity.
 */
package com.seldevik.jhix.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_ativi_galery;
import com.seldevik.jhix.act_webview;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.data.Atividade_Indicador_Pendencia;
import com.seldevik.jhix.data.DBIntegration;
import com.seldevik.jhix.data.Pessoa_Processo;
import com.seldevik.jhix.data.PessoasParam;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.TextUtil;
import com.seldevik.jhix.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

/**
 * Everything after onViewCreated depends on UpdateData's order: views must be bound before
 * DefineReadOnly and ShowData touch them, and AUDITOR_LIST is filled only by setupCombos.
 */
public class frag_indicador_pendencia extends Fragment {
	
	/**
	 * Key codes kept as strings. onCreateView replaces them from the arguments, and the lookups,
	 * intents and report URL all reuse them.
	 */
	public String CD_EMPRESA = "0";
	public String CD_ATIVIDADE = "0";
	public String CD_CLASSE = "0";
	public String CD_INDICADOR = "0";

	/**
	 * Replaced in getPendencia by the stored record or a freshly built one. Both it and the field
	 * copies in verifica and salvar are later passed to the save call.
	 */
	Atividade_Indicador_Pendencia wAtividade_Indicador_Pendencia = new Atividade_Indicador_Pendencia();
	Atividade_Indicador wAtividade_Indicador = new Atividade_Indicador();
    /**
     * Replaced in UpdateData. Its status drives DefineReadOnly, and its audited-person code
     * supplies the email CC address.
     */
    Atividade Audit = new Atividade();

    private EditText DC_PENDENCIA;
	private EditText DC_OBSERVACAO;
	private EditText DC_ACAO;
    private MaterialSpinner CBO_CD_PESSOA_AUDITOR;
    private TextView CBO_CD_PESSOA_AUDITOR_RO;

    private TextView DC_PENDENCIA_RO, DC_OBSERVACAO_RO, DC_ACAO_RO;

	private View mContentView;
	private Button BTN_FINALIZAR, BTN_SALVAR, BTN_LAUDO, BTN_GALERIA, BTN_EMAIL, BTN_GERAR_DESCRITIVO;

    private TextView DT_INCLUSAO, DT_CONCLUSAO, DT_ATUALIZACAO;
    private LinearLayout LL_RESPOSTA_PENDENTE, LL_RESPOSTA_READONLY;
    private ProgressBar loading_spinner;

    /**
     * Stays null until salvar starts an upload, which is why onDestroy wraps the cancel in its own
     * try.
     */
    UpdateDataAsyncTask TASK;
    Context mContext;
    private Usuario usuario;

    /**
     * Becomes true only when the locally fetched activity's code parses to the same number as
     * CD_ATIVIDADE. It decides whether the indicator is read up front and whether the gallery and
     * description buttons are offered.
     */
    Boolean auditOwner = false;

    private PessoasParam PESSOAS_PARAM = new PessoasParam();
    /**
     * Filled in setupCombos. Spinner position p maps to index p - 1 because position 0 holds the
     * placeholder.
     */
    private ArrayList<Pessoa_Processo> AUDITOR_LIST;
    private Pessoa_Processo auditado = new Pessoa_Processo();


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// attachToRoot is false, so the container adds the returned view itself. The view is also
		// kept in mContentView for initializeUI.
		final View contentView = inflater.inflate(R.layout.frag_indicador_pendencia,
                container, false);

        mContext = getActivity();
        mContentView = contentView;

        // permitAll stops StrictMode from flagging the disk and network calls this fragment makes
        // on the main thread, such as the database lookups in UpdateData.
        if (Build.VERSION.SDK_INT > 8) 
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		
		// receber os parâmetros do fragmento

        Bundle bundle = this.getArguments();

        // With no arguments, for example via newInstance, every code keeps its "0" default.
        if (bundle != null) {
						
			// Each key is read on its own, so a missing key falls back to "0" without touching the
			// others. A bundle holding only CD_ATIVIDADE "15" yields company, class and indicator
			// "0".
			try {
				this.CD_EMPRESA = bundle.getString("CD_EMPRESA", "0");
			} catch (Exception e) {
				this.CD_EMPRESA = "0";
			}

			try {
				this.CD_ATIVIDADE = bundle.getString("CD_ATIVIDADE", "0");
			} catch (Exception e) {
				this.CD_ATIVIDADE = "0";
			}

			try {
				this.CD_CLASSE = bundle.getString("CD_CLASSE", "0");
			} catch (Exception e) {
				this.CD_CLASSE = "0";
			}

            try {
                this.CD_INDICADOR = bundle.getString("CD_INDICADOR", "0");
            } catch (Exception e) {
                this.CD_INDICADOR = "0";
            }
		}

        // Data is not loaded here. That waits for onViewCreated, when mContentView is ready for
        // findViewById.
        return contentView;
			
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Also reached through onActivityResult, and again after each detach/attach done by
        // setUserVisibleHint.
        UpdateData();

    }

    /**
     * Reload sequence. The user must be loaded before getPendencia, which may use its code as the
     * default assignee. The ownership flag must be set before getPendencia, which reads the
     * indicator only for non-owners.
     */
    public void UpdateData() {

        usuario = Usuario.GetUsuarioAppDB(mContext);

        // buscar o cabeçalho da atividade
        Audit = Atividade.getAtividade(mContext, CD_ATIVIDADE);
        // Codes compare as numbers, so "0015" and "15" match. A lookup that returns a non-numeric
        // code throws, is swallowed, and leaves the flag unchanged.
        try {
            int intA = Integer.parseInt(Audit.CD_ATIVIDADE);
            int intB = Integer.parseInt(CD_ATIVIDADE);
            if (intA == intB) {
                auditOwner = true;
            }
        } catch (Exception ignored) {}

        // Non-owners get the indicator only if getPendencia has to build a new record.
        if(auditOwner) {
            wAtividade_Indicador = Atividade_Indicador.getAtividade_Indicador(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
        }

        // buscar registro de pendência
        getPendencia();

        // Must precede DefineReadOnly, setupButtons and ShowData, since all of them use the view
        // fields bound here.
        initializeUI();

        DefineReadOnly();
        setupButtons();
        // ShowData returns "OK" when it reaches its end. Any other result shows the generic error
        // and skips the editor, person and spinner setup.
        String ret = ShowData();

        if (!ret.equals("OK")) {
            ShowAlertDialog.showAlertDialog(getContext(), "Aviso", getResources().getString(R.string.message_generic_error), false);
            return;
        }

        setupEditText();
        setPessoa();
        setupCombos();

    }


    /**
     * Binds every view from the inflated layout. The progress bar starts hidden and is shown only
     * while UpdateDataAsyncTask runs.
     */
    private void initializeUI() {
        LL_RESPOSTA_PENDENTE = mContentView.findViewById(R.id.LL_RESPOSTA_PENDENTE);
        LL_RESPOSTA_READONLY = mContentView.findViewById(R.id.LL_RESPOSTA_READONLY);
        DT_INCLUSAO = mContentView.findViewById(R.id.DT_INCLUSAO);
        DT_ATUALIZACAO = mContentView.findViewById(R.id.DT_ATUALIZACAO);
        DT_CONCLUSAO = mContentView.findViewById(R.id.DT_CONCLUSAO);
        DC_PENDENCIA_RO = mContentView.findViewById(R.id.DC_PENDENCIA_RO);
        DC_OBSERVACAO_RO = mContentView.findViewById(R.id.DC_OBSERVACAO_RO);
        DC_ACAO_RO = mContentView.findViewById(R.id.DC_ACAO_RO);
        BTN_GERAR_DESCRITIVO = mContentView.findViewById(R.id.BTN_GERAR_DESCRITIVO);
        BTN_LAUDO = mContentView.findViewById(R.id.BTN_LAUDO);
        BTN_GALERIA = mContentView.findViewById(R.id.BTN_GALERIA);
        BTN_EMAIL = mContentView.findViewById(R.id.BTN_EMAIL);
        BTN_FINALIZAR = mContentView.findViewById(R.id.BTN_FINALIZAR);
        BTN_SALVAR = mContentView.findViewById(R.id.BTN_SALVAR);
        DC_PENDENCIA = mContentView.findViewById(R.id.DC_PENDENCIA);
        DC_OBSERVACAO = mContentView.findViewById(R.id.DC_OBSERVACAO);
        DC_ACAO = mContentView.findViewById(R.id.DC_ACAO);
        CBO_CD_PESSOA_AUDITOR = mContentView.findViewById(R.id.CBO_CD_PESSOA_AUDITOR);
        CBO_CD_PESSOA_AUDITOR_RO = mContentView.findViewById(R.id.CBO_CD_PESSOA_AUDITOR_RO);
        loading_spinner = mContentView.findViewById(R.id.loading_spinner);

        loading_spinner.setVisibility(View.GONE);

    }


    private void setupButtons()
    {
        // Prefills the title from activity description, indicator description and consolidated
        // audited value, cut to 100 characters, and the observation from the indicator's text, cut
        // to 2000. These are the same limits salvar applies.
        BTN_GERAR_DESCRITIVO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);
                String s1 = "", s2 = "";
                try {
                    s1 = Audit.DC_ATIVIDADE + " | " + wAtividade_Indicador.DC_INDICADOR + ": " + Atividade_Indicador.getVL_AUDITADOConsolidado(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
                    // Example: a 130-character title keeps its first 100 characters, and a
                    // 60-character one is kept whole.
                    s1 = s1.substring(0, Math.min(100, s1.length()));
                    s2 = wAtividade_Indicador.DC_OBSERVACAO;
                    s2 = s2.substring(0, Math.min(2000, s2.length()));
                } catch (Exception ignore) {
                }

                // Runs even if the block above threw part way, so each field gets whatever its
                // string held at that point.
                DC_PENDENCIA.setText(s1);
                DC_OBSERVACAO.setText(s2);

            }
        });

        BTN_LAUDO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);

                // Offline, the click does nothing further.
                if(!SystemUtils.isConnected(getContext())) {
                    return;
                }

                // criptografar os parâmetros do laudo
                String dc = CD_EMPRESA + "|" + CD_ATIVIDADE + "|0" ;

                // The plain text "company|activity|0" is encrypted and then URL-encoded as the
                // hash parameter. Company "1" and activity "15" give "1|15|0" before encryption.
                String encryptKey = SystemUtils.encrypt(dc);

                String encData;
                try {
                    encData = URLEncoder.encode(encryptKey, "utf-8");
                    encData =  "RptAtividadeLaudo.aspx?hash=" + encData;
                } catch (UnsupportedEncodingException e) {
                    // If the encoding call throws, the same values are sent as plain query
                    // parameters instead.
                    encData =  "RptAtividadeLaudo?emp=" + CD_EMPRESA + "&atv=" + CD_ATIVIDADE + "&prt=0";
                }

                String HomePage = getString(R.string.url_site_home);
                // The report path is appended to the site home string, which therefore needs to
                // end where a relative page name can follow.
                String ReportURL = HomePage + encData;
                String title = "Laudo número: " + CD_ATIVIDADE;


				Intent intent = new Intent(mContext, act_webview.class);
				intent.putExtra("CD_EMPRESA", CD_EMPRESA);
                intent.putExtra("CD_ATIVIDADE", CD_ATIVIDADE);
                intent.putExtra("URL", ReportURL);
                intent.putExtra("TITLE", title);
				mContext.startActivity(intent);
                
            }
        });

        BTN_GALERIA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);

                // Activities not fetched as owned by this device get an information dialog instead
                // of the gallery.
                if(!auditOwner) {
                    ShowAlertDialog.showAlertDialog(getContext(), "Informação", "Esta atividade não foi gerada neste dispositivo, mas você pode consultar as evidências no laudo", true);
                    return;
                }

                Intent intent = new Intent(mContext, act_ativi_galery.class);
                intent.putExtra("CD_EMPRESA", CD_EMPRESA);
                intent.putExtra("CD_ATIVIDADE", CD_ATIVIDADE);
                intent.putExtra("CD_CLASSE", CD_CLASSE);
                intent.putExtra("CD_INDICADOR", CD_INDICADOR);
                mContext.startActivity(intent);
            }
        });

        BTN_EMAIL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);
                String OBS = DC_OBSERVACAO.getText().toString();

                // Empty observation or action text is replaced by fixed placeholder wording so the
                // mail body never has empty sections.
                if(OBS.equals("")) {
                    OBS = "(Sem Observações)";
                }

                String ACAO = DC_ACAO.getText().toString();

                if(ACAO.equals("")) {
                    ACAO = "(Ações Pendentes)";
                }

                // The recipient is the assignee found in AUDITOR_LIST, so this relies on
                // setupCombos having filled the list. The CC is the audited person of the
                // activity. An empty address in either falls back to the logged-in user's email.
                String DestinatariaEmail = getAuditor().DC_EMAIL.toLowerCase();
                String CopiaEmail = Pessoa_Processo.getPessoa_Perfil(mContext, CD_EMPRESA, Audit.CD_PESSOA_AUDITADA).DC_EMAIL.toLowerCase();
                String titulo = DC_PENDENCIA.getText().toString();
                // Built as HTML and turned into styled text by Html.fromHtml inside sendEmail.
                String msg = "<!DOCTYPE html><html><body><p><b>Observações:</b></p><p>" + OBS + "</p><p><b>Ações:</b></p><p>" + ACAO + "</p></body></html>";

                if(DestinatariaEmail.equals("")) {
                    DestinatariaEmail = usuario.EMAIL.toLowerCase();
                }

                if(CopiaEmail.equals("")) {
                    CopiaEmail = usuario.EMAIL.toLowerCase();
                }

                Toast.makeText(mContext, "Gerando email...", Toast.LENGTH_SHORT).show();
                sendEmail(DestinatariaEmail, CopiaEmail, msg,titulo );
            }
        });

        BTN_FINALIZAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);
                // Validation and saving use the same action string. verifica writes the form text
                // into the record even when it returns false.
                if (verifica("FINALIZAR")) {
                    salvar("FINALIZAR");
                }
            }
        });

        BTN_SALVAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);
                if (verifica("SALVAR")) {
                    salvar("SALVAR");
                }
            }
        });
    }


    /**
     * Linear search that compares codes numerically, so "007" matches "7". It returns the first
     * match, or an empty Pessoa_Processo when none matches. A non-numeric code throws
     * NumberFormatException to the caller.
     */
    private Pessoa_Processo getAuditor() {
        String cd = wAtividade_Indicador_Pendencia.CD_PESSOA_ACIONADA;
        for (int i = 0; i < AUDITOR_LIST.size(); i++) {
            Pessoa_Processo uu = AUDITOR_LIST.get(i);
            if (Integer.parseInt(cd) == Integer.parseInt(uu.CD_PESSOA)) {
                return uu;
            }
        }
        return new Pessoa_Processo();
    }

    private void DefineReadOnly() {
        // Both statuses fall back to 0 when missing or non-numeric. The blocks below run in
        // sequence, and later blocks override earlier ones.
        int ATV_ID_STATUS = 0, PEND_ID_STATUS = 0;

        try {
            ATV_ID_STATUS = Integer.parseInt(Audit.ID_STATUS);
        } catch (Exception ignore) {
        }

        try {
            PEND_ID_STATUS = Integer.parseInt(wAtividade_Indicador_Pendencia.ID_STATUS);
        } catch (Exception ignore) {
        }

        BTN_EMAIL.setVisibility(View.VISIBLE);
        BTN_GALERIA.setVisibility(View.VISIBLE);

        // A pending status of 2 or more, which salvar sets as "2" on finalize, swaps the editable
        // panel for the read-only one and hides both save buttons.
        if(PEND_ID_STATUS >= 2) {
            LL_RESPOSTA_PENDENTE.setVisibility(View.GONE);
            LL_RESPOSTA_READONLY.setVisibility(View.VISIBLE);
            BTN_SALVAR.setVisibility(View.GONE);
            BTN_FINALIZAR.setVisibility(View.GONE);
            BTN_LAUDO.setVisibility(View.VISIBLE);
        } else {
            LL_RESPOSTA_PENDENTE.setVisibility(View.VISIBLE);
            LL_RESPOSTA_READONLY.setVisibility(View.GONE);
            BTN_SALVAR.setVisibility(View.VISIBLE);

            if(ATV_ID_STATUS > 2) {
                BTN_LAUDO.setVisibility(View.VISIBLE);
            } else {
                BTN_LAUDO.setVisibility(View.GONE);
            }

            // Non-owners with an open pending item lose the description and gallery buttons here.
            // Later blocks can bring the gallery back.
            if(!auditOwner) {
                BTN_GERAR_DESCRITIVO.setVisibility(View.GONE);
                BTN_GALERIA.setVisibility(View.GONE);
            }
        }

        // Only the branch where the activity status is neither 0 nor 2 or more can make the
        // finalize button visible, and only when the pending status is below 2.
        if (ATV_ID_STATUS >= 2) {
            BTN_LAUDO.setVisibility(View.VISIBLE);
            BTN_GALERIA.setVisibility(View.VISIBLE);
        } else if(ATV_ID_STATUS == 0) {
            BTN_GALERIA.setVisibility(View.GONE);
        } else if (PEND_ID_STATUS >= 2) {
            LL_RESPOSTA_PENDENTE.setVisibility(View.GONE);
            LL_RESPOSTA_READONLY.setVisibility(View.VISIBLE);
            BTN_FINALIZAR.setVisibility(View.GONE);
            BTN_SALVAR.setVisibility(View.GONE);
            BTN_LAUDO.setVisibility(View.GONE);
        } else {
            LL_RESPOSTA_PENDENTE.setVisibility(View.VISIBLE);
            LL_RESPOSTA_READONLY.setVisibility(View.GONE);
            BTN_FINALIZAR.setVisibility(View.VISIBLE);
            BTN_SALVAR.setVisibility(View.VISIBLE);
            BTN_LAUDO.setVisibility(View.GONE);
        }

        // Owners always get the gallery. The laudo button is still decided by the two checks
        // below.
        if(auditOwner) {
            BTN_LAUDO.setVisibility(View.VISIBLE);
            BTN_GALERIA.setVisibility(View.VISIBLE);
            BTN_EMAIL.setVisibility(View.VISIBLE);
        }

        // Decides the laudo button together with the next block. It ends hidden when the activity
        // status is 1, or 2 with pending status below 2; for example, activity 2 with pending 0
        // hides it. It ends shown for activity 0, above 2, or 2 with pending 2.
        if (ATV_ID_STATUS <= 2 && ATV_ID_STATUS != 0) {
            BTN_LAUDO.setVisibility(View.GONE);
        } else {
            BTN_LAUDO.setVisibility(View.VISIBLE);
        }

        // When both statuses are 2 or more, non-owners still lose the gallery, since they cannot
        // open it anyway.
        if(ATV_ID_STATUS >= 2 && PEND_ID_STATUS >= 2) {
            BTN_LAUDO.setVisibility(View.VISIBLE);
            BTN_GALERIA.setVisibility(View.VISIBLE);
            BTN_EMAIL.setVisibility(View.VISIBLE);

            if(!auditOwner) {
                BTN_GALERIA.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Clears every field first so a reload never leaves values from an earlier record when one of
     * the date conversions below fails.
     */
    public String ShowData() {

        DT_INCLUSAO.setText("");
        DT_CONCLUSAO.setText("");
        DT_ATUALIZACAO.setText("");

        DC_PENDENCIA.setText("");
        DC_PENDENCIA_RO.setText("");
        DC_OBSERVACAO.setText("");
        DC_OBSERVACAO_RO.setText("");
        DC_ACAO.setText("");
        DC_ACAO_RO.setText("");

        try {
            // Missing or null-marker inclusion and update dates show today. Each date has its own
            // try, so one bad value does not stop the others.
            if (!DateUtil.isDateTimeInicialNull(wAtividade_Indicador_Pendencia.DT_INCLUSAO) && !wAtividade_Indicador_Pendencia.DT_INCLUSAO.equals("")) {
                DT_INCLUSAO.setText(DateUtil.DatetimeToDateStr(wAtividade_Indicador_Pendencia.DT_INCLUSAO));
            } else {
                DT_INCLUSAO.setText(DateUtil.DatetimeToDateStr(DateUtil.getStrSysDate()));
            }
        } catch (Exception ignored) {}

        try {
            if (!DateUtil.isDateTimeInicialNull(wAtividade_Indicador_Pendencia.DT_CONCLUSAO) && !wAtividade_Indicador_Pendencia.DT_CONCLUSAO.equals("")) {
                DT_CONCLUSAO.setText(DateUtil.DatetimeToDateStr(wAtividade_Indicador_Pendencia.DT_CONCLUSAO));
            } else {
                DT_CONCLUSAO.setText("");
                // Normalizes a blank conclusion date to the null marker so later checks and the
                // saved record see one form.
                wAtividade_Indicador_Pendencia.DT_CONCLUSAO = DateUtil.DateTimeInicialNull();
            }
        } catch (Exception ignored) {}

        try {
            if (!DateUtil.isDateTimeInicialNull(wAtividade_Indicador_Pendencia.DT_ATUALIZACAO) && !wAtividade_Indicador_Pendencia.DT_ATUALIZACAO.equals("")) {
                DT_ATUALIZACAO.setText(DateUtil.DatetimeToDateStr(wAtividade_Indicador_Pendencia.DT_ATUALIZACAO));
            } else {
                DT_ATUALIZACAO.setText(DateUtil.DatetimeToDateStr(DateUtil.getStrSysDate()));
            }
        } catch (Exception ignored) {}


        // Each text is written to both the editable view and its read-only twin. DefineReadOnly
        // has already chosen which panel is visible.
        DC_PENDENCIA.setText(wAtividade_Indicador_Pendencia.DC_PENDENCIA);
        DC_PENDENCIA_RO.setText(wAtividade_Indicador_Pendencia.DC_PENDENCIA);

        DC_OBSERVACAO.setText(wAtividade_Indicador_Pendencia.DC_OBSERVACAO);
        DC_OBSERVACAO_RO.setText(wAtividade_Indicador_Pendencia.DC_OBSERVACAO);

        DC_ACAO.setText(wAtividade_Indicador_Pendencia.DC_ACAO);
        DC_ACAO_RO.setText(wAtividade_Indicador_Pendencia.DC_ACAO);

        String CD_PS = wAtividade_Indicador_Pendencia.CD_PESSOA_ACIONADA;
        // Same lookup as setPessoa. The full name feeds the read-only assignee label.
        auditado = Pessoa_Processo.getPessoa_Perfil(mContext, CD_EMPRESA, CD_PS);
        CBO_CD_PESSOA_AUDITOR_RO.setText(auditado.DC_NOME_COMPLETO);


        return "OK";
    }

    private void setupEditText() {
        // configura os campos de descrição
        TextUtil.setEditText_TEXT_OPEN(DC_PENDENCIA);
        TextUtil.setEditText_TEXT_OPEN_WITH_CRLF(DC_OBSERVACAO);
        TextUtil.setEditText_TEXT_OPEN_WITH_CRLF(DC_ACAO);

        // Long-press is disabled on the three editors, which removes the text-selection menu it
        // would open.
        DC_PENDENCIA.setLongClickable(false);
        DC_OBSERVACAO.setLongClickable(false);
        DC_ACAO.setLongClickable(false);

        DC_PENDENCIA.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        DC_OBSERVACAO.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        DC_ACAO.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Reloads the assignee profile so setupCombos shows the current name, including the user's
     * code set as default in getPendencia.
     */
    private void setPessoa() {
        String CD_PS = wAtividade_Indicador_Pendencia.CD_PESSOA_ACIONADA;
        auditado = Pessoa_Processo.getPessoa_Perfil(mContext, CD_EMPRESA, CD_PS);
    }

    private void setupCombos() {

        CBO_CD_PESSOA_AUDITOR_RO.setText(auditado.DC_NOME_COMPLETO);

        // pessoa
        try {
            // Lists people whose profile matches the filter string "2,3", as passed. An exception
            // anywhere in this block skips the remaining spinner setup silently.
            AUDITOR_LIST = Pessoa_Processo.getPessoa_Perfil_list(mContext, "2,3");

            ArrayList<String> PS_Lista = new ArrayList<>();
            String ItemName;

            // Index 0 is a placeholder, and each person is labelled with a 1-based number, so the
            // second person reads "2 - " followed by the name.
            ItemName = "Selecione";
            PS_Lista.add(ItemName);

            for (int i = 0; i < AUDITOR_LIST.size(); i++) {
                Pessoa_Processo uu = AUDITOR_LIST.get(i);
                ItemName = (i + 1) + " - " + uu.DC_NOME_COMPLETO;
                PS_Lista.add(ItemName);
            }

            CBO_CD_PESSOA_AUDITOR.setItems(PS_Lista);
            CBO_CD_PESSOA_AUDITOR.setSelectedIndex(0);

            int selectedPos = -1;

            // A non-numeric assignee code throws here and is caught by the outer catch, which
            // leaves the placeholder selected. The loop has no break, so the last match wins. With
            // no match, selectedPos stays -1 and the placeholder stays selected.
            if(Integer.parseInt(wAtividade_Indicador_Pendencia.CD_PESSOA_ACIONADA) > 0) {
                try
                {
                    for (int i = 0; i < AUDITOR_LIST.size(); i++) {
                        Pessoa_Processo uu = AUDITOR_LIST.get(i);
                        int p1 = Integer.parseInt(uu.CD_PESSOA);
                        int p2 = Integer.parseInt(wAtividade_Indicador_Pendencia.CD_PESSOA_ACIONADA);
                        if(p1 == p2) {
                            selectedPos = i;
                        }
                    }
                    // A match at list index 3 selects spinner position 4. The +1 skips the
                    // placeholder.
                    CBO_CD_PESSOA_AUDITOR.setSelectedIndex(selectedPos + 1);
                }
                catch (Exception e) {
                    CBO_CD_PESSOA_AUDITOR.setSelectedIndex(0);
                }
            }
        } catch (Exception ignored) {
        }


        try
        {

            // PESSOA
            CBO_CD_PESSOA_AUDITOR.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                // Choosing a person writes that code into the record, which verifica and salvar
                // then persist. Choosing the placeholder leaves the earlier code in place.
                @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    try {
                        if(position > 0) {
                            Pessoa_Processo uu = AUDITOR_LIST.get(position - 1);
                            wAtividade_Indicador_Pendencia.CD_PESSOA_ACIONADA = uu.CD_PESSOA;
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            CBO_CD_PESSOA_AUDITOR.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                @Override public void onNothingSelected(MaterialSpinner spinner) {
                }
            });

        }
        catch (Exception e) {
            ShowAlertDialog.showAlertDialog(getContext(), "Erro", e.getMessage(), false);
        }
    }


    /**
     * Loads the stored record. A company code that is not a positive number, such as "" or "0", is
     * treated as no record.
     */
    private void getPendencia() {

        wAtividade_Indicador_Pendencia = Atividade_Indicador_Pendencia.getAtividade_Indicador_Pendencia(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
        String ts = DateUtil.getStrSysDate();

        int emp_id = Utility.isNumeric(wAtividade_Indicador_Pendencia.CD_EMPRESA) ? Integer.parseInt(wAtividade_Indicador_Pendencia.CD_EMPRESA) : 0;

        if (emp_id <= 0) {
            // essa pendência não existe, então a criamos
            wAtividade_Indicador_Pendencia.CD_EMPRESA = CD_EMPRESA;
            wAtividade_Indicador_Pendencia.CD_ATIVIDADE = CD_ATIVIDADE;
            wAtividade_Indicador_Pendencia.CD_CLASSE = CD_CLASSE;
            wAtividade_Indicador_Pendencia.CD_INDICADOR = CD_INDICADOR;
            wAtividade_Indicador_Pendencia.ID_STATUS = "0";
            wAtividade_Indicador_Pendencia.DT_INCLUSAO = ts;
            wAtividade_Indicador_Pendencia.DT_CONCLUSAO = DateUtil.DateTimeInicialNull();
            wAtividade_Indicador_Pendencia.DT_ATUALIZACAO = ts;
            // o indicador não foi buscado, então fazemos isso agora...
            if(!auditOwner) {
                wAtividade_Indicador = Atividade_Indicador.getAtividade_Indicador(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
            }
            // passar cabeçalho para nivel 1
            wAtividade_Indicador_Pendencia.DC_CLASSE = wAtividade_Indicador.DC_CLASSE;
            wAtividade_Indicador_Pendencia.DC_INDICADOR = wAtividade_Indicador.DC_INDICADOR;
            // responsável pela verificação
            wAtividade_Indicador_Pendencia.CD_PESSOA_ACIONADA = usuario.COD_USUARIO;

        }
    }


    /**
     * Copies the editor text into the read-only views, redraws the three dates with the same rules
     * as ShowData, and reapplies visibility from the record's current status.
     */
    private void transformConcluido() {

        DC_PENDENCIA_RO.setText(DC_PENDENCIA.getText().toString());
        DC_OBSERVACAO_RO.setText(DC_OBSERVACAO.getText().toString());
        DC_ACAO_RO.setText(DC_ACAO.getText().toString());

        try {
            if (!DateUtil.isDateTimeInicialNull(wAtividade_Indicador_Pendencia.DT_INCLUSAO) && !wAtividade_Indicador_Pendencia.DT_INCLUSAO.equals("")) {
                DT_INCLUSAO.setText(DateUtil.DatetimeToDateStr(wAtividade_Indicador_Pendencia.DT_INCLUSAO));
            } else {
                DT_INCLUSAO.setText(DateUtil.DatetimeToDateStr(DateUtil.getStrSysDate()));
            }
        } catch (Exception ignored) {
        }

        try {
            if (!DateUtil.isDateTimeInicialNull(wAtividade_Indicador_Pendencia.DT_CONCLUSAO) && !wAtividade_Indicador_Pendencia.DT_CONCLUSAO.equals("")) {
                DT_CONCLUSAO.setText(DateUtil.DatetimeToDateStr(wAtividade_Indicador_Pendencia.DT_CONCLUSAO));
            } else {
                DT_CONCLUSAO.setText("");
                wAtividade_Indicador_Pendencia.DT_CONCLUSAO = DateUtil.DateTimeInicialNull();
            }
        } catch (Exception ignored) {
        }


        try {
            if (!DateUtil.isDateTimeInicialNull(wAtividade_Indicador_Pendencia.DT_ATUALIZACAO) && !wAtividade_Indicador_Pendencia.DT_ATUALIZACAO.equals("")) {
                DT_ATUALIZACAO.setText(DateUtil.DatetimeToDateStr(wAtividade_Indicador_Pendencia.DT_ATUALIZACAO));
            } else {
                DT_ATUALIZACAO.setText(DateUtil.DatetimeToDateStr(DateUtil.getStrSysDate()));
            }
        } catch (Exception ignored) {
        }

        DefineReadOnly();
    }

    private void salvar(String action) {

        wAtividade_Indicador_Pendencia.DC_PENDENCIA = DC_PENDENCIA.getText().toString();
        // Caps the title at 100 characters and the two long texts at 2000. A 2500-character action
        // is stored as its first 2000.
        wAtividade_Indicador_Pendencia.DC_PENDENCIA = wAtividade_Indicador_Pendencia.DC_PENDENCIA.substring(0, Math.min(100, DC_PENDENCIA.getText().toString().length()));

        wAtividade_Indicador_Pendencia.DC_OBSERVACAO = DC_OBSERVACAO.getText().toString();
        wAtividade_Indicador_Pendencia.DC_OBSERVACAO = wAtividade_Indicador_Pendencia.DC_OBSERVACAO.substring(0, Math.min(2000, DC_OBSERVACAO.getText().toString().length()));

        wAtividade_Indicador_Pendencia.DC_ACAO = DC_ACAO.getText().toString();
        wAtividade_Indicador_Pendencia.DC_ACAO = wAtividade_Indicador_Pendencia.DC_ACAO.substring(0, Math.min(2000, DC_ACAO.getText().toString().length()));

        wAtividade_Indicador_Pendencia.DT_ATUALIZACAO = DateUtil.getStrSysDate();

        if (action.equals("SALVAR")) {
            wAtividade_Indicador_Pendencia.DT_ATUALIZACAO = DateUtil.getStrSysDate();
            Atividade_Indicador_Pendencia.setAtividade_Indicador_Pendencia(mContext, wAtividade_Indicador_Pendencia);
            Toast.makeText(mContext, "Pendência salva.", Toast.LENGTH_SHORT).show();
        }

        // Finalizing stamps the conclusion date and sets status "2". The next load then shows the
        // record read-only.
        if (action.equals("FINALIZAR")) {
            wAtividade_Indicador_Pendencia.DT_ATUALIZACAO = DateUtil.getStrSysDate();
            wAtividade_Indicador_Pendencia.DT_CONCLUSAO = DateUtil.getStrSysDate();
            wAtividade_Indicador_Pendencia.ID_STATUS = "2";

            Atividade_Indicador_Pendencia.setAtividade_Indicador_Pendencia(mContext, wAtividade_Indicador_Pendencia);

            Toast.makeText(mContext, "Pendência Concluída.", Toast.LENGTH_SHORT).show();

        }
        // tentar atualizar os dados da pendência no site
        if (SystemUtils.isConnectedSilent(mContext)) {
            // enviar os dados para o servidor
            TASK = new UpdateDataAsyncTask();
            TASK.execute();
        }

    }

    @Override
    public void onDestroy(){
        try{
            super.onDestroy();
            try {
                // Calling cancel means AsyncTask skips onPostExecute, so the host activity is not
                // finished by a task that outlives this fragment. A null TASK throws here and is
                // ignored.
                TASK.cancel(true);
            } catch (Exception ignored) { }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // class AsyncTask interna, utilizada para atualizar em segundo plano os dados em servidor externo
    private class UpdateDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress bar appears at once.
            loading_spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String ret = "";
            try {
                // Only the company and activity codes are passed. On failure the exception
                // message, possibly null, becomes the result.
                DBIntegration.sendPendenciatoServer(mContext, wAtividade_Indicador_Pendencia.CD_EMPRESA, wAtividade_Indicador_Pendencia.CD_ATIVIDADE);
                ret = "OK";
            } catch (Exception e) {
                ret = e.getMessage();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String retorno) {
            super.onPostExecute(retorno);

            // Objects.equals tolerates a null message. The toast then just shows the text "null".
            if (!Objects.equals(retorno, "OK")) {
                Toast.makeText(mContext, "Pendência salva no dispositivo, mas não enviada ao servidor: " + retorno, Toast.LENGTH_LONG).show();
            }
            loading_spinner.setVisibility(View.INVISIBLE);
            // Runs for success and failure alike; a failure is reported to the user first.
            getActivity().finish();
        }
    }


    /**
     * Copies the raw, untruncated form text into the record and stamps the update time as
     * yyyy-MM-dd HH:mm:ss. It then checks the fields in order and stops at the first gap with a
     * dialog. Both actions need a title, an assignee other than the placeholder and a description,
     * and finalizing also needs the action text.
     */
    private Boolean verifica(String action) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());

        wAtividade_Indicador_Pendencia.DC_PENDENCIA = DC_PENDENCIA.getText().toString();
        wAtividade_Indicador_Pendencia.DC_OBSERVACAO = DC_OBSERVACAO.getText().toString();
        wAtividade_Indicador_Pendencia.DC_ACAO = DC_ACAO.getText().toString();
        wAtividade_Indicador_Pendencia.DT_ATUALIZACAO = currentDateTimeString;

        if (action.equals("SALVAR") ) {

            if (wAtividade_Indicador_Pendencia.DC_PENDENCIA.equals("")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe um título.", false);
                return false;
            }

            if (CBO_CD_PESSOA_AUDITOR.getSelectedIndex() <= 0) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe para quem esta pendência deve ser direcionada.", false);
                return false;
            }

            if (wAtividade_Indicador_Pendencia.DC_OBSERVACAO.equals("")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe uma descrição.", false);
                return false;
            }

        }


        if (action.equals("FINALIZAR") ) {

            if (wAtividade_Indicador_Pendencia.DC_PENDENCIA.equals("")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe um título.", false);
                return false;
            }


            if (CBO_CD_PESSOA_AUDITOR.getSelectedIndex() <= 0) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe para quem esta pendência deve ser direcionada.", false);
                return false;
            }

            if (wAtividade_Indicador_Pendencia.DC_OBSERVACAO.equals("")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe uma descrição.", false);
                return false;
            }

            if (wAtividade_Indicador_Pendencia.DC_ACAO.equals("")) {
                ShowAlertDialog.showAlertDialog(getContext(), "Aviso", "Informe as ações que executou.", false);
                return false;
            }

        }


        return true;
    }


    /**
     * No arguments are set, so every code stays "0" unless the caller adds arguments before the
     * fragment is attached.
     */
    public static frag_indicador_pendencia newInstance() {
        final frag_indicador_pendencia M = new frag_indicador_pendencia();
        return M;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) { // Refresh tab data:
            // Detaching and reattaching rebuilds the view, which reruns onCreateView and
            // onViewCreated and so reloads everything through UpdateData.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 101 with result code 1 triggers a reload. Other results are ignored.
		case (101): {
			if (resultCode == 1) {
				UpdateData();
			}
			break;
		}
		}
	}

    private String sendEmail(String destinatario, String copia, String msg, String titulo){

        String retorno = "";
        try {

            // Installs a VM policy built with no detections, replacing whatever VM policy was
            // active before.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // The mailto selector limits the chooser to apps that handle email, while the
            // ACTION_SEND intent carries the recipient, CC, subject and body.
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));

            // create intent for sending emails...
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{destinatario});
            emailIntent.putExtra(Intent.EXTRA_CC, new String[]{copia});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, titulo);
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));

            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


            emailIntent.setSelector(selectorIntent);


            // Without a matching app nothing starts, yet the method still returns the "Gerando
            // email..." text.
            if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(emailIntent);
            }

            retorno = "Gerando email...";

        } catch (Exception e) {
            retorno = "Ocorreu um erro ao tentar enviar email pelo seu dispositivo: " + e.getMessage();

        }

        return retorno;
    }


    /**
     * Refills the one shared PESSOAS_PARAM instance and returns it. The audited person is both the
     * start and end code, with status "A", dates from 2001-01-01 to 2100-12-31, and the given
     * profile string. Each call overwrites the values returned by the previous one.
     */
    private PessoasParam getPESSOAS_PARAM(String arrayPerfil) {

        PESSOAS_PARAM.CD_EMPRESA = usuario.CD_EMPRESA;
        PESSOAS_PARAM.CD_PESSOA_INICIAL = Audit.CD_PESSOA_AUDITADA;
        PESSOAS_PARAM.CD_PESSOA_FINAL = Audit.CD_PESSOA_AUDITADA;
        PESSOAS_PARAM.DC_NOME = "";
        PESSOAS_PARAM.DC_EMAIL = "";
        PESSOAS_PARAM.DC_CPF_CNPJ = "";
        PESSOAS_PARAM.DC_TELEFONE = "";
        PESSOAS_PARAM.ID_STATUS = "A";
        PESSOAS_PARAM.DT_30_DIAS = "2001-01-01";
        PESSOAS_PARAM.DT_INICIAL = "2001-01-01";
        PESSOAS_PARAM.DT_FINAL = "2100-12-31";
        PESSOAS_PARAM.ARRAY_PERFIL = arrayPerfil;

        return PESSOAS_PARAM;
    }


}
