/*
 * Wraps the app's default SharedPreferences store in static getters and setters, each tied to one
 * fixed key, value type and default, so every class that passes a Context reads and writes the
 * same values. Each accessor looks the store up again on every call. All setters except
 * setInterstitialAdCount open a fresh editor through getEditor and commit it at once, so they
 * return only after the write to storage finishes. Numbered families cover twelve token/id slot
 * pairs, twelve boolean states, eight names and the custom board pin setup. The two sync methods
 * serve a preference screen instead, copying each list preference's chosen entry into its summary.
 */
package com.lanvotro.switchiot4ch;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

/**
 * Final with a private constructor, it holds no state of its own; all state lives in the
 * preference store.
 */
public final class PreferenceHelper {

    /**
     * Refreshes summaries only for keys already stored, not for every preference on the screen, so
     * a list preference whose key was never saved keeps its existing summary; an empty store
     * leaves everything unchanged.
     */
    public static void sync(PreferenceManager pm) {
        // Needs the PreferenceManager of the screen being refreshed, since findPreference below
        // searches only that manager's preference hierarchy.
        SharedPreferences sharedPreference = pm.getSharedPreferences();
        // Only the keys are used; the shown text is taken from each Preference object, not from
        // these values.
        Map<String, ?> prefMap = sharedPreference.getAll();
        for (String prefName : prefMap.keySet()) {
            sync(pm, prefName);
        }
    }

