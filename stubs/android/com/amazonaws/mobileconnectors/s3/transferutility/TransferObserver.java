// Stand-in for the AWS SDK's TransferObserver (S3 can't be reached from this host): the state of one
// upload, told to its listener on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {

    private final int id;
    private final String absoluteFilePath;
    private volatile TransferState state = TransferState.WAITING;
    private TransferListener listener;

    TransferObserver(int id, String absoluteFilePath) {
        this.id = id;
        this.absoluteFilePath = absoluteFilePath;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    public String getAbsoluteFilePath() {
        return absoluteFilePath;
    }

    public TransferState getState() {
        return state;
    }

    void changeState(TransferState state) {
        this.state = state;
        if (listener != null) listener.onStateChanged(id, state);
    }

    void changeProgress(long bytesCurrent, long bytesTotal) {
        if (listener != null) listener.onProgressChanged(id, bytesCurrent, bytesTotal);
    }

    void fail(Exception ex) {
        if (listener != null) listener.onError(id, ex);
        changeState(TransferState.FAILED);
    }
}
