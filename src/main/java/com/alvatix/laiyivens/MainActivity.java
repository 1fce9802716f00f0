/*
 * Hosts the app's four-tab shell and drives a Bluetooth body-fat scale, relaying scan, connection
 * and measurement events to the home tab and to an optional scan screen. HY_init shows the home
 * tab first, registers this activity's handler with MyApplication so other screens can post
 * commands to it, and attaches the Bluetooth listener. A connection runs through a fixed chain of
 * steps. A scan result leads to connect, or to a server binding call when no device is stored yet.
 * Service discovery leads to syncUnit, and a successful unit write posts message 6, which writes
 * the stored profile to the scale. Readings arrive in onCharacteristicChanged, are copied into
 * AppConfig and are forwarded to the home fragment's handler. The type field records whether
 * message 5 started the scan; only then does the MyApplication scan handler also receive status
 * codes.
 */
package com.alvatix.laiyivens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gd123.bluetoothlibrary.BluetoothService;
import com.gd123.bluetoothlibrary.BluetoothWriteDataState;
import com.gd123.bluetoothlibrary.UnitConvertUtils;
import com.gd123.bluetoothlibrary.entity.FatScaleEntity;
import com.gd123.bluetoothlibrary.entity.User;
import com.alvatix.laiyivens.base.HY_BaseEasyFragmentActivity;
import com.alvatix.laiyivens.food.FoodFragment;
import com.alvatix.laiyivens.help.HelpFragment;
import com.alvatix.laiyivens.home.HomeFragment;
import com.alvatix.laiyivens.mine.MineFragment;
import com.alvatix.laiyivens.service.StepService;
import com.alvatix.laiyivens.utils.AESUtil;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.alvatix.laiyivens.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint({ "Override" })
public class MainActivity extends HY_BaseEasyFragmentActivity implements View.OnClickListener{
	@ViewInject(R.id.layout_1)
	private FrameLayout Frame1;
	@ViewInject(R.id.layout_2)
	private FrameLayout Frame2;
	@ViewInject(R.id.layout_3)
	private FrameLayout Frame3;
	@ViewInject(R.id.layout_4)
	private FrameLayout Frame4;
	
	@ViewInject(R.id.image_1)
	private ImageView image_1;
	@ViewInject(R.id.image_2)
	private ImageView image_2;
	@ViewInject(R.id.image_3)
	private ImageView image_3;
	@ViewInject(R.id.image_4)
	private ImageView image_4;
	
	@ViewInject(R.id.text_1)
	private TextView text_1;
	@ViewInject(R.id.text_2)
	private TextView text_2;
	@ViewInject(R.id.text_3)
	private TextView text_3;
	@ViewInject(R.id.text_4)
	private TextView text_4;
	
	// The fragment currently shown in frame_content; both switchContent overloads replace it, and
	// clickIndexBtn reads it right after switching to obtain the HomeFragment.
	private Fragment mContent;
	// Time in milliseconds of the last back press that showed the exit toast; starts at 0, so the
	// first press always shows the toast.
	private long mExitTime;
	private BluetoothService mBluetoothService;
	// Passed to every startScan call; in onCharacteristicWrite only the value 1 leads on to
	// writing the person profile.
	private int mScanType = 1;
	// Sent to the scale through syncUnit and used in setFatScaleData to pick the display branch;
	// anything other than "lb" or "stlb" takes the branch that posts the weight.
	private String mUnit = "kg";
	private String[] unitItems1;
	private String[] unitItems2;
	// Holds a copy of the device_unit1 array and is rebuilt by init.
	private List<String> unitList = new ArrayList<String>();
	// Sets the activity reference and the layout resource id in fields inherited from the base
	// class.
	public MainActivity()
	{
		super();
		this.activity=this;
		HY_R_layout_id=R.layout.activity_main;
	}

	@Override
	public void HY_initWidgetAction() {	}
	
