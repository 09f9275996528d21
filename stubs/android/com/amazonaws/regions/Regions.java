// Stand-in for the AWS SDK's Regions (S3 can't be reached from this host).
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1("us-east-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }
}
