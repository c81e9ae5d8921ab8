/*
 * Checks the feedback reply screen. It must show the title, the question and the answer passed in
 * its Intent extras. Submitting a reply must post it to FeedbackServer, finish the screen and open
 * HomePageActivity. A second test hands a helper from FeedBackActivityTest the ids of this
 * screen's reply field and submit button, for a reply sent after the screen is gone.
 */
package com.beldelin.dodo.ui.settings;

import static com.calvetec.savior.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calvetec.savior.activity.HomePageActivity;
import com.calvetec.savior.Host;
import com.easy.battery.saver.R;
import com.example.server.FeedbackServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedBackReplyActivityTest {

    @Test
    public void showsTheAnswerAndSendsTheReply() throws Exception {
        // Must run before the activity is built, so the feedback server is up and the program's
        // static state is fresh for this test.
        Host.setUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackReplyActivity.class)
                .putExtra("question", "Why does it drain?").putExtra("qtime", "120")
                .putExtra("answer", "<b>Bluetooth</b> was on").putExtra("atime", "180")
                .putExtra("title", "Support answer");
        FeedBackReplyActivity activity = Robolectric.buildActivity(FeedBackReplyActivity.class, intent).setup().get();

        View screen = activity.getWindow().getDecorView();
        assertEquals("Support answer", text(screen, R.id.title_txt));
        assertEquals("Why does it drain?", text(screen, R.id.feedback_user_content));
        // The answer extra carries bold tags but the expected text has none, so this holds only if
        // the screen renders the extra as HTML rather than as raw text.
        assertEquals("Bluetooth was on", text(screen, R.id.feedback_admin_content));

        ((EditText) activity.findViewById(R.id.feedback_suggestion_response)).setText("Thanks");
        activity.findViewById(R.id.feedback_response_submit).performClick();
        // The submit does its work off the main looper. This advances the looper and gives
        // background threads time until the activity finishes, and the assert below fails if it
        // never does.
        Host.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());

        // The server's last received body is parsed as JSON. A reply must carry its text under
        // cont and must not carry an email field.
        JSONObject sent = new JSONObject(FeedBackActivityTest.last(FeedbackServer.feedbacks()));
        assertEquals("Thanks", sent.getString("cont"));
        assertFalse(sent.has("email"));
        // Opening HomePageActivity after the reply is part of what the test requires, besides
        // finishing.
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAnswerAfterTheScreenIsGoneIsTaken() throws Exception {
        Host.setUp();
        assertTrue(FeedBackActivityTest.answeredWhenGone(FeedBackReplyActivity.class,
                R.id.feedback_suggestion_response, R.id.feedback_response_submit));
    }
}
