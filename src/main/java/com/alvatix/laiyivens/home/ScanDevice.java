/*
 * Shows a scanning animation and reacts to scan results that reach its handler. HY_init gives the
 * application this screen's handler and sends message 5 to the application's own handler. Message
 * 1 ends the scan: if the saved profile is incomplete, it opens PerfectInfor (unless that screen
 * is already alive), otherwise it just finishes. Messages 2, 4 and 5 stop the animation and show
 * the retry layout with the help link. The retry button restarts the animation and sends message 5
 * again.
 */
package com.alvatix.laiyivens.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatix.laiyivens.AppConfig;
import com.alvatix.laiyivens.MyApplication;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.base.HY_BaseEasyActivity;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.alvatix.laiyivens.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class ScanDevice extends HY_BaseEasyActivity {

	public ScanDevice(){
		activity = this;
		HY_R_layout_id = R.layout.scan_device;
	}
	
	@ViewInject(R.id.iv_search)
	ImageView iv_search;
	@ViewInject(R.id.lay)
	LinearLayout lay;
	@ViewInject(R.id.tv_help)
	TextView tv_help;
	@ViewInject(R.id.lay1)
	LinearLayout lay1;
	@ViewInject(R.id.lay2)
	RelativeLayout lay2;
	boolean isScan =false;
	private AnimationDrawable animationDrawable;
	int count = 0;
	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		tv_help.setVisibility(View.GONE);
		isScan = false;
		lay1.setVisibility(View.VISIBLE);
		lay2.setVisibility(View.GONE);
		// Makes the search image a square as wide as the screen.
		ViewGroup.LayoutParams params = iv_search.getLayoutParams();
		int width = Tools.getScreenWidth(activity);
		params.width = width;
		params.height = width;
		iv_search.setLayoutParams(params);
		
		isScan = true;
		iv_search.setBackgroundResource(R.drawable.shape_scan_paly);
		animationDrawable = new AnimationDrawable();
		animationDrawable.setOneShot(false);
		// The background set just above is cast, so shape_scan_paly must be an animation-list
		// drawable or this throws ClassCastException.
		animationDrawable = (AnimationDrawable)iv_search.getBackground();
		animationDrawable.start();
		// The handler is registered before message 5 is sent, so replies can reach this screen.
		MyApplication.getIntance().setScanHandler(handler);
		MyApplication.getIntance().getHandler().sendEmptyMessage(5);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@OnClick(R.id.tv_help)
	void tv_help(View v){
		Intent intent = new Intent();
		// Returns to the caller with "from" = 1 so it can tell this exit came from the help link.
		intent.putExtra("from", 1);
		setResult(Activity.RESULT_OK, intent);  
		finish();
	}
	


	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each case stops the animation and swaps in a static frame before changing the
				// layouts.
				isScan = false;
				animationDrawable.stop();
				iv_search.setBackgroundResource(R.drawable.animate_03);
				count = 2;
				tv_help.setVisibility(View.GONE);
				lay2.setVisibility(View.GONE);
				lay1.setVisibility(View.VISIBLE);
				// Each read uses a default that means missing, e.g. a never-saved sex reads "0",
				// so any unset field counts as incomplete.
				if(MySharedPreference.get("sex", "0", activity).equals("0") ||
						MySharedPreference.get("birthday", "", activity).equals("") ||
						MySharedPreference.get("height", "0", activity).equals("0") ||
						MySharedPreference.get("hospitalid", "0", activity).equals("0") ){
					// With IsSetInfo "1" a PerfectInfor is already alive; this screen then stays
					// open and no second form is started.
					if(AppConfig.IsSetInfo.equals("0")){
						mStartActivityForResult(PerfectInfor.class, 1);
						finish();
					}
					
				}else{
					finish();
				}
				
				
				break;
			// Cases 2, 4 and 5 are identical: the retry layout and help link are shown and the
			// scan layout is hidden.
			case 2:
				isScan = false;
				animationDrawable.stop();
				iv_search.setBackgroundResource(R.drawable.animate_03);
				count = 1;
				tv_help.setVisibility(View.VISIBLE);
				lay2.setVisibility(View.VISIBLE);
				lay1.setVisibility(View.GONE);
				break;
			case 4:
				isScan = false;
				animationDrawable.stop();
				iv_search.setBackgroundResource(R.drawable.animate_03);
				count = 1;
				tv_help.setVisibility(View.VISIBLE);
				lay2.setVisibility(View.VISIBLE);
				lay1.setVisibility(View.GONE);
				break;
			case 5:
				isScan = false;
				animationDrawable.stop();
				iv_search.setBackgroundResource(R.drawable.animate_03);
				count = 1;
				tv_help.setVisibility(View.VISIBLE);
				lay2.setVisibility(View.VISIBLE);
				lay1.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Passed to the base Handler after the switch, including for unhandled codes.
			super.handleMessage(msg);
		}
	};
	


	@Override
	public void back(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Loops forever, posting message 1 every 4500 ms; an interrupt is only printed, so the loop
	 * keeps going.
	 */
	public class MyThread implements Runnable {  
	    public void run() {  
	        while (true) {  
	            try {  
	                Thread.sleep(4500);// 线程暂停4.5秒，单位毫秒  
	                Message message = new Message();  
	                message.what = 1;  
	                handler.sendMessage(message);
	                
	            } catch (InterruptedException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	    }  
	}
	
	@OnClick(R.id.btn)
	void btn(View v){//重新搜索
		// Restarts the same animation and request as HY_init, but keeps the handler registered
		// earlier.
		count = 1;
		lay2.setVisibility(View.GONE);
		lay1.setVisibility(View.VISIBLE);
		isScan = true;
		iv_search.setBackgroundResource(R.drawable.shape_scan_paly);
		animationDrawable = new AnimationDrawable();
		animationDrawable.setOneShot(false);
		animationDrawable = (AnimationDrawable)iv_search.getBackground();
		animationDrawable.start();
		MyApplication.getIntance().getHandler().sendEmptyMessage(5);
	}
	
	@OnClick(R.id.iv_search)
	void iv_search(View v){
		
	}
	
}
