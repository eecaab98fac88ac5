/*
 * Wraps one private SharedPreferences file, "lotusapp", behind a getter and setter per key, all
 * built on get and set. Getters return a non-null string: a missing key yields the given default,
 * which is "" for most keys. Setters write with apply, so a later get in the same process sees the
 * value at once while the disk write finishes in the background.
 */
package com.ixvavia.lotusapp.Utils

import android.content.Context

import com.ixvavia.lotusapp.R

/**
 * The app's stored values, in one preferences file. The base URL, merchant id, support number and
 * withdrawal window fall back to the app settings in res/values until a value is stored.
 */
object SharedPrefUtils {

    /**
     * The ?: default keeps the return type non-null, e.g. getUserid before any setUserid returns
     * "".
     */
    private fun get(context: Context, key: String, default: String = ""): String =
        context.getSharedPreferences("lotusapp", Context.MODE_PRIVATE).getString(key, default) ?: default

    private fun set(context: Context, key: String, value: String) {
        context.getSharedPreferences("lotusapp", Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /**
     * These three have no setter here, so their values come from res/values unless the same key is
     * written elsewhere, as AppRun does for base_url.
     */
    fun getBaseUrl(context: Context) = get(context, "base_url", context.getString(R.string.base_url))
    fun getMid(context: Context) = get(context, "mid", context.getString(R.string.mid))
    fun getWhatsapp(context: Context) = get(context, "whatsapp", context.getString(R.string.whatsapp))

    fun getAppKey(context: Context) = get(context, "appkey")
    fun setAppKey(context: Context, value: String) = set(context, "appkey", value)
    fun getUserid(context: Context) = get(context, "userid")
    fun setUserid(context: Context, value: String) = set(context, "userid", value)
    fun getApikey(context: Context) = get(context, "apikey")
    fun setApikey(context: Context, value: String) = set(context, "apikey", value)
    fun getPhone(context: Context) = get(context, "phone")
    fun setPhone(context: Context, value: String) = set(context, "phone", value)

    fun getOpenTime(context: Context) = get(context, "opentime")
    fun setOpenTime(context: Context, value: String) = set(context, "opentime", value)

    fun getMinDeposite(context: Context) = get(context, "min_deposit")
    fun setMinDeposite(context: Context, value: String) = set(context, "min_deposit", value)
    fun getMaxDeposite(context: Context) = get(context, "max_deposit")
    fun setMaxDeposite(context: Context, value: String) = set(context, "max_deposit", value)

    fun getWithdrawOpenTime(context: Context) =
        get(context, "withdraw_opentime", context.getString(R.string.withdraw_opentime))
    fun setWithdrawOpenTime(context: Context, value: String) = set(context, "withdraw_opentime", value)
    fun getWithdrawCloseTime(context: Context) =
        get(context, "withdraw_closetime", context.getString(R.string.withdraw_closetime))
    fun setWithdrawCloseTime(context: Context, value: String) = set(context, "withdraw_closetime", value)

    /**
     * The getter's name and its key differ: this reads "phone_apptype".
     */
    fun getPhoneWithdrtype(context: Context) = get(context, "phone_apptype")
    fun setPhoneWithdrtype(context: Context, value: String) = set(context, "phone_apptype", value)
    fun getPhoneWithdraw(context: Context) = get(context, "phone_withdraw")
    fun setPhoneWithdraw(context: Context, value: String) = set(context, "phone_withdraw", value)
    fun getUpiId(context: Context) = get(context, "upi_id")
    fun setUpiId(context: Context, value: String) = set(context, "upi_id", value)
    /**
     * Bank details are four separate keys, so setting one leaves the others as they were.
     */
    fun getBankAccountNumber(context: Context) = get(context, "account_number")
    fun setBankAccountNumber(context: Context, value: String) = set(context, "account_number", value)
    fun getBankAccountHolderName(context: Context) = get(context, "account_name")
    fun setBankAccountHolderName(context: Context, value: String) = set(context, "account_name", value)
    fun getBankAccountIFSCCode(context: Context) = get(context, "bank_ifsccode")
    fun setBankAccountIFSCCode(context: Context, value: String) = set(context, "bank_ifsccode", value)
    fun getBankAccountName(context: Context) = get(context, "bank_name")
    fun setBankAccountName(context: Context, value: String) = set(context, "bank_name", value)
}
