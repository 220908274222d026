/*
 * Keeps the signed-in account and token in the default shared preferences and mirrors them into
 * SolutionConfig. init copies the stored values into SolutionConfig, so it must run before
 * anything reads them there. Each setter writes the preference first and then updates
 * SolutionConfig, so both copies agree once it returns.
 */
package com.velverio.emei;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velverio.map.solution.SolutionConfig;

public class JCAccount
{
    private final static String PREFERENCE_KEY_ACCOUNT = "_acount";
    private final static String PREFERENCE_KEY_TOKEN = "_token";
    
    public static void init(Context ctx)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A key that was never saved yields null, and that null is passed straight on to
        // SolutionConfig.
        String account = sp.getString(PREFERENCE_KEY_ACCOUNT, null);
        String token = sp.getString(PREFERENCE_KEY_TOKEN, null);
        SolutionConfig.setAccount(account);
        SolutionConfig.setToken(token);
    }
    
    public static void setAccount(Context ctx, String account)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // commit() writes synchronously on the calling thread, and its success result is ignored.
        sp.edit().putString(PREFERENCE_KEY_ACCOUNT, account).commit();
        
        SolutionConfig.setAccount(account);
    }
    
    public static void setToken(Context ctx, String token)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        sp.edit().putString(PREFERENCE_KEY_TOKEN, token).commit();
        
        SolutionConfig.setToken(token);
    }
}
