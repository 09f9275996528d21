// Stand-in for the AWS SDK's TransferState (S3 can't be reached from this host).
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING, IN_PROGRESS, COMPLETED, FAILED
}
