// Stand-in for the AWS SDK's AmazonS3Client (S3 can't be reached from this host): credentials and
// region, kept for TransferUtility's stand-in, which stores uploads in a local folder.
package com.amazonaws.services.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;

public class AmazonS3Client {

    private final BasicAWSCredentials credentials;
    private Region region;

    public AmazonS3Client(BasicAWSCredentials credentials) {
        this.credentials = credentials;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
