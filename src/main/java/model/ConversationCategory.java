/*
 * Holds a category's id and name. The selected flag can be set only through the constructor and
 * has no getter here.
 */
package model;

/**
 * A category that a conversation is posted under.
 */
public class ConversationCategory {
    private String id;
    private String name;
    private boolean selected;

    public ConversationCategory(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
