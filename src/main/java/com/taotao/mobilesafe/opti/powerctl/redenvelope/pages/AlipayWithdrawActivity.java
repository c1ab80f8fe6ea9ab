/*
 * Collects an Alipay account, real name and amount, checks them, and submits a withdrawal, with a
 * second path that unbinds the stored account. onCreate reads the amount limits, prefilled account
 * data and texts from the launching intent before initViews wires the fields, so the limits are
 * already set when the hint and tip text are built. Both network calls go through ActivityLoader
 * with a Converter callback. A shared loading dialog is shown for each request, and each callback
 * dismisses it before acting on the JSON errno. A successful withdrawal or unbind sets RESULT_OK
 * for the caller.
 */
package com.taotao.mobilesafe.opti.powerctl.redenvelope.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;

import org.json.JSONObject;

import unnamed.ActivityLoader;
import unnamed.AlipayWithdrawDialog;
import unnamed.ConfirmDialog;
import unnamed.Converter;
import unnamed.DialogHelper;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;

/**
 * 输入支付宝提现信息并提现的页面
 */
public class AlipayWithdrawActivity extends BaseActivity {
    NewTitleBar titleBar;
    EditText accountEdit;
    EditText authEdit;
    EditText amountEdit;
    TextView withdrawTipsView;
    Button sureButton;
    /**
     * Inclusive bounds checked by isAmountValid: an amount below minAmount or above maxAmount is
     * rejected.
     */
    private double minAmount;
    private double maxAmount;
    private String alipayAccount;
    private String alipayRealName;
    private TextView unbindView;

    /**
     * Created on the first successful withdrawal and reused after that.
     */
    private AlipayWithdrawDialog resultDialog;
    /**
     * One loading dialog serves both the withdraw and the unbind request.
     */
    private LoadingDialog loadingDialog = null;

