package com.seldevik.jhix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_ativi_galery;
import com.seldevik.jhix.act_ativi_main;
import com.seldevik.jhix.act_ativi_rubrica;
import com.seldevik.jhix.act_indicador_edit;
import com.seldevik.jhix.act_webview;
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Doc;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.data.DTParamDash;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("Convert2Lambda")
public class frag_ativ_edit_0_header extends Fragment implements
        dialog_observacao.dialog_observacaoListener,
        dialog_ativ_finish.dialog_ativ_finishListener {
    public static DTParamDash param = new DTParamDash();
    public static Atividade Audit = act_ativi_main.Audit;
    Button BTN_NAVEGATE_TO;
    Button BTN_DECLINAR;
    Button BTN_INICIAR;
    Button BTN_ASSINAR;
    Button BTN_LAUDO;
    Button BTN_GALERIA;
    Button BTN_FINALIZAR;
    Button BTN_OBSERVACAO;
    Button BTN_RESET;
    Button BTN_TEST;
    Boolean AceitaNaoAssinado;
    Boolean AceitaPendentes;
    String NOTA_GERAL;
    TextView DC_OBSERVACAO;
    TextView DC_LATITUDE_VERIFICADA;
    TextView DC_LONGITUDE_VERIFICADA;
    LinearLayout LL_OBSERVACAO;
    LinearLayout LL_FORM;
    Context mContext;
    private View mContentView;
    private FragmentManager fm;
    private TextView BADGEVIEW;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_ativ_edit_0_header, container, false);
        mContext = getActivity();
        mContentView = v;

        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        new UpdateDataAsyncTask().execute();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onFinishdialog_observacao(String inputText, int requestCode) {
        Audit.DC_OBSERVACAO = inputText;
        DC_OBSERVACAO.setText(inputText);
        loadData();
        ShowData();
    }

    @Override
    public void onFinishdialog_ativ_finish(Atividade atividade) {
        loadData();
        ShowData();
        DefineReadOnly();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadData();
        ShowData();
        DefineReadOnly();
    }

    public String loadData() {
        String result = "ERRO NO ACESSO ";
        Audit = act_ativi_main.Audit; //recarrega os dados
        if (Objects.equals((Audit = Atividade.getAtividade(mContext, Audit.CD_ATIVIDADE)).CD_ATIVIDADE, null)) {
            result = "NODATA";
        } else {

            try {
                NOTA_GERAL = Atividade.getNotaGeralAtividade(mContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);
                result = "OK";
            } catch (Exception ex) {
                Log.i("loadData", String.valueOf(ex.getMessage()));
            }
        }
        return result;

    }

    public String ShowData() {
        BTN_NAVEGATE_TO = mContentView.findViewById(R.id.BTN_NAVEGATE_TO);
        BTN_OBSERVACAO = mContentView.findViewById(R.id.BTN_OBSERVACAO);
        BTN_DECLINAR = mContentView.findViewById(R.id.BTN_DECLINAR);
        BTN_INICIAR = mContentView.findViewById(R.id.BTN_INICIAR);
        BTN_ASSINAR = mContentView.findViewById(R.id.BTN_ASSINAR);
        BTN_GALERIA = mContentView.findViewById(R.id.BTN_GALERIA);
        BTN_FINALIZAR = mContentView.findViewById(R.id.BTN_FINALIZAR);
        BTN_LAUDO = mContentView.findViewById(R.id.BTN_LAUDO);
        BTN_RESET = mContentView.findViewById(R.id.BTN_RESET);
        BTN_TEST = mContentView.findViewById(R.id.BTN_TEST);


        TextView DC_ATIVIDADE = mContentView.findViewById(R.id.DC_ATIVIDADE);
        TextView DC_NOME_AUDITADA = mContentView.findViewById(R.id.DC_NOME_AUDITADA);
        TextView DC_ENDERECO = mContentView.findViewById(R.id.DC_ENDERECO);
        TextView DC_BAIRRO = mContentView.findViewById(R.id.DC_BAIRRO);
        TextView DC_CIDADE = mContentView.findViewById(R.id.DC_CIDADE);
        TextView DC_UF = mContentView.findViewById(R.id.DC_UF);
        TextView DC_TELEFONE = mContentView.findViewById(R.id.DC_TELEFONE);
        TextView ID_STATUS = mContentView.findViewById(R.id.ID_STATUS);
        TextView DT_INCLUSAO = mContentView.findViewById(R.id.DT_INCLUSAO);
        TextView DT_CONCLUSAO = mContentView.findViewById(R.id.DT_CONCLUSAO);
        TextView DC_NOTA_GERAL = mContentView.findViewById(R.id.DC_NOTA_GERAL);
        DC_OBSERVACAO = mContentView.findViewById(R.id.DC_OBSERVACAO);
        LL_OBSERVACAO = mContentView.findViewById(R.id.LL_OBSERVACAO);
        DC_LATITUDE_VERIFICADA = mContentView.findViewById(R.id.DC_LATITUDE_VERIFICADA);
        DC_LONGITUDE_VERIFICADA = mContentView.findViewById(R.id.DC_LONGITUDE_VERIFICADA);

        DC_ATIVIDADE.setText(Audit.DC_ATIVIDADE);
        DC_NOME_AUDITADA.setText(Audit.DC_NOME_AUDITADA);
        DC_ENDERECO.setText(Audit.DC_ENDERECO);
        DC_BAIRRO.setText(Audit.DC_BAIRRO);
        DC_CIDADE.setText(Audit.DC_CIDADE);
        DC_UF.setText(Audit.DC_UF);
        DC_TELEFONE.setText(Audit.DC_TELEFONE);
        ID_STATUS.setText(Audit.getID_STATUS_DESC());
        DT_INCLUSAO.setText(DateUtil.DatetimeToDateStr(Audit.DT_INCLUSAO));
        DC_NOTA_GERAL.setText(NOTA_GERAL);
        DT_CONCLUSAO.setText("");
        AceitaNaoAssinado = false;
        AceitaPendentes = false;

         try {
            if (!DateUtil.isDateTimeInicialNull(Audit.DT_REJEICAO)) {
                DT_CONCLUSAO.setText(DateUtil.DatetimeToDateStr(Audit.DT_REJEICAO));
            }
        } catch (Exception ignored) {
        }

        try {
            if (!DateUtil.isDateTimeInicialNull(Audit.DT_EXECUCAO)) {
                DT_CONCLUSAO.setText(DateUtil.DatetimeToDateStr(Audit.DT_EXECUCAO));
            }
        } catch (Exception ignored) {
        }

        BTN_NAVEGATE_TO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);
                String saddr = "http://maps.google.com/maps?daddr=" + Audit.DC_LATITUDE + "," + Audit.DC_LONGITUDE;

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(saddr));
                getContext().startActivity(i);
            }
        });

        BTN_DECLINAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);
                Atividade current = Atividade.getAtividade(mContext, Audit.CD_ATIVIDADE);
                if (Integer.parseInt(current.ID_STATUS) > 2) {
                    String titulo = "Aviso";
                    String mensagem = "Esta atividade já está encerrada e sua edição não é mais permitida.";
                    ShowAlertDialog.showAlertDialog(getContext(), titulo, mensagem, false);
                    return;
                }

                if (!Usuario.GetUsuarioAppDB(mContext).STATUS_ATIVO.equals("A")) {
                    String msg = getResources().getString(R.string.message_user_bloqueado);
                    ShowAlertDialog.showAlertDialog(mContext, "Retorno", msg, false);
                    return;
                }

                FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                dialog_observacao alertDialog_observacao = dialog_observacao.newInstance("Informe de Observação");
                alertDialog_observacao.setDC_OBSERVACAO_CONTENT(mContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE, Audit.DC_OBSERVACAO);
                alertDialog_observacao.setLL_OPCOES_VISIBLE(true);
                alertDialog_observacao.set_title("Motivo da Recusa:");
                alertDialog_observacao.setTargetFragment(frag_ativ_edit_0_header.this, 300);
                alertDialog_observacao.show(fm, "dialog_observacao");

            }
        });

        BTN_INICIAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        IniciarAtividadePostDelayed();
                    }
                }, 600);
            }
        });

        BTN_OBSERVACAO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);
                Atividade current = Atividade.getAtividade(mContext, Audit.CD_ATIVIDADE);
                if (Integer.parseInt(current.ID_STATUS) > 2) {
                    String titulo = "Aviso";
                    String mensagem = "Esta atividade já está encerrada e sua edição não é mais permitida.";
                    ShowAlertDialog.showAlertDialog(getContext(), titulo, mensagem, false);
                    return;
                }
                FragmentManager fm = getActivity().getSupportFragmentManager();
                dialog_observacao alertDialog_observacao = dialog_observacao.newInstance("Informe de Observação");
                alertDialog_observacao.setDC_OBSERVACAO_CONTENT(mContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE, Audit.DC_OBSERVACAO);
                alertDialog_observacao.setLL_OPCOES_VISIBLE(false);
                alertDialog_observacao.set_title("Observação:");
                alertDialog_observacao.setTargetFragment(frag_ativ_edit_0_header.this, 300);
                alertDialog_observacao.show(fm, "dialog_observacao");
            }
        });

        setBADGEVIEW();

        BTN_GALERIA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);

                Intent intent = new Intent(mContext, act_ativi_galery.class);
                intent.putExtra("CD_EMPRESA", Audit.CD_EMPRESA);
                intent.putExtra("CD_ATIVIDADE", Audit.CD_ATIVIDADE);
                intent.putExtra("CD_CLASSE", "0");
                intent.putExtra("CD_INDICADOR", "0");
                mContext.startActivity(intent);
            }
        });

        BTN_ASSINAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);
                Atividade current = Atividade.getAtividade(mContext, Audit.CD_ATIVIDADE);
                if (Integer.parseInt(current.ID_STATUS) > 2) {
                    String titulo = "Aviso";
                    String mensagem = "Esta atividade já está encerrada e sua edição não é mais permitida.";
                    ShowAlertDialog.showAlertDialog(getContext(), titulo, mensagem, false);
                    return;
                }

                Intent intent = new Intent(mContext, act_ativi_rubrica.class);
                intent.putExtra("CD_EMPRESA", Audit.CD_EMPRESA);
                intent.putExtra("CD_ATIVIDADE", Audit.CD_ATIVIDADE);
                mContext.startActivity(intent);
            }
        });

        Atividade current = Atividade.getAtividade(mContext, Audit.CD_ATIVIDADE);
        if (Integer.parseInt(current.ID_STATUS) >= 3) {
            BTN_LAUDO.setVisibility(View.VISIBLE);
        } else {
            BTN_LAUDO.setVisibility(View.GONE);
        }

        if (Integer.parseInt(current.ID_STATUS) == 1) {
            BTN_RESET.setVisibility(View.VISIBLE);
        } else {
            BTN_RESET.setVisibility(View.GONE);
        }

        BTN_RESET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button_bounce.Bounce(v);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Atenção:");
                builder.setMessage("Deseja reverter esta auditoria para seu status inicial de Pendente? Todos os dados relacionados, anotações e provas serão excluídos.");
                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Atividade.ClearAtividadeData(mContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);
                                loadData();
                                ShowData();
                                DefineReadOnly();
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("Não",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));
            }
        });

        BTN_LAUDO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);
                if (!SystemUtils.isConnected(getContext())) return;
                // carrega a atividade
                String webAdress;
                Atividade current = Atividade.getAtividade(mContext, Audit.CD_ATIVIDADE);
                String strHash = SystemUtils.encrypt(current.CD_EMPRESA + "|" + current.CD_ATIVIDADE + "|" + "0");
                    try {
                        webAdress = "RptAtividadeLaudo.aspx?hash=" +
                                URLEncoder.encode(strHash, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        webAdress = "RptAtividadeLaudo?" + "emp=" + current.CD_EMPRESA + "&atv=" + current.CD_ATIVIDADE + "&prt=0";
                    }
                String urlPath = getString(R.string.url_site_home) + webAdress;

                String TITLE = "Laudo número: " + Audit.CD_ATIVIDADE;
                Intent intent = new Intent(mContext, act_webview.class);
                intent.putExtra("CD_EMPRESA", Audit.CD_EMPRESA);
                intent.putExtra("CD_ATIVIDADE", Audit.CD_ATIVIDADE);
                intent.putExtra("URL", urlPath);
                intent.putExtra("TITLE", TITLE);
                mContext.startActivity(intent);
            }
        });


        if (Audit.ID_RUBRICA.equals("S")) {
            BTN_ASSINAR.setVisibility(View.VISIBLE);
        } else {
            BTN_ASSINAR.setVisibility(View.INVISIBLE);
        }


            LL_OBSERVACAO.setVisibility(View.VISIBLE);
            DC_OBSERVACAO.setText(current.DC_OBSERVACAO);
            if ((Audit.DC_LATITUDE_VERIFICADA.length() > 0) && (Audit.DC_LONGITUDE_VERIFICADA.length() > 0)) {
                DC_LATITUDE_VERIFICADA.setText(Audit.DC_LATITUDE_VERIFICADA);
                DC_LONGITUDE_VERIFICADA.setText(Audit.DC_LONGITUDE_VERIFICADA);
            } else {
                DC_LATITUDE_VERIFICADA.setText("Não verificado");
                DC_LONGITUDE_VERIFICADA.setText("Não verificado");
            }

        BTN_FINALIZAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);
                call_finalizar();
            }
        });

        BTN_TEST.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button_bounce.Bounce(view);
                Atividade_Indicador.DeleteAtividade_Indicador_All(mContext,Audit.CD_EMPRESA,Audit.CD_ATIVIDADE);

            }
        });

        DC_TELEFONE.setOnClickListener(v -> {
            try {
                String phone = (String) DC_TELEFONE.getText();
                Intent intent = new Intent("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Capacidade não suportada.", Toast.LENGTH_SHORT).show();
            }
        });

        return "OK";
    }

    private void IniciarAtividadePostDelayed() {
        boolean isStateChanged = false;
        Atividade current = Atividade.getAtividade(mContext, Audit.CD_ATIVIDADE);
        if (Integer.parseInt(current.ID_STATUS) > 2) {
            String titulo = "Aviso";
            String mensagem = "Esta atividade já está encerrada e sua edição não é mais permitida.";
            ShowAlertDialog.showAlertDialog(getContext(), titulo, mensagem, false);
            return;
        }

        if (Integer.parseInt(current.ID_STATUS) != 1) {
            Atividade.setAtividadeEmAndamento(mContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);
            Atividade.setDtDirecionadoWithSysdate(mContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);
            isStateChanged = true;
        } else if (DateUtil.isDateTimeInicialNull(current.DT_DIRECIONADO)) {
            Atividade.setDtDirecionadoWithSysdate(mContext, Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);
        }
        boolean getPermitionLocation = false;
        try {
            getPermitionLocation = getLocation();
        } catch (Exception ignored) {
        }
        try {
            // Atividade já em andamento: apenas reabre
            String msg = "Reabrindo a Atividade";
            if (isStateChanged) {
                msg = "Iniciando a Atividade";
                if (!getPermitionLocation) {
                    msg = "Iniciando a Atividade. Não foi possível captar a localização física da auditoria.";
                }
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            act_ativi_main.Audit.CD_EMPRESA = Audit.CD_EMPRESA;
            act_ativi_main.Audit.CD_ATIVIDADE = Audit.CD_ATIVIDADE;
            Intent intent = new Intent(mContext, act_indicador_edit.class);
            intent.putExtra("CD_EMPRESA", Audit.CD_EMPRESA);
            intent.putExtra("CD_ATIVIDADE", Audit.CD_ATIVIDADE);
            intent.putExtra("CD_CLASSE", "0");
            intent.putExtra("CD_INDICADOR", "0");
            startActivityForResult(intent, 1);
        } catch (Exception ignored) {
        }
    }

    private void DefineReadOnly() {
        BTN_NAVEGATE_TO.setVisibility(View.VISIBLE);
        BTN_OBSERVACAO.setVisibility(View.VISIBLE);
        BTN_DECLINAR.setVisibility(View.VISIBLE);
        BTN_INICIAR.setVisibility(View.VISIBLE);
        BTN_ASSINAR.setVisibility(View.VISIBLE);
        BTN_GALERIA.setVisibility(View.VISIBLE);
        BTN_FINALIZAR.setVisibility(View.VISIBLE);
        BTN_LAUDO.setVisibility(View.GONE);

        if (Audit.ID_RUBRICA.equals("S")) {
            BTN_ASSINAR.setVisibility(View.VISIBLE);
        } else {
            BTN_ASSINAR.setVisibility(View.INVISIBLE);
        }

        if (Integer.parseInt(Audit.ID_STATUS) >= 2) {
            BTN_OBSERVACAO.setVisibility(View.GONE);
            BTN_DECLINAR.setVisibility(View.GONE);
            BTN_INICIAR.setVisibility(View.GONE);
            BTN_ASSINAR.setVisibility(View.GONE);
            BTN_FINALIZAR.setVisibility(View.GONE);
            BTN_LAUDO.setVisibility(View.GONE);
            BADGEVIEW.setVisibility(View.GONE);
            if ((Integer.parseInt(Audit.ID_STATUS) == 2)) {
                BTN_FINALIZAR.setVisibility(View.VISIBLE);
            }
        }

        if (Integer.parseInt(Audit.ID_STATUS) >= 3) {
            BTN_LAUDO.setVisibility(View.VISIBLE);
        }

    }

    private boolean verificaAssinatura() {
        boolean result = false;
        try {
            if (Audit.ID_RUBRICA.equals("S")) {
                List<Atividade_Doc> lsDoc = Atividade_Doc.getListDocForTipo(getActivity(), Audit.CD_EMPRESA, Audit.CD_ATIVIDADE, "0", "0", "R");
                if (lsDoc.size() > 0) {
                    result = true;
                }
            } else {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean verificaQtPendentes() {
        boolean result = false;
        try {
            int prmAPendentes = Atividade.GetQtPendentes(getActivity(), Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);
            if (prmAPendentes <= 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void call_finalizar() {
        String mensagem = "";
        Usuario usuario = Usuario.GetUsuarioAppDB(mContext);
        Atividade current = Atividade.getAtividade(mContext, Audit.CD_ATIVIDADE);
        boolean RED = Integer.parseInt(Audit.ID_STATUS) == 2;
        boolean statusIsDois = RED;
        boolean InicioOk = true;
        boolean LocalizacaoOk = true;

        if (!usuario.STATUS_ATIVO.equals("A")) {
            String msg = getResources().getString(R.string.message_user_bloqueado);
            ShowAlertDialog.showAlertDialog(mContext, "Retorno", msg, false);
            return;
        }

        if (Integer.parseInt(current.ID_STATUS) > 2) {
            String titulo = "Aviso";
            String msg = "Esta atividade já está encerrada e sua edição não é mais permitida.";
            ShowAlertDialog.showAlertDialog(getContext(), titulo, msg, false);
            return;
        }

        if (DateUtil.isDateTimeInicialNull(current.DT_DIRECIONADO)) {
            mensagem += "Horário de início da atividade não coletado, toque no botão INICIAR." + "\n";
            InicioOk = false;
        }

        if ((current.DC_LATITUDE_VERIFICADA.length() > 0) && (current.DC_LONGITUDE_VERIFICADA.length() > 0)) {
            if (current.DC_LATITUDE_VERIFICADA.equals("0") || current.DC_LONGITUDE_VERIFICADA.equals("0")) {
                mensagem += "Localização física da atividade não coletada, toque no botão INICIAR." + "\n";
                LocalizacaoOk = false;
            }
        } else {
            mensagem += "Localização física da atividade não coletada, toque no botão INICIAR." + "\n";
            LocalizacaoOk = false;
        }

        boolean ConfereAssinatura = verificaAssinatura();
        boolean ConfereQtPendentes = verificaQtPendentes();


        if (!ConfereAssinatura)
            mensagem += "Esta Atividade exige assinatura, toque no botão ASSINATURA." + "\n";
        if (!ConfereQtPendentes)
            mensagem += "Questões obrigatórias não respondidas." + "\n";

        if (!statusIsDois) {
            if (!ConfereAssinatura || !ConfereQtPendentes || !LocalizacaoOk || !InicioOk) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Pendências");
                builder.setMessage(mensagem + "Após finalização, nenhuma alteração será permitida. \nDeseja ignorar estes avisos e FINALIZAR mesmo assim?");
                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        call_finishAtividade();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Não",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorRiscoGreen));
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorRiscoRed));
                return;
            }
        }
        call_finishAtividade();
    }


    private void call_finishAtividade() {
        fm = getActivity().getSupportFragmentManager();
        dialog_ativ_finish alertDialog_ativ_finish = dialog_ativ_finish.newInstance("Encerramento da Atividade");
        alertDialog_ativ_finish.setAtividade_params(mContext, Audit);
        alertDialog_ativ_finish.setTargetFragment(this, 300);
        alertDialog_ativ_finish.show(fm, "dialog_ativ_finish");

    }


    private void setBADGEVIEW() {
        //atualiza a quantidade de indicadores pendentes
        try {
            BADGEVIEW = mContentView.findViewById(R.id.BADGEVIEW);
            Atividade current = Atividade.getAtividade(mContext, Audit.CD_ATIVIDADE);
            if (Integer.parseInt(current.ID_STATUS) >= 2) {
                BADGEVIEW.setVisibility(View.GONE);
                return;
            }
            int prmAPendentes = Atividade.GetQtPendentes(getActivity(), Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);
            if (prmAPendentes <= 0) {
                BADGEVIEW.setVisibility(View.GONE);
            } else {
                BADGEVIEW.setVisibility(View.VISIBLE);
                BADGEVIEW.setText(Integer.toString(prmAPendentes));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean getLocation() {
        try {
            ((act_ativi_main) getActivity()).SetLocation(Audit.CD_EMPRESA, Audit.CD_ATIVIDADE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private class UpdateDataAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBar pbLoading = mContentView.findViewById(R.id.loading_spinner);
            LL_FORM = mContentView.findViewById(R.id.LL_FORM);
            try {
                pbLoading.setVisibility(View.VISIBLE);
                LL_FORM.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                pbLoading.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                return loadData();
            } catch (Exception e) {
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String success) {
            ProgressBar pbLoading = mContentView.findViewById(R.id.loading_spinner);
            TextView txtSemDados = mContentView.findViewById(R.id.txtSemDados);
            LL_FORM = mContentView.findViewById(R.id.LL_FORM);

            try {
                String msg = "";
                if (success.equals("OK")) {
                    LL_FORM.setVisibility(View.VISIBLE);
                    msg = ShowData();
                    DefineReadOnly();
                } else {
                    LL_FORM.setVisibility(View.INVISIBLE);
                }
                if (msg.equals("OK")) {
                    txtSemDados.setVisibility(View.GONE);
                } else {
                    txtSemDados.setVisibility(View.VISIBLE);
                }

            } catch (Exception ignored) {
            }
            pbLoading.setVisibility(View.GONE);
        }
    }

}
