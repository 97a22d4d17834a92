/*
 * Plain Dialog subclass whose only addition is passing the theme through.
 */
package dict.app.common;

import android.app.Dialog;
import android.content.Context;

public class TranslucentDialog extends Dialog {

    public TranslucentDialog(Context context, int theme) {
        super(context, theme);
    }
}
