package model;

/**
 * One line of a conversation: who says it, what is said and the speaker's colour.
 */
public class Chat {
    private String id;
    private String text;
    private String fullname;
    private String color;

    public Chat(String id, String text, String fullname, String color) {
        this.id = id;
        this.text = text;
        this.fullname = fullname;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public String getFullname() {
        return fullname;
    }

    public String getColor() {
        return color;
    }
}
