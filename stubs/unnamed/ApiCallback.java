/*
 * Stand-in for the attribution and word-of-mouth service, which cannot be had here. It answers
 * with what was recorded on this device: no conversion hit and no invitee, unless a test records
 * one itself.
 */
package unnamed;

public interface ApiCallback<T> {
    void success(T response);

    void error(Throwable e);
}
