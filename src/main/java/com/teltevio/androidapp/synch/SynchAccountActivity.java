/*
 * Shows the synch account form and pre-fills the e-mail from the stored account when there is one.
 * On OK it returns both fields to the caller in the result Intent, under the two extra keys, then
 * closes.
 */
package com.teltevio.androidapp.synch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.teltevio.androidapp.AppSettings;
import com.teltevio.androidapp.R;

/**
 * The synch account form: returns the e-mail and access code entered as its result.
 */
public class SynchAccountActivity extends Activity {

  /**
   * Keys of the result extras; the calling activity reads the entered values back with these.
   */
  public static final String EXTRA_EMAIL = "email";
  public static final String EXTRA_ACCESS_CODE = "accessCode";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_synch_account);
    final EditText email = (EditText) findViewById(R.id.synch_account_email);
    final EditText accessCode = (EditText) findViewById(R.id.synch_account_access_code);
    SynchCredentials account = AppSettings.getSynchAccount();
    // Only the e-mail is pre-filled from settings; the access code field keeps whatever the layout
    // gives it.
    if (account != null) {
      email.setText(account.email);
    }
    findViewById(R.id.synch_account_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, email.getText().toString())
            .putExtra(EXTRA_ACCESS_CODE, accessCode.getText().toString()));
        finish();
      }
    });
  }
}
