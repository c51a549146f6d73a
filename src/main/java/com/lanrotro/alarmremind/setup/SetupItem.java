/*
 * Holds one configurable setting as a mutable record: an id, a title shown in the setup list, a
 * primary and a secondary value, a save status, a type string and a call flag. SetupRvAdapter
 * reads these fields to draw a row. When save is tapped it writes the value, the secondary value
 * and the save status back into the same object, then passes it to common.saveSetupItemToDb.
 */
package com.lanrotro.alarmremind.setup;

public class SetupItem {
    private int setupId;
    private String setupItemTitle;
    /**
     * The value the row shows; for "sound" items it is a sound title, otherwise the text typed
     * into the EditText, stored trimmed.
     */
    private String setupItemValue;
    /**
     * For sound items the adapter keeps this on save only when the shown title is non-blank and
     * not "默认"; otherwise it is set to an empty string.
     */
    private String setupItemValue2;
    /**
     * Zero means nothing is pending: the adapter draws the save label gray for 0 and blue for any
     * other value, and sets it back to 0 after saving.
     */
    private int saveStatus;
    /**
     * Only "sound" is tested in the shown code; it makes the row show a tappable title instead of
     * an EditText, and a null type takes the EditText path.
     */
    private String setupItemType;
    private int callFlag;                                           // 已被调用标志



    public SetupItem(int setupId, String setupItemTitle, String setupItemValue, String setupItemValue2, int saveStatus, String setupItemType, int callFlag) {
        this.setupId = setupId;
        this.setupItemTitle = setupItemTitle;
        this.setupItemValue = setupItemValue;
        this.setupItemValue2 = setupItemValue2;
        this.saveStatus = saveStatus;
        this.setupItemType = setupItemType;
        this.callFlag = callFlag;
    }

    public int getCallFlag() {
        return callFlag;
    }

    public int getSaveStatus() {
        return saveStatus;
    }

    public int getSetupId() {
        return setupId;
    }

    public String getSetupItemTitle() {
        return setupItemTitle;
    }

    public String getSetupItemType() {
        return setupItemType;
    }

    public String getSetupItemValue() {
        return setupItemValue;
    }

    public String getSetupItemValue2() {
        return setupItemValue2;
    }

    public void setCallFlag(int callFlag) {
        this.callFlag = callFlag;
    }

    public void setSaveStatus(int saveStatus) {
        this.saveStatus = saveStatus;
    }

    public void setSetupId(int setupId) {
        this.setupId = setupId;
    }

    public void setSetupItemTitle(String setupItemTitle) {
        this.setupItemTitle = setupItemTitle;
    }

    public void setSetupItemType(String setupItemType) {
        this.setupItemType = setupItemType;
    }

    public void setSetupItemValue(String setupItemValue) {
        this.setupItemValue = setupItemValue;
    }

    public void setSetupItemValue2(String setupItemValue2) {
        this.setupItemValue2 = setupItemValue2;
    }
}
