/*
 * Mutable holder of four strings, read and written through plain getters and setters.
 */
package cyvodor.webschool.Pojo;

public class Result_pojo {

    /**
     * total, writtn_mark and asses_mark are stored as strings, so no arithmetic ties total to the
     * other two; a caller wanting sums must parse them itself.
     */
    String subj,total,writtn_mark,asses_mark;

    public String getAsses_mark() {
        return asses_mark;
    }

    public String getSubj() {
        return subj;
    }

    public String getTotal() {
        return total;
    }

    public String getWrittn_mark() {
        return writtn_mark;
    }

    public void setAsses_mark(String asses_mark) {
        this.asses_mark = asses_mark;
    }

    public void setSubj(String subj) {
        this.subj = subj;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setWrittn_mark(String writtn_mark) {
        this.writtn_mark = writtn_mark;
    }
}
