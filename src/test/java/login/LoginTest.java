/*
 * Drives LoginActivity's three login steps (phone, code and detail fragments) under Robolectric
 * against the test server, finding each step by its tag. The helpers share the activity field.
 * phoneStep builds the activity on first use unless a test has already set it. send fills the
 * phone step and returns the code step once its views exist, and mainStarted checks the hand-over
 * to MainActivity. Some tests point the welnodex.server property at an address with no server to
 * force network errors. cleanUp restores the property and unregisters every code step seen from
 * the default EventBus, which lives for the whole process rather than one test.
 */
package login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.welnodex.user.AppHarness;
import com.welnodex.user.MainActivity;
import com.welnodex.user.R;
import com.welnodex.user.Login.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppHarness {

    /**
     * Requests sent here are expected to fail, which is what opens the error dialogs.
     */
    static final String DEAD = "http://127.0.0.1:1";
    LoginActivity a;
    final List<LoginCodeFragment> codeSteps = new ArrayList<>();

    @After
    public void cleanUp() {
        System.setProperty("welnodex.server", server.url());
        for (LoginCodeFragment c : codeSteps) {
            if (EventBus.getDefault().isRegistered(c)) EventBus.getDefault().unregister(c);
        }
    }

    LoginPhoneFragment phoneStep() {
        if (a == null) a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // findFragmentByTag gives null when no fragment with that tag is in the manager, so tests
        // use null to see that a step was left.
        return (LoginPhoneFragment) a.getSupportFragmentManager().findFragmentByTag("login.LoginPhoneFragment");
    }

    LoginCodeFragment codeStep() {
        return (LoginCodeFragment) a.getSupportFragmentManager().findFragmentByTag("login.LoginCodeFragment");
    }

    LoginDetailFragment detailStep() {
        return (LoginDetailFragment) a.getSupportFragmentManager().findFragmentByTag("login.LoginDetailFragment");
    }

    LoginCodeFragment send(String phone) {
        LoginPhoneFragment p = phoneStep();
        p.phoneEdit.setText(phone);
        p.termsCheckbox.setChecked(true);
        p.nextButton.performClick();
        // Waiting on pinView as well as on the fragment makes sure its views exist before the test
        // touches them.
        await(() -> codeStep() != null && codeStep().pinView != null);
        codeSteps.add(codeStep());
        return codeStep();
    }

    void clickAndAwaitToast(View v, String toast) {
        // The count is taken before the click, so only a toast raised by this click ends the wait;
        // the latest toast's text is then compared.
        int shown = ShadowToast.shownToastCount();
        v.performClick();
        await(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    void mainStarted() {
        // The activity finishes once it has started MainActivity; the intent must name
        // MainActivity and carry source "login".
        await(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("source"));
    }

    SharedPreferences prefs() {
        return a.getSharedPreferences("userpreferences", 0);
    }

    @Test
    public void phoneStepSendsCodeToAsciiPhone() {
        LoginCodeFragment c = send("۰۹۱۲٣٤٥۶۷۸۹"); // Persian and Arabic-Indic digits
        // Both digit sets must arrive as ASCII in the code step's arguments and at the server.
        assertEquals("09123456789", c.getArguments().getString("phone"));
        assertNotNull(server.lastCode("09123456789"));
    }

    @Test
    public void phoneStepRefusesEmptyPhoneUntickedTermsAndServerError() {
        LoginPhoneFragment p = phoneStep();
        p.privacyText.performClick();
        assertTrue(p.termsDialog.isShowing());
        p.termsDialog.dismiss();
        // The three clicks are refused with three different toasts. The first is for the empty
        // phone. The second is for the unticked terms, and no code is sent. The third is for
        // "123", which fails the server's check for 09 followed by nine digits, so no code step
        // opens.
        clickAndAwaitToast(p.nextButton, "لطفا شماره موبایل خود را وارد نمایید");
        p.phoneEdit.setText("09120000002");
        clickAndAwaitToast(p.nextButton, "لطفا قوانین و مقررات را مطالعه و تیک تایید را بزنید");
        assertNull(server.lastCode("09120000002"));
        p.phoneEdit.setText("123");
        p.termsCheckbox.setChecked(true);
        clickAndAwaitToast(p.nextButton, "لطفا مجدداً تلاش نمائید");
        assertNull(codeStep());
    }

    @Test
    public void phoneStepNetworkFailureShowsErrorDialogWhoseDismissResends() {
        System.setProperty("welnodex.server", DEAD);
        LoginPhoneFragment p = phoneStep();
        p.phoneEdit.setText("09120000003");
        p.termsCheckbox.setChecked(true);
        p.nextButton.performClick();
        await(() -> p.errorDialog.isShowing());
        assertNull(codeStep());
        // The property is restored before the retry, so the resend reaches the server.
        System.setProperty("welnodex.server", server.url());
        p.errorDialog.findViewById(R.id.ErrorDialog_retrybutton).performClick();
        await(() -> codeStep() != null);
        codeSteps.add(codeStep());
        assertNotNull(server.lastCode("09120000003"));
    }

    @Test
    public void codeStepChecksPinAndOpensMainForKnownName() throws Exception {
        loggedIn("09120000004", "Reza");
        LoginCodeFragment c = send("09120000004");
        // The preferences are cleared after the code was sent, so the values checked at the end
        // can only come from this step.
        prefs().edit().clear().commit();
        clickAndAwaitToast(c.nextButton, "لطفا کد فعالسازی را وارد نمایید");
        c.pinView.setText(server.lastCode("09120000004"));
        c.nextButton.performClick();
        mainStarted();
        assertEquals(server.user("09120000004").securityKey, prefs().getString("securityKey", null));
        assertEquals("Reza", prefs().getString("name", null));
    }

    @Test
    public void codeStepFailureRetriesWrongCodeStaysThirdGoesBackAndWrongNumberGoesBack() {
        LoginCodeFragment c = send("09120000005");
        // Picks a code that surely differs from the one sent: 0000, or 1111 when 0000 was sent.
        String wrong = server.lastCode("09120000005").equals("0000") ? "1111" : "0000";
        c.pinView.setText(wrong);
        // This first check never reaches the server, so it is not counted; the retry button then
        // makes the first counted try.
        System.setProperty("welnodex.server", DEAD);
        c.nextButton.performClick();
        await(() -> c.errorDialog.isShowing());
        System.setProperty("welnodex.server", server.url());
        String wrongCode = "کد فعالسازی اشتباه است";
        clickAndAwaitToast(c.errorDialog.findViewById(R.id.ErrorDialog_retrybutton), wrongCode);
        clickAndAwaitToast(c.nextButton, wrongCode);
        assertSame(c, codeStep());
        // The server allows three tries per code. Tries one and two answer with retry "false", so
        // the step stays. The third drops the code and answers retry "true", which sends the app
        // back to the phone step without finishing the activity.
        clickAndAwaitToast(c.nextButton, wrongCode);
        await(() -> codeStep() == null);
        assertFalse(a.isFinishing());

        // A new send opens a new code step, whose wrong-number link must also go back to the phone
        // step.
        send("09120000005").wrongNumberText.performClick();
        await(() -> codeStep() == null);
        assertFalse(a.isFinishing());
    }

    @Test
    public void recreatedLoginKeepsItsStepsAndTheyStillNavigate() {
        ActivityController<LoginActivity> host = Robolectric.buildActivity(LoginActivity.class).setup();
        a = host.get();
        send("09120000009");
        // Recreation rebuilds the fragments from saved state, so the new code step is recorded for
        // cleanup, and the back stack must still hold its two entries.
        a = host.recreate().get();   // e.g. the device is rotated
        codeSteps.add(codeStep());
        assertEquals(2, a.getSupportFragmentManager().getBackStackEntryCount());
        codeStep().wrongNumberText.performClick();
        await(() -> codeStep() == null);
        assertFalse(a.isFinishing());
    }

    @Test
    public void smsFillsPinAndChecksIt() {
        // a step left by "wrong number" must not check the code as well
        send("09120000006").wrongNumberText.performClick();
        await(() -> codeStep() == null);
        LoginCodeFragment c = send("09120000006");
        String code = server.lastCode("09120000006");
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus extra carries an array of raw PDUs, as the system's SMS_RECEIVED broadcast
        // does.
        sms.putExtra("pdus", new Object[] {pdu("Code: " + code)});
        a.sendBroadcast(sms);   // as the phone does: the manifest's receiver gets it
        await(() -> code.equals(c.pinView.getText().toString()));
        // After the pin is filled, the step checks it without a click; the user is new and has no
        // name, so the detail step opens.
        await(() -> detailStep() != null);
    }

    @Test
    public void pinInPersianAndArabicDigitsIsCheckedAsAscii() {
        LoginCodeFragment c = send("09120000007");
        StringBuilder pin = new StringBuilder();
        for (char d : server.lastCode("09120000007").toCharArray()) {
            // Even positions shift by 1728, from '0' at U+0030 to U+06F0 (Persian digits), and odd
            // positions by 1584, to U+0660 (Arabic-Indic). So 1234 becomes Persian 1, Arabic-Indic
            // 2, Persian 3, Arabic-Indic 4.
            pin.append((char) (d + (pin.length() % 2 == 0 ? 1728 : 1584)));
        }
        c.pinView.setText(pin);
        c.nextButton.performClick();
        await(() -> detailStep() != null);
    }

    @Test
    public void detailStepRegistersName() {
        LoginCodeFragment c = send("09120000008");
        c.pinView.setText(server.lastCode("09120000008"));
        c.nextButton.performClick();
        await(() -> detailStep() != null && detailStep().nameEdit != null);
        LoginDetailFragment d = detailStep();
        clickAndAwaitToast(d.nextButton, "لطفا نام خود را وارد نمایید");
        d.nameEdit.setText("Maryam");
        d.nextButton.performClick();
        mainStarted();
        assertEquals("Maryam", prefs().getString("name", null));
        // The name must be stored both in the device preferences and by the server's register
        // call.
        assertEquals("Maryam", server.user("09120000008").name);
    }

    /** A GSM 7-bit SMS-DELIVER PDU from 1000 carrying text (basic-alphabet letters, digits, space, colon). */
    static byte[] pdu(String text) {
        byte[] head = {0, 4, 4, (byte) 0x81, 1, 0, 0, 0, 0x11, 0x10, 0x11, 0, 0, 0, 0, (byte) text.length()};
        // Seven bits per character, rounded up to whole bytes: the 10 characters of "Code: 1234"
        // need (70 + 7) / 8 = 9 bytes after the header.
        byte[] pdu = Arrays.copyOf(head, head.length + (text.length() * 7 + 7) / 8);
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7, at = head.length + bit / 8, c = text.charAt(i);
            // Character i starts at bit i*7 of the body, and the byte cast keeps only the bits
            // that fit. When the start offset is above 1, the top bits spill into the next byte.
            // For i = 1 the offset is 7: one bit goes into body byte 0 and the other six, c >> 1,
            // into body byte 1.
            pdu[at] |= c << (bit % 8);
            if (bit % 8 > 1) pdu[at + 1] |= c >> (8 - bit % 8);
        }
        return pdu;
    }
}
