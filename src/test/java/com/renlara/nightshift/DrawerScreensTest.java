/*
 * Tests the guide screen and the drawer's tips, feedback, rate and share entries, each checked by
 * the activity or dialog it opens. Marking the guide as shown first keeps MainActivity from
 * opening it on launch, so the next started activity is the drawer's.
 */
package com.renlara.nightshift;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renlara.nightshift.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import nightshift.bluelightfilter.nightmode.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DrawerScreensTest extends AppTestBase {

    private MainActivity launchShown() {
        Prefs.putBoolean("helpShowed", true);
        return launch();
    }

    private static AlertDialog alert() {
        return (AlertDialog) dialog();
    }

    @Test
    public void guidePagesFollowNextAndCloseMarksItShown() {
        // The "start" extra marks the first-run guide, whose finish button reads R.string.ce;
        // opened without it, the same button reads Done.
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class,
                new Intent().putExtra("start", true)).setup();
        HelpActivity help = controller.get();
        ViewPager pager = help.findViewById(R.id.cg);
        // Three pages, one indicator each; the selected indicator follows every click of the next
        // button.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(help.findViewById(R.id.ci).isSelected());

        click(help.findViewById(R.id.ch));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(help.findViewById(R.id.cj).isSelected());
        assertFalse(help.findViewById(R.id.ci).isSelected());
        click(help.findViewById(R.id.ch));
        assertEquals(2, pager.getCurrentItem());
        // On the last page the next button hides and the finish button appears.
        assertEquals(View.GONE, visibility(help, R.id.ch));
        assertEquals(View.VISIBLE, visibility(help, R.id.cl));
        assertEquals(help.getString(R.string.ce), text(help, R.id.cl));

        click(help.findViewById(R.id.cl));
        assertTrue(help.isFinishing());
        // Checked after destroy, so it passes whether the mark is written on finish or on destroy.
        controller.destroy();
        assertTrue(Prefs.getBoolean("helpShowed", false));

        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("Done", text(help, R.id.cl));
        // R.id.cm closes the guide from the first page.
        click(help.findViewById(R.id.cm));
        assertTrue(help.isFinishing());
    }

    @Test
    public void tipsOpenFromTheDrawer() {
        drawer(launchShown(), R.id.ej);
        Intent tips = nextActivity();
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(TipsActivity.class, tips).setup().get().findViewById(android.R.id.content);
        // The tips layout is the only child of the content frame.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void feedbackSendsTheTextToTheSupportAddress() {
        drawer(launchShown(), R.id.el);
        AlertDialog feedback = alert();
        Button send = feedback.getButton(Dialog.BUTTON_POSITIVE);
        assertFalse(send.isEnabled());
        // The input is the first child of the dialog's custom frame; send is enabled only while it
        // holds text, tested both ways.
        EditText input = (EditText) ((ViewGroup) feedback.findViewById(R.id.custom)).getChildAt(0);
        input.setText("Too bright");
        assertTrue(send.isEnabled());
        input.setText("");
        assertFalse(send.isEnabled());
        input.setText("Too bright");
        click(send);

        Intent mail = nextActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body starts with a header line, a blank line, then the typed text and a newline; the
        // body is printed if the check fails.
        assertTrue(body, body.startsWith("Dusk Tint feedback (V1.0)\n\nToo bright\n"));
    }

    @Test
    public void rateLeadsToTheStoreOrToFeedback() {
        MainActivity activity = launchShown();
        drawer(activity, R.id.em);
        assertEquals("Do you like Dusk Tint?", message(alert()));
        // Yes leads to the store prompt R.string.bw, and either answer sets rateClicked.
        click(alert().getButton(Dialog.BUTTON_POSITIVE));
        assertEquals(activity.getString(R.string.bw), message(alert()));
        assertTrue(Prefs.getBoolean("rateClicked", false));
        click(alert().getButton(Dialog.BUTTON_POSITIVE));
        Intent store = nextActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent views this package's details page.
        assertEquals("market://details?id=nightshift.bluelightfilter.nightmode", store.getDataString());

        Prefs.putBoolean("rateClicked", false);
        // Answering no instead leads to the R.string.bs offer, and accepting it shows the feedback
        // dialog's custom input.
        drawer(activity, R.id.em);
        click(alert().getButton(Dialog.BUTTON_NEGATIVE));
        assertEquals(activity.getString(R.string.bs), message(alert()));
        assertTrue(Prefs.getBoolean("rateClicked", false));
        click(alert().getButton(Dialog.BUTTON_POSITIVE));
        assertTrue(alert().findViewById(R.id.custom).isShown());
    }

    @Test
    public void shareSendsTheStoreLink() {
        drawer(launchShown(), R.id.en);
        Intent share = nextActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Try Dusk Tint", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is matched by the details query only, so wording around it may change.
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("details?id=nightshift.bluelightfilter.nightmode"));
    }
}
