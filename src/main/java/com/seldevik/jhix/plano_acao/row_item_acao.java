/*
 * Turns a list of Atividade_Acao records into RecyclerView rows, each showing the responsible
 * person's name, the action, its observation, three dates, a whole-number percentage and two
 * buttons, email and update. onCreateViewHolder inflates a row and ViewHolder_M caches its views.
 * onBindViewHolder looks up the row's Pessoa_Processo and fills the views 100 ms later through a
 * Handler. The Audit and user given to the constructor decide who receives the email and whether
 * the update button shows. The update button opens frag_acao_edit in fragment_container, and row
 * taps go to one static ClickListener shared by every instance of this adapter.
 */
package com.seldevik.jhix.plano_acao;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Acao;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.Pessoa_Processo;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.NotificationUtil;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;

import java.util.ArrayList;
import java.util.Locale;

public class row_item_acao extends RecyclerView.Adapter {

    /**
     * Static, so calling setOnItemClickListener on any instance replaces the listener for all of
     * them; while it is null, row taps do nothing.
     */
    private static ClickListener clickListener;

    /**
     * The constructor stores the caller's list itself, and getItemCount and getItem read it
     * directly.
     */
    private ArrayList<Atividade_Acao> dataSet;

    private Context ctx;
    private Usuario user;
    /**
     * The action plan that every row belongs to; its CD_PESSOA_AUDITOR and ID_STATUS are compared
     * with user to pick the email target and the buttons' visibility.
     */
    private Atividade_Pda Audit;


