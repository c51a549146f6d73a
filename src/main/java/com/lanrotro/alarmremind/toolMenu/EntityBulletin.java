/*
 * Plain data holder for one bulletin-board notice: title, content, publisher, date, organisation
 * code, publishing role, device signature and extra info. The setters trim whitespace from string
 * values and keep null as null, while the full constructor stores its arguments as given.
 */
package com.lanrotro.alarmremind.toolMenu;

import java.util.Date;

/**公告栏的实体类*/

public class EntityBulletin {

    private Integer id;
    private String title;   //标题

    private Date date;  //日期

    private String publisher;       //发布者姓名
    private String content;     //公告内容
    private String orgCode;     //发布机构码
    /**
     * The value "sys" is what the detail list adapter checks to colour a title dark blue; any
     * other role gets black.
     */
    private String role;        //发布角色，sys代表开发者
    /**
     * Compared with the viewing device's signature to decide whether the edit and delete icons
     * appear.
     */
    private String devSign;     //发布设备签名
    private String otherInfo;   //其他信息

    /**
     * Arguments are stored untrimmed, unlike the setters; note that content comes before date in
     * the parameter order.
     */
    public EntityBulletin(Integer id, String title, String content, Date date,
                          String publisher, String orgCode, String role, String devSign, String otherInfo) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.date = date;
        this.publisher = publisher;
        this.orgCode = orgCode;
        this.role = role;
        this.devSign = devSign;
        this.otherInfo = otherInfo;
    }

    public EntityBulletin() {}

    public String getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }

    public String getDevSign() {
        return devSign;
    }

    public Integer getId() {
        return id;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getRole() {
        return role;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Each string setter maps null to null and otherwise trims, e.g. "  Notice " becomes "Notice".
     */
    public void setContent(String content) {
        this.content = content == null ? null : content.trim();
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDevSign(String devSign) {
        this.devSign = devSign == null ? null : devSign.trim();
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode == null ? null : orgCode.trim();
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo == null ? null : otherInfo.trim();
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher == null ? null : publisher.trim();
    }

    public void setRole(String role) {
        this.role = role == null ? null : role.trim();
    }

    public void setTitle(String title) {
        this.title = title == null ? null : title.trim();
    }
}
