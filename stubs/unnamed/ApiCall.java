/*
 * Stand-in for the attribution and word-of-mouth service, which cannot be had here. It answers
 * with what was recorded on this device: no conversion hit and no invitee, unless a test records
 * one itself.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * One request to the service; its answer arrives later on the main thread.
 */
public class ApiCall<T> {

    interface Request<T> {
        T execute() throws Exception;
    }

    private final Request<T> mRequest;

    ApiCall(Request<T> request) {
        mRequest = request;
    }

    public void enqueue(final ApiCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T response;
                try {
                    response = mRequest.execute();
                } catch (Exception e) {
                    callback.error(e);
                    return;
                }
                callback.success(response);
            }
        });
    }
}
