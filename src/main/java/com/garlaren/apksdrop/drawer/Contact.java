/*
 * Contact screen: shows a contact text and a text box, and Send passes the typed text to any app
 * the user picks from the system share chooser, with the app name as subject.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.constant.Constant;

public class Contact extends Activity implements View.OnClickListener{
	Button send_text;
	TextView dComment;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			
			int titleId =getResources().getIdentifier("action_bar_title", "id", "android");
			// Runs before setContentView; when the title view is not found its color is left
			// unchanged.
			TextView actionTitle= (TextView)findViewById(titleId);
			if (actionTitle != null)
				actionTitle.setTextColor(Color.WHITE);
			getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
            getActionBar().setBackgroundDrawable(colorDrawable);
			// The keyboard stays hidden when the screen opens.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			setContentView(R.layout.contact);
			
			dComment=(TextView) findViewById(R.id.dComment);
			// The contact string is parsed as HTML, so its markup shows as formatting.
			dComment.setText(Html.fromHtml(getResources().getString(R.string.contact_text)));
			
			
			send_text = (Button) findViewById(R.id.send_text);
			send_text.setOnClickListener(this);
			
			
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			}
			return super.onOptionsItemSelected(item);
		}
		
		@Override
		public void onClick(View v) {
			if(v == send_text) {
				EditText textarea = (EditText) findViewById(R.id.edReview);
				// Blank or whitespace-only text sends nothing; otherwise the untrimmed text is
				// sent.
				if(!textarea.getText().toString().trim().equalsIgnoreCase("")) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Constant.getAppName(this));
					sharingIntent.putExtra(Intent.EXTRA_TEXT, textarea.getText().toString());
					startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.txt_share_method)));
				}
			}
		}
	}
