/*
 * Carries a single task value for the REQ_DEF_TASK_CONF command. Because task is typed as Object,
 * the setter accepts any value and callers must cast what getTask returns.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.cmd;

public class RequestDefaultTaskConfigCommand extends AbstractCommand {

    private static final long serialVersionUID = -7348533308625713519L;
    public static final String COMMAND = "REQ_DEF_TASK_CONF";

    private Object task;

    public Object getTask() {
        return task;
    }

    public void setTask(Object task) {
        this.task = task;
    }

    public RequestDefaultTaskConfigCommand() {
        super(COMMAND);
    }

}
