/*
 * Collects the user's name, sex, birth date, height and hospital through wheel pickers and submits
 * them as one encrypted request. HY_init loads the hospital list in the background, and the
 * hospital picker can only offer names once that list has arrived. The submit button checks that
 * every field is filled, then calls SetSomeUserMsg. On success the values are saved to shared
 * preferences, the application handler gets message 6, and the screen finishes with RESULT_OK. The
 * static AppConfig.IsSetInfo flag is "1" while this screen is alive and "0" after it is destroyed;
 * ScanDevice reads it.
 */
package com.alvatix.laiyivens.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.laiyivens.AppConfig;
import com.alvatix.laiyivens.MyApplication;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.base.HY_BaseEasyActivity;
import com.alvatix.laiyivens.bean.HospitalListBean;
import com.alvatix.laiyivens.utils.AESUtil;
import com.alvatix.laiyivens.utils.DateUtils;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.alvatix.laiyivens.utils.Tools;
import com.alvatix.selecttimelib.SelectTimeWheelPopW;
import com.alvatix.selecttimelib.SelectTimeWheelPopWOnClick;
import com.alvatix.selecttimelib.SelectWheelPopW;
import com.alvatix.selecttimelib.SelectWheelPopWOnClick;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class PerfectInfor extends HY_BaseEasyActivity {

	public PerfectInfor(){
		activity = this;
		HY_R_layout_id = R.layout.perfect_infor;
	}
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.lay_back)
	LinearLayout lay_back;
	
	@ViewInject(R.id.ed_name)
	EditText ed_name;
	@ViewInject(R.id.ed_sex)
	TextView ed_sex;
	@ViewInject(R.id.ed_date)
	TextView ed_date;
	@ViewInject(R.id.ed_height)
	TextView ed_height;
	@ViewInject(R.id.tv_hospital)
	TextView tv_hospital;
	SelectTimeWheelPopW timePopw = new SelectTimeWheelPopW();
	SelectWheelPopW sexPopw = new SelectWheelPopW();
	SelectWheelPopW heightPopw = new SelectWheelPopW();
	SelectWheelPopW hosptialPopw = new SelectWheelPopW();
	/**
	 * Replaced by GetHospitalList on success; the picker names are built from it in the same
	 * order, so a picker position indexes straight into it.
	 */
	List<HospitalListBean> hospitalList = new ArrayList<HospitalListBean>();
	/**
	 * 0 means not chosen yet and blocks submit; the picker sets 1 or 2.
	 */
	int sex = 0;
	/**
	 * Stays empty until a hospital is picked; it is sent and saved with the profile.
	 */
	String hospitalid = "";
	@Override
	public void HY_initWidgetAction() {
		lay_back.setVisibility(View.GONE);
		tv_title.setText("完善资料");
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Raises the flag before the request starts, so ScanDevice will not open a second copy of
		// this screen.
		AppConfig.IsSetInfo = "1";
		GetHospitalList();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick({R.id.btn,R.id.ed_sex,R.id.ed_date,R.id.ed_height,R.id.tv_hospital})
	void onClick(View v){
		
		switch (v.getId()) {
		case R.id.btn:
			
			// The checks run in field order and only the first failure is shown; SetSomeUserMsg
			// runs only when all five pass.
			if(ed_name.getText().toString().equals("")){
				showToast("请输入用户名");
			}else if(sex == 0){
				showToast("请选择您的性别");
			}else if(ed_date.getText().toString().equals("")){
				showToast("请选择您的出生年月");
			}else if(ed_height.getText().toString().equals("")){
				showToast("请选择您的身高");
			}else if(tv_hospital.getText().toString().equals("")){
				showToast("请选择所属中心");
			}else{
				SetSomeUserMsg();
			}
			
			break;
		case R.id.ed_sex:
			String[] str = {"男","女"};
			sexPopw.showPopw(activity,v,str,new SelectWheelPopWOnClick() {
				@Override
				public void sureOnClick(int position, String str_value) {
					ed_sex.setText(str_value);
					// Only the second option maps to 2; any other choice maps to 1, so picking the
					// first option sets sex = 1.
					if(str_value.equals("女")){
						sex = 2;
					}else{
						sex = 1;
					}
				}
				
				@Override
				public void cancleOnClick() {
					
				}
			});
			break;
		case R.id.ed_date:
			timePopw.showPopw(activity, SelectTimeWheelPopW.NOHOURS , SelectTimeWheelPopW.INDate, v,new SelectTimeWheelPopWOnClick() {
				
				@Override
				public void sureOnClick(int year, int month, int day, int hour,
						int minute) {
					// Values are joined without zero padding, e.g. 1990, 3, 7 gives "1990-3-7";
					// this same text is later sent, saved and passed to DateUtils.getMyAge.
					ed_date.setText(""+year+"-"+month+"-"+day);
				}
				
				@Override
				public void cancleOnClick() {
					
				}
			});
			break;
		case R.id.ed_height:
			String[] str_height = Tools.getHeight();
			heightPopw.showPopw(activity,v,str_height,new SelectWheelPopWOnClick() {
				@Override
				public void sureOnClick(int position, String str_value) {
					ed_height.setText(str_value);
				}
				
				@Override
				public void cancleOnClick() {
					
				}
			});
			break;
		case R.id.tv_hospital:
			// The list is still empty until GetHospitalList succeeds, so the user gets a prompt
			// instead of an empty picker.
			if(hospitalList.size() == 0){
				Tools.showToast("当前获取不当医院列表",activity);
			}else{
				String[] strHospital = new String[hospitalList.size()];
				for (int i = 0; i < hospitalList.size(); i++) {
					strHospital[i] = hospitalList.get(i).getHospitalname();
				}
				hosptialPopw.showPopw(activity,v,strHospital,new SelectWheelPopWOnClick() {
					@Override
					public void sureOnClick(int position, String str_value) {
						tv_hospital.setText(str_value);
						// The position is valid because strHospital was built from hospitalList
						// index by index.
						hospitalid = hospitalList.get(position).getHospitalid();
					}
					
					@Override
					public void cancleOnClick() {
						
					}
				});
			}
			
			
			break;
		}
	}


	
	/**
	 * 获取医院列表
	 */
	void GetHospitalList(){
		// The loading indicator is hidden in both callbacks, so every path ends with
		// dismissLoading.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();  
		RequestParams params = new RequestParams();
		System.out.println("---GetHospitalList----http://api.example//API/Interface/GetHospitalList?" + params);
		client.get("http://api.example//API/Interface/GetHospitalList?", params,new AsyncHttpResponseHandler() { 
			
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		    	try {
		    		// The response body is decrypted before parsing; status 0 means success and
		    		// "result" holds the payload or a message.
		    		String result = AESUtil.decrypt(responseBody);
		    		JSONObject json = new JSONObject(result);
		    		System.out.println(">>" + result);
		    		int status = json.getInt("status");
		    		switch (status) {
					case 0:
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<HospitalListBean>>(){}.getType();
						// "result" is a JSON array string that Gson turns into the bean list.
						hospitalList = gson.fromJson(json.getString("result"), type);
						break;
					default:
						showToast(json.getString("result"));
						break;
					}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    	// This sits outside the try, so the indicator is hidden even when decrypting or
		    	// parsing throws.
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
	 * 设置用户信息
	 */
	private void SetSomeUserMsg() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();  
		RequestParams params = new RequestParams();
		// All fields are packed into one map and encrypted into the single "content" parameter;
		// sex goes in as the number 1 or 2.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", ed_name.getText().toString());
		map.put("sex", sex);
		map.put("birthday", ed_date.getText().toString());
		map.put("height", ed_height.getText().toString());
		map.put("hospitalid", hospitalid);
		// The stored user id is read with an empty default, so an unsaved id is sent as "".
		map.put("userid", MySharedPreference.get("userid", "", activity));
		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---SetSomeUserMsg----http://api.example//API/Interface/SetSomeUserMsg?" + params);
		client.get("http://api.example//API/Interface/SetSomeUserMsg?", params,new AsyncHttpResponseHandler() { 
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
		    		String result = AESUtil.decrypt(responseBody);
		    		JSONObject json = new JSONObject(result);
		    		System.out.println(">>" + result);
		    		int status = json.getInt("status");
		    		switch (status) {
					case 0:
						// These keys are the ones ScanDevice checks to decide whether the profile
						// is complete; sex is stored as the text "1" or "2".
						MySharedPreference.save("sex", sex + "", activity);
						MySharedPreference.save("height", ed_height.getText().toString(), activity);
						MySharedPreference.save("birthday", ed_date.getText().toString(), activity);
						MySharedPreference.save("hospitalid", hospitalid, activity);
						// Age is derived from the unpadded date text shown on screen and saved as
						// a string.
						int age = DateUtils.getMyAge(ed_date.getText().toString());
						MySharedPreference.save("age",age + "",activity);
						// The application handler may not be set, so message 6 is sent only when
						// it exists.
						if (MyApplication.getIntance().getHandler() != null) {
							MyApplication.getIntance().getHandler().sendEmptyMessage(6);
						}
						showToast("设置成功");
						Intent intent = new Intent();
			  			// RESULT_OK is set before finish so the caller's onActivityResult receives
			  			// it.
			  			setResult(Activity.RESULT_OK, intent);  
						finish();
						break;
					default:
						showToast(json.getString("result"));
						break;
					}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    		// Unlike GetHospitalList, a decrypt or parse failure here also shows the busy
		    		// message.
		    		showToast("服务器繁忙");
		    	}
		    	dismissLoading();
			}



			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("服务器繁忙");
		    	dismissLoading(); 
			}

	}); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets ScanDevice open this screen again later.
		AppConfig.IsSetInfo = "0";
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Set again on each resume, so the flag is "1" whenever the screen is in front.
		AppConfig.IsSetInfo = "1";
	}
}
