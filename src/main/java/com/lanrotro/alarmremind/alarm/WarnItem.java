package com.lanrotro.alarmremind.alarm;

/**
 * 告警记录，字段顺序同 tb_alert_record 的查询列：
 * a id，b 内容，c 发信号码，d 告警级别，e 分类id，f 接收时间，g 接单时间，h 清除时间，
 * i 状态（0未接单，1接单短信已发送，2已送达，3发送失败，4已清除），j 呼出号码，k 超时提醒状态
 */
public class WarnItem {
    public int a;
    public String b;
    public String c;
    public int d;
    public int e;
    public String f;
    public String g;
    public String h;
    public int i;
    public String j;
    public int k;

    public int getId() {
        return a;
    }

    public void setId(int id) {
        a = id;
    }

    public int getMessId() {
        return a;
    }

    public void setMessId(int messId) {
        a = messId;
    }

    public String getTitle() {
        return b;
    }

    public void setTitle(String title) {
        b = title;
    }

    public void setContent(String content) {
        b = content;
    }

    public String getSender() {
        return c;
    }

    public void setSender(String sender) {
        c = sender;
    }

    public int getWarn_level() {
        return d;
    }

    public void setWarn_level(int warn_level) {
        d = warn_level;
    }

    public int getClassifyId() {
        return e;
    }

    public void setClassifyId(int classifyId) {
        e = classifyId;
    }

    public void setClassifyid(int classifyid) {
        e = classifyid;
    }

    public String getReceiveDate() {
        return f;
    }

    public void setReceiveDate(String receiveDate) {
        f = receiveDate;
    }

    public String getReceive_date() {
        return f;
    }

    public void setReceive_date(String receive_date) {
        f = receive_date;
    }

    public String getDeal_date() {
        return g;
    }

    public void setDeal_date(String deal_date) {
        g = deal_date;
    }

    public void setDealDate(String dealDate) {
        g = dealDate;
    }

    public String getClear_date() {
        return h;
    }

    public void setClear_date(String clear_date) {
        h = clear_date;
    }

    public void setClearDate(String clearDate) {
        h = clearDate;
    }

    public int getStatus() {
        return i;
    }

    public void setStatus(int status) {
        i = status;
    }

    public String getCall_phone() {
        return j;
    }

    public void setCall_phone(String call_phone) {
        j = call_phone;
    }

    public int getOvertime_remind_status() {
        return k;
    }

    public void setOvertime_remind_status(int overtime_remind_status) {
        k = overtime_remind_status;
    }
}
