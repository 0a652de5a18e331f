// Stand-in for the photo view library's PhotoView: small replacement written from its caller in this
// project (act_ativi_galery_to), which uses only ImageView members.
package com.seldevik.jhix.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