    public static class ViewHolder_M extends androidx.recyclerview.widget.RecyclerView.ViewHolder
            implements View.OnClickListener  {

        /**
         * Set on each bind and read later by the delayed fill and the button handlers.
         */
        private Atividade_Acao row_data;
        private Pessoa_Processo pessoa;

        LinearLayout ll_row_item_acao;

        TextView DC_NOME_AUDITOR;
        TextView DC_ACAO;
        TextView DC_OBSERVACAO;
        TextView DT_INICIAL;
        TextView DT_FINAL;
        TextView DT_LIMITE;
        TextView VL_PERCENTUAL;

        Button BTN_EMAIL;
        Button BTN_ATUALIZAR;

        public ViewHolder_M(View itemView) {
            super(itemView);

            ll_row_item_acao = itemView.findViewById(R.id.ll_row_item_acao);

            DC_NOME_AUDITOR = (TextView)itemView.findViewById(R.id.DC_NOME_AUDITOR);
            DC_ACAO = (TextView)itemView.findViewById(R.id.DC_ACAO);
            DC_OBSERVACAO = (TextView)itemView.findViewById(R.id.DC_OBSERVACAO);
            DT_INICIAL = (TextView)itemView.findViewById(R.id.DT_INICIAL);
            DT_FINAL = (TextView)itemView.findViewById(R.id.DT_FINAL);
            DT_LIMITE = (TextView)itemView.findViewById(R.id.DT_LIMITE);
            VL_PERCENTUAL = (TextView)itemView.findViewById(R.id.VL_PERCENTUAL);
            BTN_EMAIL = (Button)itemView.findViewById(R.id.BTN_EMAIL);
            BTN_ATUALIZAR = (Button)itemView.findViewById(R.id.BTN_ATUALIZAR);
            // A tap anywhere on the row is forwarded with the holder's adapter position.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    /**
     * ctx must be an AppCompatActivity, because the update button casts it to reach the support
     * fragment manager.
     */
    public row_item_acao(Context ctx, Atividade_Pda Audit, Usuario user, ArrayList<Atividade_Acao> data) {
        this.ctx = ctx;
        this.Audit = Audit;
        this.user = user;
        this.dataSet = data;
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                                   int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_acao, parent, false);

        row_item_acao.ViewHolder_M myViewHolder = new row_item_acao.ViewHolder_M(v);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int listPosition) {

        row_item_acao.ViewHolder_M holderM = (row_item_acao.ViewHolder_M)holder;

        // Keeping this holder out of reuse stops the 100 ms delayed fill from writing into a row
        // that has since been bound to another position.
        holderM.setIsRecyclable(false);
        holderM.row_data = dataSet.get(listPosition);

        // Looked up at bind time, not inside the delay; the fill uses its name, and it is the
        // email target when the user is the auditor.
        holderM.pessoa = Pessoa_Processo.getPessoa_Perfil(ctx, holderM.row_data.CD_EMPRESA, holderM.row_data.CD_PESSOA);

        // Until this runs, the row shows the layout's default texts.
        new Handler().postDelayed(() -> {  // sutile delay

            holderM.DC_NOME_AUDITOR.setText(holderM.pessoa.DC_NOME_COMPLETO);
            holderM.DC_ACAO.setText(holderM.row_data.DC_ACAO);
            holderM.DC_OBSERVACAO.setText(holderM.row_data.DC_OBSERVACAO);
            holderM.DT_INICIAL.setText(DateUtil.getStrDateOnly(DateUtil.DatetimeToDateStr(holderM.row_data.DT_INICIAL)));
            holderM.DT_FINAL.setText(DateUtil.getStrDateOnly(DateUtil.DatetimeToDateStr(holderM.row_data.DT_FINAL)));
            holderM.DT_LIMITE.setText(DateUtil.getStrDateOnly(DateUtil.DatetimeToDateStr(holderM.row_data.DT_LIMITE)));

            // The percentage is parsed as a double and truncated, so "66.7" shows as "66"; text
            // that is not a number throws inside this callback.
            holderM.VL_PERCENTUAL.setText(String.format(Locale.getDefault(), "%d", (int)Double.parseDouble(holderM.row_data.VL_PERCENTUAL)));


            // Bounces the button, then waits 300 ms before building the email.
            holderM.BTN_EMAIL.setOnClickListener(view -> {
                Button_bounce.Bounce(view);

                new Handler().postDelayed(() -> {  // sutile delay
                    String toEmail = "";
                    // The ids are compared as integers, so "007" matches "7". When the user is the
                    // plan's auditor, the mail goes to this row's person; otherwise it goes to the
                    // auditor, looked up by the plan's company.
                    if(Integer.parseInt(user.COD_USUARIO) == Integer.parseInt(Audit.CD_PESSOA_AUDITOR)) {
                        toEmail = holderM.pessoa.DC_EMAIL;
                    } else {
                        Pessoa_Processo auditor = Pessoa_Processo.getPessoa_Perfil(ctx, Audit.CD_EMPRESA, Audit.CD_PESSOA_AUDITOR);
                        toEmail = auditor.DC_EMAIL;
                    }

                    // The row's observation and a text joining the plan's DC_ATIVIDADE with the
                    // row's DC_ACAO are passed to the mail helper.
                    StatusCode result = NotificationUtil.sendEmail(ctx, toEmail, "", holderM.row_data.DC_OBSERVACAO,
                            "Plano de Ação: " + Audit.DC_ATIVIDADE + " - Tarefa: " + holderM.row_data.DC_ACAO);

                    // Any nonzero CODE is treated as failure and shown with the returned MESSAGE.
                    if(result.CODE!=0) {
                        ShowAlertDialog.showAlertDialog(ctx, "Informe", "Ocorreu um erro ao tentar abrir sua caixa de email. Erro: " + result.MESSAGE, true);
                    }
                }, 300);

            });


            holderM.BTN_ATUALIZAR.setOnClickListener(view -> {

                // A plan whose ID_STATUS is above 2 counts as closed: a toast is shown and no
                // editor opens. The visibility block below uses the same limit.
                if (Integer.parseInt(Audit.ID_STATUS) > 2) {
                    Toast.makeText(ctx, "Plano de Ação Encerrado", Toast.LENGTH_LONG).show();
                    return;
                }

                Button_bounce.Bounce(view);

                new Handler().postDelayed(() -> {  // sutile delay

                    // These arguments tell frag_acao_edit which action to load: company, activity
                    // and UID_ACAO, with SCOPE "SELECT".
                    Bundle bundle = new Bundle();

                    bundle.putString("CD_EMPRESA", holderM.row_data.CD_EMPRESA );
                    bundle.putString("CD_ATIVIDADE", holderM.row_data.CD_ATIVIDADE );
                    bundle.putString("UID_ACAO", holderM.row_data.UID_ACAO);
                    bundle.putString( "SCOPE", "SELECT" );

                    frag_acao_edit fragNew = new frag_acao_edit();

                    fragNew.setArguments(bundle);

                    ((AppCompatActivity)ctx).getSupportFragmentManager().beginTransaction().
                            replace(R.id.fragment_container, fragNew, "frag_acao_list").addToBackStack(null).commit();

                }, 300);


            });


            // The auditor sees the update button only while ID_STATUS is 2 or less, and the email
            // button keeps its layout default. Anyone else gets the email button shown and the
            // update button hidden.
            if (Integer.parseInt(user.COD_USUARIO) == Integer.parseInt(Audit.CD_PESSOA_AUDITOR)) {

                if (Integer.parseInt(Audit.ID_STATUS) > 2) {
                    holderM.BTN_ATUALIZAR.setVisibility(View.GONE);
                } else {
                    holderM.BTN_ATUALIZAR.setVisibility(View.VISIBLE);
                }

            } else {
                holderM.BTN_EMAIL.setVisibility(View.VISIBLE);
                holderM.BTN_ATUALIZAR.setVisibility(View.GONE);
            }

        }, 100);    // sutile delay

    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public Atividade_Acao getItem(int position) {

        return dataSet.get(position);
    }

    /**
     * Writes the static field, so the listener applies to every instance of this adapter.
     */
    public void setOnItemClickListener(row_item_acao.ClickListener clickListener) {
        row_item_acao.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);

    }

}
