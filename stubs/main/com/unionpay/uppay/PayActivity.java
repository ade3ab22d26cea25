package com.unionpay.uppay;
// SKELETON
public class PayActivity extends android.app.Activity {}
