/*
 * Robolectric tests that drive the activities as a user would, against a ServerStub whose local
 * HTTP and push ports setUp passes through the system properties that ShareInfo reads on each
 * call. Requests run on ShareInfo's executor and pushes on their own thread, so waitFor polls a
 * condition while idling the main looper to deliver the posted handler messages. The tests cover
 * sign-in and its failures, remembered fields, the goods count, and collecting a payment with its
 * pushed result.
 */
package com.evtavex;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's jobs, through its activities, against the server stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
    private ServerStub mServer;

    @Before
    public void setUp() throws Exception
    {
        // A new server on free ports for each test, with one merchant whose payment is not yet
        // opened.
        mServer = new ServerStub();
        mServer.addMerchant("SN1001", "13800138000", "测试商户");
        // Set before any request so ShareInfo's URL and push port point at this test's server.
        System.setProperty("evtavex.url", mServer.getURL());
        System.setProperty("evtavex.pushPort", String.valueOf(mServer.getPushPort()));
    }

    @After
    public void tearDown()
    {
        mServer.stop();
    }

    // The requests finish on other threads: idle the main looper until done.
    private static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // At most 500 rounds of 10 ms, about five seconds; on timeout it returns quietly and the
        // next assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Runs the messages other threads posted to the main looper, such as the HTTP answers.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static LoginActivity fillLogin(String strSeriaNumber, String strTelephone)
    {
        // setup() takes the activity through create, start and resume.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.seriaNumberEdit)).setText(strSeriaNumber);
        ((EditText) activity.findViewById(R.id.telephoneEdit)).setText(strTelephone);
        return activity;
    }

    private static LoginActivity signIn(String strSeriaNumber, String strTelephone) throws InterruptedException
    {
        LoginActivity activity = fillLogin(strSeriaNumber, strTelephone);
        activity.findViewById(R.id.sign_in_button).performClick();
        // Waits for either outcome: on success the login activity finishes, on failure a toast
        // shows.
        waitFor(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        return activity;
    }

    // Job 1: sign in
    @Test
    public void signInOpensPayScreen() throws Exception
    {
        // Without this the server answers payStatus FALSE, the case the next test checks.
        mServer.openPayment("SN1001");
        LoginActivity activity = signIn("SN1001", "13800138000");
        assertTrue(activity.isFinishing());
        assertEquals(PayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The merchant name from the detail call is kept in ShareInfo's shared static state.
        assertEquals("测试商户", ShareInfo.mEntDetail.strEnterpriseName);
    }

    @Test
    public void signInWithoutPaymentOpenedStays() throws Exception
    {
        LoginActivity activity = signIn("SN1001", "13800138000");
        assertEquals("亲，您还没开通支付哦", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A refused sign-in must leave the button enabled for another try.
        assertTrue(activity.findViewById(R.id.sign_in_button).isEnabled());
    }

    @Test
    public void unknownMerchantByDoneKeyGetsResultMsg() throws Exception
    {
        // The telephone does not match the registered one, and the form is sent by the keyboard's
        // done action instead of the button.
        LoginActivity activity = fillLogin("SN1001", "13900000000");
        ((EditText) activity.findViewById(R.id.telephoneEdit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("序列号或电话号码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldGetsErrorAndSendsNothing()
    {
        LoginActivity activity = fillLogin("SN1001", "");
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(activity.getString(R.string.error_invalid_empty),
                ((EditText) activity.findViewById(R.id.telephoneEdit)).getError().toString());
        // A task count of 0 shows the empty field stopped the request before it reached the
        // executor.
        assertEquals(0, ((ThreadPoolExecutor) ShareInfo.mHttpTaskService).getTaskCount());
    }

    @Test
    public void serverDownGivesErrorToast() throws Exception
    {
        // Stopping the server first makes the connection fail, and the test expects the exception
        // text to reach the toast.
        mServer.stop();
        LoginActivity activity = signIn("SN1001", "13800138000");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        assertTrue(activity.findViewById(R.id.sign_in_button).isEnabled());
    }

    // Job 2: remembered sign-in
    @Test
    public void signedInFieldsAreRemembered() throws Exception
    {
        mServer.openPayment("SN1001");
        signIn("SN1001", "13800138000");
        // A fresh login screen after a successful sign-in must come up already filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("SN1001", ((EditText) activity.findViewById(R.id.seriaNumberEdit)).getText().toString());
        assertEquals("13800138000", ((EditText) activity.findViewById(R.id.telephoneEdit)).getText().toString());
    }

    // Job 3: order QR readers
    @Test
    public void goodsPageCountsWithinRangeAndUpCloses()
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnBuyQRReader).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        GoodsActivity activity = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        EditText count = (EditText) activity.findViewById(R.id.goodsCountTextView);
        ViewGroup row = (ViewGroup) count.getParent();
        // The assertions fix the counting rules: child 0 yields 1, each child 2 click adds one,
        // 999 does not rise, and an empty field goes to 2 as if it held 1.
        row.getChildAt(0).performClick();
        assertEquals("1", count.getText().toString());
        row.getChildAt(2).performClick();
        row.getChildAt(2).performClick();
        assertEquals("3", count.getText().toString());
        count.setText("999");
        row.getChildAt(2).performClick();
        assertEquals("999", count.getText().toString());
        count.setText("");
        row.getChildAt(2).performClick();
        assertEquals("2", count.getText().toString());
        // The up button must finish the goods screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    private PayActivity openPayScreen() throws InterruptedException
    {
        mServer.openPayment("SN1001");
        Intent intent = shadowOf(signIn("SN1001", "13800138000")).getNextStartedActivity();
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The server registers a push socket only after reading its token line, so a count above 0
        // means pushes for this token can now arrive.
        waitFor(() -> mServer.getPushSocketCount() > 0);
        return activity;
    }

    private static void collect(PayActivity activity, String strAmount, String strPayCode)
    {
        ((EditText) activity.findViewById(R.id.amountEdit)).setText(strAmount);
        ((EditText) activity.findViewById(R.id.payCodeEdit)).setText(strPayCode);
        activity.findViewById(R.id.btnCollect).performClick();
    }

    // Jobs 4 and 5: collect a payment, and the pushed pay result
    @Test
    public void collectedPaymentAndItsPushedOrderShow() throws Exception
    {
        PayActivity activity = openPayScreen();
        collect(activity, "12.34", "134567890123456789");
        TextView result = (TextView) activity.findViewById(R.id.payResultText);
        // Both must have come: the answer re-enables the button, and only the pushed entry has the
        // merchant line.
        waitFor(() -> activity.findViewById(R.id.btnCollect).isEnabled() && result.getText().toString().contains("商户：测试商户"));
        String strResult = result.getText().toString();
        // "12.34" goes out as 1234 fen and comes back as 12.34 in both the answer and the push.
        assertTrue(strResult, strResult.contains("SUCCESS 支付成功\n金额：12.34元") && strResult.contains("收到付款：12.34元"));
        // The back-reference requires the order number in the answer to equal the one in the push;
        // (?s) lets . cross the newlines.
        assertTrue(strResult, strResult.matches("(?s).*订单号：(\\d+).*订单号：\\1.*"));
    }

    @Test
    public void emptyPayCodeSendsNothingAndRejectedPayCodeGetsResultMsg() throws Exception
    {
        PayActivity activity = openPayScreen();
        // Sign-in already ran requests in this test, so the count is compared with this baseline
        // and not with 0.
        long nTasks = ((ThreadPoolExecutor) ShareInfo.mHttpTaskService).getTaskCount();
        collect(activity, "5", "");
        assertEquals(activity.getString(R.string.error_invalid_empty),
                ((EditText) activity.findViewById(R.id.payCodeEdit)).getError().toString());
        assertEquals(nTasks, ((ThreadPoolExecutor) ShareInfo.mHttpTaskService).getTaskCount());
        // A pay code with letters gets through the app and is refused by the server; the toast
        // shows its message and the button comes back.
        collect(activity, "5", "12ab");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("金额或付款码无效", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btnCollect).isEnabled());
    }
}
