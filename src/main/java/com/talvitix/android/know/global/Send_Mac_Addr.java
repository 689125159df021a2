package com.talvitix.android.know.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvitix.android.know.database.persistance.DBAdapter;

/**
 * Keeps the MAC of a machine that failed the licence check in the suspicious-MAC table, together
 * with the KTV place that LocationKTV stored.
 */
public class Send_Mac_Addr {

    public Context context;
    SharedPreferences talvitix;

    public Send_Mac_Addr(Context context) {
        this.context = context;
        talvitix = context.getSharedPreferences("talvitix", 0);
    }

    /** A MAC already in the table is not stored again. */
    public void saveMac_Addr(String mac_addr) {
        DBAdapter.init(context);
        DBAdapter.InsertMac_Addr_Suspicious(mac_addr, talvitix.getString("latitude", ""),
                talvitix.getString("longitude", ""), talvitix.getString("nameKTV", ""));
    }
}
