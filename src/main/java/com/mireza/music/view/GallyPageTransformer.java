/*
 * Gives ViewPager pages a gallery look: pages away from the center shrink and turn around the Y
 * axis.
 */
package com.mireza.music.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class GallyPageTransformer implements ViewPager.PageTransformer {

    // 越接近于1,放大效果越不明显.
    private static final float min_scale = 0.85f;


    @Override
    public void transformPage(View page, float position) {
        // Example: at position 0.1 the scale is max(0.85, 0.9) = 0.9 and the rotation is 2
        // degrees. At 0.5 and beyond, the scale stays at 0.85.
        float scaleFactor = Math.max(min_scale, 1 - Math.abs(position));
        float rotate = 20 * Math.abs(position);

        // Pages past the left edge are left as they are, keeping the scale and rotation from their
        // last visible position.
        if (position < -1) {     // [-Infinity,-1)
            // 这页滑出屏幕了
        } else if (position < 0) {    //[-1,0)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(rotate);
        } else if (position >= 0 && position < 1) {   // [0,1)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(-rotate);
        } else if (position >= 1) {  // [1,+Infinity]
            // 在右边滑出屏幕
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(-rotate);
        }
    }
}
