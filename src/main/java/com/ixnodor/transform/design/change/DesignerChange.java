package com.ixnodor.transform.design.change;

import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.IDesignElement;

import java.util.Date;

public class DesignerChange extends DesignerMessage
{

    public static final int INFO = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;

    public static final int USER_TASK = 1;
    public static final int VALIDATE_TASK = 0;

    public DesignerChange(
        IDesignElement elm,
        String taskName,
        String taskCreator,
        Object error,
        String suggestedFix)
    {
        super(elm, taskName, taskCreator, error, suggestedFix);
    }

    public DesignerChange(IDesignElement elm, String taskName, Object error)
    {
        // The short forms pass null for the creator and the suggested fix to the superclass.
        super(elm, taskName, null, error, null);
    }

    public DesignerChange(
        DesignerElementReference elm,
        String taskName,
        String error)
    {
        // This form takes an element reference instead of the element, and a String error.
        super(elm, taskName, null, error, null);
    }

    public String getTaskCreator()
    {
        return this.taskCreator;
    }

    public void setTaskCreator(String taskCreator)
    {
        this.taskCreator = taskCreator;
    }

    public int getPriority()
    {
        return this.priority;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public ChangeStatus getStatus()
    {
        return status;
    }

    public void setStatus(ChangeStatus status)
    {
        this.status = status;
    }

    public String toMessage()
    {
        // With node "Order" and message "missing key" the result is "Order: : missing key"; a null
        // message is appended as "null".
        String name = getNode();
        StringBuffer toPrint = new StringBuffer();
        toPrint.append(name);
        toPrint.append(": ");
        toPrint.append(": ");
        Object msg = getMessage();
        toPrint.append(msg);
        return toPrint.toString();
    }

    public String getIconResource()
    {
        // Identity comparison works because each status is one shared constant; a null status
        // gives null, so callers must cope with no icon.
        if (status == ChangeStatus.TODO)
            return "/images/todo.gif";
        else if (status == ChangeStatus.COMPLETED)
            return "/images/completed.gif";
        else if (status == ChangeStatus.IN_PROGRESS)
            return "/images/inprogress.gif";
        else
            return null;
    }

    String taskCreator;
    int priority;
    ChangeStatus status = ChangeStatus.TODO;
    /**
     * Set to the moment the object is built unless setDate replaces it.
     */
    Date date = new Date();

}
