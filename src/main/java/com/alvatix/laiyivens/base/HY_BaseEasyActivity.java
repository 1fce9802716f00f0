/*
 * Gives plain screens one fixed startup order and one loading dialog that several overlapping
 * requests can keep open together. The subclass's constructor supplies the layout id. onCreate
 * shows that layout, binds the views, creates the dialog and only then runs the three setup hooks.
 * Because of that order, the hooks can already use the bound fields and call showLoading.
 */
package com.alvatix.laiyivens.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.lidroid.xutils.ViewUtils;

import java.util.Map;

/**
 * Base of the app's plain screens. A subclass sets {@link #activity} and {@link #HY_R_layout_id}
 * in its constructor; onCreate then shows that layout, binds the subclass's annotated views and
 * calls the hooks in the order HY_initWidgetAction, HY_initLayoutParams, HY_init.
 */
public abstract class HY_BaseEasyActivity extends Activity {

	/** The screen itself, set by the subclass's constructor. */
	protected Activity activity;
	/** The layout the screen shows, set by the subclass's constructor. */
	protected int HY_R_layout_id;

	/**
	 * Created in onCreate, so showLoading and dismissLoading work only after onCreate has run.
	 */
	private CircularProgressDialog loadingDialog;
	/** Requests currently sharing the one loading dialog. */
	private int totalDialog = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id is read here, so the subclass constructor, which runs before onCreate,
		// must already have set it.
		setContentView(HY_R_layout_id);
		// Injection looks up views in the content view, so it has to follow setContentView, and
		// the hooks below depend on the injected fields.
		ViewUtils.inject(this);
		loadingDialog = new CircularProgressDialog(this);
		HY_initWidgetAction();
		HY_initLayoutParams();
		HY_init();
	}

	/** Fills the views (titles, texts, visibility) once the layout is bound. */
	public abstract void HY_initWidgetAction();

	/** Adjusts view sizes once the widgets are set up. */
	public abstract void HY_initLayoutParams();

	/** Starts the screen's work (requests, listeners) last. */
	protected abstract void HY_init();

	/** Hook for a subclass to reload itself with the given values. */
	protected abstract void HY_activity_refresh(Map<String, String> value);

	/** Hook for a subclass to take values handed back to it. */
	protected abstract void HY_activity_return(Map<String, String> value);

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** Shows the loading dialog and counts one more open request. */
	public void showLoading() {
		totalDialog++;
		// When the dialog is already showing, a second request only raises the count.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setColor("#C30D23");
		}
	}

	/** Counts one request done; the last open request hides the dialog. */
	public void dismissLoading() {
		// With a count of 2, the first call only lowers it to 1 and the second call hides the
		// dialog. The <= 1 test also hides the dialog when the count is already 0.
		if (totalDialog <= 1 && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// This guard keeps an extra dismiss from pushing the count below zero, so the next
		// showLoading starts again from 1.
		if (totalDialog > 0) {
			totalDialog--;
		}
	}

	public void mStartActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void mStartActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	/** The title bar's back control (android:onClick="back") closes the screen. */
	public void back(View v) {
		finish();
	}
}
