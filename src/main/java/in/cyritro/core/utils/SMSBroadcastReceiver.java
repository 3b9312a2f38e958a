/*
 * Listens for SMS Retriever broadcasts, pulls a 4 to 6 digit code out of a successful message and
 * passes it to the listener set through setSmsListener; with no listener the code is dropped.
 */
package in.cyritro.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver {

	public SmsListener smsListener;

	public SMSBroadcastReceiver() {
		super();
	}

	public final String extractCode(String string) {
		if (TextUtils.isEmpty(string))
			return "";
		// The empty alternative lets a match start anywhere, so the first run of at least four
		// digits is taken, greedily up to six: "code 1234567" gives "123456", "pin 12" gives "".
		final Matcher matcher = Pattern.compile("(|^)\\d{4,6}").matcher(string);
		if (matcher.find())
			return matcher.group(0);
		else
			return "";
	}

	public void setSmsListener(SmsListener smsListener) {
		this.smsListener = smsListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
			// 0 is the success status code
			if (status.getStatusCode() == 0) {
				// Get SMS message contents
				String message = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
				// Extract one-time code from the message and complete verification
				if (smsListener != null){
					smsListener.onSmsReceived(extractCode(message));
				}
			}
		}
	}

	public interface SmsListener {
		void onSmsReceived(String string);
	}
}
