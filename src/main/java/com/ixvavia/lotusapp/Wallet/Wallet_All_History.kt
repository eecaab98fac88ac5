/*
 * A fragment that lists all of the user's wallet transactions in a RecyclerView. Each view
 * creation starts a new, empty list and sends one asynchronous walletHistory request with the
 * stored keys. On a success reply, each element of the data array becomes a HistoryModel, and a
 * new AllHistoryAdapter is attached over that same list. The request and its callback share only
 * the list field and the RecyclerView, so onCreateView must set both before the reply is handled.
 */
package com.ixvavia.lotusapp.Wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.ixvavia.lotusapp.R
import com.ixvavia.lotusapp.Utils.ApiPlaceHolder
import com.ixvavia.lotusapp.Utils.SharedPrefUtils
import com.ixvavia.lotusapp.Wallet.Adapter.AllHistoryAdapter
import com.ixvavia.lotusapp.Wallet.Model.HistoryModel

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Wallet_All_History : Fragment() {
    private lateinit var allrv: RecyclerView

    private lateinit var allHistoryAdapter: AllHistoryAdapter
    /**
     * The callback clears and refills this instance, and the adapter is handed this same object,
     * not a copy made here.
     */
    private lateinit var historylist: ArrayList<HistoryModel>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                     savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_wallet__all__history, container, false)
        allrv = view.findViewById(R.id.allrv)
        // This must be set before AllHistoryList runs, because its callback calls clear on this
        // field.
        this.historylist = ArrayList()
        // This runs on every view creation, so returning to the fragment fetches the history
        // again.
        AllHistoryList()
        return view
    }
    /**
     * Fetches the wallet history and rebuilds the list. A non-200 code or a non-success status
     * leaves the list as it was, with no message shown; a network failure or a parse error also
     * shows a toast.
     */
    fun AllHistoryList() {
        // requireContext throws IllegalStateException when the fragment is not attached. Here it
        // is reached from onCreateView, when it is attached.
        val retrofit =
            Retrofit.Builder()
                .baseUrl(
                    SharedPrefUtils.getBaseUrl(
                        requireContext()
                    ) + "/appapi/api/"
                )
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val retrofitAPI = retrofit.create(
            ApiPlaceHolder::class.java
        )
        val jsonObject: JsonObject
        jsonObject = JsonObject()
        jsonObject.addProperty(
            "apikey",
            SharedPrefUtils.getApikey(requireContext())
        )
        jsonObject.addProperty(
            "appkey",
            SharedPrefUtils.getAppKey(requireContext())
        )
        jsonObject.addProperty(
            "mid",
            SharedPrefUtils.getMid(requireContext())
        )
        jsonObject.addProperty(
            "userid",
            SharedPrefUtils.getUserid(requireContext())
        )
        val call: Call<ResponseBody> = retrofitAPI.walletHistory(jsonObject)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            val json = JSONObject(response.body()!!.string())
                            if (json.getString("status") == "success") {
                                val mainjsonArray =
                                    json.getJSONArray("data")
                                // The clear happens inside the try. If a later row lacks any of
                                // the eight keys, getString throws after the list is already
                                // emptied and partly refilled, and control jumps to the "Catch"
                                // toast without attaching a new adapter.
                                historylist.clear()
                                for (i in 0 until mainjsonArray.length()) {
                                    val jsonObject = mainjsonArray.getJSONObject(i)
                                    // Each field is read as text and stored as a String. For
                                    // example, a row with id 7 and amount 250 gives "7" and "250"
                                    // to the model.
                                    val wallet_id = "" + jsonObject.getString("id")
                                    val wallet_amount = "" + jsonObject.getString("amount")
                                    val wallet_type = "" + jsonObject.getString("trxn_type")
                                    val wallet_status = "" + jsonObject.getString("trxn_status")
                                    val wallet_note = "" + jsonObject.getString("trxn_note")
                                    val txn_ref = "" + jsonObject.getString("txn_ref")
                                    val date = "" + jsonObject.getString("bid_date")
                                    val time = "" + jsonObject.getString("bid_time")
                                    // Arguments go in the order id, amount, type, status, note,
                                    // reference, date, time, and the model's constructor must take
                                    // them in that order.
                                    historylist.add(HistoryModel(wallet_id, wallet_amount, wallet_type , wallet_status, wallet_note,txn_ref,date,time))
                                }
                                // The list's own context still serves if the fragment is no
                                // longer attached when the response arrives. A new adapter is
                                // attached on each load instead of updating the old one.
                                allrv.layoutManager = LinearLayoutManager(allrv.context)
                                allHistoryAdapter = AllHistoryAdapter(historylist)
                                allrv.adapter = allHistoryAdapter
                            }
                        } catch (e: JSONException) {
                            // Uses the list's context, so the toast does not depend on
                            // requireContext inside the callback.
                            Toast.makeText(allrv.context, "Catch", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            // On a network failure the list stays as it was, empty on the first load.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(allrv.context, "Fail", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
