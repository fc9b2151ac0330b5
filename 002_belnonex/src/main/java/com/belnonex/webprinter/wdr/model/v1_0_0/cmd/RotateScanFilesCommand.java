/*
 * Carries a taskId, an indexes string and an angle for the ROTATE_SCAN_FILES command. The
 * constructor passes COMMAND to the superclass.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class RotateScanFilesCommand extends AbstractCommand {

    private static final long serialVersionUID = 1497102819779535308L;

    public static final String COMMAND = "ROTATE_SCAN_FILES";

    private String indexes;

    /**
     * Because this is an int field, an instance whose setAngle is never called holds zero; the
     * setter accepts any int, including negatives.
     */
    private int angle;

    private String taskId;

    public RotateScanFilesCommand() {
        super(COMMAND);
    }

    public String getIndexes() {
        return indexes;
    }

    public void setIndexes(String indexes) {
        this.indexes = indexes;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

}
