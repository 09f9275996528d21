// Stand-in for Urban Airship's NamedUser (Airship can't run on this host): the id, in memory.
package com.urbanairship.push;

public class NamedUser {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
