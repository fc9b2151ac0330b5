package com.belnonex.webprinter.device.monitor.model.v1_0_0;

import java.io.Serializable;

/**
 * One alarm of a device, as one collection pass finds it. Passes are compared by code: a code that
 * is new is raised, a code that is gone is resolved, and a code whose newLevel (an
 * IndicationLevelEnum level) differs is updated. alertCode keys the alarm dictionary and the alarm
 * rules (as "snmp." + alertCode), and is the code itself: for an SNMP alert the Printer-MIB
 * prtAlertCode, so that one kind of alert is one item however often the printer lists it. Items are
 * stored as JSON and read back with Gson, so the field names are part of the stored form.
 */
public class DeviceAlarmItem implements Serializable {

    private static final long serialVersionUID = 7312826240178145339L;

    private String code;
    private String name;
    private String remark;
    /**
     * The Printer-MIB prtAlertTrainingLevel: who can clear the alarm (3 untrained, 4 trained, 5 field
     * service, 6 management); 0 when the source gives none.
     */
    private int trainingLevel;
    private int newLevel;

    public static DeviceAlarmItem create(String code, String name, int trainingLevel, int newLevel) {
        DeviceAlarmItem item = new DeviceAlarmItem();
        item.code = code;
        item.name = name;
        item.trainingLevel = trainingLevel;
        item.newLevel = newLevel;
        return item;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAlertCode() {
        return code;
    }

    public int getTrainingLevel() {
        return trainingLevel;
    }

    public int getNewLevel() {
        return newLevel;
    }

    public void setNewLevel(int newLevel) {
        this.newLevel = newLevel;
    }
}
