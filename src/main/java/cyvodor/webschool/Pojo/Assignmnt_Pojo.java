/*
 * Mutable holder for one record of seven text values, filled through setters and read back through
 * getters; each accessor only stores or returns the field reference, with no validation, parsing
 * or copying.
 */
package cyvodor.webschool.Pojo;

public class Assignmnt_Pojo {

    /**
     * All seven fields are package-private and start as null, so a getter called before its setter
     * returns null; date and id are plain strings, never parsed or checked.
     */
    String subj_code, title, descrp, link, filename, date,id;

    public String getDate() {
        return date;
    }

    public String getDescrp() {
        return descrp;
    }

    public String getFilename() {
        return filename;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getSubj_code() {
        return subj_code;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescrp(String descrp) {
        this.descrp = descrp;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSubj_code(String subj_code) {
        this.subj_code = subj_code;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
