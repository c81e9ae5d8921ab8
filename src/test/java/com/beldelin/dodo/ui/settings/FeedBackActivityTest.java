/*
 * Submits feedback through FeedBackActivity and reads what FeedbackServer received. The first test
 * walks through the refusals, first a missing suggestion and then a malformed email, before a
 * valid send that finishes the screen and clears the draft. answeredWhenGone is shared with other
 * screens that send text and reports whether a late answer still finished the destroyed screen.
 */
package com.beldelin.dodo.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.beldelin.dodo.AppSettings;
import com.calvetec.savior.Host;
import com.easy.battery.saver.R;
import com.example.server.FeedbackServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void sendsValidFeedbackAndRefusesTheRest() throws Exception {
        Host.setUp();
        FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
        EditText suggestion = (EditText) activity.findViewById(R.id.feedback_suggestion_edittext);
        EditText email = (EditText) activity.findViewById(R.id.feedback_mail_edittext);
        // The server count is taken first so the refused sends can be shown to add nothing.
        int before = FeedbackServer.feedbacks().size();

        activity.findViewById(R.id.feedback_submit).performClick();
        assertEquals(activity.getString(R.string.suggestion_tip), ShadowToast.getTextOfLatestToast());
        suggestion.setText("The screen dims too soon");
        // An address with nothing after the at sign is refused with the email tip.
        email.setText("user@");
        activity.findViewById(R.id.feedback_submit).performClick();
        assertEquals(activity.getString(R.string.connection_email_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(before, FeedbackServer.feedbacks().size());

        email.setText("user@mail.example");
        activity.findViewById(R.id.feedback_submit).performClick();
        // The send completes asynchronously, so the looper runs until the screen finishes.
        Host.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());

        // The last feedback received is JSON; cont holds the suggestion and email holds the
        // address.
        JSONObject sent = new JSONObject(last(FeedbackServer.feedbacks()));
        assertEquals("The screen dims too soon", sent.getString("cont"));
        assertEquals("user@mail.example", sent.getString("email"));
        assertEquals(activity.getString(R.string.feedback_sumbit_success), ShadowToast.getTextOfLatestToast());
        // After a successful send the saved draft is an empty string.
        assertEquals("", AppSettings.getSuggestionDraft());
    }

    @Test
    public void anAnswerAfterTheScreenIsGoneIsTaken() throws Exception {
        Host.setUp();
        assertTrue(answeredWhenGone(FeedBackActivity.class, R.id.feedback_suggestion_edittext, R.id.feedback_submit));
    }

    /**
     * Sends a text, destroys the screen as a rotation does, then lets the answer come; true once
     * the screen took it.
     */
    static boolean answeredWhenGone(Class<? extends Activity> screen, int text, int send) throws Exception {
        // setup brings the screen to resumed so its views exist; the controller keeps the same
        // instance after destroy.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        ((EditText) controller.get().findViewById(text)).setText("Sent while turning");
        controller.get().findViewById(send).performClick();
        controller.destroy();
        // Waits on the destroyed instance, which is the one the late answer must reach.
        Host.idleUntil(controller.get()::isFinishing);
        return controller.get().isFinishing();
    }

    static String last(List<String> list) {
        // Throws on an empty list; callers use it right after a send.
        return list.get(list.size() - 1);
    }
}
