package com.ellavel.user.Chat.model;

/**
 * One chat row, with fields mirroring the columns of the chats table.
 */
public class ChatPojo {
    //private variables
    int _id;
    private String message, time, type, status,Rideid,timecheck;

    public String getTimecheck() {
        return timecheck;
    }

    public void setTimecheck(String timecheck) {
        this.timecheck = timecheck;
    }


    // Empty constructor
    public ChatPojo() {

    }
    // constructor
    public ChatPojo(int id, String message, String time, String type, String status, String rid) {
        this._id = id;
        this.message = message;
        this.time = time;
        this.type = type;
        this.status = status;
        this.Rideid = rid;
    }

    // constructor without Id for Sql
    public ChatPojo(String message, String type, String time, String status,String timecheck,  String rid) {
        this.message = message;
        this.type = type;
        this.time = time;
        this.status = status;
        this.timecheck = timecheck;
        this.Rideid = rid;
    }


    public String getRideid() {
        return Rideid;
    }

    public void setRideid(String rid) {
        this.Rideid = rid;
    }


    // Setter and Getter Method
    public int getID() {
        return this._id;
    }

    public void setID(int id) {
        this._id = id;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;

    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String Time) {
        this.time = Time;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


}
