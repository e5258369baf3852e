/*
 * Lets the user exchange a stored balance for 30, 50 or 100 yuan of phone credit. A tap on the
 * confirm button runs checkInput, which copies the form into fields and stops at the first failed
 * rule. A confirmation dialog built from those fields then leads to submitCharge, which sends the
 * request through ApiClient. On a reply without an error message, the stored balance is lowered by
 * the same amount checkInput required, the form is cleared and the score display is refreshed by
 * broadcast and on the host activity.
 */
package com.elnera.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.cache.JsonStrDao;
import com.elnera.model.JsonEntry;
import com.elnera.ttdr.R;
import com.elnera.ui.UpdatePhoneActivity;
import com.elnera.ui.ExchangeActivity;
import com.elnera.ui.WebActivity;
import com.elnera.util.ApiClient;
import com.elnera.util.AppPrefs;
import com.elnera.util.AppUtils;
import com.elnera.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_donate)
public class DonateFragment extends BaseFragment {

    @ViewInject(R.id.sure_btn)
    private Button sureButton;
    @ViewInject(R.id.uid_edit)
    private EditText uidEdit;
    @ViewInject(R.id.lezhuan_password_edit)
    private EditText passwordEdit;
    @ViewInject(R.id.chargetype_group)
    private RadioGroup chargeTypeGroup;
    @ViewInject(R.id.forgetpassword)
    private TextView forgetPasswordView;
    @ViewInject(R.id.donate_explain)
    private TextView donateExplain;
    // hold activity instance
    private Activity activity;
    // recharge account phone number
    private String uid = "";
    // account password
    private String password = "";
    // amount in yuan the user wants to exchange to phone credit
    int chargeAmount = 0;
    // how much lebi the user has
    private long lebiBalance;
    private long pendingAmount;

