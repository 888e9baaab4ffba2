/*
 * A pager tab fragment that shows either the call-log view (flag 0) or the SMS view (flag 1),
 * chosen by an argument set in newInstance. Each view is inflated once per fragment instance and
 * cached in a field. On that first inflate, the view and its banner container are handed to the
 * host MainActivity for setup. Later onCreateView calls detach the cached view from its old parent
 * and return it again.
 */
package mobi.rennovik.eraser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import java.util.List;

public class ViewPageFragment extends Fragment {

	private static String TAB_FLAG = "tab_flag";
	AutoCompleteTextView autoCompleteTextView;
	private CallLogLayout mCallLogLayout;
	private SMSLayout mSMSLayout;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}

	};

	private FragmentActivity mContext;
	private LinearLayout mCallLogBanner;
	private LinearLayout mSMSLayoutBanner;

	/**
	 * The flag goes into the arguments bundle, so it is restored when the system recreates the
	 * fragment.
	 */
	public static Fragment newInstance(int flag) {
		ViewPageFragment fragment = new ViewPageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(TAB_FLAG, flag);
		fragment.setArguments(bundle);
		return fragment;
	}

	private int flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Without arguments the flag stays 0, so the call-log tab is shown.
		flag = getArguments() != null ? getArguments().getInt(TAB_FLAG) : flag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		// A flag other than 0 or 1 leaves the view null, and the fragment shows no UI.
		switch (flag) {
		case 0:
			rootView = getCallLogLayoutView(inflater);
			break;
		case 1:
			rootView = getSMSLayoutView(inflater);
			break;
		}
		return rootView;
	}

	private List<String> keywordTips = null;
	private ArrayAdapter<String> tipAdapter;

	View getCallLogLayoutView(LayoutInflater lfi) {
		// The layout is reused across onCreateView calls and must be detached first, since a view
		// with a parent cannot be added again; once the old view was destroyed it has none.
		if (mCallLogLayout != null) {
			ViewGroup parentView = (ViewGroup) mCallLogLayout.getParent();
			if (parentView != null) {
				parentView.removeView(mCallLogLayout);
			}
			return mCallLogLayout;
		}
		// Inflated with no parent, so the layout's root must be a CallLogLayout for the cast to
		// succeed.
		mCallLogLayout = (CallLogLayout) lfi.inflate(R.layout.calllog_layout,
				null);
		
		mCallLogBanner = (LinearLayout) mCallLogLayout
				.findViewById(R.id.ad_linearlayout);
		((MainActivity) getActivity()).setupCallLogLayout(mCallLogLayout,
				mCallLogBanner);
	
		return mCallLogLayout;
	}

	View getSMSLayoutView(LayoutInflater lfi) {
		if (mSMSLayout != null) {
			ViewGroup parentView = (ViewGroup) mSMSLayout.getParent();
			if (parentView != null) {
				parentView.removeView(mSMSLayout);
			}
			return mSMSLayout;
		}
		// Same caching and reuse pattern as the call-log view. The root of sms_layout must be an
		// SMSLayout.
		mSMSLayout = (SMSLayout) lfi.inflate(R.layout.sms_layout, null);
		
		mSMSLayoutBanner = (LinearLayout) mSMSLayout
				.findViewById(R.id.ad_linearlayout);
		((MainActivity) getActivity()).setupSMSLayout(mSMSLayout,
				mSMSLayoutBanner);
	
		return mSMSLayout;
	}

	// 搜索内容变化监听
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each text change starts a new background thread.
			String keyword = s.toString();

			new Thread(new Runnable() {
				public void run() {

				}
			}).start();
		}

		public void afterTextChanged(Editable s) {

		}

	};
}
