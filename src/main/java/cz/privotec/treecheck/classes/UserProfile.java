package cz.privotec.treecheck.classes;

import cz.privotec.treecheck.R;
import cz.privotec.treecheck.classes.helpers.LocaleHelper;

import java.util.Map;

/**
 * The user's Firestore profile (collection "users"). The field names are the document's keys, so
 * a Gson round trip of this object gives back the same map.
 */
public class UserProfile {
    private String username;
    private boolean isAnonym;
    private String uid;

    public UserProfile(Map<String, Object> data) {
        // Null data leaves both names null and isAnonym false.
        if (data != null) {
            username = (String) data.get("username");
            // A missing or non-boolean isAnonym counts as false. The string casts throw if a field
            // holds another type.
            isAnonym = Boolean.TRUE.equals(data.get("isAnonym"));
            uid = (String) data.get("uid");
        }
    }

    /**
     * The stored name when real is true; otherwise the name others see, which for an anonymous
     * user is the anonymous label.
     */
    public String getUsername(boolean real) {
        return !real && isAnonym ? LocaleHelper.getString(R.string.username_anonym) : username;
    }

    public String getUsername(boolean real, String fallback) {
        String name = getUsername(real);
        // The fallback is used only when the chosen name is null.
        return name != null ? name : fallback;
    }

    public boolean isAnonym() {
        return isAnonym;
    }

    public void set(String username, boolean anonym) {
        this.username = username;
        this.isAnonym = anonym;
    }
}
