/*
 * Lets the user choose how the password from PasswordActivity is used: a single payment, an NFC
 * payment, or a recurring payment up to a chosen end date. Each choice ends in a MiriGen run that
 * leads to PrimaryCardActivity. calculateRecurringDates and addRecurringDates build the recurring
 * end dates into two parallel lists, one of strings and one of Dates, indexed by seek bar
 * position. Building stops once a date reaches publishDate, one day before the record's expiry.
 * The shared cal and current fields hold the date being built and, later, the date picked on the
 * seek bar for onSubmit. A 30-second timer started on each resume returns to PasswordActivity
 * unless an option was chosen first.
 */
package com.dorlatec.mirilib.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriDB;
import com.dorlatec.mirilib.common.MiriGen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PaymentActivity extends MiriBasicActivity {

    private TextView  tv_recurring;
    private SeekBar seekBar;
    private Button nfc,submit;
    /**
     * Becomes true once recurring payment is chosen and stays true; onResume then leaves the
     * recurring controls visible.
     */
    private boolean isVisible=false;
    /**
     * Set by every payment choice so the resume timer does not leave the screen; reset on each
     * resume.
     */
    boolean isClicked=false;
    private NfcAdapter adapter;
    /**
     * strPwd is the password received as the PWD extra and handed to every MiriGen run;
     * paymentType is set to "R", "S" or "N" by the matching choice.
     */
    private String strPwd,paymentType="",selecteddate="";
    private CountDownTimer timer=null;
    /**
     * Shared with current: addRecurringDates advances from current using cal, and onSubmit loads
     * current into cal, so both hold the last built or selected date.
     */
    private Calendar cal;
    private Date current;
    private String seekbarDate="";
    private Date publishDate=null;
    /**
     * Either 0 or 1, set by isbelowhalfMonth; it moves the index at which monthly end dates give
     * way to the yearly jump.
     */
    int addMonth=0;
    private int months;
    /**
     * Kept in the same order and length as recurringDatesList, because the seek bar progress
     * indexes both.
     */
    List<String> strrecurringDatesList=new ArrayList<>();
    List<Date> recurringDatesList=new ArrayList<>();
    /**
     * True when the record has no remaining months; onSubmit then ignores the seek bar and uses
     * the current time.
     */
    private boolean isRecurringDisable=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);
        relativeLayout =  findViewById(R.id.page_three_id);
        webView = findViewById(R.id.webview_bg);
        seekBar = findViewById(R.id.seekBar1);
        tv_recurring = findViewById(R.id.tv_recurring);
        submit = findViewById(R.id.submit);
        nfc = findViewById(R.id.nfcbutton);
        cal = Calendar.getInstance();
        strPwd=getIntent().getStringExtra("PWD");


        NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        adapter = manager.getDefaultAdapter();
        // Without an NFC adapter the NFC button is hidden and disabled, so its click handler
        // cannot fire.
        if (adapter == null) {
            nfc.setVisibility(View.INVISIBLE);
            nfc.setEnabled(false);
        }
        if (table != null) {
            setDimensions(webView, relativeLayout, "SelectPayment");
        }

        // publishDate is the day before the record's expiry date; date building stops at the first
        // end date on or after it.
        Calendar calpublish = Calendar.getInstance();
        calpublish.setTime(table.getExpiryDate());
        calpublish.add(Calendar.DATE, -1);
        publishDate = calpublish.getTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isClicked=false;
        // The record is reloaded from the database on each resume and table is replaced with the
        // entry at position.
        MiriDB  databaseObject = Common.getDatabaseObject(PaymentActivity.this);
        Common.reload(databaseObject);
        table = Common.miriVOs.get(position);
        if (!isVisible) {
            seekBar.setVisibility(View.INVISIBLE);
            tv_recurring.setVisibility(View.INVISIBLE);
            submit.setVisibility(View.INVISIBLE);
        }
        // A new 30 s timer starts on each resume. Pausing, back and home cancel it; otherwise, if
        // no option was chosen, it opens PasswordActivity.
        timer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {

                System.out.println("payment" + millisUntilFinished);
            }

            public void onFinish() {
                if(!isClicked)
                    loadIntent(PasswordActivity.class,true,true);
            }

        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts a new timer, so the one of this visit ends here.
        timer.cancel();
    }

