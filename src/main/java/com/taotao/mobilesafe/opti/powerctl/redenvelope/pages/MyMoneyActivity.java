package com.taotao.mobilesafe.opti.powerctl.redenvelope.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

import unnamed.Converter;
import unnamed.RemoteConfig;
import unnamed.WithdrawApi;

/**
 * My lucky money: balance and records from the server; the withdraw button opens
 * AlipayWithdrawActivity with the withdrawable amount and the bound Alipay account.
 */
public class MyMoneyActivity extends BaseActivity {
    private static final int REQUEST_WITHDRAW = 1;

    private TextView balanceView;
    private Button withdrawButton;
    private ArrayAdapter<WithdrawApi.WithdrawRecord> recordAdapter;
    private WithdrawApi.MoneyInfo moneyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_money);
        NewTitleBar titleBar = (NewTitleBar) findViewById(R.id.my_money_title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.red_package_color));
        titleBar.setTitle(getString(R.string.my_money_title));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        balanceView = (TextView) findViewById(R.id.tv_my_money_balance);
        withdrawButton = (Button) findViewById(R.id.btn_my_money_withdraw);
        withdrawButton.setEnabled(false);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMoneyActivity.this, AlipayWithdrawActivity.class);
                intent.putExtra("red_packet_amount", moneyInfo.withdrawable);
                intent.putExtra("alipay_account", moneyInfo.alipayAccount);
                intent.putExtra("alipay_real_name", moneyInfo.alipayName);
                startActivityForResult(intent, REQUEST_WITHDRAW);
            }
        });
        recordAdapter = new ArrayAdapter<WithdrawApi.WithdrawRecord>(this, R.layout.money_record_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.money_record_item, parent, false);
                WithdrawApi.WithdrawRecord record = getItem(position);
                ((TextView) view.findViewById(R.id.tv_record_remark)).setText(record.remark);
                ((TextView) view.findViewById(R.id.tv_record_date)).setText(record.getDateText());
                ((TextView) view.findViewById(R.id.tv_record_amount)).setText(record.getDisplayAmount());
                return view;
            }
        };
        ((ListView) findViewById(R.id.lv_my_money_records)).setAdapter(recordAdapter);
        loadMoney();
    }

    private void loadMoney() {
        RemoteConfig.requestNormal(new WithdrawApi.MoneyRequest(new Converter<WithdrawApi.MoneyInfo, Void>() {
            @Override
            public Void convert(WithdrawApi.MoneyInfo info) {
                if (destroyed) {
                    return null;
                }
                if (info == null) {
                    Toast.makeText(MyMoneyActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    return null;
                }
                moneyInfo = info;
                balanceView.setText(String.format("%.2f", info.balance));
                withdrawButton.setEnabled(true);
                recordAdapter.clear();
                recordAdapter.addAll(info.records);
                return null;
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WITHDRAW && resultCode == RESULT_OK) {
            loadMoney();
        }
    }
}
