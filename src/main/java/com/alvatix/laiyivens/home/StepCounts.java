/*
 * Shows a user's step count for a selected date: it loads the day's total, calories, distance and
 * a per-period step list from a remote service, and draws that list as a bar chart. HY_init picks
 * the path. For today it first uploads the locally stored step total and step list through
 * SynData, and only a status 0 reply leads on to GetStepMsg. Other dates go straight to
 * GetStepMsg. GetStepMsg stores the split list in arrstep and then calls setChart, which styles
 * the chart, creates mTf and hands both to setData, so arrstep must be filled before setChart
 * runs.
 */
package com.alvatix.laiyivens.home;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.laiyivens.MyApplication;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.base.HY_BaseEasyActivity;
import com.alvatix.laiyivens.utils.AESUtil;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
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
 * 步数
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class StepCounts extends HY_BaseEasyActivity {
	@ViewInject(R.id.chart1)
	protected BarChart mChart;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_step)
	TextView tv_step;
	@ViewInject(R.id.tv_consumecalories)
	TextView tv_consumecalories;
	@ViewInject(R.id.tv_walkdistance)
	TextView tv_walkdistance;

	private Typeface mTf;

	/**
	 * Labels for the x-axis, one per bar by index, so the chart can show at most 12 bars.
	 */
	protected String[] Hours = {"02", "04", "06", "08", "10", "12", "14", "16", "18",
			"20", "22","24"  };
	/**
	 * Filled by GetStepMsg from the comma-separated arrstep reply field, and read by setChart and
	 * setData.
	 */
	String[] arrstep;

	/**
	 * Sets the inherited activity reference and layout id so that this screen uses the step_count
	 * layout.
	 */
	public StepCounts() {
		this.activity = this;
		HY_R_layout_id = R.layout.step_count;
	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("步数");

	}
	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Only today's data is uploaded before being fetched; past dates are read back as stored
		// by the service.
		if (MyApplication.getIntance().isToday()) {
			SynData();
		} else {
			GetStepMsg();
		}

	}
	
	// 同步步数接口
		private void SynData() {
			showLoading();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();

			HashMap<String, Object> map = new HashMap<String, Object>();
			// Turns the date-unit characters into dashes; for a value shaped like 3月5日 this gives
			// 3-5-, with the trailing dash kept, since both characters are replaced.
			map.put("date",
					MyApplication.getIntance().getDate().replaceAll("月", "-")
							.replaceAll("日", "-"));
			map.put("userid", MySharedPreference.get("userid", "", activity));
			
			Gson gson=new Gson();
			// The stored stepJson must be a non-empty JSON array of strings, because element 0 is
			// read before the loop.
			Type type=new TypeToken<ArrayList<String>>() {}.getType();
			ArrayList<String> arr=new ArrayList<String>();
			arr=gson.fromJson(MySharedPreference.get("stepJson", "", getApplicationContext()), type);
			String arrsteps=arr.get(0);
			// Joins the list with commas, for example ["10","20","5"] becomes "10,20,5", which
			// matches the format GetStepMsg later splits.
			for (int i = 1; i < arr.size(); i++) {
				arrsteps=arrsteps+","+arr.get(i);
			}
			map.put("stepcount", MySharedPreference.get("step", "0", getApplicationContext()));
			map.put("arrsteps", arrsteps);

			// The whole map travels as the single content parameter, and replies are run through
			// AESUtil.decrypt before being parsed as JSON.
			String content = AESUtil.Ase(map);
			params.add("content", content);
			System.out.println("---SynData----http://api.stepcount.example//API/Interface/SynData?" + params);
			client.get("http://api.stepcount.example//API/Interface/SynData?", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							try {
								String result = AESUtil.decrypt(arg2);
								JSONObject json = new JSONObject(result);
								System.out.println(">>" + result);
								// A status of 0 means the upload was accepted, so the fresh
								// figures are fetched; any other status carries a message string
								// in result, which is shown as a toast.
								switch (json.getInt("status")) {
								case 0:
									GetStepMsg();
									break;
								default:
									showToast(json.getString("result"));
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast("服务器繁忙");
							}
							// Runs after both the success path and the caught-exception path, so
							// each reply ends the loading state it started.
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

	private void GetStepMsg() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("date",
				MyApplication.getIntance().getDate().replaceAll("月", "-")
						.replaceAll("日", "-"));
		map.put("userid", MySharedPreference.get("userid", "", activity));

		String content = AESUtil.Ase(map);
		params.add("content", content);
		System.out.println("---GetStepMsg----http://api.stepcount.example//API/Interface/GetStepMsg?" + params);
		client.get("http://api.stepcount.example//API/Interface/GetStepMsg?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String result = AESUtil.decrypt(arg2);
					JSONObject json = new JSONObject(result);
					System.out.println(">>" + result);
					switch (json.getInt("status")) {
					case 0:
						// On success, result is an array, and only its first object is used.
						JSONObject jsonObject = json.getJSONArray("result")
								.getJSONObject(0);
						arrstep = jsonObject.getString("arrstep").split(",");
						tv_step.setText(jsonObject.getString("stepcount")+"步");
						// Runs before the calories and distance texts are set, so a non-numeric
						// step value makes setData throw into the catch below and leaves those two
						// fields unchanged.
						setChart();
						tv_consumecalories.setText(jsonObject
								.getString("consumecalories")+"大卡");
						tv_walkdistance
								.setText(jsonObject.getString("walkdistance")+"公里");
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

	private void setChart() {
		mChart.setDrawBarShadow(false);
		mChart.setDrawValueAboveBar(true);

		mChart.setDescription("");

		// if more than 60 entries are displayed in the chart, no values will be
		// drawn
		mChart.setMaxVisibleValueCount(60);

		// scaling can now only be done on x- and y-axis separately
		mChart.setPinchZoom(false);

		mChart.setClickable(false);

		mChart.setDrawGridBackground(false);

		mChart.setDoubleTapToZoomEnabled(false);
		mChart.setScaleEnabled(false);
		// With touch, scaling and double-tap zoom all off, the chart is display-only.
		mChart.setTouchEnabled(false);

		// mTf is created here on every call and read again by setData, so setData must not run
		// before this line.
		mTf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTypeface(mTf);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(4);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setTypeface(mTf);
		leftAxis.setLabelCount(8, false);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setSpaceTop(15f);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);
		rightAxis.setDrawLimitLinesBehindData(false);
		rightAxis.setDrawLabels(false);
		rightAxis.setDrawAxisLine(false);
		rightAxis.setDrawGridLines(false);
		rightAxis.setTypeface(mTf);
		rightAxis.setLabelCount(8, false);
		rightAxis.setSpaceTop(15f);

		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setForm(Legend.LegendForm.SQUARE);
		l.setFormSize(9f);
		l.setTextSize(11f);
		l.setXEntrySpace(4f);

		setData(arrstep.length, arrstep);
	}

	private void setData(int count, String[] arrstep) {

		ArrayList<String> xVals = new ArrayList<String>();
		// count is arrstep.length, so more than 12 entries would index past Hours and throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < count; i++) {

			xVals.add(Hours[i]);
		}

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		int[] VORDIPLOM_COLORS = new int[count];
		for (int i = 0; i < count; i++) {
			// Each string is parsed as a float, and its index i becomes the x position that pairs
			// it with Hours[i].
			float val = Float.valueOf(arrstep[i]);
			yVals1.add(new BarEntry(val, i));
			// Every bar gets the same color; the array is sized to count because setColors takes
			// one entry per bar.
			VORDIPLOM_COLORS[i]=Color.rgb(65, 206, 204);
		}

		BarDataSet set1 = new BarDataSet(yVals1, "步数");
		set1.setColors(VORDIPLOM_COLORS);
		
		set1.setBarSpacePercent(40f);
		// Bar values are hidden, so the value text size and typeface set below have nothing to
		// draw.
		set1.setDrawValues(false);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(10f);
		data.setValueTypeface(mTf);

		mChart.setData(data);
		// Bars grow from zero over 2000 ms each time data is loaded.
		mChart.animateY(2000);

	}

	/**
	 * Both return and refresh hooks are empty, so data loads only through HY_init.
	 */
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

}
