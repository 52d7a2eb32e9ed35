/*
 * Lets a signed-in merchant collect a payment and see its result. attemptMicropay checks the two
 * fields, converts the amount to fen and posts the request through ShareInfo.AddHttpTask,
 * disabling the collect button until the answer comes. One main-thread Handler takes both that
 * answer and the messages from the shared SocketRecvThread, and appends a readable entry for each.
 * onCreate gives the push thread this handler and starts it on first use; onDestroy closes its
 * socket.
 */
package com.evtavex;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The pay screen: collects a customer's payment by its pay code, and shows the pay results that the server pushes.
 */
public class PayActivity extends AppCompatActivity
{
    // UI references.
    private EditText  mAmountEdit;
    private EditText  mPayCodeEdit;
    private Button    mCollectButton;
    private TextView  mResultText;

    /**
     * Created with the activity on the main thread, so its messages run there and may touch the
     * views, although the HTTP executor and the push thread post them.
     */
    private Handler mMsgHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Every sender posts an HttpTaskMsgType ordinal as what, which indexes values() here;
            // enum values without a case are ignored.
            switch (HttpTaskMsgType.values()[msg.what]) {
                case HttpTaskMsgType_Micropay:
                    // arg1 holds the HttpTaskResult ordinal that AddHttpTask set: on success obj
                    // is the response body, on error the status or exception text.
                    if ( msg.arg1 == HttpTaskResult.HttpTaskResult_Success.ordinal()) {
                        StringBuffer strMsg = new StringBuffer();
                        JsonMicropayResult payResult = new JsonMicropayResult();
                        if ( JsonDataParse.ParseMicropay((String)msg.obj, strMsg, payResult) )
                        {
                            // Amounts arrive in fen, so 1234 prints as 12.34; appending keeps this
                            // answer and the pushed order for the same payment both visible.
                            mResultText.append(String.format("%s %s\n金额：%.2f元\n支付方式：%s\n订单号：%s\n\n", payResult.strTradeStatus,
                                    payResult.strTradeMsg, payResult.nAmount / 100.0, payResult.strPayType, payResult.strOrderNo));
                        }
                        else
                        {
                            Toast.makeText(PayActivity.this, strMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                    else if ( msg.arg1 == HttpTaskResult.HttpTaskResult_Error.ordinal() ) {
                        Toast.makeText(PayActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    }
                    // Runs after either branch and undoes the disable in attemptMicropay, whatever
                    // the outcome.
                    mCollectButton.setEnabled(true);
                    break;
                case SocketMsgType_PayResult:
                    // SocketRecvThread pushes this apart from the micropay answer, so it may show
                    // before or after it.
                    JsonOrderStatus orderStatus = (JsonOrderStatus)msg.obj;
                    mResultText.append(String.format("收到付款：%.2f元\n商户：%s\n订单号：%s\n状态：%s\n支付时间：%s\n\n", orderStatus.nAmount / 100.0,
                            orderStatus.strCustomerName, orderStatus.strOrderNo, orderStatus.strStatus, orderStatus.strPaySuccTime));
                    break;
                case SocketMsgType_Close:
                    mResultText.append("推送连接已断开\n");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        mAmountEdit = findViewById(R.id.amountEdit);
        mPayCodeEdit = findViewById(R.id.payCodeEdit);
        mResultText = findViewById(R.id.payResultText);
        mCollectButton = findViewById(R.id.btnCollect);
        mCollectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptMicropay();
            }
        });

        // The push channel that the login screen created; a thread starts only once.
        ShareInfo.mRecvThread.msgHandler = mMsgHandler;
        // Thread.start may be called only once, so a later activity that finds the thread already
        // running only redirects it to its own handler.
        if ( ShareInfo.mRecvThread.getState() == Thread.State.NEW )
            ShareInfo.mRecvThread.start();
    }

    @Override
    protected void onDestroy() {
        // Closing the socket breaks the thread's blocked read; its loop ends and it posts
        // SocketMsgType_Close.
        ShareInfo.mRecvThread.Close();
        super.onDestroy();
    }

    /**
     * Collects the amount (in yuan, sent in fen) by the customer's pay code.
     * If a field is empty, the error is presented and nothing is sent.
     */
    private void attemptMicropay() {
        // Old errors are cleared first; the amount is checked before the pay code, so with both
        // empty only the amount shows an error.
        mAmountEdit.setError(null);
        mPayCodeEdit.setError(null);

        String strAmount = mAmountEdit.getText().toString();
        String strPayCode = mPayCodeEdit.getText().toString();

        if ( strAmount.isEmpty() ) {
            mAmountEdit.setError(getString(R.string.error_invalid_empty));
        }
        else if ( strPayCode.isEmpty() )
        {
            mPayCodeEdit.setError(getString(R.string.error_invalid_empty));
        }
        else {
            HttpTaskGetDataArgs args = new HttpTaskGetDataArgs();
            args.msgHandler = mMsgHandler;
            args.taskType = HttpTaskType.HttpTaskType_Post;
            args.msgType = HttpTaskMsgType.HttpTaskMsgType_Micropay.ordinal();
            args.strUrl = String.format("%s/pay/micropay", ShareInfo.GetEvtaVexURL());
            // Yuan to fen: "12.34" becomes 1234 and "5" becomes 500, with Math.round taking the
            // nearest whole fen. Uri.encode keeps a & or = in the pay code from splitting the
            // form.
            args.strPostfields = String.format("token=%s&amount=%d&payCode=%s", ShareInfo.mJsLoginData.strToken,
                    Math.round(Double.parseDouble(strAmount) * 100), Uri.encode(strPayCode));
            ShareInfo.AddHttpTask(args);

            // Clears earlier entries so only this collect's answer and push show, and blocks
            // another collect until the handler gets the answer.
            mResultText.setText("");
            mCollectButton.setEnabled(false);
        }
    }
}
