/*
 * Connects a Cocos2d-x Lua game to the UnionPay payment plugin, and init must run before anything
 * else. init stores the activity and builds two pieces: a task that downloads a transaction number
 * over HTTP, and a Handler tied to the looper of the thread that calls init. That Handler launches
 * the plugin with the downloaded number or shows an error dialog. pay launches the plugin directly
 * with a given number, or starts the download on a new thread when it has none. onActivityResult
 * turns the plugin's result into a code, passes it to the stored Lua callback, releases that
 * callback and shows a result dialog.
 */
package com.ellarel.uupay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class UUPay {

    /**
     * Passed unchanged as the mode argument on every plugin launch, both from pay and from the
     * Handler path.
     */
    private final static String mMode = "00";
    public final static String LOG_TAG = "PayDemo";
    public final static int PLUGIN_VALID = 0;
    public final static int PLUGIN_NOT_INSTALLED = -1;
    public final static int PLUGIN_NEED_UPGRADE = 2;
    /**
     * Lua function handle set by pay and used once by onActivityResult; a second pay before the
     * result arrives overwrites it.
     */
    private static int luaCallbackFunction = 0;
    public static Cocos2dxActivity s_instance = null;

	public static Handler mHandler = null;
	
    private static Runnable runTN = null;

    /**
     * Read once when the class loads, from a system property with a built-in fallback.
     */
    private static String TN_URL_01 = System.getProperty("uupay.tn_url", "http://203.0.113.10:8080/sim/gettn");
    
    /**
     * Relies on init having set runTN and s_instance; a null or empty tn sends the flow through
     * the download task and the Handler instead.
     */
    public static void pay(String tn, int callbackFuncId){
        luaCallbackFunction = callbackFuncId;
        if (tn == null || tn.length() == 0) {
            new Thread(runTN).start();
            return;
        }
        doStartUnionPayPlugin(s_instance, tn, mMode);
    }
    
    public static void init(Cocos2dxActivity out_instance)
    {
        s_instance = out_instance;
        
		// Fetches a transaction number from the server and posts it to mHandler
		runTN = new Runnable(){
			public void run() {
				String iTN = null;
				try {
					
					URL myURL = new URL(TN_URL_01);
					URLConnection ucon = myURL.openConnection();
					// 120000 ms is two minutes, and this limit covers only establishing the
					// connection.
					ucon.setConnectTimeout(120000);
					InputStream is = ucon.getInputStream();
					int i = -1;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					while ((i = is.read()) != -1) {
						baos.write(i);
					}

					// Bytes are decoded with the platform default charset.
					iTN = baos.toString();
					is.close();
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				

				// Sent even when the download failed, with obj left null, so the Handler can show
				// the network error dialog.
				Message msg = mHandler.obtainMessage();
				msg.obj = iTN;
				mHandler.sendMessage(msg);
			}
		};

		Handler.Callback startUnionCallBack = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String tn;
				if (msg.obj == null || ((String) msg.obj).length() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(s_instance);
	
					builder.setTitle("错误提示");
					builder.setMessage("网络连接失败,请重试!");
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					tn = (String) msg.obj;
					UUPay.doStartUnionPayPlugin(UUPay.s_instance, tn, mMode);
				}
				return false;
			}
		};

        mHandler = new Handler(startUnionCallBack);
    }

    public static void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
                tn, mode);
    }
    
    /**
     * Handles the UnionPay plugin result and reports the result code to Lua.
     */
    public static void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        // With no Intent, the Lua callback is neither called nor released.
        if (data == null) {
            return;
        }
        String str = data.getExtras().getString("pay_result");
        String msg = "";
        String code = "";
        // "success" maps to code "0", "fail" to "1" and "cancel" to "99"; any other value still
        // reaches Lua, with code and msg left empty.
        if (str.equalsIgnoreCase("success")) {
            msg = "支付成功！";
            code="0";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
            code="1";
        }
        else if(str.equalsIgnoreCase("cancel"))
        {
            msg = "用户取消了支付";
            code="99";
        }
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction,code);
        // The callback is freed after one call, so each payment needs its own pay call.
        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(s_instance);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