    /**
     * A key with no Preference on this screen gives null from findPreference, which fails the
     * instanceof test and is skipped, as is any preference that is not a ListPreference.
     */
    public static void sync(PreferenceManager pm, String prefName) {
        Preference pref = pm.findPreference(prefName);

        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            // getEntry is the label paired with the stored value: if the value sits at index 2 of
            // the entry values, the summary becomes the label at index 2 of the entries.
            pref.setSummary(listPref.getEntry());
        }
    }

    private PreferenceHelper() {
    }

    /**
     * Every accessor, including those that call PreferenceManager directly, uses this one default
     * store, so keys here are shared with any preference screen bound to the default store.
     */
    private static SharedPreferences getPrefs(Context appContext) {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Returns a new Editor on each call, so each setter chains put and commit on one editor;
     * committing a second editor from a separate getEditor call would write nothing.
     */
    private static SharedPreferences.Editor getEditor(Context appContext) {
        return getPrefs(appContext).edit();
    }

    public static String getAndroid(Context appContext) {
        // Gives an empty string, not null, when no id has been saved.
        return getPrefs(appContext).getString("pref_Android", "");
    }

    public static void setAndroid(Context appContext, String android_id) {
        // commit returns whether the write succeeded; that result is dropped here and in the other
        // committing setters.
        getEditor(appContext).putString("pref_Android", android_id).commit();
    }

    public static Set<String> getTokenId(Context appContext) {
        // Returns null, not an empty set, when nothing is stored, so callers must check for null.
        // Under the SharedPreferences contract the returned set must not be changed in place; copy
        // it, edit the copy and store it with setTokenId.
        return getPrefs(appContext).getStringSet("pref_tokenid", null);
    }

    public static void setTokenId(Context appContext, Set<String> tokenid) {
        // Per the Editor contract, passing null removes the key, after which getTokenId returns
        // null again.
        getEditor(appContext).putStringSet("pref_tokenid", tokenid).commit();
    }

    public static int getTokenNum(Context appContext) {
        // Defaults to 0. The key must have been written as an int: reading a value of another type
        // through getInt throws ClassCastException.
        return getPrefs(appContext).getInt("pref_tokennum", 0);
    }

    public static void setTokenNum(Context appContext, int num) {
        // Stores the count as given; nothing here ties it to the size of the set saved by
        // setTokenId.
        getEditor(appContext).putInt("pref_tokennum", num).commit();
    }

    public static int getPosNum(Context appContext) {
        // A separate key from pref_tokennum, though both default to 0.
        return getPrefs(appContext).getInt("pref_pos_num", 0);
    }

    public static void setPosNum(Context appContext, int num) {
        getEditor(appContext).putInt("pref_pos_num", num).commit();
    }

    public static String getTokenList0(Context appContext) {
        // Slots default to "-" rather than the empty string getAndroid uses, so code testing for
        // an unfilled slot must compare against "-".
        return getPrefs(appContext).getString("pref_tokenlist0", "-");
    }

    public static void setTokenlist0(Context appContext, String listtoken) {
        // Slots 0 to 11 each pair a pref_tokenlistN key with a pref_AndroidlistN key; writing one
        // leaves its partner as it was, so filling slot N takes both setters.
        getEditor(appContext).putString("pref_tokenlist0", listtoken).commit();
    }

    public static String getAndroidList0(Context appContext) {
        // Keys are case-sensitive, so the capital A in pref_Androidlist must be kept exactly when
        // reading or adding slots.
        return getPrefs(appContext).getString("pref_Androidlist0", "-");
    }

    public static void setAndroidlist0(Context appContext, String tokenandroid) {
        getEditor(appContext).putString("pref_Androidlist0", tokenandroid).commit();
    }

    public static String getTokenList1(Context appContext) {
        return getPrefs(appContext).getString("pref_tokenlist1", "-");
    }

    public static void setTokenlist1(Context appContext, String listtoken) {
        getEditor(appContext).putString("pref_tokenlist1", listtoken).commit();
    }

    public static String getAndroidList1(Context appContext) {
        return getPrefs(appContext).getString("pref_Androidlist1", "-");
    }

    public static void setAndroidlist1(Context appContext, String tokenandroid) {
        getEditor(appContext).putString("pref_Androidlist1", tokenandroid).commit();
    }

    public static String getTokenList2(Context appContext) {
        return getPrefs(appContext).getString("pref_tokenlist2", "-");
    }

    public static void setTokenlist2(Context appContext, String listtoken) {
        getEditor(appContext).putString("pref_tokenlist2", listtoken).commit();
    }

    public static String getAndroidList2(Context appContext) {
        return getPrefs(appContext).getString("pref_Androidlist2", "-");
    }

    public static void setAndroidlist2(Context appContext, String tokenandroid) {
        getEditor(appContext).putString("pref_Androidlist2", tokenandroid).commit();
    }

    public static String getTokenList3(Context appContext) {
        return getPrefs(appContext).getString("pref_tokenlist3", "-");
    }

    public static void setTokenlist3(Context appContext, String listtoken) {
        getEditor(appContext).putString("pref_tokenlist3", listtoken).commit();
    }

    public static String getAndroidList3(Context appContext) {
        return getPrefs(appContext).getString("pref_Androidlist3", "-");
    }

    public static void setAndroidlist3(Context appContext, String tokenandroid) {
        getEditor(appContext).putString("pref_Androidlist3", tokenandroid).commit();
    }

    public static String getTokenList4(Context appContext) {
        return getPrefs(appContext).getString("pref_tokenlist4", "-");
    }

    public static void setTokenlist4(Context appContext, String listtoken) {
        getEditor(appContext).putString("pref_tokenlist4", listtoken).commit();
    }

    public static String getAndroidList4(Context appContext) {
        return getPrefs(appContext).getString("pref_Androidlist4", "-");
    }

    public static void setAndroidlist4(Context appContext, String tokenandroid) {
        getEditor(appContext).putString("pref_Androidlist4", tokenandroid).commit();
    }

    public static String getTokenList5(Context appContext) {
        return getPrefs(appContext).getString("pref_tokenlist5", "-");
    }

    public static void setTokenlist5(Context appContext, String listtoken) {
        getEditor(appContext).putString("pref_tokenlist5", listtoken).commit();
    }

    public static String getAndroidList5(Context appContext) {
        return getPrefs(appContext).getString("pref_Androidlist5", "-");
    }

    public static void setAndroidlist5(Context appContext, String tokenandroid) {
        getEditor(appContext).putString("pref_Androidlist5", tokenandroid).commit();
    }

    public static String getTokenList6(Context appContext) {
        return getPrefs(appContext).getString("pref_tokenlist6", "-");
    }

    public static void setTokenlist6(Context appContext, String listtoken) {
        getEditor(appContext).putString("pref_tokenlist6", listtoken).commit();
    }

    public static String getAndroidList6(Context appContext) {
        return getPrefs(appContext).getString("pref_Androidlist6", "-");
    }

    public static void setAndroidlist6(Context appContext, String tokenandroid) {
        getEditor(appContext).putString("pref_Androidlist6", tokenandroid).commit();
    }

    public static String getTokenList7(Context appContext) {
        return getPrefs(appContext).getString("pref_tokenlist7", "-");
    }

    public static void setTokenlist7(Context appContext, String listtoken) {
        getEditor(appContext).putString("pref_tokenlist7", listtoken).commit();
    }

    public static String getAndroidList7(Context appContext) {
        return getPrefs(appContext).getString("pref_Androidlist7", "-");
    }

    public static void setAndroidlist7(Context appContext, String tokenandroid) {
        getEditor(appContext).putString("pref_Androidlist7", tokenandroid).commit();
    }

    public static String getTokenList8(Context appContext) {
        return getPrefs(appContext).getString("pref_tokenlist8", "-");
    }

    public static void setTokenlist8(Context appContext, String listtoken) {
        getEditor(appContext).putString("pref_tokenlist8", listtoken).commit();
    }

    public static String getAndroidList8(Context appContext) {
        return getPrefs(appContext).getString("pref_Androidlist8", "-");
    }

    public static void setAndroidlist8(Context appContext, String tokenandroid) {
        getEditor(appContext).putString("pref_Androidlist8", tokenandroid).commit();
    }

    public static String getTokenList9(Context appContext) {
        return getPrefs(appContext).getString("pref_tokenlist9", "-");
    }

    public static void setTokenlist9(Context appContext, String listtoken) {
        getEditor(appContext).putString("pref_tokenlist9", listtoken).commit();
    }

    public static String getAndroidList9(Context appContext) {
        return getPrefs(appContext).getString("pref_Androidlist9", "-");
    }

    public static void setAndroidlist9(Context appContext, String tokenandroid) {
        getEditor(appContext).putString("pref_Androidlist9", tokenandroid).commit();
    }

    /**
     * There is no index-based accessor: a loop over slots must call each method by name, e.g. slot
     * 10 through getTokenList10 and getAndroidList10.
     */
    public static String getTokenList10(Context appContext) {
        return getPrefs(appContext).getString("pref_tokenlist10", "-");
    }

    public static void setTokenlist10(Context appContext, String listtoken) {
        getEditor(appContext).putString("pref_tokenlist10", listtoken).commit();
    }

    public static String getAndroidList10(Context appContext) {
        return getPrefs(appContext).getString("pref_Androidlist10", "-");
    }

    public static void setAndroidlist10(Context appContext, String tokenandroid) {
        getEditor(appContext).putString("pref_Androidlist10", tokenandroid).commit();
    }

    public static String getTokenList11(Context appContext) {
        return getPrefs(appContext).getString("pref_tokenlist11", "-");
    }

    public static void setTokenlist11(Context appContext, String listtoken) {
        getEditor(appContext).putString("pref_tokenlist11", listtoken).commit();
    }

    public static String getAndroidList11(Context appContext) {
        return getPrefs(appContext).getString("pref_Androidlist11", "-");
    }

    public static void setAndroidlist11(Context appContext, String tokenandroid) {

        // Slot 11 is the last; a further slot needs its own pair of keys and four methods.
        getEditor(appContext).putString("pref_Androidlist11", tokenandroid).commit();
    }

    public static String getSiotName00(Context appContext) {
        // Name defaults are a fixed label ending in the two key digits joined by a dot, e.g.
        // getSiotName12 returns one ending in "1.2" until a name is saved.
        return getPrefs(appContext).getString("pref_name_siot00", "SwitchIoT 0.0");
    }

    /**
     * Only eight name keys exist, 00 to 03 and 10 to 13, against twelve single-numbered state
     * keys.
     */
    public static void setSiotName00(Context appContext, String name) {
        getEditor(appContext).putString("pref_name_siot00", name).commit();
    }

    public static String getSiotName01(Context appContext) {
        return getPrefs(appContext).getString("pref_name_siot01", "SwitchIoT 0.1");
    }

    public static void setSiotName01(Context appContext, String name) {
        getEditor(appContext).putString("pref_name_siot01", name).commit();
    }

    public static String getSiotName02(Context appContext) {
        return getPrefs(appContext).getString("pref_name_siot02", "SwitchIoT 0.2");
    }

    public static void setSiotName02(Context appContext, String name) {
        getEditor(appContext).putString("pref_name_siot02", name).commit();
    }

    public static String getSiotName03(Context appContext) {
        return getPrefs(appContext).getString("pref_name_siot03", "SwitchIoT 0.3");
    }

    public static void setSiotName03(Context appContext, String name) {
        getEditor(appContext).putString("pref_name_siot03", name).commit();
    }

    /**
     * The numbering jumps from 03 to 10 here; there are no name keys 04 to 09.
     */
    public static String getSiotName10(Context appContext) {
        return getPrefs(appContext).getString("pref_name_siot10", "SwitchIoT 1.0");
    }

    public static void setSiotName10(Context appContext, String name) {
        getEditor(appContext).putString("pref_name_siot10", name).commit();
    }

    public static String getSiotName11(Context appContext) {
        return getPrefs(appContext).getString("pref_name_siot11", "SwitchIoT 1.1");
    }

    public static void setSiotName11(Context appContext, String name) {
        getEditor(appContext).putString("pref_name_siot11", name).commit();
    }

    public static String getSiotName12(Context appContext) {
        return getPrefs(appContext).getString("pref_name_siot12", "SwitchIoT 1.2");
    }

    public static void setSiotName12(Context appContext, String name) {
        getEditor(appContext).putString("pref_name_siot12", name).commit();
    }

    public static String getSiotName13(Context appContext) {
        return getPrefs(appContext).getString("pref_name_siot13", "SwitchIoT 1.3");
    }

    public static void setSiotName13(Context appContext, String name) {
        getEditor(appContext).putString("pref_name_siot13", name).commit();
    }

    public static boolean getSiotState0(Context appContext) {
        // Every state key defaults to false, so a state never saved reads false.
        return getPrefs(appContext).getBoolean("pref_state_siot0", false);
    }

    public static void setSiotState0(Context appContext, boolean state) {
        // Each state setter commits on its own, so updating several states means one storage write
        // per call.
        getEditor(appContext).putBoolean("pref_state_siot0", state).commit();
    }

    public static boolean getSiotState1(Context appContext) {
        return getPrefs(appContext).getBoolean("pref_state_siot1", false);
    }

    public static void setSiotState1(Context appContext, boolean state) {
        getEditor(appContext).putBoolean("pref_state_siot1", state).commit();
    }

    public static boolean getSiotState2(Context appContext) {
        return getPrefs(appContext).getBoolean("pref_state_siot2", false);
    }

    public static void setSiotState2(Context appContext, boolean state) {
        getEditor(appContext).putBoolean("pref_state_siot2", state).commit();
    }

    public static boolean getSiotState3(Context appContext) {
        return getPrefs(appContext).getBoolean("pref_state_siot3", false);
    }

    public static void setSiotState3(Context appContext, boolean state) {
        getEditor(appContext).putBoolean("pref_state_siot3", state).commit();
    }

    public static boolean getSiotState4(Context appContext) {
        return getPrefs(appContext).getBoolean("pref_state_siot4", false);
    }

    public static void setSiotState4(Context appContext, boolean state) {
        getEditor(appContext).putBoolean("pref_state_siot4", state).commit();
    }

    public static boolean getSiotState5(Context appContext) {
        return getPrefs(appContext).getBoolean("pref_state_siot5", false);
    }

    public static void setSiotState5(Context appContext, boolean state) {
        getEditor(appContext).putBoolean("pref_state_siot5", state).commit();
    }

    public static boolean getSiotState6(Context appContext) {
        return getPrefs(appContext).getBoolean("pref_state_siot6", false);
    }

    public static void setSiotState6(Context appContext, boolean state) {
        getEditor(appContext).putBoolean("pref_state_siot6", state).commit();
    }

    public static boolean getSiotState7(Context appContext) {
        return getPrefs(appContext).getBoolean("pref_state_siot7", false);
    }

    public static void setSiotState7(Context appContext, boolean state) {
        getEditor(appContext).putBoolean("pref_state_siot7", state).commit();
    }

    public static boolean getSiotState8(Context appContext) {
        return getPrefs(appContext).getBoolean("pref_state_siot8", false);
    }

    public static void setSiotState8(Context appContext, boolean state) {
        getEditor(appContext).putBoolean("pref_state_siot8", state).commit();
    }

    public static boolean getSiotState9(Context appContext) {
        return getPrefs(appContext).getBoolean("pref_state_siot9", false);
    }

    public static void setSiotState9(Context appContext, boolean state) {
        getEditor(appContext).putBoolean("pref_state_siot9", state).commit();
    }

    public static boolean getSiotState10(Context appContext) {
        // State keys count straight from 0 to 11, so pref_state_siot10 is the eleventh state and
        // does not follow the two-digit pattern of pref_name_siot10.
        return getPrefs(appContext).getBoolean("pref_state_siot10", false);
    }

    public static void setSiotState10(Context appContext, boolean state) {
        getEditor(appContext).putBoolean("pref_state_siot10", state).commit();
    }

    public static boolean getSiotState11(Context appContext) {
        return getPrefs(appContext).getBoolean("pref_state_siot11", false);
    }

    public static void setSiotState11(Context appContext, boolean state) {
        getEditor(appContext).putBoolean("pref_state_siot11", state).commit();
    }

    // Preset board
    public static String getPreset(Context appContext) {
        // Returns a fixed board label when no preset has been saved.
        return getPrefs(appContext).getString("preset_pin", "ESP-01");
    }

    public static void setPreset(Context appContext, String preset) {
        getEditor(appContext).putString("preset_pin", preset).commit();
    }

    // Board Relay GPIO
    public static int getCustomRelPin(Context appContext) {
        // Defaults of 0, 1 and 2 for the relay, LED and button keys keep an unset board from
        // giving two roles the same pin.
        return getPrefs(appContext).getInt("custom_rel_pin", 0);
    }

    public static void setCustomRelPin(Context appContext, int pin) {
        // Any int is kept as given; no range check is made.
        getEditor(appContext).putInt("custom_rel_pin", pin).commit();
    }

    // Board LED GPIO
    public static int getCustomLedPin(Context appContext) {
        return getPrefs(appContext).getInt("custom_led_pin", 1);
    }

    public static void setCustomLedPin(Context appContext, int led) {
        getEditor(appContext).putInt("custom_led_pin", led).commit();
    }

    // Board Button GPIO
    public static int getCustomButPin(Context appContext) {
        return getPrefs(appContext).getInt("custom_but_pin", 2);
    }

    public static void setCustomButPin(Context appContext, int but) {
        getEditor(appContext).putInt("custom_but_pin", but).commit();
    }

    // Board Relay Type
    public static boolean getCustomRelMod(Context appContext) {
        // The relay mode flag defaults to false while the LED mode flag defaults to true.
        return getPrefs(appContext).getBoolean("custom_rel_mod", false);
    }

    public static void setCustomRelMod(Context appContext, boolean relmod) {
        getEditor(appContext).putBoolean("custom_rel_mod", relmod).commit();
    }

    // Board Led Type
    public static boolean getCustomLedMod(Context appContext) {
        return getPrefs(appContext).getBoolean("custom_led_mod", true);
    }

    public static void setCustomLedMod(Context appContext, boolean ledmod) {
        getEditor(appContext).putBoolean("custom_led_mod", ledmod).commit();
    }

    // Reset Mode
    public static String getResetMethod(Context context) {
        return resetMethod(context);
    }

    private static String resetMethod(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String nodemcuMethod = context.getString(R.string.pref_resetmethod_nodemcu);
        // Both key and default are string resources rather than literals, so any screen using the
        // same resource shares this key; the default applies only while the key is absent.
        return sharedPrefs.getString(context.getString(R.string.pref_resetmethod), nodemcuMethod);
    }

    public static String getSSID(Context appContext) {
        // ssidManual is a different key from pref_set_ssid read by getSsidName; writing one does
        // not change the other.
        return getPrefs(appContext).getString("ssidManual", "");
    }

    public static void setSSID(Context appContext, String ssid) {
        getEditor(appContext).putString("ssidManual", ssid).commit();
    }

    public static void setHomeFolder(Context appContext, String homefolder) {
        getEditor(appContext).putString("pref_set_homefolder", homefolder).commit();
    }

    public static String getSsidName(Context appContext) {
        // Defaults to an empty string, as do the welcome SSID and password keys below.
        return getPrefs(appContext).getString("pref_set_ssid", "");
    }

    public static void setSsidName(Context appContext, String ssid_name) {
        getEditor(appContext).putString("pref_set_ssid", ssid_name).commit();
    }

    public static String getSsidWel(Context appContext) {
        return getPrefs(appContext).getString("pref_set_ssid_welcome", "");
    }

    public static void setSsidWel(Context appContext, String ssid_welcome) {
        getEditor(appContext).putString("pref_set_ssid_welcome", ssid_welcome).commit();
    }

    public static String getPassWel(Context appContext) {
        return getPrefs(appContext).getString("pref_set_password_welcome", "");
    }

    public static void setPassWel(Context appContext, String pass_welcome) {
        getEditor(appContext).putString("pref_set_password_welcome", pass_welcome).commit();
    }

    public static String getIpManual(Context appContext) {
        return getPrefs(appContext).getString("pref_ipmanual", "0.0.0.0");
    }

    public static void setIpManual(Context appContext, String ip) {
        // The string is written as is; nothing checks that it is a valid address.
        getEditor(appContext).putString("pref_ipmanual", ip).commit();
    }

    public static String getSsidPassword(Context appContext) {
        return getPrefs(appContext).getString("pref_set_password", "");
    }

    public static String getTokn(Context appContext) {
        return getPrefs(appContext).getString("pref_set_blynk_auth", "");
    }

    public static String getUploadVia(Context appContext) {
        // Defaults to "USB" until another upload route is saved.
        return getPrefs(appContext).getString("pref_uploadvia", "USB");
    }

    public static void setUploadVia(Context appContext, String uploadvia) {
        getEditor(appContext).putString("pref_uploadvia", uploadvia).commit();
    }

    public static String getIpDevice(Context appContext) {
        return getPrefs(appContext).getString("pref_scan_device", "0.0.0.0");
    }

    public static String getMacorIP(Context appContext) {
        // Unlike the address keys, pref_mac_ip defaults to an empty string.
        return getPrefs(appContext).getString("pref_mac_ip", "");
    }

    public static void setMacorIP(Context appContext, String ip) {
        getEditor(appContext).putString("pref_mac_ip", ip).commit();
    }

    public static String getIpAddress(Context appContext) {
        return getPrefs(appContext).getString("pref_ipAddress", "0.0.0.0");
    }

    public static void setIpAddress(Context appContext, String ip) {
        getEditor(appContext).putString("pref_ipAddress", ip).commit();
    }

    public static String getMac(Context appContext) {
        // Returns a fixed placeholder string when nothing is stored, so a non-empty result alone
        // does not show that a value was saved.
        return getPrefs(appContext).getString("pref_mac", "em-1234");
    }

    public static void setMac(Context appContext, String mac) {
        getEditor(appContext).putString("pref_mac", mac).commit();
    }

    public static boolean getFirstRun(Context appContext) {
        // Defaults to true, so every read reports a first run until setFirstRun(false) has been
        // committed; it reads the same store as getPrefs.
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("pref_firstrun", true);


    }

    public static void setFirstRun(Context appContext, boolean firstrun) {
        getEditor(appContext).putBoolean("pref_firstrun", firstrun).commit();
    }

    public static String getFingerPrint(Context appContext) {
        // Returns a fixed built-in string while no fingerprint is stored; a saved value replaces
        // it whole.
        return getPrefs(appContext).getString("fingerprint", "07 51 44 21 6D 91 C0 3A 7F 4F E3 CE 34 54 20 E7 D4 F9 15 E0");
    }

    /**
     * Any string is stored as given.
     */
    public static void setFingerPrint(Context appContext, String fingerprint) {
        getEditor(appContext).putString("fingerprint", fingerprint).commit();
    }

    public static int getInterstitialAdCount(Context appContext) {
        // Reads the same default store as getPrefs, just without going through that helper;
        // defaults to 0.
        return PreferenceManager.getDefaultSharedPreferences(appContext).getInt("interstitialad_count", 0);


    }

    public static void setInterstitialAdCount(Context appContext, int count) {
        // Unlike the other setters this uses apply: memory is updated at once, so a following
        // getInterstitialAdCount sees the new count, while the disk write happens in the
        // background and reports no result.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putInt("interstitialad_count", count).apply();
    }

    public static boolean getVibFeed(Context appContext) {
        // Vibration feedback defaults to true, sound feedback to false.
        return getPrefs(appContext).getBoolean("pref_vib_feedback", true);
    }

    public static void setVibFeed(Context appContext, boolean vibfeed) {
        // Commits at once, unlike the ad counter, so the choice is on disk before this returns.
        getEditor(appContext).putBoolean("pref_vib_feedback", vibfeed).commit();
    }

    public static boolean getSoundFeed(Context appContext) {
        return getPrefs(appContext).getBoolean("pref_sound_feedback", false);
    }

    public static void setSoundFeed(Context appContext, boolean soundfeed) {
        getEditor(appContext).putBoolean("pref_sound_feedback", soundfeed).commit();
    }

    public static boolean getReadyToPurchase(Context appContext) {
        // Defaults to true when no value is stored.
        return getPrefs(appContext).getBoolean("ready_to_purchase", true);
    }

    public static void setReadyToPurchase(Context appContext, boolean iab) {
        // Like the other committing setters, this blocks the calling thread until the write
        // finishes.
        getEditor(appContext).putBoolean("ready_to_purchase", iab).commit();
    }
}
