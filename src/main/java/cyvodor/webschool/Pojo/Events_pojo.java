/*
 * Mutable pair of a java.util.Date and a boolean flag, exposed through plain getters and setters.
 */
package cyvodor.webschool.Pojo;

import java.util.Date;

/**
 * Fields:
 *          date - date
 *          leave -  boolean
 */
public class Events_pojo {

    /**
     * The Date reference is stored and returned as given, so later changes to that same Date
     * object show through getDate.
     */
    Date date;
    boolean leave;

    public Date getDate() {
        return date;
    }

    public boolean isLeave() {
        return leave;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLeave(boolean leave) {
        this.leave = leave;
    }
}
