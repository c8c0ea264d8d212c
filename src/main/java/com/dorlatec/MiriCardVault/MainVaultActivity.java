/*
 * Shows the stored entries as a four-column grid of icons in a landscape, full-screen layout sized
 * to the screen height, and lets the user open, add or delete entries. Product settings are
 * written into the shared static Common fields before the database is opened, and each refresh
 * goes through Common.reload, after which Common.miriVOs is read. onResume and deleteItem rebuild
 * the icon list in the data field and attach a fresh adapter. Tapping opens an entry's password
 * screen, long-pressing offers deletion, and with no entries the introduction screen is shown.
 */
package com.dorlatec.MiriCardVault;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorlatec.MiriCardVault.biz.MiriDBHandler;
import com.dorlatec.mirilib.activity.MiriIntroActivity;
import com.dorlatec.mirilib.activity.PasswordActivity;
import com.dorlatec.mirilib.activity.StepOneActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriDB;
import com.dorlatec.mirilib.common.MiriProduct;
import com.dorlatec.mirilib.common.MiriVO;
import com.scottyab.rootbeer.RootBeer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MainVaultActivity extends AppCompatActivity
		implements AdapterView.OnItemLongClickListener {

	/**
	 * Grid contents rebuilt from Common.miriVOs by reLoadIconsData, which clears it first so
	 * entries are not duplicated.
	 */
	private ArrayList<GridItem> data;
	private Button addNew;
	private GridView gridview;
	private LinearLayout pageLayout;
	private ImageAdapter gridviewAdapter;
	private int width, height;

	public MainVaultActivity() {
		data = new ArrayList<GridItem>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// This library class can detect Root on this Android device; the result is not used.
		RootBeer rootBeer = new RootBeer(this);
		rootBeer.isRooted();

		// Must defined program specific Items here.
		Common.PRODUCT = MiriProduct.MiriCard;
		Common.isVault = true;
		Common.DB_CLASS = MiriDBHandler.class;
		Common.HOME_CLASS = MainVaultActivity.class;

		MiriDB mDatabase = Common.getDatabaseObject(this);
		Common.stopTimer();

		// Landscape, full screen (window flag for SDK less than 16)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		width = 508;
		height = 320;
		int screenHeight = dm.heightPixels;

		// Scale the layout to the screen height, keeping the 508:320 aspect ratio.
		width = (width * screenHeight) / height;
		height = screenHeight;

		// If there is no data then open introduction screen. Or show icons and move step 1.
		if (mDatabase != null) {
			Common.reload(mDatabase);
			if (Common.miriVOs.size() == 0) {
				startActivity(new Intent(MainVaultActivity.this, MiriIntroActivity.class));
			} else {
				setContentView(R.layout.activity_main);

				addNew = (Button) findViewById(R.id.btn_add_new);
				gridview = (GridView) findViewById(R.id.gridview);
				pageLayout = (LinearLayout) findViewById(R.id.page_three_id);

				pageLayout.getLayoutParams().height = height;
				pageLayout.getLayoutParams().width = width;

				gridview.setNumColumns(4);
				gridview.setOnItemLongClickListener(this);
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// Open the password screen for the selected entry.
						Intent i = new Intent(MainVaultActivity.this, PasswordActivity.class);
						// Grid positions start at 0 while entry positions start at 1; the third
						// tile (position 2) opens entry 3.
						i.putExtra("miriposition", position + 1);
						startActivity(i);
					}
				});
			}
		} else {
			Common.showDialog("Internal Error! Not able to open Database.", this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Common.stopTimer();
		MiriDB mDatabase = Common.getDatabaseObject(this);
		Common.reload(mDatabase);
		reLoadIconsData();
		// With no entries left the activity finishes instead of showing an empty grid.
		if (Common.miriVOs.size() > 0) {

			// A new adapter is attached so the grid shows the freshly rebuilt data list.
			gridviewAdapter = new ImageAdapter(getApplicationContext(), R.layout.grid_item, data);
			gridview.setAdapter(gridviewAdapter);

			// At exactly 8 entries the add button is hidden, below 8 it is shown, and any larger
			// count leaves it unchanged.
			if (Common.miriVOs.size() == 8) {
				addNew.setVisibility(View.INVISIBLE);
			} else if (Common.miriVOs.size() < 8) {
				addNew.setVisibility(View.VISIBLE);
			}

		} else {
			finish();
		}
	}

	/**
	 * Rebuilds data with one GridItem per entry, reading indexes 1 through size in order and
	 * pairing a bitmap with a label.
	 */
	private void reLoadIconsData() {
		data.clear();
		for (int i = 1; Common.miriVOs != null && i <= Common.miriVOs.size(); i++) {
			MiriVO miriVO = Common.miriVOs.get(i);
			Bitmap icon = null;
			String text = null;
			// Only an icon string longer than 10 characters is decoded as Base64 image bytes;
			// null, empty or shorter values use the product's default icon.
			if (miriVO.getIcon1() != null && !miriVO.getIcon1().equals("") && miriVO.getIcon1().length() > 10) {
				byte[] imageBytes = Base64.decode(miriVO.getIcon1(), Base64.NO_CLOSE);
				icon = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				text = miriVO.getAppDisplayName();

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} else {
				icon = ((BitmapDrawable) this.getResources().getDrawable(Common.getDefaultProductIcon())).getBitmap();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				icon.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			}
			// The issuer name is used when the display name is empty, and always in the
			// default-icon case, since text is only set in the decoded branch.
			if (text == null || text.equals("")) {
				text = miriVO.getIssuerName();
			}
			data.add(new GridItem(text, icon));
		}
	}

	public void onAddMiriId(View view) {
		Intent i = new Intent(MainVaultActivity.this, StepOneActivity.class);
		startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, yet the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("MainActivity", "onKeyDown");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainVaultActivity.this);
		builder.setTitle("Alert!!");
		builder.setCancelable(false);
		builder.setMessage("Are you sure to delete Account");

		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Converts the 0-based grid position to the 1-based entry index.
				deleteItem(position + 1);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
		return true;
	}

	/**
	 * Takes a 1-based entry index and deletes the record by its activation code, then reloads;
	 * with no entries left it opens the introduction screen, otherwise it rebuilds the grid and
	 * the add button as onResume does.
	 */
	public void deleteItem(int i) {
		MiriVO mVO = Common.miriVOs.get(i);
		Common.getDatabaseObject(this).deleteRecord(mVO.getActivationCode());
		Common.reload(Common.getDatabaseObject(this));
		if (Common.miriVOs.size() == 0) {
			startActivity(new Intent(MainVaultActivity.this, MiriIntroActivity.class));
		} else {
			reLoadIconsData();
			gridviewAdapter = new ImageAdapter(getApplicationContext(), R.layout.grid_item, data);
			gridview.setAdapter(gridviewAdapter);
			if (Common.miriVOs.size() > 0) {
				if (Common.miriVOs.size() == 8) {
					addNew.setVisibility(View.INVISIBLE);
				} else if (Common.miriVOs.size() < 8) {
					addNew.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
