/*
 * Hands feedback off to a mail app: builds a mailto send intent with a fixed subject, starts it in
 * a new task, then finishes so no screen of its own stays.
 */
package net.evvavan.imgurbrowser.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the mail client to send feedback and closes itself right away.
 */
public class Feedback extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent i = new Intent(Intent.ACTION_SENDTO);
		
		 i.setType("text/plain");
         i.setData(Uri.parse("mailto:feedback@mail.example"));
		i.putExtra(Intent.EXTRA_SUBJECT, "Imgr Browser Pro Feedback");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		

		super.onCreate(savedInstanceState);
		finish();
	}

}
