/*
 * Exercises the policy update paths: app broadcasts (lazy boot, provider update and clear-data,
 * time set, package replaced, update policy), the AASAJobService job, the bundled-policy version
 * check and the block-package list push. broadcast() sends an intent, then idles the main looper
 * and the dispatcher's handler looper, so receivers and the work they post both finish before
 * assertions run. Events subscribes to the shared bus and records policy-updated and revoke events
 * in the order they arrive. Installed and delta policy versions are held in system properties
 * (VERSION, DELTA).
 */
package com.samsung.aasaservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aasa.blist.AsksBlistSyncer;
import aasa.policy.MaliciousDataStore;
import aasa.policy.PolicyValidator;
import analytics.MessageChecker;
import analytics.core.DatabaseUtils;
import android.app.job.JobParameters;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import core.PolicyUpdateDispatcher;
import event.PolicyUpdatedEvent;
import event.RevokeMessageEvent;
import com.google.common.eventbus.Subscribe;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import scpm.PolicyProvider;
import update.PolicyUpdateChecker;

@RunWith(RobolectricTestRunner.class)
public class PolicyUpdateTest {
    private static final String ASKS_ZIP = TestHost.AASA + "/ASKS.zip";
    private static final String VERSION = "security.ASKS.policy_version";
    private static final String DELTA = "security.ASKS.delta_policy_version";
    private static final String SCPM = "com.samsung.android.scpm.policy.";
    private static final String BOOT = "com.samsung.intent.action.LAZY_BOOT_COMPLETE";
    private static final String UPDATE = "com.samsung.aasaservice.action.UPDATE_POLICY";
    private static final String PUSH = "com.samsung.android.sm.security.aasa.ACTION_PUSH_FULL_PACKAGE_LIST";
    private static final String LIST = "com.samsung.android.sm.security.aasa.EXTRA_BUNDLE_PACKAGE_NAME_LIST";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /**
     * Extends MessageChecker to reuse its bus registration; seen records each received event as a
     * string, in arrival order.
     */
    private static final class Events extends MessageChecker {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void updated(PolicyUpdatedEvent event) {
            seen.add("updated:" + event.version);
        }

        @Subscribe
        public void revoked(RevokeMessageEvent event) {
            seen.add("revoke");
        }

        @Override
        public String getLogTag() {
            return "test";
        }
    }

    /**
     * Must be called before the broadcast or job under test, or events published earlier are not
     * recorded.
     */
    private static Events listen() {
        Events events = new Events();
        events.registerEventBusListeners();
        return events;
    }

    private static void broadcast(String action) {
        TestHost.app().sendBroadcast(new Intent(action));
        // The main looper is idled first so the receivers run, then the dispatcher's looper so the
        // work they posted runs too.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(PolicyUpdateDispatcher.getInstance().handler.getLooper()).idle();
    }

    private static SharedPreferences prefs() {
        return TestHost.app().getSharedPreferences("ASKS", 0);
    }

    private static PolicyProvider boot(boolean agent) throws Exception {
        PolicyProvider provider = TestHost.device(agent);
        TestHost.layPolicy(TestHost.BUNDLED);
        TestHost.loadPolicy();
        return provider;
    }

    /**
     * Gives the app's own package the single signature "abcd"; the token tests derive the expected
     * token from the package name and this signature.
     */
    private static void sign() {
        String pkg = TestHost.app().getPackageName();
        shadowOf(TestHost.app().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[] {new Signature("abcd")};
    }

    private void offer(PolicyProvider provider) throws Exception {
        // Offers a file containing "policy-1" as the provider's downloadable policy; an
        // UPDATE.ASKS broadcast copies it to ASKS.zip.
        provider.policyFile = tmp.newFile("ASKS.zip");
        Files.writeString(provider.policyFile.toPath(), "policy-1");
    }

    private static void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(TestHost.app().getPackageManager()).installPackage(info);
    }

