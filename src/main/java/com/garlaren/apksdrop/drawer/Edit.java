/*
 * Edits one saved profile text value chosen by Savedata.ed, where the values 1 to 4 select the
 * shared-data keys proName, proEmail, proPass and proWeb. onCreate prefills the field from that
 * key. Pressing the action bar home button writes the field back under the same key and closes the
 * screen, so the value is saved only through that button.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.constant.Constant;

public class Edit extends Activity {

	private EditText edEdit;
	private String edValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.edit);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		final TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null)
			yourTextView.setTextColor(Color.WHITE);

		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setTitle("Edit");
		edEdit = (EditText) findViewById(R.id.ed);
		// Any value of Savedata.ed other than 1 to 4 leaves the field empty.
		if (Savedata.ed == 1) {
			edEdit.setText(Constant.getSharedData(Edit.this, "proName", ""));
		}
		if (Savedata.ed == 2) {
			edEdit.setText(Constant.getSharedData(Edit.this, "proEmail", ""));
		}
		if (Savedata.ed == 3) {
			edEdit.setText(Constant.getSharedData(Edit.this, "proPass", ""));
		}
		if (Savedata.ed == 4) {
			edEdit.setText(Constant.getSharedData(Edit.this, "proWeb", ""));
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The text is saved exactly as typed; an empty field overwrites the stored value with
			// an empty string.
			edValue = edEdit.getText().toString();
			if (Savedata.ed == 1) {
				Constant.saveSharedData(Edit.this, "proName", edValue);
				goBack();
			}
			if (Savedata.ed == 2) {
				Constant.saveSharedData(Edit.this, "proEmail", edValue);
				goBack();
			}
			if (Savedata.ed == 3) {
				Constant.saveSharedData(Edit.this, "proPass", edValue);
				goBack();
			}
			if (Savedata.ed == 4) {
				Constant.saveSharedData(Edit.this, "proWeb", edValue);
				goBack();
			}

			break;

		}
		// When no branch matches, home is passed on to the superclass without saving or finishing
		// here.
		return super.onOptionsItemSelected(item);
	}

	public void goBack() {
		this.finish();
	}
}
