/*
 * Mutable holder of four strings, read and written through plain accessors with no checks.
 */
package cyvodor.webschool.Pojo;

public class Exm_pojo {

    /**
     * Date and both times are raw strings, so nothing checks their format or that st_time comes
     * before ed_time; each field is null until set.
     */
    String date,sub,st_time,ed_time;

    public String getDate() {
        return date;
    }

    public String getEd_time() {
        return ed_time;
    }

    public String getSt_time() {
        return st_time;
    }

    public String getSub() {
        return sub;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEd_time(String ed_time) {
        this.ed_time = ed_time;
    }

    public void setSt_time(String st_time) {
        this.st_time = st_time;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }
}
