/*
 * Fragment for one pager tab, showing either the call-log layout or the SMS layout. newInstance
 * stores a tab flag in the arguments, onCreate reads it, and onCreateView returns the matching
 * layout. Each layout is inflated once per instance and cached. On first inflation the host, which
 * must be MainActivity, fills its ad banner and wires up the layout.
 */
package mobi.rennovik.eraserpro;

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

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

public class ViewPageFragment extends SherlockFragment {
	/**
	 * Set in onCreate from getActivity().
	 */
	private FragmentActivity mContext;
	/**
	 * Argument key shared by newInstance and onCreate.
	 */
	private static String TAB_FLAG = "tab_flag";
	/**
	 * 0 selects the call-log tab and 1 the SMS tab.
	 */
	private int flag = 0;
	private CallLogLayout mCallLogLayout;
	private List<String> keywordTips = null;
	private SMSLayout mSMSLayout;
	private ArrayAdapter<String> tipAdapter;
	AutoCompleteTextView autoCompleteTextView;
	private LinearLayout mCallLogBanner;
	private LinearLayout mSMSLayoutBanner;

	/**
	 * The layout and its ad banner are built once per fragment instance. A view can have only one
	 * parent, so it must be removed from the old one, if it still has one, before being returned
	 * again.
	 */
	View getCallLogLayoutView(LayoutInflater inflater) {
		if (mCallLogLayout != null) {
			// Reuse the existing layout; detach it from its previous parent first
			ViewGroup rootView = (ViewGroup) mCallLogLayout.getParent();
			if (rootView != null) {
				rootView.removeView(mCallLogLayout);
			}
			return mCallLogLayout;
		} else {
			// Inflated with no parent, and the layout's root must be a CallLogLayout for the cast
			// to work. The host then shows the banner ad for index 0 and wires up the layout.
			mCallLogLayout = (CallLogLayout) inflater.inflate(R.layout.calllog_layout, null);
			mCallLogBanner = (LinearLayout) mCallLogLayout.findViewById(R.id.ad_linearlayout);
			((MainActivity) getActivity()).showAdwhirl(0, mCallLogBanner);
			((MainActivity) getActivity()).setupCallLogLayout(mCallLogLayout, mCallLogBanner);
			return mCallLogLayout;
		}
	}

	View getSMSLayoutView(LayoutInflater inflater) {
		if (mSMSLayout != null) {
			ViewGroup rootView = (ViewGroup) mSMSLayout.getParent();
			if (rootView != null) {
				rootView.removeView(mSMSLayout);
			}
			return mSMSLayout;
		} else {

			// Same as the call-log path, with an SMSLayout root and banner index 1.
			mSMSLayout = (SMSLayout) inflater.inflate(R.layout.sms_layout, null);
			mSMSLayoutBanner = (LinearLayout) mSMSLayout.findViewById(R.id.ad_linearlayout);
			((MainActivity) getActivity()).showAdwhirl(1, mSMSLayoutBanner);
			((MainActivity) getActivity()).setupSMSLayout(mSMSLayout, mSMSLayoutBanner);
			return mSMSLayout;
		}
	}

	/**
	 * Every message, whatever its what value, is ignored.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				break;

			default:
				break;
			}
		};

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		Bundle bundle = getArguments();
		// Missing arguments fall back to the call-log tab.
		flag = bundle != null ? bundle.getInt(TAB_FLAG, 0) : 0;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		switch (flag) {
		case 0:
			view = getCallLogLayoutView(inflater);
			break;
		case 1:
			view = getSMSLayoutView(inflater);
			break;
		// Any other flag returns a null view, so the fragment shows no content.
		default:
			break;
		}
		return view;
	}

	public static Fragment newInstance(int flag) {
		Fragment f = new ViewPageFragment();
		Bundle args = new Bundle();
		args.putInt(TAB_FLAG, flag);
		// Stored as arguments rather than a field, so the system keeps the flag when it recreates
		// the fragment.
		f.setArguments(args);
		return f;
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			s.toString();
			// Each text change starts a new thread whose body does nothing.
			new Thread(new Runnable() {
				public void run() {

				}
			}).start();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
