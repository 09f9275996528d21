// Stand-in for the AWS SDK's CannedAccessControlList (S3 can't be reached from this host).
package com.amazonaws.services.s3.model;

public enum CannedAccessControlList {
    PublicRead
}
