// Stand-in for PhotoView, which is not served: an ImageView that layouts hold; PhotoViewAttacher
// gives it zoom and pan.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
