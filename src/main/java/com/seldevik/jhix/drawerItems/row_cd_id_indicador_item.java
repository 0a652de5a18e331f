/*
 * Shows a list of Indicador_ID rows, each with a checkbox, and keeps the checked rows as
 * Atividade_Indicador_Id records. Each record is keyed by the four codes given to the constructor
 * plus the row's CD_ID_INDICADOR and CD_ID_INDICADOR_ITEM. The constructor loads the saved
 * records, so checkboxes open in their stored state. Binding reads that shared list to tick each
 * box. Every checkbox click adds or removes the row's record and then rewrites the whole stored
 * set for the four codes.
 */
package com.seldevik.jhix.drawerItems;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Indicador;
import com.seldevik.jhix.data.Atividade_Indicador_Id;
import com.seldevik.jhix.data.Indicador_ID;
import com.seldevik.jhix.utils.StatusCode;

import java.util.ArrayList;
import java.util.Iterator;

public class row_cd_id_indicador_item extends RecyclerView.Adapter {

    /**
     * These four codes fix the indicator this list belongs to; every record built, compared,
     * loaded and written uses them.
     */
    String CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR;

    /**
     * Holds the selected records and is the single source of checkbox state. Only loadInitial
     * replaces it; insert and delete change it in place, and updateDB writes all of it.
     */
    private ArrayList<Atividade_Indicador_Id> Atividade_Indicador_Id_in_memory_list;


    Boolean CHECKALL=false;
    private ArrayList<Indicador_ID> dataSet;
    Context mContext;

    private FragmentManager fm;

    /**
     * All fields are assigned before the load call, because loading reads mContext and the four
     * codes.
     */
    public row_cd_id_indicador_item(ArrayList<Indicador_ID> data, Context context, FragmentManager fragmentManager, Boolean CHECKALL, String CD_EMPRESA, String CD_ATIVIDADE, String CD_CLASSE, String CD_INDICADOR ) {
        this.dataSet = data;
        this.mContext = context;
        this.fm = fragmentManager;

        this.CD_EMPRESA = CD_EMPRESA;
        this.CD_ATIVIDADE = CD_ATIVIDADE;
        this.CD_CLASSE = CD_CLASSE;
        this.CD_INDICADOR = CD_INDICADOR;

        this.CHECKALL = CHECKALL;

        //load Atividade_Indicador_Id_in_memory_list;
        loadInitial_Atividade_Indicador_Id_in_memory_list();

    }