/*add one extra month when fewer than 15 days remain in the current month;
* returns true if 14 days or fewer remain*/

    private boolean isbelowhalfMonth(){
        // On the 20th of a 31-day month, the last day at the same clock time is 11 days away, so
        // addMonth becomes 1 and the method returns true; on the 10th of a 30-day month it is 20
        // days away, so addMonth stays 0 and it returns false.
        addMonth=0;
        Calendar calNextmonth = Calendar.getInstance();
        calNextmonth.set(Calendar.DATE,calNextmonth.getActualMaximum(Calendar.DATE));
        long daysRemaining = Common.getDateDiff(new Date(), calNextmonth.getTime(), TimeUnit.DAYS);

        if(daysRemaining<15)
            addMonth=1;

        return daysRemaining<=14;
    }

    /**
     * Appends one end date for loop index month, starting from current, the last date added. Index
     * 0 keeps the current month, indexes 1 to addMonth+13 step one month each, index addMonth+14
     * jumps to the publish date's month in the following year, and higher indexes step one year.
     * Each date is moved to its month's last day and becomes the new current.
     */
    private void addRecurringDates(int month){

        cal.setTime(current);
        if(month==0) {
            cal.add(Calendar.MONTH, month);
        }else if(month>0&&month<addMonth+14)
            cal.add(Calendar.MONTH, 1);

        if(month==addMonth+14){
            // The day is set to 1 before the year and month change so a day such as 31 cannot roll
            // the date into the next month when the new month is shorter.
            cal.set(Calendar.DATE,1);
            cal.add(Calendar.YEAR,1);

            // The publish date's month is read through a Calendar; Date.getMonth is zero-based
            // like Calendar.MONTH, so the value can be set directly.
            Calendar calpublish = Calendar.getInstance();
            calpublish.setTime(publishDate);
            // use the publish date's month
            cal.set(Calendar.MONTH, calpublish.getTime().getMonth());
            cal.getTime().getMonth();
            cal.set(Calendar.DATE,cal.getActualMaximum(Calendar.DATE));

            // Once cal is on or after publishDate the date is still appended, and the caller's
            // loop then stops on the same test.
            if(isReachedExpire()){
                current=cal.getTime();
                String format = Common.convertDateToStr(current,"MM/dd/yyyy") ;
                strrecurringDatesList.add(format);
                recurringDatesList.add(current);
                return;
            }

            current=cal.getTime();
        }else if(month>addMonth+14){
            // Past the jump index each entry is one year after the previous one, again at month
            // end.
            cal.add(Calendar.YEAR,1);
            cal.set(Calendar.DATE,cal.getActualMaximum(Calendar.DATE));

            if(isReachedExpire()){
                current=cal.getTime();
                String format = Common.convertDateToStr(current,"MM/dd/yyyy") ;
                strrecurringDatesList.add(format);
                recurringDatesList.add(current);
                return;
            }

            current=cal.getTime();
        }else {

            cal.set(Calendar.DATE,cal.getActualMaximum(Calendar.DATE));

            if(isReachedExpire()){
                current=cal.getTime();
                String format = Common.convertDateToStr(current,"MM/dd/yyyy") ;
                strrecurringDatesList.add(format);
                recurringDatesList.add(current);
                return;
            }

            current=cal.getTime();
        }
        String format = Common.convertDateToStr(current,"MM/dd/yyyy") ;
        strrecurringDatesList.add(format);
        recurringDatesList.add(current);

    }

    /**
     * True when publishDate is on or before cal's time; Date.compareTo returns exactly -1, 0 or 1,
     * so only a publishDate later than cal gives false.
     */
    private boolean isReachedExpire(){
        if(publishDate.compareTo(cal.getTime())==-1)
            return true;
        if(publishDate.compareTo(cal.getTime())==0){
            return true;
        }
        else return false;
    }

    /**
     * Rebuilds both lists from the current time and sets up the seek bar; with no remaining months
     * only the publish date is shown, the seek bar is disabled and the lists stay empty.
     */
    private void calculateRecurringDates(){

        recurringDatesList.clear();
        strrecurringDatesList.clear();
        cal = Calendar.getInstance();
        current = cal.getTime();
        if(table.getRemainingMonths()==0){
            seekbarDate = Common.convertDateToStr(publishDate,"MM/dd/yyyy") ;
            tv_recurring.setText("Recurring Payment for a SINGLE MERCHANT until "+seekbarDate);
            seekBar.setClickable(false);
            seekBar.setFocusable(false);
            seekBar.setEnabled(false);
            isRecurringDisable=true;
            cal.set(Calendar.DATE,cal.getActualMaximum(Calendar.DATE));
            current = cal.getTime();
        }else {
            isbelowhalfMonth();
            int month = table.getRemainingMonths();
            // Longer spans are cut to the monthly steps plus one entry per year. For example, 36
            // remaining months with addMonth 0 give month = 3 + 0 + 13 = 16: indexes 1 to 13 are
            // month ends, 14 is the publish month a year later, and 15 and 16 are yearly steps,
            // unless the publish date is reached first.
            int monthnumber = month/12;
            // past the monthly steps, remaining entries are yearly
            if( month >= addMonth+14){
                month=monthnumber+addMonth+13;
            }

            int i = 0;
            do {
                // Index 0, the current month's end, is added only when more than 14 days remain in
                // the month, otherwise the list starts with next month; this call also sets
                // addMonth again.
                if(i==0&&!isbelowhalfMonth())
                    addRecurringDates(i);
                else if(i>0)
                    addRecurringDates(i);
            } while (++i <= month && !isReachedExpire());


            // The seek bar range matches the list and starts at the latest date; when setProgress
            // changes the value, the listener from onClickRecurringPayment sets the label and
            // current.
            seekBar.setMax(strrecurringDatesList.size()-1);
            seekBar.setProgress(seekBar.getMax());
            seekbarDate = Common.convertDateToStr(publishDate,"MM/dd/yyyy") ;

        }
    }

    public void setSeekBar(){

        calculateRecurringDates();
    }
    public void onClickRecurringPayment(View v) {
        paymentType="R";
        isVisible=true;
        nfc.setVisibility(View.INVISIBLE);
        nfc.setEnabled(false);
        seekBar.setVisibility(View.VISIBLE);
        tv_recurring.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
        // The listener is installed before setSeekBar so the initial setProgress in
        // calculateRecurringDates already reaches it.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // progress indexes both lists, which were filled together, so the label,
                // selecteddate and current refer to the same date.
                String date = strrecurringDatesList.get(progress);
                seekbarDate =date;
                tv_recurring.setText("Recurring Payment for a SINGLE MERCHANT until "+date);
                selecteddate = date;
                current=recurringDatesList.get(progress);
            }
        });
        setSeekBar();
    }

    public void onSubmit(View v) {
        // Marks a choice so the resume timer does not return to PasswordActivity.
        isClicked=true;
        // With recurring enabled, the date picked on the seek bar goes to MiriGen with false as
        // the fourth argument; otherwise the call matches onClickSinglePayment and uses the
        // current time.
        if(!isRecurringDisable) {
            cal.setTime(current);

            new MiriGen(PaymentActivity.this,strPwd,table, false,cal,true,
                    PrimaryCardActivity.class, position).executeMiri();

        }
        else {
            cal=Calendar.getInstance();
            new MiriGen(PaymentActivity.this,strPwd,table, true,Calendar.getInstance(),true,
                    PrimaryCardActivity.class, position).executeMiri();
        }
    }

    public void onClickSinglePayment(View v) {
        paymentType = "S";
        isClicked=true;
        new MiriGen(PaymentActivity.this,strPwd,table, true,Calendar.getInstance(),true,
                PrimaryCardActivity.class, position).executeMiri();

    }

    public void onClickNFC(View v) {
        // When NFC is off, a dialog offers the settings screen: NFC settings from Jelly Bean on,
        // wireless settings before. The dialog does not block, so the check below runs at once and
        // does nothing while NFC stays off.
        if ((!adapter.isEnabled())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle("Info");
            builder.setMessage("Please Switch On NFC , and press back ");

            builder.setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }


                }

            });

            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog,
                                    int which) {

                }
            });
            builder.show();

        }
        // With NFC on, MiriGen runs with payment type CARD_N, which is set before executeMiri.
        if ((adapter != null) && (adapter.isEnabled())) {
            paymentType = "N";
            isClicked=true;
            MiriGen genMiri = new MiriGen(PaymentActivity.this,strPwd,table, true,Calendar.getInstance(),true,
                    PrimaryCardActivity.class, position);
            genMiri.setPaymentType("CARD_N");
            genMiri.executeMiri();


        }

    }
    /**
     * Same as PasswordActivity.getDateDiff: date2 minus date1 in the given unit, truncated toward
     * zero.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The timer is cancelled before finishing so it cannot open PasswordActivity
            // afterwards.
            timer.cancel();
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    public void onClickInfo(View view) {
        Map<String, Object> map = new HashMap<>();
        map.put("FROM", "Payment");
        loadIntent(SupportActivity.class, map, true, false);
    }

    public void onClickHome(View view) {
        timer.cancel();
        // In vault mode Home opens the home screen, otherwise it returns to PasswordActivity; the
        // timer is cancelled first so it cannot navigate as well.
        loadIntent(Common.isVault?Common.HOME_CLASS:PasswordActivity.class,null,true,true);
    }



}
