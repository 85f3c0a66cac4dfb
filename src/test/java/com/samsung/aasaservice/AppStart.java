package com.samsung.aasaservice;

import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start runner (./start.sh, not part of the plain test run): boots the app under Robolectric,
 * lays a policy folder, binds the detector and sends one full scan (transaction 4).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Inputs come as system properties so the start script can pass them; an unset sender or
        // content is an empty string.
        String sender = System.getProperty("start.sender", "");
        String content = System.getProperty("start.content", "");
        // A non-numeric start.safe makes parseInt throw before anything boots.
        int safe = Integer.parseInt(System.getProperty("start.safe", "0"));
        TestHost.device(true);
        TestHost.layPolicy(System.getProperty("start.policy", TestHost.BUNDLED));
        TestHost.loadPolicy();
        IBinder binder = TestHost.bindDetector();
        Object result = TestHost.transact(binder, 4, sender, content, false, safe);
        System.out.println("== ScanResult for sender " + sender + ": " + content);
        System.out.println(result);
        System.out.println("== analytics events (logs_v2)");
        for (String event : TestHost.events()) {
            System.out.println(event);
        }
        // Reset runs only when every step above succeeded.
        TestHost.reset();
    }
}
