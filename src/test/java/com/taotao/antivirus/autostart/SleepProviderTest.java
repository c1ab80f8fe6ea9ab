package com.taotao.antivirus.autostart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import unnamed.AppSleepEntry;

/** the intelligent-sleep provider, registered under its authority, answers its static API. */
@RunWith(RobolectricTestRunner.class)
public class SleepProviderTest {

    @Test
    public void recordsAreInsertedUpdatedAndDeletedThroughTheAuthority() {
        assertTrue(IntelligentSleepProviderBD.insertRecord("com.example.keep", 0, 1, 100L));
        IntelligentSleepProviderBD.recordSleepTimes(new String[]{"com.example.keep", "com.example.slept"}, 500L);

        AppSleepEntry kept = IntelligentSleepProviderBD.queryByPackage("com.example.keep");
        assertEquals(0, kept.extra);        // an existing row only gets its time changed
        assertEquals(500L, kept.time);
        AppSleepEntry slept = IntelligentSleepProviderBD.queryByPackage("com.example.slept");
        assertEquals(1, slept.extra);       // a new row is a sleep record
        assertEquals(500L, slept.time);

        IntelligentSleepProviderBD.deleteByUserForce(2);
        assertEquals(1, IntelligentSleepProviderBD.queryAll().size());
        assertNull(IntelligentSleepProviderBD.queryByPackage("com.example.slept"));
    }

    @Test
    public void samePackageReplacesItsRowAndOtherUidsAreRefused() {
        IntelligentSleepProviderBD.insertRecord("com.example.a", 1, 2, 1L);
        IntelligentSleepProviderBD.insertRecord("com.example.a", 2, 1, 2L);
        assertEquals(1, IntelligentSleepProviderBD.queryAll().size());
        assertEquals(2, IntelligentSleepProviderBD.queryByPackage("com.example.a").extra);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ShadowBinder.setCallingUid(android.os.Process.myUid() + 1);
        try {
            assertNull(resolver.query(IntelligentSleepProviderBD.CONTENT_URI, null, null, null, null));
            ContentValues values = new ContentValues();
            values.put("_package", "com.example.b");
            assertNull(resolver.insert(IntelligentSleepProviderBD.CONTENT_URI, values));
            assertEquals(0, resolver.delete(IntelligentSleepProviderBD.CONTENT_URI, null, null));
        } finally {
            ShadowBinder.reset();
        }
        android.database.Cursor all = resolver.query(IntelligentSleepProviderBD.CONTENT_URI, null, null, null, null);
        assertNotNull(all);
        all.close();
        assertNull(resolver.query(Uri.parse("content://com.taotao.antivirus.intelligent_sleep_power_bd/other"), null, null, null, null));
    }
}
