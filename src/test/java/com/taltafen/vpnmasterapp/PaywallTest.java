/*
 * Exercises the purchase screen against the purchases library. The customer is unpaid unless
 * grantEntitlementForTest is called, and the offerings come from a default catalogue unless the
 * revenuecat.catalogue property names another file. Answers arrive through the main looper, so
 * every helper that acts also idles it. The value a_2.s returns is checked after buying, restoring
 * and app start, and dialogs carry the failure messages.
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
import android.os.Looper;
import android.support.v4.media.session.a_2;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.taltafen.vpnmasterapp.activities.InAppPurchaseActivitynew;
import com.taltafen.vpnmasterapp.activities.MainActivity1;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import callbacks.AppCallbacks;

/** The paywall with the billing stand-in (unpaid customer), and the subscription flag set at app start. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropCatalogue() {
        // Cleared after each test so that a catalogue set by one test does not carry into the
        // next, since the tests share one JVM.
        System.clearProperty("revenuecat.catalogue");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opened as the splash opens it for a free user. */
    private InAppPurchaseActivitynew open() {
        // isFrom set to splash decides where closing the screen goes next, as
        // closingFromSplashContinuesToMain shows.
        Intent intent = new Intent(app, InAppPurchaseActivitynew.class).putExtra("isFrom", "splash");
        InAppPurchaseActivitynew activity = Robolectric.buildActivity(InAppPurchaseActivitynew.class, intent).setup().get();
        // Idling lets the offerings load and fill in the plan prices before the test reads them.
        idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless the latest dialog is showing, then returns its message text.
     */
    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void assertOpensMain(Activity activity) {
        // "1" is what a_2.s must return after a successful purchase or restore.
        assertEquals("1", a_2.s(app));
        assertEquals(MainActivity1.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Writes the JSON to a temporary file that is deleted when the JVM exits, and points the
     * property at it. It must run before open, which loads the catalogue.
     */
    private void useCatalogue(String json) throws Exception {
        File file = File.createTempFile("catalogue", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes());
        System.setProperty("revenuecat.catalogue", file.getPath());
    }

    @Test
    public void plansShowCataloguePricesAndSelectionMarksPlan() {
        InAppPurchaseActivitynew activity = open();
        // The plan under flashIcon starts selected, and its name, price and period are shown, here
        // joined by spaces.
        assertTrue(activity.findViewById(R.id.flashIcon).isSelected());
        assertEquals("Monthly Premium $4.99 per month", text(activity, R.id.dismissItem) + " "
                + text(activity, R.id.TextNormalButton) + " " + text(activity, R.id.MediumTextNormal));

        click(activity, R.id.MaterialButtonStyle);
        // Each plan row sets its own selectedPlan code and clears the other rows' selection. This
        // row gives "0" and a one-time price.
        assertEquals("0", activity.getSelectedPlan());
        assertTrue(activity.findViewById(R.id.MaterialButtonStyle).isSelected());
        assertFalse(activity.findViewById(R.id.flashIcon).isSelected());
        assertEquals("$39.99 one-time payment", text(activity, R.id.TextNormalButton) + " " + text(activity, R.id.MediumTextNormal));

        click(activity, R.id.ExtraBack);
        assertEquals("1", activity.getSelectedPlan());
        assertTrue(activity.findViewById(R.id.ExtraBack).isSelected());
        assertFalse(activity.findViewById(R.id.MaterialButtonStyle).isSelected());
        assertEquals("$24.99 per year", text(activity, R.id.TextNormalButton) + " " + text(activity, R.id.MediumTextNormal));
    }

    @Test
    public void buyingUnpaidShowsFailureAndStaysFree() {
        InAppPurchaseActivitynew activity = open();
        click(activity, R.id.RadioButtonTintTab);
        // With no entitlement granted the purchase fails: the library's unpaid message is shown,
        // the stored value stays "0" and no screen starts.
        assertEquals(Purchases.UNPAID_MESSAGE, dialogMessage());
        assertEquals("0", a_2.s(app));
        assertNull(shadowOf(activity).getNextStartedActivity());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK dismisses the dialog through a main looper message, hence the idle.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buyingWithGrantedEntitlementSubscribesAndOpensMain() {
        // Granted before open so that the purchase finds the premium entitlement active.
        Purchases.grantEntitlementForTest("premium");
        InAppPurchaseActivitynew activity = open();
        click(activity, R.id.RadioButtonTintTab);
        assertOpensMain(activity);
    }

    @Test
    public void restoringGrantedEntitlementSubscribesAndOpensMain() {
        Purchases.grantEntitlementForTest("premium");
        InAppPurchaseActivitynew activity = open();
        // ToggleButtonCollapsing restores purchases, which with the entitlement granted ends the
        // same way a purchase does.
        click(activity, R.id.ToggleButtonCollapsing);
        assertOpensMain(activity);
    }

    @Test
    public void restoringWithoutEntitlementShowsMessage() {
        InAppPurchaseActivitynew activity = open();
        click(activity, R.id.ToggleButtonCollapsing);
        assertEquals(app.getString(R.string.paywall_nothing_to_restore), dialogMessage());
        assertEquals("0", a_2.s(app));
    }

    @Test
    public void closingFromSplashContinuesToMain() {
        InAppPurchaseActivitynew activity = open();
        click(activity, R.id.languagetxt);
        assertEquals(MainActivity1.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyingWithoutOfferingShowsMessage() throws Exception {
        // An empty catalogue has no offering to buy from, so the purchase is refused with its own
        // message.
        useCatalogue("{}");
        InAppPurchaseActivitynew activity = open();
        click(activity, R.id.RadioButtonTintTab);
        assertEquals(app.getString(R.string.paywall_no_offering), dialogMessage());
    }

    @Test
    public void unreadableCatalogueShowsError() {
        // A path to a file that does not exist makes loading the offerings fail as soon as the
        // screen opens.
        System.setProperty("revenuecat.catalogue", new File("no-such-catalogue.json").getAbsolutePath());
        open();
        assertTrue(dialogMessage().startsWith("The offerings could not be loaded"));
    }

    @Test
    public void appStartStoresUnpaidFlag() {
        // The app start's customer-info answer is still queued. Idling delivers it, and for an
        // unpaid customer it overwrites the flag set just before with "0".
        a_2.setSubscribed(app, true);
        idle();
        assertEquals("0", a_2.s(app));
    }

    @Test
    public void appStartStoresGrantedEntitlement() {
        Purchases.grantEntitlementForTest("premium");
        idle();
        assertEquals("1", a_2.s(app));
    }

    @Test
    public void customerInfoErrorClearsFlag() {
        a_2.setSubscribed(app, true);
        // AppCallbacks of kind 29 receives the customer-info answer; an error clears the flag just
        // as an unpaid answer does.
        new AppCallbacks(29, app).onError(new PurchasesError("network down"));
        assertEquals("0", a_2.s(app));
    }
}
