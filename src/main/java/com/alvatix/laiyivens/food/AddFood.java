/*
 * Lets the user pick foods for one meal and submit them as a diet record. The meal index comes
 * from the intent extra "type". Category tabs load from GetFoodTypeList into a grid, and tapping a
 * tab reloads the paged GetFood list. Tapping a food opens a popup that turns a typed amount into
 * calories in the shared totalNum field, and its OK button posts message 0 to the handler, which
 * adds or updates an entry in addFoodList and recomputes the header total. Foods chosen on the
 * search screen join addFoodList in onActivityResult, and the save button sends all entries
 * through AddDiet, which closes the screen on status 0.
 */
package com.alvatix.laiyivens.food;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.base.HY_BaseEasyActivity;
import com.alvatix.laiyivens.bean.AddFooBean;
import com.alvatix.laiyivens.bean.FoodBean;
import com.alvatix.laiyivens.bean.FoodTypeBean;
import com.alvatix.laiyivens.utils.AESUtil;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.alvatix.laiyivens.utils.Tools;
import com.alvatix.myviewlib.gridview.MyGridView;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handles its own pull-to-refresh callbacks; pull-up loading stays off until a GetFood response
 * reports another page.
 */
public class AddFood extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.home_gridview1)
	MyGridView gridview;
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	@ViewInject(R.id.tv_num)
	TextView tv_num;

	ListView listview;
	/**
	 * Replaced by a new Gson-built list on each category response, and that new list is what the
	 * new MyAdapter wraps.
	 */
	ArrayList<FoodTypeBean> typeList = new ArrayList<FoodTypeBean>();
	MyAdapter adapter;
	MyAdapter2 adapter2;
	/**
	 * adapter2 holds this same list object, so it must only be changed in place (clear, addAll)
	 * for the ListView to see updates.
	 */
	ArrayList<FoodBean> foodList = new ArrayList<FoodBean>();
	/**
	 * Holds at most one entry per foodid, because choosing a food again overwrites its calorie
	 * total instead of adding a row.
	 */
	ArrayList<AddFooBean> addFoodList = new ArrayList<AddFooBean>();
	/**
	 * One-based page number, reset to 1 on refresh or when a tab is tapped; a response for page 1
	 * replaces foodList instead of appending to it.
	 */
	private int pageindex = 1;
	private int pagesize = 10;
	private boolean hasnext = true;
	/**
	 * Category id sent by GetFood; "0" is used until a tab is tapped.
	 */
	String foodtype = "0";
	/**
	 * Calorie string for the amount typed in the open popup. Each edit resets it to "0.00", and
	 * the handler copies it into the chosen entry.
	 */
	String totalNum = "0.00";
	/**
	 * Meal index 0 to 3; AddDiet sends it as 1 to 4.
	 */
	int type = 0;

	public AddFood() {
		activity = this;
		HY_R_layout_id = R.layout.add_food;
	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("添加食物");
		// Falls back to 0 when the extra is absent; a value outside 0 to 3 keeps the first label.
		type = getIntent().getIntExtra("type", 0);
		String title = "早餐";
		switch (type) {
		case 0:
			title = "早餐";
			break;
		case 1:

			title = "午餐";
			break;
		case 2:

			title = "晚餐";
			break;
		case 3:

			title = "加餐";
			break;
		}
		// The header starts at zero calories; the handler rewrites it after each selection.
		tv_num.setText(title + "0大卡");
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Starts the category request; its callback arrives later on the main thread, after the
		// list setup below has finished.
		GetFoodTypeList();
		refreahview.setPullDownEnable(true);
		// Pull-up is enabled only when a GetFood response says more pages exist.
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this);
		listview = (ListView) refreahview.getPullableView();
		listview.setDividerHeight(0);
		// adapter2 wraps the foodList field itself, so every later GetFood response shows up
		// through notifyDataSetChanged.
		adapter2 = new MyAdapter2(foodList);
		listview.setAdapter(adapter2);

		GetFood();
	}

	@OnClick(R.id.lay_search)
	void lay_search(View v) {
		// Request code 1 is the one onActivityResult handles.
		mStartActivityForResult(SearchFood.class, 1);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@OnClick(R.id.tv_ok)
	void save(View v) {

		// AddDiet reads entry 0 without checking, so an empty selection has to stop here.
		if (addFoodList.size() == 0) {
			showToast("请选择食物");
		} else {

			AddDiet(type);
		}

	}

	private void AddDiet(int type) {
		// userid  string   用户编号

		// dietype    int  饮食类型（1:早餐 2:午餐 3:晚餐 4:加餐）

		// foodids  string   食物编号（多个用逗号隔开）

		// foodnums     string    食物大卡数（多个用逗号隔开，按顺序）

		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out.println("---" + "AddDiet" + "----" + "http://api.example//API/Interface/" + "AddDiet?" + params);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", MySharedPreference.get("userid", "", activity));
		// The server numbers meals from 1, so meal index 0 is sent as 1.
		map.put("dietype", type + 1);
		// Ids and calorie totals are joined in the same order, so the nth id pairs with the nth
		// total. For example, entries (a, 78) and (b, 120.5) give foodids "a,b", foodnums
		// "78,120.5" and sumcalories 198.5. A total that is not numeric throws here, before any
		// request is sent.
		String foodids = addFoodList.get(0).getFoodid();
		String foodnums = addFoodList.get(0).getTotalNum();
		double sumcalories = Double.valueOf(foodnums);
		for (int i = 1; i < addFoodList.size(); i++) {
			foodids = foodids + "," + addFoodList.get(i).getFoodid();
			foodnums = foodnums + "," + addFoodList.get(i).getTotalNum();
			sumcalories = sumcalories
					+ Double.valueOf(addFoodList.get(i).getTotalNum());
		}
		map.put("foodids", foodids);
		map.put("sumcalories", sumcalories);
		map.put("foodnums", foodnums);
		// The whole map travels encoded by AESUtil.Ase as the single "content" parameter, and the
		// reply is decrypted with AESUtil.decrypt.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		client.get("http://api.example//API/Interface/" + "AddDiet?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(result);
							int status = json.getInt("status");

							// Status 0 means the record was saved; any other status only shows the
							// server's result text and keeps the screen open.
							switch (status) {
							case 0:
								showToast(json.getString("result"));

								Intent intent = new Intent();
								// Returns to the previous screen without setting an activity
								// result.
								AddFood.this.finish();

								break;

							default:
								showToast(json.getString("result"));
								break;
							}
						} catch (Exception e) {

							// Decrypt or JSON errors are only logged; the loading indicator is
							// still dismissed below.
							e.printStackTrace();
						}

						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						showToast("服务器繁忙");
						dismissLoading();
					}
				});
	}

	private void GetFood() {
		// foodtype    int  食物类别
		// pageindex    int  页码
		// pagesize   int  每页显示的条数
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out.println("---" + "GetFood" + "----" + "http://api.example//API/Interface/" + "GetFood?" + params);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Sends the current foodtype and pageindex field values; the page size is sent as the
		// literal string "10".
		map.put("foodtype", foodtype);
		map.put("pageindex", pageindex);
		map.put("pagesize", "10");
		String content = AESUtil.Ase(map);
		params.add("content", content);
		client.get("http://api.example//API/Interface/" + "GetFood?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(result);
							int status = json.getInt("status");
							switch (status) {
							case 0:

								// The first page replaces the list, and later pages are appended
								// to it.
								if (pageindex == 1) {
									foodList.clear();
								}
								// Only the exact string "False" turns pull-up off; any other
								// value, including "false", turns it on.
								if (json.getString("hasnext").equals("False")) {
									refreahview.setPullUpEnable(false);
								} else {
									refreahview.setPullUpEnable(true);
								}

								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<FoodBean>>() {
								}.getType();
								ArrayList<FoodBean> List = gson.fromJson(
										json.getString("result"), type);
								foodList.addAll(List);
								adapter2.notifyDataSetChanged();
								break;

							default:
								showToast(json.getString("result"));
								break;
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
						dismissLoading();
						// Both finish calls run whichever gesture started the request, so no
						// refresh or load-more spinner is left running.
						refreahview.loadmoreFinish(0);
						refreahview.refreshFinish(0);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// A failed load-more is asked for again on the next pull-up.
						if (pageindex > 1) {
							pageindex--;
						}
						refreahview.loadmoreFinish(0);
						refreahview.refreshFinish(0);
						showToast("服务器繁忙");
						dismissLoading();
					}
				});
	}

	private void GetFoodTypeList() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out.println("---" + "GetFoodTypeList" + "----"
				+ "http://api.example//API/Interface/" + "GetFoodTypeList?" + params);
		HashMap<String, Object> map = new HashMap<String, Object>();
		String content = AESUtil.Ase(map);
		params.add("content", content);
		client.get("http://api.example//API/Interface/" + "GetFoodTypeList?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = AESUtil.decrypt(arg2);
							JSONObject json = new JSONObject(result);
							int status = json.getInt("status");
							// Cleared before the status check, so a non-zero status leaves no
							// categories; on success the field is replaced by the parsed list.
							typeList.clear();
							switch (status) {
							case 0:

								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<FoodTypeBean>>() {
								}.getType();
								typeList = gson.fromJson(
										json.getString("result"), type);
								adapter = new MyAdapter(typeList);
								gridview.setAdapter(adapter);
								if (typeList.size() != 0) {
									// Highlights the first tab without changing foodtype, so the
									// food list keeps whatever category was last requested.
									adapter.setSelect(0);
								}
								// Each column is one fifth of the screen width and the grid is
								// count fifths wide. On a 1080 px screen with 7 categories that
								// gives columns of 216 and a grid 1512 wide, so five tabs fill the
								// screen width.
								int count = typeList.size();// 总个数
								ViewGroup.LayoutParams params = gridview
										.getLayoutParams();
								params.width = Tools.getScreenWidth(activity)
										* count / 5; // 总长度
								params.height = Tools.getScreenWidth(activity) / 5;// 高度
								gridview.setLayoutParams(params);
								gridview.setColumnWidth(Tools
										.getScreenWidth(activity) / 5); // 子item长度
								gridview.setStretchMode(GridView.NO_STRETCH);
								gridview.setNumColumns(count); // 项目个数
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
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						showToast("服务器繁忙");
						dismissLoading();
					}
				});
	}

	/**
	 * Runs on the thread that created the activity. Message 0, posted by the popup's OK button
	 * with the food position in obj, adds or updates a selection. Every message, including the 1
	 * sent from onActivityResult, recomputes the header total.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				// obj holds an autoboxed Integer, so toString then parseInt gives the position
				// back.
				int index = Integer.parseInt(msg.obj.toString());
				AddFooBean bean;
				// The position indexes the current foodList, which has to be unchanged since the
				// popup was opened.
				FoodBean foodBean = foodList.get(index);
				boolean isHas = false;
				if (addFoodList.size() > 0) {

					for (int i = 0; i < addFoodList.size(); i++) {

						// A food already in the selection gets its calorie total replaced instead
						// of being added twice.
						if (addFoodList.get(i).getFoodid()
								.equals(foodBean.getFoodid())) {
							bean = addFoodList.get(i);
							bean.setTotalNum(totalNum);
							addFoodList.set(i, bean);
							isHas = true;
							break;
						}
					}
				}
				if (!isHas) {
					bean = new AddFooBean();
					bean.setCalories(foodBean.getCalories());
					bean.setFoodid(foodBean.getFoodid());
					bean.setFoodname(foodBean.getFoodname());
					bean.setFoodtype(foodBean.getFoodtype());
					bean.setFoodtypename(foodBean.getFoodtypename());
					bean.setIscommon(foodBean.getIscommon());
					bean.setIscommonname(foodBean.getIscommonname());
					bean.setUnit(foodBean.getUnit());
					bean.setUnittype(foodBean.getUnittype());
					bean.setUnittypename(foodBean.getUnittypename());
					bean.setTotalNum(totalNum);
					addFoodList.add(bean);
				}

				break;

			}
			// The header shows the sum over every selected entry, formatted by Tools.SaveNum and
			// prefixed by the meal label.
			double num = 0;
			for (int i = 0; i < addFoodList.size(); i++) {
				num += Double.parseDouble(addFoodList.get(i).getTotalNum());
			}
			String title = "早餐";
			switch (AddFood.this.type) {
			case 0:
				title = "早餐";
				break;
			case 1:

				title = "午餐";
				break;
			case 2:

				title = "晚餐";
				break;
			case 3:

				title = "加餐";
				break;
			}
			tv_num.setText(title + Tools.SaveNum(num) + "大卡");
			super.handleMessage(msg);
		}
	};
	PopupWindow popupWindow;
	EditText ed_num;

	/**
	 * Builds a full-screen popup for the food at position in foodList, where the user enters an
	 * amount to record.
	 */
	void initPopw(View v, final int position) {

		View view = LayoutInflater.from(activity).inflate(
				R.layout.popw_add_record, null);
		// This local view is the popup's calorie estimate and hides the header field of the same
		// name.
		final TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		// Kept in a field so the OK listener reads the field of the popup currently shown.
		ed_num = (EditText) view.findViewById(R.id.ed_num);
		ed_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				totalNum = "0.00";
				if (!s.toString().equals("")) {
					// Calories for the typed amount scale the food's calories by amount over unit
					// size. For example, 52 kcal per 100 units with 150 entered gives 150 * 52 /
					// 100 = 78. The result is kept in the shared totalNum field, which the handler
					// reads once OK is pressed. A partial number such as "." shows nothing yet.
					try {
						double num = (Double.parseDouble(s.toString())
								* Double.parseDouble(foodList.get(position)
										.getCalories()) / (Double
								.parseDouble(foodList.get(position).getUnit())));
						tv_num.setText("≈ " + Tools.SaveNum(num) + "大卡");
						totalNum = Tools.SaveNum(num);
					} catch (NumberFormatException e) {
						tv_num.setText("");
					}
				} else {
					tv_num.setText("");
				}
			}
		});

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(foodList.get(position).getFoodname());
		TextView tv_unit = (TextView) view.findViewById(R.id.tv_unit);
		tv_unit.setText(foodList.get(position).getUnittypename());

		view.findViewById(R.id.tv_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only an empty field is refused. Text that failed to parse leaves
						// totalNum at "0.00", and that value is recorded.
						if (ed_num.getText().toString().equals("")) {
							showToast("请输入具体数值");
						} else {

							Message msg = new Message();
							msg.what = 0;
							msg.obj = position;
							handler.sendMessage(msg);
							// The message is queued before dismissal, and the handler reads
							// totalNum when it processes the message.
							popupWindow.dismiss();
						}
					}
				});
		// Tapping the backdrop closes the popup without recording anything.
		view.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});

		// The popup is sized to the whole screen so its backdrop view covers everything behind it.
		popupWindow = new PopupWindow(view, Tools.getScreenWidth(activity),
				Tools.getScreenHeight(activity));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Empties the list at once, so the old page is gone while page 1 loads.
		pageindex = 1;
		foodList.clear();
		adapter2.notifyDataSetChanged();
		GetFood();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Incremented before the request, and undone in onFailure.
		pageindex++;
		GetFood();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<FoodBean>>() {
				}.getType();
				// This local list, built from the search screen's "json" extra, hides the foodList
				// field. The "index" extra picks the chosen food from it, and the "totalNum" extra
				// supplies its calories.
				ArrayList<FoodBean> foodList = gson.fromJson(data.getExtras()
						.getString("json"), type);
				int index = data.getIntExtra("index", 0);
				AddFooBean bean;
				FoodBean foodBean = foodList.get(index);
				boolean isHas = false;
				if (addFoodList.size() > 0) {

					for (int i = 0; i < addFoodList.size(); i++) {

						// The same merge rule as the handler applies, so a food picked again
						// through search overwrites its earlier total.
						if (addFoodList.get(i).getFoodid()
								.equals(foodBean.getFoodid())) {
							bean = addFoodList.get(i);
							bean.setTotalNum(data.getExtras().getString(
									"totalNum"));
							addFoodList.set(i, bean);
							isHas = true;
							break;
						}
					}
				}
				if (!isHas) {
					bean = new AddFooBean();
					bean.setCalories(foodBean.getCalories());
					bean.setFoodid(foodBean.getFoodid());
					bean.setFoodname(foodBean.getFoodname());
					bean.setFoodtype(foodBean.getFoodtype());
					bean.setFoodtypename(foodBean.getFoodtypename());
					bean.setIscommon(foodBean.getIscommon());
					bean.setIscommonname(foodBean.getIscommonname());
					bean.setUnit(foodBean.getUnit());
					bean.setUnittype(foodBean.getUnittype());
					bean.setUnittypename(foodBean.getUnittypename());
					bean.setTotalNum(data.getExtras().getString("totalNum"));
					addFoodList.add(bean);
				}
				Message msg = new Message();
				// Message 1 skips the add branch in the handler and only refreshes the header
				// total.
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Draws the category tabs, keeps which one is highlighted, and reloads the food list when a
	 * tab is tapped.
	 */
	class MyAdapter extends BaseAdapter {
		ArrayList<FoodTypeBean> list;
		/**
		 * -1 means no tab is highlighted.
		 */
		int index = -1;

		public MyAdapter(ArrayList<FoodTypeBean> list) {

			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Redraws every tab so only the tab at index shows the checked logo, the marker view and
		 * the selected colour.
		 */
		public void setSelect(int index) {
			this.index = index;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HoldView holdView = null;

			if (convertView == null) {

				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_food_type, null);

				holdView = new HoldView();

				holdView.iv_logo = (ImageView) convertView
						.findViewById(R.id.iv_logo);
				holdView.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holdView.view = convertView.findViewById(R.id.view);
				holdView.lay = (LinearLayout) convertView
						.findViewById(R.id.lay);

				convertView.setTag(holdView);
			} else {

				holdView = (HoldView) convertView.getTag();
			}

			android.view.ViewGroup.LayoutParams params = holdView.lay
					.getLayoutParams();
			// Each tab is one fifth of the screen wide, to match the grid's column width, and 10
			// dp taller than it is wide.
			params.width = Tools.getScreenWidth(activity) / 5;
			params.height = Tools.getScreenWidth(activity) / 5
					+ Tools.dip2px(activity, 10);
			holdView.lay.setLayoutParams(params);
			holdView.tv_name.setText(list.get(position).getFoodtypename());

			Tools.ImageLoaderShow(activity, list.get(position).getUnchecklogo(),
					holdView.iv_logo);

			// The selected tab loads its checked logo over the unchecked one just set, while the
			// others keep the unchecked logo.
			if (index == position) {
				Tools.ImageLoaderShow(activity, list.get(position)
						.getChecklogo(), holdView.iv_logo);
				holdView.view.setVisibility(View.VISIBLE);
				holdView.tv_name.setTextColor(activity.getResources().getColor(
						R.color.food_select));
			} else {
				Tools.ImageLoaderShow(activity, list.get(position)
						.getUnchecklogo(), holdView.iv_logo);
				holdView.view.setVisibility(View.INVISIBLE);
				holdView.tv_name.setTextColor(activity.getResources().getColor(
						R.color.black));
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selecting a tab switches foodtype and resets to page 1, so the response
					// replaces the list instead of appending to it.
					index = position;
					setSelect(index);
					foodtype = list.get(position).getFoodtypeid();
					pageindex = 1;
					GetFood();

				}
			});

			return convertView;
		}

		class HoldView {

			ImageView iv_logo;

			TextView tv_name;
			View view;
			LinearLayout lay;

		}

	}

	/**
	 * Lists the foods of the current category and opens the amount popup for the tapped row.
	 */
	class MyAdapter2 extends BaseAdapter {
		ArrayList<FoodBean> list;

		public MyAdapter2(ArrayList<FoodBean> list) {

			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HoldView holdView = null;

			if (convertView == null) {

				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_add_food, null);

				holdView = new HoldView();

				holdView.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holdView.tv_value = (TextView) convertView
						.findViewById(R.id.tv_value);

				convertView.setTag(holdView);
			} else {

				holdView = (HoldView) convertView.getTag();
			}

			holdView.tv_name.setText(list.get(position).getFoodname());
			// Shows the food's unit amount and unit-type name, then its calories for that amount,
			// which are the same two values the popup uses for its calorie estimate.
			holdView.tv_value.setText(list.get(position).getUnit()
					+ list.get(position).getUnittypename() + "/"
					+ list.get(position).getCalories() + "大卡");

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the row position, which the popup and the handler use to index
					// foodList.
					initPopw(v, position);

				}
			});

			return convertView;
		}

		class HoldView {

			TextView tv_name;
			TextView tv_value;

		}

	}
}
