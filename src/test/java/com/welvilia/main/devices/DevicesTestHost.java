package com.welvilia.main.devices;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import java.lang.reflect.Field;

import app.network.RequestSender;

/**
 * The host side of the device list's tests: no request leaves the test (the country lookup that
 * the roster starts with stays queued, unsent).
 */
final class DevicesTestHost {

    static void keepRequestsHere() throws Exception {
        Field queue = RequestSender.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(null, new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        }));
    }
}
