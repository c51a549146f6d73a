/*
 * Plain holder for one order-taking record: an id, the sending number, the message text and the
 * receive time as a string; OrderRecordAdapter reads sender, receive_date and content to fill its
 * two list rows.
 */
package com.lanrotro.alarmremind.alarm;

/**
 * 接单记录
 */
public class OrderItem {
    private int id;
    private String sender;
    private String content;
    private String receive_date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReceive_date() {
        return receive_date;
    }

    public void setReceive_date(String receive_date) {
        this.receive_date = receive_date;
    }
}
