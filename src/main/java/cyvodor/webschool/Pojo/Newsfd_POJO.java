/*
 * Mutable holder of five strings, set and read through plain accessors that store and return each
 * reference unchanged.
 */
package cyvodor.webschool.Pojo;

public class Newsfd_POJO {

    /**
     * img_url is kept as text and never loaded or checked here; every field returns null until its
     * setter is called.
     */
    String date,title,descrp,id,img_url;

    public String getDate() {
        return date;
    }

    public String getDescrp() {
        return descrp;
    }

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
