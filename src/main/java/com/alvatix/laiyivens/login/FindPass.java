/*
 * Runs the password-recovery screen. The send button checks the phone number and requests a code
 * of type 2. When the server reports success, a 60-second countdown starts and keeps that button
 * disabled. The submit button validates every field and checks the code with the server. Only when
 * the server returns status 0 for the code does it post the new password; a second status 0 closes
 * the screen. Each request reads the EditText fields when it runs, and onDestroy cancels the
 * running timer.
 */
package com.alvatix.laiyivens.login;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatix.hytools.StringUtils.Format.impl.HYFormatImpl;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.base.HY_BaseEasyActivity;
import com.alvatix.laiyivens.utils.AESUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FindPass extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_send)
	TextView tv_send;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.ed_phone)
	EditText ed_phone;
	@ViewInject(R.id.ed_code)
	EditText ed_code;
	@ViewInject(R.id.ed_pass)
	EditText ed_pass;
	@ViewInject(R.id.ed_pass2)
	EditText ed_pass2;
	/**
	 * Holds the most recently started countdown, or null if no code has been sent yet; onDestroy
	 * reads it.
	 */
	MyCountTimer mTimer;
	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("找回登录密码");

	}

	public FindPass() {
		// activity is the reference MyCountTimer later uses to resolve colour resources.
		activity= this;
		HY_R_layout_id=R.layout.find_pass;
	}
	@Override
	public void HY_initLayoutParams() {

	}
	@OnClick({R.id.tv_send,R.id.btn})
	void onClick(final View v) {
		HYFormatImpl hyFormatImpl=new HYFormatImpl();
		// Validation runs top to bottom, and the first failing check shows a toast and breaks out
		// of the switch, so no request is sent.
		switch (v.getId()) {
			case R.id.tv_send:
				if (ed_phone.getText().toString().equals("")) {
					showToast("请输入手机号");
					break;
				} else if (!hyFormatImpl.isMobilePhone(ed_phone.getText().toString())) {
					showToast("输入的手机号有误，请重新输入");
					break;
				}
				// The type value 2 is passed through to the server as it stands.
				SendVerCode(2);
				break;
			case R.id.btn:
				if (ed_phone.getText().toString().equals("")) {
					showToast("请输入手机号");
					break;
				} else if (!hyFormatImpl.isMobilePhone(ed_phone.getText().toString())) {
					showToast("输入的手机号有误，请重新输入");
					break;
				} else if (ed_code.getText().toString().equals("")) {
					showToast("请输入验证码");
					break;
				} else if (ed_pass.getText().toString().equals("")) {
					showToast("请输入登录密码");
					break;
				} else if (ed_pass2.getText().toString().equals("")) {
					showToast("请确认登录密码");
					break;
				}else if (!ed_pass.getText().toString().equals(ed_pass2.getText().toString())) {
					showToast("两次输入的密码不一致");
					break;
				}
				// All fields are non-empty, the phone format is valid and the two passwords match.
				// The new password is only sent after the server accepts the code.
				CheckVerCode();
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

	private class MyCountTimer extends CountDownTimer {
		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Shows the full duration at once, for example 60000 / 1000 = "60s", and disables
			// tv_send so a second request can't start during the countdown.
			tv_send.setText(millisInFuture / countDownInterval + "s");
			tv_send.setEnabled(false);
			tv_send.setBackgroundColor(activity.getResources().getColor(R.color.gray_c));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59400 ms left shows as "59s".
			tv_send.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			// Restores the label, enabled state and colour, so the user can request another code.
			tv_send.setText("获取验证码");
			tv_send.setEnabled(true);
			tv_send.setBackgroundColor(activity.getResources().getColor(R.color.text_orange_01));
		}
	}

	/**
	 * Reached only from CheckVerCode after status 0. It sends the phone and new password, run
	 * through AESUtil.Ase, as a single "content" parameter.
	 */
	private void ForgetPwdToEdit() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out.println("---ForgetPwdToEdit----https://api.example//API/Interface/ForgetPwdToEdit?" + params);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", ed_phone.getText().toString());
		map.put("pwd", ed_pass.getText().toString());

		String content = AESUtil.Ase(map);
		params.add("content", content);

		client.post("https://api.example//API/Interface/ForgetPwdToEdit?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					// Decryption, JSON parsing and the "status" and "result" lookups can all
					// throw; any exception ends in the generic busy toast.
					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
						case 0:
							showToast("重置密码成功");
							finish();
							break;
						default:
							showToast(json.getString("result"));
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("服务器繁忙");
				}
				// Runs after both outcomes of the try block, so the loading indicator is hidden
				// whether or not parsing succeeded.
				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙");
				dismissLoading();
			}
		});

	}

	/**
	 * Sends the phone number and the entered code. Status 0 chains straight into ForgetPwdToEdit;
	 * any other status shows the server's "result" text.
	 */
	private void CheckVerCode() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out.println("---CheckVerCode----http://api.example//API/Interface/CheckVerCode?" + params);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", ed_phone.getText().toString());
		map.put("varcode", ed_code.getText().toString());

		String content = AESUtil.Ase(map);
		params.add("content", content);

		client.get("http://api.example//API/Interface/CheckVerCode?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
						case 0:
							ForgetPwdToEdit();
							break;
						default:
							showToast(json.getString("result"));
							break;
					}
				} catch (Exception e) {
					// Here an exception is only printed and no toast is shown, unlike
					// ForgetPwdToEdit.
					e.printStackTrace();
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


	/**
	 * Requests a code for the phone number. The countdown starts only on status 0, so a rejected
	 * request leaves tv_send enabled.
	 */
	private void SendVerCode(final int type) {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out.println("---SendVerCode----http://api.example//API/Interface/SendVerCode?" + params);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", ed_phone.getText().toString());
		map.put("type", type);

		String content = AESUtil.Ase(map);
		params.add("content", content);

		client.get("http://api.example//API/Interface/SendVerCode?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					String result = AESUtil.decrypt(responseBody);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					int status = json.getInt("status");
					switch (status) {
						case 0:
							showToast("验证码发送成功");
							sendCode();
							break;
						default:
							showToast(json.getString("result"));
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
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
	// 60-second countdown before a new code can be requested
	private void sendCode() {
		// A 1000 ms interval gives one tick per second. Each call replaces mTimer, so onDestroy
		// only sees the latest timer.
		mTimer = new MyCountTimer(60000, 1000);
		mTimer.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps onTick and onFinish from touching this screen's views after it is
		// destroyed. The field stays null if no code was ever sent.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}
}
