// Stand-in for the emoji reaction library's EmojiLikeView: small replacement written from its callers
// in this project (plano_acao/row_item_plano, row_item_post), which only look it up.
package com.seldevik.jhix.emojilike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class EmojiLikeView extends View {

    public EmojiLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
