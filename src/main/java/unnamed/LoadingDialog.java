/*
 * Supplies the dialog that LoadingCallback shows during a request; a null return shows none.
 */
package unnamed;

import android.app.Dialog;

public interface LoadingDialog {

    Dialog getDialog();
}
