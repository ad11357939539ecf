package selberel.villagephotoeditor.View;

import android.app.AlertDialog;
import android.content.Context;

import selberel.villagephotoeditor.R;

/**
 * Tells the user that an ad is loading; the editor shows it for the moment before an interstitial.
 */
public class AdLoadingDialog extends AlertDialog {
    public AdLoadingDialog(Context context, int theme) {
        super(context, theme);
        setMessage(context.getString(R.string.ad_loading));
    }
}
