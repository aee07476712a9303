/*
 * Shows the preference screen defined in R.xml.prefs, with an up arrow in the action bar that acts
 * like the back key. The pref_copy entry gets a click handler bound to this activity.
 */
package com.ralbevo.bus3012;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

public class SettingsActivity extends PreferenceActivity {


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Preference copyPreference = findPreference("pref_copy");
		copyPreference.setOnPreferenceClickListener(new CopyPreferenceClickListener(this));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// The up arrow is routed to onBackPressed, so both leave the screen the same way.
		case android.R.id.home:
			onBackPressed();
			result =  true;
			break;

		default:
			result =  super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

}
