/*
 * Draws each Atividade_Acao as a horizontal bar on a Gantt-style chart whose span runs between the
 * two dates given to the constructor. On each bind, setRuleDates turns the row's dates and
 * VL_PERCENTUAL into a start fraction, a width fraction, a progress value and a status code.
 * onBindViewHolder then applies these through the guideline's layout params and a ConstraintSet
 * percent width. It also sets the bar's progress and text and picks a normal, warning or danger
 * drawable from the status. A row tap plays a pump animation and goes to one static ClickListener
 * shared by every instance.
 */
package com.seldevik.jhix.plano_acao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.seldevik.jhix.R;
import com.seldevik.jhix.data.Atividade_Acao;
import com.seldevik.jhix.data.Atividade_Pda;
import com.seldevik.jhix.data.Pessoa_Processo;
import com.seldevik.jhix.data.Usuario;
import com.seldevik.jhix.utils.DateUtil;
import com.seldevik.jhix.utils.TextProgressBarNoPercent;
import com.seldevik.jhix.utils.Utility;

import java.util.ArrayList;
import java.util.Locale;

public class row_item_gantt extends RecyclerView.Adapter {

    /**
     * Static and shared by all instances; it must be set before any row is tapped, since onClick
     * calls it directly.
     */
    private static ClickListener clickListener;

    private ArrayList<Atividade_Acao> dataSet;

    private Context ctx;
    private Usuario user;
    private Atividade_Pda Audit;

    /**
     * The chart's span; every bar's position and width is measured from FirstDT_INICIAL against
     * the days up to LastDT_FINAL.
     */
    private String FirstDT_INICIAL;
    private String LastDT_FINAL;


