/*
 * Drives the account flows through the real screens, with AppDriver starting each activity the
 * current one starts. The below stack stands in for the system's back stack, so a finished
 * screen's result reaches the screen that opened it. forward and back must pair up: forward pushes
 * the screen it leaves unless that screen is finishing, and back pops it once the front screen has
 * finished. answer, shared from StartJobsTest, is called with a message text and a button label
 * after each step that shows a dialog. Codes the app would get by SMS are read from
 * backend.Backend.lastCode.
 */
package com.welvevia.jobs;

import static com.welvevia.jobs.StartJobsTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welvevia.AppDriver;
import com.welvevia.R;
import com.welvevia.activities.CreateAccountActivity;
import com.welvevia.activities.CreateAccountConfirmationActivity;
import com.welvevia.activities.CreateAccountReferralActivity;
import com.welvevia.activities.CreateAccountSelectPhoneActivity;
import com.welvevia.activities.LoginActivity;
import com.welvevia.activities.MainActivity;
import com.welvevia.activities.PasswordRecoveryActivity;
import com.welvevia.activities.PasswordRecoveryFinalizationActivity;
import com.welvevia.activities.PasswordRecoveryValidationActivity;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayDeque;
import java.util.Deque;

/** Create an account and recover a password, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Long enough to pass, unlike the "12345" the rules test uses for the short-password case.
     */
    private static final String PASSWORD = "secret123";
    /**
     * JUnit makes a new instance per test, so each test gets its own driver and its own empty
     * below stack.
     */
    private final AppDriver driver = new AppDriver();
    /** Activities below the current one that wait for its result, as the system's back stack holds them. */
    private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();

    /** Landing "Sign up" → phone and password → SMS code → number by area code → skip referral → hub. */
    @Test
    public void createAccountSignsInToTheHub() {
        Activity landing = landing();
        landing.findViewById(R.id.landingPageSignupButton).performClick();
        Activity create = forward();
        assertTrue(create instanceof CreateAccountActivity);
        // The username is stored with its spaces, as the last assertions check, while lastCode is
        // looked up by digits only.
        Activity confirm = sendPhone(create, "555 100 0101", PASSWORD); // typed with spaces
        assertTrue(confirm instanceof CreateAccountConfirmationActivity);
        typeCode(confirm, R.id.createAccountConfirmationChar1, backend.Backend.lastCode("5551000101"));
        Activity select = forward();
        assertTrue(select instanceof CreateAccountSelectPhoneActivity);
        ((EditText) select.findViewById(R.id.createAccountSelectPhoneCodeInput)).setText("415"); // searched once complete
        // Gives the area-code search time to finish before the button is pressed.
        driver.run(2000);
        select.findViewById(R.id.createAccountSelectPhoneButton).performClick();
        answer(driver, "as your MASC Number.", "CONFIRM");
        Activity referral = forward();
        assertTrue(referral instanceof CreateAccountReferralActivity);
        referral.findViewById(R.id.createAccountReferralSkipButton).performClick();
        driver.run(2000);
        // Four backs match the four screens pushed above landing (create account, confirmation,
        // select, referral). Each back asserts that the screen in front has finished.
        for (int step = 0; step < 4; step++) {
            back(); // referral → select → confirmation → create account → landing, each passing RESULT_OK on
        }
        // On the result, landing starts the login screen, which goes straight on to the hub.
        Activity login = forward();
        assertTrue(login instanceof LoginActivity);
        Activity main = forward();
        assertTrue(main instanceof MainActivity);
        driver.run(3000);
        Intent again; // the login screen's other starts: its permission requests, not a second hub
        // Component-less starts are drained here. The loop stops at the first start with a
        // component or when none are left.
        do {
            again = shadowOf(login).getNextStartedActivity();
        } while (again != null && again.getComponent() == null);
        assertNull("a second hub", again);
        // A signed-in session is stored, with the username exactly as typed and one number from
        // area code 415.
        assertTrue(SharedPreferencesWrapper.getSessionAccountId(main) > 0);
        assertEquals("555 100 0101", SharedPreferencesWrapper.getAccountCredentialsUsername(main));
        assertEquals(1, SharedPreferencesWrapper.getAccountMASCNumbers(main).length());
        assertTrue(SharedPreferencesWrapper.getAccountMASCNumbers(main).toString().contains("+1415"));
    }

    /** Login "Forgot password" → phone → reset code (a wrong one first) → new password → hub; the new password signs in. */
    @Test
    public void recoverPasswordThenSignInWithTheNewOne() throws Exception {
        // The account is made directly at the backend, so this flow starts at the login screen.
        AppDriver.createAccount("5551000102", PASSWORD, "213");
        LoginActivity login = login();
        login.findViewById(R.id.loginForgotPassword).performClick();
        Activity recovery = forward();
        assertTrue(recovery instanceof PasswordRecoveryActivity);
        ((EditText) recovery.findViewById(R.id.passwordRecoveryUsername)).setText("5551000102");
        recovery.findViewById(R.id.passwordRecoveryViaSmsButton).performClick();
        // After the dialog, the recovery screen must have finished, which back asserts. Its result
        // makes login start the validation screen.
        answer(driver, "We have sent a reset code", recovery.getString(R.string.ok_string));
        back();
        Activity validation = forward();
        assertTrue(validation instanceof PasswordRecoveryValidationActivity);
        String code = backend.Backend.lastCode("5551000102");
        // A wrong code is chosen to differ from the real one: "0000", or "1111" when the real code
        // is "0000".
        typeCode(validation, R.id.passwordRecoveryValidationChar1, code.equals("0000") ? "1111" : "0000");
        answer(driver, "Invalid reset code.", validation.getString(R.string.ok_string));
        // A wrong code leaves the validation screen open for another try.
        assertTrue(!validation.isFinishing());
        typeCode(validation, R.id.passwordRecoveryValidationChar1, code);
        // The right code finishes validation. Login, receiving the result, starts the finalization
        // screen.
        back();
        Activity finalization = forward();
        assertTrue(finalization instanceof PasswordRecoveryFinalizationActivity);
        ((EditText) finalization.findViewById(R.id.passwordRecoveryFinalizationNewPassword)).setText("newsecret");
        ((EditText) finalization.findViewById(R.id.passwordRecoveryFinalizationNewPasswordConfirm)).setText("newsecret");
        finalization.findViewById(R.id.passwordRecoveryFinalizationSendButton).performClick();
        driver.run(2000);
        // Finalization has finished, and login then opens the hub.
        back();
        assertTrue(forward() instanceof MainActivity);

        // The session is cleared and the hub destroyed, so the next launch reaches the login
        // screen, as the cast asserts.
        SharedPreferencesWrapper.signoutAccount(AppDriver.app());
        driver.controller.pause().stop().destroy();
        driver.launch();
        login = (LoginActivity) driver.follow(15000);
        assertTrue(signIn(login, "5551000102", "newsecret") instanceof MainActivity);
    }

    /** Create-account rules: short password, not a cell phone (400), taken phone (409), wrong code, resend limit. */
    @Test
    public void createAccountRules() throws Exception {
        // This phone is taken beforehand for the 409 case below.
        AppDriver.createAccount("5551000103", PASSWORD, "214");
        LoginActivity login = login();
        login.findViewById(R.id.loginCreateAccountButton).performClick();
        Activity create = forward();
        sendPhone(create, "5551000104", "12345");
        answer(driver, create.getString(R.string.minimum_characters_message), create.getString(R.string.ok_string));
        sendPhone(create, "55510104", PASSWORD);
        answer(driver, create.getString(R.string.not_associated_to_cell_phone_message), create.getString(R.string.ok_string));
        sendPhone(create, "5551000103", PASSWORD);
        answer(driver, "Phone number is already MASCed.", create.getString(R.string.ok_string));
        // After the taken-phone reply, the phone field is empty again.
        assertEquals("", ((EditText) create.findViewById(R.id.createAccountUsername)).getText().toString());

        // A fresh phone passes, and the confirmation screen opens.
        Activity confirm = sendPhone(create, "555 100 0104", PASSWORD); // typed with spaces
        String code = backend.Backend.lastCode("5551000104");
        typeCode(confirm, R.id.createAccountConfirmationChar1, code.equals("0000") ? "1111" : "0000");
        answer(driver, confirm.getString(R.string.invalid_code_message), confirm.getString(R.string.ok_string));
        // The limit comes from resources. That many resends succeed, and one more gets the
        // max-attempts reply.
        int limit = confirm.getResources().getInteger(R.integer.reset_code_attempt_limit);
        for (int i = 0; i < limit; i++) {
            confirm.findViewById(R.id.createAccountConfirmationResendButton).performClick();
            answer(driver, "Confirmation code has been resent.", confirm.getString(R.string.ok_string));
        }
        confirm.findViewById(R.id.createAccountConfirmationResendButton).performClick();
        answer(driver, confirm.getString(R.string.max_attempts_reached_message), confirm.getString(R.string.ok_string));
        // The confirmation screen then closes itself with RESULT_CANCELED.
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
    }

    // ---- helpers ----

    private Activity landing() {
        driver.launch();
        return driver.follow(15000);
    }

    private LoginActivity login() {
        landing().findViewById(R.id.landingPageReturningUserLoginButton).performClick();
        // The landing button opens login without network work, so 1000 ms is enough.
        return (LoginActivity) driver.follow(1000);
    }

    private Activity signIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.loginUsername)).setText(phone);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return forward();
    }

    /** Fills phone and password on the create-account screen and sends; returns the screen it opens, if any. */
    private Activity sendPhone(Activity create, String phone, String password) {
        ((EditText) create.findViewById(R.id.createAccountUsername)).setText(phone);
        ((EditText) create.findViewById(R.id.createAccountPassword)).setText(password);
        create.findViewById(R.id.createAccountSendConfirmationButton).performClick();
        driver.run(1500);
        // peekNextStartedActivity looks without consuming, so forward's follow can still take the
        // start. It is null when the app only showed a dialog.
        return shadowOf(create).peekNextStartedActivity() != null ? forward() : null;
    }

    /** Types a 4-digit code into the four single-character fields that start at firstId. */
    private void typeCode(Activity screen, int firstId, String code) {
        // Only the create-account id is tested. Any other firstId gets the password-recovery
        // fields.
        int[] ids = firstId == R.id.createAccountConfirmationChar1
                ? new int[] {R.id.createAccountConfirmationChar1, R.id.createAccountConfirmationChar2, R.id.createAccountConfirmationChar3, R.id.createAccountConfirmationChar4}
                : new int[] {R.id.passwordRecoveryValidationChar1, R.id.passwordRecoveryValidationChar2, R.id.passwordRecoveryValidationChar3, R.id.passwordRecoveryValidationChar4};
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(code.substring(i, i + 1));
        }
        // Gives the app time to act on the full code.
        driver.run(1500);
    }

    /** Starts the activity the current one starts next; the current one stays below it unless it finishes. */
    private Activity forward() {
        // Captured before follow, which replaces driver.controller.
        ActivityController<? extends Activity> from = driver.controller;
        Activity next = driver.follow(10000);
        // A finishing screen has already been destroyed by follow and is never pushed.
        if (next != null && !from.get().isFinishing()) {
            below.push(from);
        }
        return next;
    }

    /** The current activity has finished: its result goes to the activity below, which comes back to the front. */
    private void back() {
        Activity done = driver.current();
        assertTrue(done.getClass().getSimpleName() + " has not finished", done.isFinishing());
        // The finished screen's own intent is passed, so Robolectric can match it to the request
        // it was started for.
        Intent request = done.getIntent();
        int code = shadowOf(done).getResultCode();
        Intent data = shadowOf(done).getResultIntent();
        driver.controller.pause().stop().destroy();
        driver.controller = below.pop();
        // The stopped activity restarts and gets the result before it resumes, the order in which
        // the system calls onActivityResult before onResume.
        driver.controller.restart();
        shadowOf(driver.current()).receiveResult(request, code, data);
        driver.controller.resume();
        // A short run lets the result's effects, such as a new start, get queued.
        driver.run(300);
    }
}
