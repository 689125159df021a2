/*
 * Downloads a MAC-address whitelist from the web service with Volley and replaces the local
 * database entries with it. The static statusDownloadFinish flag is cleared when a request starts
 * and set once the response or error is handled, so other code can poll it for completion. On a
 * response the stored addresses are deleted, then each "mac_addr" in the "data_whitelist" array is
 * inserted under the type "whitelist".
 */
package com.talvitix.android.know.global;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.talvitix.android.know.R;
import com.talvitix.android.know.database.persistance.DBAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Download_Mac_Addr {

    public Context context;
    /**
     * Static, so every instance shares it; a second download started before the first finishes
     * resets it to false.
     */
    public static boolean statusDownloadFinish;

    public Download_Mac_Addr(Context context) {
        this.context = context;
    }

    public void getMacAddr_from_server() {

        statusDownloadFinish = false;

        // The base address comes from a string resource and the command is passed as a query
        // parameter.
        String url = context.getString(R.string.webservice_server_know) + "/service.php?command=getList_mac_addr";

        JsonObjectRequest jsArrayRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            DBAdapter.init(context);
                            // Deletion runs before parsing, so a response without "data_whitelist"
                            // still ends with DeleteMac_Addr already called and nothing inserted.
                            DBAdapter.DeleteMac_Addr();

                            JSONArray str = response.getJSONArray("data_whitelist");

                            for (int i = 0; i < str.length(); i++) {
                                JSONObject obj = str.getJSONObject(i);
                                String mac_addr = obj.getString("mac_addr");
                                DBAdapter.InsertMac_Addr("whitelist", mac_addr);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Set after both successful and failed parsing, so it marks the request as
                        // finished, not as successful.
                        statusDownloadFinish = true;

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        statusDownloadFinish = true;
                    }

                });

        // A new request queue is created on each call.
        RequestQueue rQueue = Volley.newRequestQueue(context);
        rQueue.add(jsArrayRequest);

    }

}