    @Override
    public int getItemViewType(int position) {
        Indicador_ID Indicador_ID = this.dataSet.get(position);

        // Every position reports type 0, so all rows share the one layout inflated in
        // onCreateViewHolder.
        int itemstatus  = 0;

        return itemstatus;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cd_id_indicador_item, parent, false);
        return new ViewHolder_M(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Indicador_ID Indicador_ID = this.dataSet.get(position);

        final Indicador_ID object =   this.dataSet.get(position);

        ViewHolder_M viewHolder_M = (ViewHolder_M) holder;

        viewHolder_M.CD_ID_INDICADOR.setText(Indicador_ID.CD_ID_INDICADOR);
        viewHolder_M.CD_ID_INDICADOR_ITEM.setText(Indicador_ID.CD_ID_INDICADOR_ITEM);
        viewHolder_M.VL_INDICADOR.setText(Indicador_ID.VL_INDICADOR);
        viewHolder_M.DC_ID_INDICADOR.setText(Indicador_ID.DC_ID_INDICADOR);

        // Checked state comes from the in-memory list, not from the view, because holders are
        // recycled; otherwise a reused row would keep the previous item's tick.
        viewHolder_M.CHK_CD_ID_INDICADOR_ITEM.setChecked(IsidSelected(Indicador_ID));

        // The holder is stored as the tag so the listener can read the row's current position at
        // click time, not a position captured at bind time that recycling may have made stale.
        viewHolder_M.CHK_CD_ID_INDICADOR_ITEM.setTag(viewHolder_M);
        viewHolder_M.CHK_CD_ID_INDICADOR_ITEM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CheckBox cb = (CheckBox) v;
                Integer viewHolder_M = (Integer) ((row_cd_id_indicador_item.ViewHolder_M) v.getTag()).getLayoutPosition();
                Indicador_ID object = dataSet.get(viewHolder_M);
                // When the box is checked, a record is added only if its key is not already
                // present. When it is cleared, every record with that key is removed.
                if (cb.isChecked()) {
                    if (!IsidSelected(object)) {
                        insert_into_Atividade_Indicador_Id_in_memory_list(object);
                        cb.setChecked(true);
                    }
                } else
                {
                    delete_from_Atividade_Indicador_Id_in_memory_list(object);
                    cb.setChecked(false);
                }

                // After each click, the full list is written back, not just the changed row.
                updateDB_Atividade_Indicador_Id_in_memory_list();

            }
        });

    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }



    public interface ClickListener {
        public void onItemClick(int position, View v);
        public void onItemLongClick(int position, View v);
    }

    /**
     * The listener is static, so one set through any instance is seen by every instance of this
     * adapter.
     */
    private static ClickListener clickListener;

    public void setOnItemClickListener(ClickListener clickListener) {

        row_cd_id_indicador_item.clickListener = clickListener;

    }



     public class ViewHolder_M extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        TextView CD_ID_INDICADOR,CD_ID_INDICADOR_ITEM,VL_INDICADOR,DC_ID_INDICADOR;

        CheckBox CHK_CD_ID_INDICADOR_ITEM;

        Boolean CHECKED;




        public ViewHolder_M(View itemView) {
            super(itemView);

            this.CD_ID_INDICADOR = (TextView) itemView.findViewById(R.id.CD_ID_INDICADOR);
            this.CD_ID_INDICADOR_ITEM = (TextView) itemView.findViewById(R.id.CD_ID_INDICADOR_ITEM);
            this.VL_INDICADOR = (TextView) itemView.findViewById(R.id.VL_INDICADOR);
            this.DC_ID_INDICADOR = (TextView) itemView.findViewById(R.id.DC_ID_INDICADOR);
            this.CHK_CD_ID_INDICADOR_ITEM = (CheckBox) itemView.findViewById(R.id.CHK_CD_ID_INDICADOR_ITEM);




        }

        /**
         * Copies the displayed description and value into the item, then adds or removes its
         * record by checkbox state and persists. It expects the clicked view's tag to be a
         * ViewHolder_M, as the checkbox is given in onBindViewHolder.
         */
        @Override
        public void onClick(View view) {

            clickListener.onItemClick(getAdapterPosition(), view);
            int selectedPosition = getLayoutPosition();
            ViewHolder_M holder_line = null;
            holder_line = (ViewHolder_M) view.getTag();
            Indicador_ID object = getItem(selectedPosition);
            object.DC_ID_INDICADOR = holder_line.DC_ID_INDICADOR.getText().toString();
            object.VL_INDICADOR = holder_line.VL_INDICADOR.getText().toString();
             if (holder_line.CHK_CD_ID_INDICADOR_ITEM.isChecked()) {
                insert_into_Atividade_Indicador_Id_in_memory_list(object);
            }
            else
            {
                delete_from_Atividade_Indicador_Id_in_memory_list(object);

            }

            updateDB_Atividade_Indicador_Id_in_memory_list();
        }


    }



    public Indicador_ID getItem(int position) {
        return  dataSet.get(position);
    }


    protected void loadInitial_Atividade_Indicador_Id_in_memory_list()
    {

        // Replaces the list with the records stored for the four codes.
        Atividade_Indicador_Id_in_memory_list = Atividade_Indicador_Id.getAtividade_Indicador_Id_list(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);

    }

    protected void insert_into_Atividade_Indicador_Id_in_memory_list(Indicador_ID object)
    {

        // Builds the record from the adapter's four codes plus the row's id, item, description and
        // value.
        Atividade_Indicador_Id novoElemento = new Atividade_Indicador_Id(CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR, object.CD_ID_INDICADOR, object.CD_ID_INDICADOR_ITEM, object.DC_ID_INDICADOR, object.VL_INDICADOR);

        Iterator itr = null;



        Iterator itrda;
        Boolean jafoiIncluidoNoArray = false;
        itrda = Atividade_Indicador_Id_in_memory_list.iterator();
        itr = Atividade_Indicador_Id_in_memory_list.iterator();
        // The duplicate test compares only the six key fields. If a record with id 5, item 2
        // already exists with value "10", inserting id 5, item 2 with value "20" changes nothing,
        // and "10" stays.
        while (itrda.hasNext()) {
            Atividade_Indicador_Id InRow = (Atividade_Indicador_Id) itrda.next();

            if (InRow.CD_EMPRESA.equals(novoElemento.CD_EMPRESA) && InRow.CD_ATIVIDADE.equals(novoElemento.CD_ATIVIDADE) &&
                InRow.CD_CLASSE.equals(novoElemento.CD_CLASSE) && InRow.CD_INDICADOR.equals(novoElemento.CD_INDICADOR) &&
                InRow.CD_ID_INDICADOR.equals(novoElemento.CD_ID_INDICADOR) && InRow.CD_ID_INDICADOR_ITEM.equals(novoElemento.CD_ID_INDICADOR_ITEM))  {
                jafoiIncluidoNoArray = true;
                break;
            }
        }

        if (!jafoiIncluidoNoArray) {
            try
            {
                Atividade_Indicador_Id_in_memory_list.add(novoElemento);

            } catch (Exception e)
            {
                Atividade_Indicador_Id_in_memory_list.add(novoElemento);
            }
        }

    }

    /**
     * Removes every record whose six key fields match, including duplicates. For example, [A, B,
     * A2], where A2 has A's key, becomes [B]; description and value are not compared.
     */
    protected void delete_from_Atividade_Indicador_Id_in_memory_list(Indicador_ID object)
    {

        Atividade_Indicador_Id InRow;

        Atividade_Indicador_Id ExRow = new Atividade_Indicador_Id(CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR, object.CD_ID_INDICADOR, object.CD_ID_INDICADOR_ITEM, object.DC_ID_INDICADOR, object.VL_INDICADOR);

        ArrayList<Atividade_Indicador_Id> Atividade_Indicador_Id_in_memory_list_buffer = new ArrayList<Atividade_Indicador_Id>() ;

        Iterator itr = null;

        itr = Atividade_Indicador_Id_in_memory_list.iterator();
        while (itr.hasNext()) {
            InRow = (Atividade_Indicador_Id) itr.next();
            if (!(InRow.CD_EMPRESA.equals(ExRow.CD_EMPRESA) && InRow.CD_ATIVIDADE.equals(ExRow.CD_ATIVIDADE) &&
                    InRow.CD_CLASSE.equals(ExRow.CD_CLASSE) && InRow.CD_INDICADOR.equals(ExRow.CD_INDICADOR) &&
                    InRow.CD_ID_INDICADOR.equals(ExRow.CD_ID_INDICADOR) && InRow.CD_ID_INDICADOR_ITEM.equals(ExRow.CD_ID_INDICADOR_ITEM))) {
                Atividade_Indicador_Id_in_memory_list_buffer.add(InRow);
            }
        }

        // The clear must come after the buffer is filled, because the buffer is built by reading
        // this same list.
        delete_all_Atividade_Indicador_Id_in_memory_list();

        itr = Atividade_Indicador_Id_in_memory_list_buffer.iterator();
        while (itr.hasNext()) {
            InRow = (Atividade_Indicador_Id) itr.next();
            Atividade_Indicador_Id_in_memory_list.add(InRow);
        }

    }

    protected void delete_all_Atividade_Indicador_Id_in_memory_list()
    {
        Atividade_Indicador_Id_in_memory_list.clear();
    }

    /**
     * Matches against the adapter's four codes and the row's two ids, returning true at the first
     * hit; an empty list gives false.
     */
    protected boolean IsidSelected(Indicador_ID object) // do the compare based on the iten
    {

        Atividade_Indicador_Id idSelectedtmp = null;

        for (int pos = 0; pos < Atividade_Indicador_Id_in_memory_list.size(); pos++) {
            idSelectedtmp = Atividade_Indicador_Id_in_memory_list.get(pos);
            if (idSelectedtmp.CD_EMPRESA.equals(CD_EMPRESA)
                    && idSelectedtmp.CD_ATIVIDADE.equals(CD_ATIVIDADE)
                    && idSelectedtmp.CD_CLASSE.equals(CD_CLASSE)
                    && idSelectedtmp.CD_INDICADOR.equals(CD_INDICADOR)
                    && idSelectedtmp.CD_ID_INDICADOR.equals(object.CD_ID_INDICADOR)
                    && idSelectedtmp.CD_ID_INDICADOR_ITEM.equals(object.CD_ID_INDICADOR_ITEM)
            )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * First marks the indicator not collected, then copies the list and deletes all stored records
     * for the four codes. It then writes the copy and marks the indicator collected only if at
     * least one record remains. With an empty list, nothing is stored and the indicator stays not
     * collected.
     */
    protected void updateDB_Atividade_Indicador_Id_in_memory_list()
    {

        StatusCode status = Atividade_Indicador.setNaoColetado(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);

        Atividade_Indicador_Id[] Atividade_Indicador_Id_toupdate = Atividade_Indicador_Id_in_memory_list.toArray(new Atividade_Indicador_Id[Atividade_Indicador_Id_in_memory_list.size()]);

        Atividade_Indicador_Id.DeleteAtividade_Indicador_Id_All(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);

        Atividade_Indicador_Id.SetAtividade_Indicador_Id(mContext, Atividade_Indicador_Id_toupdate);

        if (Atividade_Indicador_Id_toupdate.length>0){
            status = Atividade_Indicador.setColetado(mContext, CD_EMPRESA, CD_ATIVIDADE, CD_CLASSE, CD_INDICADOR);
        }

        // The status logged is from the last marking call, so when records exist, the
        // setNaoColetado result is overwritten before this check.
        if (status.CODE != 0) {
            Log.i("status", Integer.toString(status.CODE));
            Log.i("MESSAGE", status.MESSAGE);
        }
    }



}
