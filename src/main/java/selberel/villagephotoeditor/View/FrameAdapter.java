package selberel.villagephotoeditor.View;

import android.content.Context;

import java.util.ArrayList;

/**
 * Shows the border thumbnails, as ThumbnailAdapter2 does for the other panels.
 */
public class FrameAdapter extends ThumbnailAdapter2 {
    public FrameAdapter(Context context, ArrayList<FrameItem2> items) {
        super(context, items);
    }
}
