// Stand-in for the AWS SDK's Region (S3 can't be reached from this host).
package com.amazonaws.regions;

public class Region {

    private final String name;

    private Region(String name) {
        this.name = name;
    }

    public static Region getRegion(Regions region) {
        return new Region(region.getName());
    }
}
