/*
 * Adapter that lists a process's pending items as checkable rows and mirrors each check change
 * into stored links between the plan (CD_EMPRESA, CD_ATIVIDADE) and the pending item. The
 * constructor marks items already linked in the given list. getView enables the checkbox only for
 * an open plan whose auditor is the current user. A click upserts or deletes the link and sets the
 * didChangePendenciaPDA preference flag. Separate helpers edit the in-memory link list, which is
 * the caller's own list object, and updateDB_in_memory_list replaces the stored links with that
 * list.
 */
package com.seldevik.jhix.plano_acao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Indicador_Pendencia_Processo;
import com.seldevik.jhix.data.Atividade_Indicador_Pendencia_Rel;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.ShowAlertDialog;

import java.util.ArrayList;

public class row_item_pendencia_check extends ArrayAdapter<Atividade_Indicador_Pendencia_Processo> implements View.OnClickListener{

    Context ctx;
    /**
     * This is the same list handed to super, so the position read from a checkbox tag addresses
     * the same item that getItem returns.
     */
    private ArrayList<Atividade_Indicador_Pendencia_Processo> dataSet;
    /**
     * Links passed in by the caller. The helpers below change this object in place and never
     * replace it, so the caller sees every change.
     */
    private ArrayList<Atividade_Indicador_Pendencia_Rel> in_memory_list;

    private static class ViewHolder {
        TextView DC_PENDENCIA;
        TextView DC_OBSERVACAO;
        TextView ID_STATUS;
        CheckBox chkSelect;
    }
    private Usuario user;
    private int lastPosition = -1;
    String CD_EMPRESA;
    String CD_ATIVIDADE;
    private Atividade_Pda Audit;
    public row_item_pendencia_check(Context context, String CD_EMPRESA, String CD_ATIVIDADE, Atividade_Pda Audit, ArrayList<Atividade_Indicador_Pendencia_Processo> data, ArrayList<Atividade_Indicador_Pendencia_Rel> in_memory_list) {
        super(context, R.layout.row_item_pendencia_check, data);
        this.ctx=context;
        this.CD_EMPRESA = CD_EMPRESA;
        this.CD_ATIVIDADE = CD_ATIVIDADE;
        this.Audit = Audit;
        this.dataSet = data;
        this.in_memory_list = in_memory_list;
        // The current app user is read once here; its COD_USUARIO is compared with the plan's
        // auditor on every row and on every click.
        this.user = Usuario.GetUsuarioAppDB(context);
        // Items match on company, related activity, class and indicator; matched items get
        // ID_CHECKED "1" and all others keep the value they arrived with. The cost is links times
        // items.
        for(Atividade_Indicador_Pendencia_Rel rel: in_memory_list){
            for(Atividade_Indicador_Pendencia_Processo pend: data){
                if(rel.CD_EMPRESA.equals(pend.CD_EMPRESA) && rel.CD_ATIVIDADE_RELACIONADA.equals(pend.CD_ATIVIDADE) && rel.CD_CLASSE.equals(pend.CD_CLASSE) && rel.CD_INDICADOR.equals(pend.CD_INDICADOR)){
                    pend.ID_CHECKED = "1";
                }
            }
        }
    }

