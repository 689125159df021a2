package com.talvitix.android.know.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Only stopped by MainActivity; nothing starts it and no server command exists for sending the
 * suspicious MACs, so it does nothing.
 */
public class ServiceSendMacAddrSuspicious extends Service {

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