    private String tipsText = "";
    private String buttonText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_withdraw);
        // Missing extras default to 0 for the maximum and 2.00 for the minimum.
        maxAmount = getIntent().getDoubleExtra("red_packet_amount", 0);
        minAmount = getIntent().getDoubleExtra("mid_withdrawing_money", 2.00);
        // String extras may be null. initViews tests each with TextUtils.isEmpty before using it.
        tipsText = getIntent().getStringExtra("tixian_tips");
        alipayAccount = getIntent().getStringExtra("alipay_account");
        alipayRealName = getIntent().getStringExtra("alipay_real_name");
        buttonText =  getIntent().getStringExtra("tixian_btn_text");
        initViews();
    }

    /**
     * 提现请求回调
     */
    Converter<JSONObject, Void> bindCallback = new Converter<JSONObject, Void>() {
        @Override
        public Void convert(JSONObject jsonObject) {
            // Returning early when the activity is finishing or BaseActivity's destroyed flag is
            // set keeps a late response from touching dialogs and views of a page that is closing.
            if (isFinishing() || AlipayWithdrawActivity.this.destroyed) {
                return null;
            }
            dismissLoading();
            // A null response, or one without errno, only closes the loading dialog here and shows
            // nothing else.
            if (null != jsonObject && jsonObject.has("errno")) {
                try {
                    // errno 0 means success. An errno that is present but not numeric reads as -1
                    // and falls through to the message toast.
                    int errno = jsonObject.optInt("errno" , -1);
                    String msg = jsonObject.optString("msg");
                    if (errno == 0) {
                        // RESULT_OK tells the caller a withdrawal went through. The result dialog
                        // then leaves the page through onBackPressed.
                        setResult(RESULT_OK);
                        showResultDialog();

                    } else {
                        Toast.makeText(AlipayWithdrawActivity.this , msg , Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    /**
     * 解绑支付宝回调
     */
    Converter<JSONObject, Void> unbindCallback = new Converter<JSONObject, Void>() {
        @Override
        public Void convert(JSONObject jsonObject) {
            if (isFinishing() || AlipayWithdrawActivity.this.destroyed) {
                return null;
            }
            dismissLoading();
            if (null != jsonObject && jsonObject.has("errno")) {
                try {
                    int errno = jsonObject.optInt("errno" , -1);
                    String msg = jsonObject.optString("msg");
                    if (errno == 0) {
                        Toast.makeText(AlipayWithdrawActivity.this , R.string.unbundle_sucesssfully , Toast.LENGTH_SHORT).show();
                        // Clears the prefilled account and name so the next submit needs them
                        // typed again, and switches the button to the bind prompt.
                        accountEdit.setText("");
                        authEdit.setText("");
                        sureButton.setText(getString(R.string.bind_tip));
                        setResult(RESULT_OK);
                    } else {
                        Toast.makeText(AlipayWithdrawActivity.this , msg , Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            } else {
                // Unlike the withdraw callback, a null or errno-less response here shows a network
                // error toast.
                Toast.makeText(AlipayWithdrawActivity.this , R.string.net_error , Toast.LENGTH_SHORT).show();
            }
            return null;
        }
    };

    private void initViews() {
        titleBar = findViewById(R.id.alipay_title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.red_package_color));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(getString(R.string.withdraw));
        accountEdit = findViewById(R.id.et_account);
        authEdit = findViewById(R.id.et_authentication);
        amountEdit = findViewById(R.id.et_withdraw_amount);
        // The hint shows the maximum with two decimals, e.g. maxAmount 12.5 appears as "12.50".
        amountEdit.setHint(String.format(getString(R.string.alipay_input_withdraw_amount_tips), String.format("%.2f", maxAmount)));
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    int mlength = dest.toString().substring(index).length();
                    if (mlength == 3) {
                        return "";
                    }
                }
                if (dest.toString().length() >= 10) {
                    return "";
                }
                return null;
            }
        };
        InputFilter[] filters = {inputFilter};
        amountEdit.setFilters(filters);
        withdrawTipsView = findViewById(R.id.tv_money_withdraw_tips);
        sureButton = findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInputs shows its own toast and sets focus, so only valid input reaches
                // the network check and the request.
                boolean  validate = validateInputs();
                if(validate){
                    if(!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(AlipayWithdrawActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Sends trimmed values. The loading dialog opens right after the request
                    // starts, and bindCallback closes it.
                    ActivityLoader.submitWithdraw(accountEdit.getText().toString().trim(),
                            authEdit.getText().toString().trim(),
                            amountEdit.getText().toString().trim(),
                            bindCallback);
                    showLoading(R.string.alipay_withdraw_loading_text);
                }
            }
        });
        unbindView = findViewById(R.id.tv_unbundle_alipay);
        unbindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //解绑支付宝
                unbindAlipay();
            }
        });

        // An existing account prefills the field and shows the unbind link. INVISIBLE keeps the
        // link's layout space when there is no account.
        if(!TextUtils.isEmpty(alipayAccount)){
            accountEdit.setText(alipayAccount);
            unbindView.setVisibility(View.VISIBLE);
        }else{
            unbindView.setVisibility(View.INVISIBLE);
        }

        if(!TextUtils.isEmpty(alipayRealName)){
            authEdit.setText(alipayRealName);
        }

        if(!TextUtils.isEmpty(buttonText)){
            sureButton.setText(buttonText);
        }

        if(!TextUtils.isEmpty(tipsText)){
            withdrawTipsView.setText(tipsText);
        }else{
            // Without a tip from the intent, the default tip is formatted with minAmount.
            withdrawTipsView.setText(getString(R.string.alipay_withdraw_amount_tips , minAmount));
        }
    }

    /**
     * Checks the account, then the name, then the amount, and stops at the first failure, so only
     * one toast appears. That field gets focus and the soft keyboard is requested for it. The
     * amount's toast comes from isAmountValid itself.
     */
    private boolean validateInputs() {
        EditText firstInvalidEdit = null;
        if(!isAccountValid()) {
            Toast.makeText(this , getString(R.string.alipay_input_account_tips) , Toast.LENGTH_SHORT).show();
            accountEdit.requestFocus();
            firstInvalidEdit = accountEdit;
        } else if(!isAuthValid()) {
            Toast.makeText(this , getString(R.string.alipay_input_auth_tips) , Toast.LENGTH_SHORT).show();
            authEdit.requestFocus();
            firstInvalidEdit = authEdit;
        } else if(!isAmountValid()) {
            amountEdit.requestFocus();
            firstInvalidEdit = amountEdit;
        }

        if(firstInvalidEdit != null) {
            InputMethodManager imm = (InputMethodManager) firstInvalidEdit.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(firstInvalidEdit, 0);
            return false;
        } else {
            return true;
        }
    }

    private boolean isAccountValid() {
        // trim makes whitespace-only input count as empty.
        return !TextUtils.isEmpty(accountEdit.getText().toString().trim());
    }

    private boolean isAuthValid() {
        return !TextUtils.isEmpty(authEdit.getText().toString().trim());
    }

    /**
     * With minAmount 2.00 and maxAmount 10.00, "1.5" shows the minimum tip, "12" shows the maximum
     * tip, and "2" or "10" passes. Text the input filter lets through but Double.parseDouble
     * rejects, such as "1..", lands in the catch and shows the empty-amount toast.
     */
    private boolean isAmountValid() {
        String amount = amountEdit.getText().toString().trim();
        if(TextUtils.isEmpty(amount)) {
            Toast.makeText(this , getString(R.string.alipay_withdraw_amount_toast) , Toast.LENGTH_SHORT).show();
            return false;
        } else {
            try {
                double amountDouble = Double.parseDouble(amount);
                if(amountDouble < minAmount) {
                    Toast.makeText(this , getString(R.string.alipay_withdraw_err_tips1 , minAmount) , Toast.LENGTH_SHORT).show();
                    return false;
                } else if(amountDouble > maxAmount) {
                    Toast.makeText(this , getString(R.string.alipay_withdraw_err_tips2) , Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(this , getString(R.string.alipay_withdraw_amount_toast) , Toast.LENGTH_SHORT).show();
                return false;
            }

        }
    }

    /**
     * Reuses one dialog and sets its listeners each time before showing. The isShowing check stops
     * it from being shown twice.
     */
    private void showResultDialog() {
        if(resultDialog == null) {
            resultDialog = new AlipayWithdrawDialog(this);
        }

        if(!resultDialog.isShowing()) {
            resultDialog.setKnownClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissResultDialog();
                    AlipayWithdrawActivity.this.onBackPressed();

                }
            });
            // The Back key closes the dialog and leaves the page just as the acknowledge button
            // does. Returning false also leaves the key to the dialog's default handling.
            resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissResultDialog();
                        AlipayWithdrawActivity.this.onBackPressed();
                    }
                    return false;
                }
            });
            resultDialog.show();
        }
    }

    private void dismissResultDialog() {
        if(resultDialog != null) resultDialog.dismiss();
    }

    private void showLoading(int textResid) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            // Consuming Back on key-down keeps the user from closing the loading dialog while a
            // request is running.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK &&
                            event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    return false;
                }
            });
        }
        // The text is set on every call, so the same dialog can show either the withdraw or the
        // unbind message.
        loadingDialog.setLoadingText(getResources().getString(textResid));

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        // Does nothing if the dialog was never created or is already hidden, so both callbacks can
        // call it unconditionally.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * 解绑支付宝..
     */
    private void unbindAlipay(){
        // The request runs only after the user confirms, and cancel does nothing. The network
        // check comes before showLoading, so no loading dialog opens when offline.
        DialogHelper.showUnbundleDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if(!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(AlipayWithdrawActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading(R.string.alipay_unbundling_loading_text);
                // The response goes to unbindCallback, which on success clears the form and sets
                // RESULT_OK.
                ActivityLoader.bindAlipay(unbindCallback);
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
