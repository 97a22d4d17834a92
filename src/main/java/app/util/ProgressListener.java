/*
 * Callbacks for a tracked operation: completion with a data size, an error code, or progress.
 */
package app.util;

public interface ProgressListener {
    void onSuccess(int dataSize);

    void onError(int errorCode);

    void onProgress(int progress);
}
