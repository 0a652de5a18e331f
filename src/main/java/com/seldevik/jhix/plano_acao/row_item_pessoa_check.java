/*
 * Adapter that lists people as checkable rows and keeps the stored person–activity relations for
 * the plan (CD_EMPRESA, CD_ATIVIDADE) in step with the checks. The constructor marks people
 * already in the given relation list. getView enables the checkbox only for an open plan whose
 * auditor is the current user. A click stores or removes the relation and sets the
 * didChangePessoaPDA preference flag. Unchecking is refused for a stored relation of type "A",
 * which insert assigns when the person is the activity's auditor. Further helpers edit the
 * in-memory relation list and write it back as a whole.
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
import com.seldevik.jhix.data.Atividade;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.Atividade_Pessoa;
import com.seldevik.jhix.data.Pessoa_Processo;
import com.seldevik.jhix.data.Preference;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.utils.ShowAlertDialog;

import java.util.ArrayList;

public class row_item_pessoa_check extends ArrayAdapter<Pessoa_Processo> implements View.OnClickListener{

    private ArrayList<Pessoa_Processo> dataSet;
    Context ctx;
    /**
     * The caller's relation list; the helpers change it in place so the caller keeps seeing the
     * same object.
     */
    private ArrayList<Atividade_Pessoa> in_memory_list;
    private static class ViewHolder {
        TextView DC_NOME_COMPLETO;
        CheckBox chkSelect;
    }
    private Usuario user;
    private int lastPosition = -1;

    String CD_EMPRESA;
    String CD_ATIVIDADE;
    private Atividade_Pda Audit;

    public row_item_pessoa_check(ArrayList<Pessoa_Processo> data, ArrayList<Atividade_Pessoa> in_memory_list, Context context, String CD_EMPRESA, String CD_ATIVIDADE, Atividade_Pda Audit) {
        super(context, R.layout.row_item_pessoa_check, data);
        this.dataSet = data;
        this.in_memory_list = in_memory_list;
        this.ctx = context;
        this.CD_EMPRESA = CD_EMPRESA;
        this.CD_ATIVIDADE = CD_ATIVIDADE;
        this.Audit = Audit;
        this.user = Usuario.GetUsuarioAppDB(this.ctx);
        // People match on company and person code only; matches get ID_STATUS "1" and everyone
        // else keeps their current value.
        for(Atividade_Pessoa pessoa: in_memory_list){
            for(Pessoa_Processo processo: data){
                if(pessoa.CD_EMPRESA.equals(processo.CD_EMPRESA) && pessoa.CD_PESSOA.equals(processo.CD_PESSOA)){
                    processo.ID_STATUS = "1";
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
        Pessoa_Processo dataModel = getItem(position);

        final ViewHolder viewHolder;
        viewHolder = new ViewHolder();

        final View result;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View convertView1 = inflater.inflate(R.layout.row_item_pessoa_check, parent, false);
        viewHolder.chkSelect = (CheckBox) convertView1.findViewById(R.id.chkSelect);
        viewHolder.DC_NOME_COMPLETO = (TextView) convertView1.findViewById(R.id.DC_NOME_COMPLETO);

        result=convertView1;


        viewHolder.DC_NOME_COMPLETO.setText(dataModel.DC_NOME_COMPLETO);
        if(dataModel.ID_STATUS.equals("1")){
            viewHolder.chkSelect.setChecked(true);
        }
        else{
            viewHolder.chkSelect.setChecked(false);
        }

        // An ID_STATUS above 2 disables the box. Otherwise only the user whose code equals the
        // plan auditor, compared as integers, gets an enabled box.
        if(Integer.parseInt(Audit.ID_STATUS) > 2) {
            viewHolder.chkSelect.setEnabled(false);
        }
        else {
            if (Integer.parseInt(this.user.COD_USUARIO) != Integer.parseInt(Audit.CD_PESSOA_AUDITOR)) {
                viewHolder.chkSelect.setEnabled(false);
            }
            else{
                viewHolder.chkSelect.setEnabled(true);
            }
        }

        viewHolder.chkSelect.setTag(position);
        // The box's new checked state after the click chooses insert or delete; this listener does
        // not itself check the plan status or the auditor.
        viewHolder.chkSelect.setOnClickListener(v -> {
            CheckBox chk = (CheckBox) v;
            int getPosition = (Integer) v.getTag();
            Pessoa_Processo item = dataSet.get(getPosition);
            if(chk.isChecked()){
                item.ID_STATUS = "1";
                insert_Atividade_Pessoa(item);
                chk.setChecked(true);
            }
            else{
                // Reads the stored relation to learn its type. A type "A" relation is kept, an
                // alert with the resource message is shown, and the box is set back to checked
                // because the click has already toggled it off.
                Atividade_Pessoa test = Atividade_Pessoa.Get(ctx, CD_EMPRESA, CD_ATIVIDADE, item.CD_PESSOA);
                String msgReason = "";
                if(test.ID_TIPO_RELACAO.equals("A")){
                    msgReason = this.ctx.getResources().getString(R.string.fbh_adm_nao_pode_ser_excluido);
                    ShowAlertDialog.showAlertDialog(this.ctx, "Oops!", msgReason, false);
                    chk.setChecked(true);
                    return;
                }
                item.ID_STATUS = "0";
                delete_Atividade_Pessoa(item);
                chk.setChecked(false);
            }

        });

        convertView1.setTag(viewHolder);

        result.startAnimation(AnimationUtils.loadAnimation(ctx, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top));
        lastPosition = position;

        return convertView1;
    }
    /**
     * New relations default to type "E"; insert_Atividade_Pessoa may change this to "A".
     */
    protected Atividade_Pessoa from_processo_to_rel(Pessoa_Processo item){
        Atividade_Pessoa pessoa = new Atividade_Pessoa();
        pessoa.CD_EMPRESA = this.CD_EMPRESA;
        pessoa.CD_ATIVIDADE = this.CD_ATIVIDADE;
        pessoa.CD_PESSOA = item.CD_PESSOA;
        pessoa.ID_TIPO_RELACAO = "E";
        return pessoa;
    }
    protected void insert_Atividade_Pessoa(Pessoa_Processo item){

        Atividade_Pessoa pessoa = from_processo_to_rel(item);
        // Deleting first means a repeated check replaces the stored relation instead of
        // duplicating it.
        Atividade_Pessoa.DeleteAtividade_Pessoa(ctx, pessoa.CD_EMPRESA, pessoa.CD_ATIVIDADE, pessoa.CD_PESSOA);
        Atividade atividade = Atividade.getAtividade(this.ctx, pessoa.CD_ATIVIDADE);
        // Example: person "12" with an activity auditor of "012" compares equal as integers, so
        // the relation is saved as "A" and can no longer be unchecked.
        if(Integer.parseInt(pessoa.CD_PESSOA) == Integer.parseInt(atividade.CD_PESSOA_AUDITOR)){
            pessoa.ID_TIPO_RELACAO = "A";
        }
        Atividade_Pessoa.SetAtividade_Pessoa(this.ctx,pessoa);
        Preference.setString(this.ctx, "didChangePessoaPDA", "1");
    }
    protected void delete_Atividade_Pessoa(Pessoa_Processo item){
        Atividade_Pessoa pessoa = from_processo_to_rel(item);
        Atividade_Pessoa.DeleteAtividade_Pessoa(ctx, pessoa.CD_EMPRESA, pessoa.CD_ATIVIDADE, pessoa.CD_PESSOA);
        Preference.setString(this.ctx, "didChangePessoaPDA", "1");
    }
    /**
     * Selection ignores CD_ATIVIDADE and matches on company and person only.
     */
    protected boolean IsSelected(Pessoa_Processo processo){
        for (Atividade_Pessoa t : this.in_memory_list) {
            if (t.CD_EMPRESA.equals(processo.CD_EMPRESA) && t.CD_PESSOA.equals(processo.CD_PESSOA) ) {
                return true;
            }
        }
        return false;
    }
    /**
     * Skips adding when the company, activity and person already appear in the list; unlike
     * IsSelected, this comparison includes CD_ATIVIDADE.
     */
    protected void insert_into_memory_list(Pessoa_Processo processo){

        Atividade_Pessoa pessoa = from_processo_to_rel(processo);
        boolean DifferentPessoa = true;
        for(Atividade_Pessoa item: this.in_memory_list){
            if(item.CD_EMPRESA.equals(pessoa.CD_EMPRESA) &&  item.CD_ATIVIDADE.equals(pessoa.CD_ATIVIDADE) && item.CD_PESSOA.equals(pessoa.CD_PESSOA)){
                DifferentPessoa = false;
                break;
            }
        }
        if(DifferentPessoa == true){
            try {
                this.in_memory_list.add(pessoa);
            }catch (Exception ex){

            }
        }
    }
    /**
     * Here DifferentPessoa becomes true for a matching entry; only entries where it stays false
     * are kept, and then the same list object is cleared and refilled.
     */
    protected void delete_from_in_memory_list(Pessoa_Processo processo){
        Atividade_Pessoa pessoa = from_processo_to_rel(processo);
        boolean DifferentPessoa = true;
        ArrayList<Atividade_Pessoa> temp = new ArrayList<Atividade_Pessoa>();
        for(Atividade_Pessoa item: this.in_memory_list){
            DifferentPessoa = false;
            if(item.CD_EMPRESA.equals(pessoa.CD_EMPRESA) &&  item.CD_ATIVIDADE.equals(pessoa.CD_ATIVIDADE) && item.CD_PESSOA.equals(pessoa.CD_PESSOA)){
                DifferentPessoa = true;
            }
            if(DifferentPessoa == false){
                temp.add(item);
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
     * Replaces all stored relations of this plan with the in-memory list. Entries added through
     * insert_into_memory_list carry type "E", since that path does not look up the auditor.
     */
    protected void updateDB_in_memory_list(){
        Atividade_Pessoa.DeleteAtividade_Pessoa(ctx, this.CD_EMPRESA, this.CD_ATIVIDADE);
        Atividade_Pessoa.SetAtividade_Pessoa(this.ctx,this.in_memory_list);
    }

}
