/*
 * Shows the dialog supplied by LoadingDialog when a request starts and dismisses it on completion
 * or error.
 */
package unnamed;

import android.app.Dialog;

import com.zhouyou.http.exception.ApiException;

public abstract class LoadingCallback<T> extends RawCallback<T> {

    private final LoadingDialog loadingDialog;
    private Dialog dialog;

    public LoadingCallback(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onStart() {
        // Fetched once and reused across starts; a null provider or a null dialog means nothing is
        // shown.
        if (dialog == null && loadingDialog != null)
            dialog = loadingDialog.getDialog();
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    @Override
    public void onCompleted() {
        dismissDialog();
    }

    @Override
    public void onError(ApiException e) {
        dismissDialog();
    }

    private void dismissDialog() {
        // A dialog that is already hidden is left alone.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
