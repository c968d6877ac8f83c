package cyvodor.webschool.Pojo;

/**
 * One event of the calendar: reason is its title, descrp its text, eve_date and end_date its span
 * and date its start date.
 */
public class Attendance_pojo {
    /**
     * All five fields stay the server's strings, with no parsing or checks. A field that is never
     * set reads back as null.
     */
    String reason, descrp, eve_date, end_date, date;

    public String getDate() {
        return date;
    }

    public String getDescrp() {
        return descrp;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getEve_date() {
        return eve_date;
    }

    public String getReason() {
        return reason;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescrp(String descrp) {
        this.descrp = descrp;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setEve_date(String eve_date) {
        this.eve_date = eve_date;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
