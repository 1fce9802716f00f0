/*
 * Shows and edits the signed-in user's profile. Every time the fragment resumes, it fetches the
 * profile fields from a web service and fills the text views. Taps on the rows open a nickname
 * editor, wheel pickers or a photo chooser, and each confirmation sends one field back through
 * SetUserMsg. Each request puts the stored userid in a map that AESUtil encrypts into a single
 * "content" parameter; each reply is decrypted and read as JSON, where status 0 means success. A
 * new head portrait goes from camera or gallery, through the system crop screen, into a JPEG file,
 * and then out as a multipart upload on a worker thread, whose reply reaches the UI thread through
 * a Handler.
 */
package com.alvatix.laiyivens.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.utils.AESUtil;
import com.alvatix.laiyivens.utils.DateUtils;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.alvatix.laiyivens.utils.RoundImageView;
import com.alvatix.laiyivens.utils.Tools;
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.selecttimelib.SelectTimeWheelPopW;
import com.alvatix.selecttimelib.SelectTimeWheelPopWOnClick;
import com.alvatix.selecttimelib.SelectWheelPopW;
import com.alvatix.selecttimelib.SelectWheelPopWOnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MineFragment extends Fragment {


	TextView tv_hospital, tv_nickname, tv_name, tv_sex, tv_time, tv_height;
	RoundImageView head_logo;
	/**
	 * Number of showLoading calls not yet matched by dismissLoading; the shared progress dialog
	 * closes only when the last outstanding request finishes.
	 */
	int totalDialog = 0;
	public CircularProgressDialog loadingDialog;
    /**
     * The picker popups are kept as fields, so each row reuses one instance across taps.
     */
    SelectTimeWheelPopW timePopw = new SelectTimeWheelPopW();
	SelectWheelPopW sexPopw = new SelectWheelPopW();
	SelectWheelPopW heightPopw = new SelectWheelPopW();
	/**
	 * Sex code sent with SetUserMsg type 3: 2 for the second choice "女", 1 for anything else. The
	 * success callback reads it again to set the label and the saved preference.
	 */
	int sex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_mine, null);
		loadingDialog = new CircularProgressDialog(getActivity());
		head_logo = (RoundImageView) view.findViewById(R.id.head_logo);
		head_logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initPw(v);
			}
		});
		tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_sex = (TextView) view.findViewById(R.id.tv_sex);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_height = (TextView) view.findViewById(R.id.tv_height);

		// Passes the current nickname to EditNickName with request code 10; onActivityResult sends
		// the edited value as type 2.
		view.findViewById(R.id.lay_name).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), EditNickName.class);
						intent.putExtra("name", tv_nickname.getText().toString());
						startActivityForResult(intent, 10);
					}
				});


		view.findViewById(R.id.lay_sex).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						String[] sexNames = { "男", "女" };
						sexPopw.showPopw(getActivity(), v, sexNames, new SelectWheelPopWOnClick() {

							public void sureOnClick(int index, String msg) {
								// The wheel index is ignored; the code is chosen by comparing the
								// label text.
								if(msg.equals("女")){
									sex = 2;
								}else{
									sex = 1;
								}
								SetUserMsg(3,sex+"");
							}

							public void cancleOnClick() {

							}
						});
					}
				});
		view.findViewById(R.id.lay_time).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Only pos1 to pos3 are used. They are joined without zero padding, so
						// picks of 1990, 5 and 3 send "1990-5-3"; pos4 and pos5 are ignored.
						timePopw.showPopw(getActivity(), SelectTimeWheelPopW.NOHOURS, SelectTimeWheelPopW.INDate,  v, new SelectTimeWheelPopWOnClick(){
							public void sureOnClick(int pos1, int pos2, int pos3, int pos4, int pos5) {
								SetUserMsg(4,pos1 + "-" +pos2 + "-" +pos3 );
							}
							public void cancleOnClick() {

							}

						});
					}
				});

		view.findViewById(R.id.lay_height).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The chosen height label is sent unchanged as type 5; on success it is
						// shown with the centimetre suffix.
						String[] ht = Tools.getHeight();
						heightPopw.showPopw(getActivity(), v, ht, new SelectWheelPopWOnClick(){
							public void sureOnClick(int pos1, String msg) {
								SetUserMsg(5,msg);
							}
							public void cancleOnClick() {

							}

						});
					}
				});

		return view;

	}
	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so values edited on other screens show when the user returns;
		// each resume adds one loading count.
		GetUserInfo();
	}

	/**
	 * Sends one profile field: type selects it (2 nickname, 3 sex, 4 birthday, 5 height) and
	 * editmsg carries the new value as text. The views and preferences change only after the
	 * server answers status 0, so a failed request leaves the old values on screen.
	 */
	private void SetUserMsg(final int type, final String editmsg) {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out.println("---SetUserMsg----http://service.example//API/Interface/SetUserMsg?" + params);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", MySharedPreference.get("userid", "",getActivity()));
		map.put("type", type);
		map.put("editmsg",editmsg);

		// The whole map, including the userid read from preferences, is encrypted into the single
		// "content" parameter.
		String content = AESUtil.Ase(map);
		params.add("content", content);
		client.get("http://service.example//API/Interface/SetUserMsg?", params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						try {
							// Any decrypt or JSON error lands in the catch, and control still
							// reaches dismissLoading, so the loading counter stays balanced.
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
								case 0:
									Tools.showToast("设置成功", getActivity());
									switch (type){
										case 2:
											tv_nickname.setText(editmsg);
											break;
										case 3:
											// Reads the sex field rather than editmsg, so if two
											// picks overlap the label follows the latest pick, not
											// the one this reply answers.
											if(sex == 2){
												tv_sex.setText("女");
											}else{
												tv_sex.setText("男");
											}
											MySharedPreference.save("sex",sex +"",getActivity());
											break;
										case 4:
											MySharedPreference.save("birthday",editmsg,getActivity());
											// The age is derived from the birthday string and
											// saved next to it, so the two preferences stay in
											// step.
											int age = DateUtils.getMyAge(editmsg);
											MySharedPreference.save("age",age+"",getActivity());
											tv_time.setText(editmsg);
											break;
										case 5:
											MySharedPreference.save("height",editmsg,getActivity());
											tv_height.setText(editmsg+"厘米");
											break;
									}
									break;
								default:
									// For any non-zero status the server's "result" string is
									// shown as the message.
									Tools.showToast(json.getString("result"), getActivity());
									break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissLoading();
					}

					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// A network or HTTP failure shows a generic busy message and still
						// releases the loading count.
						Tools.showToast("服务器繁忙", getActivity());
						dismissLoading();
					}
				});
	}


	/**
	 * Loads the full profile into the views. Every key is read with getString, so one missing key
	 * throws and skips every field and save after it, but the loading count is still released.
	 */
	private void GetUserInfo() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out.println("---GetUserInfo----http://service.example//API/Interface/GetUserInfo?" + params);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", MySharedPreference.get("userid", "",getActivity()));

		String content = AESUtil.Ase(map);
		params.add("content", content);
		client.get("http://service.example//API/Interface/GetUserInfo?", params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						try {
							String result = AESUtil.decrypt(responseBody);
							JSONObject json = new JSONObject(result);
							System.out.println(">>" + result);
							int status = json.getInt("status");
							switch (status) {
								case 0:
									// On success "result" is a nested object; on failure the same
									// key holds a message string.
									JSONObject jsonObject = json.getJSONObject("result");
									Tools.ImageLoaderShow(getActivity(), jsonObject.getString("logo"), head_logo);
									tv_height.setText(jsonObject.getString("height") + " 厘米");
									tv_name.setText(jsonObject.getString("name"));
									tv_nickname.setText(jsonObject.getString("nickname"));
									tv_sex.setText(jsonObject.getString("sexname"));
									tv_time.setText(jsonObject.getString("birthday"));
									tv_hospital.setText(jsonObject.getString("hospitalname"));
									int age = DateUtils.getMyAge(jsonObject.getString("birthday"));
									MySharedPreference.save("age",age+"",getActivity());
									// devicecode and hospitalid are saved to preferences; nothing
									// in this class reads them back.
									MySharedPreference.save("devicecode", jsonObject.getString("devicecode"), getActivity());
									MySharedPreference.save("hospitalid", jsonObject.getString("hospitalid"), getActivity());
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

					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						Tools.showToast("服务器繁忙", getActivity());
						dismissLoading();
					}
				});
	}

	/**
	 * Kept as fields so the click handlers can dismiss the popup and stop its animation; each
	 * avatar tap builds a new PopupWindow.
	 */
	private PopupWindow pop;
	private LinearLayout ll_popup;
	private void initPw(View v)
	{
		pop = new PopupWindow(getActivity());

		View view = getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable combined with outside-touchable lets a touch outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// A tap on the surrounding area closes the popup the same way cancel does.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// The camera writes the full-size photo to te.jpg at the external storage root,
				// which is the same file as tmpImage, so the PHOTOHRAPH result crops from that
				// path.
				Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
				intent1.putExtra("output", Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), "te.jpg")));
				startActivityForResult(intent1, PHOTOHRAPH);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// Picks any image type; the returned URI is passed to the crop step under
				// PHOTOZOOM.
				Intent intent = new Intent("android.intent.action.PICK");
				intent.setType(IMAGE_UNSPECTIFIED);
				startActivityForResult(intent, PHOTOZOOM);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// The inner layout slides in each time the popup opens, and every close path clears that
		// animation.
		Animation in=AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in);
		ll_popup.startAnimation(in);
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Request codes 10 (nickname), 4, 2 and 3 must stay distinct, because onActivityResult
	 * dispatches only on them.
	 */
	public static final String IMAGE_UNSPECTIFIED = "image/*";
	/* 请求码 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 4;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	/**
	 * One path shared by the camera output, the saved crop result and the upload, so each step
	 * overwrites the previous file.
	 */
	private String tmpImage = Environment.getExternalStorageDirectory()
			+ "/te.jpg";

	/**
	 * 调用系统的裁减功能
	 *
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECTIFIED);
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// Makes the crop result come back as a Bitmap under the "data" extra, which the
		// PHOTORESOULT branch reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}


	/**
	 * Runs on the handler's thread with the upload reply. On status 0 it shows the new image URL
	 * and saves it as "logo". Both the success path and the exception path release the loading
	 * count opened for the upload.
	 */
	private void jsonDecodep(String jsonString) {
		try {
			//解析json
			JSONObject jsonObject = new JSONObject(jsonString);
			System.out.println(">>>>json>>>>" + jsonString);

			int code = jsonObject.getInt("status");
			switch (code) {
				case 0:
					Tools.ImageLoaderShow(getActivity(),jsonObject.getString("imgurl"),head_logo);
					MySharedPreference.save("logo",jsonObject.getString("imgurl"),getActivity());
					break;
				default:
					Tools.showToast(jsonObject.getString("result"),getActivity());
					break;
			}
			dismissLoading();
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoading();
		}
	}

	/**
	 * 保存bitmap为本地图片
	 * @param bitmap
	 * @param filePath
	 */

	private String savePicToSdcard(Bitmap bitmap,String filePath) {
		// A null bitmap returns filePath unchanged, so the caller sees success; an IOException
		// returns "" instead, which the caller treats as failure.
		if (bitmap != null) {
			File destFile = new File(filePath);
				try (OutputStream os = new FileOutputStream(destFile)) {
					// JPEG at quality 100, replacing any existing file at that path.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.flush();
				} catch (IOException e) {
					filePath = "";
				}
		}
		return filePath;
	}

	/**
	 * Blocking upload that must run off the UI thread. It sends the file as the multipart part
	 * "fale" and returns the body as UTF-8 text, or "" when there is no entity. Exceptions
	 * propagate to the caller.
	 */
	private String post(String pathToOurFile,String path) throws Exception {

		HttpClient client = new DefaultHttpClient();

		client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		HttpPost httppost = new HttpPost(path);
		File file = new File(pathToOurFile);

		MultipartEntity mpEntity = new MultipartEntity();

		ContentBody cbFile = new FileBody(file);
		mpEntity.addPart("fale", cbFile);

		httppost.setEntity(mpEntity);

		try {
			HttpResponse response = client.execute(httppost);

			HttpEntity resEntity = response.getEntity();
			String json ="";
			if (resEntity != null) {
				 json = EntityUtils.toString(resEntity,"utf-8");
			}

			if (resEntity != null) {
				// Consumes the entity after reading, before the connection manager is shut down in
				// finally; the shutdown runs even when execute throws.
				resEntity.consumeContent();
			}

			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is handled only with RESULT_OK, and data is read without a null check.
		if(resultCode == getActivity().RESULT_OK && requestCode == 10){
			SetUserMsg(2,data.getStringExtra("name"));
		}else if (requestCode == PHOTOHRAPH && resultCode == getActivity().RESULT_OK) {
			// 设置文件保存路径这里放在跟目录下
			File picture = new File(tmpImage);
			// 将拍下的照片转化为uri
			startPhotoZoom(Uri.fromFile(picture));

		} else if (requestCode == PHOTOZOOM) {
			// the picker returns no data when it is cancelled
			if (data != null) {
				startPhotoZoom(data.getData());
			}

		} else if ((data != null) && (requestCode == PHOTORESOULT)) {
			// Goes ahead only when the crop screen returned a bitmap in its extras; otherwise the
			// result is ignored.
			Bundle extar = data.getExtras();
			if (extar != null && extar.getParcelable("data") != null) {
				Bitmap photo = (Bitmap) extar.getParcelable("data");

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);

				// Saves the cropped bitmap over tmpImage, the file that post uploads.
				if (savePicToSdcard(photo, tmpImage).equals("")) {
					Tools.showToast("头像保存失败", getActivity());
					return;
				}
                Tools.getSmallBitmap(tmpImage,400,400);
				// This loading count is released by jsonDecodep or by the catch in MyThreadp.
				showLoading();
                MyThreadp mp = new MyThreadp();
                // The upload runs on a plain thread because post blocks until the server answers.
                new Thread(mp).start();
			}
		}
	}



	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built the fragment.
	 */
	class MyHandlerp extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 carries the reply string in obj; other codes are ignored.
			if (msg.what == 0) {
				String jsonString = (String) msg.obj;
				jsonDecodep(jsonString);

			}
		}
	}

	private MyHandlerp myHandlerp = new MyHandlerp();

	class MyThreadp implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
                // Unlike the other requests, this one puts the userid in the query string instead
                // of the encrypted content map.
                String path = "http://service.example//API/Interface/UploadUserHeadPortrait?userid=" + MySharedPreference.get("userid", "",getActivity());
                String jsonString = post(tmpImage,path);
				// Hands the reply to the handler as message 0 so jsonDecodep can update the views.
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0,jsonString));
			} catch (Exception e) {
				e.printStackTrace();
				dismissLoading();
			}
		}
	}
	/**
	 * Each call adds one to the count, but the dialog is shown only once, and its colour is set
	 * right after showing it.
	 */
	public void showLoading() {
		totalDialog++;
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setColor("#C30D23");
		}
	}

	public void dismissLoading() {
		// The check runs before the decrement. For two overlapping requests, the first dismiss
		// sees 2 and keeps the dialog open (count becomes 1); the second sees 1 and closes it
		// (count becomes 0).
		if (totalDialog <= 1) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		totalDialog--;
	}
}
