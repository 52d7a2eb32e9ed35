/*
 * Screen for picking a goods quantity. An editable count field sits between minus and plus
 * buttons, and each button reparses the field text, steps the number within 1 to 999 and writes it
 * back. The toolbar's up arrow closes the screen. The field text, not mGoodsCount, carries the
 * value from one click to the next.
 */
package com.evtavex;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

public class GoodsActivity extends AppCompatActivity
{
    private EditText            mGoodsCountTextView;
    private int                 mGoodsCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mGoodsCountTextView = findViewById(R.id.goodsCountTextView);
        // Moves the cursor to the end of any text the layout preset, so that typing appends to it.
        mGoodsCountTextView.setSelection(mGoodsCountTextView.getText().length());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean bRetCode = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow only finishes this activity, which returns to whatever screen
                // started it, such as LoginActivity's buyQRReader.
                finish();
                bRetCode = true;
                break;
            default:
                bRetCode = super.onOptionsItemSelected(item);
        }

        return bRetCode;
    }

    /**
     * This has the public single-View form that Android requires for a layout onClick handler.
     * Text that does not parse, such as empty or "abc", counts as 1. Values above 1 then drop by
     * one, so "5" becomes 4 and "1" stays 1.
     */
    public void btnSubCount(View v){
        try {
            mGoodsCount = Integer.parseInt( mGoodsCountTextView.getText().toString() );
        } catch (NumberFormatException e) {
            mGoodsCount = 1;
        }
        if ( mGoodsCount > 1 )
            mGoodsCount--;
        mGoodsCountTextView.setText(Integer.toString( mGoodsCount ));
    }

    /**
     * Parses the same way as btnSubCount, but values below 999 rise by one. So "998" becomes 999,
     * "999" stays 999, and unparseable text becomes 2.
     */
    public void btnAddCount(View v){
        try {
            mGoodsCount = Integer.parseInt( mGoodsCountTextView.getText().toString() );
        } catch (NumberFormatException e) {
            mGoodsCount = 1;
        }
        if ( mGoodsCount < 999 )
            mGoodsCount++;
        mGoodsCountTextView.setText(Integer.toString( mGoodsCount ));
    }
}
