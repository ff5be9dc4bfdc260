package ui.pager.transform.effect;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Depth effect for a ViewPager: the page moving out to the left slides away as usual, while the
 * page on the right stays in place underneath, fading in and growing from 75% to full size as it
 * comes to the centre.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen on either side.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The centre page, or the one leaving to the left: the default slide.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page on the right: hold it in place against the slide, fade and shrink it.
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
