/*
 * Fetches the signed-in user's weekly weight and body-fat readings, plus six current body
 * measurements, from a remote service. It draws the two weekly series as a line chart and lists
 * the measurements as rows. HY_init loads a font and starts GetWeightMsg. Its success handler
 * fills the shared lists dateList, dateList2, names, values and unites, then calls
 * setLinechartOneOne and addItems, which read those lists, so the lists must be filled before
 * either runs. Tapping the right title button opens a full-screen popup whose confirm action sends
 * a new weight through EditWeight, which on success calls GetWeightMsg again to redraw everything.
 */
package com.alvatix.laiyivens.home;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.alvatix.laiyivens.MyApplication;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.base.HY_BaseEasyActivity;
import com.alvatix.laiyivens.utils.AESUtil;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.alvatix.laiyivens.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

//体重记录
public class WeightRecord extends HY_BaseEasyActivity {
    @ViewInject(R.id.chart_one)
    LineChart chartOne;
    @ViewInject(R.id.lay1)
    LinearLayout lay1;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.lay_right)
    LinearLayout lay_right;
    @ViewInject(R.id.img_sc)
    ImageView img_sc;
    /**
     * Font for the chart axis labels; it is created in HY_init before the first request, so it is
     * ready when setLinechartOneOne runs.
     */
    private Typeface mTf;
    /**
     * names, values and unites are parallel lists: index i of each forms one row in addItems, and
     * after a successful load each holds exactly six entries.
     */
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> values = new ArrayList<>();
    ArrayList<String> unites = new ArrayList<>();
    /**
     * dateList holds the seven weekly weight strings and dateList2 the seven body-fat strings,
     * both in Monday-to-Sunday order, so index 0 is Monday; generateDataLine reads indices 0 to 6
     * of both.
     */
    ArrayList<String> dateList = new ArrayList<>();
    ArrayList<String> dateList2 = new ArrayList<>();

    /**
     * Stores this instance in activity and the layout resource in HY_R_layout_id, both inherited
     * from HY_BaseEasyActivity, before any lifecycle callback runs.
     */
    public WeightRecord() {
        super();
        activity = this;
        HY_R_layout_id = R.layout.weight_record;
    }

    /**
     * Shows the right-hand title button with the add icon; that button is the only view onClick
     * handles.
     */
    @Override
    public void HY_initWidgetAction() {
        tv_title.setText("体重记录");
        lay_right.setVisibility(View.VISIBLE);
        img_sc.setImageResource(R.drawable.icon_add);
    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        // The font is loaded before GetWeightMsg is called so mTf exists by the time the response
        // builds the chart.
        mTf = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        GetWeightMsg();

    }

    //获取监测指标
    private void GetWeightMsg() {

        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<>();
        // Turns the app-wide date into the request format by replacing 月 and 日 with hyphens, so a
        // value such as "3月5日" becomes "3-5-".
        map.put("date", MyApplication.getIntance().getDate().replaceAll("月", "-").replaceAll("日", "-"));
        map.put("userid", MySharedPreference.get("userid", "", activity));
        // The date and userid map is passed through AESUtil.Ase and sent as the single "content"
        // parameter; the reply is passed through AESUtil.decrypt before JSON parsing.
        String content = AESUtil.Ase(map);
        params.add("content", content);
        System.out.println("---GetWeightMsg----http://service.example//API/Interface/GetWeightMsg?" + params);
        client.get("http://service.example//API/Interface/GetWeightMsg?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = AESUtil.decrypt(responseBody);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    // Status 0 means the data is present; for any other status the "result" field
                    // is treated as a message and shown to the user.
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:
                            // Only the first element of the result array is read; an empty array
                            // throws, which lands in the catch below and shows the busy toast.
                            JSONObject jsonObject = json.getJSONArray("result").getJSONObject(0);
                            // The lists are cleared before refilling so that a reload after
                            // EditWeight does not grow them past seven entries.
                            dateList2.clear();
                            dateList.clear();
                            dateList.add(jsonObject.getString("mondayweight"));
                            dateList.add(jsonObject.getString("tuesdayweight"));
                            dateList.add(jsonObject.getString("wednesdayweight"));
                            dateList.add(jsonObject.getString("thursdayweight"));
                            dateList.add(jsonObject.getString("fridayweight"));
                            dateList.add(jsonObject.getString("saturdayweight"));
                            dateList.add(jsonObject.getString("sundayweight"));

                            dateList2.add(jsonObject.getString("mondaybodyfat"));
                            dateList2.add(jsonObject.getString("tuesdaybodyfat"));
                            dateList2.add(jsonObject.getString("wednesdaybodyfat"));
                            dateList2.add(jsonObject.getString("thursdaybodyfat"));
                            dateList2.add(jsonObject.getString("fridaybodyfat"));
                            dateList2.add(jsonObject.getString("saturdaybodyfat"));
                            dateList2.add(jsonObject.getString("sundaybodyfat"));

                            // The chart is built as soon as both weekly lists are complete, before
                            // the measurement lists are rebuilt.
                            setLinechartOneOne(chartOne);
                            names.clear();
                            values.clear();
                            unites.clear();
                            names.add("体重");
                            names.add("BMI");
                            names.add("体脂");
                            names.add("肌肉");
                            names.add("水分");
                            names.add("骨骼");
                            values.add(jsonObject.getString("weight"));
                            values.add(jsonObject.getString("bmi"));
                            values.add(jsonObject.getString("bodyfat"));
                            values.add(jsonObject.getString("muscle"));
                            values.add(jsonObject.getString("moisture"));
                            values.add(jsonObject.getString("bone"));
                            unites.add("kg");
                            unites.add(" ");
                            unites.add("%");
                            unites.add("%");
                            unites.add("%");
                            unites.add("kg");
                            // Called only after names, values and unites each hold six entries,
                            // which the fixed loop in addItems needs.
                            addItems();
                            break;
                        default:
                            showToast(json.getString("result"));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("服务器繁忙");
                }
                // Reached after success, a non-zero status and a caught exception alike, so the
                // loading indicator always closes.
                dismissLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("服务器繁忙");
                dismissLoading();
            }
        });
    }

    //修改体重
    private void EditWeight(String weight) {

        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        HashMap<String, Object> map = new HashMap<>();
        map.put("date", MyApplication.getIntance().getDate().replaceAll("月", "-").replaceAll("日", "-"));
        map.put("weight", weight);
        map.put("userid", MySharedPreference.get("userid", "", activity));
        String content = AESUtil.Ase(map);
        params.add("content", content);
        System.out.println("---EditWeight----http://service.example//API/Interface/EditWeight?" + params);
        client.get("http://service.example//API/Interface/EditWeight?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = AESUtil.decrypt(responseBody);
                    JSONObject json = new JSONObject(result);
                    System.out.println(">>" + result);
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:
                            Tools.showToast("修改成功", activity);
                            // Reloads so the chart and rows show the values the server now holds.
                            GetWeightMsg();
                            break;
                        default:
                            showToast(json.getString("result"));
                            break;
                    }
                } catch (Exception e) {
                    // Errors here are only printed; unlike GetWeightMsg, no toast is shown.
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

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    /**
     * Makes the chart a static display: touch, scaling, pinch and double-tap zoom are all off. The
     * right axis is disabled, so the left axis alone labels both series.
     */
    private void setLinechartOneOne(LineChart chart) {

        chart.setDescription("");
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);  //禁止双指缩放
        chart.setClickable(false);
        chart.setDrawGridBackground(false);

        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        // Asks for five left-axis labels without forcing exactly five.
        leftAxis.setLabelCount(5, false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(5, false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);//右侧的y轴

        rightAxis.setDrawLimitLinesBehindData(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);

        // Data comes from dateList and dateList2; animateX draws the lines from left to right over
        // 750 ms.
        chart.setData(generateDataLine(1));
        chart.animateX(750);

    }

    /**
     * Each stored string is parsed with Float.valueOf, so an empty or non-numeric value throws
     * NumberFormatException, which reaches the catch in GetWeightMsg. The second Entry argument is
     * the x index 0 to 6, matching the label positions from getMonths.
     */
    private LineData generateDataLine(int cnt) {

        ArrayList<Entry> e1 = new ArrayList<Entry>();
          e1.add(new Entry(Float.valueOf(dateList.get(0)), 0));
          e1.add(new Entry(Float.valueOf(dateList.get(1)), 1));
          e1.add(new Entry(Float.valueOf(dateList.get(2)), 2));
          e1.add(new Entry(Float.valueOf(dateList.get(3)), 3));
          e1.add(new Entry(Float.valueOf(dateList.get(4)), 4));
          e1.add(new Entry(Float.valueOf(dateList.get(5)), 5));
          e1.add(new Entry(Float.valueOf(dateList.get(6)), 6));

        LineDataSet d1 = new LineDataSet(e1, "体重");
        d1.setLineWidth(1f);
        d1.setCircleSize(4f);
        d1.setDrawValues(false);

        d1.setCircleColorHole(activity.getResources().getColor(R.color.weight_lan));
        d1.setCircleColor(activity.getResources().getColor(R.color.weight_lan));
        d1.setColor(activity.getResources().getColor(R.color.weight_lan));

        ArrayList<Entry> e2 = new ArrayList<>();
        e2.add(new Entry(Float.valueOf(dateList2.get(0)), 0));
        e2.add(new Entry(Float.valueOf(dateList2.get(1)), 1));
        e2.add(new Entry(Float.valueOf(dateList2.get(2)), 2));
        e2.add(new Entry(Float.valueOf(dateList2.get(3)), 3));
        e2.add(new Entry(Float.valueOf(dateList2.get(4)), 4));
        e2.add(new Entry(Float.valueOf(dateList2.get(5)), 5));
        e2.add(new Entry(Float.valueOf(dateList2.get(6)), 6));
        LineDataSet d2 = new LineDataSet(e2, "体脂");
        d2.setLineWidth(1f);
        d2.setCircleSize(4f);
        d2.setDrawValues(false);

        d2.setCircleColorHole(activity.getResources().getColor(R.color.weight_hong));
        d2.setCircleColor(activity.getResources().getColor(R.color.weight_hong));
        d2.setColor(activity.getResources().getColor(R.color.weight_hong));

        ArrayList<LineDataSet> sets = new ArrayList<>();
        sets.add(d1);
        sets.add(d2);

        // Both data sets share the seven x labels, so Monday weight and Monday body fat sit at the
        // same x position.
        LineData cd = new LineData(getMonths(), sets);
        return cd;
    }

    /**
     * Builds the seven weekday labels by replacing the single digit i with its Chinese numeral.
     * For example, i = 3 gives "星期三", and i = 7 gives "星期日", so index 6 is Sunday.
     */
    private ArrayList<String> getMonths() {
        ArrayList<String> m = new ArrayList<String>();
        for (int i = 1; i < 8; i++) {
            m.add("星期" + String.valueOf(i)
                    .replaceAll("1","一")
                    .replaceAll("2","二")
                    .replaceAll("3","三")
                    .replaceAll("4","四")
                    .replaceAll("5","五")
                    .replaceAll("6","六")
                    .replaceAll("7","日"));
        }
        return m;
    }

    /**
     * Rebuilds the measurement rows. Old rows are removed first so that a reload does not
     * duplicate them, and the loop of six throws IndexOutOfBoundsException if any of the three
     * lists holds fewer entries.
     */
    void addItems() {
        lay1.removeAllViews();
        for (int i = 0; i < 6; i++) {
            // Inflated with no parent, so the view is attached only when lay1.addView runs below.
            View view = LayoutInflater.from(activity).inflate(R.layout.item_weight_record, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
            TextView tv_unit = (TextView) view.findViewById(R.id.tv_unit);

            tv_name.setText(names.get(i));
            tv_num.setText(values.get(i));
            tv_unit.setText(unites.get(i));

            lay1.addView(view);
        }
    }

    /**
     * Both fields are reassigned on every initPopw call, and the popup's listeners read the
     * fields, so they always act on the latest popup.
     */
    PopupWindow popupWindow;
    EditText ed_num;

    /**
     * Only lay_right is bound to this handler.
     */
    @OnClick({R.id.lay_right})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_right://添加记录
                initPopw(v);
                break;
        }
    }

    void initPopw(View v) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popw_add_record, null);
        ed_num = (EditText) view.findViewById(R.id.ed_num);
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; whitespace or non-numeric text is passed on to
                // EditWeight.
                if (ed_num.getText().toString().equals("")){
                    showToast("请输入体重数值");
                }else {
                    EditWeight(ed_num.getText().toString());
                    popupWindow.dismiss();
                }
            }
        });
        // Tapping the view with id lay closes the popup without sending anything.
        view.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Sized to the full screen width and height, so the popup covers the whole activity.
        popupWindow=new PopupWindow(view, Tools.getScreenWidth(activity), Tools.getScreenHeight(activity));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // PopupWindow on older Android versions handles outside touches and the back key only when
        // it has a background drawable, so one is set here.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Centered on the screen in the window that holds the tapped button.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