    /**
     * Builds the confirmation message shown before a phone credit exchange.
     */
    private String buildConfirmMessage() {
        // Built only after checkInput has passed, so chargeAmount here is 30, 50 or 100.
        String confirmMessage = "";
        confirmMessage += "提现金额为：" + chargeAmount + "元\n";
        confirmMessage += "提现方式：话费\n";
        confirmMessage += "手机号：" + uidEdit.getText().toString() + "\n";
        confirmMessage += "预计到账时间：" + AppUtils.getExpectedArrivalTime();

        return confirmMessage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // super.onCreateView performs the injection, so the button and text fields are null until
        // it returns; listeners must be attached after it, and this fragment's onClick handles
        // both.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        sureButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The stored exchange value must be a decimal integer string, or Long.parseLong throws
        // NumberFormatException. It is read once here and afterwards changed only by a successful
        // exchange.
        lebiBalance = Long.parseLong(getUserInfo().getExchange());
        uidEdit.setText(getUserInfo().getMobile());
        // The explanation text comes from a locally cached JSON entry named donate_detail; when
        // nothing is cached, the layout's own text stays.
        JsonEntry jsonEntry = JsonStrDao.getInstance(activity).queryByName("donate_detail");
        if (jsonEntry != null) {
            donateExplain.setText(jsonEntry.getJsonStr());
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one toast at a
     * time; on success uid, password and chargeAmount hold exactly what submitCharge sends.
     */
    public boolean checkInput() {
        boolean result = true;
        // Maps the checked radio button to the amount in yuan.
        switch (chargeTypeGroup.getCheckedRadioButtonId()) {
            case R.id.chargetype_30:
                chargeAmount = 30;
                break;
            case R.id.chargetype_50:
                chargeAmount = 50;
                break;
            case R.id.chargetype_100:
                chargeAmount = 100;
                break;
            default:
                break;
        }
        uid = uidEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        if (chargeAmount == 0) {
            showShortToast(getString(R.string.charge_entertoexchange));
            result = false;
        } else if (uid.equals("")) {
            showShortToast(getString(R.string.charge_uid_notnull));
            result = false;
        } else if (password.equals("")) {
            showShortToast(getString(R.string.password_notnull));
            result = false;
        } else if (lebiBalance < 100000 * chargeAmount) {
            showShortToast(getString(R.string.not_enouchlebi));
            result = false;
        } else if (AppPrefs.getInstance(activity).getMobile().equals("")) {
            DialogUtil.showConfirmDialog(activity, getString(R.string.notice),
                    getString(R.string.bindmobile_detail), getString(R.string.sure),
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(activity, UpdatePhoneActivity.class));
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            result = false;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_btn:
                if (checkInput()) {
                    // Two steps: validation first, and only this dialog's confirm button opens the
                    // loading dialog and sends the request.
                    DialogUtil.showConfirmDialog(activity, getString(R.string.charge_before_title),
                            buildConfirmMessage(),
                            getResources().getString(R.string.sure),
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The loading dialog is opened before the request so
                                    // onFinished has one to close.
                                    showLoadingDialog();
                                    submitCharge();
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
                break;
            case R.id.forgetpassword:
                // Opens the forgot-password page in WebActivity, passing the title and URL as the
                // title and url extras.
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", getString(R.string.forget_password));
                intent.putExtra("url", ApiClient.getForgetPasswordUrl(activity));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void submitCharge() {
        // Sends a fixed type code, the trimmed phone number, the amount in yuan as a string and
        // the password; the outcome arrives through the CommonCallback methods below.
        ApiClient.requestExchange(activity,
                "3",
                uid,
                String.valueOf(chargeAmount),
                password,
                new Callback.CommonCallback() {

                    // Cancellation shows no message and errors the generic failure text. onFinished
                    // still closes the loading dialog.
                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(
                                activity,
                                R.string.charge_fail,
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {
                        dismissLoadingDialog();
                    }

                    // Not an override; onSuccess forwards the raw reply here, and a reply that is
                    // not valid JSON lands in the catch with the failure toast.
                    public void handleResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            dismissLoadingDialog();
                            // Failure is decided by the reply text containing errMsg, and that
                            // field's value is appended to the failure message.
                            if (result.contains("errMsg")) {
                                Toast.makeText(
                                        activity,
                                        getResources().getString(R.string.charge_fail)
                                                + "!\n" + json.getString("errMsg"),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // The balance is read again from storage, then the same amount
                                // checkInput required is subtracted; e.g. a 50 yuan exchange from
                                // 6,000,000 leaves 1,000,000.
                                long exchange = Long.parseLong(AppPrefs.getInstance(activity).getExchange());
                                exchange -= (chargeAmount * 100000L);
                                // update the stored balance
                                getUserInfo().setExchange(String.valueOf(exchange));
                                // Keeps the field in step with storage so a later checkInput tests
                                // the new balance.
                                lebiBalance = exchange;
                                // Clearing the inputs means a repeat exchange needs the phone
                                // number and password entered again.
                                uidEdit.setText("");
                                passwordEdit.setText("");
                                // Other screens are told through the "com.elnera.score" broadcast.
                                // The cast needs the host activity to be an ExchangeActivity,
                                // otherwise it throws ClassCastException.
                                activity.sendBroadcast(new Intent("com.elnera.score"));
                                ((ExchangeActivity) activity).refreshScore();
                                // show exchange result dialog
                                DialogUtil.showNoticeDialog(activity,
                                        getResources().getString(R.string.exchange_result_line1),
                                        getResources().getString(R.string.exchange_result_line2),
                                        getResources().getString(R.string.sure),
                                        new DialogInterface.OnClickListener() {

                                            // Confirming the result notice opens the exchange
                                            // result page.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String url = ApiClient.getExchangeResultUrl(activity);
                                                AppUtils.openWebPage(activity, getString(R.string.me_menu7), url);
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(
                                    activity,
                                    R.string.charge_fail,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(Object res) {
                        // The reply is cast to String and parsed as JSON text.
                        handleResult((String) res);
                    }
                });
    }
}
