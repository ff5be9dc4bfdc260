/*
 * A GridView whose measured height is not capped by its parent, so the grid takes the full height
 * of all its rows.
 */
package in.gov.daltafen.cscapp.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView
{
    public CustomGridView(Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    /**
    ** expand GridView beyond parent bound
    */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
        // bits carry the mode; with AT_MOST the grid may grow as tall as its content needs.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
