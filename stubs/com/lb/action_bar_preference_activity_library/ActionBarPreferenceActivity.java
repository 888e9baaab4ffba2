package com.lb.action_bar_preference_activity_library;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Stand-in for the ActionBarPreferenceActivity library, which no registry here serves: a
 * PreferenceActivity with a support Toolbar above its list. onCreate loads the subclass's
 * preferences XML.
 */
public abstract class ActionBarPreferenceActivity extends PreferenceActivity {
	private Toolbar mToolbar;

	protected abstract int getPreferencesXmlId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mToolbar = new Toolbar(this);
		root.addView(mToolbar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ListView list = new ListView(this);
		list.setId(android.R.id.list);
		root.addView(list, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		addPreferencesFromResource(getPreferencesXmlId());
	}

	public Toolbar getToolbar() {
		return mToolbar;
	}
}
