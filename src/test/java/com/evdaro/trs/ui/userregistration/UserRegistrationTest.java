/*
 * Runs the registration wizard of UserRegistrationActivity one step at a time. The steps are
 * fragments that replace each other in registration_fragment_container. Tests either start from
 * nothing, or seed device and server state with registeredUser so the wizard resumes at e-mail
 * verification, and startAtIdentityStep goes one step further. Most work is asynchronous, so the
 * helpers share one pattern. step waits for the container's top fragment to be a given type with a
 * view. click and confirmDialog idle the main looper after acting. awaitDialog waits for a showing
 * alert with a visible OK button. settle lets background reads finish before typing.
 */
package com.evdaro.trs.ui.userregistration;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.evdaro.trs.R;
import com.evdaro.trs.core.States;
import com.evdaro.trs.core.authentication.login.entities.LoginCredentials;
import com.evdaro.trs.ui.callloghistory.CallLogHistoryActivity;
import com.evdaro.trs.ui.login.LoginActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import alvalin.AlvaLinFragment;
import app.address.EditAddressFragment;
import app.address.RegistrationAddressFragment;
import app.address2.AddressForm;
import app.incomingcall.AppPrefs;
import app.registration.RegistrationSecurityFragment;
import app.signup.SignUpFailedFragment;
import email.verification.EmailVerificationFragment;
import nextstep.NextStepFragment;
import relayserver.RelayServer;
import testsupport.RelayServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.RelayServerRule.await;

