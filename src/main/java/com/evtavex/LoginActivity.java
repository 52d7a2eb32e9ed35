/*
 * Login screen that chains two GET requests through ShareInfo.AddHttpTask, with replies coming
 * back to mMsgHandler. attemptLogin sends the serial number and telephone. A parsed login reply
 * stores the token in ShareInfo.mJsLoginData and triggers QueryCustomerDetail with it. A detail
 * reply whose payStatus equals "TRUE", ignoring case, opens PayActivity, saves both inputs and
 * closes this screen. Any failure shows a toast and hides the progress views, which re-enables
 * sign-in. LoadInfo runs in onCreate, so the saved inputs are restored and ShareInfo's executor
 * and receive thread exist before any login can be queued.
 */
package com.evtavex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.Executors;

/**
 * A login screen that offers login via seria number/telephone.
 */
public class LoginActivity extends AppCompatActivity {

    // UI references.
    private EditText  mSeriaNumberEdit;
    private EditText  mTelephoneEdit;
    private View      mProgressView;
    private TextView  mProgressText;
    private Button    mSignInButton;
    private Button    mBuyQRReaderButton;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this field, which is
     * the activity's main thread. That is why handleMessage may touch views directly. The handler
     * expects what to be an HttpTaskMsgType ordinal, arg1 to be an HttpTaskResult ordinal, and obj
     * to be the reply or error String.
     */
    private Handler mMsgHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // msg.what is mapped back to the enum by ordinal, which matches the args.msgType
            // ordinals set in attemptLogin and QueryCustomerDetail.
            switch (HttpTaskMsgType.values()[msg.what]) {
                case HttpTaskMsgType_Login:
                    if ( msg.arg1 == HttpTaskResult.HttpTaskResult_Success.ordinal()) {
                        StringBuffer strMsg = new StringBuffer();
                        // strMsg is new for each message, so the toast shows only this reply's
                        // error text. That text is empty when resultCode was missing.
                        if ( JsonDataParse.ParseLoginData((String)msg.obj, strMsg, ShareInfo.mJsLoginData) )
                        {
                            // The progress views and the disabled button are left as they are, so
                            // the user cannot start a second login while the detail request runs.
                            QueryCustomerDetail();
                            mProgressText.setText("正在获取商户信息...");
                        }
                        else
                        {
                            Toast.makeText(LoginActivity.this, strMsg, Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }
                    else if ( msg.arg1 == HttpTaskResult.HttpTaskResult_Error.ordinal() ) {
                        Toast.makeText(LoginActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                        showProgress(false);
                    }
                    break;
                case HttpTaskMsgType_CustomerDetail:
                    if ( msg.arg1 == HttpTaskResult.HttpTaskResult_Success.ordinal()) {
                        StringBuffer strMsg = new StringBuffer();
                        if (JsonDataParse.ParseCustomerDetail((String) msg.obj, strMsg, ShareInfo.mEntDetail)) {
                            // Only a payStatus of "TRUE", "true" or any other case mix proceeds.
                            // Every other value keeps the user here with a toast.
                            if (ShareInfo.mEntDetail.strPayStatus.equalsIgnoreCase("TRUE")) {
                                Intent intentActiv = new Intent(LoginActivity.this, PayActivity.class);
                                startActivity(intentActiv);
                                // Saves the inputs only after a fully successful login, reading
                                // them from the fields before finish closes the activity.
                                SaveInfo();
                                finish();
                            }
                            else
                            {
                                showProgress(false);
                                Toast.makeText(LoginActivity.this, "亲，您还没开通支付哦", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, strMsg, Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }
                    else if ( msg.arg1 == HttpTaskResult.HttpTaskResult_Error.ordinal() ) {
                        Toast.makeText(LoginActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                        showProgress(false);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set up the login form.
        mSeriaNumberEdit = findViewById(R.id.seriaNumberEdit);
        mTelephoneEdit = findViewById(R.id.telephoneEdit);
        mTelephoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key on hardware keyboards, so both Enter and the
                // keyboard's Done action submit the form.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        mSignInButton = findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        mBuyQRReaderButton = findViewById(R.id.btnBuyQRReader);
        mBuyQRReaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyQRReader();
            }
        });

        mProgressView = findViewById(R.id.login_progress);
        mProgressText = findViewById(R.id.login_progressText);
        LoadInfo();
        setTitle(R.string.LoginAcTitle);
    }

    /**
     * Attempts to sign in with the seria number and telephone from the login form.
     * If a field is empty, the error is presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // The button is disabled from the moment a request is queued until showProgress(false).
        // This check makes the keyboard path respect the same lock.
        if ( mSignInButton.isEnabled() == false )
            return;

        // Reset errors.
        mSeriaNumberEdit.setError(null);
        mTelephoneEdit.setError(null);

        // Store values at the time of the login attempt.
        String strSeriaNumber = mSeriaNumberEdit.getText().toString();
        String strTelephone = mTelephoneEdit.getText().toString();

        // Both fields must be filled in; only the first empty one is marked.
        if ( strSeriaNumber.isEmpty() ) {
            mSeriaNumberEdit.setError(getString(R.string.error_invalid_empty));
        }
        else if ( strTelephone.isEmpty() )
        {
            mTelephoneEdit.setError(getString(R.string.error_invalid_empty));
        }
        else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.

            HttpTaskGetDataArgs args = new HttpTaskGetDataArgs();
            args.msgHandler = mMsgHandler;
            args.taskType = HttpTaskType.HttpTaskType_Get;
            args.msgType = HttpTaskMsgType.HttpTaskMsgType_Login.ordinal();
            // Uri.encode escapes the user input, so for example "a&b" becomes "a%26b" and cannot
            // break the query string.
            args.strUrl = String.format("%s/v2/pluginServer/login?seriaNumber=%s&telephone=%s", ShareInfo.GetEvtaVexURL(), Uri.encode(strSeriaNumber), Uri.encode(strTelephone));
            ShareInfo.AddHttpTask(args);

            mProgressText.setText("正在登录...");
            // Disabled again even though showProgress(true) below also disables it; either call
            // alone locks out repeat submissions.
            mSignInButton.setEnabled(false);
            showProgress(true);
        }
    }

    private void buyQRReader()
    {
        Intent intentActiv = new Intent(this, GoodsActivity.class);
        startActivity(intentActiv);
    }

    /**
     * Shows or hides the progress UI and disables the sign-in button while it is shown.
     */
    private void showProgress(final boolean show) {
        // Hiding both views with GONE frees their layout space, and the button's enabled state
        // always tracks the opposite of visibility.
        mProgressView.setVisibility( show ? View.VISIBLE : View.GONE);
        mProgressText.setVisibility( show ? View.VISIBLE : View.GONE);
        mSignInButton.setEnabled( !show );
    }

    private void QueryCustomerDetail()
    {
        HttpTaskGetDataArgs args = new HttpTaskGetDataArgs();
        args.msgHandler = mMsgHandler;
        args.taskType = HttpTaskType.HttpTaskType_Get;
        args.msgType = HttpTaskMsgType.HttpTaskMsgType_CustomerDetail.ordinal();
        // Uses the token that ParseLoginData just stored, so this must run only after a successful
        // login parse. The token goes into the URL without escaping.
        args.strUrl = String.format("%s/customer/queryDetail?token=%s", ShareInfo.GetEvtaVexURL(), ShareInfo.mJsLoginData.strToken);
        ShareInfo.AddHttpTask(args);
    }

    /**
     * Stores the current field text under the "ypUserInfo" preferences. commit writes
     * synchronously, and any exception is ignored so that login still completes.
     */
    private void SaveInfo()
    {
        try
        {
            String strSeriaNumber = mSeriaNumberEdit.getText().toString();
            String strTelephone = mTelephoneEdit.getText().toString();

            SharedPreferences write = getSharedPreferences("ypUserInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = write.edit();
            editor.putString("SeriaNumber", strSeriaNumber);
            editor.putString("Telephone", strTelephone);
            editor.commit();
        }
        catch ( Exception e)
        {
            ;
        }
    }

    /**
     * Restores the saved fields, leaving a field unchanged when its stored value is empty or
     * missing. An error while reading is ignored.
     */
    private void LoadInfo()
    {
        try
        {
            SharedPreferences read = getSharedPreferences("ypUserInfo", MODE_PRIVATE);
            String strValue = read.getString("SeriaNumber", "");
            if (strValue.isEmpty() == false)
                mSeriaNumberEdit.setText(strValue);

            strValue = read.getString("Telephone", "");
            if (strValue.isEmpty() == false)
                mTelephoneEdit.setText(strValue);
        }
        catch ( Exception e)
        {
            ;
        }
        // Replaces ShareInfo's receive thread and HTTP executor each time onCreate runs. The
        // cached pool reuses idle threads and creates new ones as tasks arrive.
        ShareInfo.mRecvThread = new SocketRecvThread();
        ShareInfo.mHttpTaskService = Executors.newCachedThreadPool();
    }
}
