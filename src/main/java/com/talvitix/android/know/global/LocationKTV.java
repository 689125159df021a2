/*
 * Both GetNameKTV overloads start a background task with the same steps: check reachability with a
 * plain TCP connect to a host and port taken from string resources, post a query to the web
 * service, and pass the reply to parseJson, which writes the preferences and returns the name. The
 * task's onPostExecute then uses the Act string to pick the row and text view to update:
 * "MainActivity" selects the settings-position views, and any other value selects the city views.
 * An empty string is the shared "not found" result for an unreachable host, a failed request, bad
 * JSON or a non-ok status, and it hides the row. Both tasks share the view fields and reassign
 * them on every result.
 */
package com.talvitix.android.know.global;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.android.know.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the KTV place name from the web service, either by serial key or by coordinates. It
 * stores the name and coordinates under "nameKTV", "latitude" and "longitude" in the "talvitix"
 * preferences, and shows the name in the calling screen.
 */
public class LocationKTV {

    /**
     * Replaced on each getJSONFromUrl call and shut down in its finally block, so it holds no open
     * connection between requests.
     */
    DefaultHttpClient httpClient;
    /**
     * Reassigned in each task's onPostExecute to the row and text view chosen by Act; they hold
     * nothing until the first result arrives.
     */
    LinearLayout LayoutlocationKTV;
    TextView locationKTV;

    SharedPreferences talvitix;
    SharedPreferences.Editor talvitix_storage;
    private Activity context;

    public LocationKTV(Activity context){
        this.context = context;
        talvitix = context.getSharedPreferences("talvitix", Activity.MODE_PRIVATE);
    }

    /**
     * Returns at once; the name reaches the screen later, in the task's onPostExecute.
     */
    public void GetNameKTV(String SN, String Act) {

        SearchKTVName SearchKTVName = new SearchKTVName(SN,Act);
        SearchKTVName.execute();

    }

    /**
     * The coordinates are passed as strings and go into the query exactly as given.
     */
    public void GetNameKTV(String latitude, String longitude, String Act) {

        SearchKTVNameLongitudeAndLatitude SearchKTVNameLongitudeAndLatitude = new SearchKTVNameLongitudeAndLatitude(latitude,longitude,Act);
        SearchKTVNameLongitudeAndLatitude.execute();

    }

    /**
     * Returns true only if a TCP connection to host on the port from
     * R.string.port_ip_ping_internet succeeds within 5000 ms. A port string that is not a number
     * throws NumberFormatException, which the RuntimeException catch turns into false. It blocks,
     * and it is only called from doInBackground.
     */
    public boolean hasServerConnection(String host){
        boolean connStatus = false;
        try{
            connStatus = isHostReachable(host, Integer.valueOf(context.getString(R.string.port_ip_ping_internet)),5000);
            System.out.println("Sending Ping Request to " + host + " Status " + connStatus);
            if (connStatus) {
                System.out.println("Status : Host is reachable");
            } else {
                System.out.println("Status : Host is not reachable");
            }
        }catch(NullPointerException e){
            e.printStackTrace();
        }catch (RuntimeException e) {
            e.printStackTrace();
        }
        return connStatus;
    }