/** The registration wizard in UserRegistrationActivity, step by step, against the relay server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserRegistrationTest {
    /**
     * One user id, password and e-mail are used by every test, for the form, the seeded server
     * user and the stored credentials alike.
     */
    private static final String USER = "newuser01", PASSWORD = "secret12345", EMAIL = "new.user@example.com";

    /**
     * A new rule for each test, so each test starts with its own server state.
     */
    @Rule
    public RelayServerRule relay = new RelayServerRule();

    static {
        // Spinner selections reach the listener as on a device (with the selected row's view).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * AppPrefs is read and written through the application context, the same store the wizard
     * uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by each test. top() and step() always read the current one, including after a
     * recreate.
     */
    private UserRegistrationActivity activity;
    /**
     * Set only where the lifecycle is driven directly: startAtIdentityStep and the recreate test.
     */
    private ActivityController<UserRegistrationActivity> controller;

    @Test
    public void newUserRegistersFromStepOneToNextStepsAndSignsIn() {
        // Step 1: no stored credentials, so the wizard starts with personal data and address.
        activity = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
        // With nothing stored on the device, the wizard opens on the address step.
        Fragment address = fillStepOne();
        click(address, R.id.registration_button_next);
        confirmDialog(); // the formatted address
        // The street comes back formatted in capitals, "1 MAIN ST", and that form is what AppPrefs
        // keeps.
        assertEquals("1 MAIN ST", AppPrefs.getUserAddress(context).getAddressStreet());

        // Step 2: user id, password, security question.
        Fragment security = step(RegistrationSecurityFragment.class);
        fillSecurityStep(security);
        click(security, R.id.registration_next_step_two);
        confirmDialog(); // user id and password created
        // The server user now exists with the e-mail from step one. The device has stored the new
        // credentials.
        assertEquals(EMAIL, relay.server().user(USER).email);
        assertEquals(USER, AppPrefs.getUserCredentials(context).getUserName());

        // Step 3: the code the server mailed.
        Fragment email = step(EmailVerificationFragment.class);
        // The address shown must be loaded before a code is typed. settle then lets the step's
        // remaining stored-state reads finish.
        await(() -> ((TextView) view(email, R.id.email_showing)).getText().toString().contains(EMAIL));
        settle();
        // The code is taken from the server, so it always matches the one the server mailed.
        type(email, R.id.code_verify, relay.server().user(USER).emailCode);
        click(email, R.id.btnEmailVerify);
        assertTrue(((TextView) awaitDialog().findViewById(android.R.id.message)).getText().toString().contains("is verified"));
        confirmDialog(); // e-mail verified
        assertTrue(relay.server().user(USER).emailVerified);

        // Step 4, the identity check, reserves a number in the phone's area code; step 6 shows it.
        Fragment next = step(NextStepFragment.class);
        // The phone typed in step one is 2125551234, so the reserved number starts with its area
        // code, 212.
        String number = relay.server().user(USER).tddNumber;
        assertTrue(number.startsWith("212"));
        assertEquals(USER, ((TextView) view(next, R.id.next_step_user_id)).getText().toString());
        // The screen shows the number formatted, so non-digits are stripped before it is compared
        // with the server's value.
        assertEquals(number, ((TextView) view(next, R.id.next_step_number)).getText().toString().replaceAll("\\D", ""));
        click(next, R.id.next_step_sign_in);
        assertTrue(activity.isFinishing());

        // The new user id signs in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText(USER);
        ((TextView) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.btnSignIn).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The new account signs in straight to the call history, which shows that registration
        // left a complete user behind.
        assertEquals(CallLogHistoryActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFieldLeftEmptyIsFlaggedAndKeepsNextDisabled() {
        activity = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
        Fragment address = fillStepOne();
        // The form from fillStepOne is complete, so Next starts enabled.
        Button next = view(address, R.id.registration_button_next);
        assertTrue(next.isEnabled());

        type(address, R.id.et_last_name_reg, "");
        // Validation runs when focus leaves the field. Clearing the text alone would not flag it.
        leave(view(address, R.id.et_last_name_reg));
        assertNotNull(((EditText) view(address, R.id.et_last_name_reg)).getError());
        assertFalse(next.isEnabled());
    }

    @Test
    public void storedCredentialsResumeAtEmailVerificationWhereAWrongCodeIsRefused() {
        // The device state resumes the wizard at e-mail verification, with "123456" as the code on
        // the server.
        registeredUser();
        activity = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
        Fragment email = step(EmailVerificationFragment.class);
        await(() -> ((TextView) view(email, R.id.email_showing)).getText().toString().contains(EMAIL));
        settle();

        // "000000" is not the seeded code, so the server refuses it.
        type(email, R.id.code_verify, "000000");
        click(email, R.id.btnEmailVerify);
        AlertDialog dialog = awaitDialog();
        assertEquals(context.getString(R.string.rgp_error_email_code_not_found),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Besides the dialog, the code field itself carries an error, and the server still has the
        // e-mail unverified.
        assertNotNull(((EditText) view(email, R.id.code_verify)).getError());
        assertFalse(relay.server().user(USER).emailVerified);
    }

    @Test
    public void areaCodeStepReservesANumberAfterSayingNoneIsLeft() {
        // With 212, the phone's own area code, exhausted, the identity step lands on the area-code
        // screen instead of reserving a number.
        relay.server().exhaustNpa("212");
        relay.server().exhaustNpa("646");
        Fragment areaCode = startAtIdentityStep(SignUpFailedFragment.class);

        type(areaCode, R.id.et_area_code, "646");
        click(areaCode, R.id.button_retry);
        // 646 is exhausted too, so the retry is answered with no_number_message.
        assertEquals(context.getString(R.string.no_number_message),
                ((TextView) awaitDialog().findViewById(android.R.id.message)).getText().toString());
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // 415 has numbers left. The reserved number starts with 415 and is also saved on the
        // device as the NPA number.
        type(areaCode, R.id.et_area_code, "415");
        click(areaCode, R.id.button_retry);
        Fragment next = step(NextStepFragment.class);
        assertTrue(relay.server().user(USER).tddNumber.startsWith("415"));
        assertEquals(relay.server().user(USER).tddNumber, AppPrefs.getNpaNumber(context));
        assertEquals(USER, ((TextView) view(next, R.id.next_step_user_id)).getText().toString());
    }

    @Test
    public void anUnverifiedAddressIsUpdatedAndTheIdentityCheckThenPasses() {
        // With no street on the server the address is treated as unverified, so the identity step
        // asks for an update first.
        relay.server().user(registeredUser().userid).addressLine1 = null;
        startAtIdentityStep(AlvaLinFragment.class);
        confirmDialog(); // address not verified: update

        Fragment edit = step(EditAddressFragment.class);
        // The edit screen fills in from the user info loaded from the server. The wait for the
        // user id shows that load has finished before the street is typed.
        await(() -> USER.contentEquals(((TextView) view(edit, R.id.edit_address_user_name)).getText()));
        type(edit, R.id.et_address_street_reg, "2 Oak Ave");
        await(() -> view(edit, R.id.edit_address_submit).isEnabled());
        click(edit, R.id.edit_address_submit);
        confirmDialog(); // the formatted address
        confirmDialog(); // address updated
        // The typed "2 Oak Ave" is stored on the server in capitals.
        assertEquals("2 OAK AVE", relay.server().user(USER).addressLine1);

        step(NextStepFragment.class);
        // After the address update the identity check passes and the wizard moves on.
        assertTrue(relay.server().user(USER).identityVerified);
    }

    @Test
    public void anEditedAddressKeepsItsTypedZipAndAnUnchangedOneItsZip4() {
        relay.server().user(registeredUser().userid).addressLine1 = null;
        startAtIdentityStep(AlvaLinFragment.class);
        confirmDialog(); // address not verified: update

        Fragment edit = step(EditAddressFragment.class);
        await(() -> USER.contentEquals(((TextView) view(edit, R.id.edit_address_user_name)).getText()));
        type(edit, R.id.et_address_street_reg, "2 OAK AVE");
        // The zip 10002 differs from the seeded 10001, so the first submit counts as a change.
        type(edit, R.id.et_address_zip_code_reg, "10002");
        await(() -> view(edit, R.id.edit_address_submit).isEnabled());
        click(edit, R.id.edit_address_submit);
        confirmDialog(); // the formatted address
        // The success dialog is cancelled rather than confirmed, so the edit screen stays open for
        // a second submit.
        awaitDialog().cancel(); // address updated, closed with Back
        // The zip4 the server holds after the first update. The second, unchanged submit must
        // leave it alone.
        String zip4 = relay.server().user(USER).zip4;
        assertEquals("10002", relay.server().user(USER).zip);
        assertEquals("10002", AppPrefs.getUserAddress(context).getZip());

        // Submitting the same address again is answered with address_no_changes. The server and
        // the device both keep the earlier zip4.
        click(edit, R.id.edit_address_submit); // unchanged
        assertEquals(context.getString(R.string.address_no_changes),
                ((TextView) awaitDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(zip4, relay.server().user(USER).zip4);
        assertEquals(zip4, AppPrefs.getUserAddress(context).getZip4());
    }

    @Test
    public void aRecreatedWizardKeepsOneStepInItsContainer() {
        controller = Robolectric.buildActivity(UserRegistrationActivity.class).setup();
        activity = controller.get();
        step(RegistrationAddressFragment.class);
        // Recreating the activity restores its fragments. settle lets any step the new activity
        // adds arrive before the container's fragments are counted.
        activity = controller.recreate().get();
        step(RegistrationAddressFragment.class);
        settle();
        long inContainer = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.registration_fragment_container).count();
        assertEquals(1, inContainer);
    }

    @Test
    public void nextStaysDisabledForAnEditedUserIdOrAPasswordThatBreaksTheRules() {
        activity = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
        click(fillStepOne(), R.id.registration_button_next);
        confirmDialog(); // the formatted address
        Fragment security = step(RegistrationSecurityFragment.class);
        fillSecurityStep(security);
        EditText userId = view(security, R.id.et_register_user_name);
        EditText password = ((TextInputLayout) view(security, R.id.ti_layout_register_password)).getEditText();
        EditText confirm = ((TextInputLayout) view(security, R.id.ti_layout_register_confirm_password)).getEditText();
        Button next = view(security, R.id.registration_next_step_two);
        // fillSecurityStep leaves a complete, valid form, so Next starts enabled.
        assertTrue(next.isEnabled());

        // The checked user id is edited into one too short to be checked.
        enter(userId);
        // "new" has three characters, too short for the availability check, and Next turns
        // disabled.
        userId.setText("new");
        leave(userId);
        assertFalse(next.isEnabled());

        // Entering and leaving with the valid id runs the availability check again, and Next is
        // enabled once the available mark shows.
        enter(userId);
        userId.setText(USER);
        leave(userId);
        await(() -> view(security, R.id.user_id_available).getVisibility() == View.VISIBLE);
        assertTrue(next.isEnabled());

        // A password without a digit, then the same text as its confirmation, then a new answer.
        password.setText("secretsecret");
        // "secretsecret" has no digit. Leaving each field runs its check.
        leave(password);
        confirm.setText("secretsecret");
        leave(confirm);
        type(security, R.id.et_register_security_answer, "Rex");
        // Even with a fresh security answer, the password rule keeps Next disabled.
        assertFalse(next.isEnabled());
    }

    @Test
    public void backOnEmailVerificationAsksToLogOutThoughNoAddressIsStored() {
        registeredUser();
        // An empty AddressForm replaces the stored address, so the device holds credentials but no
        // usable address.
        AppPrefs.saveUserAddress(context, new AddressForm());
        activity = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
        Fragment email = step(EmailVerificationFragment.class);
        settle();

        click(email, R.id.btnBack);
        // Back still offers to log out. The OK button's text is label_logout.
        assertEquals(context.getString(R.string.label_logout),
                awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void theAreaCodeStepLeftWhileANumberIsReservedClosesItsDialogAndStaysQuiet() {
        relay.server().exhaustNpa("212");
        Fragment areaCode = startAtIdentityStep(SignUpFailedFragment.class);
        type(areaCode, R.id.et_area_code, "415");
        // Holding the server's monitor keeps the reservation from being answered while the screen
        // is torn down.
        synchronized (relay.server()) { // the reservation waits until the screen is gone
            click(areaCode, R.id.button_retry);
            // The loading dialog must be showing before the screen goes away.
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            android.app.Dialog loading = ShadowDialog.getLatestDialog();
            // Taking the activity through pause, stop and destroy closes the loading dialog with
            // it.
            controller.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
        settle(); // its answer finds no screen to update
    }

    @Test
    public void anAddressTypedAfterTheUserInfoFailedToLoadIsSaved() {
        // With no street on the server, the identity step reports an unverified address.
        relay.server().user(registeredUser().userid).addressLine1 = null;
        startAtIdentityStep(AlvaLinFragment.class);
        // An empty address is stored on the device, so the edit screen cannot fill from device
        // data either.
        AppPrefs.saveUserAddress(context, new AddressForm());
        relay.server().user(USER).password = "changed12345"; // the user info request is refused
        confirmDialog(); // address not verified: update

        Fragment edit = step(EditAddressFragment.class);
        // The failed load is reported in a dialog. The password is then restored, so the later
        // address update is accepted.
        confirmDialog(); // the user info could not be loaded
        relay.server().user(USER).password = PASSWORD;
        Spinner states = view(edit, R.id.spinner_state_reg);
        // The state list still loads after the failed user-info request, and the test waits for it
        // before typing.
        await(() -> states.getCount() > 1);
        type(edit, R.id.et_address_street_reg, "2 Oak Ave");
        type(edit, R.id.et_address_city_reg, "New York");
        type(edit, R.id.et_address_zip_code_reg, "10002");
        await(() -> view(edit, R.id.edit_address_submit).isEnabled());
        click(edit, R.id.edit_address_submit);
        confirmDialog(); // the formatted address
        confirmDialog(); // address updated
        assertEquals("2 OAK AVE", relay.server().user(USER).addressLine1);
        // The address is saved both on the server and on the device, in capitals.
        assertEquals("2 OAK AVE", AppPrefs.getUserAddress(context).getAddressStreet());
    }

    /** Fills step one (the app's first screen) with a valid form and returns the fragment. */
    private Fragment fillStepOne() {
        // Waits for the state list because its entries arrive asynchronously.
        Fragment address = step(RegistrationAddressFragment.class);
        Spinner states = view(address, R.id.spinner_state_reg);
        await(() -> states.getCount() > 1);
        // Position 0 is skipped. The loop does not stop at a match, so the last entry with
        // abbreviation NY is the one selected.
        for (int i = 1; i < states.getCount(); i++) {
            if ("NY".equals(((States) states.getItemAtPosition(i)).getStateAbbr())) {
                states.setSelection(i);
            }
        }
        type(address, R.id.et_first_name_reg, "Nina");
        type(address, R.id.et_last_name_reg, "Reyes");
        type(address, R.id.et_address_street_reg, "1 Main St");
        type(address, R.id.et_address_city_reg, "New York");
        type(address, R.id.et_address_zip_code_reg, "10001");
        type(address, R.id.et_contact_no_reg, "2125551234");
        type(address, R.id.et_address_email_reg, EMAIL);
        // Leaving the e-mail field starts its check. The end-side drawable (index 2 of the
        // compound drawables) appears when the check has finished.
        leave(view(address, R.id.et_address_email_reg));
        await(() -> ((TextView) view(address, R.id.et_address_email_reg)).getCompoundDrawables()[2] != null);
        click(address, R.id.advisory_check_reg);
        click(address, R.id.eligible_check_reg);
        // Next enables only after both check boxes are ticked and the form is valid, so the method
        // waits for it.
        await(() -> view(address, R.id.registration_button_next).isEnabled());
        return address;
    }

    /** The state step two leaves behind: the user on the server with a mailed code, and on the device. */
    private RelayServer.User registeredUser() {
        // Gives the server user the state that step two leaves behind: an unverified e-mail and
        // identity, a mailed code and no reserved number.
        RelayServer.User user = relay.server().seedUser(USER, PASSWORD);
        user.email = EMAIL;
        // The chained assignment sets both flags to false.
        user.emailVerified = user.identityVerified = false;
        user.emailCode = "123456";
        // The code is stamped with the current time, so the server treats it as freshly mailed.
        user.emailCodeAt = System.currentTimeMillis();
        // No number is reserved yet, so the identity step still has to reserve one.
        user.tddNumber = null;
        user.addressLine1 = "1 MAIN ST";
        user.city = "NEW YORK";
        user.stateAbbrev = "NY";
        user.zip = "10001";
        AddressForm address = new AddressForm();
        address.setFirstName("Nina");
        address.setLastName("Reyes");
        address.setAddressStreet("1 MAIN ST");
        address.setCity("NEW YORK");
        address.setStateAbbrev("NY");
        address.setZip("10001");
        address.setEmail(EMAIL);
        address.setPhoneNumber("2125551234");
        // The device side matches the server: the address, the credentials and registration
        // progress 1. A new wizard then resumes at e-mail verification.
        AppPrefs.saveUserAddress(context, address);
        AppPrefs.saveUserCredentials(context, new LoginCredentials(USER, PASSWORD));
        AppPrefs.saveRegistrationProgress(context, 1);
        return user;
    }

    /** Resumes with the e-mail verified (as after step three), goes on to the identity step and waits for the given step. */
    private Fragment startAtIdentityStep(Class<? extends Fragment> expected) {
        // The user is seeded only when absent. Changes a test made first, such as a cleared
        // addressLine1, are then kept rather than overwritten.
        if (relay.server().user(USER) == null) {
            registeredUser();
        }
        relay.server().user(USER).emailVerified = true;
        // The verified flag is set on both sides, so the e-mail step offers its next button
        // instead of a code field.
        AppPrefs.setEmailVerified(context, true);
        controller = Robolectric.buildActivity(UserRegistrationActivity.class).setup();
        activity = controller.get();
        Fragment email = step(EmailVerificationFragment.class);
        // The next button shows only after the verified status has loaded, so the test waits for
        // it before clicking.
        await(() -> view(email, R.id.verification_button_next).getVisibility() == View.VISIBLE);
        click(email, R.id.verification_button_next);
        return step(expected);
    }

    private Fragment step(Class<? extends Fragment> type) {
        // The container may briefly hold the previous step, or the new one before its view exists,
        // so the wait needs both conditions.
        await(() -> type.isInstance(top()) && top().getView() != null);
        return top();
    }

    /**
     * Returns whichever fragment is current in the step container of the current activity, or null
     * if there is none.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container);
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException in
     * the caller.
     */
    @SuppressWarnings("unchecked")
    private static <V extends View> V view(Fragment fragment, int id) {
        return (V) fragment.requireView().findViewById(id);
    }

    /** Step 2 filled in: a checked user id, the password twice, a question and its answer. */
    private static void fillSecurityStep(Fragment security) {
        Spinner questions = view(security, R.id.security_questions);
        // The question list loads asynchronously. Position 2 below is used only after it holds
        // more than one entry.
        await(() -> questions.getCount() > 1);
        type(security, R.id.et_register_user_name, USER);
        leave(view(security, R.id.et_register_user_name));
        // The password fields are filled only after the user id is reported available.
        await(() -> view(security, R.id.user_id_available).getVisibility() == View.VISIBLE);
        EditText password = ((TextInputLayout) view(security, R.id.ti_layout_register_password)).getEditText();
        EditText confirm = ((TextInputLayout) view(security, R.id.ti_layout_register_confirm_password)).getEditText();
        password.setText(PASSWORD);
        leave(password);
        confirm.setText(PASSWORD);
        leave(confirm);
        questions.setSelection(2);
        // Idling the main looper lets the spinner's selection listener run before the answer is
        // typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(security, R.id.et_register_security_answer, "Rover");
    }

    private static void type(Fragment fragment, int id, String text) {
        ((TextView) view(fragment, id)).setText(text);
    }

    private static void click(Fragment fragment, int id) {
        // Idling after the click runs the work that the click handler posted to the main thread.
        view(fragment, id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Focus enters the field: its focus listener runs as on a device. */
    private static void enter(View field) {
        field.getOnFocusChangeListener().onFocusChange(field, true);
    }

    /** Focus leaves the field: its focus listener runs as on a device. */
    private static void leave(View field) {
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    private static AlertDialog awaitDialog() {
        // Passes over dialogs that are hidden or have no visible OK button. Only an alert that can
        // be confirmed is returned.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirmDialog() {
        // Confirms the dialog and idles the main looper, so the step's reaction to OK has run
        // before the caller goes on.
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Lets the chains of stored-state reads that start with a screen finish. */
    private static void settle() {
        // Waits 500 ms of wall-clock time by polling await until the deadline has passed.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }
}
