/*
 * Registers a new account by phone number. On start it fetches the service-agreement address. The
 * send button requests an SMS code and starts a 60-second countdown. The submit button validates
 * the form locally, then chains two server calls. Every request packs its fields into a map,
 * encrypts it with AESUtil.Ase into one content parameter, and decrypts the response into JSON
 * whose status 0 means success and whose result otherwise holds a message to toast. CheckVerCode
 * must succeed before UserReg runs, and the url and isSelect fields are shared between the network
 * callbacks and the click handler.
 */
package com.alvatix.laiyivens.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.hytools.StringUtils.Format.impl.HYFormatImpl;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.base.HY_BaseEasyActivity;
import com.alvatix.laiyivens.help.WebViewActivity;
import com.alvatix.laiyivens.utils.AESUtil;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.alvatix.laiyivens.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class RegistActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.ed_pass)
	EditText ed_pass;
	@ViewInject(R.id.ed_pass2)
	EditText ed_pass2;
	@ViewInject(R.id.ed_code)
	EditText ed_code;
	@ViewInject(R.id.ed_phone)
	EditText ed_phone;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_send)
	TextView tv_send;
	@ViewInject(R.id.tv_service)
	TextView tv_service;
	@ViewInject(R.id.iv)
	ImageView iv;
	/**
	 * Agreement checkbox state: HY_init sets it true, the iv click toggles it along with its icon,
	 * and submission is refused while it is false.
	 */
	boolean isSelect = false;
	/**
	 * Agreement page address, filled by GetState on status 0; it stays empty if that call fails or
	 * has not yet replied.
	 */
	String url = "";
	/**
	 * Holds the latest countdown started by sendCode so onDestroy can cancel it and stop ticks
	 * from touching views after the activity is gone.
	 */
	MyCountTimer mTimer;

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	/**
	 * Gives the base class its host activity reference and the layout resource to inflate.
	 */
	public RegistActivity() {
		this.activity = this;
		HY_R_layout_id = R.layout.activity_regist;
	}

	@Override
	protected void HY_init() {
		isSelect = true;
		tv_title.setText("注册");
		Tools.addTextViewLine(tv_service, 0);
		// Fetched once at start so the agreement link has an address before the user taps it.
		GetState();
	}

	private void GetState() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out
				.println("---GetState----http://api.example//API/Interface/GetState?"
						+ params);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("statetype", "1");
		// The whole map is encrypted into the single content parameter, the same envelope every
		// request in this class uses.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		client.get("http://api.example//API/Interface/GetState?",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							// The body is encrypted too; a decrypt failure, malformed JSON or a
							// missing status key all land in the catch, which only logs, so the
							// user sees no message.
							String result = AESUtil.decrypt(arg2);
							JSONObject json;
							json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							// On status 0, result is an object holding url; on any other status,
							// result is a message string shown as is.
							switch (status) {
							case 0:
								url = json.getJSONObject("result").getString(
										"url");
								break;
							default:
								showToast(json.getString("result"));
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Placed after the try/catch so the loading indicator is cleared whether
						// parsing succeeded or not.
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("服务器繁忙");
						dismissLoading();
					}
				});
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@OnClick({ R.id.tv_send, R.id.iv, R.id.tv_service, R.id.btn })
	void onClick(View v) {
		HYFormatImpl hyFormatImpl = new HYFormatImpl();
		switch (v.getId()) {
		case R.id.btn:
			// Checks run in order and stop at the first failure, so only one toast shows: empty
			// phone, bad phone format, empty code, either password empty, passwords differ,
			// agreement unticked. Only when all pass does CheckVerCode start the server sequence.
			if (ed_phone.getText().toString().equals(""))
				showToast("请输入手机号");
			else if (!hyFormatImpl.isMobilePhone(ed_phone.getText().toString()))
				showToast("输入的手机号有误，请重新输入");
			else if (ed_code.getText().toString().equals(""))
				showToast("请输入验证码");
			else if (ed_pass.getText().toString().equals(""))
				showToast("请输入登录密码");
			else if (ed_pass2.getText().toString().equals(""))
				showToast("请确认登录密码");
			else if (!ed_pass.getText().toString()
					.equals(ed_pass2.getText().toString()))
				showToast("两次输入的密码不一致");
			else if (!isSelect)
				showToast("请阅读并同意服务协议");
			else
				CheckVerCode();
			break;
		case R.id.tv_send:
			// Runs the same two phone checks as submit, then requests a code with type 1; while
			// the countdown runs, the disabled button ignores taps.
			if (ed_phone.getText().toString().equals(""))
				showToast("请输入手机号");
			else if (!hyFormatImpl.isMobilePhone(ed_phone.getText().toString())) {
				showToast("输入的手机号有误，请重新输入");
			} else
				SendVerCode(1);
			break;
		case R.id.tv_service:
			Intent i_repwd = new Intent(activity, WebViewActivity.class);
			// Passes url even when it is still empty, for example if GetState has not replied yet.
			i_repwd.putExtra("url", url);
			i_repwd.putExtra("title", "服务协议");
			startActivity(i_repwd);
			break;
		case R.id.iv:
			// Flips the flag and swaps the icon together so the picture always matches isSelect.
			if (isSelect) {
				isSelect = false;
				iv.setImageResource(R.drawable.icon_unread_login);
			} else {
				isSelect = true;
				iv.setImageResource(R.drawable.icon_readed_login);
			}
			break;
		}
	}

	/**
	 * Called only from CheckVerCode's success path, so the code is already accepted. Sends phone,
	 * the first password field, the token from MySharedPreference (empty default) and terminal 2.
	 */
	private void UserReg() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out
				.println("---UserReg----https://api.example//API/Interface/UserReg?"
						+ params);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", ed_phone.getText().toString());
		map.put("pwd", ed_pass.getText().toString());
		map.put("token", MySharedPreference.get("token", "", activity));
		map.put("terminal", "2");
		String content = AESUtil.Ase(map);
		params.add("content", content);
		client.post("https://api.example//API/Interface/UserReg?",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = AESUtil.decrypt(arg2);
							JSONObject json;
							json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							// Success closes the screen, returning the user to whatever started
							// it.
							case 0:
								showToast("注册成功");
								finish();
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
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("服务器繁忙");
						dismissLoading();
					}
				});
	}

	/**
	 * Checks the typed code against the phone number, using the varcode key. Only status 0 goes on
	 * to UserReg; any other status shows the server message, and nothing is registered.
	 */
	private void CheckVerCode() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out
				.println("---CheckVerCode----http://api.example//API/Interface/CheckVerCode?"
						+ params);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", ed_phone.getText().toString());
		map.put("varcode", ed_code.getText().toString());
		String content = AESUtil.Ase(map);
		params.add("content", content);
		client.get("http://api.example//API/Interface/CheckVerCode?",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = AESUtil.decrypt(arg2);
							JSONObject json;
							json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
							case 0:
								UserReg();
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
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("服务器繁忙");
						dismissLoading();
					}
				});
	}

	/**
	 * type is sent as given, and the only caller passes 1. The countdown starts only after status
	 * 0, so a rejected request leaves the button usable.
	 */
	private void SendVerCode(int type) {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out
				.println("---SendVerCode----http://api.example//API/Interface/SendVerCode?"
						+ params);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("phone", ed_phone.getText().toString());
		map.put("type", type);
		String content = AESUtil.Ase(map);
		params.add("content", content);
		client.get("http://api.example//API/Interface/SendVerCode?",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = AESUtil.decrypt(arg2);
							JSONObject json;
							json = new JSONObject(result);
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
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("服务器繁忙");
						dismissLoading();
					}
				});
	}

	/**
	 * Builds a fresh 60-second timer ticking each second; its constructor locks the button before
	 * start is called.
	 */
	private void sendCode() {
		mTimer = new MyCountTimer(60 * 1000, 1000);
		mTimer.start();
	}

	@Override
	protected void onDestroy() {
		if (mTimer != null)
			mTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Drives tv_send through its countdown. The constructor greys and disables it and shows the
	 * full seconds, onTick updates the label, and onFinish restores text, colour and clickability.
	 */
	private class MyCountTimer extends CountDownTimer {
		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Shows the starting count at once: 60 * 1000 / 1000 gives 60s.
			tv_send.setText((millisInFuture / countDownInterval) + "s");
			tv_send.setEnabled(false);
			tv_send.setBackgroundColor(activity.getResources().getColor(
					R.color.gray_c));

		}

		@Override
		public void onFinish() {
			tv_send.setText("获取验证码");
			tv_send.setEnabled(true);
			tv_send.setBackgroundColor(activity.getResources().getColor(
					R.color.text_orange_01));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds down, so 59,800 ms remaining shows 59s.
			tv_send.setText((millisUntilFinished / 1000) + "s");
		}

	}
}
