/*
 * Boots the application under Robolectric and checks what start-up wires together: the shared
 * MaliciousDataStore, its spam policy controller with the policy database DAOs and preference
 * store, and the message manager's revoke handler on the shared event bus. Only after that wiring
 * is confirmed does it lay and load the bundled policy folder, so the store's cache and
 * target-device flag show the bundled content.
 */
package com.samsung.aasaservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import aasa.policy.MaliciousDataStore;
import analytics.core.DatabaseUtils;
import com.samsung.aasaservice.policy.database.SpamMessagePolicyDatabase;
import event.RevokeMessageEvent;
import mmd.MaliciousMessageManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import singleton.SharedInstance;

@RunWith(RobolectricTestRunner.class)
public class AppBootTest {
    @After
    public void tearDown() throws Exception {
        // Runs after each test so the shared singletons, preferences and policy files do not carry
        // over into the next test.
        TestHost.reset();
    }

    @Test
    public void startUpWiresStoreControllerAndMessageManager() throws Exception {
        assertTrue(TestHost.app() instanceof AASAApplication);
        MaliciousDataStore store = DatabaseUtils.getHelper();
        assertNotNull(store.scpmManager);
        // assertSame rather than assertEquals: the controller must hold the very cache object the
        // store exposes, so a load seen through one reference is seen through the other.
        assertSame(store.policyCache, store.spamPolicyController.spamNumberPolicy);
        SpamMessagePolicyDatabase database = SpamMessagePolicyDatabase.getInstance(TestHost.app());
        assertSame(database.getSpamNumberDao(), store.spamPolicyController.spamNumberDao);
        assertSame(database.getAllowKeywordDao(), store.spamPolicyController.allowKeywordDao);
        assertNotNull(store.spamPolicyController.prefStore);
        assertNotNull(MaliciousMessageManager.instance.revokeHandler);
        // both listen on the bus: the manager's revoke handler is what a RevokeMessageEvent reaches
        assertEquals(1, SharedInstance.getInstance().registry.subscribers.get(RevokeMessageEvent.class).size());
        TestHost.device(false);
        TestHost.layPolicy(TestHost.BUNDLED);
        TestHost.loadPolicy();
        // fetchCount returns the loaded list's VERSION value, not an entry count, so this is the
        // bundled folder's version.
        assertEquals(20261201, store.policyCache.fetchCount());
        assertTrue(store.targetDevice);
    }
}
