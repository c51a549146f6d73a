/*
 * Mutable record for one alert row with public fields, where several pairs of accessors read or
 * write the same field under two names, such as getId and getMessId or setReceiveDate and
 * setReceive_date, so callers using either naming end up on one value.
 */
package com.lanrotro.alarmremind.alarm;

/**
 * 告警记录，字段顺序同 tb_alert_record 的查询列；
 * status 状态：0未接单，1接单短信已发送，2已送达，3发送失败，4已清除
 */
public class WarnItem {
    public int id;
    public String content;
    public String sender;
    public int warnLevel;
    public int classifyId;
    public String receiveDate;
    public String dealDate;
    public String clearDate;
    /**
     * Any int is accepted here; the meaning of 0 to 4 comes only from the class comment.
     */
    public int status;
    public String callPhone;
    public int overtimeRemindStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Alias of getId: both pairs read and write the same id field.
     */
    public int getMessId() {
        return id;
    }

    public void setMessId(int messId) {
        id = messId;
    }

    /**
     * Title and content share one field, so setTitle overwrites whatever setContent stored, and
     * getTitle is the only way to read it.
     */
    public String getTitle() {
        return content;
    }

    public void setTitle(String title) {
        content = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getWarn_level() {
        return warnLevel;
    }

    public void setWarn_level(int warn_level) {
        warnLevel = warn_level;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    /**
     * Same effect as setClassifyId; the two names differ only in letter case.
     */
    public void setClassifyid(int classifyid) {
        classifyId = classifyid;
    }

    public String getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        this.receiveDate = receiveDate;
    }

    /**
     * Reads the same receiveDate field as getReceiveDate.
     */
    public String getReceive_date() {
        return receiveDate;
    }

    public void setReceive_date(String receive_date) {
        receiveDate = receive_date;
    }

    /**
     * dealDate has this one getter and two setters, all on the same field.
     */
    public String getDeal_date() {
        return dealDate;
    }

    public void setDeal_date(String deal_date) {
        dealDate = deal_date;
    }

    public void setDealDate(String dealDate) {
        this.dealDate = dealDate;
    }

    /**
     * clearDate likewise has one getter and two setters writing the same field.
     */
    public String getClear_date() {
        return clearDate;
    }

    public void setClear_date(String clear_date) {
        clearDate = clear_date;
    }

    public void setClearDate(String clearDate) {
        this.clearDate = clearDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCall_phone() {
        return callPhone;
    }

    public void setCall_phone(String call_phone) {
        callPhone = call_phone;
    }

    public int getOvertime_remind_status() {
        return overtimeRemindStatus;
    }

    public void setOvertime_remind_status(int overtime_remind_status) {
        overtimeRemindStatus = overtime_remind_status;
    }
}
