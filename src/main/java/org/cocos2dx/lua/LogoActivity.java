/*
 * Shows a splash layout for two seconds, then starts AppActivity and closes itself; the back key
 * is swallowed meanwhile so the splash cannot be left early.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellarel.youwangame.R;

public class LogoActivity extends Activity {
	private ImageView logoImageView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.static_logo);
		
		// Alpha stays at 1.0 throughout, so nothing visibly fades; the 2000 ms animation serves
		// only as a timer whose end triggers the switch.
		AlphaAnimation alp = new AlphaAnimation(1.0f,1.0f);
		alp.setDuration(2000);
		logoImageView = findViewById(R.id.logo);
		logoImageView.setAnimation(alp);
		alp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) 
			{
				Intent intent = new Intent(LogoActivity.this,AppActivity.class);
				LogoActivity.this.startActivity(intent);
				// Finishing here removes the splash from the back stack, so back from AppActivity
				// does not return to it.
				LogoActivity.this.finish();
				//去除在切换Activity时出现的动画
				LogoActivity.this.overridePendingTransition(0, R.anim.anim_none);
				
			} 
		});
		TextView tv1 = findViewById(R.id.textView1);
		//获取屏幕宽度
		Display d = getWindowManager().getDefaultDisplay();
		int w = d.getWidth();
		// Text size in pixels is the screen width over 70 by integer division; for example, a
		// 1080-pixel-wide display gives 15 px.
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, w/70);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽back键
     
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          return true;
        default:
          return super.onKeyDown(keyCode, event);
       }
     
     }
}
