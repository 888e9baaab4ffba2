/*
 * Dialog with a go button and an ignore checkbox, where each check change is written straight
 * through SettingActivity.setIgnoreTipChangeDefault. onCreate inflates the layout, finds both
 * views and attaches listeners. It then sizes the window full-width and content-high, centred on a
 * transparent background.
 */
package mobi.rennovik.eraser.kitkat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import mobi.rennovik.eraser.R;
import mobi.rennovik.eraser.SettingActivity;

public class SwitchDefaultDialog extends Dialog {
	private Button btn_go = null;

	/**
	 * Call setListener before the dialog is first shown, because onCreate copies this field onto
	 * the button once and a later call is not applied.
	 */
	private View.OnClickListener mListener = null;

	private CheckBox checkBox = null;

	private Context mContext;

	public SwitchDefaultDialog(Context context) {
		super(context, R.style.dialogNormal);
		G.c(this);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_switch_app);

		initView();

		setView();

		initPosition();
	}

	private void initView() {
		btn_go = (Button) findViewById(R.id.btn_go);
		checkBox = (CheckBox) findViewById(R.id.check_ignore);
	}

	private void setView() {
		btn_go.setOnClickListener(mListener);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingActivity.setIgnoreTipChangeDefault(mContext, isChecked);
			}
		});

	}

	/**
	 * Only valid after onCreate, since checkBox is null until then; changing the state also fires
	 * the change listener and saves the setting.
	 */
	public void setCheck(boolean isCheck) {
		checkBox.setChecked(isCheck);
	}

	public void setListener(View.OnClickListener l) {
		this.mListener = l;
	}

	private void initPosition() {
		Window w = getWindow();
		w.setBackgroundDrawable(new ColorDrawable(0));
		w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		w.setGravity(Gravity.CENTER);
	}
}
