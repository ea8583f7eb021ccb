package cz.privotec.treecheck.UserManager;

import static org.junit.Assert.assertEquals;

import com.google.firebase.auth.FirebaseAuth;

import cz.privotec.treecheck.Answer;
import cz.privotec.treecheck.ApiManager.Objects.UserStats;
import cz.privotec.treecheck.AppTest;

import org.junit.Test;

public class UserManagerTest extends AppTest {

    @Test
    public void statsWhenSignedOutFailWithNotLogged() {
        FirebaseAuth.getInstance().signOut();
        Answer<UserStats> stats = new Answer<>();
        UserManager.getInstance().updateUserStats(true, stats);
        assertEquals("not_logged", stats.failure().getMessage());
    }
}