	@Override
	public void HY_initLayoutParams() { }

	// Limits automatic rescans after a disconnect: onDisconnected rescans only while this is 0 and
	// then raises it, and onConnected resets it. The result is at most one automatic retry per
	// lost connection.
	int connectCount=0;
	// Every Bluetooth callback posts to this fragment's handler without a null check, so it must
	// be assigned before the listener is attached.
	HomeFragment homeFragment;//主页
	@Override
	protected void HY_init() {
		connectCount=0;
		init();
		GetUserInfo();
		Frame1.setOnClickListener(this);
		Frame2.setOnClickListener(this);
		Frame3.setOnClickListener(this);
		Frame4.setOnClickListener(this);
		
		// After this call, messages 0, 1, 4, 5 and 6 posted to the MyApplication handler from
		// elsewhere reach this activity's handler.
		MyApplication.getIntance().setHandler(handler);
		// Must run before setBluetoothListener, because it assigns homeFragment, and the callbacks
		// dereference homeFragment.
		clickIndexBtn();
		mBluetoothService = BluetoothService.getInstance();
		mBluetoothService.initialize(this);
		mBluetoothService.setBluetoothListener(bluetoothManagerListener);
		
		
		// The service is started only while StepService.flag is false, so a running service is not
		// started again.
		if (!StepService.flag) {
			Intent intent = new Intent(activity, StepService.class);
			startService(intent);
		}
		
		System.out.println("---"+MySharedPreference.get("stepDate", "", getApplicationContext()));
      //当前步数
		System.out.println("---"+MySharedPreference.get("step", "0", getApplicationContext()));
	}
	
	
	// Loads both unit arrays from resources and refills unitList from device_unit1; the clear
	// keeps a repeated call from adding duplicates.
	private void init() {
		unitItems1 = getResources().getStringArray(R.array.device_unit1);
		unitItems2 = getResources().getStringArray(R.array.device_unit2);

		unitList.clear();
		
		for (int i = 0; i < unitItems1.length; i++) {
			unitList.add(unitItems1[i]);
		}
	}
	 
