/*
 * Stand-in for the UnionPay payment plugin's screen (a billing service, not served): it prints the
 * transaction it was given and always answers unpaid: "cancel", never "success".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("unionpay tn=" + getIntent().getStringExtra("tn") + " mode=" + getIntent().getStringExtra("mode"));
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}
