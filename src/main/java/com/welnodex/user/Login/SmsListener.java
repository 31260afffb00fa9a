/*
 * Runs as a broadcast receiver, and whatever subscriber on the default EventBus handles the getSms
 * action receives the digits it extracts.
 */
package com.welnodex.user.Login;

import app.address.ActionEvent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Collects the text of an incoming SMS, keeps only its digits, and posts them as a "getSms" action
 * with key "code" on the EventBus.
 */
public class SmsListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                // A broadcast with no message parts posts nothing.
                if(pdusObj.length == 0)
                {
                    return;
                }
                SmsMessage[] message = new SmsMessage[pdusObj.length];
                StringBuilder str = new StringBuilder();
                // A long SMS arrives as several PDUs; appending each body in order rebuilds the
                // whole text.
                for (int a =0; a< pdusObj.length; a++)
                {
                    message[a] = SmsMessage.createFromPdu((byte[]) pdusObj[a]);
                    str.append(message[a].getMessageBody());
                }
                String phoneNumber = message[0].getOriginatingAddress();
                // Every non-digit is dropped and all digits in the text are joined, so a body
                // reading "Code: 12-34" gives "1234".
                String mes = str.toString().replaceAll("[^0-9]","");

                Bundle bundle1 = new Bundle();
                bundle1.putString("action", "getSms");
                bundle1.putString("code",mes);
                ActionEvent stateChanged = new ActionEvent(bundle1);
                EventBus.getDefault().post(stateChanged);


            }
        }
    }
}
