package com.ixnodor.transform.design;

/**
 * A Task associated with a DesignerMessage.
 * Each DesignerMessage points to only one Node/Entity location.
 */
public class DesignerTask extends DesignerMessage {

    int type;
    String code;
    /**
     * Nothing in this class assigns this field, so it keeps 0, which is VALIDATE_TASK.
     */
    int taskCreator;
    int priority;
    boolean completed;

    public final static int INFO = 1;
    public final static int WARNING = 2;
    public final static int ERROR = 3;

    /**
     * Priority comes only from type: ERROR gives HIGH_PRIORITY, anything else LOW_PRIORITY.
     * NORMAL_PRIORITY is never chosen here.
     */
    public DesignerTask(IDesignElement elm, String message, int type, String code, String node, Object location, String property) {
        super(elm, message, node, location, property);
        this.type = type;
        this.code = code;
        priority = (type==ERROR)? HIGH_PRIORITY : LOW_PRIORITY;
    }

    /**
     * Priority stays 0, outside the named priority constants.
     */
    public DesignerTask(IDesignElement elm, String message) {
        super(elm, message);
        type = INFO;
    }

    /**
     * Indexed by type. A type outside 0..3 makes toMessage throw ArrayIndexOutOfBoundsException,
     * and setType does not check it.
     */
    private static String TYPE_STR[] = {"", "info", "warning", "error"};

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public int getTaskCreator() {
        return taskCreator;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * This is same as super.toMessage except that the string for type of this
     * message is prepended before the message ;
     */
    public String toMessage() {
        String name = getNode();
        StringBuffer toPrint = new StringBuffer();
        toPrint.append("[");
        toPrint.append(getEntityName());
        toPrint.append("]");
        toPrint.append(name);
        toPrint.append(": ");
        toPrint.append(TYPE_STR[type]);
        if ( code != null ) {
            toPrint.append(" ");
            toPrint.append(code);
        }
        toPrint.append(": ");
        toPrint.append(getMessage());
        return toPrint.toString();
    }

    /**
     * Task was created by the user
     */
    public final static int USER_TASK = 1;
    /**
     * Task was created from element validation.
     */
    public final static int VALIDATE_TASK = 0;
    /**
     * High priority tasks are error tasks
     */
    public static final int HIGH_PRIORITY=3;
    /**
     * Normal priority is for default tasks.
     */
    public static final int NORMAL_PRIORITY=2;
    /**
     * Low priority is for lower tasks or no tasks
     */
    public static final int LOW_PRIORITY=1;
}
