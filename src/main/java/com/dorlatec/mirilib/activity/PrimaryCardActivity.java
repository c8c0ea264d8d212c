/*
 * Shows a card or token's primary page and lets the user page through extra HTML panels and, for
 * some types, a final QR page, using the inherited table, webView and relativeLayout. The
 * PRIMARY_TYPE intent extra decides the page count and whether a QR page exists. presentPageNumber
 * and maxNumberOfPages hold the paging state that setPageHtml reads on every move. onCreate builds
 * the views, writes a journal record for the MiriCard product and starts the shared countdown
 * timer through Common. onResume then renders the current page and fills the card fields.
 */
package com.dorlatec.mirilib.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.callback.PrimaryPageTimerCallBack;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriJournalVO;
import com.dorlatec.mirilib.common.MiriProduct;
import com.dorlatec.mirilib.util.CryptoUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PrimaryCardActivity extends MiriBasicActivity{

	private ImageView leftButton, rightButton, imvmiriUserImage;

	private ImageView qr_code_layout;

	private ImageView qrCodeImg;

	private Button numberPicker,create_new_btn;

	/**
	 * Total pages: the primary page, each additional panel page and, for types other than TOKEN,
	 * TOKENID_S, TOKENID_R and CARD_N, one QR page.
	 */
	private int maxNumberOfPages;

	/**
	 * Zero-based index of the shown page; page 0 is the primary card face and maxNumberOfPages - 1
	 * is the last.
	 */
	private int presentPageNumber = 0;

	private TextView tv_timer;

	private Button tv_page_number;

	private String primaryType;
	
	private TextView tvDynamicNumber,tvCardUserName,tvMiriIssuerName,tvMiriCardDynamicNum,tvFirstNameValue,tvLastNameValue,tvValidthruValue,tvCVVValue;
	LinearLayout lnrExpCVV,lnrUserIntName,lnrDynamicNumName;

	/**
	 * Encrypted card number stored as the journal's bin value; it stays a single space if
	 * encryption throws.
	 */
	private String aes_cardnumber=" ";
	
	private String formattedselected;

	private String currentDate;

	private String currentTime;

	private MiriJournalVO miriJournalVo;
	
	// to give space in between dynamic number
	@Override
	protected String getDynamicNumber() {
		
		// Spaces are stripped first so grouping is rebuilt from bare digits. The token branch
		// drops seven leading digits and groups the rest as 3, 3 and the remainder, so
		// 1234567890123456 becomes 890 123 456. It needs at least thirteen characters after
		// stripping, or substring throws. Other products keep the base class format.
		String modified_dynNumber = table.getDynamicNumber().replace(" ", "");
		if (Common.PRODUCT.equals(MiriProduct.MiriToken) ||
				(Common.PRODUCT.equals(MiriProduct.MiriTokenID) && primaryType.equals("TOKENID_S"))) {
			// dropping the first seven digits
			modified_dynNumber = modified_dynNumber.substring(7);
			modified_dynNumber = modified_dynNumber.substring(0, 3) + " "
					+ modified_dynNumber.substring(3, modified_dynNumber.length());
			modified_dynNumber = modified_dynNumber.substring(0, 7) + " "
					+ modified_dynNumber.substring(7, modified_dynNumber.length());
			return modified_dynNumber;
		} else {
			return super.getDynamicNumber();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.primary_card_layout);
		relativeLayout = (RelativeLayout) findViewById(R.id.page_card_id);
		tvDynamicNumber = (TextView) findViewById(R.id.tvMiriCardDynamicNum);
		imvmiriUserImage = (ImageView) findViewById(R.id.ivCardmiriUserImage);
		webView = (WebView) findViewById(R.id.cardwebview);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Passing true also removes disk-cached files, so panel content is loaded again rather
		// than reused.
		webView.clearCache(true);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setDrawingCacheEnabled(false);
		qr_code_layout = (ImageView) findViewById(R.id.cardqr_code_layout);
		qrCodeImg = (ImageView) findViewById(R.id.cardqr_image);
		// A missing extra falls back to ID, which gets the card layout with a QR page.
		primaryType = getIntent().getStringExtra("PRIMARY_TYPE");
		if (primaryType == null) {
			primaryType = "ID";

		}
		rightButton = (ImageView) findViewById(R.id.cardright);
		leftButton = (ImageView) findViewById(R.id.cardleft);
		tv_page_number = (Button) findViewById(R.id.cardnumberPicker);
		tv_timer = (TextView) findViewById(R.id.cardtv_timer);
		create_new_btn = (Button) findViewById(R.id.cardbt_create_new);
		numberPicker = (Button) findViewById(R.id.cardnumberPicker);
		tvCardUserName = (TextView) findViewById(R.id.tvCardUserName);
		tvMiriIssuerName = (TextView) findViewById(R.id.tvMiriIssuerName);
		tvMiriCardDynamicNum = (TextView) findViewById(R.id.tvMiriCardDynamicNum);
		tvFirstNameValue = (TextView) findViewById(R.id.tvFirstNameValue);
		tvLastNameValue = (TextView) findViewById(R.id.tvLastNameValue);
		tvValidthruValue = (TextView) findViewById(R.id.tvValidthruValue);
		tvCVVValue = (TextView) findViewById(R.id.tvCVVValue);
		lnrExpCVV = (LinearLayout) findViewById(R.id.lnrExpCVV);
		lnrUserIntName = (LinearLayout) findViewById(R.id.lnrUserIntName);
		lnrDynamicNumName = (LinearLayout) findViewById(R.id.lnrDynamicNumName);
		
		// Token types never show the QR views; setPageHtml keeps them hidden on every page as
		// well.
		if (primaryType.equals("TOKEN") || primaryType.equals("TOKENID_R")
				|| primaryType.equals("TOKENID_S")) {
			qrCodeImg.setVisibility(View.INVISIBLE);
			qr_code_layout.setVisibility(View.INVISIBLE);
		}
		// CARD_N prompts the user to hold the device near the terminal, shows no QR views and
		// later gets no QR page in the count.
		if(primaryType.equals("CARD_N")){
			Common.showDialog("Please hold the device near Terminal",this);
			qrCodeImg.setVisibility(View.INVISIBLE);
			qr_code_layout.setVisibility(View.INVISIBLE);
		}
		// stoping the timer before resume each page
		Common.stopTimer();
		// Without a table no journal, page count or timer is set up, and maxNumberOfPages stays 0.
		if (table != null) {
			setDimensions(webView,relativeLayout,"Primary");
			if(Common.PRODUCT.equals(MiriProduct.MiriCard)){
				
				//-----------Formatting selected date as MM.dd.yy-----------
				SimpleDateFormat selectedDateFormat = new SimpleDateFormat("MM/dd/yyyy");
				SimpleDateFormat reqDateFormat = new SimpleDateFormat("MM.dd.yy");
				try {
					// The selected date arrives as MM/dd/yyyy and is rewritten with a two-digit
					// year; on ParseException formattedselected stays null and the record stores
					// null.
					final Date selectedDate = selectedDateFormat.parse(getIntent().getStringExtra("SELECTED_DATE"));
					formattedselected = reqDateFormat.format(selectedDate);
				} catch (ParseException e) {}
				
				try {
					aes_cardnumber = CryptoUtil.encrypt("CARD_NUMBER", table.getDynamicNumber());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Payment type letter: CARD_R gives R, CARD_N gives N, and anything else,
				// including CARD_S and ID, gives S.
				String paymentType = "";
				if(primaryType.equals("CARD_R")){
					paymentType = "R";
				}else if(primaryType.equals("CARD_N")){
					paymentType = "N";
				}else{
					paymentType = "S";
				}
				
				 currentDate = Common.getTodaysDate();
				 currentTime = Common.getCurrentTime();
				
				 // One journal record is added per onCreate, carrying today's date and time, the
				 // encrypted number, the selected date and the activation code.
				 miriJournalVo = new MiriJournalVO();
				miriJournalVo.setPaymentType(paymentType);
				miriJournalVo.setDatev(currentDate);
				miriJournalVo.setBinValue(aes_cardnumber);
				miriJournalVo.setTimev(currentTime);
				miriJournalVo.setDateselected(formattedselected);
				miriJournalVo.setActivationcode(table.getActivationCode());
				Common.getDatabaseObject(this).addJournalRecord(miriJournalVo);
			}
			// With two additional pages and type ID this gives 2 + 1 + 1 = 4 pages: the primary
			// face, two panels and the QR page.
			maxNumberOfPages = table.getAdditionalPagesCount() + 1;
			if (!primaryType.equals("TOKEN") && !primaryType.equals("TOKENID_S")
					&& !primaryType.equals("TOKENID_R")&& !primaryType.equals("CARD_N")) {
				maxNumberOfPages++;
			}
			tv_page_number.setText("1 of " + maxNumberOfPages);
			PrimaryPageTimerCallBack timerCallBack = new PrimaryPageTimerCallBack(this, tv_timer,
					create_new_btn, position);
			
			// Timer length is looked up by the table's duration months, falling back to 3000 when
			// the map has no entry.
			long time = Common.timerMap.containsKey(table.getDurationMonths()) ? Common.timerMap
					.get(table.getDurationMonths()) : 3000L;
			Common.startTimer(time, this, position, timerCallBack);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// In landscape the scroll bars are hidden and the current page redrawn; any other
		// orientation requests landscape, so the screen is held there.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			if(table!=null){
				setPageHtml();
			}
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	private void setCardValues() {
		
		tvDynamicNumber.setText(getDynamicNumber());
		// The user name comes from getImagesUrl and the three display flags from getEncoderUrl,
		// trimmed before the length check.
		String userName = table.getImagesUrl();
		String displayFlags = table.getEncoderUrl();
		displayFlags=displayFlags==null?null:displayFlags.trim();
		// three flags: user name, issuer name, user image
		if(displayFlags!=null && displayFlags.length()==3){
			// For example, flags 101 show the user name and image but blank the issuer name.
			if(displayFlags.charAt(0) =='1'){
				if(userName!=null && !userName.isEmpty()){
					// A value containing http or .com is not shown as a name.
					if(userName.contains("http")||userName.contains(".com")){
						tvCardUserName.setText("");
					}else{
						tvCardUserName.setText(userName);
					}
				}else{
					tvCardUserName.setText("");
				}
			}else{
				tvCardUserName.setText("");
			}
			if(displayFlags.charAt(1) =='1'){
				tvMiriIssuerName.setText(table.getIssuerName());
			}else{
				tvMiriIssuerName.setText("");
			}
			if(displayFlags.charAt(2) =='1'){
				setImageDrawable(userImageBase64);
			}else{
				imvmiriUserImage.setVisibility(View.GONE);
			}
		}else{
			// Without a three-character flag string the issuer and image are shown, and the user
			// name text is left as it was.
			tvMiriIssuerName.setText(table.getIssuerName());
			setImageDrawable(userImageBase64);
		}
		
		
		tvCVVValue.setText(table.getCvv());
		tvValidthruValue.setText(table.getDisplayExpiry());
		// The first space-separated word is the first name, the second the last name; a single
		// word leaves the last name empty.
		String[] names = table.getUserFullName().split(" ");
		tvFirstNameValue.setText(names[0]);
		// Words after the second are dropped, so A B C shows A and B.
		tvLastNameValue.setText(names.length > 1 ? names[1] : "");
	}
	
	private void setImageDrawable(String userImageBase64) {
		// A null or empty string hides the view; otherwise the Base64 text is decoded to bytes,
		// then to a bitmap shown in the view.
		if(userImageBase64 == null || userImageBase64.equals("")){
			imvmiriUserImage.setVisibility(View.GONE);
		}else{
			byte[] imgByte = Base64.decode(userImageBase64.getBytes(), Base64.DEFAULT);
			BitmapDrawable userImage = new BitmapDrawable(
					BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length));
			imvmiriUserImage.setImageDrawable(userImage);
			imvmiriUserImage.setVisibility(View.VISIBLE);
		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tv_page_number.setText(presentPageNumber + 1 + "  of " + maxNumberOfPages);						
		tv_page_number.setVisibility(View.VISIBLE);
		// setCardValues runs after setPageHtml so that its flag-based hiding of the image
		// overrides the showStaticFields call made for page 0.
		setPageHtml();
		setCardValues();
	}

	private void hideStaticFields(){
		lnrExpCVV.setVisibility(View.GONE);
		lnrUserIntName.setVisibility(View.GONE);
		lnrDynamicNumName.setVisibility(View.GONE);
		imvmiriUserImage.setVisibility(View.GONE);
	}
	private void showStaticFields(){
		lnrExpCVV.setVisibility(View.VISIBLE);
		lnrUserIntName.setVisibility(View.VISIBLE);
		lnrDynamicNumName.setVisibility(View.VISIBLE);
		imvmiriUserImage.setVisibility(View.VISIBLE);
	}
	public void onClickInfo(View v) {
		// CALLER_TYPE tells SupportActivity it was opened from this page.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("CALLER_TYPE", "PRIMARY_PAGE");
		loadIntent(SupportActivity.class, map, true, false);
	}

	public void onClickQr(View v) {

		// Jumps straight to the last page, which for ID and CARD_S or CARD_R is the QR page;
		// static fields are hidden before setPageHtml draws it.
		presentPageNumber = maxNumberOfPages - 1;

		tv_page_number
				.setText(presentPageNumber + 1 + " of " + maxNumberOfPages);
		hideStaticFields();
		setPageHtml();
	}

	public void onHomeClick(View v) {
		loadIntent(Common.isVault ? Common.HOME_CLASS : PasswordActivity.class, true, true);
	}

	public void onClickCreateNew(View v) {
		loadIntent(PasswordActivity.class, true, true);
	}

	public void onClickRight(View v) {
		// Moves only while a next page exists; the label is refreshed either way.
		if (presentPageNumber + 1 < maxNumberOfPages) {
			presentPageNumber++;
			setPageHtml();
		}
		tv_page_number
				.setText(presentPageNumber + 1 + " of " + maxNumberOfPages);
	}

	public void onClickLeft(View v) {
		if (presentPageNumber > 0) {
			presentPageNumber--;
			setPageHtml();
		}
		tv_page_number
				.setText(presentPageNumber + 1 + " of " + maxNumberOfPages);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes this page and loads PasswordActivity rather than returning to the
			// previous screen.
			finish();
			loadIntent(PasswordActivity.class, true, true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setPageHtml() {
		if(table!=null){
			if (primaryType.equals("ID") || primaryType.equals("CARD_S")
					|| primaryType.equals("CARD_R")) {
				// For these types any page past the panel pages is the QR page: with two
				// additional pages, page 3 shows qrCodeImg and hides qr_code_layout.
				if (presentPageNumber > table.getAdditionalPagesCount()) {// card qr
					qrCodeImg.setVisibility(View.VISIBLE);
					qr_code_layout.setVisibility(View.INVISIBLE);
				} else {// cards
					qrCodeImg.setVisibility(View.INVISIBLE);
					qr_code_layout.setVisibility(View.VISIBLE);
				}
			} else {// tokens
				qrCodeImg.setVisibility(View.INVISIBLE);
				qr_code_layout.setVisibility(View.INVISIBLE);
			}

			// Page 0 shows the native card fields instead of the web view, together with the timer
			// and create-new button, and disables the left arrow.
			if (presentPageNumber == 0) {// populating primary page html
				showStaticFields();
				webView.setVisibility(View.GONE);
				tv_timer.setVisibility(View.VISIBLE);
				create_new_btn.setVisibility(View.VISIBLE);
				leftButton.setImageResource(R.drawable.selector_left_disable);
				rightButton.setImageResource(R.drawable.selector_right);
				setDimensions(webView,relativeLayout,"Primary");
			} else if (presentPageNumber == maxNumberOfPages - 1) {// last page
				tv_timer.setVisibility(View.INVISIBLE);
				create_new_btn.setVisibility(View.INVISIBLE);
				rightButton.setImageResource(R.drawable.selector_right_disable);
				leftButton.setImageResource(R.drawable.selector_left);
				// Card types render the QR page: the web view is sized for QRCode, static fields
				// are hidden and the code is drawn into qrCodeImg.
				if (primaryType.equals("ID") || primaryType.equals("CARD_S")
						|| primaryType.equals("CARD_R")) {// card qr
					setDimensions(webView,relativeLayout,"QRCode", false);
					hideStaticFields();
					generateQRCode(qrCodeImg);
				} else {// Token simple page...
					// Token types have no QR page, so their last page is panel presentPageNumber -
					// 1; the bound check skips drawing when the panel list is shorter.
					if ((presentPageNumber - 1) < table.getPanelList().size())
						setDimensions(webView,relativeLayout,table.getPanelList().get(
								presentPageNumber - 1));
				}
			} else {// rest of the pages
				rightButton.setImageResource(R.drawable.selector_right);
				leftButton.setImageResource(R.drawable.selector_left);
				tv_timer.setVisibility(View.INVISIBLE);
				create_new_btn.setVisibility(View.INVISIBLE);
				// Page n uses panel index n - 1 because page 0 is the primary face.
				if ((presentPageNumber - 1) < table.getPanelList().size()){
					setDimensions(webView,relativeLayout,table.getPanelList().get(
							presentPageNumber - 1));
				}
			}
		}
	}
}
