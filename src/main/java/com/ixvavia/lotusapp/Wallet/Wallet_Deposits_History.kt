/*
 * A fragment that fills a RecyclerView with wallet rows through DepositeHistoryAdapter. It sends
 * the same walletHistory request, with the same stored keys, as the all-history fragment. It
 * parses every element of data into a HistoryModel the same way, and nothing here filters by
 * trxn_type, so each row reaches the adapter. A view creation makes a fresh list and starts the
 * request, and the callback clears, refills and rebinds that list.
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
import com.ixvavia.lotusapp.Wallet.Adapter.DepositeHistoryAdapter
import com.ixvavia.lotusapp.Wallet.Model.HistoryModel

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Wallet_Deposits_History : Fragment() {
    /**
     * This is the allrv id from this fragment's own layout, fragment_wallet__deposits__history.
     */
    private lateinit var allrv: RecyclerView

    private lateinit var depositeHistoryAdapter: DepositeHistoryAdapter
    /**
     * The callback refills this one list, and DepositeHistoryAdapter receives this same instance.
     */
    private lateinit var historylist: ArrayList<HistoryModel>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                     savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_wallet__deposits__history, container, false)

        allrv = view.findViewById(R.id.allrv)
        // This must come before DepositeHistoryList, because its callback calls clear on this
        // field.
        this.historylist = ArrayList()
        // This runs on each view creation, so coming back to the fragment fetches the rows again.
        DepositeHistoryList()
        return view
    }
    /**
     * Fetches the rows through walletHistory and rebuilds the list. Any non-200 code or
     * non-success status leaves the list unchanged and shows nothing; a network failure or a parse
     * error leaves it unchanged and shows a toast.
     */
    fun DepositeHistoryList() {
        // A new Retrofit client is built on every load from the stored base URL plus
        // "/appapi/api/". requireContext is safe here only because this is reached from
        // onCreateView, while the fragment is attached.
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
                                // The clear happens inside the try. A row missing any of the eight
                                // keys makes getString throw, which leaves the list emptied and
                                // partly refilled, shows the "Catch" toast and skips rebinding the
                                // adapter.
                                historylist.clear()
                                for (i in 0 until mainjsonArray.length()) {
                                    val jsonObject = mainjsonArray.getJSONObject(i)
                                    // Each value is stored as text. For example, id 12 with amount
                                    // 500 becomes "12" and "500" in the model.
                                    val wallet_id = "" + jsonObject.getString("id")
                                    val wallet_amount = "" + jsonObject.getString("amount")
                                    val wallet_type = "" + jsonObject.getString("trxn_type")
                                    val wallet_status = "" + jsonObject.getString("trxn_status")
                                    val wallet_note = "" + jsonObject.getString("trxn_note")
                                    val txn_ref = "" + jsonObject.getString("txn_ref")
                                    val date = "" + jsonObject.getString("bid_date")
                                    val time = "" + jsonObject.getString("bid_time")
                                    // The argument order is id, amount, type, status, note,
                                    // reference, date, time, and the HistoryModel constructor must
                                    // take them in that order.
                                    historylist.add(HistoryModel(wallet_id, wallet_amount, wallet_type , wallet_status, wallet_note,txn_ref,date,time))
                                }
                                // The list's own context still serves if the fragment was
                                // detached before the response arrived. A new adapter replaces the
                                // old one on each load.
                                allrv.layoutManager = LinearLayoutManager(allrv.context)
                                depositeHistoryAdapter = DepositeHistoryAdapter(historylist)
                                allrv.adapter = depositeHistoryAdapter
                            }
                        } catch (e: JSONException) {
                            // Uses the list's context, so no call to requireContext is made inside
                            // the callback.
                            Toast.makeText(allrv.context, "Catch", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            // On a failure the list stays as it was, empty on the first load.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Toast.makeText(allrv.context, "Fail", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
