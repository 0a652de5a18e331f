/*
 * Builds the display data for one action-plan row from an Atividade_Indicador. The constructor
 * runs lookups keyed by the item's company, activity, class and indicator codes to gather reaction
 * counts, the reaction list, the comments and a consolidated audited value, and stores them in
 * public fields. The no-argument constructor leaves every field at its default.
 */
package com.seldevik.jhix.plano_acao;

import android.content.Context;

import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.data.Atividade_Indicador_Comentario;
import com.seldevik.jhix.data.Atividade_Indicador_Comentario_Reacao;
import com.seldevik.jhix.data.DBDimension;
import com.seldevik.jhix.data.Pessoa_Processo;
import com.seldevik.jhix.data.Usuario;

import java.util.ArrayList;

public class row_item_plano_dataset  {

    public Atividade_Indicador row_data;
    public int qt_reacoes_item = 0;
    public int qt_comentarios_item = 0;
    public boolean isliked_item = false;
    public int QT_FOTO = 0;
    /**
     * Holds at most one entry, the first of comentarios, and stays empty when there are no
     * comments.
     */
    public ArrayList<Atividade_Indicador_Comentario> primeiro_comentario = new ArrayList<Atividade_Indicador_Comentario>();
    public ArrayList<DBDimension> likes_item = new ArrayList<DBDimension>();
    public ArrayList<Atividade_Indicador_Comentario> comentarios = new ArrayList<Atividade_Indicador_Comentario>();
    public ArrayList<Atividade_Indicador_Comentario_Reacao> reacoes_item = new ArrayList<com.seldevik.jhix.data.Atividade_Indicador_Comentario_Reacao>();
    public Atividade_Indicador_Comentario_Reacao minha_reacao_item = new Atividade_Indicador_Comentario_Reacao();
    public Pessoa_Processo pessoa_auditor;
    public String VL_AUDITADO;
    public int position = 0;

    public row_item_plano_dataset() {}

    public row_item_plano_dataset(Context context, Atividade_Indicador auditoria_item, Pessoa_Processo pessoa_auditor, Usuario usuario, int position){

        this.row_data = auditoria_item;
        this.pessoa_auditor = pessoa_auditor;


        likes_item = Atividade_Indicador_Comentario_Reacao.GetID_REACAO_CountGroupBy(context,auditoria_item.CD_EMPRESA
                ,auditoria_item.CD_ATIVIDADE,auditoria_item.CD_CLASSE,auditoria_item.CD_INDICADOR,"0");
        reacoes_item=Atividade_Indicador_Comentario_Reacao.GetReacaoByAtividadeIndicador(context,auditoria_item.CD_EMPRESA
                ,auditoria_item.CD_ATIVIDADE, auditoria_item.CD_CLASSE,auditoria_item.CD_INDICADOR, "0");
        // There is no break, so if the user has several non-deleted reactions the last one in list
        // order wins. Codes are compared as integers, so "007" matches "7", and a non-numeric code
        // throws out of the constructor.
        for (Atividade_Indicador_Comentario_Reacao rc: reacoes_item){
            if(Integer.parseInt(usuario.COD_USUARIO)==Integer.parseInt(rc.CD_PESSOA) && Integer.parseInt(rc.ID_EXCLUIDO)==0){
                minha_reacao_item = rc;
                isliked_item=true;
            }
        }
        comentarios = Atividade_Indicador_Comentario.GetList(context, auditoria_item.CD_EMPRESA,
                auditoria_item.CD_ATIVIDADE, auditoria_item.CD_CLASSE, auditoria_item.CD_INDICADOR);
        try{
            // On an empty list get(0) throws, and the catch leaves primeiro_comentario empty.
            primeiro_comentario.add(comentarios.get(0));

        }catch (Exception e){}

        try{
            qt_comentarios_item = comentarios.size();
        }catch (Exception e){}
        String VL_AUDITADO_box = Atividade_Indicador.getVL_AUDITADOConsolidado(context, this.row_data.CD_EMPRESA, this.row_data.CD_ATIVIDADE, this.row_data.CD_CLASSE, this.row_data.CD_INDICADOR);
        // Only a non-empty value gets the prefix, so "8" becomes "R: 8" while "" stays "".
        if(!VL_AUDITADO_box.equals("")){
            VL_AUDITADO_box = "R: "+VL_AUDITADO_box;
        }
        this.VL_AUDITADO = VL_AUDITADO_box;
        // This writes the prefixed value back into the passed item, so the caller's
        // Atividade_Indicador changes too.
        this.row_data.VL_AUDITADO=VL_AUDITADO;
        this.position =position;


    }

}
