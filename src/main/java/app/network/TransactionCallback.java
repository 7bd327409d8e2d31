/*
 * Hooks that TransactionTask calls around running execute on a background thread.
 */
package app.network;

public interface TransactionCallback {

    void closeProgress();
    void execute() throws Exception;
    void onError();
    void onTaskStart();
    void onSuccess();
}
