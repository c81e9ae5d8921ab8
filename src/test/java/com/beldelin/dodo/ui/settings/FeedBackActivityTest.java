package com.beldelin.dodo.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
        int before = FeedbackServer.received().size();

        activity.findViewById(R.id.feedback_submit).performClick();
        assertEquals(activity.getString(R.string.suggestion_tip), ShadowToast.getTextOfLatestToast());
        suggestion.setText("The screen dims too soon");
        email.setText("user@");
        activity.findViewById(R.id.feedback_submit).performClick();
        assertEquals(activity.getString(R.string.connection_email_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(before, FeedbackServer.received().size());

        email.setText("user@mail.example");
        activity.findViewById(R.id.feedback_submit).performClick();
        awaitAnswer(activity);

        JSONObject sent = new JSONObject(last(FeedbackServer.received()));
        assertEquals("The screen dims too soon", sent.getString("cont"));
        assertEquals("user@mail.example", sent.getString("email"));
        assertEquals(activity.getString(R.string.feedback_sumbit_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppSettings.getSuggestionDraft());
    }

    /** Runs the main looper until the server's answer has closed the screen. */
    static void awaitAnswer(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
