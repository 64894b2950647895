/*
 * Callbacks for a download: start, progress as current and total sizes plus a done flag, the saved
 * file path, or an ApiException.
 */
package unnamed;

import com.zhouyou.http.exception.ApiException;

public abstract class DownloadProgressListener<T> {

    public abstract void onStart();

    public abstract void onProgress(long currentSize, long totalSize, boolean done);

    public abstract void onSuccess(String filePath);

    public abstract void onError(ApiException e);
}
