/*
 * Drives ProfileActivity under Robolectric against the WebApiServer stub, with one test per
 * behaviour of the profile screen, including the cases it must refuse. setUp starts the server on
 * the port the app's own base address names and stores the server's token before the activity is
 * built. It then waits until the email is shown, so every test starts from a loaded profile. The
 * checks read the screen and the server's stored profile side by side. The helpers idle the main
 * looper so posted work and network replies are delivered, and waitFor repeats that until a
 * condition holds.
 */
package in.kpr.indigorummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static in.glg.rummy.TableHarness.press;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URI;
import java.util.function.BooleanSupplier;

import in.kpr.indigorummy.utils.Utils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.web.WebApiServer;

/**
 * Each feature of ProfileOverviewFragment, run in ProfileActivity against the web API stand-in. The
 * screen needs nothing from the table app's Application, so a plain one is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileOverviewFragmentTest {

    private WebApiServer mServer;
    private ProfileActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Taking the port from Utils.SERVER_ADDRESS makes the app's requests reach this stub
        // without changing the app's address.
        mServer = WebApiServer.start(URI.create(Utils.SERVER_ADDRESS).getPort());
        // commit() writes synchronously, so the token is stored before the activity is created and
        // starts loading.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("accessTokenREST", WebApiServer.TOKEN).commit();
        mActivity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile arrives asynchronously, so the email field filling in marks the end of
        // loading.
        waitFor(() -> text(R.id.email_tv).length() > 0);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void loadsAndShowsProfile() {
        assertEquals("player1@example.com", text(R.id.email_tv));
        assertEquals("player1", text(R.id.username_tv));
        assertEquals("9876543210", text(R.id.mobileNumber_tv));
        assertEquals("Asha Rao 15 Aug 1992", text(R.id.firstName_tv) + " " + text(R.id.lastName_tv) + " " + text(R.id.dob_tv));
        assertEquals("Female", ((Spinner) v(R.id.gender_spinner)).getSelectedItem());
        assertEquals("12 MG Road|Ashok Nagar|Bengaluru|Karnataka|560001", text(R.id.addressLine1_tv) + "|"
                + text(R.id.addressLine2_tv) + "|" + text(R.id.city_tv) + "|" + state() + "|" + text(R.id.pincode_tv));
        assertEquals(View.VISIBLE, v(R.id.resend_email_tv).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.generate_otp_tv).getVisibility());
        assertEquals(View.GONE, v(R.id.llUpdatePersonalInfo).getVisibility());
        // The date of birth field stays disabled until the personal info panel is opened for
        // editing.
        assertFalse(v(R.id.dob_tv).isEnabled());
    }

    @Test
    public void editsAndSavesPersonalInfo() {
        click(R.id.edit_personal_info);
        assertEquals(View.VISIBLE, v(R.id.llUpdatePersonalInfo).getVisibility());
        set(R.id.firstName_tv, "meera");
        ((Spinner) v(R.id.gender_spinner)).setSelection(0);
        click(R.id.update_personal_info);
        // The name is typed as "meera", stored by the server as "meera" and shown as "Meera", so
        // the screen capitalises it for display. Spinner position 0 is stored as "male".
        waitFor(() -> "Meera".equals(text(R.id.firstName_tv)) && "male".equals(mServer.getProfile().get("gender")));
        assertEquals("meera", mServer.getProfile().get("firstname"));
        assertEquals(View.GONE, v(R.id.llUpdatePersonalInfo).getVisibility());
    }

    @Test
    public void editsAndSavesAddress() {
        click(R.id.edit_address_info);
        set(R.id.addressLine1_tv, "7 Lake View");
        set(R.id.addressLine2_tv, "Gokulam");
        set(R.id.city_tv, "Mysuru");
        set(R.id.pincode_tv, "570002");
        click(R.id.update_address_info);
        waitFor(() -> "570002".equals(mServer.getProfile().get("zipcode")));
        assertEquals("7 Lake View|Gokulam|Mysuru", mServer.getProfile().get("region") + "|"
                + mServer.getProfile().get("address") + "|" + mServer.getProfile().get("city"));
        // The panel hides and the fields refresh only after the server's reply, so this waits
        // instead of asserting at once.
        waitFor(() -> v(R.id.llUpdateAddressInfo).getVisibility() == View.GONE && "Gokulam".equals(text(R.id.addressLine2_tv)));
    }

    @Test
    public void setsDateOfBirth() {
        click(R.id.edit_personal_info);
        click(R.id.dob_tv);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 3 is April. The date shows as "05 Apr 1990" and is
        // sent as "1990-04-05".
        picker.updateDate(1990, 3, 5);
        press(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        idle();
        assertEquals("05 Apr 1990", text(R.id.dob_tv));
        click(R.id.update_personal_info);
        waitFor(() -> "1990-04-05".equals(mServer.getProfile().get("dob")));
    }

    @Test
    public void stateSuggestsItsCities() {
        click(R.id.edit_address_info);
        Spinner state = (Spinner) v(R.id.state_spinner);
        // The state is found by its label rather than a fixed position, since the spinner's order
        // is the app's.
        for (int i = 0; i < state.getCount(); i++) {
            if ("Kerala".equals(state.getItemAtPosition(i))) {
                state.setSelection(i);
            }
        }
        waitFor(() -> {
            ListAdapter adapter = ((AutoCompleteTextView) v(R.id.city_tv)).getAdapter();
            // The city list for Kerala is expected to have five entries, with the placeholder at 0
            // and Kochi at 2.
            return adapter != null && adapter.getCount() == 5 && "Kochi".equals(adapter.getItem(2));
        });
        assertEquals("-Select-", ((AutoCompleteTextView) v(R.id.city_tv)).getAdapter().getItem(0));
    }

    @Test
    public void changesEmail() {
        click(R.id.email_edit_tv);
        Dialog dialog = submitDialog(R.id.email_tv, "meera@example.org");
        // The dialog closes only once the server has accepted the new address, after which the
        // screen and the stored profile are checked.
        waitFor(() -> !dialog.isShowing());
        assertEquals("meera@example.org", text(R.id.email_tv));
        assertEquals("meera@example.org", mServer.getProfile().get("emailid"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("meera@example.org"));
    }

    @Test
    public void changesMobileWithOtp() {
        click(R.id.mobileNumber_edit_tv);
        submitDialog(R.id.mobile_tv, "9123456789");
        // Passing true submits the OTP the server issued, so the number is verified.
        verifyOtp(true);
        waitFor(() -> "9123456789".equals(text(R.id.mobileNumber_tv)) && "verified".equals(text(R.id.mobileNumber_verified_tv)));
        assertEquals("verified", mServer.getProfile().get("mobile_no_status"));
        // Once the number is verified, its edit link is hidden.
        assertEquals(View.GONE, v(R.id.mobileNumber_edit_tv).getVisibility());
    }

    @Test
    public void generatesOtpForNumberOnFile() {
        click(R.id.generate_otp_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Generating an OTP reuses the mobile dialog, filled with the number on file and with the
        // button relabelled.
        assertEquals("9876543210", ((TextView) dialog.findViewById(R.id.mobile_tv)).getText().toString());
        assertEquals("Generate OTP", ((TextView) dialog.findViewById(R.id.update_btn)).getText().toString());
        press(dialog.findViewById(R.id.update_btn));
        verifyOtp(true);
        waitFor(() -> "verified".equals(text(R.id.mobileNumber_verified_tv)));
        assertEquals("9876543210", mServer.getProfile().get("mobile_no"));
    }

    @Test
    public void resendsVerificationEmail() {
        click(R.id.resend_email_tv);
        waitFor(() -> "Confirmation Email sent !".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one mail is counted, so one tap sends a single request.
        assertEquals(1, mServer.getVerificationMails());
    }

    @Test
    public void cancelsEdits() {
        click(R.id.edit_personal_info);
        set(R.id.firstName_tv, "Someone");
        click(R.id.cancel_edit_personal_info);
        click(R.id.edit_address_info);
        set(R.id.pincode_tv, "110001");
        click(R.id.cancel_edit_address_info);
        // After both cancels the fields show the loaded values again ("Asha", "560001") and not
        // the typed ones.
        assertEquals("Asha 560001", text(R.id.firstName_tv) + " " + text(R.id.pincode_tv));
        assertEquals(View.GONE, v(R.id.llUpdatePersonalInfo).getVisibility());
        assertEquals(View.GONE, v(R.id.llUpdateAddressInfo).getVisibility());
        // Cancelling sends nothing, so the server still holds the original name.
        assertEquals("asha", mServer.getProfile().get("firstname"));
    }

    @Test
    public void backLeavesTheScreen() {
        click(R.id.back_button);
        idle();
        assertTrue(mActivity.isFinishing());
        // The fragment is gone only after idle() lets the finish run.
        assertEquals(0, mActivity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void refusesEmptyFirstName() {
        click(R.id.edit_personal_info);
        set(R.id.firstName_tv, " ");
        click(R.id.update_personal_info);
        // Validation runs on the screen before any request is made, so no waiting is needed, and
        // the panel stays open.
        assertEquals("Please enter First Name", ((EditText) v(R.id.firstName_tv)).getError().toString());
        assertEquals(View.VISIBLE, v(R.id.llUpdatePersonalInfo).getVisibility());
    }

    @Test
    public void refusesFiveDigitPincode() {
        click(R.id.edit_address_info);
        set(R.id.pincode_tv, "56001");
        click(R.id.update_address_info);
        assertEquals("Pincode must be of 6 digits", ((EditText) v(R.id.pincode_tv)).getError().toString());
        // The stored zipcode is unchanged, so a five-digit pincode never reaches the server.
        assertEquals("560001", mServer.getProfile().get("zipcode"));
    }

    @Test
    public void refusesInvalidEmail() {
        click(R.id.email_edit_tv);
        Dialog dialog = submitDialog(R.id.email_tv, "meera@");
        TextView error = dialog.findViewById(R.id.error_tv);
        // An invalid email is reported inside the dialog, which stays open for another try.
        assertEquals("* Invalid Email", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void refusesWrongOtp() {
        click(R.id.mobileNumber_edit_tv);
        submitDialog(R.id.mobile_tv, "9123456789");
        Dialog dialog = verifyOtp(false);
        TextView error = dialog.findViewById(R.id.error_tv);
        // The OTP is checked by the server, so the error text appears only after its reply.
        waitFor(() -> "* Invalid OTP".equals(error.getText().toString()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_btn).getVisibility());
        // A wrong OTP leaves the stored mobile status as it was.
        assertEquals("unverified", mServer.getProfile().get("mobile_no_status"));
    }

    /** Waits for the OTP dialog, then submits the OTP the server issued, or another one. */
    private Dialog verifyOtp(boolean right) {
        // The OTP dialog opens after the mobile dialog is answered, so this waits until the latest
        // dialog has an OTP field.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.otp_tv) != null);
        String otp = mServer.getOtp();
        // The wrong OTP is "000000", or "111111" when the server happened to issue "000000", so it
        // always differs from the real one.
        return submitDialog(R.id.otp_tv, right ? otp : "000000".equals(otp) ? "111111" : "000000");
    }

    private Dialog submitDialog(int inputId, String value) {
        // This is the dialog opened most recently, which is the one the preceding click brought
        // up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(inputId)).setText(value);
        press(dialog.findViewById(R.id.update_btn));
        return dialog;
    }

    /**
     * Asserting non-null makes a missing view fail with a clear assertion instead of a later
     * NullPointerException.
     */
    private View v(int id) {
        View view = mActivity.findViewById(id);
        assertNotNull(view);
        return view;
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private String state() {
        return ((Spinner) v(R.id.state_spinner)).getSelectedItem().toString();
    }

    private void set(int id, String value) {
        ((TextView) v(id)).setText(value);
    }

    /**
     * Idling after the press runs whatever the click posted to the main looper before the test
     * continues.
     */
    private void click(int id) {
        press(v(id));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (where Volley delivers) until condition holds, for at most 10 s. */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms. The condition is checked right after each idle, so a condition
        // that already holds returns on the first pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked because BooleanSupplier-based callers declare
                // no checked exceptions.
                throw new RuntimeException(e);
            }
        }
        // Reached only when the condition never held before the deadline.
        fail("timed out");
    }
}
