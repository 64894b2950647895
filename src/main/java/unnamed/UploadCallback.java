/*
 * Events of a batch image upload; UploadManager posts them all on the main thread, ending with
 * onFinish.
 */
package unnamed;

import java.util.ArrayList;

public abstract class UploadCallback {

    public abstract void onSuccess(ArrayList<String> images);

    public abstract void onProgress(int currUpload, int index, int totalSize);

    public abstract void onError(String msg);

    public abstract void onFinish();
}
