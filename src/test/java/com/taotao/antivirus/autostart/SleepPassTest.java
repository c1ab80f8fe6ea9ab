package com.taotao.antivirus.autostart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.HandlerThread;

import com.taotao.mobilesafe.opti.powerctl.service.CoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSleepEntry;
import unnamed.ColdTestSupport;
import unnamed.DefaultPrefs;
import unnamed.IntelligentSleepClient;
import unnamed.IntelligentSleepController;
import unnamed.SleepManager;

/** a sleep pass stops the background apps the white lists leave and records them. */
@RunWith(RobolectricTestRunner.class)
public class SleepPassTest {

    @After
    public void leaveNoProcessState() {
        ColdTestSupport.restartProcess();
    }

    @Before
    public void setUp() {
        ColdTestSupport.restartProcess();
        Robolectric.setupService(CoreService.class);
        ColdTestSupport.install("com.example.bg", "后台应用");
        ColdTestSupport.install("com.tencent.mm", "聊天");                       // asset white list
        ColdTestSupport.install("com.example.sysbg", "系统组件", ApplicationInfo.FLAG_SYSTEM);
        ColdTestSupport.install("com.android.phone", "电话", ApplicationInfo.FLAG_SYSTEM);  // default white list
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
        for (String pkg : new String[]{"com.example.bg", "com.tencent.mm", "com.example.sysbg", "com.android.phone"}) {
            ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
            s.service = new ComponentName(pkg, pkg + ".SyncService");
            s.process = pkg;
            services.add(s);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    /** Starts the service as the screen-off path does, or with no type as the screen-on path does, and lets 6 s pass. */
    private void start(Integer type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntelligentSleepServiceBD.class);
        if (type != null) intent.putExtra(IntelligentSleepController.INTENT_PARAM, type);
        IntelligentSleepServiceBD service = Robolectric.buildService(IntelligentSleepServiceBD.class, intent).create().startCommand(0, 1).get();
        if (type == null) {
            service.onStartCommand(new Intent(intent).putExtra(IntelligentSleepController.INTENT_PARAM, 1), 0, 2);
            service.onStartCommand(intent, 0, 3);
        }
        Field f = IntelligentSleepServiceBD.class.getDeclaredField("workerThread");
        f.setAccessible(true);
        HandlerThread worker = (HandlerThread) f.get(service);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        shadowOf(worker.getLooper()).idle();
    }

    @Test
    public void passStopsAndRecordsBackgroundApps() throws Exception {
        start(IntelligentSleepController.TYPE_DO);

        AppSleepEntry bg = IntelligentSleepProviderBD.queryByPackage("com.example.bg");
        assertNotNull(bg);
        assertEquals(1, bg.extra);
        assertTrue(bg.time > 0);
        assertNotNull(IntelligentSleepProviderBD.queryByPackage("com.example.sysbg"));
        assertEquals(0, IntelligentSleepProviderBD.queryByPackage("com.tencent.mm").extra);   // kept, not slept
        assertEquals(0L, IntelligentSleepProviderBD.queryByPackage("com.tencent.mm").time);
        assertNull(IntelligentSleepProviderBD.queryByPackage("com.android.phone"));
        assertEquals(1, DefaultPrefs.getInstance().getInt(IntelligentSleepController.sp_key_kill_app_num, 0));  // user apps
        assertEquals(1, SleepManager.getSleepCount());
    }

    @Test
    public void screenOnCancelsAPendingPass() throws Exception {
        start(null);
        assertNull(IntelligentSleepProviderBD.queryByPackage("com.example.bg"));
    }

    @Test
    public void switchOffStopsThePass() throws Exception {
        IntelligentSleepController.getInstance().setEnabled(false);
        start(IntelligentSleepController.TYPE_DO);
        assertNull(IntelligentSleepProviderBD.queryByPackage("com.example.bg"));
    }

    @Test
    public void assetWhiteListRowsAreRebuiltOnceForTheDataVersion() throws Exception {
        IntelligentSleepProviderBD.insertRecord("com.example.dropped", 0, 2, 0L);   // from an older asset list
        IntelligentSleepProviderBD.insertRecord("com.example.user", 1, 1, 0L);      // the user's own rule
        assertTrue(IntelligentSleepClient.getSleepService().getWhiteList().contains("com.tencent.mm"));
        assertNull(IntelligentSleepProviderBD.queryByPackage("com.example.dropped"));
        assertNotNull(IntelligentSleepProviderBD.queryByPackage("com.example.user"));
        assertEquals(0, IntelligentSleepProviderBD.queryByPackage("com.tencent.mm").extra);

        IntelligentSleepProviderBD.insertRecord("com.example.dropped", 0, 2, 0L);
        ColdTestSupport.restartProcess();                                              // next start: same data version
        IntelligentSleepClient.getSleepService().getWhiteList();
        assertNotNull(IntelligentSleepProviderBD.queryByPackage("com.example.dropped"));
    }
}
