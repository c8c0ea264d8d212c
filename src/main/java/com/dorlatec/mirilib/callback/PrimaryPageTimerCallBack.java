/*
 * Drives a countdown label from timer ticks. A Long result is the remaining time in milliseconds.
 * A null result means the countdown has ended, which clears the label, re-enables the button in
 * bold and restarts a timer for the same position.
 */
package com.dorlatec.mirilib.callback;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import com.dorlatec.mirilib.common.Common;

public class PrimaryPageTimerCallBack extends MiriCallBack {

	private Button button;
	private TextView textView;	
	private Context context;
	private int position_val;
	
	public PrimaryPageTimerCallBack(Context context, TextView tView, Button button, int position){
		this.button = button;
		this.textView = tView;		
		this.context = context;
		this.position_val = position;
	}
	
	
	@Override
	public void onExecutionCompleted(Object result, Exception exception) {
		if(result != null){			
			Long millis = (Long)result; 
			if(millis != null){
				if(millis >0)
				{
					// Integer division drops the fraction: 45900 ms shows "New Number in 45s".
					// Ticks of zero or less leave the text as it is.
					textView.setText("New Number in "+((millis/1000))+"s");	
				}
			}
		}
		else{	
			textView.setText("");
			button.setTypeface(Typeface.DEFAULT_BOLD);
			button.setEnabled(true);
			Common.stopTimer();
			// 120000 ms is a two-minute countdown.
			Common.startTimer(120000, context,position_val);
			
			context = null;
			
			textView = null;
			
			button = null;
			
		}

	}

}