    /**
     * Reachability here means a completed TCP connect, not an ICMP ping; any IOException,
     * including a timeout after timeOutMillis, yields false.
     */
    public static boolean isHostReachable(String host, int openPort, int timeOutMillis) {
        boolean reachable = false;
        try {
            Socket soc = new Socket();
            soc.connect(new InetSocketAddress(host, openPort), timeOutMillis);
            if (soc.isConnected()) {
                reachable = true;
                soc.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return reachable;
    }

    /**
     * Sends an HTTP POST with no body to url and parses the whole reply as one JSON object. It
     * returns null when the request fails or the reply is empty or not JSON. A toast appears only
     * for runtime errors during parsing other than NullPointerException.
     */
    public JSONObject getJSONFromUrl(String url) {
        InputStream is = null;
        String result = null;
        JSONObject jArray = null;
        // Download JSON data from URL
        try {
            httpClient = new DefaultHttpClient();
            // The connect and the read each time out after 5000 ms.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            HttpPost httpPost = new HttpPost(url);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

            // The service sends its JSON as UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"), 8);
            // Lines are joined again with "\n", so the text matches the reply apart from its line
            // endings.
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch(NullPointerException e){
            e.printStackTrace();
        }catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs after both success and failure of the request and releases the client's
            // connections.
            httpClient.getConnectionManager().shutdown();
        }

        // If the download failed, result is still null, so parsing ends in one of the catches
        // below and jArray stays null.
        try {
            jArray = new JSONObject(result);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }catch(NullPointerException e){
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();

            // getJSONFromUrl runs on the background thread, so the toast is posted to the UI
            // thread.
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, context.getString(R.string.get_data_from_server_failed), Toast.LENGTH_LONG).show();
                }

            });

        }

        return jArray;
    }

    /**
     * Returns "" when object is null, when status is not "ok" in any letter case, or when data is
     * empty. Each entry overwrites nameKTV and the three preference keys. With two entries, the
     * second entry's name and coordinates are the ones stored and returned.
     */
    public String parseJson(JSONObject object) {

        // creating JSONObject from JSONArray
        JSONObject object1;
        String nameKTV="";
        try {
            if (object==null){
                System.out.println("JSON 1");
            }else{
                String status = object.getString("status");

                if(status.equalsIgnoreCase("ok")){
                    JSONArray jsonArr = object.getJSONArray("data");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        object1 = jsonArr.getJSONObject(i);
                        nameKTV = object1.getString("nama_client");
                        String latitude = object1.getString("latitude");
                        String longitude = object1.getString("longitude");

                        // commit() writes before returning; parseJson is only called from
                        // doInBackground, off the UI thread.
                        talvitix_storage = talvitix.edit();
                        talvitix_storage.putString("nameKTV", nameKTV);
                        talvitix_storage.putString("latitude", latitude);
                        talvitix_storage.putString("longitude", longitude);
                        talvitix_storage.commit();

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(NullPointerException e){
            e.printStackTrace();
        }catch (RuntimeException e) {
            e.printStackTrace();
        }

        return nameKTV;

    }

    /**
     * Resolves the place name for a coordinate pair; the result is "" if the host check fails or
     * parsing yields nothing.
     */
    private class SearchKTVNameLongitudeAndLatitude extends AsyncTask<String, Integer, String> {

        String lon="",lat="";
        String Act = "";
        public SearchKTVNameLongitudeAndLatitude(String lat,String lon, String Act){
            this.lat = lat;
            this.lon = lon;
            this.Act = Act;
        }

        @Override
        protected String doInBackground(String... urls) {

            System.out.println("Location Found with GPS");

            boolean hasServerConnection_ = hasServerConnection(context.getString(R.string.ip_ping_internet));
            String nameKTV ="";

            if (hasServerConnection_) {

                // lat and lon are appended to the query as given.
                String url = context.getString(R.string.webservice_server_know)+"/service.php?command=getNameKTVLatLon&lat="+lat+"&lon="+lon+"";

                try {
                    JSONObject json = getJSONFromUrl(url);
                    nameKTV = parseJson(json);
                }catch(NullPointerException e){
                    e.printStackTrace();
                }catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            return nameKTV;
        }

        @Override
        protected void onPostExecute(final String result) {

            // onPostExecute already runs on the UI thread, so runOnUiThread executes this Runnable
            // immediately.
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try{
                        // On MainActivity an empty result removes the settings row with GONE. On
                        // other screens it makes the city row INVISIBLE, which keeps the row's
                        // space in the layout.
                        if(Act.equals("MainActivity")){
                            LayoutlocationKTV = (LinearLayout) context.findViewById(R.id.setting_positon_ll);
                            locationKTV = (TextView) context.findViewById(R.id.setting_mypositon_tv);

                            if(result.equals("") ){
                                LayoutlocationKTV.setVisibility(View.GONE);
                            }
                            else {
                                LayoutlocationKTV.setVisibility(View.VISIBLE);
                            }
                        }
                        else{
                            LayoutlocationKTV = (LinearLayout) context.findViewById(R.id.dw_city);
                            locationKTV = (TextView) context.findViewById(R.id.user_persongage_city);

                            if(result.equals("") ){
                                LayoutlocationKTV.setVisibility(View.INVISIBLE);
                            }
                            else {
                                LayoutlocationKTV.setVisibility(View.VISIBLE);
                            }
                        }

                        // Set even for an empty result, which clears any earlier name.
                        locationKTV.setText(result);

                    }catch(NullPointerException e){
                        e.printStackTrace();
                    }catch (RuntimeException e) {
                        e.printStackTrace();
                    }

                }

            });

        }
    }

    /**
     * Resolves the place name by serial key. The flow matches the coordinate task, except that it
     * uses GONE on every screen and shows a toast with the found name.
     */
    private class SearchKTVName extends AsyncTask<String, Integer, String> {

        String key="";
        String Act = "";
        public SearchKTVName(String key,String Act){
            this.key = key;
            this.Act = Act;
        }

        @Override
        protected String doInBackground(String... urls) {

            System.out.println("Location Found with key SN KTV");

            boolean hasServerConnection_ = hasServerConnection(context.getString(R.string.ip_ping_internet));
            String nameKTV ="";

            if (hasServerConnection_) {

                // The key is appended to the query as given.
                String url = context.getString(R.string.webservice_server_know)+"/service.php?command=getNameKTV&key="+key+"";

                try {
                    JSONObject json = getJSONFromUrl(url);
                    nameKTV = parseJson(json);
                }catch(NullPointerException e){
                    e.printStackTrace();
                }catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            return nameKTV;
        }

        @Override
        protected void onPostExecute(final String result) {

            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try{

                        if(Act.equals("MainActivity")){
                            LayoutlocationKTV = (LinearLayout) context.findViewById(R.id.setting_positon_ll);
                            locationKTV = (TextView) context.findViewById(R.id.setting_mypositon_tv);
                        }
                        else{
                            LayoutlocationKTV = (LinearLayout) context.findViewById(R.id.dw_city);
                            locationKTV = (TextView) context.findViewById(R.id.user_persongage_city);
                        }

                        if(result.equals("") ){
                            LayoutlocationKTV.setVisibility(View.GONE);
                            System.out.println("Location Not Found");
                        }
                        else {
                            LayoutlocationKTV.setVisibility(View.VISIBLE);
                            // The toast text is the R.string.locationKTV prefix followed directly
                            // by the name.
                            Toast.makeText(context,context.getString(R.string.locationKTV)+result, Toast.LENGTH_LONG).show();
                            System.out.println("Location Found");
                        }

                        locationKTV.setText(result);

                    }catch(NullPointerException e){
                        e.printStackTrace();
                    }catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

            });

        }
    }
}
