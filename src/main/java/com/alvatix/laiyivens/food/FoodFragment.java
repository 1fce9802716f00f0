/*
 * Shows one day's diet record as four collapsible meal sections (breakfast, lunch, dinner, extra),
 * with suggested and eaten calories and a progress ring, and lets the user add or remove foods for
 * today. Each time the fragment resumes or becomes visible, GetDietMsg fetches the record, fills
 * the totals and the four bean lists, and rebuilds the section rows through the addItems methods.
 * A long press on a row calls DelDiet, which fetches the record again on success. The field type
 * remembers which section is open, and totalDialog counts pending requests so the shared loading
 * dialog closes only after the last one ends.
 */
package com.alvatix.laiyivens.food;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.laiyivens.MyApplication;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.bean.AddBean;
import com.alvatix.laiyivens.bean.Addfoodmsg;
import com.alvatix.laiyivens.bean.BreakfastBean;
import com.alvatix.laiyivens.bean.BrefoodmsgBean;
import com.alvatix.laiyivens.bean.DinfoodBean;
import com.alvatix.laiyivens.bean.DinnerBean;
import com.alvatix.laiyivens.bean.LunchBean;
import com.alvatix.laiyivens.bean.LunfoodBean;
import com.alvatix.laiyivens.utils.AESUtil;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.alvatix.laiyivens.utils.RoundProgressBar;
import com.alvatix.laiyivens.utils.Tools;
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class FoodFragment extends Fragment {

	/**
	 * Add-food buttons, one per section; each is shown only when MyApplication reports that the
	 * selected day is today.
	 */
	LinearLayout lay_add, lay_add2, lay_add3, lay_add4;
	TextView tv1, tv2, tv3, tv4, tv_all, tv_standard, tv_sumbrecal,
			tv_sumaddcal, tv_sumdincal, tv_sumluncal;
	/**
	 * Expandable section bodies shown or hidden by the header taps; the rows themselves are
	 * inflated into lay001 to lay004.
	 */
	LinearLayout lay01, lay02, lay03, lay04;
	LinearLayout lay001, lay002, lay003, lay004;
	/**
	 * Expand and collapse arrows next to the headers; iv04 is never looked up in initView, so it
	 * stays null and the helpers' null checks skip it.
	 */
	ImageView iv01, iv02, iv03, iv04;
	RoundProgressBar roundProgressBar_1;
	public CircularProgressDialog loadingDialog;// 等待条
	/**
	 * Number of requests that called showLoading and have not yet called dismissLoading.
	 */
	int totalDialog = 0;// 等待框计数

	/** 0无 1早 2中 3晚 4加餐 */
	int type = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_food, null);
		// Created before anything else, because the GetDietMsg call in onResume calls showLoading,
		// which uses this dialog.
		loadingDialog = new CircularProgressDialog(getActivity());

		roundProgressBar_1 = (RoundProgressBar) view
				.findViewById(R.id.roundProgressBar_1);

		initView(view);

		// Each meal header works as an accordion: it hides the other three sections, then toggles
		// its own, using type to record which one is open; with breakfast open (type 1), tapping
		// lunch closes breakfast and sets type 2, and tapping lunch again closes it and resets
		// type to 0.
		view.findViewById(R.id.lay_breakfast).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The add button's visibility is recomputed on every tap, so it follows
						// the current isToday result rather than the state left by the last fetch.
						if (MyApplication.getIntance().isToday()) {
							lay_add.setVisibility(View.VISIBLE);
						} else {
							lay_add.setVisibility(View.GONE);
						}

						setViewGone(lay02, iv02);
						setViewGone(lay03, iv03);
						setViewGone(lay04, iv04);
						if (type == 1) {
							type = 0;
							setViewGone(lay01, iv01);
						} else {
							setViewVISIBLE(lay01, iv01);
							type = 1;
						}
					}
				});

		view.findViewById(R.id.lay_lunch).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MyApplication.getIntance().isToday()) {
							lay_add2.setVisibility(View.VISIBLE);
						} else {
							lay_add2.setVisibility(View.GONE);
						}
						setViewGone(lay01, iv01);
						setViewGone(lay03, iv03);
						setViewGone(lay04, iv04);
						if (type == 2) {
							type = 0;
							setViewGone(lay02, iv02);
						} else {
							setViewVISIBLE(lay02, iv02);
							type = 2;
						}
					}
				});

		view.findViewById(R.id.lay_dinner).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MyApplication.getIntance().isToday()) {
							lay_add3.setVisibility(View.VISIBLE);
						} else {
							lay_add3.setVisibility(View.GONE);
						}
						setViewGone(lay01, iv01);
						setViewGone(lay02, iv02);
						setViewGone(lay04, iv04);
						if (type == 3) {
							type = 0;
							setViewGone(lay03, iv03);
						} else {
							setViewVISIBLE(lay03, iv03);
							type = 3;
						}
					}
				});

		// The extra-meal section has no arrow image, so lay04 is toggled directly instead of
		// through setViewVISIBLE.
		view.findViewById(R.id.lay_add04).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MyApplication.getIntance().isToday()) {
							lay_add4.setVisibility(View.VISIBLE);
						} else {
							lay_add4.setVisibility(View.GONE);
						}
						setViewGone(lay01, iv01);
						setViewGone(lay02, iv02);
						setViewGone(lay03, iv03);
						if (type == 4) {
							type = 0;
							lay04.setVisibility(View.GONE);
						} else {
							lay04.setVisibility(View.VISIBLE);
							type = 4;
						}
					}
				});

		// Each add button opens AddFood with its own request code (1 to 4); breakfast passes no
		// type extra, while lunch, dinner and extra pass 1, 2 and 3.
		view.findViewById(R.id.lay_add).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AddFood.class);
						startActivityForResult(intent, 1);
					}
				});

		view.findViewById(R.id.lay_add2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AddFood.class);
						intent.putExtra("type", 1);
						startActivityForResult(intent, 2);
					}
				});

		view.findViewById(R.id.lay_add3).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AddFood.class);
						intent.putExtra("type", 2);
						startActivityForResult(intent, 3);
					}
				});

		view.findViewById(R.id.lay_add4).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AddFood.class);
						intent.putExtra("type", 3);
						startActivityForResult(intent, 4);
					}
				});

		return view;
	}

	/** 初始化 */
	private void initView(View view) {
		lay001 = (LinearLayout) view.findViewById(R.id.lay001);
		lay002 = (LinearLayout) view.findViewById(R.id.lay002);
		lay003 = (LinearLayout) view.findViewById(R.id.lay003);
		lay004 = (LinearLayout) view.findViewById(R.id.lay004);

		lay01 = (LinearLayout) view.findViewById(R.id.lay01);
		lay02 = (LinearLayout) view.findViewById(R.id.lay02);
		lay03 = (LinearLayout) view.findViewById(R.id.lay03);
		lay04 = (LinearLayout) view.findViewById(R.id.lay04);

		lay_add = (LinearLayout) view.findViewById(R.id.lay_add);
		lay_add2 = (LinearLayout) view.findViewById(R.id.lay_add2);
		lay_add3 = (LinearLayout) view.findViewById(R.id.lay_add3);
		lay_add4 = (LinearLayout) view.findViewById(R.id.lay_add4);

		iv01 = (ImageView) view.findViewById(R.id.iv01);
		iv02 = (ImageView) view.findViewById(R.id.iv02);
		iv03 = (ImageView) view.findViewById(R.id.iv03);

		tv1 = (TextView) view.findViewById(R.id.tv1);
		tv2 = (TextView) view.findViewById(R.id.tv2);
		tv3 = (TextView) view.findViewById(R.id.tv3);
		tv4 = (TextView) view.findViewById(R.id.tv4);

		tv_all = (TextView) view.findViewById(R.id.tv_all);
		tv_standard = (TextView) view.findViewById(R.id.tv_standard);
		tv_sumbrecal = (TextView) view.findViewById(R.id.tv_sumbrecal);
		tv_sumaddcal = (TextView) view.findViewById(R.id.tv_sumaddcal);
		tv_sumdincal = (TextView) view.findViewById(R.id.tv_sumdincal);
		tv_sumluncal = (TextView) view.findViewById(R.id.tv_sumluncal);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching on every resume is what refreshes the list after AddFood closes, since
		// onActivityResult does nothing with the result.
		GetDietMsg();
	}

	/** 获取饮食信息 **/
	private void GetDietMsg() {
		// Paired with the dismissLoading call at the end of both callbacks below.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out
				.println("---GetDietMsg----http://api.example//API/Interface/GetDietMsg?"
						+ params);
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The user id comes from shared preferences with an empty default, so a request is still
		// sent when no id is stored.
		param.put("userid", MySharedPreference.get("userid", "", getActivity()));
		// Month and day characters become hyphens, so a date string such as "3月5日" becomes "3-5-";
		// all other characters pass through unchanged.
		param.put("date",
				MyApplication.getIntance().getDate().replaceAll("月", "-")
						.replaceAll("日", "-"));
		// The map is turned into one string by AESUtil.Ase and sent as the only query parameter,
		// content; the reply bytes go through AESUtil.decrypt before JSON parsing.
		String content = AESUtil.Ase(param);
		params.add("content", content);
		client.get("http://api.example//API/Interface/GetDietMsg?",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							// The breakfast, lunch and dinner lists are emptied before the status
							// check; on status 0 they are replaced by the lists parsed below.
							breakfastList.clear();
							lunchList.clear();
							dinnerList.clear();
							switch (status) {
							case 0:

								// A successful fetch collapses every section, so the open-section
								// marker is reset to match.
								type = 0;

								if (MyApplication.getIntance().isToday()) {
									lay_add.setVisibility(View.VISIBLE);
									lay_add2.setVisibility(View.VISIBLE);
									lay_add3.setVisibility(View.VISIBLE);
								} else {
									lay_add.setVisibility(View.GONE);
									lay_add2.setVisibility(View.GONE);
									lay_add3.setVisibility(View.GONE);
								}

								setViewGone(lay01, iv01);
								setViewGone(lay02, iv02);
								setViewGone(lay03, iv03);
								setViewGone(lay04, iv04);

								// The server's values are inserted as strings with the kcal unit
								// appended; no number parsing happens for these labels.
								tv1.setText("建议摄入"
										+ json.getString("advbrecal") + "大卡");
								tv2.setText("建议摄入"
										+ json.getString("advluncal") + "大卡");
								tv3.setText("建议摄入"
										+ json.getString("advdincal") + "大卡");
								tv4.setText("建议摄入"
										+ json.getString("advaddcal") + "大卡");
								tv_sumbrecal.setText(json
										.getString("sumbrecal") + "大卡");
								tv_sumluncal.setText(json
										.getString("sumluncal") + "大卡");
								tv_sumdincal.setText(json
										.getString("sumdincal") + "大卡");
								// Only the exact string "0" shows the not-entered label; any other
								// string, such as "0.0", is shown with the kcal unit.
								if (json.getString("sumaddcal").equals("0")) {
									tv_sumaddcal.setText("未录入");
								} else {
									tv_sumaddcal.setText(json
											.getString("sumaddcal") + "大卡");
								}

								tv_all.setText(json.getString("sumallcal"));
								tv_standard.setText(json
										.getString("standardname"));

								// Double.valueOf throws on a non-numeric string; the catch below
								// takes it, so the lists and rows are not rebuilt, but the loading
								// dialog is still dismissed.
								double advallcal = Double.valueOf(json
										.getString("advallcal"));
								double sumallcal = Double.valueOf(json
										.getString("sumallcal"));

								// With no suggested total the ring is empty, and at or above the
								// suggestion it is full; otherwise max is the suggestion and
								// progress is the eaten total, so advallcal 2000 and sumallcal
								// 1500.9 give 1500 of 2000 after truncation to int.
								if (advallcal == 0) {
									roundProgressBar_1.setMax(100);
									roundProgressBar_1.setProgress(0);
								} else if (advallcal <= sumallcal) {
									roundProgressBar_1.setMax(100);
									roundProgressBar_1.setProgress(100);
								} else {
									roundProgressBar_1.setMax((int) advallcal);
									roundProgressBar_1
											.setProgress((int) sumallcal);
								}

								Gson gson = new Gson();

								// From here to the end of the case, type names this local Gson
								// Type and hides the int field, so any use of type in this block
								// refers to the local.
								Type type = new TypeToken<ArrayList<BreakfastBean>>() {
								}.getType();
								// Each meal array is read from a string field into a typed list;
								// the TypeToken subclass keeps the element type that a plain
								// ArrayList.class would lose.
								breakfastList = gson
										.fromJson(
												json.getString("breakfastmsg"),
												type);

								Type type2 = new TypeToken<ArrayList<LunchBean>>() {
								}.getType();
								lunchList = gson
										.fromJson(json.getString("lunchmsg"),
												type2);

								Type type3 = new TypeToken<ArrayList<DinnerBean>>() {
								}.getType();
								dinnerList = gson
										.fromJson(json.getString("dinnermsg"),
												type3);
								
								Type type4= new TypeToken<ArrayList<AddBean>>() {
								}.getType();
								addList = gson
										.fromJson(json.getString("addmsg"),
												type4);

								// Rows are rebuilt only after all four lists are parsed; each
								// builder clears its container first, so repeated fetches do not
								// duplicate rows.
								addItems(lay001);
								addItemsTwo(lay002);
								addItemsThree(lay003);
								addItemsFour(lay004);

								break;
							default:
								// For any non-zero status the server's result text is shown, and
								// the labels and rows keep their earlier content.
								Tools.showToast(json.getString("result"),
										getActivity());
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after both a normal reply and a caught exception, so the count
						// raised by showLoading is lowered on every success path.
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Network or HTTP failures show a fixed server-busy message and leave the
						// display unchanged.
						Tools.showToast("服务器繁忙", getActivity());
						dismissLoading();
					}
				});
	}

	/**
	 * Parsed meal records; each entry holds a diet record id and its food list, and the addItems
	 * methods flatten them into one row per food.
	 */
	ArrayList<BreakfastBean> breakfastList = new ArrayList<BreakfastBean>();
	ArrayList<LunchBean> lunchList = new ArrayList<LunchBean>();
	ArrayList<DinnerBean> dinnerList = new ArrayList<DinnerBean>();
	ArrayList<AddBean> addList = new ArrayList<AddBean>();
	/**
	 * A fragment switched by show or hide does not get onResume, so the record is fetched again
	 * each time it becomes visible.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			GetDietMsg();
		}
	}

	/**
	 * 显示View
	 * 
	 * @param lay
	 * @param iv
	 */
	public void setViewVISIBLE(LinearLayout lay, ImageView iv) {
		// Shows the section and switches its arrow to the expanded icon; a null image is skipped.
		lay.setVisibility(View.VISIBLE);
		if (iv != null) {
			iv.setImageResource(R.drawable.icon_zhankai);
		}
	}

	/**
	 * 隐藏View
	 * 
	 * @param lay
	 * @param iv
	 */
	public void setViewGone(LinearLayout lay, ImageView iv) {
		// The layout is hidden even when no image is given, as happens with the always-null iv04.
		if (iv != null) {
			iv.setImageResource(R.drawable.icon_shouqi);
		}
		lay.setVisibility(View.GONE);
	}

	/** 动态添加早餐记录 **/
	
	int breakfasrt = -1;

	/**
	 * Builds one row per breakfast food after clearing old rows; the outer index is the field
	 * breakfasrt, not a local, so after the call it equals breakfastList.size().
	 */
	void addItems(LinearLayout lay) {
		lay.removeAllViews();
		for (breakfasrt = 0; breakfasrt < breakfastList.size(); breakfasrt++) {
			for (int j = 0; j < breakfastList.get(breakfasrt).getBrefoodmsg()
					.size(); j++) {
				final BreakfastBean breakfast = breakfastList.get(breakfasrt);
				final BrefoodmsgBean food = breakfastList.get(breakfasrt)
						.getBrefoodmsg().get(j);
				final View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_food_record, null);
				// The food's index within its record is stored as the tag and read back on long
				// press to pick the food id from the captured record.
				view.setTag(j);
				view.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Deletion is offered only for today's record; returning false leaves the
						// long press unconsumed.
						if (MyApplication.getIntance().isToday()) {
							System.out.println(breakfast.getDietrecid());
							// Sends the record id together with the food id; DelDiet refreshes the
							// whole list when the server reports status 0.
							DelDiet(breakfast.getDietrecid(),
									breakfast.getBrefoodmsg()
											.get(Integer.valueOf(view.getTag()
													.toString())).getFoodid());
						}
						return false;
					}
				});
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setText(food.getBfoodname());
				TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
				// The middle column is unit, unit name, a slash and cal, so values 2, "bowl" and
				// 150 give "2bowl/150"; the right column shows the num value with the kcal unit.
				tv_num.setText(food.getBfoodunit() + food.getBfoodunitname()
						+ "/" + food.getBfoodcal());
				TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
				tv_value.setText(food.getBfoodnum() + "大卡");
				lay.addView(view);
			}
		}

	}

	/**
	 * Same row building as addItems for lunch records, with a local outer index; rows go into
	 * lay002.
	 */
	void addItemsTwo(LinearLayout lay) {
		lay.removeAllViews();
		for (int i = 0; i < lunchList.size(); i++) {
			for (int j = 0; j < lunchList.get(i).getLunfoodmsg().size(); j++) {
				final LunchBean lunch = lunchList.get(i);
				final LunfoodBean food = lunchList.get(i).getLunfoodmsg()
						.get(j);
				final View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_food_record, null);
				view.setTag(j);
				view.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (MyApplication.getIntance().isToday()) {
							System.out.println(lunch.getDietrecid());
							DelDiet(lunch.getDietrecid(),
									lunch.getLunfoodmsg()
											.get(Integer.valueOf(view.getTag()
													.toString())).getFoodid());
						}
						return false;
					}
				});
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setText(food.getLfoodname());
				TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
				tv_num.setText(food.getLfoodunit() + food.getLfoodunitname()
						+ "/" + food.getLfoodcal());
				TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
				tv_value.setText(food.getLfoodnum() + "大卡");
				lay.addView(view);
			}
		}

	}
	

	
	/**
	 * Same row building for dinner records; rows go into lay003.
	 */
	void addItemsThree(LinearLayout lay) {
		lay.removeAllViews();
		for (int i = 0; i < dinnerList.size(); i++) {
			for (int j = 0; j < dinnerList.get(i).getDinfoodmsg().size(); j++) {
				final DinnerBean dinner = dinnerList.get(i);
				final DinfoodBean food = dinnerList.get(i).getDinfoodmsg()
						.get(j);
				final View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_food_record, null);
				view.setTag(j);
				view.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (MyApplication.getIntance().isToday()) {
							System.out.println(dinner.getDietrecid());
							DelDiet(dinner.getDietrecid(),
									dinner.getDinfoodmsg()
											.get(Integer.valueOf(view.getTag()
													.toString())).getFoodid());
						}
						return false;
					}
				});
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setText(food.getDfoodname());
				TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
				tv_num.setText(food.getDfoodunit() + food.getDfoodunitname()
						+ "/" + food.getDfoodcal());
				TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
				tv_value.setText(food.getDfoodnum() + "大卡");
				lay.addView(view);
			}
		}

	}
	
	/**
	 * Same row building for extra-meal records from addList; rows go into lay004.
	 */
	void addItemsFour(LinearLayout lay) {
		lay.removeAllViews();
		for (int i = 0; i < addList.size(); i++) {
			for (int j = 0; j < addList.get(i).getAddfoodmsg().size(); j++) {
				final AddBean add = addList.get(i);
				final Addfoodmsg food = addList.get(i).getAddfoodmsg()
						.get(j);
				final View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_food_record, null);
				view.setTag(j);
				view.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (MyApplication.getIntance().isToday()) {
							System.out.println(add.getDietrecid());
							DelDiet(add.getDietrecid(),
									add.getAddfoodmsg()
											.get(Integer.valueOf(view.getTag()
													.toString())).getFoodid());
						}
						return false;
					}
				});
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setText(food.getAfoodname());
				TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
				tv_num.setText(food.getAfoodunit() + food.getAfoodunitname()
						+ "/" + food.getAfoodcal());
				TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
				tv_value.setText(food.getAfoodnum() + "大卡");
				lay.addView(view);
			}
		}

	}
	
	/** 删除食物 */
	void DelDiet(String dietrecid, String foodid) {

		// On success GetDietMsg is called before this request's own dismissLoading, so the count
		// goes from 1 to 2 and back to 1, and the dialog stays open until the refresh brings it to
		// 0.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// The food to delete is identified by user id, food id and diet record id, all packed into
		// content as in GetDietMsg.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("userid", MySharedPreference.get("userid", "", getActivity()));
		param.put("foodid", foodid);
		param.put("dietid", dietrecid);

		String content = AESUtil.Ase(param);
		System.out
				.println("---DelDiet----http://api.example//API/Interface/DelDiet?"
						+ content);

		params.add("content", content);

		client.get("http://api.example//API/Interface/DelDiet?",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");

							switch (status) {
							// Status 0 shows the server's message and fetches the record again so
							// the deleted row disappears; other statuses only show the message.
							case 0:
								Tools.showToast(json.getString("result"),
										getActivity());
								GetDietMsg();
								break;
							default:
								Tools.showToast(json.getString("result"),
										getActivity());
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Tools.showToast("服务器繁忙", getActivity());
						dismissLoading();
					}
				});
	}

	/**
	 * Only forwards to the superclass; the list is refreshed by onResume when AddFood closes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 
	}

	/**
	 * 显示等待条
	 */
	public void showLoading() {
		// The count rises for every request, but the dialog is shown and coloured only when it is
		// not already visible, so overlapping requests share one dialog.
		totalDialog++;
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setColor("#C30D23");
		}
	}

	/**
	 * 关闭等待条
	 */
	public void dismissLoading() {
		// The dialog closes only when the count is 1 or less before the decrement; with two
		// requests pending, the first call just lowers the count to 1.
		if (totalDialog <= 1) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		totalDialog--;
	}
}
