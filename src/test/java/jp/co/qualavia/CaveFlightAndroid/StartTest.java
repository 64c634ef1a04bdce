/*
 * Checks one launch of the game: the splash screen shows the title and finishes, the main activity
 * is started, every SNS singleton named here is set, the recorded native calls include the
 * server-type query, renderer setup at 320x470 and a render, and Adjust logged onResume.
 */
package jp.co.qualavia.CaveFlightAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.qualavia.sns.CVCave;
import com.qualavia.sns.CVFacebook;
import com.qualavia.sns.CVLine;
import com.qualavia.sns.CVMobage;
import com.qualavia.sns.CVSNSService;
import com.qualavia.sns.CVTwitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashThenMainActivityWithEverySnsPart() {
        Game game = Game.start();

        ViewGroup content = game.splash.get().findViewById(android.R.id.content);
        // Walks the splash layout: the title view is the first child of the content root's first
        // child, so a change to that layout makes these casts fail.
        TextView name = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("Cave Flight", name.getText().toString());
        assertTrue(game.splash.get().isFinishing());
        assertEquals(CaveFlightAndroid.class.getName(),
                game.main.get().getIntent().getComponent().getClassName());
        assertNotNull(CVMobage.mCVMobage);
        assertNotNull(CVCave.mCVCave);
        assertNotNull(CVFacebook.mCVFacebook);
        assertNotNull(CVTwitter.mCVTwitter);
        assertNotNull(CVLine.mCVLine);
        assertNotNull(CVSNSService.mCVPushNotifications);
        assertTrue(Game.nativeCalls().contains("CaveFlightAndroid.getServerType()"));
        assertTrue(Game.nativeCalls().contains("Cocos2dxRenderer.nativeInit(320, 470)"));
        assertTrue(Game.nativeCalls().contains("Cocos2dxRenderer.nativeRender()"));
        assertTrue(Game.logs("Adjust").contains("onResume"));
        // FirebaseInAppMessaging starts unsuppressed in this test run, so this fails only if some
        // call turned suppression on and left it on.
        assertTrue(!FirebaseInAppMessaging.getInstance().areMessagesSuppressed());
    }
}
