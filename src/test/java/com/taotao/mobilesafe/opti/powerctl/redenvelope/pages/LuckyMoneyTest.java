package com.taotao.mobilesafe.opti.powerctl.redenvelope.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ak.android.engine.nav.NativeAd;
import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.StartAppTest;
import com.taotao.mobilesafe.opti.powerctl.newui.MainActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import unnamed.AlipayWithdrawDialog;
import unnamed.DownloadTestSupport;
import unnamed.StandInServerRule;
import unnamed.StandInServer;
import unnamed.WithdrawApi;

/**
 * the main screen learns of the running lucky-money activity from the stand-in server and
 * opens the party page (the ad stand-in has no apps, its rule page); the user's money page leads
 * to the Alipay withdraw, which the server accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void partyOpensFromTheMainScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                StartAppTest.runSplash(new Intent(Intent.ACTION_MAIN), 80, 300, 0)).setup();
        MainActivity main = controller.get();
        // back on the main screen once its pages exist
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.pause().resume();
        final View entry = main.findViewById(R.id.red_packet_entry);
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entry.getVisibility() == View.VISIBLE;
            }
        });
        entry.performClick();
        LuckyMoneyPartyActivity party = Robolectric.buildActivity(LuckyMoneyPartyActivity.class,
                StandInServerRule.nextStarted(main, LuckyMoneyPartyActivity.class)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("年末红包派对", ((TextView) party.findViewById(R.id.new_title_bar_title)).getText().toString());
        assertEquals(View.VISIBLE, party.findViewById(R.id.ll_app_empty_wrapper).getVisibility());

        party.findViewById(R.id.right_second_btn).performClick();
        Intent rule = StandInServerRule.nextStarted(party, RuleActivity.class);
        assertEquals("http://www.cms.example/page/rule.html", rule.getStringExtra("key_url"));
        party.findViewById(R.id.right_first_btn).performClick();
        StandInServerRule.nextStarted(party, MyMoneyActivity.class);
    }

    @Test
    public void withdrawFromMyMoney() throws Exception {
        MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
        final TextView balance = (TextView) money.findViewById(R.id.tv_my_money_balance);
        StandInServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "12.50".equals(balance.getText().toString());
            }
        });
        assertEquals(2, ((ListView) money.findViewById(R.id.lv_my_money_records)).getAdapter().getCount());
        money.findViewById(R.id.btn_my_money_withdraw).performClick();
        Intent open = StandInServerRule.nextStarted(money, AlipayWithdrawActivity.class);
        assertEquals(12.5, open.getDoubleExtra("red_packet_amount", 0), 0.001);

        AlipayWithdrawActivity withdraw = Robolectric.buildActivity(AlipayWithdrawActivity.class, open).setup().get();
        assertEquals("user@example.com", ((EditText) withdraw.findViewById(R.id.et_account)).getText().toString());
        EditText amount = (EditText) withdraw.findViewById(R.id.et_withdraw_amount);
        amount.setText("20");
        withdraw.findViewById(R.id.btn_sure).performClick();
        assertEquals(withdraw.getString(R.string.alipay_withdraw_err_tips2), ShadowToast.getTextOfLatestToast());
        amount.setText("1");
        withdraw.findViewById(R.id.btn_sure).performClick();
        assertEquals(withdraw.getString(R.string.alipay_withdraw_err_tips1, 2.0), ShadowToast.getTextOfLatestToast());

        // an amount the input filter lets through but that is no number
        amount.setText("1..");
        withdraw.findViewById(R.id.btn_sure).performClick();
        assertEquals(withdraw.getString(R.string.alipay_withdraw_amount_toast), ShadowToast.getTextOfLatestToast());

        amount.setText("5");
        withdraw.findViewById(R.id.btn_sure).performClick();
        Dialog done = StandInServerRule.waitFor(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlipayWithdrawDialog && d.isShowing() ? d : null;
            }
        });
        assertTrue(done.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
    }

    /** Tapping the button of an app ad not yet downloaded passes the click to the ad SDK. */
    @Test
    public void freshAppAdClickReachesTheSdk() throws Exception {
        LuckyMoneyPartyActivity party = Robolectric.buildActivity(LuckyMoneyPartyActivity.class,
                new Intent().putExtra("ACTIVITY_ID", "hd-1")).setup().get();
        final View[] clicked = {null};
        ArrayList<NativeAd> ads = new ArrayList<NativeAd>();
        ads.add(new NativeAd() {
            public int getAPPStatus() { return 0; }
            public JSONObject getAPPInfo() { return new JSONObject(); }
            public JSONObject getContent() { return new JSONObject(); }
            public int getProgress() { return 0; }
            public void onAdShowed(View view) { }
            public void onAdClick(Activity activity, View view) { clicked[0] = view; }
        });
        party.onAdLoadSuccess(ads);
        View button = party.findViewById(R.id.btn_download);
        button.performClick();
        assertEquals(button, clicked[0]);
    }

    /** An activity that has already ended counts as none. */
    @Test
    public void endedActivityIsNone() throws Exception {
        StandInServer ended = DownloadTestSupport.serve(tmp.getRoot(), "api.example/hongbaosdw/index.php",
                "{\"errno\":0,\"data\":{\"huodong\":{\"hdId\":\"old\",\"endTime\":1500000000}}}".getBytes("UTF-8"));
        try {
            assertNull(WithdrawApi.loadActivity(null));
        } finally {
            ended.stop();
        }
    }
}
