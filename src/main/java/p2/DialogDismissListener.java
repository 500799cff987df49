package p2;

import android.app.Dialog;
import android.view.View;

/** Closes a dialog. */
public class DialogDismissListener implements View.OnClickListener {
    private final Dialog dialog;
    private final int code;

    public DialogDismissListener(Dialog dialog, int code) {
        this.dialog = dialog;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
