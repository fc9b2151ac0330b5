/*
 * Carries three values, n, tn and epsn, for the RPCLN command. Each field is marked with
 * SensitiveField using DesensitiveAction.REMOVE, and the constructor passes COMMAND to the
 * superclass.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

import com.belnonex.webprinter.wdr.model.v1_0_0.desensitive.DesensitiveAction;
import com.belnonex.webprinter.wdr.model.v1_0_0.desensitive.SensitiveField;

/** Client request subset of file from Endpoint. */
public class RepClNCmd extends AbstractCommand {

    private static final long serialVersionUID = 2426899336254811311L;

    public static final String COMMAND = "RPCLN";

    /**
     * The two int fields default to zero when they are not set, so a zero here cannot be told
     * apart from an unset value.
     */
    @SensitiveField(DesensitiveAction.REMOVE)
    private int n;

    @SensitiveField(DesensitiveAction.REMOVE)
    private int tn;

    @SensitiveField(DesensitiveAction.REMOVE)
    private String epsn;

    public int getTn() {
        return tn;
    }

    public void setTn(int tn) {
        this.tn = tn;
    }

    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }

    public String getEpsn() {
        return epsn;
    }

    public void setEpsn(String epsn) {
        this.epsn = epsn;
    }

    public RepClNCmd() {
        super(COMMAND);
    }
}
