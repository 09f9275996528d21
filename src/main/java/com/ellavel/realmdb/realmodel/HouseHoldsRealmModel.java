/*
 * Realm row keyed by item_id that holds a photo, pickup and drop instructions, po and
 * carry-to-flight values, full and short pickup and drop addresses with coordinates, and a
 * balloons value. It shares the location columns of FewItemsRealmModel but has none of its name,
 * quantity, weight or size columns. Each column is read and written through its own getter and
 * setter; item_id has only a getter.
 */
package com.ellavel.realmdb.realmodel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One room of the households list, keyed by item_id. Callers read it both as properties
 * (balloons) and through getters (getBalloons()), so it is a Java bean.
 */
public class HouseHoldsRealmModel extends RealmObject {

    /**
     * Primary key with no setter here, so an instance made with new keeps 0; copyToRealm throws on
     * a key already stored, copyToRealmOrUpdate replaces that row.
     */
    @PrimaryKey
    private int item_id;
    private String item_image_uri;
    private String item_image_name;
    private String item_pickup_instructions;
    private String item_drop_instructions;
    private String item_po;
    private String item_carry_to_flight;
    /**
     * Full and short addresses are independent columns; changing one leaves the other as it was.
     */
    private String pick_address;
    private String drop_address;
    private String pick_short_address;
    private String drop_short_address;
    /**
     * Coordinates are stored as text and must be parsed before use; a column never set reads as
     * null.
     */
    private String pickup_lat;
    private String pickup_lng;
    private String drop_lat;
    private String drop_lng;
    /**
     * balloons is text, not a count; its getter returns whatever string was last stored, or null.
     */
    private String balloons;

    /**
     * Getters on a managed object read the database value at call time and only work on the thread
     * that owns its Realm.
     */
    public int getItem_id() {
        return item_id;
    }

    public String getItem_image_uri() {
        return item_image_uri;
    }

    /**
     * Setters on a managed object need an open write transaction, otherwise Realm throws.
     */
    public void setItem_image_uri(String item_image_uri) {
        this.item_image_uri = item_image_uri;
    }

    public String getItem_image_name() {
        return item_image_name;
    }

    public void setItem_image_name(String item_image_name) {
        this.item_image_name = item_image_name;
    }

    public String getItem_pickup_instructions() {
        return item_pickup_instructions;
    }

    public void setItem_pickup_instructions(String item_pickup_instructions) {
        this.item_pickup_instructions = item_pickup_instructions;
    }

    public String getItem_drop_instructions() {
        return item_drop_instructions;
    }

    public void setItem_drop_instructions(String item_drop_instructions) {
        this.item_drop_instructions = item_drop_instructions;
    }

    public String getItem_po() {
        return item_po;
    }

    public void setItem_po(String item_po) {
        this.item_po = item_po;
    }

    public String getItem_carry_to_flight() {
        return item_carry_to_flight;
    }

    public void setItem_carry_to_flight(String item_carry_to_flight) {
        this.item_carry_to_flight = item_carry_to_flight;
    }

    public String getPick_address() {
        return pick_address;
    }

    public void setPick_address(String pick_address) {
        this.pick_address = pick_address;
    }

    public String getDrop_address() {
        return drop_address;
    }

    public void setDrop_address(String drop_address) {
        this.drop_address = drop_address;
    }

    public String getPick_short_address() {
        return pick_short_address;
    }

    public void setPick_short_address(String pick_short_address) {
        this.pick_short_address = pick_short_address;
    }

    public String getDrop_short_address() {
        return drop_short_address;
    }

    public void setDrop_short_address(String drop_short_address) {
        this.drop_short_address = drop_short_address;
    }

    public String getPickup_lat() {
        return pickup_lat;
    }

    public void setPickup_lat(String pickup_lat) {
        this.pickup_lat = pickup_lat;
    }

    public String getPickup_lng() {
        return pickup_lng;
    }

    public void setPickup_lng(String pickup_lng) {
        this.pickup_lng = pickup_lng;
    }

    public String getDrop_lat() {
        return drop_lat;
    }

    public void setDrop_lat(String drop_lat) {
        this.drop_lat = drop_lat;
    }

    public String getDrop_lng() {
        return drop_lng;
    }

    public void setDrop_lng(String drop_lng) {
        this.drop_lng = drop_lng;
    }

    public String getBalloons() {
        return balloons;
    }

    public void setBalloons(String balloons) {
        this.balloons = balloons;
    }
}