    /**
     * An inner, non-static class, so it can read the adapter's span dates, ctx and clickListener.
     */
    public class ViewHolder_M extends androidx.recyclerview.widget.RecyclerView.ViewHolder
            implements View.OnClickListener  {

        private Atividade_Acao row_data;
        private Pessoa_Processo pessoa;
        /**
         * These values are filled by setRuleDates and read by onBindViewHolder: the bar's start
         * fraction, its width fraction and the progress that is drawn.
         */
        private Double fl_guideline_position = 0.0;
        private Double fl_progress_limit_position = 0.0;
        private Double db_percent_progress = 0.0;
        /**
         * 0 when progress is at least 100; 2 when today is past the paced date; 3 when today is
         * past DT_FINAL or DT_LIMITE; otherwise 1.
         */
        private int status_task = 1;
        private int total_days = 0;

        LinearLayout ll_row_item_gantt;

        LinearLayout gantt_item;

        private ConstraintLayout ConstraintLayout_gantt_bar;
        Guideline guideline_gantt;
        TextProgressBarNoPercent progress_limit;
        private TextView txt_task_name;

        public ViewHolder_M(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            ll_row_item_gantt = itemView.findViewById(R.id.ll_row_item_gantt);

            gantt_item = itemView.findViewById(R.id.gantt_item);

            ConstraintLayout_gantt_bar = itemView.findViewById(R.id.ConstraintLayout_gantt_bar);
            guideline_gantt = itemView.findViewById(R.id.guideline_gantt);
            progress_limit = itemView.findViewById(R.id.progress_limit);
            txt_task_name = itemView.findViewById(R.id.txt_task_name);

        }

        /**
         * Turns dates into fractions of the chart span from FirstDT_INICIAL to LastDT_FINAL.
         * Example: a 100-day span, with a task starting 20 days in and lasting 5 days, gives
         * guideline 0.2 and width 0.05, raised to the 0.1 minimum. A zero-day span is measured
         * as one day.
         */
        private void setRuleDates() {

            total_days = (int)DateUtil.calculateDays(FirstDT_INICIAL, LastDT_FINAL);
            if (total_days == 0) { total_days = 1; }

            // This parse is outside the try, so text that is not a number throws out of binding.
            db_percent_progress = Double.parseDouble(row_data.VL_PERCENTUAL);

            int vl_minusdays = 0;
            try {
                // Days of elapsed work implied by progress, scaled on the task's own length.
                // Example: 30% of a 100-day task gives 30, and 30 days after DT_INICIAL becomes
                // vl_DT_Moving.
                vl_minusdays = (int) ((db_percent_progress
                        * DateUtil.calculateDays(row_data.DT_INICIAL, row_data.DT_FINAL)) / 100);

            } catch (Exception ex) {
                // If the task length can't be computed, the paced date falls back to DT_INICIAL
                // itself.
                vl_minusdays = 0;
            }

            // The date the task would have reached if work kept pace with the calendar; once today
            // passes it, progress is lagging.
            String vl_DT_Moving = DateUtil.addDaysSys(row_data.DT_INICIAL, vl_minusdays);


            int vl_days_until_task = (int) DateUtil.calculateDays(FirstDT_INICIAL, row_data.DT_INICIAL);
            int vl_days_dur_task = (int) DateUtil.calculateDays(row_data.DT_INICIAL, row_data.DT_FINAL);

            // The *100 and /100 cancel, leaving a plain fraction. Nothing clamps it, so a task
            // starting before FirstDT_INICIAL gives a negative value.
            double vl_pos_germ = (vl_days_until_task * 100.0 / total_days) / 100;
            double vl_dur_germ = (vl_days_dur_task * 100.0 / total_days) / 100;

            // Keeps each bar at least a tenth of the chart wide, even for a zero-day task.
            if(vl_dur_germ<0.1) { vl_dur_germ = 0.1; }

            fl_guideline_position = vl_pos_germ;
            fl_progress_limit_position = vl_dur_germ;

            // The checks below run in order, and each later match overwrites the earlier status.
            status_task = 1;

            if(db_percent_progress >= 100) {
                status_task = 0;
            } else {

                // Verifica se a data do sistema supera a data final
                if (DateUtil.isDate1GreaterThenDate2(DateUtil.getStrSysDate(), row_data.DT_FINAL, "yyyy-MM-dd")) {
                    if(db_percent_progress < 100.0) {
                        status_task = 3;
                    } else {
                        status_task = 0;
                    }
                } else {
                    if (db_percent_progress >= 100.0) {
                        status_task = 0;
                    }
                }

                // This overwrites the DT_FINAL result. With progress under 100, the paced date
                // falls on or before DT_FINAL, so a task past DT_FINAL is at 2 at this point.
                if (DateUtil.isDate1GreaterThenDate2(DateUtil.getStrSysDate(), vl_DT_Moving, "yyyy-MM-dd")) {
                    status_task = 2;
                }

                // Verifica se a data do sistema supera a data limite
                if(DateUtil.isDate1GreaterThenDate2(DateUtil.getStrSysDate(), row_data.DT_LIMITE, "yyyy-MM-dd") &&
                   db_percent_progress < 100.0) {
                    // Past DT_LIMITE with work unfinished, the bar is filled to 100 so the danger
                    // style covers its full width. The text still shows the real percentage,
                    // because onBindViewHolder parses VL_PERCENTUAL again.
                    status_task = 3;
                    db_percent_progress = 100.0;
                }

            }

        }

        private void setRuleDatesBkp() {

            int total_days = (int) DateUtil.calculateDays(FirstDT_INICIAL, LastDT_FINAL);

            int vl_days_until_task = (int) DateUtil.calculateDays(FirstDT_INICIAL, row_data.DT_INICIAL);
            int vl_days_dur_task = (int) DateUtil.calculateDays(row_data.DT_INICIAL, row_data.DT_FINAL);

            double vl_pos_germ = (vl_days_until_task * 100.0 / total_days) / 100;
            double vl_dur_germ = (vl_days_dur_task * 100.0 / total_days) / 100;

            if(vl_dur_germ<0.1) { vl_dur_germ = 0.1; }

            fl_guideline_position = vl_pos_germ;
            fl_progress_limit_position = vl_dur_germ;

            db_percent_progress = Double.parseDouble(row_data.VL_PERCENTUAL);

            // Verifica se a data do sistema supera a data final
            status_task = 1;
            if (DateUtil.isDate1GreaterThenDate2(DateUtil.getStrSysDate(), row_data.DT_FINAL, "yyyy-MM-dd") &&
                db_percent_progress < 100.0) {
                    status_task = 2;
            }

            // Verifica se a data do sistema supera a data limite
            if(DateUtil.isDate1GreaterThenDate2(DateUtil.getStrSysDate(), row_data.DT_LIMITE, "yyyy-MM-dd") &&
               db_percent_progress < 100.0) {
                status_task = 3;
                db_percent_progress = 100.0;
            }

        }

        @Override
        public void onClick(View v) {
            // Plays the pump animation, then passes the holder's adapter position to the shared
            // listener.
            Utility.playAnimation(ctx, v, R.anim.pump_bottom, 400);
            clickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    /**
     * DT_INICIAL and DT_FINAL set the chart span that every row is scaled against.
     */
    public row_item_gantt(Context ctx, Atividade_Pda Audit, Usuario user, ArrayList<Atividade_Acao> data,
                          String DT_INICIAL, String DT_FINAL) {
        this.ctx = ctx;
        this.Audit = Audit;
        this.user = user;
        this.dataSet = data;
        this.FirstDT_INICIAL = DT_INICIAL;
        this.LastDT_FINAL = DT_FINAL;
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                                   int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_gantt, parent, false);

        row_item_gantt.ViewHolder_M myViewHolder = new row_item_gantt.ViewHolder_M(v);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int listPosition) {

        row_item_gantt.ViewHolder_M holderM = (row_item_gantt.ViewHolder_M)holder;
        // This holder is not reused, so constraints and tints changed here stay with this row.
        holderM.setIsRecyclable(false);
        holderM.row_data = dataSet.get(listPosition);

        holderM.pessoa = Pessoa_Processo.getPessoa_Perfil(ctx, holderM.row_data.CD_EMPRESA, holderM.row_data.CD_PESSOA);

        // Must run before the layout code below, which reads the fractions, progress and status it
        // sets.
        holderM.setRuleDates();

        holderM.txt_task_name.setText(holderM.row_data.DC_ACAO);

        // guidePercent is a fraction of the parent's width; for example 0.2 places the guideline a
        // fifth of the way across.
        ConstraintLayout.LayoutParams lpGantt = (ConstraintLayout.LayoutParams) holderM.guideline_gantt.getLayoutParams();
        lpGantt.guidePercent = holderM.fl_guideline_position.floatValue();

        holderM.guideline_gantt.setLayoutParams(lpGantt);

        // Clones the bar layout's current constraints and changes only progress_limit's percent
        // width before writing them back.
        ConstraintSet set = new ConstraintSet();

        set.clone(holderM.ConstraintLayout_gantt_bar);

        set.constrainPercentWidth(holderM.progress_limit.getId(),
                holderM.fl_progress_limit_position.floatValue());
        set.applyTo(holderM.ConstraintLayout_gantt_bar);

        // The drawn progress may be the raised 100, while the text shows the row's own percentage,
        // truncated.
        holderM.progress_limit.setProgress(holderM.db_percent_progress.intValue());
        holderM.progress_limit.setText(String.format(Locale.getDefault(), "%d", (int)Double.parseDouble(holderM.row_data.VL_PERCENTUAL)));

        // Status 2 uses the warning style, status 3 the danger style, and 0 or 1 the normal style.
        // Below 20 percent the bar is tinted with a start colour, and mutate keeps that tint on
        // this drawable alone.
        if(holderM.status_task==2) {
            holderM.progress_limit.setProgressDrawable(ctx.getResources().getDrawable(R.drawable.gantt_progressbar_style_warning));
            if(holderM.db_percent_progress < 20) {
                DrawableCompat.setTint(DrawableCompat.wrap(holderM.progress_limit.getProgressDrawable()).mutate(),
                        ctx.getResources().getColor(R.color.colorGanttStartYellow));
            }

        } else if(holderM.status_task==3) {

            holderM.progress_limit.setProgressDrawable(ctx.getResources().getDrawable(R.drawable.gantt_progressbar_style_danger));
            if(holderM.db_percent_progress < 20) {
                DrawableCompat.setTint(DrawableCompat.wrap(holderM.progress_limit.getProgressDrawable()).mutate(),
                        ctx.getResources().getColor(R.color.colorGanttStartRed));
            }

        } else {
            holderM.progress_limit.setProgressDrawable(ctx.getResources().getDrawable(R.drawable.gantt_progressbar_style_normal));
        }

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
    public void setOnItemClickListener(row_item_gantt.ClickListener clickListener) {
        row_item_gantt.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);

    }

}
