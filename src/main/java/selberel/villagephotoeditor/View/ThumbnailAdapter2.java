/*
 * Adapts any list of ThumbnailItem2 or its subclasses for a panel. The count and items come
 * straight from the list, and each row's id is its position, so a click's position or id indexes
 * back into the same list.
 */
package selberel.villagephotoeditor.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows each item's thumbnail in a panel list; the list's position indexes the same items.
 */
public class ThumbnailAdapter2 extends BaseAdapter {
    private final Context context;
    private final List<? extends ThumbnailItem2> items;

    public ThumbnailAdapter2(Context context, List<? extends ThumbnailItem2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ThumbnailItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled ImageView is reused; any other recycled view is replaced by a new one.
        ImageView thumb = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        thumb.setPadding(4, 0, 4, 0);
        thumb.setImageResource(items.get(position).getThumbResId());
        return thumb;
    }
}
