package com.taotao.mobilesafe.opti.powerctl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BatterySaveController;
import unnamed.BatteryStatusManager;
import unnamed.ChargeRecorder;
import unnamed.ColdTestSupport;
import unnamed.IServerChannel;
import unnamed.RemoteServiceLocator;
import unnamed.RootHelper;

/** CoreService hosts the service side and the service directory answers its names. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    @After
    public void leaveNoProcessState() {
        ColdTestSupport.restartProcess();
    }

    @Before
    public void setUp() {
        ColdTestSupport.restartProcess();
    }

    @Test
    public void coreServiceStartsTheServiceSideAndTheDirectoryAnswers() throws Exception {
        Intent maintain = new Intent(RuntimeEnvironment.getApplication(), CoreService.class)
                .setAction(CoreService.ACTION_ADD_CHARGE_MAINTAIN_TIME).putExtra(CoreService.EXTRA_CHARGE_MAINTAIN_TIME, 1234L);
        Robolectric.buildService(CoreService.class, maintain).create().startCommand(0, 1);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChargeRecorder.getInstance().getChargeTimes().contains(1234L));

        IServerChannel channel = RemoteServiceLocator.getChannel();
        for (String name : new String[]{"_power_state", "_battery_state", "_battery_save",
                "com.taotao.mobilesafe.opti.powerctl.util.ICapacityImpl", "optimizer_white_data",
                "_app_noti_mgr", "_sharedpref_server", "_update_server_status", "ModeServer"}) {
            assertNotNull(name, channel.getService(name));
        }
        assertNotNull(BatteryStatusManager.getBatteryState());
        assertFalse(RootHelper.isRooted());   // no root daemon registers "rootmanager"
    }

    @Test
    public void directoryKeepsAddedBindersBehindTheBuiltInsAndBuildsTheSleepLoaderOnce() throws Exception {
        IServerChannel channel = RemoteServiceLocator.getChannel();
        assertSame(channel.getService("_intelligentloader"), channel.getService("_intelligentloader"));

        IBinder added = new Binder();
        channel.addService("test_extra", added);
        assertTrue(channel.getService("test_extra").pingBinder());
        channel.addService("_battery_save", added);
        assertTrue(channel.getService("_battery_save") instanceof BatterySaveController);
        channel.removeService("test_extra");
        channel.removeService("_battery_save");
        assertNull(channel.getService("test_extra"));
        assertEquals(null, channel.getService("rootmanager"));
    }
}
