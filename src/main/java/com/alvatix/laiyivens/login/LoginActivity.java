/*
 * Runs the login screen. It checks that the phone and password fields are not empty, then posts
 * them with the stored token and terminal "2". On success it copies the returned profile fields
 * into MySharedPreference and derives an age. It then opens PerfectInfor if the profile is
 * incomplete, or otherwise opens MainActivity. Registration and PerfectInfor both use request code
 * 1, so onActivityResult handles them the same way.
 */
package com.alvatix.laiyivens.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.laiyivens.MainActivity;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.base.HY_BaseEasyActivity;
import com.alvatix.laiyivens.home.PerfectInfor;
import com.alvatix.laiyivens.utils.AESUtil;
import com.alvatix.laiyivens.utils.DateUtils;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.lay_back)
	LinearLayout lay_back;
	@ViewInject(R.id.ed_phone)
	EditText ed_phone;
	@ViewInject(R.id.ed_pass)
	EditText ed_pass;
	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("登录");
		// The back control is hidden on this screen.
		lay_back.setVisibility(View.GONE);
	}


	public LoginActivity() {
		activity= this;
		HY_R_layout_id=R.layout.activity_login;
	}
	@Override
	public void HY_initLayoutParams() {

	}
	@OnClick({R.id.tv_regist,R.id.tv_forget,R.id.btn_login})
	void onClick(final View v) {
	  switch(v.getId())
	  {
		  case R.id.tv_regist:
			 mStartActivityForResult(RegistActivity.class,1);
			  break;
		  case R.id.tv_forget:
			  // FindPass finishes itself after a reset, and request code 2 is not handled in
			  // onActivityResult, so the user simply returns here.
			  mStartActivityForResult(FindPass.class,2);
			  break;
		  case R.id.btn_login:
			  // Only checks for empty fields; unlike FindPass, the phone format is not checked
			  // here.
			  if (ed_phone.getText().toString().equals("")) {
				  showToast("请输入手机号");
			  } else if (ed_pass.getText().toString().equals("")) {
				  showToast("请输入密码");
			  }else
			  {
			   UserLogin();
			  }
			  break;
	  }
	}
	@Override
	protected void HY_init() {

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK)
		{
			// Code 1 comes from either RegistActivity or PerfectInfor, and RESULT_OK from either
			// one opens MainActivity and closes login. Any other result leaves the user here.
			if(requestCode==1)
			{
				mStartActivity(MainActivity.class);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void UserLogin() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out.println("---UserLogin----https://api.example//API/Interface/UserLogin?" + params);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", ed_phone.getText().toString());
		map.put("pwd", ed_pass.getText().toString());
		// Falls back to "" when no token has been saved.
		map.put("token", MySharedPreference.get("token","",activity));
		map.put("terminal","2");

		String content = AESUtil.Ase(map);
		params.add("content", content);

		client.post("https://api.example//API/Interface/UserLogin?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
						case 0:
						 // Every getString below throws if a key is missing. The catch then shows
						 // the busy toast, but any fields saved before the missing one stay
						 // stored.
						 JSONObject jsonObject=json.getJSONObject("result");
							MySharedPreference.save("userid",jsonObject.getString("userid"),activity);
							MySharedPreference.save("sex",jsonObject.getString("sex"),activity);
							MySharedPreference.save("height",jsonObject.getString("height"),activity);
							MySharedPreference.save("phone",jsonObject.getString("phone"),activity);
							MySharedPreference.save("birthday",jsonObject.getString("birthday"),activity);
							MySharedPreference.save("logo",jsonObject.getString("logo"),activity);
							MySharedPreference.save("hospitalid",jsonObject.getString("hospitalid"),activity);
							MySharedPreference.save("devicecode",jsonObject.getString("devicecode"),activity);
							// age stays 0 when birthday is empty and is saved as the string "0";
							// otherwise DateUtils.getMyAge computes it.
							int age=0;
							if(!jsonObject.getString("birthday").equals(""))
							{
								age=DateUtils.getMyAge(jsonObject.getString("birthday"));
							}
							MySharedPreference.save("age",age+"",activity);
							// incomplete profile: ask the user to fill it in first
							if(MySharedPreference.get("sex","0",activity).equals("0")||
								MySharedPreference.get("birthday","",activity).equals("")||
								MySharedPreference.get("height","0",activity).equals("0")||
								MySharedPreference.get("hospitalid","0",activity).equals("0"))
							{
								// Login stays open, so the result of PerfectInfor arrives in
								// onActivityResult under request code 1.
								mStartActivityForResult(PerfectInfor.class,1);
							}else
							{
								mStartActivity(MainActivity.class);
								// Finishing removes login from the back stack once the main screen
								// is open.
								finish();
							}
							break;
						default:
							showToast(json.getString("result"));
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("服务器繁忙");
				}
				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙");
				dismissLoading();
			}
		});

	}



}
