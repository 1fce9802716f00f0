/*
 * Edits a nickname. The current name arrives in the name extra and prefills the field. Tapping the
 * right-side save area returns the non-empty text in the name extra with RESULT_OK and closes the
 * screen.
 */
package com.alvatix.laiyivens.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class EditNickName extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_right)
	TextView tv_right;
	@ViewInject(R.id.lay_right)
	LinearLayout lay_right;
	@ViewInject(R.id.ed_name)
	EditText ed_name;

	@Override
	public void HY_initWidgetAction() {
		// Reveals the right-side action area, hidden otherwise, so it can act as the save button.
		lay_right.setVisibility(View.VISIBLE);
		tv_title.setText("昵称");
		tv_right.setText("保存");
		ed_name.setText(getIntent().getStringExtra("name"));
	}

	@Override
	public void HY_initLayoutParams() {

	}

	public EditNickName() {
		this.activity = this;
		HY_R_layout_id = R.layout.edit_nickname;
	}

	@Override
	protected void HY_init() {

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick(R.id.lay_right)
	void lay_right(View v) {
		// Empty input shows a toast and keeps the screen open. Text is not trimmed, so
		// whitespace-only input passes and is returned as is.
		if (ed_name.getText().toString().equals(""))
			showToast("请输入昵称");
		else {
			Intent i = new Intent();
			i.putExtra("name", ed_name.getText().toString());
			// The caller reads the new name from this intent's name extra.
			setResult(Activity.RESULT_OK, i);
			finish();
		}

	}

}