    private static List<Intent> pushes() {
        return shadowOf(TestHost.app()).getBroadcastIntents().stream()
                .filter(i -> PUSH.equals(i.getAction())).collect(Collectors.toList());
    }

    /**
     * Builds JobParameters through its declared constructor with the most parameters. It passes
     * false, 0 or 0L for primitives and null for everything else, then sets jobId by reflection.
     */
    private static JobParameters job(int id) throws Exception {
        Constructor<?> c = Arrays.stream(JobParameters.class.getDeclaredConstructors())
                .max(Comparator.comparingInt(Constructor::getParameterCount)).get();
        Object[] args = Arrays.stream(c.getParameterTypes())
                .map(t -> t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null)
                .toArray();
        c.setAccessible(true);
        JobParameters params = (JobParameters) c.newInstance(args);
        ReflectionHelpers.setField(params, "jobId", id);
        return params;
    }

    private static void keywords(String word) throws Exception {
        TestHost.write("ASKS_SCAM_KEYWORD_LIST.xml", "<policy><VERSION value=\"1\"/><value name=\"" + word + "\"/></policy>");
    }

    /**
     * True once any logged analytics event mentions POLICY_VERSION.
     */
    private static boolean reported() throws Exception {
        return TestHost.events().stream().anyMatch(e -> e.contains("POLICY_VERSION"));
    }

