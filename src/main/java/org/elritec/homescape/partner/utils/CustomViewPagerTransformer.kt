/*
 * Shrinks and fades ViewPager pages by their distance from the centre, and makes pages more than
 * one page width away fully transparent.
 */
package org.elritec.homescape.partner.utils

import android.view.View
import androidx.viewpager.widget.ViewPager

class CustomViewPagerTransformer(): ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        if (position < -1) {
            page.alpha = 0f
        } else if (position <= 1) {
            // Both values are floored, at 0.65 for scale and 0.3 for alpha. For example, position
            // 0.2 gives scale 0.8 and alpha 0.8, while position 0.5 gives scale 0.65, the floor,
            // and alpha 0.5.
            page.scaleX = Math.max(0.65f, 1 - Math.abs(position))
            page.scaleY = Math.max(0.65f, 1 - Math.abs(position))
            page.alpha = Math.max(0.3f, 1 - Math.abs(position))
        } else {
            page.alpha = 0f
        }
    }
}
