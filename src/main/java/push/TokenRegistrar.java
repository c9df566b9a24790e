package push;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores a refreshed messaging token under the signed-in user, the same way the version screen
 * does at sign-in: "tokenid" keeps the latest token, notificationTokens/<token> collects them all.
 * Without a signed-in user there is nowhere to store it; the next sign-in sends it.
 */
public class TokenRegistrar {

    public static void register(String token) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || token == null || token.isEmpty()) {
            return;
        }
        Map<String, Object> userData = new HashMap<>();
        userData.put("tokenid", token);
        userData.put("/notificationTokens/" + token, "true");
        FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid()).updateChildren(userData);
    }
}
