/*
 * Binds each comment of an action-plan activity indicator into a RecyclerView row. The row shows
 * the author, the age of the comment, its text, reaction icons and counts, and edit, delete and
 * convert-to-action controls. onBindViewHolder reads the author profile, grouped reaction counts,
 * the reaction list and linked actions from local data classes. It then picks controls by
 * comparing the user's code with the comment author and with the activity auditor. Likes,
 * dislikes, edits and deletions are saved locally first, then pushed by two AsyncTask classes that
 * show a dialog when the server call fails, while action requests and deletions reach the host
 * screen as local broadcasts.
 */
package com.seldevik.jhix.plano_acao;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Acao;
import com.seldevik.jhix.data.Atividade_Indicador_Comentario;
import com.seldevik.jhix.data.Atividade_Indicador_Comentario_Reacao;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.DBDimension;
import com.seldevik.jhix.data.Pessoa_Processo;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.drawerItems.Button_bounce;
import com.seldevik.jhix.emojilike.EmojiLikeView;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.ShowAlertDialog;
import com.seldevik.jhix.utils.StatusCode;
import com.seldevik.jhix.utils.SystemUtils;
import com.seldevik.jhix.utils.TextUtil;
import com.seldevik.jhix.utils.Utility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class row_item_post extends RecyclerView.Adapter {
	
	/**
	 * Holds the list passed to the constructor by reference, not a copy, so edits made through
	 * row_data in the click handlers change these same elements.
	 */
	private ArrayList<Atividade_Indicador_Comentario> dataSet;
	private Context ctx = null;
	/**
	 * The activity being commented on: ID_STATUS above 2 makes every write path show "Plano de
	 * Ação Encerrado" and stop, and CD_PESSOA_AUDITOR decides who gets auditor controls.
	 */
	private Atividade_Pda Audit;
	/**
	 * Its COD_USUARIO is compared as an integer with the author and auditor codes, and is stored
	 * as CD_PESSOA on each reaction this user creates.
	 */
	private Usuario user;
	
	public row_item_post(Context co, Atividade_Pda atividade, Usuario usr, ArrayList<Atividade_Indicador_Comentario> data) {
		this.ctx = co;
		this.Audit=atividade;
		this.user = usr;
		this.dataSet = data;
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_post, parent, false);
		return new ViewHolder_M(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		final ViewHolder_M holderM = ((ViewHolder_M) holder);
		// A non-recyclable holder is never rebound to another comment, so the listeners, like
		// flags and visibility set below stay with this one row.
		holderM.setIsRecyclable(false);
		holderM.row_data = dataSet.get(position);
		holderM.pessoa = Pessoa_Processo.getPessoa_Perfil(this.ctx, holderM.row_data.CD_EMPRESA, holderM.row_data.CD_PESSOA);
		// Each DBDimension row carries a reaction id in CD_DIMEN_1 and its count in DC_DIMEN_1, as
		// read by setEmoji_count_item.
		holderM.likes_item = Atividade_Indicador_Comentario_Reacao.GetID_REACAO_CountGroupBy(ctx, holderM.row_data.CD_EMPRESA, holderM.row_data.CD_ATIVIDADE, holderM.row_data.CD_CLASSE, holderM.row_data.CD_INDICADOR, holderM.row_data.UID_COMENTARIO);
		holderM.reacoes_item = Atividade_Indicador_Comentario_Reacao.GetReacaoByAtividadeIndicador(ctx, holderM.row_data.CD_EMPRESA, holderM.row_data.CD_ATIVIDADE, holderM.row_data.CD_CLASSE, holderM.row_data.CD_INDICADOR, holderM.row_data.UID_COMENTARIO);
		// Marks the row as liked when any reaction belongs to the current user, keeping the last
		// match. Codes are compared as parsed integers, so "007" and "7" match, and a non-numeric
		// code throws NumberFormatException.
		for (Atividade_Indicador_Comentario_Reacao L : holderM.reacoes_item) {
			if (Integer.parseInt(user.COD_USUARIO) == Integer.parseInt(L.CD_PESSOA)) {
				holderM.minha_reacao_item = L;
				holderM.isliked_item = true;
			}
		}
		// Any exception is swallowed and the count stays at 0; setEmoji_count_item later replaces
		// this value with the sum of the grouped counts.
		try {
			holderM.qt_reacoes_item = holderM.reacoes_item.size();
		} catch (Exception ignored) {
		}
		
		// Actions created from this comment: a count above zero means the comment was converted,
		// which blocks deletion and swaps the convert button for the edit-action button.
		holderM.acoes = Atividade_Acao.GetList(ctx,holderM.row_data.CD_EMPRESA, holderM.row_data.CD_ATIVIDADE, holderM.row_data.CD_CLASSE, holderM.row_data.CD_INDICADOR, holderM.row_data.UID_COMENTARIO);
		try {
			holderM.qt_acoes_item = holderM.acoes.size();
		} catch (Exception ignored) {
		}
		
		holderM.DC_NOME_PESSOA_POST.setText(holderM.pessoa.DC_NOME_COMPLETO);
		// The age is measured from DT_ATUALIZACAO, so saving an edit makes the comment look new
		// again.
		holderM.DT_INCLUSAO_POST.setText(DateUtil.TimeBetween( holderM.row_data.DT_ATUALIZACAO, DateUtil.getStrSysDate()));
		holderM.DC_COMENTARIO_POST.setText( holderM.row_data.DC_COMENTARIO);
		holderM.setLikeState_item();
		// curtir_view_post is visible only while not liked; it always sends reaction id 1, which
		// setReactionEmoji_view_item shows as like. likeIn_progress drops taps while a like or
		// dislike is running.
		holderM.curtir_view_post.setOnClickListener(v -> {
			// R here is the bound holder, the same object as holderM.
			ViewHolder_M R = ((ViewHolder_M) holder);
			if (!R.likeIn_progress) {
				R.isliked_item = true;
				R.setLikeState_item();
				R.setLike_item(this.ctx,user, 1);
			}
		});
		// capa_curtir_view_post is visible only while liked, and tapping it withdraws the user's
		// reaction.
		holderM.capa_curtir_view_post.setOnClickListener(v -> {
			ViewHolder_M R = ((ViewHolder_M) holder);
			if (!R.likeIn_progress) {
				R.isliked_item = false;
				R.setLikeState_item();
				R.setDisLike_item(this.ctx);
			}
		});
		// The author of the comment gets the full editor, including BTN_ATUALIZAR to save new
		// text.
		if( Integer.parseInt(user.COD_USUARIO) == Integer.parseInt(holderM.row_data.CD_PESSOA)) {
			holderM.editar_view_post.setVisibility(View.VISIBLE);
			holderM.BTN_EXCLUIR.setVisibility(View.VISIBLE);
			holderM.BTN_CANCELAR.setVisibility(View.VISIBLE);
			holderM.BTN_ATUALIZAR.setVisibility(View.VISIBLE);
			TextUtil.setEditText_TEXT_OPEN_WITH_CRLF(holderM.DC_COMENTARIO_POST_IN);
			holderM.DC_COMENTARIO_POST_IN.setSingleLine(false);
			holderM.editar_view_post.setOnClickListener(v -> {
				Utility.playAnimation(this.ctx ,v, R.anim.pump_bottom, 400);
				// Once the activity is closed, the toast appears and the editor panel is never
				// opened.
				if (Integer.parseInt(Audit.ID_STATUS) > 2) { Toast.makeText(this.ctx, "Plano de Ação Encerrado", Toast.LENGTH_LONG).show(); return; }
				// The local R shadows the resource class only from its declaration onward, so
				// resource references such as R.anim must stay above this line.
				ViewHolder_M R = ((ViewHolder_M) holder);
				// rl_row_item_post_ro is the read-only panel and rl_row_item_post the editor; the
				// handlers keep exactly one of them visible. The editor is seeded with the text
				// currently shown.
				R.rl_row_item_post_ro.setVisibility(View.GONE);
				R.rl_row_item_post.setVisibility(View.VISIBLE);
				R.DC_COMENTARIO_POST_IN.setText(R.DC_COMENTARIO_POST.getText());
			});
			// The row goes back to the read-only panel first; deleteCommentResolve then repeats
			// the status check and refuses when the comment has linked actions.
			holderM.BTN_EXCLUIR.setOnClickListener(v -> {
				Utility.playAnimation(this.ctx ,v, R.anim.pump_bottom, 400);
				if (Integer.parseInt(Audit.ID_STATUS) > 2) { Toast.makeText(this.ctx, "Plano de Ação Encerrado", Toast.LENGTH_LONG).show(); return; }
				ViewHolder_M R = ((ViewHolder_M) holder);
				R.rl_row_item_post_ro.setVisibility(View.VISIBLE);
				R.rl_row_item_post.setVisibility(View.GONE);
				R.deleteCommentResolve(this.ctx);
			});
			holderM.BTN_CANCELAR.setOnClickListener(v -> {
				Utility.playAnimation(this.ctx ,v, R.anim.pump_bottom, 400);
				ViewHolder_M R = ((ViewHolder_M) holder);
				R.rl_row_item_post_ro.setVisibility(View.VISIBLE);
				R.rl_row_item_post.setVisibility(View.GONE);
			});
			holderM.BTN_ATUALIZAR.setOnClickListener(v -> {
				if (Integer.parseInt(Audit.ID_STATUS) > 2) { Toast.makeText(this.ctx, "Plano de Ação Encerrado", Toast.LENGTH_LONG).show(); return; }
				Utility.playAnimation(this.ctx ,v, R.anim.pump_bottom, 400);
				ViewHolder_M R = ((ViewHolder_M) holder);
				String DC_COMENTARIO = R.DC_COMENTARIO_POST_IN.getText().toString();
				// Only the length is checked, so text made of spaces alone is accepted and saved.
				if (DC_COMENTARIO.length() > 0) {
					String DT_ATUALIZACAO = DateUtil.getStrSysDate();
					Atividade_Indicador_Comentario data = R.row_data;
					data.DT_ATUALIZACAO = DT_ATUALIZACAO;
					data.DC_COMENTARIO  = DC_COMENTARIO;
					
					// The local store is written before the server task starts, so the new text is
					// kept locally even if the push fails. Unlike deletion, this path starts the
					// task without a connectivity check.
					Atividade_Indicador_Comentario.SetAtividade_Indicador_Comentario(this.ctx, data);
					
					R.TASKComentario 	= new UpdateComentarioOnServerAsyncTask(this.ctx, data);
					R.TASKComentario.execute();
					R.DC_COMENTARIO_POST.setText(R.row_data.DC_COMENTARIO);
					R.rl_row_item_post_ro.setVisibility(View.VISIBLE);
					R.rl_row_item_post.setVisibility(View.GONE);
				} else {
					Toast.makeText(this.ctx, "Informe um comentário", Toast.LENGTH_LONG).show();
				}
			});
		} else if (Integer.parseInt(user.COD_USUARIO) == Integer.parseInt(Audit.CD_PESSOA_AUDITOR)) {
			// An auditor who did not write the comment can open the editor and delete it, but
			// cannot save new text. BTN_ATUALIZAR is INVISIBLE, keeping its layout space, and the
			// soft keyboard is disabled for the input below.
			holderM.editar_view_post.setVisibility(View.VISIBLE);
			holderM.BTN_EXCLUIR.setVisibility(View.VISIBLE);
			holderM.BTN_CANCELAR.setVisibility(View.VISIBLE);
			holderM.BTN_ATUALIZAR.setVisibility(View.INVISIBLE);
			holderM.editar_view_post.setOnClickListener(v -> {
				Utility.playAnimation(this.ctx ,v, R.anim.pump_bottom, 400);
				ViewHolder_M R = ((ViewHolder_M) holder);
				R.rl_row_item_post_ro.setVisibility(View.GONE);
				R.rl_row_item_post.setVisibility(View.VISIBLE);
				R.DC_COMENTARIO_POST_IN.setText(R.DC_COMENTARIO_POST.getText());
			});
			holderM.BTN_EXCLUIR.setOnClickListener(v -> {
				Utility.playAnimation(this.ctx ,v, R.anim.pump_bottom, 400);
				ViewHolder_M R = ((ViewHolder_M) holder);
				R.rl_row_item_post_ro.setVisibility(View.VISIBLE);
				R.rl_row_item_post.setVisibility(View.GONE);
				R.deleteCommentResolve(this.ctx);
			});
			holderM.BTN_CANCELAR.setOnClickListener(v -> {
				Utility.playAnimation(this.ctx ,v, R.anim.pump_bottom, 400);
				ViewHolder_M R = ((ViewHolder_M) holder);
				R.rl_row_item_post_ro.setVisibility(View.VISIBLE);
				R.rl_row_item_post.setVisibility(View.GONE);
			});
			//aqui desabilita o teclado
			TextUtil.disableSoftInputFromAppearing(holderM.DC_COMENTARIO_POST_IN);
		} else {
			// Users who are neither author nor auditor get no edit or delete controls at all.
			holderM.editar_view_post.setVisibility(View.GONE);
			holderM.BTN_EXCLUIR.setVisibility(View.GONE);
			holderM.BTN_CANCELAR.setVisibility(View.GONE);
			holderM.BTN_ATUALIZAR.setVisibility(View.GONE);
		}
		
		// This delete view is always hidden here, so its listener fires only if other code makes
		// it visible again.
		holderM.excluir_view_post.setVisibility(View.GONE);
		holderM.excluir_view_post.setOnClickListener(v -> {
			Utility.playAnimation(this.ctx ,v, R.anim.pump_bottom, 400);
			ViewHolder_M R = ((ViewHolder_M) holder);
			R.deleteCommentResolve(this.ctx);
		});
		
		holderM.setEmoji_count_item();
		holderM.setCountLike_item();
		holderM.acoesResolve();
	}
	
	@Override
	public int getItemCount() {
		return dataSet.size();
	}
	
	public Atividade_Indicador_Comentario getItem(int position) {
		return dataSet.get(position);
	}
	
	/***
	 * Método Para a Interface Click
	 */
	//CRIA A INTERFACE
	public interface ClickListener {
		void onItemClick(int position, View v);
	}
	
	/**
	 * Static, so one listener is shared by every instance of this adapter, and the last call to
	 * setOnItemClickListener wins.
	 */
	private static ClickListener clickListener;
	
	//CRIA O MÉTODO DE CONFIGURAÇÃO QUE RECEBE A INTERFACE COMO PARÂMETRO
	public void setOnItemClickListener(ClickListener clickListener) {
		row_item_post.clickListener = clickListener;
	}
	
	/**
	 * Inner, non-static class so its methods can read the adapter's Audit and user. Each holder
	 * keeps one comment's views plus its reaction and action state.
	 */
	public class ViewHolder_M extends RecyclerView.ViewHolder implements View.OnClickListener {

		RelativeLayout rl_row_item_post_ro, rl_row_item_post;
		Button BTN_EXCLUIR, BTN_ATUALIZAR, BTN_CANCELAR, BTN_EDITAR_ACAO;
		TextView DC_NOME_PESSOA_POST;
		TextView DT_INCLUSAO_POST, DC_COMENTARIO_POST;
		EditText DC_COMENTARIO_POST_IN;
		Pessoa_Processo pessoa;
		
		private UpdateReacaoOnServerAsyncTask TASKReacao;
		private UpdateComentarioOnServerAsyncTask TASKComentario;
		//############ item Curtir ####################
		EmojiLikeView emojiView_post;
		RelativeLayout capa_curtir_view_post, curtir_view_post, emoji_view_post, editar_view_post, excluir_view_post;
		TextView lbl_curtir_post, emoji_count_post;
		ImageView image_curtir_post, icn_like_post, icn_angry_post, icn_wow_post, icn_laugh_post, icn_sad_post, icn_love_post;
		ArrayList<DBDimension> likes_item;
		ArrayList<Atividade_Acao> acoes;
		ArrayList<Atividade_Indicador_Comentario_Reacao> reacoes_item;
		int qt_reacoes_item = 0;
		int qt_acoes_item = 0;
		boolean isliked_item = false;
		boolean likeIn_progress = false;
		RelativeLayout LL_BTN_CONVERTER_POST;
		Button BTN_CONVERTER_POST;
		
		//comentário exibido na linha
		Atividade_Indicador_Comentario row_data;
		/**
		 * The user's active reaction on this comment: a fresh empty object until binding finds a
		 * match or setLike_item stores a new one.
		 */
		Atividade_Indicador_Comentario_Reacao minha_reacao_item = new Atividade_Indicador_Comentario_Reacao();
		
		public ViewHolder_M(View itemView) {
			super(itemView);
			rl_row_item_post_ro = itemView.findViewById(R.id.rl_row_item_post_ro);
			rl_row_item_post 	= (RelativeLayout) itemView.findViewById(R.id.rl_row_item_post);
			DC_NOME_PESSOA_POST = (TextView) itemView.findViewById(R.id.DC_NOME_PESSOA_POST);
			DC_COMENTARIO_POST = (TextView) itemView.findViewById(R.id.DC_COMENTARIO_POST);
			DC_COMENTARIO_POST_IN = (EditText) itemView.findViewById(R.id.DC_COMENTARIO_POST_IN);
			DT_INCLUSAO_POST = (TextView) itemView.findViewById(R.id.DT_INCLUSAO_POST);
			
			//###########curtir ###########
			emojiView_post = (EmojiLikeView) itemView.findViewById(R.id.emojiView_post);
			capa_curtir_view_post = (RelativeLayout) itemView.findViewById(R.id.capa_curtir_view_post);
			curtir_view_post = (RelativeLayout) itemView.findViewById(R.id.curtir_view_post);
			image_curtir_post = (ImageView) itemView.findViewById(R.id.image_curtir_post);
			lbl_curtir_post = (TextView) itemView.findViewById(R.id.lbl_curtir_post);
			emoji_view_post = (RelativeLayout) itemView.findViewById(R.id.emoji_view_post);
			icn_angry_post = (ImageView) itemView.findViewById(R.id.icn_angry_post);
			icn_laugh_post = (ImageView) itemView.findViewById(R.id.icn_laugh_post);
			icn_like_post = (ImageView) itemView.findViewById(R.id.icn_like_post);
			icn_love_post = (ImageView) itemView.findViewById(R.id.icn_love_post);
			icn_sad_post = (ImageView) itemView.findViewById(R.id.icn_sad_post);
			icn_wow_post = (ImageView) itemView.findViewById(R.id.icn_wow_post);
			emoji_count_post = (TextView) itemView.findViewById(R.id.emoji_count_post);
			
			// converter em Ação
			LL_BTN_CONVERTER_POST = (RelativeLayout) itemView.findViewById(R.id.LL_BTN_CONVERTER_POST);
			BTN_EDITAR_ACAO = (Button) itemView.findViewById(R.id.BTN_EDITAR_ACAO);
			BTN_CONVERTER_POST = (Button) itemView.findViewById(R.id.BTN_CONVERTER_POST);
			editar_view_post = (RelativeLayout) itemView.findViewById(R.id.editar_view_post);
			excluir_view_post = (RelativeLayout) itemView.findViewById(R.id.excluir_view_post);
			
			//################# Botões de ação ################
			BTN_EXCLUIR = (Button) itemView.findViewById(R.id.BTN_EXCLUIR);
			BTN_CANCELAR = (Button) itemView.findViewById(R.id.BTN_CANCELAR);
			BTN_ATUALIZAR = (Button) itemView.findViewById(R.id.BTN_ATUALIZAR);
		}
		
		/**
		 * Creates a new reaction record with a generated UID and the given id. It runs
		 * Inativa_Reacao_post_all for this user and comment before saving the record, then starts
		 * the server push and rebuilds the icons and total from the local grouped counts.
		 */
		private void setLike_item(Context ctx, Usuario u,int Reacao) {
			if (Integer.parseInt(Audit.ID_STATUS) > 2) { Toast.makeText(ctx, "Plano de Ação Encerrado", Toast.LENGTH_LONG).show(); return; }
			likeIn_progress = true;
			isliked_item = true;
			this.setLikeState_item();
			Atividade_Indicador_Comentario_Reacao data = new Atividade_Indicador_Comentario_Reacao();
			data.CD_EMPRESA=this.row_data.CD_EMPRESA;
			data.CD_ATIVIDADE=this.row_data.CD_ATIVIDADE;
			data.UID_REACAO=Atividade_Indicador_Comentario_Reacao.GenerateID();
			data.UID_COMENTARIO=this.row_data.UID_COMENTARIO;
			data.CD_CLASSE=this.row_data.CD_CLASSE;
			data.CD_INDICADOR=this.row_data.CD_INDICADOR;
			data.CD_PESSOA=u.COD_USUARIO;
			data.ID_REACAO= Integer.toString(Reacao);
			data.DT_ATUALIZACAO=DateUtil.getStrSysDate();
			data.ID_EXCLUIDO="0";
			
			Atividade_Indicador_Comentario_Reacao.Inativa_Reacao_post_all(ctx, data.CD_EMPRESA,data.CD_ATIVIDADE,data.CD_CLASSE,data.CD_INDICADOR,data.CD_PESSOA,data.UID_COMENTARIO);
			Atividade_Indicador_Comentario_Reacao.SetAtividade_Indicador_Comentario_Reacao(ctx, data);
			
			// Keeping the stored record lets a later setDisLike_item mark this exact record as
			// deleted.
			this.minha_reacao_item = data;
			this.TASKReacao 	= new UpdateReacaoOnServerAsyncTask(ctx, this.minha_reacao_item);
			this.TASKReacao.execute();
			// Counts are reread from the local store rather than the server, so the row updates at
			// once while the push is still running.
			this.likes_item = Atividade_Indicador_Comentario_Reacao.GetID_REACAO_CountGroupBy(ctx,this.row_data.CD_EMPRESA,this.row_data.CD_ATIVIDADE,this.row_data.CD_CLASSE,this.row_data.CD_INDICADOR,this.row_data.UID_COMENTARIO);
			this.isliked_item=true;
			this.setLikeState_item();
			this.setEmoji_count_item();
			this.setCountLike_item();
			this.likeIn_progress = false;
		}
		
		/**
		 * Soft delete: the current reaction is saved and pushed with ID_EXCLUIDO "1" rather than
		 * removed, and the counts are then rebuilt locally as in setLike_item.
		 */
		private void setDisLike_item(Context ctx) {
			if (Integer.parseInt(Audit.ID_STATUS) > 2) { Toast.makeText(ctx, "Plano de Ação Encerrado", Toast.LENGTH_LONG).show(); return; }
			likeIn_progress = true;
			Utility.playAnimation(ctx ,this.curtir_view_post, R.anim.pump_bottom, 400);
			Atividade_Indicador_Comentario_Reacao data = this.minha_reacao_item;
			data.ID_EXCLUIDO="1";
			Atividade_Indicador_Comentario_Reacao.SetAtividade_Indicador_Comentario_Reacao(ctx, data);
			
			this.TASKReacao 	= new UpdateReacaoOnServerAsyncTask(ctx, data);
			this.TASKReacao.execute();
			// A new object replaces the field, so the record held by the running task is not
			// changed by later likes on this row.
			this.minha_reacao_item = new Atividade_Indicador_Comentario_Reacao();
			
			this.likes_item = Atividade_Indicador_Comentario_Reacao.GetID_REACAO_CountGroupBy(ctx,this.row_data.CD_EMPRESA,this.row_data.CD_ATIVIDADE,this.row_data.CD_CLASSE,this.row_data.CD_INDICADOR,this.row_data.UID_COMENTARIO);
			this.isliked_item=false;
			this.setLikeState_item();
			this.setEmoji_count_item();
			this.setCountLike_item();
			this.likeIn_progress = false;
		}
		
		/**
		 * Exactly one of the two like views is visible, which also decides whether a tap adds or
		 * removes the reaction.
		 */
		private void setLikeState_item() {
			if (isliked_item) {
				this.capa_curtir_view_post.setVisibility(View.VISIBLE);
				this.curtir_view_post.setVisibility(View.GONE);
			} else {
				this.capa_curtir_view_post.setVisibility(View.GONE);
				this.curtir_view_post.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Hides all six icons, then shows one icon per grouped row and adds up the positive
		 * counts. For example, rows (1,"3") and (2,"2") give a total of 5 with the like and love
		 * icons shown. A row with count 0 still shows its icon but adds nothing.
		 */
		private void setEmoji_count_item() {
			this.icn_angry_post.setVisibility(View.GONE);
			this.icn_laugh_post.setVisibility(View.GONE);
			this.icn_like_post.setVisibility(View.GONE);
			this.icn_love_post.setVisibility(View.GONE);
			this.icn_sad_post.setVisibility(View.GONE);
			this.icn_wow_post.setVisibility(View.GONE);
			// Reset before summing, so repeated calls after each like or dislike do not add to the
			// old total.
			qt_reacoes_item = 0;
			for (DBDimension srow : this.likes_item) {
				int qt = Integer.parseInt(srow.DC_DIMEN_1);
				if (qt > 0) {
					this.qt_reacoes_item = this.qt_reacoes_item + qt;
				}
				this.setReactionEmoji_view_item(Integer.parseInt(srow.CD_DIMEN_1));
			}
		}
		
		/**
		 * Ids 1 to 6 map to like, love, laugh, wow, sad and angry. Id 0 hides all icons, and any
		 * other id shows the like icon. Other ids leave icons already shown visible, so several
		 * calls can show several icons.
		 */
		private void setReactionEmoji_view_item(int ID_REACAO) {
			if (ID_REACAO == 0) {
				this.icn_like_post.setVisibility(View.GONE);
				this.icn_love_post.setVisibility(View.GONE);
				this.icn_laugh_post.setVisibility(View.GONE);
				this.icn_wow_post.setVisibility(View.GONE);
				this.icn_sad_post.setVisibility(View.GONE);
				this.icn_angry_post.setVisibility(View.GONE);
			}
			switch (ID_REACAO) {
				case 0: //nenhum ícone
					break;
				case 1: //like
					this.icn_like_post.setVisibility(View.VISIBLE);
					break;
				case 2://love
					this.icn_love_post.setVisibility(View.VISIBLE);
					break;
				case 3://laugh
					this.icn_laugh_post.setVisibility(View.VISIBLE);
					break;
				case 4://wow
					this.icn_wow_post.setVisibility(View.VISIBLE);
					break;
				case 5://sad
					this.icn_sad_post.setVisibility(View.VISIBLE);
					break;
				case 6://angry
					this.icn_angry_post.setVisibility(View.VISIBLE);
					break;
				default:
					this.icn_like_post.setVisibility(View.VISIBLE);
					break;
			}
		}
		/**
		 * A zero total leaves the label blank instead of showing "0". The number is formatted with
		 * the device locale.
		 */
		private void setCountLike_item() {
			if (this.qt_reacoes_item > 0) {
	            this.emoji_count_post.setText(String.format(Locale.getDefault(),"%d",this.qt_reacoes_item));
			} else {
				this.emoji_count_post.setText("");
			}
	    }
		
		/**
		 * Only the auditor sees the action block, and it is hidden once the activity is closed.
		 * With linked actions the edit button opens the first one, with SCOPE "SELECT". Otherwise
		 * the convert button asks the host to create one from this comment, with SCOPE "CONVERT".
		 */
		private  void acoesResolve() {
			if (Integer.parseInt(user.COD_USUARIO) == Integer.parseInt(Audit.CD_PESSOA_AUDITOR)) {
				LL_BTN_CONVERTER_POST.setVisibility(View.VISIBLE);
				if (Integer.parseInt(Audit.ID_STATUS) > 2) {
					LL_BTN_CONVERTER_POST.setVisibility(View.GONE); return;
				} else {
					LL_BTN_CONVERTER_POST.setVisibility(View.VISIBLE);
					if (qt_acoes_item > 0) {
						BTN_EDITAR_ACAO.setVisibility(View.VISIBLE);
						BTN_CONVERTER_POST.setVisibility(View.GONE);
						BTN_EDITAR_ACAO.setOnClickListener(v -> {
							if (Integer.parseInt(Audit.ID_STATUS) > 2) {
								Toast.makeText(ctx, "Plano de Ação Encerrado", Toast.LENGTH_LONG).show();
								return;
							}
							Button_bounce.Bounce(v);
							// Only the first linked action is opened, even when several exist.
							Atividade_Acao acao = this.acoes.get(0);
							loadAcaoSelected(acao.CD_EMPRESA,
									acao.CD_ATIVIDADE,
									acao.CD_CLASSE,
									acao.CD_INDICADOR,
									acao.CD_PESSOA,
									acao.UID_ACAO,
									acao.UID_COMENTARIO,
									"SELECT");
						});
					} else {
						BTN_EDITAR_ACAO.setVisibility(View.GONE);
						BTN_CONVERTER_POST.setVisibility(View.VISIBLE);
						BTN_CONVERTER_POST.setOnClickListener(v -> {
							if (Integer.parseInt(Audit.ID_STATUS) > 2) {
								Toast.makeText(ctx, "Plano de Ação Encerrado", Toast.LENGTH_LONG).show();
								return;
							}
							Button_bounce.Bounce(v);
							// UID_ACAO "0" marks that no action exists yet. CD_PESSOA sent is the
							// comment author, not the auditor.
							loadAcaoSelected(this.row_data.CD_EMPRESA,
									this.row_data.CD_ATIVIDADE,
									this.row_data.CD_CLASSE,
									this.row_data.CD_INDICADOR,
									this.row_data.CD_PESSOA,
									"0",
									this.row_data.UID_COMENTARIO,
									"CONVERT");
						});
					}
				}
			} else {
				LL_BTN_CONVERTER_POST.setVisibility(View.GONE);
			}
		}
		/**
		 * Soft-deletes the comment by setting ID_EXCLUIDO "1" and saving it locally. The item is
		 * not removed from dataSet here; the didDataChanged broadcast tells the host to reload.
		 */
		private void deleteCommentResolve(Context ctx) {
			if (Integer.parseInt(Audit.ID_STATUS) > 2) { Toast.makeText(ctx, "Plano de Ação Encerrado", Toast.LENGTH_LONG).show(); return; }
			if (qt_acoes_item > 0) {
				ShowAlertDialog.showAlertDialog(ctx, "Aviso", "Este Comentário foi convertido em Tarefa. Será necessário excluir a Tarefa antes desta ação.",false);
			} else {
				String DT_ATUALIZACAO = DateUtil.getStrSysDate();
				Atividade_Indicador_Comentario data = this.row_data;
				data.DT_ATUALIZACAO = DT_ATUALIZACAO;
				data.ID_EXCLUIDO    = "1";
				Atividade_Indicador_Comentario.SetAtividade_Indicador_Comentario(ctx, data);
				// When offline, only the local record is marked and no server task is started.
				if (SystemUtils.isConnected(ctx)) {
					TASKComentario = new UpdateComentarioOnServerAsyncTask(ctx, data);
					TASKComentario.execute();
				}
				Intent intent = new Intent("com.seldevik.jhix.didDataChanged");
				intent.putExtra("type", "any");
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
			}
		}
		
		//cria o onClick particular do Detalhe
		@Override
		public void onClick(View v) {
			// getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is no
			// longer bound to an adapter position.
			clickListener.onItemClick(getAdapterPosition(), v);
		}

	}
	
	/***
	 * Envia broadcast para o layout abrir ou converter a ação do comentário
	 */
	private void loadAcaoSelected(String CD_EMPRESA, String CD_ATIVIDADE, String CD_CLASSE, String CD_INDICADOR, String CD_PESSOA, String UID_ACAO, String UID_COMENTARIO, String SCOPE){
		// The receiver must be registered with LocalBroadcastManager for this same action string.
		// Every extra is sent as a String, including UID_ACAO.
		Intent intent = new Intent("com.seldevik.jhix.row_item_post_convert_to_action");
		intent.putExtra("CD_EMPRESA", CD_EMPRESA);
		intent.putExtra("CD_ATIVIDADE",CD_ATIVIDADE);
		intent.putExtra("CD_CLASSE", CD_CLASSE);
		intent.putExtra("CD_INDICADOR", CD_INDICADOR);
		intent.putExtra("CD_PESSOA", CD_PESSOA);
		intent.putExtra("UID_ACAO",UID_ACAO);
		intent.putExtra("UID_COMENTARIO", UID_COMENTARIO);
		intent.putExtra("SCOPE", SCOPE);
		LocalBroadcastManager.getInstance(this.ctx).sendBroadcast(intent);
	}
	
	/**
	 * Static nested class, so it keeps only the context and the record it was given, not the
	 * adapter or the holder.
	 */
	private static class UpdateReacaoOnServerAsyncTask extends AsyncTask<Void, Void, String> {
		
		private Atividade_Indicador_Comentario_Reacao data_to_server;
		private Context ctx;
		
		private UpdateReacaoOnServerAsyncTask(Context ctx, Atividade_Indicador_Comentario_Reacao data_to_server){
			this.data_to_server = data_to_server;
			this.ctx 			= ctx;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... voids) {
			try {
				// This returns "OK" for CODE 0 (sent) or 1 (queued for replay), the server message
				// otherwise, or the exception text, which may be null.
				StatusCode result = Atividade_Indicador_Comentario_Reacao.SetAtividade_Indicador_Comentario_ReacaoOnServer(ctx, data_to_server);
				if (result.CODE == 0 || result.CODE == 1) {
				} else {
					return result.MESSAGE;
				}
				return "OK";
			} catch (Exception e) {
				return e.getMessage();
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A dialog appears whenever the result is not "OK"; Objects.equals tolerates a
			// null result.
			if(!Objects.equals(result, "OK")) {
				ShowAlertDialog.showAlertDialog(this.ctx,"Retorno", "Erro na Atualização das informações no Servidor. Erro:" + result, false);
			}
		}
	}
	
	/**
	 * Same pattern as the reaction task, used both by text updates and by deletions, since the
	 * whole comment object, including ID_EXCLUIDO, is sent.
	 */
	private static class UpdateComentarioOnServerAsyncTask extends AsyncTask<Void, Void, String> {
		
		private Atividade_Indicador_Comentario data_to_server;
		private Context ctx;
		
		private UpdateComentarioOnServerAsyncTask(Context ctx, Atividade_Indicador_Comentario data_to_server){
			this.data_to_server = data_to_server;
			this.ctx 			= ctx;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... voids) {
			try {
				StatusCode retorno = Atividade_Indicador_Comentario.SetAtividade_Indicador_ComentarioOnServer(this.ctx, this.data_to_server);
				if (retorno.CODE == 0 || retorno.CODE == 1) {
				} else {
					return  retorno.MESSAGE;
				}
				return "OK";
			} catch (Exception e) {
				return e.getMessage();
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When the exception message is null, string concatenation puts "null" into the dialog
			// text.
			if(!Objects.equals(result, "OK")) {
				ShowAlertDialog.showAlertDialog(this.ctx,"Retorno", "Erro na Atualização das informações no Servidor. Erro:" + result, false);
			}
		}
	}
	
}
