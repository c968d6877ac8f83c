/*
 * Holds one timetable period as seven strings that are set and read back unchanged. The class
 * neither parses the times nor turns the text "null" into a real null, so code reading classLink
 * must compare against that text itself.
 */
package cyvodor.webschool.Pojo;

/**
 * One period of a day's timetable. Times are "hh:mm a" strings; a missing class link is the
 * literal text "null".
 */
public class Tymtabl_Pojo {
    /**
     * Each field is a real null until its setter runs, which is not the same as the text "null"
     * that marks a missing link.
     */
    String code, sub_code, sub, staff, start_tym, end_tym, classLink;

    public String getClassLink() {
        return classLink;
    }

    public String getCode() {
        return code;
    }

    public String getEnd_tym() {
        return end_tym;
    }

    public String getStaff() {
        return staff;
    }

    public String getStart_tym() {
        return start_tym;
    }

    public String getSub() {
        return sub;
    }

    public String getSub_code() {
        return sub_code;
    }

    public void setClassLink(String classLink) {
        this.classLink = classLink;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnd_tym(String end_tym) {
        this.end_tym = end_tym;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public void setStart_tym(String start_tym) {
        this.start_tym = start_tym;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public void setSub_code(String sub_code) {
        this.sub_code = sub_code;
    }
}
