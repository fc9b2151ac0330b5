/*
 * Event that carries a client interface, a printer ID and a level type. All three are set by the
 * constructor and can be replaced through setters, and the class has no other logic.
 */
package com.belnonex.webprinter.opm.api.v1_0_0.event;

import com.belnonex.webprinter.framework.event.Event;
import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientIntf;

public class ClientIntfAlarmEvent implements Event {

    private OpmClientIntf clientIntf;
    private String printerId;
    private String levelType;

    /**
     * The arguments run printerId, clientIntf, levelType, which is not the field order. Because
     * both printerId and levelType are Strings, passing them swapped still compiles.
     */
    public ClientIntfAlarmEvent(String printerId, OpmClientIntf clientIntf, String levelType) {
        this.printerId = printerId;
        this.clientIntf = clientIntf;
        this.levelType = levelType;
    }

    public String getLevelType() {
        return levelType;
    }

    public void setLevelType(String levelType) {
        this.levelType = levelType;
    }

    public OpmClientIntf getClientIntf() {
        return clientIntf;
    }

    public void setClientIntf(OpmClientIntf clientIntf) {
        this.clientIntf = clientIntf;
    }

    public String getPrinterId() {
        return printerId;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }
}
