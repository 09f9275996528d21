// Stand-in for the AWS SDK's BasicAWSCredentials (S3 can't be reached from this host): the key
// pair, kept as given.
package com.amazonaws.auth;

public class BasicAWSCredentials {

    private final String accessKey;
    private final String secretKey;

    public BasicAWSCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }
}