	// Checks the adapter before scanning and reports each failure as a message with what 0 to the
	// home handler: obj -4 when there is no adapter and obj -3 when Bluetooth is off. When type is
	// 5, the scan handler also gets 5 or 4 for these cases.
	private void startScan() {
		BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
		if (blueadapter!=null) {
			if (!blueadapter.isEnabled()) {// 如果未打开
				Message message = new Message();
				message.what = 0;
				message.obj = -3;
				homeFragment.getHomeHandler().sendMessage(message);
				if (type == 5) {
					MyApplication.getIntance().getScanHandler().sendEmptyMessage(4);
				}
		    }
			else
	        {
				// On Android M and later a BLE scan needs coarse location. Without it, the
				// permission is requested with code 0 and the scan resumes in
				// onRequestPermissionsResult instead of here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						// Should we show an explanation?
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
							Toast.makeText(this,"shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						// Permission has already been granted
						scan();
					}
				} else {
					scan();
				}
			}
		}
		else
		{
			Message message = new Message();
			message.what = 0;
			message.obj = -4;
			homeFragment.getHomeHandler().sendMessage(message);
			if (type == 5) {
				MyApplication.getIntance().getScanHandler().sendEmptyMessage(5);
			}
		}

	}

	// Request code 0 matches the request made in startScan. An empty grantResults array counts as
	// a denial, so no scan starts.
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0:
				// An empty result means the request was cancelled
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission granted
					scan();
				} else {
					// Show what happens when the user refuses to grant the permission
					Toast.makeText(this, "ACCESS_COARSE_LOCATION Denied", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	// Drops any current BLE connection first, so every scan begins from the disconnected state;
	// the scan uses mScanType and 3000L.
	private void scan() {
		if (mBluetoothService.isBLEConnect()) {
			mBluetoothService.disconnect();
		}
		mBluetoothService.startScan(mScanType, 3000L);
	}
	
	
	
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {	}

	
	// Maps the four bottom frames to their tabs: layout_1 to home, layout_2 to food, layout_3 to
	// help and layout_4 to mine.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//首页
		case R.id.layout_1:
			clickIndexBtn();
		break;
			//类别
		case R.id.layout_2:
			clickTypeBtn();
			break;
			//检测
		case R.id.layout_3:
			clickMyBtn();
			break;
			//我的
		case R.id.layout_4:
			clickMoreBtn();
			break;
		default:
			break;
		}
	}
	//主页
	public void clickIndexBtn() {
		switchContent(HomeFragment.class);
		// The cast relies on switchContent having just set mContent to the HomeFragment instance,
		// whether it was found by tag or newly created.
		homeFragment =(HomeFragment) mContent;
		// Each tab method marks only its own frame, image and text as selected and clears the
		// other three sets, so exactly one tab looks active.
		Frame1.setSelected(true);
		image_1.setSelected(true);
		text_1.setSelected(true);
		Frame2.setSelected(false);
		image_2.setSelected(false);
		text_2.setSelected(false);
		Frame3.setSelected(false);
		image_3.setSelected(false);
		text_3.setSelected(false);
		Frame4.setSelected(false);
		image_4.setSelected(false);
		text_4.setSelected(false);
	}
	//饮食
	void clickTypeBtn() {
		switchContent(FoodFragment.class);
		Frame2.setSelected(true);
		image_2.setSelected(true);
		text_2.setSelected(true);
		Frame1.setSelected(false);
		image_1.setSelected(false);
		text_1.setSelected(false);
		Frame3.setSelected(false);
		image_3.setSelected(false);
		text_3.setSelected(false);
		Frame4.setSelected(false);
		image_4.setSelected(false);
		text_4.setSelected(false);
		
	}
	//我的
	void clickMoreBtn() {
		switchContent(MineFragment.class);
		Frame4.setSelected(true);
		image_4.setSelected(true);
		text_4.setSelected(true);
		Frame1.setSelected(false);
		image_1.setSelected(false);
		text_1.setSelected(false);
		Frame2.setSelected(false);
		image_2.setSelected(false);
		text_2.setSelected(false);
		Frame3.setSelected(false);
		image_3.setSelected(false);
		text_3.setSelected(false);
	}
	//检测
	public void clickMyBtn() {
		switchContent(HelpFragment.class);
		Frame1.setSelected(false);
		image_1.setSelected(false);
		text_1.setSelected(false);
		Frame2.setSelected(false);
		image_2.setSelected(false);
		text_2.setSelected(false);
		Frame3.setSelected(true);
		image_3.setSelected(true);
		text_3.setSelected(true);
		Frame4.setSelected(false);
		image_4.setSelected(false);
		text_4.setSelected(false);
	}
	//主要判断Fragment切换
	public void switchContent(Fragment to) {
		if(mContent!=to)
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!to.isAdded()) { 
				transaction.hide(mContent).replace(R.id.frame_content, to).commit();
			} else {
				transaction.hide(mContent).show(to).commit(); 
			}
			mContent = to;
		}
	}
	/**
	 * 切换content区域的Fragment
	 * 
	 * @param clazz
	 */
	public void switchContent(Class<? extends Fragment> clazz) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Fragments are tagged with their class name, so each tab class has at most one instance
		// in the manager and returning to a tab reuses it.
		Fragment userFragment = fm.findFragmentByTag(clazz.getName());
		
		if (userFragment == null) {
			try {
				userFragment = clazz.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		// Hides the previous fragment only when it differs from the target; on the first call
		// mContent is null and nothing is hidden.
		if (mContent != null) {
			if (mContent != userFragment) {
				ft.hide(mContent);
			}
		}
		// Adds a new fragment with its class-name tag so the later lookup finds it; an existing
		// one is simply shown.
		if (!userFragment.isAdded()) {
			ft.add(R.id.frame_content, userFragment, clazz.getName());
		} else {
			ft.show(userFragment);
		}
		// commitAllowingStateLoss lets the switch go through even when it arrives after the
		// activity state is saved, where a plain commit would throw.
		ft.commitAllowingStateLoss();
		mContent = userFragment;
	}
	
	
	  @Override
	    public boolean dispatchKeyEvent(KeyEvent event) {
	        // Every back event is consumed, including key-up and repeats, so the default back
	        // handling never runs; only the first key-down of a press counts toward exit.
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	            if (event.getAction() == KeyEvent.ACTION_DOWN
	                    && event.getRepeatCount() == 0) {
	            	openQiutDialog();

	            }
	            return true;
	        }
	        return super.dispatchKeyEvent(event);
	    }

	    // A second press within 2000 ms finishes the activity. For example, a press at 10000 with
	    // mExitTime 0 shows the toast and stores 10000; a press at 11500 differs by 1500 and
	    // finishes; a press at 12500 would show the toast again.
	    private void openQiutDialog() {
	    	long now = System.currentTimeMillis();
			if (now - mExitTime > 2000)
			{
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = now;
			}
			else 
			{	
					finish();
			}
	    }

	
	@Override
	protected void onDestroy() {
		// The shared handler is cleared only while it is still this instance's, so one registered
		// later by another instance is left in place.
		if (MyApplication.getIntance().getHandler() == handler) {
			MyApplication.getIntance().setHandler(null);
		}
		mBluetoothService.removeBluetoothListener(bluetoothManagerListener);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	// Set to 4 or 5 by the handler before a scan; only 5 makes the scan and connection callbacks
	// also notify the MyApplication scan handler.
	int type=-1;
	// Commands from other screens: 0 and 1 switch to the help and food tabs, 4 and 5 start a scan,
	// and 6 sends the stored profile to the scale.
	Handler handler=new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				clickMyBtn();
				break;
			case 1:
				clickTypeBtn();
				break;
			case 4:
				type=4;
				startScan();
				break;
			case 5:
				type=5;
				startScan();
				break;
			case 6://
				// The stored userid, age and height must be numeric strings, or Integer.valueOf
				// throws; sex "1" gives gender 1 and any other value gives 0.
				int useid=Integer.valueOf(MySharedPreference.get("userid", "-1", activity));
				int age=Integer.valueOf(MySharedPreference.get("age", "0", activity));
				int gender=0;
				if (MySharedPreference.get("sex", "0", activity).equals("1")) {
					gender=1;
				}
				int height=Integer.valueOf(MySharedPreference.get("height", "0", activity));
				
				// Writes a User(1, 1, 1, 1) record first and the stored profile second, through
				// the same writePersonInfo call.
				user=new User(1, 1, 1, 1);
				mBluetoothService.writePersonInfo(user);
				user=new User(useid, age, gender, height);
				mBluetoothService.writePersonInfo(user);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	User user;
	
	// Turns one scale reading into AppConfig values and home-handler messages on the UI thread.
	// DATA_ERROR and DATA_TEMPORARY both post what 3 with the weight and arg1 1; the stable
	// reading posts what 2 with arg1 0.
	private void setFatScaleData(final FatScaleEntity fatScaleEntity,final int dataStatus) {
		System.out.println("------"+dataStatus);
		if (dataStatus == BluetoothService.DATA_ERROR) {
			 runOnUiThread(new Runnable() {
                 @Override
                 public void run() {	
                	 Tools.showToast(getString(R.string.error),activity);
                	 Message message = new Message();
                     message.what = 3;
                     message.obj=fatScaleEntity.getWeight();
                     message.arg1=1;//没有获取到体脂
                     homeFragment.getHomeHandler().sendMessage(message);
                     // On an error only the weight is kept; the other AppConfig fields are reset
                     // to "0" so no stale composition is shown.
                     AppConfig.weight = fatScaleEntity.getWeight()+""; 
                     AppConfig.bmr="0";
                 	AppConfig.bodyfat="0";
                 	 AppConfig.bone ="0";
                 	AppConfig.muscle="0";
                 	AppConfig.moisture="0";
                 }
             });
		} else if (dataStatus == BluetoothService.DATA_STABILITY) {
			if (mUnit.equals("lb")) {
				runOnUiThread(new Runnable() {
	                 @Override
	                 public void run() {
	                	 
	                 }
	            });
			}else if(mUnit.equals("stlb")){
				runOnUiThread(new Runnable() {
	                 @Override
	                 public void run() {
	                	 UnitConvertUtils.kgToStLb(fatScaleEntity.getWeight());
	                 }
	            });
			
			}else{
				// The default unit branch forwards the stable weight as a live reading (what 2) to
				// the home fragment.
				runOnUiThread(new Runnable() {
	                 @Override
	                 public void run() {	  
	                	 Message message = new Message();
	                     message.what = 2;
	                     message.arg1=0;//正在测量
	                     message.obj=fatScaleEntity.getWeight();
	                     homeFragment.getHomeHandler().sendMessage(message);
	                 }
	            });
			}
		} else if (dataStatus == BluetoothService.DATA_TEMPORARY) {
			// Readings with this status carry the full composition; each value is copied into
			// AppConfig as a string next to the weight.
			runOnUiThread(new Runnable() {
	                 @Override
	                 public void run() {
	                	 Message message = new Message();
	                     message.what = 3;
	                     message.obj=fatScaleEntity.getWeight();
	                     message.arg1=1;
	                     homeFragment.getHomeHandler().sendMessage(message);
	                	 System.out.println(">>>>体重："+fatScaleEntity.getWeight()+"体脂："+fatScaleEntity.getFat()+
	                			 "骨骼："+fatScaleEntity.getBones()+"肌肉: "+fatScaleEntity.getMuscle()+"水分: "+fatScaleEntity.getWater()+"基础消耗:"+fatScaleEntity.getBmr());
	                	 AppConfig.weight = fatScaleEntity.getWeight()+"";
	                	 AppConfig.bmr = fatScaleEntity.getBmr()+"";
		                 AppConfig.bodyfat = fatScaleEntity.getFat()+"";
		                 AppConfig.bone = fatScaleEntity.getBones()+"";
		                 AppConfig.muscle = fatScaleEntity.getMuscle()+"";
		                 AppConfig.moisture = fatScaleEntity.getWater()+"";
		              
	                 }
	         });
		}
		
	}
	
	// Bluetooth callbacks may arrive off the main thread, so most of them hop to the UI thread
	// before touching preferences, toasts or homeFragment.
	private BluetoothService.BluetoothManagerListener bluetoothManagerListener = new BluetoothService.BluetoothManagerListener() {
		
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi) {
			// The scan stops at the first result, so only the first device reported is considered.
			mBluetoothService.stopScan();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// With a stored devicecode, only a device whose address matches it is
					// connected; any other address gets a toast and obj -2.
					if (!MySharedPreference.get("devicecode", "", getApplicationContext()).equals("")) {
					if (MySharedPreference.get("devicecode", "", getApplicationContext()).equals(device.getAddress())) {
						mBluetoothService.connect(device);
					}else {
						Tools.showToast("您已绑定其他设备，请连接您绑定的设备",activity);
						Message message = new Message();
						message.what = 0;
						message.obj = -2;
						homeFragment.getHomeHandler().sendMessage(message);
						if (type == 5) {
							MyApplication.getIntance().getScanHandler().sendEmptyMessage(2);
						}
					}
					}else {
						// With no stored devicecode, binding starts only when sex, birthday,
						// height and hospitalid all differ from their defaults; otherwise the
						// result is dropped and nothing is reported.
						if (!MySharedPreference.get("sex", "0", activity).equals("0") 
								&& !MySharedPreference.get("birthday", "", activity).equals("") 
								&& !MySharedPreference.get("height", "0", activity).equals("0") 
								&& !MySharedPreference.get("hospitalid", "0", activity).equals("0")){
							BindingDevices(device.getAddress(), device);
						}
						
					}
					
				}
			});
		}

		@Override
		public void onScanFinish() {
			// The end of a scan is reported like a failure: obj -2 to the home handler, and 2 to
			// the scan handler when type is 5.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 0;
					message.obj = -2;
					homeFragment.getHomeHandler().sendMessage(message);
					if (type == 5) {
						MyApplication.getIntance().getScanHandler().sendEmptyMessage(2);
					}
				}
			});
		}

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A successful connection re-arms the single automatic rescan that
					// onDisconnected performs.
					connectCount=0;
					homeFragment.getHomeHandler().sendEmptyMessage(1);
					if (type==5) {
						MyApplication.getIntance().getScanHandler().sendEmptyMessage(1);
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered() {
			// Starts the setup chain; the scale answers through onCharacteristicWrite with
			// SYNC_UNIT_SUCCESS.
			mBluetoothService.syncUnit(mUnit);
		}

		@Override
		public void onDisconnected() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = 0;
							message.obj = -1;
							homeFragment.getHomeHandler().sendMessage(message);
							// Only the first disconnect since the last connection triggers
							// startScan, so a scale that stays off does not cause endless rescans.
							if (connectCount==0) {
								connectCount++;
								startScan();//开始连接
							}
							
							if (type==5) {
								MyApplication.getIntance().getScanHandler().sendEmptyMessage(2);
							}
						}
					});
				}
			});
		}

		@Override
		public void onCharacteristicChanged(Object object, final int dataStatus) {
			// Objects of other types are ignored; only FatScaleEntity readings reach
			// setFatScaleData.
			if (object instanceof FatScaleEntity) { // 返回脂肪秤数据实体类
				final FatScaleEntity fatScaleEntity = (FatScaleEntity) object;
				setFatScaleData(fatScaleEntity, dataStatus);
			}
		}

		@Override
		public void onCharacteristicWrite(final BluetoothWriteDataState state) {
			if (state == BluetoothWriteDataState.SYNC_UNIT_SUCCESS) {
				// With scan type 1 and a stored sex, birthday and height, message 6 is posted to
				// write the profile; hospitalid is not checked here, unlike the binding path.
				if (mScanType == 1) {
					if (!MySharedPreference.get("sex", "0", activity).equals("0") 
							&& !MySharedPreference.get("birthday", "", activity).equals("") && !MySharedPreference.get("height", "0", activity).equals("0") ) {
						handler.sendEmptyMessage(6);
					}
					
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
						}
					});
				}
			} else if (state == BluetoothWriteDataState.WRITE_PERSONINFO_SUCCESS) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});
			} else if (state == BluetoothWriteDataState.NO_CONNECTED) {
				// A write without a connection reports obj 0 to the home handler, and 2 to the
				// scan handler when type is 5.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("设备未连接");
						Message message = new Message();
						message.what = 0;
						message.obj = 0;
						homeFragment.getHomeHandler().sendMessage(message);
						if (type == 5) {
							MyApplication.getIntance().getScanHandler().sendEmptyMessage(2);
						}
						
					}
				});
			} else if (state == BluetoothWriteDataState.NOT_OPEN_BLUETOOTH) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("蓝牙未打开");
						homeFragment.getHomeHandler().sendEmptyMessage(0);
						if (type == 5) {
							MyApplication.getIntance().getScanHandler().sendEmptyMessage(2);
						}
					}
				});
			}
		}

		@Override
		public void onScanFail() {
			// Posts straight from the callback thread without runOnUiThread; Handler.sendMessage
			// accepts calls from any thread.
			Message message = new Message();
			message.what = 0;
			message.obj = -2;
			homeFragment.getHomeHandler().sendMessage(message);
			if (type == 5) {
				MyApplication.getIntance().getScanHandler().sendEmptyMessage(2);
			}
		}
	};
	

	
	//绑定设备
		private void BindingDevices(String address,final BluetoothDevice device) {
			// Asks the server to bind the device to the stored userid, showing the loading view
			// while the request runs. The map passes through AESUtil.Ase into the content
			// parameter, and the response bytes go through AESUtil.decrypt before JSON parsing.
			showLoading();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("devicecode", address);
			map.put("userid", MySharedPreference.get("userid", "", activity));
			String content = AESUtil.Ase(map);
			params.add("content", content);
			System.out.println("---BindingDevices----http://scale-service.example//API/Interface/BindingDevices?"  + params);
			client.get("http://scale-service.example//API/Interface/BindingDevices?", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							try {
								String result = AESUtil.decrypt(arg2);
								JSONObject json = new JSONObject(result);
								System.out.println(">>"+result);
								int status = json.getInt("status");
								// Status 0 means the binding is accepted; any other status shows
								// the server's result text and reports obj -2 as a failed scan.
								switch (status) {
								case 0:
									Tools.showToast(json.getString("result"),activity);
									// The profile is checked again because preferences may have
									// changed while the request was pending; if any field is still
									// at its default, the device is neither stored nor connected.
									if (MySharedPreference.get("sex", "0", activity).equals("0") 
											|| MySharedPreference.get("birthday", "", activity).equals("") || MySharedPreference.get("height", "0", activity).equals("0") 
											|| MySharedPreference.get("hospitalid", "0", activity).equals("0")) {
										return;
									}
									// The address is saved before connecting, so later scans in
									// onLeScan accept only this device.
									MySharedPreference.save("devicecode", device.getAddress(), getApplicationContext());
									mBluetoothService.connect(device);
									break;
								default:
									Tools.showToast(json.getString("result"),activity);
									Message message = new Message();
									message.what = 0;
									message.obj = -2;
									homeFragment.getHomeHandler().sendMessage(message);
									if (type == 5) {
										MyApplication.getIntance().getScanHandler().sendEmptyMessage(2);
									}
									break;
								}
								
							} catch (Exception e) {
								// Any decrypt or JSON error is only printed; no failure message is
								// sent to the handlers.
								e.printStackTrace();
							}
							dismissLoading();
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
							showToast("服务器繁忙");
							dismissLoading();
						}
					});
		}
		// 蓝牙绑定信息
		void GetUserInfo() {
			// Runs once from HY_init and fetches the user's binding; on status 0 it stores the
			// server's devicecode, which onLeScan then matches against scanned addresses.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
		
			System.out.println("---GetUserInfo----http://scale-service.example//API/Interface/GetUserInfo?"  + params);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userid", MySharedPreference.get("userid", "", activity));
			String content = AESUtil.Ase(map);
			params.add("content", content);
			client.get("http://scale-service.example//API/Interface/GetUserInfo?", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							try {
								String result = AESUtil.decrypt(arg2);
								JSONObject json = new JSONObject(result);
								System.out.println(">>"+result);
								int status = json.getInt("status");
								switch (status) {
								case 0:
									// The result field must be an object containing devicecode;
									// otherwise the getter throws and the catch block prints the
									// error.
									JSONObject key = json.getJSONObject("result");
									MySharedPreference.save("devicecode",key.getString("devicecode"), activity);
									break;
								default:
									Tools.showToast(json.getString("result"),activity);
									break;
								}
								
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							dismissLoading();
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
							Tools.showToast("服务器繁忙",activity);
							dismissLoading();
						}
					});
		}

}
