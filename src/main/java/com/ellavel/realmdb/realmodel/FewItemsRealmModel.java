/*
 * One Realm row describing an item: its name, quantity, weight, length, width and height, a photo,
 * and pickup and drop instructions. It also holds carry-to-flight and po values, and full and
 * short pickup and drop addresses with their coordinates. Every column is a private field reached
 * through a getter and setter pair, which Realm serves from the database once the object is
 * managed. item_id is the primary key and, unlike the other columns, has only a getter.
 */
package com.ellavel.realmdb.realmodel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One row of the few-items list, keyed by item_id. Callers read it both as properties
 * (item_name) and through getters (getItem_name()), so it is a Java bean.
 */
public class FewItemsRealmModel extends RealmObject {

    /**
     * Primary key: copyToRealm throws on an item_id already stored, while copyToRealmOrUpdate
     * overwrites that row. Nothing in this class sets it, so an instance built with new keeps 0.
     */
    @PrimaryKey
    private int item_id;
    private String item_name;
    /**
     * Quantity is a String, so any text, empty or null, is stored as given; a reader must parse it
     * and handle a failure.
     */
    private String item_quantity;
    private String item_weight;
    /**
     * The size columns, like the weight, are plain text with no unit attached, so "96" and "96.0"
     * are different stored values.
     */
    private String item_length;
    private String item_width;
    private String item_height;
    /**
     * The image URI and image name are separate columns; nothing here keeps them consistent with
     * each other.
     */
    private String item_image_uri;
    private String item_image_name;
    private String item_pickup_instructions;
    private String item_drop_instructions;
    private String item_carry_to_flight;
    private String item_po;
    private String pick_address;
    private String drop_address;
    /**
     * The short addresses sit beside pick_address and drop_address; setting one never updates the
     * other.
     */
    private String pick_short_address;
    private String drop_short_address;
    private String pickup_lat;
    private String pickup_lng;
    private String drop_lat;
    private String drop_lng;

    /**
     * On a managed object each getter reads the current database value and may only be used on the
     * thread whose Realm returned the object.
     */
    public int getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    /**
     * On a managed object every setter here must run inside a Realm write transaction, or Realm
     * throws; on an unmanaged one it only changes the field.
     */
    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_quantity() {
        return item_quantity;
    }

    public void setItem_quantity(String item_quantity) {
        this.item_quantity = item_quantity;
    }

    public String getItem_weight() {
        return item_weight;
    }

    public void setItem_weight(String item_weight) {
        this.item_weight = item_weight;
    }

    public String getItem_length() {
        return item_length;
    }

    public void setItem_length(String item_length) {
        this.item_length = item_length;
    }

    public String getItem_width() {
        return item_width;
    }

    public void setItem_width(String item_width) {
        this.item_width = item_width;
    }

    public String getItem_height() {
        return item_height;
    }

    public void setItem_height(String item_height) {
        this.item_height = item_height;
    }

    public String getItem_image_uri() {
        return item_image_uri;
    }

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

    public String getItem_carry_to_flight() {
        return item_carry_to_flight;
    }

    public void setItem_carry_to_flight(String item_carry_to_flight) {
        this.item_carry_to_flight = item_carry_to_flight;
    }

    public String getItem_po() {
        return item_po;
    }

    public void setItem_po(String item_po) {
        this.item_po = item_po;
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
}
