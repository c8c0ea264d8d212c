/*
 * Shows a landscape-only password screen for the loaded account record (table) and, on submit,
 * decides whether the entered password unlocks it. Each resume clears the field, sends an
 * account-check web request, refreshes the remaining months and recomputes the expiry state into
 * the expired field, which onSubmit later reads. onSubmit checks the password by trying to decrypt
 * the record's seed data. It counts failures against the record's failure limit and saves that
 * count through MiriDB. On success it may start a step-three or auto-refresh request, depending on
 * the stored status code, and then passes the password on to PaymentActivity or straight to
 * MiriGen.
 */
package com.dorlatec.mirilib.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.callback.AccountCheckCallBack;
import com.dorlatec.mirilib.callback.AutorefreshCallBack;
import com.dorlatec.mirilib.callback.StepThreeCallBack;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriDB;
import com.dorlatec.mirilib.common.MiriGen;
import com.dorlatec.mirilib.common.MiriProduct;
import com.dorlatec.mirilib.common.WebService;
import com.dorlatec.mirilib.util.CryptoUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PasswordActivity extends MiriBasicActivity {

    private ImageView home_icon;
    private TextView tv_expiry;
    private Button button1;
    private EditText et_password;
    /**
     * Set only by isAccountExpired during onResume and read by onSubmit; when true, onSubmit skips
     * decryption and shows the expired dialog.
     */
    private boolean expired;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is held in landscape; onConfigurationChanged requests landscape again if
        // another orientation is reported.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.password);
        Common.stopTimer();
        relativeLayout = (RelativeLayout) findViewById(R.id.pwdpage_three_id);
        webView = (WebView) findViewById(R.id.pwdwebview);
        webView.setVisibility(View.GONE);

        if (table != null) {
            setDimensions(webView, relativeLayout, "Password");
        }

        home_icon = (ImageView) findViewById(R.id.pwdquestion_layout);/*home_icon button view*/

        tv_expiry = (TextView) findViewById(R.id.pwdpass_tv_expiry);

        et_password = (EditText) findViewById(R.id.pwdpassword);
        button1 = (Button) findViewById(R.id.pwdbutton1);
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's Done action the field loses focus, so the focus listener below
                // also runs; returning false leaves the event to default handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    et_password.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                }
                return false;
            }
        });


        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus leaves full-screen mode so the soft keyboard and system bars can
                // show; losing focus hides the keyboard and returns to full screen. Before Jelly
                // Bean this uses the window's FLAG_FULLSCREEN, later the decor view's system UI
                // visibility flags.
                if (hasFocus) {
                    System.out.println("onn");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View decorView = getWindow().getDecorView();
                                int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
                                decorView.setSystemUiVisibility(uiOptions);
                            }
                        });
                    }
                } else {
                    System.out.println("off");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View decorView = getWindow().getDecorView();
                                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                                decorView.setSystemUiVisibility(uiOptions);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape re-applies the scroll bar settings and, when a record is loaded, the layout
        // sizes; any other orientation is answered by requesting landscape again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
     /*set dimensions for layout as per device orientation.*/
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);

            if (table != null) {

                setDimensions(webView, relativeLayout, "Password");
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Common.stopTimer();

        Log.e("PWD RES", "pwd resueme");
        // Clearing the field on every resume means a typed password does not remain after leaving
        // and returning to this screen.
        et_password.setText("");
        et_password.clearFocus();

        // As in onCreate, nothing below runs when no record is loaded.
        if (table == null) {
            return;
        }
        AccountCheckCallBack callBack = new AccountCheckCallBack(table);
        // The account check sends the activation code and the account number with "EE" appended;
        // AccountCheckCallBack handles the response, not this method.
        WebService service = new WebService(table.getActivationUrl(), "AccountCheckRequest", false, null, false, callBack);
        service.setRequest("ActivationCode", table.getActivationCode());
        service.setRequest("MiriAccountNumber", table.getAccountNumber() + "EE");
        service.execute();
        // Remaining months are refreshed before the expiry test, and the test runs on every resume
        // so onSubmit reads a current expired flag.
        Common.updateRemainingMonths(table);
        isAccountExpired();
    }

    /**
     * Returns date2 minus date1 in the given unit; TimeUnit.convert truncates toward zero, so 36
     * hours gives 1 day and minus 10 hours gives 0 days.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    /**
     * More than 30 days left hides the notice. From 1 to 30 days, or 0 days with hours still
     * ahead, shows the "expire soon" notice. Anything else sets expired. Because a day count of 0
     * covers both a few hours ahead and a few hours past, hours decide that case: 5 hours ahead
     * gives 0 days and 5 hours, not expired; 10 hours past gives 0 days and -10 hours, expired;
     * less than one hour ahead also gives 0 hours and counts as expired.
     */
    private void isAccountExpired() {
        long expireDaysRemaining = getDateDiff(new Date(), table.getExpiryDate(), TimeUnit.DAYS);
        if (expireDaysRemaining <= 30) {
            if (expireDaysRemaining <= 0) {
                if (expireDaysRemaining == 0) {
                    expireDaysRemaining = getDateDiff(new Date(), table.getExpiryDate(), TimeUnit.HOURS);
                    if (expireDaysRemaining <= 0) {
                        expired = true;
                        tv_expiry.setVisibility(View.GONE);
                    } else {
                        expired = false;
                        tv_expiry.setText("Account will expire soon.");
                        tv_expiry.setTextSize(18);
                        tv_expiry.setVisibility(View.VISIBLE);

                    }

                } else {
                    expired = true;
                    tv_expiry.setVisibility(View.GONE);

                }
            } else {
                expired = false;
                tv_expiry.setText("Account will expire soon.");
                tv_expiry.setTextSize(18);
                tv_expiry.setVisibility(View.VISIBLE);
            }
        } else {
            expired = false;
            tv_expiry.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//OnClick of back button
        // Back always finishes this screen and consumes the key; in vault mode with at least one
        // loaded record it first opens the home screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Common.isVault) {
                if (Common.miriVOs.size() > 0) {
                    loadIntent(Common.HOME_CLASS, false, true);
                }
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens SupportActivity and names this screen as the caller through CALLER_TYPE.
     */
    public void onClickInfo(View view) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("CALLER_TYPE", "PassWordActivity");
        loadIntent(SupportActivity.class, map, true, false);
    }

    public void onSubmit(View view) {
        // The typed text goes through Common.checkPasswordCase first, and the empty check and
        // every later use see that result.
        final String pwd = Common.checkPasswordCase(et_password.getText().toString());
        if (!pwd.trim().equals("")) {
            // A stored error message, such as the one set below for status 502, 503 or 505, stops
            // any password check and is shown instead.
            if (table.getErrorMessage() != null && !table.getErrorMessage().equals("")) {
                Common.showDialog(table.getErrorMessage(), this);
                et_password.setText("");
            } else if (!expired) {
                String pwdConfirm = null;
                boolean decrypted = true;
                // Two decryptions are tried in turn: the password itself with CryptoUtil.decrypt,
                // and, if that throws, its SHA through decryptMDES; a null result also counts as a
                // wrong password below.
                try {
                    pwdConfirm = CryptoUtil.decrypt(pwd, table.getSdrSeedData());
                    decrypted = true;
                } catch (Exception e) {
                    try {
                        pwdConfirm = CryptoUtil.decryptMDES(Common.generateSHA(pwd, true), table.getSdrSeedData());
                        decrypted = true;
                    } catch (Exception e1) {
                        decrypted = false;
                    }
                }
                final MiriDB databaseObject = Common.getDatabaseObject(PasswordActivity.this);
                // Decryption has already run, but once the mismatch count has reached the limit
                // its result is not used and the locked dialog is shown.
                if (table.getPasswordMismatchCount() < table.getMaxAppFailures()) {
                    if (!decrypted || pwdConfirm == null) {
                        // Each failure is saved at once. With a limit of 5, a count going from 2
                        // to 3 shows "You have 2 attempt(s) left", while the failure that makes it
                        // 5 shows the locked message.
                        table.setPasswordMismatchCount(table.getPasswordMismatchCount() + 1);
                        databaseObject.updateRecordByActivationCode(table.getActivationCode(), table);

                        if (table.getPasswordMismatchCount() < table.getMaxAppFailures()) {
                            Common.showDialog("Incorrect Password", "You have " + (table.getMaxAppFailures() - table.getPasswordMismatchCount()) + " attempt(s) left.", this);
                            et_password.setText("");
                        } else {
                            Common.showDialog("The Account data has been Locked.\nPlease contact support to reactivate your account.", this);
                            et_password.setText("");
                        }
                    } else {
                        // A correct password with a status code other than null, blank, "0", "518"
                        // or "585" is reported to the user and does not unlock; the counter reset
                        // is saved only in the 502, 503 and 505 case.
                        if (table.getStatusCode() != null && !table.getStatusCode().equals("518") && !table.getStatusCode().equals("585")
                                && !table.getStatusCode().equals("0") && !table.getStatusCode().trim().equals("")) {
                            table.setPasswordMismatchCount(0);
                            if (table.getStatusCode().equals("502") || table.getStatusCode().equals("503") ||
                                    table.getStatusCode().equals("505")) {
                                // For 502, 503 and 505 the seed data is cleared and the status
                                // message is stored as the error message, so each later submit
                                // stops at the error-message check above.
                                table.setSdrSeedData("");
                                table.setErrorMessage(table.getStatusMessage());
                                databaseObject.updateRecordByActivationCode(table.getActivationCode(), table);
                            }
                            if (table.getStatusMessage() != null) {
                                Common.showDialog(table.getStatusMessage(), this);
                            } else {
                                Common.showDialog("Please contact support", this);
                            }
                            et_password.setText("");
                        } else {
                            if (table.getStatusCode() != null) {
                                if (table.getStatusCode().equals("518")) {
                    /*call step 3 service with the activation code, screen size and device type*/
                                    StepThreeCallBack callBack = new StepThreeCallBack(databaseObject, table);
                                    WebService service = new WebService(table.getActivationUrl(), "ActivationStepThreeRequest", false, null, false, callBack);
                                    service.setRequest("ActivationCode", table.getActivationCode());
                                    service.setRequest("Width", String.valueOf(table.getWidth()));
                                    service.setRequest("Height", String.valueOf(table.getHeight()));
                                    service.setRequest("DeviceType", "A");
                                    service.execute();
                                } else if (table.getStatusCode().equals("585")) {
                                    // The status message becomes the activation code by removing
                                    // hyphens and spaces and lowercasing, so "AB-12 CD" becomes
                                    // "ab12cd"; the result replaces the stored status message.
                                    String withoutHyphens = table.getStatusMessage().replace("-", "");
                                    String activationCode = withoutHyphens.replace(" ", "").toLowerCase();
                                    table.setStatusMessage(activationCode);

         /*call auto refresh with the normalized status message as activation code*/
                                    AutorefreshCallBack callBack = new AutorefreshCallBack(databaseObject, pwd, table);
                                    WebService service = new WebService(table.getActivationUrl(), "AutoRefreshActivationRequest", false, null, false, callBack);
                                    service.setRequest("ActivationCode", table.getStatusMessage());
                                    service.setRequest("deviceId", "Android");
                                    service.setRequest("deviceType", "A");
                                    service.execute();
                                }
                            }
                            // Every code that reaches this branch, after any request above has
                            // been started, resets the counter and saves the record before moving
                            // on.
                            table.setPasswordMismatchCount(0);

                            databaseObject.updateRecordByActivationCode(table.getActivationCode(), table);
                            // The MiriCard product first offers payment choices on
                            // PaymentActivity, with the password passed as the PWD extra; other
                            // products run MiriGen at once with the current time and
                            // PrimaryCardActivity as the next screen.
                            if (Common.PRODUCT.equals(MiriProduct.MiriCard)) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("PWD", pwd);
                                loadIntent(PaymentActivity.class, map, true, false);
                            } else {
                                new MiriGen(this, pwd, table, true, Calendar.getInstance(), true, PrimaryCardActivity.class, position).executeMiri();
                            }
                        }
                    }
                } else {
                    Common.showDialog("The Account data has been Locked.\nPlease contact support to reactivate your account.", this);
                    et_password.setText("");
                }
            } else {
                Common.showDialog("The Account has Expired.\n Please contact support to reactivate your account.", this);
                et_password.setText("");
            }
        } else {
            // Empty or whitespace-only input is rejected without touching the mismatch counter.
            Common.showDialog("Please enter password", this);
        }
    }

    public void onClickHome(View view) {
        loadIntent(Common.HOME_CLASS, false, true);
    }


}
