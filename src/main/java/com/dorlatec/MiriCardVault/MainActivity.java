/*
 * Configures the shared Common settings for the card product in non-vault mode, then opens the
 * database, reloads the stored entries and routes the user: to the password screen for the first
 * entry when any exist, otherwise to the introduction screen.
 */
package com.dorlatec.MiriCardVault;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlatec.MiriCardVault.biz.MiriDBHandler;
import com.dorlatec.mirilib.activity.MiriIntroActivity;
import com.dorlatec.mirilib.activity.PasswordActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriDB;
import com.dorlatec.mirilib.common.MiriProduct;

public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must defined program specific Items here.
		Common.PRODUCT = MiriProduct.MiriCard;
		Common.isVault = false;
		Common.DB_CLASS = MiriDBHandler.class;
		Common.HOME_CLASS = MainActivity.class;

		MiriDB mDatabase = Common.getDatabaseObject(this);
		if (mDatabase != null) {
			Common.reload(mDatabase);
			if (Common.miriVOs.size() > 0) {
				Intent i = new Intent(MainActivity.this, PasswordActivity.class);
				// Entry positions given to the password screen start at 1, so 1 selects the first
				// stored entry.
				i.putExtra("miriposition", 1);
				startActivity(i);
			} else {
				startActivity(new Intent(MainActivity.this, MiriIntroActivity.class));
			}
		} else {
			Common.showDialog("Internal Error! Not able to open Database.", this);
		}
	}
}