    @Override
    public void onClick(View v) {



    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        Atividade_Indicador_Pendencia_Processo dataModel = getItem(position);

        final ViewHolder viewHolder;
        viewHolder = new ViewHolder();

        final View result;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View convertView1 = inflater.inflate(R.layout.row_item_pendencia_check, parent, false);
        viewHolder.chkSelect = (CheckBox) convertView1.findViewById(R.id.chkSelect);
        viewHolder.DC_PENDENCIA = (TextView) convertView1.findViewById(R.id.DC_PENDENCIA);
        viewHolder.DC_OBSERVACAO = (TextView) convertView1.findViewById(R.id.DC_OBSERVACAO);
        viewHolder.ID_STATUS = (TextView) convertView1.findViewById(R.id.ID_STATUS);

        result=convertView1;

        viewHolder.DC_PENDENCIA.setText(dataModel.DC_PENDENCIA);
        viewHolder.DC_OBSERVACAO.setText(dataModel.DC_OBSERVACAO);
        viewHolder.ID_STATUS.setText(dataModel.DC_STATUS);
        if(dataModel.ID_CHECKED.equals("1")){
            viewHolder.chkSelect.setChecked(true);
        }
        else{
            viewHolder.chkSelect.setChecked(false);
        }
        // An ID_STATUS above 2 locks the row. Otherwise only a user whose COD_USUARIO equals
        // CD_PESSOA_AUDITOR as an integer can change it, so "007" and "7" count as the same
        // person.
        if(Integer.parseInt(this.Audit.ID_STATUS) > 2) {
            viewHolder.chkSelect.setEnabled(false);
        }
        else {
            if (Integer.parseInt(user.COD_USUARIO) != Integer.parseInt(Audit.CD_PESSOA_AUDITOR)) {
                viewHolder.chkSelect.setEnabled(false);
            }
            else{
                viewHolder.chkSelect.setEnabled(true);
            }
        }

        viewHolder.chkSelect.setTag(position);
        // The listener repeats both checks and shows a warning dialog when one fails. When both
        // pass, the box's new checked state decides between insert and delete.
        viewHolder.chkSelect.setOnClickListener(v -> {
            Context con = ctx;
            if(Integer.parseInt(Audit.ID_STATUS) > 2){
                String msg = "Este Plano está encerrado e não pode ser mais alterado.";
                ShowAlertDialog.showAlertDialog(con, "Aviso", msg, true);
                return;
            }
            if(Integer.parseInt(user.COD_USUARIO) != Integer.parseInt(Audit.CD_PESSOA_AUDITOR)){
                String msg = "Somente o Moderador pode alterar o escopo deste Plano de Ação.";
                ShowAlertDialog.showAlertDialog(con, "Aviso", msg, true);
                return;
            }
            CheckBox chk = (CheckBox) v;
            // The position tag set above maps the clicked box back to its dataSet item.
            int getPosition = (Integer) v.getTag();
            Atividade_Indicador_Pendencia_Processo item = dataSet.get(getPosition);
            if(chk.isChecked()){
                item.ID_CHECKED = "1";
                insert_Pendencia_Rel(item);
                chk.setChecked(true);
            }
            else{
                item.ID_CHECKED = "0";
                delete_Pendencia_Rel(item);
                chk.setChecked(false);
            }

        });

        convertView1.setTag(viewHolder);

        result.startAnimation(AnimationUtils.loadAnimation(ctx, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top));
        lastPosition = position;

        return convertView1;
    }
    /**
     * Builds the link key. Company and activity come from the adapter (the plan), the pending
     * item's CD_ATIVIDADE becomes CD_ATIVIDADE_RELACIONADA, and DT_ATUALIZACAO is stamped with the
     * current system date string.
     */
    protected Atividade_Indicador_Pendencia_Rel from_processo_to_rel(Atividade_Indicador_Pendencia_Processo processo){
        Atividade_Indicador_Pendencia_Rel rel = new Atividade_Indicador_Pendencia_Rel();
        rel.CD_EMPRESA = this.CD_EMPRESA;
        rel.CD_ATIVIDADE = this.CD_ATIVIDADE;
        rel.CD_ATIVIDADE_RELACIONADA = processo.CD_ATIVIDADE;
        rel.CD_CLASSE = processo.CD_CLASSE;
        rel.CD_INDICADOR = processo.CD_INDICADOR;
        rel.DT_ATUALIZACAO = DateUtil.getStrSysDate();
        return rel;
    }
    protected void insert_Pendencia_Rel(Atividade_Indicador_Pendencia_Processo item){
        Atividade_Indicador_Pendencia_Rel rel = from_processo_to_rel(item);
        // Deleting the same key before saving keeps at most one stored link per key, so checking
        // the same item twice leaves a single row.
        Atividade_Indicador_Pendencia_Rel.DeleteAtividade_Indicador_Pendencia_Rel(ctx, this.CD_EMPRESA, this.CD_ATIVIDADE, rel.CD_ATIVIDADE_RELACIONADA, rel.CD_CLASSE, rel.CD_INDICADOR);
        Atividade_Indicador_Pendencia_Rel.SetAtividade_Indicador_Pendencia_Rel(this.ctx,rel);
        // Sets didChangePendenciaPDA to "1" after each stored change; nothing in this class resets
        // it.
        Preference.setString(this.ctx, "didChangePendenciaPDA", "1");

    }
    protected void delete_Pendencia_Rel(Atividade_Indicador_Pendencia_Processo item){
        Atividade_Indicador_Pendencia_Rel rel = from_processo_to_rel(item);
        Atividade_Indicador_Pendencia_Rel.DeleteAtividade_Indicador_Pendencia_Rel(ctx, rel.CD_EMPRESA, rel.CD_ATIVIDADE, rel.CD_ATIVIDADE_RELACIONADA, rel.CD_CLASSE, rel.CD_INDICADOR);
        Preference.setString(this.ctx, "didChangePendenciaPDA", "1");
    }
    /**
     * Appends the link unless one with the same company, related activity, class and indicator is
     * already present; CD_ATIVIDADE is not part of that comparison.
     */
    protected void insert_into_memory_list(Atividade_Indicador_Pendencia_Processo item){
        Atividade_Indicador_Pendencia_Rel rel = from_processo_to_rel(item);
        boolean foundDuplicated = false;
        for (Atividade_Indicador_Pendencia_Rel t : this.in_memory_list) {
            if (t.CD_EMPRESA.equals(rel.CD_EMPRESA) && t.CD_ATIVIDADE_RELACIONADA.equals(rel.CD_ATIVIDADE_RELACIONADA) && t.CD_CLASSE.equals(rel.CD_CLASSE) && t.CD_INDICADOR.equals(rel.CD_INDICADOR)) {
                foundDuplicated = true;
                break;
            }
        }
        if(foundDuplicated == false){
            try {
                this.in_memory_list.add(rel);
            }catch (Exception ex){

            }
        }
    }
    /**
     * Copies non-matching links into temp, then clears and refills the same list object so the
     * caller's reference stays valid. Every matching link is removed, not only the first.
     */
    protected void delete_from_in_memory_list(Atividade_Indicador_Pendencia_Processo item){
        Atividade_Indicador_Pendencia_Rel rel = from_processo_to_rel(item);
        boolean foundRemoved;
        ArrayList<Atividade_Indicador_Pendencia_Rel> temp = new ArrayList<Atividade_Indicador_Pendencia_Rel>();
        for (Atividade_Indicador_Pendencia_Rel t : this.in_memory_list) {
            foundRemoved = false;
            if (t.CD_EMPRESA.equals(rel.CD_EMPRESA) && t.CD_ATIVIDADE_RELACIONADA.equals(rel.CD_ATIVIDADE_RELACIONADA) && t.CD_CLASSE.equals(rel.CD_CLASSE) && t.CD_INDICADOR.equals(rel.CD_INDICADOR)) {
                foundRemoved = true;
            }
            if(foundRemoved == false){
                temp.add(t);
            }
        }
        //now swap
        delete_all_in_memory_list();
        this.in_memory_list.addAll(temp);

    }
    protected void delete_all_in_memory_list(){
        this.in_memory_list.clear();
    }
    /**
     * An item counts as selected when a link's CD_ATIVIDADE_RELACIONADA equals the item's
     * CD_ATIVIDADE and the company, class and indicator also match.
     */
    protected boolean IsSelected(Atividade_Indicador_Pendencia_Processo item){
        for (Atividade_Indicador_Pendencia_Rel t : this.in_memory_list) {
            if (t.CD_EMPRESA.equals(item.CD_EMPRESA) && t.CD_ATIVIDADE_RELACIONADA.equals(item.CD_ATIVIDADE) && t.CD_CLASSE.equals(item.CD_CLASSE) && t.CD_INDICADOR.equals(item.CD_INDICADOR)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Deletes every stored link of this plan and then writes the whole in-memory list, so the
     * stored set ends up equal to the list; an empty list leaves the plan with no links.
     */
    protected void updateDB_in_memory_list(){
        Atividade_Indicador_Pendencia_Rel.DeleteAtividade_Indicador_Pendencia_Rel(ctx, this.CD_EMPRESA, this.CD_ATIVIDADE);
        Atividade_Indicador_Pendencia_Rel.SetAtividade_Indicador_Pendencia_Rel(this.ctx,this.in_memory_list);
    }
}
