package com.evtavex;

import android.support.v7.app.AppCompatActivity;

public class PayActivity extends AppCompatActivity
{
}
