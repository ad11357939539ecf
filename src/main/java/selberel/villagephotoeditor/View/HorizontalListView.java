package selberel.villagephotoeditor.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The panels' sideways scrolling list of thumbnails, with item clicks.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
