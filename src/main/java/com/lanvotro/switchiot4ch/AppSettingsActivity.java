package com.lanvotro.switchiot4ch;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings of the device slot SimpleListCardsActivity.tokenNum: its token (TokenPreference), and
 * the vibration and sound feedback that SwitchActivity gives on a state change. The extra
 * prefName is the title and name, the channel it was opened for, is shown under it.
 */
public class AppSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_settings);
        setTitle(getIntent().getStringExtra("prefName"));
        getActionBar().setSubtitle(getIntent().getStringExtra("name"));

        TokenPreference tokenPreference = (TokenPreference) findPreference("pref_token");
        tokenPreference.setText(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum));
        tokenPreference.setSummary(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum));
    }
}
