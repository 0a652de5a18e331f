/*
 * Adapter that renders each action-plan indicator row with the auditor's name, elapsed time,
 * indicator text and value, up to three photo thumbnails plus a larger image, a reaction toggle
 * with emoji counts, and a comment box above a nested comment list. onBindViewHolder copies one
 * row_item_plano_dataset entry into a ViewHolder_M, then after a 100 ms Handler delay fills the
 * views and attaches every listener. A reaction or comment is saved through the model's Set call,
 * the holder's dataset entry is rebuilt by updateDataset, and an AsyncTask then sends the same
 * record to the server. Every like, dislike, comment toggle and publish is refused with a toast
 * once Audit.ID_STATUS parses to a number above 2.
 */
package com.seldevik.jhix.plano_acao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevik.jhix.R;
import com.seldevik.jhix.act_ativi_galery_to;
import com.seldevik.jhix.data.Atividade_Doc;
import com.seldevik.jhix.data.Atividade_Doc_Bitmap;
import com.seldevik.jhix.data.Atividade_Indicador;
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
import com.seldevik.jhix.utils.TextUtil;
import com.seldevik.jhix.utils.Utility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class row_item_plano extends RecyclerView.Adapter
{
    /**
     * Plan shared by all rows: its ID_STATUS gates every user action and its DT_INCLUSAO drives
     * the elapsed-time label.
     */
    private Atividade_Pda Audit;
    /**
     * Static, so it is shared by every adapter instance and the last setOnItemClickListener call
     * wins for all of them.
     */
    private static ClickListener clickListener;
    /**
     * The caller's list object itself, not a copy; updateDataset replaces entries in it, so the
     * caller sees those replacements too.
     */
    private ArrayList<row_item_plano_dataset> dataSet;
    /**
     * Decoded photos, matched to documents only by equal DC_FILE strings.
     */
    private ArrayList<Atividade_Doc_Bitmap> dataSetDocBitmap;
    /**
     * Looked up once in the constructor; its DC_NOME_COMPLETO is shown as the name on every row.
     */
    private Pessoa_Processo pessoa_auditor;
    /**
     * Current app user, recorded as CD_PESSOA on every reaction and comment created here.
     */
    private Usuario user;
    private Context ctx;
    /**
     * Chooses the comment list shown under a row: 0 shows primeiro_comentario, any other value
     * shows the full comentarios list.
     */
    private int scope;

    /**
     * Holds one row's views plus that row's state, which onBindViewHolder overwrites on every bind
     * because holders are recycled between positions.
     */
    public class ViewHolder_M extends RecyclerView.ViewHolder  implements View.OnClickListener
    {
        /**
         * Only the latest task is referenced; each publish or reaction replaces it with a new
         * task.
         */
        private UpdateComentarioOnServerAsyncTask TASKComentario;
        private UpdateReacaoOnServerAsyncTask TASKReacao;
        row_item_post ROW_ITEM_POST;

        LinearLayout item_plano;

        TextView DC_NOME_PESSOA_ITEM, DT_INCLUSAO_ITEM;
        TextView DC_INDICADOR_ITEM, VL_INDICADOR_ITEM,DC_OBSERVACAO_ITEM;

        LinearLayout LL_FOTO,LL_FOTO_THUMBNAIL;
        ImageView ivImage1,ivImage2,ivImage3,ivImageMain;

        EmojiLikeView emojiView_post;
        RelativeLayout capa_curtir_view_post, curtir_view_post;
        ImageView image_curtir_post;
        TextView lbl_curtir_post;

        RelativeLayout comentar_view_item;
        ImageView icn_angry_post, icn_laugh_post, icn_like_post, icn_love_post, icn_sad_post, icn_wow_post;
        TextView emoji_count_post;
        LinearLayout LL_QT_COMENTARIO_ITEM;
        RelativeLayout qt_comentario_view;

        TextView QT_COMENTARIO, LBL_QT_COMETARIO;

        LinearLayout LL_CAIXA_TEXTO_COMENTAR,caixa_texto_comentar;
        EditText DC_COMENTARIO_IN;
        Button BTN_PUBLICAR;

        LinearLayout LL_ROW_ITEM_POST;
        RecyclerView LIST_ROW_ITEM_POST;

        /**
         * Sum of positive reaction counts, recomputed from likes_item by setEmoji_count_item.
         */
        int qt_reacoes_item=0;
        int qt_comentarios_item=0;
        boolean isliked_item=false;
        /**
         * Set during setLike_item and setDisLike_item; the two like click handlers do nothing
         * while it is true.
         */
        boolean likeIn_progress=false;
        /**
         * Counts every photo document processed in LoadBitMapsFromDocs, including those past the
         * third and those with no bitmap.
         */
        int QT_FOTO = 0;

        Atividade_Indicador row_data;
        /**
         * Shadows the adapter field of the same name, so updateDataset passes this per-row value
         * while the name label uses the adapter's.
         */
        Pessoa_Processo pessoa_auditor;

        /**
         * The current user's reaction on this indicator; a fresh empty instance stands for no
         * reaction.
         */
        Atividade_Indicador_Comentario_Reacao minha_reacao_item = new Atividade_Indicador_Comentario_Reacao();
        /**
         * Shown under the row when scope is 0.
         */
        ArrayList<Atividade_Indicador_Comentario> primeiro_comentario = new ArrayList<>();
        ArrayList<DBDimension> likes_item = new ArrayList<>();
        ArrayList<Atividade_Indicador_Comentario_Reacao> reacoes_item = new ArrayList<>();
        ArrayList<Atividade_Indicador_Comentario> comentarios = new ArrayList<>();

        /**
         * Copied from row_data at bind and written to VL_INDICADOR_ITEM.
         */
        String VL_AUDITADO;
        /**
         * Taken from the dataset entry rather than the adapter position; updateDataset uses it as
         * the index into dataSet.
         */
        int position = 0;

        /**
         * Resolves every child view once, so later binds only change content and listeners.
         */
        public ViewHolder_M(View itemView)
        {
            super(itemView);

            this.item_plano = (LinearLayout) itemView.findViewById(R.id.item_plano);
            this.DC_NOME_PESSOA_ITEM = (TextView) itemView.findViewById(R.id.DC_NOME_PESSOA_ITEM);
            this.DT_INCLUSAO_ITEM = (TextView) itemView.findViewById(R.id.DT_INCLUSAO_ITEM);
            this.DC_INDICADOR_ITEM = (TextView) itemView.findViewById(R.id.DC_INDICADOR_ITEM);
            this.VL_INDICADOR_ITEM = (TextView) itemView.findViewById(R.id.VL_INDICADOR_ITEM);
            this.DC_OBSERVACAO_ITEM = (TextView) itemView.findViewById(R.id.DC_OBSERVACAO_ITEM);

            this.LL_FOTO = (LinearLayout) itemView.findViewById(R.id.LL_FOTO);
            this.LL_FOTO_THUMBNAIL = (LinearLayout) itemView.findViewById(R.id.LL_FOTO_THUMBNAIL);

            this.ivImage1 = (ImageView) itemView.findViewById(R.id.ivImage1);
            this.ivImage2 = (ImageView) itemView.findViewById(R.id.ivImage2);
            this.ivImage3 = (ImageView) itemView.findViewById(R.id.ivImage3);
            this.ivImageMain = (ImageView) itemView.findViewById(R.id.ivImageMain);

            this.emojiView_post = (EmojiLikeView) itemView.findViewById(R.id.emojiView_post);
            this.capa_curtir_view_post = (RelativeLayout) itemView.findViewById(R.id.capa_curtir_view_post);
            this.curtir_view_post = (RelativeLayout) itemView.findViewById(R.id.curtir_view_post);
            this.image_curtir_post = (ImageView) itemView.findViewById(R.id.image_curtir_post);
            this.lbl_curtir_post = (TextView) itemView.findViewById(R.id.lbl_curtir_post);

            this.comentar_view_item =(RelativeLayout) itemView.findViewById(R.id.comentar_view_item);
            this.icn_angry_post = (ImageView) itemView.findViewById(R.id.icn_angry_post);
            this.icn_laugh_post = (ImageView) itemView.findViewById(R.id.icn_laugh_post);
            this.icn_like_post = (ImageView) itemView.findViewById(R.id.icn_like_post);
            this.icn_love_post = (ImageView) itemView.findViewById(R.id.icn_love_post);
            this.icn_sad_post = (ImageView) itemView.findViewById(R.id.icn_sad_post);
            this.icn_wow_post = (ImageView) itemView.findViewById(R.id.icn_wow_post);
            this.emoji_count_post = (TextView) itemView.findViewById(R.id.emoji_count_post);
            this.LL_QT_COMENTARIO_ITEM = (LinearLayout) itemView.findViewById(R.id.LL_QT_COMENTARIO_ITEM);
            this.qt_comentario_view = (RelativeLayout) itemView.findViewById(R.id.qt_comentario_view);

            this.QT_COMENTARIO = (TextView) itemView.findViewById(R.id.QT_COMENTARIO);
            this.LBL_QT_COMETARIO = (TextView) itemView.findViewById(R.id.LBL_QT_COMETARIO);

            this.LL_CAIXA_TEXTO_COMENTAR =(LinearLayout) itemView.findViewById(R.id.LL_CAIXA_TEXTO_COMENTAR);
            this.caixa_texto_comentar = (LinearLayout) itemView.findViewById(R.id.caixa_texto_comentar);
            this.DC_COMENTARIO_IN = (EditText) itemView.findViewById(R.id.DC_COMENTARIO_IN);
            this.BTN_PUBLICAR = (Button) itemView.findViewById(R.id.BTN_PUBLICAR);

            this.LL_ROW_ITEM_POST = (LinearLayout) itemView.findViewById(R.id.LL_ROW_ITEM_POST);
            this.LIST_ROW_ITEM_POST = (RecyclerView) itemView.findViewById(R.id.LIST_ROW_ITEM_POST);
        }

        /**
         * Records a reaction of type tipo for USER on this indicator and refreshes the like views,
         * the emoji icons and the count.
         */
        private void setLike_item(Context ctx, Usuario USER, int tipo)
        {
            // A status such as "3" stops here before any view or data changes; "2" or lower
            // continues.
            if (Integer.parseInt(Audit.ID_STATUS) > 2)
            {
                Toast.makeText(ctx, "Plano de Ação Encerrado",Toast.LENGTH_LONG).show();
                return;
            }

            // Raised before the work and lowered at the end, so a tap handler that checks it skips
            // a second like during the call.
            likeIn_progress = true;
            isliked_item=true;
            setLikeState_item();
            Atividade_Indicador_Comentario_Reacao reacao = new Atividade_Indicador_Comentario_Reacao();

            reacao.CD_EMPRESA = row_data.CD_EMPRESA;
            reacao.CD_ATIVIDADE = row_data.CD_ATIVIDADE;
            reacao.UID_REACAO = Atividade_Indicador_Comentario_Reacao.GenerateID();
            // A comment UID of "0" ties the reaction to the indicator itself; the count query
            // below filters with the same "0".
            reacao.UID_COMENTARIO = "0";
            reacao.CD_CLASSE = row_data.CD_CLASSE;
            reacao.CD_INDICADOR = row_data.CD_INDICADOR;
            reacao.CD_PESSOA = USER.COD_USUARIO;
            reacao.ID_REACAO = Integer.toString(tipo);
            reacao.DT_ATUALIZACAO = DateUtil.getStrSysDate();
            reacao.ID_EXCLUIDO = "0";

            // Runs with the same company, activity, class, indicator and person keys before the
            // new record is saved.
            Atividade_Indicador_Comentario_Reacao.Inativa_Reacao_item_plano(ctx,reacao.CD_EMPRESA, reacao.CD_ATIVIDADE,reacao.CD_CLASSE,reacao.CD_INDICADOR,reacao.CD_PESSOA);
            Atividade_Indicador_Comentario_Reacao.SetAtividade_Indicador_Comentario_Reacao(ctx, reacao);
            minha_reacao_item = reacao;
            // Rebuilds this row's dataset entry after the save so a later bind reads the new
            // reaction state.
            updateDataset();

            // The server call runs in the background after the save; on failure its task only
            // shows a dialog and the saved record stays.
            TASKReacao = new UpdateReacaoOnServerAsyncTask(ctx,minha_reacao_item);
            TASKReacao.execute();
            // Re-queried after the save so the icon and count reflect the new reaction; each row
            // pairs a reaction type in CD_DIMEN_1 with a count in DC_DIMEN_1.
            this.likes_item = Atividade_Indicador_Comentario_Reacao.GetID_REACAO_CountGroupBy(ctx,row_data.CD_EMPRESA,row_data.CD_ATIVIDADE,row_data.CD_CLASSE,row_data.CD_INDICADOR,"0");

            isliked_item=true;
            setLikeState_item();
            setEmoji_count_item();
            setCountLike_item();
            likeIn_progress = false;
        }
        /**
         * Marks the current reaction as deleted, saves it, sends it to the server and then clears
         * the local reference.
         */
        private void setDisLike_item(Context ctx)
        {
            if (Integer.parseInt(Audit.ID_STATUS) > 2)
            {
                Toast.makeText(ctx, "Plano de Ação Encerrado",Toast.LENGTH_LONG).show();
                return;
            }

            likeIn_progress = true;

            Utility.playAnimation(ctx, this.curtir_view_post, R.anim.pump_bottom, 400);
            // The existing record is flagged with ID_EXCLUIDO "1" instead of being removed, and
            // the same record is saved and sent.
            minha_reacao_item.ID_EXCLUIDO="1";
            Atividade_Indicador_Comentario_Reacao.SetAtividade_Indicador_Comentario_Reacao(ctx, minha_reacao_item);
            updateDataset();

            // The task keeps the flagged object, so replacing minha_reacao_item two lines below
            // does not change what is sent.
            TASKReacao = new UpdateReacaoOnServerAsyncTask(ctx,minha_reacao_item);
            TASKReacao.execute();

            minha_reacao_item = new Atividade_Indicador_Comentario_Reacao();
            this.likes_item = Atividade_Indicador_Comentario_Reacao.GetID_REACAO_CountGroupBy(ctx,row_data.CD_EMPRESA,row_data.CD_ATIVIDADE,row_data.CD_CLASSE,row_data.CD_INDICADOR,"0");
            isliked_item=false;
            setLikeState_item();
            setEmoji_count_item();
            setCountLike_item();
            likeIn_progress = false;
        }

        /**
         * Shows the cover view when liked, whose click removes the reaction, and the plain view
         * otherwise, whose click adds one.
         */
        private void setLikeState_item()
        {
            if(isliked_item)
            {
                this.capa_curtir_view_post.setVisibility(View.VISIBLE);
                this.curtir_view_post.setVisibility(View.GONE);
            }
            else
            {
                this.capa_curtir_view_post.setVisibility(View.GONE);
                this.curtir_view_post.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Clears the icons and the total, then walks likes_item adding each positive count, so
         * rows (1,"2") and (2,"1") give 3.
         */
        private void setEmoji_count_item()
        {
            // These hides only matter when likes_item is empty; otherwise
            // setReactionEmoji_view_item hides the icons itself.
            this.icn_angry_post.setVisibility(View.GONE);
            this.icn_laugh_post.setVisibility(View.GONE);
            this.icn_like_post.setVisibility(View.GONE);
            this.icn_love_post.setVisibility(View.GONE);
            this.icn_sad_post.setVisibility(View.GONE);
            this.icn_wow_post.setVisibility(View.GONE);
            qt_reacoes_item=0;
            for (DBDimension o : likes_item)
            {
                int qt = Integer.parseInt(o.DC_DIMEN_1);
                if(qt > 0) qt_reacoes_item = qt_reacoes_item + qt;
                // Each call hides every icon first, so only the type of the last row stays
                // visible: types 1 then 2 leave just the love icon.
                setReactionEmoji_view_item(Integer.parseInt(o.CD_DIMEN_1));
            }
        }
        /**
         * Shows at most one reaction icon for tipo_reacao; type 0 shows none, and any value
         * outside 0 and 2–6, such as 1, falls to the like icon.
         */
        private void setReactionEmoji_view_item(int tipo_reacao)
        {
            this.icn_like_post.setVisibility(View.GONE);
            this.icn_love_post.setVisibility(View.GONE);
            this.icn_laugh_post.setVisibility(View.GONE);
            this.icn_wow_post.setVisibility(View.GONE);
            this.icn_sad_post.setVisibility(View.GONE);
            this.icn_angry_post.setVisibility(View.GONE);
            switch (tipo_reacao)
            {
                case 0: //no icon shown
                    break;
                case 2: //love
                    this.icn_love_post.setVisibility(View.VISIBLE);
                    break;
                case 3: //laugh
                    this.icn_laugh_post.setVisibility(View.VISIBLE);
                    break;
                case 4: //wow
                    this.icn_wow_post.setVisibility(View.VISIBLE);
                    break;
                case 5: //sad
                    this.icn_sad_post.setVisibility(View.VISIBLE);
                    break;
                case 6: //angry
                    this.icn_angry_post.setVisibility(View.VISIBLE);
                    break;
                default:
                    this.icn_like_post.setVisibility(View.VISIBLE);
                    break;
            }
        }
        /**
         * Prints the total in the default locale, or blanks the label when the total is 0.
         */
        private void setCountLike_item()
        {
            if(qt_reacoes_item > 0)
                this.emoji_count_post.setText(String.format(Locale.getDefault(),"%d",qt_reacoes_item));
            else
                this.emoji_count_post.setText("");
        }


        /**
         * Fills the thumbnails and the large image for this indicator's documents of type "F" from
         * the preloaded bitmaps.
         */
        private void LoadBitMapsFromDocs(Context ctx, ArrayList<Atividade_Doc_Bitmap> dataSetDocBitmap)
        {
            try
            {
                Bitmap BMP = null;
                ArrayList<Atividade_Doc> dataSet = Atividade_Doc.getListDocForTipo(ctx,row_data.CD_EMPRESA,row_data.CD_ATIVIDADE,row_data.CD_CLASSE,row_data.CD_INDICADOR,"F");

                // Every view is reset first because a recycled holder may still show another row's
                // photos.
                QT_FOTO = 0;
                ivImage1.setImageResource(R.drawable.ic_picture_folder);
                ivImage2.setImageResource(R.drawable.ic_picture_folder);
                ivImage3.setImageResource(R.drawable.ic_picture_folder);
                ivImageMain.setImageResource(R.drawable.ic_picture_folder);
                ivImage1.setVisibility(View.GONE);
                ivImage2.setVisibility(View.GONE);
                ivImage3.setVisibility(View.GONE);
                // Each view gets a fresh doc object so a view left without a photo does not keep a
                // previous row's file in its tag.
                ivImage1.setTag(new Atividade_Doc());
                ivImage2.setTag(new Atividade_Doc());
                ivImage3.setTag(new Atividade_Doc());
                ivImageMain.setTag(new Atividade_Doc());
                try
                {
                    int i = 0;
                    for (i = 0; i < dataSet.size(); i++)
                    {
                        Atividade_Doc file = dataSet.get(i);
                        BMP = null;
                        try
                        {
                            // Scans all bitmaps without stopping, so when two share a DC_FILE the
                            // later one wins.
                            for(int j = 0; j < dataSetDocBitmap.size(); j++)
                            {
                                Atividade_Doc_Bitmap ad = dataSetDocBitmap.get(j);
                                if(file.DC_FILE.equals(ad.DC_FILE)){
                                    BMP = ad.BITMAP;
                                }
                            }
                            // A document with no matching bitmap keeps its thumbnail hidden but
                            // still counts: with two documents where only the second matches,
                            // ivImage2 shows and the large image keeps the placeholder.
                            if(BMP != null)
                            {
                                switch (i)
                                {
                                    // Only the first three documents reach a thumbnail; the first
                                    // is also placed in the large image.
                                    case 0:
                                        ivImage1.setVisibility(View.VISIBLE);
                                        ivImage1.setImageBitmap(BMP);
                                        ivImageMain.setImageBitmap(BMP);
                                        ivImage1.setTag(file);
                                        ivImageMain.setTag(file);
                                        break;
                                    case 1:
                                        ivImage2.setVisibility(View.VISIBLE);
                                        ivImage2.setImageBitmap(BMP);
                                        ivImage2.setTag(file);
                                        break;
                                    case 2:
                                        ivImage3.setVisibility(View.VISIBLE);
                                        ivImage3.setImageBitmap(BMP);
                                        ivImage3.setTag(file);
                                        break;
                                }
                            }
                            QT_FOTO++;
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    // Section visibility follows the document count, not the bitmaps found: no
                    // documents hide it, one hides the thumbnail strip, two or more show both.
                    if(dataSet.size() <= 0)
                        LL_FOTO.setVisibility(View.GONE);
                    else
                    {
                        LL_FOTO.setVisibility(View.VISIBLE);
                        if(dataSet.size()==1)
                            LL_FOTO_THUMBNAIL.setVisibility(View.GONE);
                        else
                            LL_FOTO_THUMBNAIL.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            catch (Exception e)
            {
                ShowAlertDialog.showAlertDialog(ctx,"Erro:", e.getMessage(),false );
            }
        }
        /**
         * Copies the clicked thumbnail's bitmap and document tag into the large image, so a later
         * click on it opens that file.
         */
        private void selectIcon(ArrayList<Atividade_Doc_Bitmap> dataSetDocBitmap, ImageView icon)
        {
            Atividade_Doc tag = (Atividade_Doc) icon.getTag();

            // An empty file name means the thumbnail holds no document, so the large image falls
            // back to the placeholder.
            if (!tag.DC_FILE.equals(""))
            {
                try
                {

                    Bitmap BMP = null;
                    for(int j = 0; j < dataSetDocBitmap.size(); j++)
                    {
                        Atividade_Doc_Bitmap ad = dataSetDocBitmap.get(j);
                        if(tag.DC_FILE.equals(ad.DC_FILE)){
                            BMP = ad.BITMAP;
                        }
                    }
                    // If no bitmap matched, BMP is still null here and is passed to the large
                    // image as is.
                    ivImageMain.setImageBitmap(BMP);
                    ivImageMain.setTag(tag);
                }
                catch (Exception e)
                {
                    ivImageMain.setTag(new Atividade_Doc());
                }
            }
            else
            {
                ivImageMain.setTag(new Atividade_Doc());
                ivImageMain.setImageResource(R.drawable.ic_picture_folder);
            }
        }

        /**
         * Toggles the comment box; opening it clears the input and installs a fresh publish
         * handler that captures this call's arguments.
         */
        private void comentar_view_item_click(Context ctx, Atividade_Pda Audit, Usuario USER, int scope)
        {
            // The animation plays before the status check, so it also plays on a closed plan.
            Utility.playAnimation(ctx, comentar_view_item, R.anim.pump_bottom, 400);
            if (Integer.parseInt(Audit.ID_STATUS) > 2)
            {
                Toast.makeText(ctx, "Plano de Ação Encerrado",Toast.LENGTH_LONG).show();
                return;
            }

            if(LL_CAIXA_TEXTO_COMENTAR.getVisibility()==View.GONE)
            {
                LL_CAIXA_TEXTO_COMENTAR.setVisibility(View.VISIBLE);
                DC_COMENTARIO_IN.setText("");
                DC_COMENTARIO_IN.setFocusable(true);

                BTN_PUBLICAR.setOnClickListener(v ->
                {
                    // Checked again when publish is clicked, since the button can be pressed long
                    // after the box was opened.
                    if (Integer.parseInt(Audit.ID_STATUS) > 2)
                    {
                        Toast.makeText(ctx, "Plano de Ação Encerrado",Toast.LENGTH_LONG).show();
                        return;
                    }

                    Button_bounce.Bounce(v);
                    String cComentario = DC_COMENTARIO_IN.getText().toString();
                    // An empty input shows a toast and leaves the box open; any non-empty text,
                    // including spaces only, is accepted.
                    if(cComentario.length() > 0)
                    {
                        Atividade_Indicador_Comentario C = new Atividade_Indicador_Comentario();

                        C.CD_EMPRESA = row_data.CD_EMPRESA;
                        C.CD_ATIVIDADE = row_data.CD_ATIVIDADE;
                        C.UID_COMENTARIO = Atividade_Indicador_Comentario.GenerateID();
                        C.CD_CLASSE = row_data.CD_CLASSE;
                        C.CD_INDICADOR = row_data.CD_INDICADOR;
                        C.CD_PESSOA = USER.COD_USUARIO;
                        C.DC_COMENTARIO = cComentario;
                        C.DT_ATUALIZACAO = DateUtil.getStrSysDate();
                        C.ID_EXCLUIDO = "0";

                        // The comment is saved and the dataset entry rebuilt before the server
                        // call, so the row keeps it even if the upload fails.
                        Atividade_Indicador_Comentario.SetAtividade_Indicador_Comentario(ctx, C);
                        updateDataset();

                        TASKComentario = new UpdateComentarioOnServerAsyncTask(ctx,C);
                        TASKComentario.execute();

                        // The list is re-read after saving, so the count includes the new comment,
                        // and commentsResolve then rebuilds the nested list.
                        comentarios = Atividade_Indicador_Comentario.GetList(ctx,row_data.CD_EMPRESA, row_data.CD_ATIVIDADE,row_data.CD_CLASSE,row_data.CD_INDICADOR);
                        qt_comentarios_item = comentarios.size();
                        commentsResolve(ctx, Audit, USER, scope);
                        LL_CAIXA_TEXTO_COMENTAR.setVisibility(View.GONE);
                    }
                    else
                    {
                        Toast.makeText(ctx, "Informe um comentário",Toast.LENGTH_LONG).show();
                    }
                });

            }
            else
            {
                LL_CAIXA_TEXTO_COMENTAR.setVisibility(View.GONE);
            }
        }
        /**
         * Shows the comment count and nested list when there is at least one comment, otherwise
         * hides both sections.
         */
        private void commentsResolve(Context ctx, Atividade_Pda Audit, Usuario USER, int scope)
        {
            if(qt_comentarios_item > 0)
            {
                LL_QT_COMENTARIO_ITEM.setVisibility(View.VISIBLE);
                this.QT_COMENTARIO.setText(String.format(Locale.getDefault(),"%d",qt_comentarios_item));
                // Picks the singular label for a count of 1 and the plural one for 2 or more.
                if (qt_comentarios_item <=1)
                    this.LBL_QT_COMETARIO.setText(R.string.rip_comentario);
                else
                    this.LBL_QT_COMETARIO.setText(R.string.rip_comentarios);

                // Clicking the count sends the same open broadcast as clicking the row.
                qt_comentario_view.setOnClickListener(v ->
                {
                    openPostSelected(ctx,v, row_data);
                });

                LL_ROW_ITEM_POST.setVisibility(View.VISIBLE);
                // The nested adapter is recreated on every call from the list selected by scope,
                // so it always reflects the holder's current lists.
                ArrayList<Atividade_Indicador_Comentario> dataSet = scope==0 ? primeiro_comentario : comentarios;
                ROW_ITEM_POST = new row_item_post(ctx,Audit,USER,dataSet);
                LIST_ROW_ITEM_POST.setAdapter(ROW_ITEM_POST);
                LinearLayoutManager layoutManager=new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL,false);
                LIST_ROW_ITEM_POST.setLayoutManager(layoutManager);
            }
            else
            {
                LL_QT_COMENTARIO_ITEM.setVisibility(View.GONE);
                LL_ROW_ITEM_POST.setVisibility(View.GONE);
            }
        }
        /**
         * Asks for this indicator to be opened by sending a local broadcast keyed by company,
         * activity, class and indicator codes.
         */
        private void openPostSelected(Context ctx,View vButton, Atividade_Indicador row_data)
        {
            // The row click passes null here, so only the count button animates.
            if(vButton != null)
                Utility.playAnimation(ctx, vButton, R.anim.pump_bottom, 400);

            Intent i = new Intent("com.seldevik.jhix.row_item_plano_selected_question");
            i.putExtra("CD_EMPRESA", row_data.CD_EMPRESA);
            i.putExtra("CD_ATIVIDADE", row_data.CD_ATIVIDADE);
            i.putExtra("CD_CLASSE", row_data.CD_CLASSE);
            i.putExtra("CD_INDICADOR", row_data.CD_INDICADOR);
            // Only receivers registered with LocalBroadcastManager for this action string get the
            // intent.
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
        }

        /**
         * Replaces the entry at this holder's stored position with one rebuilt from the same
         * row_data, so a later bind reads fresh reactions and comments.
         */
        private void updateDataset()
        {
            // position must still be a valid index into dataSet; it comes from the entry, not from
            // the adapter.
            row_item_plano_dataset old_item = dataSet.get(this.position);
            row_item_plano_dataset updated_item = new row_item_plano_dataset(ctx, old_item.row_data, pessoa_auditor, user,this.position);
            dataSet.set(this.position,updated_item);
        }

        @Override
        public void onClick(View v)
        {
            // Passes the adapter position, not the stored position, to the shared static listener.
            clickListener.onItemClick(getAdapterPosition(), v);
        }
    }
    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Keeps the caller's lists and loads the current user and the auditor's profile once for every
     * row.
     */
    public row_item_plano(Context ctx, Atividade_Pda Audit, ArrayList<row_item_plano_dataset> dataSet,ArrayList<Atividade_Doc_Bitmap> dataSetDocBitmap, int scope)
    {
        this.ctx = ctx;
        this.Audit = Audit;
        this.dataSet = dataSet;
        this.dataSetDocBitmap = dataSetDocBitmap;
        this.scope = scope;

        this.user = Usuario.GetUsuarioAppDB(ctx);
        this.pessoa_auditor = Pessoa_Processo.getPessoa_Perfil(ctx, Audit.CD_EMPRESA, Audit.CD_PESSOA_AUDITOR);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_plano, parent, false);
        ViewHolder_M m = new ViewHolder_M(view);
        return m;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Only ViewHolder_M is ever created by onCreateViewHolder, so this cast holds.
        ViewHolder_M my_holder = (ViewHolder_M) holder;
        my_holder.setIsRecyclable(true);

        row_item_plano_dataset item = dataSet.get(position);

        my_holder.row_data = item.row_data;
        my_holder.pessoa_auditor = item.pessoa_auditor;
        my_holder.likes_item = item.likes_item;
        my_holder.reacoes_item = item.reacoes_item;
        my_holder.minha_reacao_item = item.minha_reacao_item;
        my_holder.isliked_item = item.isliked_item;
        my_holder.comentarios = item.comentarios;
        my_holder.primeiro_comentario = item.primeiro_comentario;
        try
        {
            // If comentarios is null the exception is swallowed and the holder keeps its previous
            // count.
            my_holder.qt_comentarios_item = item.comentarios.size();
        }
        catch (Exception e)
        {
            //do nothing
        }

        my_holder.VL_AUDITADO = my_holder.row_data.VL_AUDITADO;
        my_holder.position = item.position;

        // Every view fill and listener is set 100 ms after the bind on the current thread's
        // looper, so the row briefly shows layout defaults.
        new Handler().postDelayed(() ->
        {
            my_holder.LoadBitMapsFromDocs(ctx, dataSetDocBitmap);

            my_holder.DC_NOME_PESSOA_ITEM.setText(pessoa_auditor.DC_NOME_COMPLETO);
            my_holder.DT_INCLUSAO_ITEM.setText(DateUtil.TimeBetween(Audit.DT_INCLUSAO,DateUtil.getStrSysDate()));
            my_holder.item_plano.setOnClickListener(v ->
            {
                // Same object as my_holder, cast again from the captured parameter.
                ViewHolder_M my_holder2 = (ViewHolder_M) holder;
                my_holder2.openPostSelected(ctx,null, my_holder2.row_data);
            });

            my_holder.DC_INDICADOR_ITEM.setText(my_holder.row_data.DC_INDICADOR);
            my_holder.VL_INDICADOR_ITEM.setText(my_holder.VL_AUDITADO);
            my_holder.DC_OBSERVACAO_ITEM.setText(my_holder.row_data.DC_OBSERVACAO);

            my_holder.ivImage1.setOnClickListener(v -> my_holder.selectIcon(dataSetDocBitmap,(ImageView) v));
            my_holder.ivImage2.setOnClickListener(v -> my_holder.selectIcon(dataSetDocBitmap,(ImageView) v));
            my_holder.ivImage3.setOnClickListener(v -> my_holder.selectIcon(dataSetDocBitmap,(ImageView) v));
            // Opens the selected photo in the gallery activity with a shared-element transition;
            // ctx must be an Activity because of the cast below.
            my_holder.ivImageMain.setOnClickListener(v ->
            {
                ViewHolder_M my_holder2 = (ViewHolder_M) holder;
                Atividade_Doc tag = (Atividade_Doc) my_holder2.ivImageMain.getTag();

                // A tag with an empty file name means no photo is selected, so only a toast is
                // shown.
                if (tag.DC_FILE.length() > 0)
                {
                    Toast.makeText(ctx,"Abrindo Arquivo: " +tag.DC_FILE,Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ctx, act_ativi_galery_to.class);
                    intent.putExtra("DC_FILE",tag.DC_FILE);
                    // TYPE "2" and the transition name "test" are passed exactly as the gallery
                    // activity receives them.
                    intent.putExtra("TYPE","2");
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)ctx, v, "test");
                    ctx.startActivity(intent,options.toBundle());
                }
                else
                {
                    Toast.makeText(ctx,"Não há foto para expandir",Toast.LENGTH_SHORT).show();
                }
            });

            // Restores the like state copied from the dataset before the toggle listeners are
            // attached.
            my_holder.setLikeState_item();
            my_holder.curtir_view_post.setOnClickListener(v ->
            {
                ViewHolder_M my_holder2 = (ViewHolder_M) holder;
                if (!my_holder2.likeIn_progress)
                {
                    // The state is flipped before setLike_item runs, so the view changes even when
                    // the closed-plan check then returns early.
                    my_holder2.isliked_item = true;
                    my_holder2.setLikeState_item();
                    my_holder2.setLike_item(ctx, user, 1);
                }
            });
            my_holder.capa_curtir_view_post.setOnClickListener(v ->
            {
                ViewHolder_M my_holder2 = (ViewHolder_M) holder;
                if (!my_holder2.likeIn_progress)
                {
                    // As with the like handler, the view flips to unliked before setDisLike_item
                    // checks the plan status.
                    my_holder2.isliked_item = false;
                    my_holder2.setLikeState_item();
                    my_holder2.setDisLike_item(ctx);
                }
            });
            // Multi-line input is set on each bind because the holder may come from another row.
            TextUtil.setEditText_TEXT_OPEN_WITH_CRLF(my_holder.DC_COMENTARIO_IN);
            my_holder.DC_COMENTARIO_IN.setSingleLine(false);
            my_holder.comentar_view_item.setOnClickListener(v ->
            {
                ViewHolder_M my_holder2 = (ViewHolder_M) holder;
                my_holder2.comentar_view_item_click(ctx,Audit,user,scope);
            });
            my_holder.setEmoji_count_item();
            my_holder.setCountLike_item();
            my_holder.commentsResolve(ctx,Audit,user,scope);
            // The comment box is always closed after a bind, so a recycled holder never shows
            // another row's open box.
            my_holder.LL_CAIXA_TEXTO_COMENTAR.setVisibility(View.GONE);
        }, 100);
    }

    @Override
    public int getItemCount() { return dataSet.size(); }

    /**
     * Returns the position stored in the entry rather than an identifier derived from the data.
     */
    @Override
    public long getItemId(int position)
    {
        row_item_plano_dataset item = dataSet.get(position);
        return item.position;
    }

    public row_item_plano_dataset getItem(int position)
    {
        row_item_plano_dataset item = dataSet.get(position);
        return item;
    }

    /**
     * Writes the static field, so it also replaces the listener of every other adapter instance.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        row_item_plano.clickListener = clickListener;
    }

    /**
     * A static nested task keeps no reference to the holder or adapter, only to the context and
     * the record it sends.
     */
    private static class UpdateReacaoOnServerAsyncTask extends AsyncTask<Void, Void, String>
    {
        private Atividade_Indicador_Comentario_Reacao    data_to_server;
        private Context ctx;

        private UpdateReacaoOnServerAsyncTask(Context ctx, Atividade_Indicador_Comentario_Reacao data_to_server)
        {
            this.data_to_server = data_to_server;
            this.ctx =  ctx;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            try
            {
                StatusCode ret = Atividade_Indicador_Comentario_Reacao.SetAtividade_Indicador_Comentario_ReacaoOnServer(ctx, this.data_to_server);
                // Server codes 0 and 1 both count as success; any other code returns the server
                // message for the dialog.
                if (ret.CODE!=0 && ret.CODE!=1)
                    return ret.MESSAGE;
                else
                    return "OK";
            }
            catch (Exception e)
            {
                // An exception's message becomes the result, so a failed call also reaches the
                // dialog in onPostExecute.
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String cRet)
        {
            super.onPostExecute(cRet);

            // Any result other than "OK" opens the dialog, including server messages, exception
            // messages and null.
            if (!Objects.equals(cRet, "OK"))
            {
                ShowAlertDialog.showAlertDialog(ctx,"Retorno", "Erro na Atualização das informações no Servidor. Erro:" + cRet,false);
            }
        }
    }
    /**
     * Sends one comment to the server in the background and warns the user when the upload does
     * not succeed.
     */
    private static class UpdateComentarioOnServerAsyncTask extends AsyncTask<Void, Void, String>
    {
        private Atividade_Indicador_Comentario    data_to_server;
        private Context ctx;

        private UpdateComentarioOnServerAsyncTask(Context ctx, Atividade_Indicador_Comentario data_to_server)
        {
            this.data_to_server = data_to_server;
            this.ctx =  ctx;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            try
            {

                StatusCode ret = Atividade_Indicador_Comentario.SetAtividade_Indicador_ComentarioOnServer(ctx, this.data_to_server);
                // Only code 0 counts as success here, unlike the reaction task, which also accepts
                // 1.
                if (ret.CODE!=0)
                    return ret.MESSAGE;
                else
                    return "OK";
            }
            catch (Exception e)
            {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String cRet)
        {
            super.onPostExecute(cRet);

            // A failure shows a toast rather than a dialog, because the comment was already saved
            // and only needs a later sync.
            if (!"OK".equals(cRet)) {
                Toast.makeText(ctx, "Informações atualizadas localmente. Necessita sincronizar.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
