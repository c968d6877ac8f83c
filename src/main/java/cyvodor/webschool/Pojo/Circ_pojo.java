/*
 * Mutable holder for one record of six text values, including an attachment string and a file name
 * kept as separate fields; setters store and getters return each reference unchanged.
 */
package cyvodor.webschool.Pojo;

public class Circ_pojo {
    /**
     * Fields stay null until set, and nothing ties filename to circular_attachment, so a caller
     * that needs both must set both.
     */
    String date, id, descrp, title, circular_attachment, filename;

    public String getCircular_attachment() {
        return circular_attachment;
    }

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

    public String getTitle() {
        return title;
    }

    public void setCircular_attachment(String circular_attachment) {
        this.circular_attachment = circular_attachment;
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

    public void setTitle(String title) {
        this.title = title;
    }
}
