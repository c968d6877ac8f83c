/*
 * Pairs a text label with an int image_id, both set once in the constructor but left as public,
 * writable fields.
 */
package cyvodor.webschool.Pojo;

public class Horizontal_pojo {

    public String text;
    public int image_id;

    public Horizontal_pojo(String text, int image_id) {
        this.text = text;
        this.image_id = image_id;
    }
}
