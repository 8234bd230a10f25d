/*
 * Posts one like toggle for a conversation off the main thread and returns a status code on the
 * main thread. The constructor keeps the id and the listener. doInBackground sends the id and
 * reads the server's "liked" flag. onPostExecute then passes the result to the listener on the UI
 * thread, so the listener may update views.
 */
package async;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import utils.HttpConnection;
import utils.Utils;

/**
 * Likes a conversation, or unlikes it when the user already likes it. The listener gets 0 when
 * the request fails, 1 when the conversation is now liked and 2 when it is now unliked.
 */
public class LikeAsyncTask extends AsyncTask<Void, Void, Integer> {

    private final Context context;
    private final String conversationId;
    private final OnTaskCompleted onTaskCompleted;

    public LikeAsyncTask(Context context, String conversationId, OnTaskCompleted onTaskCompleted) {
        this.context = context;
        this.conversationId = conversationId;
        this.onTaskCompleted = onTaskCompleted;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // When offline, or when any network or parsing step throws, control falls through to the
        // final return 0, so a failure reaches the listener as 0 and never as an exception.
        if (Utils.isOnline()) {
            try {
                ContentValues values = new ContentValues();
                values.put("conversation_id", conversationId);
                JSONObject response = new JSONObject(new HttpConnection(context)
                        .doPost("https://api.example/api/v1/conversation/like", values));
                // Both checks must pass: handleObjectData rejects a body without a true
                // "response", and any error code other than "0" is treated as a refusal. A missing
                // "error" or "data" object throws and also ends in 0.
                if (Utils.handleObjectData(context, response)
                        && response.getJSONObject("error").optString("code").equals("0")) {
                    return response.getJSONObject("data").getBoolean("liked") ? 1 : 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer status) {
        onTaskCompleted.onTaskCompleted(status);
    }

    public interface OnTaskCompleted {
        void onTaskCompleted(int status);
    }
}
