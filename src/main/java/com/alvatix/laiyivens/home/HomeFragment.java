/*
 * Home screen fragment that shows one day's weight, step count and calorie totals fetched from the
 * server, and tracks a Bluetooth scale's connection through a message handler. The field date is a
 * day offset from today that the arrow buttons move; each move stores the formatted day in
 * MyApplication and refetches through GetSynData, which onResume also calls. Scale readings arrive
 * on the handler returned by getHomeHandler: message 3 uploads the AppConfig measurements through
 * SynData, which refetches the day's summary once the server accepts them. Both requests share one
 * loading dialog, kept open by the counter in showLoading and dismissLoading until every pending
 * request has finished.
 */
package com.alvatix.laiyivens.home;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.laiyivens.AppConfig;
import com.alvatix.laiyivens.MyApplication;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.utils.AESUtil;
import com.alvatix.laiyivens.utils.DateUtils;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.alvatix.laiyivens.utils.Tools;
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 主页
 */
public class HomeFragment extends Fragment{
	
	/**
	 * Views are looked up once in onCreateView, so the handler and the HTTP callbacks must not run
	 * before the view has been created.
	 */
	TextView tv_tishi,tv_value,tv_status,tv2,tv_step,tv_consumecalories,tv_foodSumcalories,tv_date,tv_time,tv_gojin;
	LinearLayout lay_ok,lay_erro;
	/**
	 * Number of requests that have called showLoading but not yet dismissLoading.
	 */
	int totalDialog = 0;
	public CircularProgressDialog loadingDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.activity_home, null);
		
		loadingDialog = new CircularProgressDialog(getActivity());
		
		tv_gojin = (TextView) view.findViewById(R.id.tv_gojin);
		tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
		tv_tishi.setText("您还没有设备");
		tv_value = (TextView) view.findViewById(R.id.tv_value);
		// The view starts in the no-device state, so the connection flag is cleared to match until
		// the handler reports a connection.
		isConnect = false;
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		lay_ok = (LinearLayout) view.findViewById(R.id.lay_ok);
		lay_erro = (LinearLayout) view.findViewById(R.id.lay_erro);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		tv2 = (TextView) view.findViewById(R.id.tv2);
		tv_step = (TextView) view.findViewById(R.id.tv_step);
		tv_consumecalories = (TextView) view.findViewById(R.id.tv_consumecalories);
		tv_foodSumcalories = (TextView) view.findViewById(R.id.tv_foodSumcalories);
		LinearLayout lay_back = (LinearLayout) view.findViewById(R.id.lay_back);
		lay_back.setVisibility(View.GONE);
		LinearLayout lay_right = (LinearLayout) view.findViewById(R.id.lay_right);
		lay_right.setVisibility(View.VISIBLE);
		ImageView img_sc = (ImageView) view.findViewById(R.id.img_sc);
		img_sc.setImageResource(R.drawable.icon_shebei);
		lay_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getDefaultAdapter returns null on hardware without Bluetooth, which is why null
				// is checked before isEnabled.
				BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
				if ( blueadapter != null) {
					if ( !blueadapter.isEnabled() ) {
						Tools.showToast("蓝牙未打开", getActivity());
					} else {
						Intent intent = new Intent(getActivity(),ScanDevice.class);
						// Request code 1 is the value that onActivityResult checks to recognise a
						// return from ScanDevice.
						startActivityForResult(intent, 1);
					}
				} else {
					Tools.showToast("手机不支持蓝牙", getActivity());
				}
				
			}
		});
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("来益VENS");
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_date.setText(DateUtils.getDate(date)+" 今天");
		// The formatted day is stored in MyApplication because GetSynData and SynData read the
		// date from there, not from the field date.
		MyApplication.getIntance().setDate(DateUtils.getDateTwo(date));
		view.findViewById(R.id.lay_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApplication.getIntance().setToday(false);
				// Going back has no lower limit: date becomes -1, -2 and so on, and each step
				// refetches that day.
				date--;
				tv_date.setText(DateUtils.getDate(date));
				MyApplication.getIntance().setDate(DateUtils.getDateTwo(date));
				GetSynData();
			}
		});
		view.findViewById(R.id.lay_left1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				date++;
				// Today is the latest day allowed. From date 0 a forward tap gives 1, which is
				// reset to 0 and marked as today again.
				if (date >= 0) {
					date=0;
					tv_date.setText(DateUtils.getDate(date,0)+"今天");
					MyApplication.getIntance().setDate(DateUtils.getDateTwo(date));
					MyApplication.getIntance().setToday(true);
					GetSynData();
				} else {
					tv_date.setText(DateUtils.getDate(date,0));
					MyApplication.getIntance().setToday(false);
					MyApplication.getIntance().setDate(DateUtils.getDateTwo(date));
					GetSynData();
				}
				
			}
		});
		view.findViewById(R.id.lay_weight).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),WeightRecord.class);
				startActivity(intent);
				
			}
		});
		view.findViewById(R.id.lay_step).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),StepCounts.class);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.lay_food).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends message 1 to the application's handler. This fragment does not handle that
				// message itself.
				MyApplication.getIntance().getHandler().sendEmptyMessage(1);
				
			}
		});
		view.findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ScanDevice.class);
				startActivityForResult(intent, 1);
				
			}
		});
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		
		GetSynData();
	}
	
	/**
	 * Fetches the summary for the day stored in MyApplication and fills the weight, step and
	 * calorie views. Every outcome ends in dismissLoading, which balances the showLoading at the
	 * start.
	 */
	private void GetSynData() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", MySharedPreference.get("userid", "", getActivity()));
		// Each 月 and 日 in the stored date is replaced by a hyphen before the date is sent; the map
		// is then encrypted into the single content parameter.
		map.put("date", MyApplication.getIntance().getDate().replaceAll("月", "-").replaceAll("日", "-"));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetSynData----http://api.example//API/Interface/GetSynData?" + params);
		client.get("http://api.example//API/Interface/GetSynData?", params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								try {
									String result = AESUtil.decrypt(responseBody);
									JSONObject json = new JSONObject(result);
									System.out.println(">>"+result);
									switch (json.getInt("status")) {
									case 0:
										DecimalFormat df = new DecimalFormat("0.0");
										// The weight is shown with one decimal, so a server value
										// of "65" is displayed as 65.0.
										tv_value.setText(df.format(Float.valueOf(json.getString("weight"))));
										// A haveweight of "1" means the day has a measurement: the
										// weight is shown large with a kilogram unit. Any other
										// value shows the not-measured text in a small font.
										if (json.getString("haveweight").equals("1")) {
											//有测量
											tv2.setText("");
											tv_status.setText(tv_value.getText().toString());
											tv_gojin.setText("公斤");
											tv_status.setTextSize(28);
										} else {
											tv_status.setText("未测量");
											tv2.setText("暂无体重数据");
											tv_gojin.setText("");
											tv_status.setTextSize(14);
										}
										tv_step.setText(json.getString("stepcount"));
										tv_consumecalories.setText("/"+json.getString("consumecalories"));
										tv_foodSumcalories.setText(json.getString("foodSumcalories"));
										break;
									default:
										// A nonzero status shows the server's own result message.
										Tools.showToast(json.getString("result"), getActivity());
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
									Tools.showToast("服务器繁忙", getActivity());
								}
								dismissLoading();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									Throwable error) {
								Tools.showToast("服务器繁忙", getActivity());
								dismissLoading();
							}
						});
	}
	
	/**
	 * Uploads the latest measurements held in AppConfig for the stored date, sending the stored
	 * date as is. Exceptions while reading the reply are only printed.
	 */
	private void SynData() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", MySharedPreference.get("userid", "", getActivity()));
		map.put("date", MyApplication.getIntance().getDate());
		map.put("weight", AppConfig.weight);
		map.put("bodyfat", AppConfig.bodyfat);
		map.put("moisture", AppConfig.moisture);
		map.put("muscle", AppConfig.muscle);
		map.put("bone", AppConfig.bone);
		map.put("bmr", AppConfig.bmr);
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---SynData----http://api.example//API/Interface/SynData?" + params);
		client.get("http://api.example//API/Interface/SynData?", params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								try {
									String result = AESUtil.decrypt(responseBody);
									JSONObject json = new JSONObject(result);
									System.out.println(">>"+result);
									switch (json.getInt("status")) {
									case 0:
										Tools.showToast(json.getString("result"), getActivity());
										// The sync time uses the device clock, not a time sent by
										// the server.
										tv_time.setText("同步："+DateUtils.getCurrentDate("MM-dd HH:mm"));
										
										
										// Refreshing before dismissLoading keeps the dialog open.
										// The count goes 1 to 2 here, this dismissLoading brings
										// it back to 1 without hiding, and the dialog closes only
										// when the GetSynData reply arrives.
										GetSynData();
										break;
									default:
										Tools.showToast(json.getString("result"), getActivity());
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								dismissLoading();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									Throwable error) {
								Tools.showToast("服务器繁忙", getActivity());
								dismissLoading();
							}
						});
	}
	
	
	

	/**
	 * Receives connection and reading events. For messages 0, 2 and 3 msg.obj must be non-null,
	 * because toString is called on it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case 0:
				isConnect = false;
				lay_ok.setVisibility(View.GONE);
				lay_erro.setVisibility(View.VISIBLE);
				// The no-device text is the default; status codes "0" to "-2" replace it. Codes
				// "-3" and "-4" keep it and show a toast instead.
				tv_tishi.setText("您还没有设备");
				if (msg.obj.toString().equals("0")) {
					tv_tishi.setText("设备未连接");
				} else if (msg.obj.toString().equals("-1")) {
					tv_tishi.setText("设备连接已断开");
				} else if (msg.obj.toString().equals("-2")) {
					tv_tishi.setText("设备连接失败");
				} else if (msg.obj.toString().equals("-3")) {
					Tools.showToast("蓝牙未打开", getActivity());
				} else if (msg.obj.toString().equals("-4")) {
					Tools.showToast("手机不支持蓝牙", getActivity());
				}
				break;
			case 1:
				/**
				 * 连接成功
				 */
				isConnect = true;
				lay_ok.setVisibility(View.VISIBLE);
				lay_erro.setVisibility(View.GONE);
				break;
			case 2:
				System.out.println(msg.arg1);
				// Message 2 displays a reading without uploading it. Message 3 displays it and
				// then starts the upload.
				tv_value.setText(""+Double.valueOf(msg.obj.toString()));
				break;
			case 3:
				System.out.println(msg.arg1);
				tv_value.setText(""+Double.valueOf(msg.obj.toString()));
				// 同步数据
				SynData();
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		};
	};
	boolean isConnect = false;
	/**
	 * Other components post connection events and scale readings to the home screen through this
	 * handler.
	 */
	public Handler getHomeHandler() {
		return handler;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from ScanDevice sends message 0 to the application handler.
		if(resultCode==Activity.RESULT_OK && requestCode == 1)
			MyApplication.getIntance().getHandler().sendEmptyMessage(0);
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 0 means today and negative values mean past days; the forward button keeps the value from
	 * going above 0.
	 */
	int date=0;
	/**
	 * The dialog is shown only by the first of several overlapping requests, and the count still
	 * goes up on every call.
	 */
	public void showLoading() {
		totalDialog++;
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setColor("#C30D23");
		}
	}
	public void dismissLoading() {
		// Only the last pending request hides the dialog: with two requests in flight, the first
		// call sees 2 and leaves the dialog up, and the second sees 1 and hides it.
		if (totalDialog <= 1 && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		totalDialog--;
	}
}
