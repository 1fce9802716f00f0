/*
 * Shows a paged list of help topics fetched from a server, and opens a web view with the topic's
 * title and url when a row is tapped. onCreateView builds the list and loads page 1; pulling down
 * reloads from page 1 and pulling up asks for the next page. GetHelpMsgList sends the encrypted
 * page query, decrypts the reply and appends rows to list, which the adapter shares. A counter
 * decides when the loading dialog may close, so overlapping requests do not close it early.
 */
package com.alvatix.laiyivens.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.bean.HelpBean;
import com.alvatix.laiyivens.utils.AESUtil;
import com.alvatix.laiyivens.utils.RoundImageView;
import com.alvatix.laiyivens.utils.Tools;
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class HelpFragment extends Fragment implements PullToRefreshLayout.OnPullListener{
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	ListView listview;
	MyAdapter adapter;
	RoundImageView head_logo;
	public CircularProgressDialog loadingDialog;
	/**
	 * The adapter holds this same instance, so it is changed only in place.
	 */
	ArrayList<HelpBean> list = new ArrayList<HelpBean>();
	private int pageindex = 1;
	private int pagesize = 10;
	private boolean hasnext = true;
	/**
	 * Number of requests begun with showLoading and not yet ended by dismissLoading.
	 */
	int totalDialog =0 ; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_help, null);
		// The dialog must exist before GetHelpMsgList runs, because showLoading uses it.
		loadingDialog = new CircularProgressDialog(getActivity());
		((LinearLayout)view.findViewById(R.id.lay_back)).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.tv_title)).setText("帮助中心");
 
		// The field is assigned from the inflated view here.
		refreahview = (PullToRefreshLayout)view.findViewById(R.id.refreahview);
		refreahview.setPullDownEnable(true);
		// Pull-up stays off until a response reports another page.
		refreahview.setPullUpEnable(false);
		refreahview.setOnPullListener(this); 
		
		listview = (ListView)refreahview.getPullableView();
		listview.setDividerHeight(0);
		adapter = new MyAdapter(list);
		listview.setAdapter(adapter);
		
		
		// Each time the view is created, the list is loaded again from page 1.
		pageindex = 1;
		GetHelpMsgList();
		
		
		return view;
	}
 
	private void GetHelpMsgList() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out.println("---GetHelpMsgList----http://api.example//API/Interface/GetHelpMsgList?" + params);
		
		HashMap<String ,Object> map = new HashMap<String, Object>();
		map.put("pageindex", ""+pageindex);
		map.put( "pagesize","10");
		// The page query is encrypted into the single content parameter.
		String content = AESUtil.Ase(map);
		params.add("content",content);
		
		client.get( "http://api.example//API/Interface/GetHelpMsgList?", params,
				new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result;
					// A failed decryption or unreadable JSON goes to the catch.
					result = AESUtil.decrypt(arg2);
					JSONObject json = new JSONObject(result);
					System.out.println(">>"+result);
					int status = json.getInt("status");
					switch (status) {
					case 0:
						// 成功
						if(pageindex == 1){
							list.clear();
						}
						
						// Only the exact string False turns pull-up off.
						if(json.getString("hasnext").equals("False")){
							refreahview.setPullUpEnable(false);
						}else{
							refreahview.setPullUpEnable(true); 
						}
						
						
						Gson gson = new Gson();
						// 数据
						java.lang.reflect.Type type = new TypeToken<ArrayList<HelpBean>>() {}.getType();
						ArrayList<HelpBean> date = gson.fromJson(json.getString("result"), type);
							
							
						list.addAll(date);
						adapter.notifyDataSetChanged();
						break;
					default:
						// Any status other than 0 shows the server's result text.
						Tools.showToast(json.getString("result"), getActivity());
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
					Tools.showToast("服务器繁忙", getActivity());
				}
				// Runs after both branches, so the dialog count and the pull indicators are always
				// ended.
				dismissLoading();
				refreahview.loadmoreFinish(0);
				refreahview.refreshFinish(0);
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// A failed load-more is asked for again on the next pull-up.
				if(pageindex > 1){
					pageindex --;
				}
				refreahview.loadmoreFinish(0);
				refreahview.refreshFinish(0);
				Tools.showToast( "服务器繁忙",getActivity());
				dismissLoading();
			}
		});
	}

	/**
	 * Uses the fragment's list by reference, so notifyDataSetChanged reflects changes made there.
	 */
	class MyAdapter extends BaseAdapter{
		ArrayList<HelpBean> list ;
		public MyAdapter(ArrayList<HelpBean> l) {
			list = l;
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
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_help, null);
				holdView = new HoldView();
				holdView.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
				convertView.setTag(holdView);
			}else{
				holdView = (HoldView)convertView.getTag();
			}
			holdView.tv_title.setText(list.get(position).getTitle()); 
			// Set again on each bind, so a recycled row opens the topic at its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),WebViewActivity.class);
					intent.putExtra("title", list.get(position).getTitle());
					intent.putExtra("url", list.get(position).getUrl());
					startActivity(intent);
				}
			});
			return convertView;
		}
		class HoldView{
			TextView tv_title;
		}
		
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pageindex = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		GetHelpMsgList();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pageindex ++;
		GetHelpMsgList();
	}
	@SuppressWarnings("deprecation")
	public void showLoading(){
		totalDialog++;
		if(!loadingDialog.isShowing()){
			loadingDialog.show();
			loadingDialog.setColor("#C30D23");
		}
	}
	public void dismissLoading(){
		// With two requests in flight the count is 2, so the first call keeps the dialog and
		// leaves the count at 1; the second sees 1, closes the dialog and leaves the count at 0.
		if(totalDialog<=1){//防止多个网络请求同时隐藏dialog
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
		totalDialog--;
	}
}