    @Test
    public void scpmBroadcastsRegisterDownloadAndReRegister() throws Exception {
        sign();
        PolicyProvider provider = boot(true);
        SystemProperties.set(VERSION, "20261201");
        offer(provider);
        assertFalse(reported());

        // Lazy boot registers with the provider: it stores the token, hands over the installed
        // version, reports it to analytics and saves it in the VERSION preference.
        broadcast(BOOT);
        String token = PolicyProvider.tokenOf(TestHost.app().getPackageName(), "abcd");
        assertEquals(token, prefs().getString("SCPMToken", null));
        assertEquals("20261201", provider.initialized.get(token).getString("version"));
        assertTrue(reported());
        assertEquals("20261201", prefs().getString("VERSION", null));

        broadcast(SCPM + "UPDATE.ASKS");
        assertEquals("policy-1", Files.readString(new File(ASKS_ZIP).toPath()));
        new File(ASKS_ZIP).delete();
        // After the copy is deleted, a second UPDATE.ASKS does not recreate ASKS.zip.
        broadcast(SCPM + "UPDATE.ASKS");
        assertFalse(new File(ASKS_ZIP).exists());

        provider.tokens.clear();
        prefs().edit().clear().commit();
        // With the tokens and preferences wiped, CLEAR_DATA re-registers only after a delay:
        // nothing has happened at 59 seconds, and at 60 the token is back.
        broadcast(SCPM + "CLEAR_DATA");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(provider.tokens.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(token, prefs().getString("SCPMToken", null));
        assertTrue(provider.tokens.containsKey(token));
    }

    @Test
    public void timeSetReloadsStoreAndPackageReplacedCopiesNewerBundledPolicy() throws Exception {
        boot(false);
        MaliciousDataStore store = DatabaseUtils.getHelper();
        keywords("lottery");
        // TIME_SET reloads the store, so the rewritten keyword file shows up.
        broadcast("android.intent.action.TIME_SET");
        assertEquals(List.of("lottery"), store.keywordList);

        // The bundled version is newer than both the installed and the delta version, so package
        // replacement copies it in and the reload brings back the bundled keywords in place of
        // "lottery".
        SystemProperties.set(VERSION, "20260101");
        SystemProperties.set(DELTA, "20261130");
        broadcast("android.intent.action.MY_PACKAGE_REPLACED");
        assertEquals("20261201", SystemProperties.get(VERSION));
        assertEquals(List.of("investment", "profit"), store.keywordList);
    }

    @Test
    public void updatePolicyBroadcastPublishesUpdateOnlyOnVersionChange() throws Exception {
        boot(false);
        MaliciousDataStore store = DatabaseUtils.getHelper();
        Events events = listen();
        SystemProperties.set(VERSION, "20260101");
        keywords("lottery");
        broadcast(UPDATE);
        // A version change publishes updated:SCPM followed by revoke.
        assertEquals(List.of("updated:SCPM", "revoke"), events.seen);
        assertEquals("20261201", SystemProperties.get(VERSION));
        assertEquals(List.of("lottery"), store.keywordList);

        events.seen.clear();
        keywords("prize");
        broadcast(UPDATE);
        // Once the version is current, only revoke is published, yet the store still reloads and
        // picks up "prize".
        assertEquals(List.of("revoke"), events.seen);
        assertEquals(List.of("prize"), store.keywordList);
    }

    @Test
    public void policyJobRunsOnlyForItsIdAndPublishesUpdateOnVersionChange() throws Exception {
        boot(true);
        MaliciousDataStore store = DatabaseUtils.getHelper();
        Events events = listen();
        SystemProperties.set(VERSION, "20260101");
        keywords("lottery");
        AASAJobService service = Robolectric.buildService(AASAJobService.class).create().get();

        // Any other id returns false and changes nothing; only 31856 starts work.
        assertFalse(service.onStartJob(job(31857)));
        service.executor.submit(() -> { }).get();
        assertTrue(events.seen.isEmpty());
        assertEquals("20260101", SystemProperties.get(VERSION));

        assertFalse(shadowOf(service).getIsJobFinished());
        assertTrue(service.onStartJob(job(31856)));
        // The job finishes on the service executor without asking to be rescheduled; the
        // dispatcher looper is then idled so that the published events reach the listener.
        service.executor.submit(() -> { }).get();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        shadowOf(PolicyUpdateDispatcher.getInstance().handler.getLooper()).idle();
        assertEquals(List.of("updated:SCPM", "revoke"), events.seen);
        assertEquals("20261201", SystemProperties.get(VERSION));
        assertEquals(List.of("lottery"), store.keywordList);
        assertTrue(reported());
        assertEquals("20261201", prefs().getString("VERSION", null));

        events.seen.clear();
        // A rerun with the version now current publishes only revoke.
        service.onStartJob(job(31856));
        service.executor.submit(() -> { }).get();
        assertEquals(List.of("revoke"), events.seen);
    }

    @Test
    public void blockListIsStoredOnNewVersionAndPrunedOnSameVersion() throws Exception {
        SystemProperties.set(VERSION, "20261201");
        TestHost.write("ASKS_BLOCK_PACKAGE_LIST.xml",
                "<policy><VERSION value=\"1\"/><value name=\"a.kept\"/><value name=\"a.gone\"/></policy>");
        install("a.kept", 0);
        install("com.samsung.android.sm.devicesecurity", ApplicationInfo.FLAG_SYSTEM);

        // The first update stores the whole list as a JSON array and pushes it to the installed
        // system receiver.
        broadcast(UPDATE);
        assertEquals("[\"a.kept\",\"a.gone\"]", prefs().getString("BLIST", null));
        assertEquals(1, pushes().size());
        assertEquals("com.samsung.android.sm.devicesecurity", pushes().get(0).getPackage());
        assertEquals(List.of("a.kept", "a.gone"), pushes().get(0).getStringArrayListExtra(LIST));

        // At the same version the list is pruned to installed packages: a.gone is dropped from
        // BLIST and from the second push.
        broadcast(UPDATE);
        assertEquals("[\"a.kept\"]", prefs().getString("BLIST", null));
        assertEquals(2, pushes().size());
        assertEquals(List.of("a.kept"), pushes().get(1).getStringArrayListExtra(LIST));
    }

    @Test
    public void bindingAasaServiceReturnsItsBinder() throws Exception {
        AASAService service = Robolectric.buildService(AASAService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        // The local interface query returns the binder itself, and the binder keeps a reference to
        // the service that created it.
        assertEquals("com.samsung.aasaservice.IAASA", binder.getInterfaceDescriptor());
        assertSame(binder, binder.queryLocalInterface("com.samsung.aasaservice.IAASA"));
        assertSame(service, service.binder.service);
    }

    @Test
    public void tokenIsStoredOnlyWhenScpmIsThereAndDownloadNeedsOne() throws Exception {
        sign();
        // Broadcast before any provider exists, so no token is stored. Without a token, the later
        // UPDATE.ASKS downloads nothing even though a file is offered.
        broadcast(BOOT);
        assertNull(prefs().getString("SCPMToken", null));
        offer(boot(true));
        broadcast(SCPM + "UPDATE.ASKS");
        assertFalse(new File(ASKS_ZIP).exists());
    }

    @Test
    public void bundledPolicyIsCopiedOnlyWhenNewerThanBothVersions() throws Exception {
        MaliciousDataStore store = DatabaseUtils.getHelper();
        // Refused cases: installed version equal to the bundled one, a delta equal to it, an empty
        // installed version and a non-numeric one; none copies the folder or changes VERSION.
        String[][] refused = {{"20261201", "0"}, {"20260101", "20261201"}, {"", "0"}, {"2026x", "0"}};
        for (String[] versions : refused) {
            SystemProperties.set(VERSION, versions[0]);
            SystemProperties.set(DELTA, versions[1]);
            PolicyValidator.checkPolicyVersion(TestHost.app(), store.policyCache);
            assertFalse(versions[0], new File(TestHost.POLICY).exists());
            assertEquals(versions[0], SystemProperties.get(VERSION));
        }
        // When both versions are older than the bundled one, the folder is copied and VERSION
        // takes the bundled value.
        SystemProperties.set(VERSION, "20261130");
        SystemProperties.set(DELTA, "20261130");
        PolicyValidator.checkPolicyVersion(TestHost.app(), store.policyCache);
        assertEquals("20261201", SystemProperties.get(VERSION));
        assertTrue(new File(TestHost.POLICY, "ASKS_BLOCK_NUM_LIST.xml").exists());

        PolicyUpdateChecker checker = new PolicyUpdateChecker();
        checker.prepare();
        checker.process();
        // The checker reports no update when VERSION already equals the bundled version; an empty
        // VERSION makes it copy and report an update.
        assertFalse(checker.isPolicyUpdated());
        SystemProperties.set(VERSION, "");
        checker.prepare();
        checker.process();
        assertTrue(checker.isPolicyUpdated());
        assertEquals("20261201", SystemProperties.get(VERSION));
    }

    @Test
    public void blockListGoesToTheFirstInstalledSystemReceiver() throws Exception {
        ArrayList<String> list = new ArrayList<>(List.of("a.kept"));
        AsksBlistSyncer.broadcastBlockList(TestHost.app(), list);
        // With no receiver package installed, nothing is pushed.
        assertTrue(pushes().isEmpty());
        // Flag 1 is ApplicationInfo.FLAG_SYSTEM and 128 is FLAG_UPDATED_SYSTEM_APP. A package with
        // flags 0 is never chosen. Among qualifying packages asksmanager wins over devicesecurity,
        // which wins over sm, and each step checks which one receives the single push.
        String[][] steps = {
            {"com.samsung.android.sm", "1", "com.samsung.android.sm"},
            {"com.samsung.android.sm.devicesecurity", "0", "com.samsung.android.sm"},
            {"com.samsung.android.sm.devicesecurity", "128", "com.samsung.android.sm.devicesecurity"},
            {"com.samsung.android.asksmanager", "0", "com.samsung.android.sm.devicesecurity"},
            {"com.samsung.android.asksmanager", "1", "com.samsung.android.asksmanager"},
        };
        for (String[] step : steps) {
            install(step[0], Integer.parseInt(step[1]));
            shadowOf(TestHost.app()).clearBroadcastIntents();
            AsksBlistSyncer.broadcastBlockList(TestHost.app(), list);
            assertEquals(step[0], 1, pushes().size());
            assertEquals(step[0], step[2], pushes().get(0).getPackage());
        }
    }
}
