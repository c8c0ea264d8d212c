package com.dorlatec.mirilib.util;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Groups the activation code by four as it is typed: "ABCD1234" shows as "ABCD-1234", and 16
 * characters as XXXX-XXXX-XXXX-XXXX. The cursor stays at the end.
 */
public class ActivationCodeFormatter implements TextWatcher {

	// Set while the text is rewritten, so the rewrite does not format again.
	private boolean formatting;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatting) {
			return;
		}
		String plain = s.toString().replace("-", "");
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < plain.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				grouped.append('-');
			}
			grouped.append(plain.charAt(i));
		}
		if (!grouped.toString().equals(s.toString())) {
			formatting = true;
			s.replace(0, s.length(), grouped);
			formatting = false;
		}
		Selection.setSelection(s, s.length());
	}
}
