/*
 * Robolectric tests that run the account screens against the servers TestServers starts, using its
 * maker object to seed users and read the codes it issued. Each test builds activities, types into
 * fields by id, clicks, then checks toasts, the next started intent or values saved with SpUtils.
 * The helpers type, logIn and fromDrawer chain screens together: a screen's next started intent is
 * opened as the next activity. Waits use idleUntil or waitForNextActivity with timeouts, because
 * server answers arrive asynchronously.
 */
package org.renvitix.pendo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renvitix.pendo.TestServers.click;
import static org.renvitix.pendo.TestServers.idleUntil;
import static org.renvitix.pendo.TestServers.maker;
import static org.renvitix.pendo.TestServers.open;
import static org.renvitix.pendo.TestServers.waitForNextActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvitix.pendo.activities.ForgetPwdActivity;
import org.renvitix.pendo.activities.LoginActivity;
import org.renvitix.pendo.activities.RegisterActivity;
import org.renvitix.pendo.global.Constant;
import org.renvitix.pendo.tools.SHA256Encrypt;
import org.renvitix.pendo.tools.SpUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Accounts against the maker's server stand-in: log in, register, reset, change name or password, language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A fresh server for each test, so users, captchas and codes do not carry over between
        // tests.
        TestServers.start();
    }

    @After
    public void tearDown() {
        TestServers.stop();
    }

    @Test
    public void logInStoresAccountAndOpensMainPage() {
        // The user is stored with the SHA256Encrypt.bin2hex form of "secret1"; the log-in with
        // "secret1" below must match it.
        int id = maker.addUser("a@b.com", "Player", SHA256Encrypt.bin2hex("secret1"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With an empty password logIn returns at once, and the screen must refuse locally with
        // the enter-password toast.
        logIn(login, "a@b.com", "");
        assertEquals(ctx.getString(R.string.enter_pwd), ShadowToast.getTextOfLatestToast());
        assertEquals(MainAppActivity.class.getName(), logIn(login, "a@b.com", "secret1"));
        // A successful log-in saves the user's id, name, email and a non-empty refresh token.
        assertEquals(id, SpUtils.getInt(ctx, Constant.USER_ID));
        assertEquals("Player", SpUtils.getString(ctx, Constant.USER_NAME));
        assertEquals("a@b.com", SpUtils.getString(ctx, Constant.USER_EMAIL));
        assertFalse(SpUtils.getString(ctx, Constant.USER_REFRESHTOKEN).isEmpty());
    }

    @Test
    public void registerWithImageCaptchaThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.loginRegister_tv));
        RegisterActivity register = open(shadowOf(login).getNextStartedActivity());
        ImageView captcha = register.findViewById(R.id.codeImg_iv);
        // The captcha image loads asynchronously, so the test waits up to 5 s for a drawable.
        assertTrue(idleUntil(() -> captcha.getDrawable() != null, 5000));
        Bitmap first = ((BitmapDrawable) captcha.getDrawable()).getBitmap();
        assertEquals(120, first.getWidth());
        // This code is read before the refresh, so it belongs to the image that is about to be
        // replaced.
        String staleCode = maker.lastCaptchaCode();
        click(captcha);
        // The check is by object identity: any new Bitmap instance counts as a reloaded image.
        assertTrue(idleUntil(() -> ((BitmapDrawable) captcha.getDrawable()).getBitmap() != first, 5000));
        Bitmap second = ((BitmapDrawable) captcha.getDrawable()).getBitmap();
        // the code of the replaced image is refused, and a new image comes
        type(register, R.id.registerEmail_et, "new@b.com", R.id.registerUserName_et, "Knight",
                R.id.registerPwd_et, "secret1", R.id.registerVerify_et, staleCode);
        click(register.findViewById(R.id.registerConfirm_btn));
        // A wrong code must also bring a new image, so the code has to be read again afterwards.
        assertTrue(idleUntil(() -> ((BitmapDrawable) captcha.getDrawable()).getBitmap() != second, 5000));
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        // The code of the current image, fetched after the refusal.
        type(register, R.id.registerVerify_et, maker.lastCaptchaCode());
        click(register.findViewById(R.id.registerConfirm_btn));
        // Successful registration returns to the log-in screen, where the new account can sign in
        // at once.
        Intent next = waitForNextActivity(register, 5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainAppActivity.class.getName(), logIn(open(next), "new@b.com", "secret1"));
    }

    @Test
    public void registerChecksFieldsInOrder() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Triples of field id, text to type and the toast expected next. Checks run in this order:
        // email present, name, password, code, then email format, then password length. So "a@b"
        // passes the first check, is only refused after all fields are filled, and "12345" fails
        // the six-character minimum last.
        Object[] steps = {R.id.registerEmail_et, "a@b", R.string.enter_user_name, R.id.registerUserName_et, "Knight",
                R.string.enter_pwd, R.id.registerPwd_et, "12345", R.string.input_code, R.id.registerVerify_et, "AB12",
                R.string.invalid_email, R.id.registerEmail_et, "a@b.com", R.string.pwd_length_6};
        click(register.findViewById(R.id.registerConfirm_btn));
        assertEquals(ctx.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        // Fields stay filled between rounds, so each round only adds or corrects one field.
        for (int i = 0; i < steps.length; i += 3) {
            type(register, steps[i], steps[i + 1]);
            click(register.findViewById(R.id.registerConfirm_btn));
            assertEquals(ctx.getString((Integer) steps[i + 2]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void getCodeStartsTheCountdown() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.registerEmail_et, "a@b.com");
        TextView getCode = register.findViewById(R.id.registerGetVerify_tv);
        click(getCode);
        // The label is checked straight after the click, with no idling, so the countdown text is
        // set synchronously at 120 seconds.
        assertEquals("120s", getCode.getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws InterruptedException {
        maker.addUser("a@b.com", "Player", SHA256Encrypt.bin2hex("secret1"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.loginForgetPwd_tv));
        Activity forget = open(shadowOf(login).getNextStartedActivity());
        type(forget, R.id.forgetPwdEmail_et, "a@b.com");
        click(forget.findViewById(R.id.forgetPwdGetVerify_tv));
        String sent = ctx.getString(R.string.code_sent);
        // Waits for the server to confirm the mail before the code is read from maker.
        assertTrue(idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 5000));
        Thread.sleep(3100); // the screen ignores taps for 3 s after the last one
        // The mismatch between "secret2" and "secret3" must be refused before any reset.
        type(forget, R.id.forgetPwdVerify_et, maker.lastEmailCode("a@b.com"), R.id.forgetPwdNewPwd_et, "secret2",
                R.id.forgetPwdConfirmPwd_et, "secret3");
        click(forget.findViewById(R.id.forgetPwdConfirm_btn));
        assertEquals(ctx.getString(R.string.pwd_not_match), ShadowToast.getTextOfLatestToast());
        Thread.sleep(3100);
        type(forget, R.id.forgetPwdConfirmPwd_et, "secret2");
        click(forget.findViewById(R.id.forgetPwdConfirm_btn));
        // Once the passwords match, the reset returns to log-in, and only the new password is then
        // used.
        Intent next = waitForNextActivity(forget, 5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainAppActivity.class.getName(), logIn(open(next), "a@b.com", "secret2"));
    }

    @Test
    public void leavingBeforeTheCodeIsSentDropsTheLateAnswer() {
        maker.addUser("a@b.com", "Player", SHA256Encrypt.bin2hex("secret1"));
        ActivityController<ForgetPwdActivity> forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup();
        type(forget.get(), R.id.forgetPwdEmail_et, "a@b.com");
        synchronized (maker) { // the stand-in answers only once the screen is gone
            click(forget.get().findViewById(R.id.forgetPwdGetVerify_tv));
            forget.pause().stop().destroy();
        }
        // No toast of any kind may appear within 2 s after the screen is destroyed.
        assertFalse(idleUntil(() -> ShadowToast.shownToastCount() > 0, 2000));
    }

    @Test
    public void newNameIsStoredOnceTheServerTakesIt() {
        // Puts a signed-in session for this email in place without going through the log-in
        // screen.
        TestServers.logIn(ctx, "a@b.com");
        Activity edit = open(fromDrawer(R.id.nav_edit_profile));
        click(edit.findViewById(R.id.setNewName_ll));
        Activity change = open(shadowOf(edit).getNextStartedActivity());
        // The shared change screen is opened in user-name mode, which its title shows.
        assertEquals(ctx.getString(R.string.change_username),
                ((TextView) change.findViewById(R.id.changeUserInfoTitle_tv)).getText().toString());
        // A name of only spaces must be rejected without closing the screen.
        type(change, R.id.newUserName_et, "  ");
        click(change.findViewById(R.id.changeUserInfoConfirm_btn));
        assertFalse(change.isFinishing());
        type(change, R.id.newUserName_et, "Knight");
        click(change.findViewById(R.id.changeUserInfoConfirm_btn));
        // The screen closes only after the server accepts the name, and only then is the name
        // saved locally.
        assertTrue(idleUntil(change::isFinishing, 5000));
        assertEquals("Knight", SpUtils.getString(ctx, Constant.USER_NAME));
    }

    @Test
    public void newPasswordSendsBackToLogInAndClosesProfileScreens() {
        TestServers.logIn(ctx, "a@b.com");
        Activity edit = open(fromDrawer(R.id.nav_edit_profile));
        click(edit.findViewById(R.id.setNewPwd_ll));
        Activity change = open(shadowOf(edit).getNextStartedActivity());
        // The old password is "secret1"; the mismatched confirmation is refused first.
        type(change, R.id.oldPwd_et, "secret1", R.id.newPwd_et, "secret2", R.id.newPwdConfirm_et, "secret3");
        click(change.findViewById(R.id.changeUserInfoConfirm_btn));
        assertEquals(ctx.getString(R.string.pwd_not_match), ShadowToast.getTextOfLatestToast());
        type(change, R.id.newPwdConfirm_et, "secret2");
        click(change.findViewById(R.id.changeUserInfoConfirm_btn));
        Intent next = waitForNextActivity(change, 5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Both profile screens must be finishing, so back navigation cannot return to them after
        // the password change.
        assertTrue(edit.isFinishing() && change.isFinishing());
        assertEquals(MainAppActivity.class.getName(), logIn(open(next), "a@b.com", "secret2"));
    }

    /** The picker as written only moves its check mark; it stores nothing and the app's language stays. */
    @Test
    public void languagePickerMovesItsCheckMark() {
        Activity language = open(fromDrawer(R.id.nav_language));
        TextView first = language.findViewById(R.id.languagesquare1_rb);
        TextView second = language.findViewById(R.id.languagesquare2_rb);
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the check mark is
        // drawn.
        assertNotNull(first.getCompoundDrawables()[2]);
        click(second);
        assertNotNull(second.getCompoundDrawables()[2]);
        assertNull(first.getCompoundDrawables()[2]);
    }

    /** The intent the main page's drawer item starts. */
    private static Intent fromDrawer(int itemId) {
        // Builds a full main page, fires the drawer item through its menu, and returns the intent
        // started, or null if none was.
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Types into the fields (id, text pairs). */
    private static void type(Activity activity, Object... idsAndTexts) {
        // Arguments alternate between an Integer view id and a String; other types cause a
        // ClassCastException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Types email and password on the log-in screen and taps log in; the screen it opens, or null. */
    private static String logIn(Activity login, String email, String password) {
        type(login, R.id.loginEmail_et, email, R.id.loginPwd_et, password);
        click(login.findViewById(R.id.loginConfirm_btn));
        // An empty password opens no screen, so this returns null without waiting.
        if (password.isEmpty()) return null;
        Intent next = waitForNextActivity(login, 5000);
        // Null if no activity was started within 5 s.
        return next == null ? null : next.getComponent().getClassName();
    }
}
