/*
 * Searches foods by name on a server and shows the paged results in a pull-to-refresh list. A row
 * tap opens a popup where the user enters an amount, and the estimated calories are worked out as
 * they type. A new search or a pull-down resets pageindex to 1 and clears foodList; a pull-up
 * raises pageindex; SearchFoo then sends the encrypted query and appends the decrypted rows.
 * foodList is shared by the adapter, the popup and the result Intent. Confirming the popup returns
 * the row index, the whole list as JSON and the computed total to the caller, then closes the
 * activity.
 */
package com.alvatix.laiyivens.food;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.base.HY_BaseEasyActivity;
import com.alvatix.laiyivens.bean.AddFooBean;
import com.alvatix.laiyivens.bean.FoodBean;
import com.alvatix.laiyivens.utils.AESUtil;
import com.alvatix.laiyivens.utils.Tools;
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

public class SearchFood extends HY_BaseEasyActivity  implements PullToRefreshLayout.OnPullListener  {

	@ViewInject(R.id.ed_name)
	EditText ed_name;
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	
	ListView listview;
	MyAdapter2 adapter2;
	
	/**
	 * The adapter holds this same instance, so it is only cleared and refilled in place; assigning
	 * a new list would leave the adapter showing the old one.
	 */
	ArrayList<FoodBean> foodList = new ArrayList<FoodBean>(); 
	ArrayList<AddFooBean> addFoodList = new ArrayList<AddFooBean>(); 
	/**
	 * One-based page number; it is read by the response callback when the reply arrives, not when
	 * the request is sent.
	 */
	private int pageindex = 1;
	private int pagesize = 10;
	private boolean hasnext = true;
	
	
	/**
	 * activity is later used as the Context for inflating rows and the popup.
	 */
	public SearchFood() {
		activity = this;
		HY_R_layout_id = R.layout.search_food;
	}
	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}
	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		// Pull-up stays off until a response reports that another page exists.
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this); 
		
		listview = (ListView)refreahview.getPullableView();
		listview.setDividerHeight(0);
		
		adapter2 = new MyAdapter2(foodList);
		listview.setAdapter(adapter2);
	}
	
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}
 
	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	@OnClick(R.id.lay_search)
	void lay_search(View v){
		// An empty name sends nothing; text made only of spaces is not empty and is searched.
		if(ed_name.getText().toString().equals("")){
			showToast("请输入食品名称");
		}else{
			// The list is emptied before the request so old results are not shown while the new
			// search loads.
			pageindex = 1;
			foodList.clear();
			adapter2.notifyDataSetChanged();
			SearchFoo();
		}
			
	}
	private void SearchFoo() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out.println("---SearchFood----http://api.example//API/Interface/SearchFood?" + params);
		
		HashMap<String ,Object> map = new HashMap<String, Object>();
		map.put("foodname", ed_name.getText().toString());
		map.put("pageindex", pageindex);
		map.put( "pagesize","10");
		// The whole query map is encrypted into the single content parameter.
		String content = AESUtil.Ase(map);
		params.add("content",content);
		
		client.get( "http://api.example//API/Interface/SearchFood?", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result;
					// A failed decryption or unreadable JSON falls through to the catch below.
					result = AESUtil.decrypt(arg2);

					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					// Status 0 is success; any other status shows the server's result text as a
					// toast.
					switch (status) {
					case 0:
						// 成功
						if(pageindex == 1){
							foodList.clear();
						}
						
						// Only the exact string False turns pull-up off; any other value turns it
						// on.
						if(json.getString("hasnext").equals("False")){
							refreahview.setPullUpEnable(false);
						}else{
							refreahview.setPullUpEnable(true); 
						}
						Gson gson = new Gson();
						// 数据
						java.lang.reflect.Type type = new TypeToken<ArrayList<FoodBean>>() {}.getType();
						// The result field holds a JSON array of food rows.
						ArrayList<FoodBean> List = gson.fromJson(json.getString("result"), type);
						
						
						foodList.addAll(List);
						adapter2.notifyDataSetChanged();
						break;
					default:
						showToast( json.getString("result"));
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A load-more that could not be read is asked for again on the next pull-up.
					if(pageindex > 1){
						pageindex --;
					}
					showToast( "服务器繁忙");
				}
				// Both finish calls run whatever the outcome, so the indicator for either gesture
				// is ended.
				dismissLoading();
				refreahview.loadmoreFinish(0);
				refreahview.refreshFinish(0);
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// A failed load-more steps the page back, as the catch in onSuccess does.
				if(pageindex > 1){
					pageindex --;
				}
				refreahview.loadmoreFinish(0);
				refreahview.refreshFinish(0);
				showToast( "服务器繁忙");
				dismissLoading();
			}
		});
	}
	@OnClick(R.id.tv_cancel)
	void tv_cancel(View v){
		finish();
	}
	

	class MyAdapter2 extends BaseAdapter{
		ArrayList<FoodBean> list ;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoldView holdView ;
			// Each row is inflated once, and its two TextViews are kept in the tag for reuse when
			// the view is recycled.
			if(convertView == null){
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_food, null);
				holdView = new HoldView();
				holdView.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holdView.tv_value = (TextView)convertView.findViewById(R.id.tv_value); 
				convertView.setTag(holdView);
			}else{
				holdView = (HoldView)convertView.getTag();
			}
			
			holdView.tv_name.setText(list.get(position).getFoodname());
			// For unit 100, unittypename g and calories 50, the row reads 100g/50 followed by the
			// calorie suffix.
			holdView.tv_value.setText(list.get(position).getUnit()+list.get(position).getUnittypename()+"/"+list.get(position).getCalories()+"大卡");
			// The listener is set again on every bind, so a recycled view opens the popup for its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initPopw(v,position);
					
				}
			});
			
			return convertView;
		}
		class HoldView{
			TextView tv_name;
			TextView tv_value;
		}
		
	}
	
	PopupWindow popupWindow;
	EditText ed_num;
	/**
	 * Holds the rounded total from the latest edit; it is reset to 0.00 at the start of each edit
	 * and keeps that value for empty or unparsable text.
	 */
	String totalNum = "0.00";
	/**
	 * Builds and shows a full-screen popup for the foodList row at position; ed_num is replaced
	 * each time a popup opens.
	 */
	void initPopw(View v,final int position){
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_add_record, null);  
		final TextView tv_num = (TextView)view.findViewById(R.id.tv_num);
		ed_num = (EditText)view.findViewById(R.id.ed_num);
		ed_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				totalNum = "0.00";
				if(!s.toString().equals("")){
					// This scales the item's calories by the amount entered. For input 200,
					// calories 50 and unit 100: 200 × 50 / 100 = 100.
					// A partial number such as "." shows nothing yet.
					try{
						double num = Double.parseDouble(s.toString())*Double.parseDouble(foodList.get(position).getCalories())/Double.parseDouble(foodList.get(position).getUnit());
						tv_num.setText("≈ "+Tools.SaveNum(num)+"大卡");
						// The returned total is the same rounded string that is shown.
						totalNum = Tools.SaveNum(num);
					}catch(NumberFormatException e){
						tv_num.setText("");
					}
				}else{
					tv_num.setText("");
				}
				
			}
		});
		
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText(foodList.get(position).getFoodname());
		TextView tv_unit = (TextView)view.findViewById(R.id.tv_unit);
		tv_unit.setText(foodList.get(position).getUnittypename());
		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only empty text is refused here, so text such as "." confirms with a total of
				// 0.00.
				if(ed_num.getText().toString().equals("")){
					showToast( "请输入具体数值");
				}else{
					popupWindow.dismiss();
					Intent intent = new Intent();
					intent.putExtra("index", position);
					// The whole list is sent so the caller can pick the chosen row by index.
					intent.putExtra("json", new Gson().toJson(foodList));
					intent.putExtra("totalNum", totalNum);
					setResult(RESULT_OK, intent); 
					finish();
				}
				 
			}
		});
		// Tapping the lay area closes the popup without returning a result.
		view.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
			}
		});
		popupWindow = new PopupWindow(view, Tools.getScreenWidth(activity),
				Tools.getScreenHeight(activity));
		// Being focusable lets ed_num inside the popup take keyboard input.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Same reset as a search, but with no empty-name check.
		pageindex = 1;
		foodList.clear();
		adapter2.notifyDataSetChanged();
		SearchFoo();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page is raised before the request, and a failure steps it back.
		pageindex ++;
		SearchFoo();
	}
 
	
}
