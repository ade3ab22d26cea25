package com.unionpay;
// SKELETON
public class UPPayAssistEx {
    public static int startPayByJAR(android.app.Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) { return 0; }
}
