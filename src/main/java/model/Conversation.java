/*
 * Data holder for one conversation. MainActivity builds it from server JSON, and the adapter and
 * ConversationActivity read it.
 */
package model;

/**
 * A posted conversation. Screens hand it to each other as Gson JSON, so it holds plain fields
 * only; "conversation" is the JSON text of its lines.
 */
public class Conversation {
    private String id;
    private String title;
    private String conversation;
    private String categoryId;
    /**
     * Counts are held as decimal strings. MainActivity parses likesNumber with Integer.parseInt
     * and writes it back by string concatenation, so it must stay a plain integer string.
     */
    private String likesNumber;
    /**
     * Filled from the server's comments_count.
     */
    private String replyNumber;
    private String userId;
    private String userName;
    /**
     * Gson writes this field under the name iLiked, the same key MainActivity reads from server
     * JSON.
     */
    private boolean iLiked;
    /**
     * Holds the server's "date" value as text.
     */
    private String created;

    public Conversation(String id, String title, String conversation, String categoryId,
                        String likesNumber, String replyNumber, String userId, String userName,
                        boolean iLiked, String created) {
        this.id = id;
        this.title = title;
        this.conversation = conversation;
        this.categoryId = categoryId;
        this.likesNumber = likesNumber;
        this.replyNumber = replyNumber;
        this.userId = userId;
        this.userName = userName;
        this.iLiked = iLiked;
        this.created = created;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getConversation() {
        return conversation;
    }

    public String getLikesNumber() {
        return likesNumber;
    }

    public void setLikesNumber(String likesNumber) {
        this.likesNumber = likesNumber;
    }

    public String getReplyNumber() {
        return replyNumber;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isiLiked() {
        return iLiked;
    }

    public void setiLiked(boolean iLiked) {
        this.iLiked = iLiked;
    }

    public String getCreated() {
        return created;
    }
}
