/*
 * Shows one journal entry passed in the launching intent under "JOURNAL_OBJECT" and lets the user
 * edit its amount, merchant and description. onCreate fills the read-only labels (payment type,
 * date, time and a card number decrypted from the entry's bin value) and the editable fields. It
 * then chains the keyboard's Next key from amount to merchant to description and attaches a
 * formatter that keeps the amount at two decimals. Save and delete go through the database object
 * from Common, keyed by the entry's bin value. Save, close and a confirmed delete each reopen
 * ListJournalActivity and finish this screen.
 */
package com.dorlatec.mirilib.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriJournalVO;
import com.dorlatec.mirilib.util.CryptoUtil;

public class JournalEditActivity extends MiriBasicActivity
{

	private TextView pt;
	private TextView dt;
	private TextView tt;
	private TextView cn;

	private EditText merchant;
	private EditText amount;
	private EditText desc;

	private Button bsupport;
	private MiriJournalVO miriJournalVo;
	private String cardnumber;
	private RelativeLayout view;
	/**
	 * Holds this activity so the delete dialog's listener, where this refers to the listener, can
	 * still reach the database.
	 */
	private Context context;
	private String aes_cn = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journal_edit);
		
		 bsupport =(Button)findViewById(R.id.support);
		 bsupport.setText("< Support");

		context=this;
		
		pt = (TextView) findViewById(R.id.paymentType);
		dt = (TextView) findViewById(R.id.date);
		tt = (TextView) findViewById(R.id.time);
		cn = (TextView) findViewById(R.id.cnumber);
		
		merchant = (EditText) findViewById(R.id.merchant);
		amount = (EditText) findViewById(R.id.amount);
		desc = (EditText) findViewById(R.id.desc);
		// When JOURNAL_OBJECT is absent, miriJournalVo is null and the population block below is
		// skipped.
		miriJournalVo = (MiriJournalVO) getIntent().getExtras().get("JOURNAL_OBJECT");

		relativeLayout=(RelativeLayout)findViewById(R.id.page_three_id);
		setDimensions(relativeLayout); 
		
		if (miriJournalVo != null)
		{
			
			// Empty strings and the literal text "null" are shown as blank fields.
			merchant.setText((miriJournalVo.getMerchant() == null || miriJournalVo.getMerchant().equals("") || miriJournalVo.getMerchant().equals("null")) ? "" : miriJournalVo.getMerchant());
			desc.setText((miriJournalVo.getDesc() == null || miriJournalVo.getDesc().equals("") || miriJournalVo.getDesc().equals("null")) ? "" : miriJournalVo.getDesc());
			amount.setText((miriJournalVo.getAmount() == null || miriJournalVo.getAmount().equals("") || miriJournalVo.getAmount().equals("null")) ? "" : miriJournalVo.getAmount());
			String pv = miriJournalVo.getPaymentType();
			String cnbin = miriJournalVo.getBinValue();
			try
			{
				// The bin value is tried first with decrypt and then with decryptMDES; if both
				// throw, cardnumber stays null and the card label is left blank.
				cardnumber = CryptoUtil.decrypt("CARD_NUMBER", cnbin);
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					cardnumber = CryptoUtil.decryptMDES("CARD_NUMBER", cnbin);
				}
				catch (Exception e1)
				{
					
				}
			}

			// "S" maps to single and "N" to NFC; any other code is treated as recurring and shows
			// the selected end date.
			if (pv.equals("S"))
				pt.setText("Single Payment");
			else if (pv.equals("N"))
				pt.setText("NFC Payment");
			else
				pt.setText("Recurring Payment good until " + miriJournalVo.getDateselected());

			dt.setText(miriJournalVo.getDatev());

			tt.setText(miriJournalVo.getTimev());
			// Hyphens in the decrypted number are shown as spaces, e.g. "12-34" becomes "12 34".
			cn.setText(cardnumber == null ? "" : cardnumber.replaceAll("-", " "));
			merchant.setText(miriJournalVo.getMerchant());
			amount.setText(miriJournalVo.getAmount());
			desc.setText(miriJournalVo.getDesc());

		}

		pt = (TextView) findViewById(R.id.paymentType);
		dt = (TextView) findViewById(R.id.date);
		tt = (TextView) findViewById(R.id.time);
		cn = (TextView) findViewById(R.id.cnumber);
		merchant = (EditText) findViewById(R.id.merchant);
		amount = (EditText) findViewById(R.id.amount);
		desc = (EditText) findViewById(R.id.desc);

		view=(RelativeLayout)findViewById(R.id.page_three_id);
		setDimensions(view);
		
		amount.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{ 
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// IME_ACTION_NEXT moves focus from amount to merchant and
				// consumes the event. Other actions return false so they keep their default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_NEXT)
				{
					merchant.requestFocus();
					return true;
				}
				return false;
			}
		});

		// Same chaining as the amount listener, so the Next key walks amount, then merchant, then
		// description.
		merchant.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{ 
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_NEXT)
				{
					desc.requestFocus();
					return true;
				}
				return false;
			}
		});
		// Formats the amount input with two decimal places
		TextWatcher tw = new TextWatcher()
		{
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Rebuilds the amount from its digits: dots are removed, a point goes before the last
			// two digits, leading zeros are dropped, and one zero is added back when fewer than
			// four characters remain. Typing 1, 2, 3 gives "0.01", then "0.12" ("0012" to "00.12"
			// to ".12" to "0.12"), then "1.23"; clearing the field yields an empty string.
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String str = "";
				if (s.length() > 0)
				{
					str = s.toString().trim().replace(".", "");
					// A single digit is cents, so ".0" goes in front of it.
					if (str.length() == 1)
						str = new StringBuffer(str).insert(0, ".0").toString();
					else
						str = new StringBuffer(str).insert(str.length() - 2, ".").toString();
					str = str.replaceFirst("^0*", "");
					if (str.length() < 4)
						str = new StringBuffer(str).insert(0, "0").toString();
				}
				// The watcher is detached while it writes the reformatted text so setText does not
				// call it again, and the cursor is moved to the end before it is reattached.
				amount.removeTextChangedListener(this);
				amount.setText(str);
				amount.setSelection(amount.getText().length());
				amount.addTextChangedListener(this);
			}
		};
		amount.addTextChangedListener(tw);

		// Pan the window when the soft keyboard is not taking up the screen
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Example: a root height of 1800 and a layout height of 1700 leave a gap of 100,
				// below 600, so the window switches to pan mode; nothing here sets the mode back.
				if (view.getRootView().getHeight() - view.getHeight() < view.getRootView().getHeight() / 3)
				{
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
			}
		});
	}

	
	/**
	 * Finishes this screen before opening SupportActivity, so this screen is not on the back stack
	 * to return to.
	 */
	public void onClickSupport(View v1){
		finish();
		loadIntent(SupportActivity.class, true, false);
	}
	
	/**
	 * Writes the three edited fields back into the entry passed in and updates the stored record
	 * found by its bin value. A blank amount is saved as "0.00", and a blank merchant or
	 * description as an empty string.
	 */
	public void onClickSave(View v1)
	{
		String mt = merchant.getText().toString();
		String amt = amount.getText().toString();
		String desctxt = desc.getText().toString();
		
		mt = (mt == null || mt.equals("null") || mt.equals("")) ? "" : mt;
		amt = (amt == null || amt.equals("null") || amt.equals("")) ? "0.00" : amt;
		desctxt = (desctxt == null || desctxt.equals("null") || desctxt.equals("")) ? "" : desctxt;
		
		miriJournalVo.setAmount(amt);
		miriJournalVo.setMerchant(mt);
		miriJournalVo.setDesc(desctxt);
		Common.getDatabaseObject(this).updateRecordByBinValue(miriJournalVo.getBinValue(),miriJournalVo);
		loadIntent(ListJournalActivity.class, true);
		finish();
		
	}

	/**
	 * Leaves without saving, so edits in the fields are discarded.
	 */
	public void onClickClose(View v1)
	{
		loadIntent(ListJournalActivity.class, true);
		finish();
	}

	/**
	 * Asks for confirmation first. Only Yes deletes the record with this entry's bin value and
	 * returns to the list; Cancel just closes the dialog and keeps this screen open.
	 */
	public void onClickDelete(View v1)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you really want to delete?");
		builder.setTitle("Delete");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Common.getDatabaseObject(context).deleteJournalRecord(miriJournalVo.getBinValue());
				loadIntent(ListJournalActivity.class, true);
				finish();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		builder.create().show();
	}

}
