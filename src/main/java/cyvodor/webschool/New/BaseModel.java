package cyvodor.webschool.New;

/**
 * A term as the server lists it: numeric id and display name.
 */
public class BaseModel {
    /**
     * Package-private fields; the getters give read access outside the package.
     */
    int id;
    String name;

    public BaseModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
