// Stand-in for the segmented button library's SegmentedButtonGroup: small replacement written from its
// callers in this project (fragment/dialog_observacao, frag_pessoa_edit, frag_setting).
package com.seldevik.jhix.segmentedbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of options: each child view (a Button in the layouts) is one option, by index. The first
 * option starts selected; the selected one is filled, the others are light.
 */
public class SegmentedButtonGroup extends LinearLayout {

    private static final int SELECTED_COLOR = Color.rgb(48, 63, 159);
    private static final int UNSELECTED_COLOR = Color.rgb(224, 224, 224);

    private OnClickedButtonListener onClickedButtonListener;
    private int position = 0;

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnClickedButtonListener {
        void onClickedButton(int position);
    }

    public void setOnClickedButtonListener(OnClickedButtonListener listener) {
        onClickedButtonListener = listener;
    }

    /** Selects an option without calling the listener: callers set their own index with it. */
    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) showState(getChildAt(i), i == position);
    }

    /** A click on a child selects it and reports its index. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> {
            int index = indexOfChild(v);
            setPosition(index);
            if (onClickedButtonListener != null) onClickedButtonListener.onClickedButton(index);
        });
        showState(child, indexOfChild(child) == position);
    }

    private void showState(View child, boolean selected) {
        child.setSelected(selected);
        RoundHelper.makeRound(child, selected ? SELECTED_COLOR : UNSELECTED_COLOR,
                (int) (4 * getResources().getDisplayMetrics().density), 0);
        if (child instanceof TextView) ((TextView) child).setTextColor(selected ? Color.WHITE : Color.BLACK);
    }
}
