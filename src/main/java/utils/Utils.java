package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's key-value store and the small helpers its screens share.
 */
public class Utils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("valsatro_data", Context.MODE_PRIVATE);
    }

    public static void setData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Returns "" for a key that was never set.
     */
    public static String getData(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void clearAllData(Context context) {
        prefs(context).edit().clear().commit();
    }

    /**
     * A salted PBKDF2 hash of the password, which is stored under "password" in its place so that
     * the change-password screen can check the old one. The salt is made once and kept beside it.
     */
    public static String hashPassword(Context context, String password) {
        String salt = getData(context, "password_salt");
        if (salt.isEmpty()) {
            salt = UUID.randomUUID().toString();
            setData(context, "password_salt", salt);
        }
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores the signed-in user that the server sent: the id under "userid", the name and the
     * session that HttpConnection sends with every request.
     */
    public static void setDeviceInfo(Context context, JSONObject user) throws JSONException {
        setData(context, "userid", user.getString("id"));
        setData(context, "fullname", user.getString("fullname"));
        setData(context, "session_token", user.getString("session_token"));
    }

    public static User getUserInfo(Context context) {
        return new User(getData(context, "userid"));
    }

    /**
     * Whether the body is a real answer of the server. The offline or failure body is
     * {"response":"false"}.
     */
    public static boolean handleObjectData(Context context, JSONObject object) {
        return object.optBoolean("response", false);
    }

    /**
     * True while any network interface of the device is up.
     */
    public static boolean isOnline() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void alert(String message, Context context) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void alertWithCancelButton(Context context, String title, String message,
                                             DialogInterface.OnClickListener okListener,
                                             DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isWhitespace(String text) {
        return text.trim().isEmpty();
    }
}
