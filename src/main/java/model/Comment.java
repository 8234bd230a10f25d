/*
 * Plain holder for one comment. Only the id and the reported flag can change after construction.
 */
package model;

/**
 * A comment on a conversation. The id is "-1" until the server has stored it.
 */
public class Comment {
    private String id;
    private String text;
    private String conversationId;
    private String userId;
    private String fullname;
    /**
     * Changed in place through setReported, so every holder of this instance sees the new value.
     */
    private boolean reported;
    /**
     * Kept as text and never parsed here.
     */
    private String created;

    public Comment(String id, String text, String conversationId, String userId, String fullname,
                   boolean reported, String created) {
        this.id = id;
        this.text = text;
        this.conversationId = conversationId;
        this.userId = userId;
        this.fullname = fullname;
        this.reported = reported;
        this.created = created;
    }

    public String getId() {
        return id;
    }

    /**
     * Replaces the id once the server has assigned it; no other identity field has a setter.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public String getUserId() {
        return userId;
    }

    public String getFullname() {
        return fullname;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public String getCreated() {
        return created;
    }
}
