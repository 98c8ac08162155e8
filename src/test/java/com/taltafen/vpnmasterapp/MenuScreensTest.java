/*
 * Drives the menu, FAQ and language screens as a user would and checks where each tap leads. Taps
 * go through performClick, and the activity a tap starts is read back from Robolectric's record of
 * started intents instead of being launched, so a test gets the intent and builds the next screen
 * itself. The switch set with a_2.setSubscribed decides whether ad containers show. The language
 * test follows a stored choice through to the next splash screen.
 */
package com.taltafen.vpnmasterapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.media.session.a_2;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.taltafen.vpnmasterapp.activities.FaqActivty;
import com.taltafen.vpnmasterapp.activities.MainActivity1;
import com.taltafen.vpnmasterapp.activities.MenuActivity;
import com.taltafen.vpnmasterapp.activities.SelectLangaugeActivity;
import com.taltafen.vpnmasterapp.activities.ServerActivity;
import com.taltafen.vpnmasterapp.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the menu the way the user does: the main screen's logo. */
    private MenuActivity openMenu() {
        // setup runs the whole create, start and resume sequence, so the logo's click handler is
        // in place before the click.
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        main.findViewById(R.id.logoImage).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        // The menu is built from the very intent the main screen started, so any extras it carried
        // reach it.
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null when the tap started no activity. The intent is taken off Robolectric's
        // list, so later calls do not see it again.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuRowsStartTheirIntents() {
        MenuActivity menu = openMenu();
        assertEquals("Menu", menu.toolbarTitle.getText().toString());

        // Sharing goes through a chooser whose EXTRA_INTENT is the SEND intent, which carries the
        // store link as its text.
        Intent chooser = click(menu, R.id.share1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.store_url), send.getStringExtra(Intent.EXTRA_TEXT));

        Intent view = click(menu, R.id.privacyy);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getString(R.string.privacy_policy_url), view.getDataString());

        Intent mail = click(menu, R.id.feed);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The feedback row builds a mailto URI from the support address resource.
        assertEquals("mailto:" + app.getString(R.string.support_email), mail.getDataString());

        assertEquals(FaqActivty.class.getName(), click(menu, R.id.about).getComponent().getClassName());
        assertEquals(ServerActivity.class.getName(), click(menu, R.id.server).getComponent().getClassName());

        // The connect row returns to the main screen the menu was opened from; so does the back image.
        menu.findViewById(R.id.connecttt).performClick();
        // isFinishing turns true once finish has been called, which is how a return to the
        // previous screen shows here.
        assertTrue(menu.isFinishing());
        // A menu built with no starting intent still finishes from its back image.
        MenuActivity other = Robolectric.buildActivity(MenuActivity.class).setup().get();
        other.leftImage.performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void adContainerHiddenForSubscriber() {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        assertEquals(View.VISIBLE, controller.get().adLayout.getVisibility());
        // Subscribing while the menu is away hides the container on return.
        a_2.setSubscribed(app, true);
        // The switch is only seen after onResume runs again, so the pause and resume cycle is
        // needed before the check. A menu built after subscribing hides the container from its
        // first start.
        controller.pause().resume();
        assertEquals(View.GONE, controller.get().adLayout.getVisibility());
        assertEquals(View.GONE, Robolectric.buildActivity(MenuActivity.class).setup().get().adLayout.getVisibility());
    }

    @Test
    public void errorDialogShowsMessageAndOkDismisses() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.showErrorDialog("Server unreachable");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Server unreachable", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The button dismisses the dialog through a message on the main looper, so the looper is
        // idled before the dialog is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void faqShowsTitleAndBackFinishes() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The FAQ screen is built from the intent the menu's about row started, so it is tested as
        // the menu opens it.
        FaqActivty faq = Robolectric.buildActivity(FaqActivty.class, click(menu, R.id.about)).setup().get();
        assertEquals("FAQ", faq.getTitleView().getText().toString());
        faq.getBackBtn().performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void chosenLanguageIsStoredAndAppliedByNextSplash() {
        // The same preferences the language screen writes to are read directly to see what it
        // stored.
        SharedPreferences prefs = AppPreferences.getInstance().preferences;
        SelectLangaugeActivity first = Robolectric.buildActivity(SelectLangaugeActivity.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.mainLayout).getVisibility());
        // Tapping the flag shows English as selected before any other choice is made.
        first.findViewById(R.id.languageFlag).performClick();
        assertTrue(first.findViewById(R.id.languageEnglish).isSelected());
        // Only the selection change matters here, so the intent that click returns is ignored.
        click(first, R.id.languageSecond);
        assertFalse(first.findViewById(R.id.languageEnglish).isSelected());
        assertTrue(first.findViewById(R.id.languageSecond).isSelected());
        Intent main = click(first, R.id.languageNext);
        // Next stores the picked language's code together with a changed flag, then opens the main
        // screen and finishes.
        assertEquals("es", prefs.getString("language_code", null));
        assertTrue(prefs.getBoolean("is_language_change", false));
        assertEquals(MainActivity1.class.getName(), main.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // From settings, a subscriber sees no ad container and Next just goes back.
        a_2.setSubscribed(app, true);
        // The fromSettings extra marks an opening from settings instead of a first start.
        Intent fromSettings = new Intent(app, SelectLangaugeActivity.class).putExtra("fromSettings", "settings");
        SelectLangaugeActivity second = Robolectric.buildActivity(SelectLangaugeActivity.class, fromSettings).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.mainLayout).getVisibility());
        click(second, R.id.languageFourth);
        // Null means Next started nothing and only finished, which returns to whatever opened the
        // screen.
        assertNull(click(second, R.id.languageNext));
        assertTrue(second.isFinishing());
        assertEquals("de", prefs.getString("language_code", null));

        // A new splash reads the stored code and puts it first among its resources' locales, so
        // de, picked from the fourth row, is checked there.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("de", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
