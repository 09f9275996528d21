package com.ellavel.realmdb.realmodel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One push message already handled: its time_stamp is the key, stored with its action.
 */
public class DoubleEmitRealmModel extends RealmObject {

    @PrimaryKey
    private int time_stamp;
    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
