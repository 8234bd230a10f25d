package model;

/**
 * The signed-in user, as Utils stores it.
 */
public class User {
    private String id;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
