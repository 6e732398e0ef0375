/*
 * Handles broadcasts from the push SDK by branching on the integer "action" extra. One code
 * carries a payload with task and message ids, one carries a client id, one carries a result
 * record, and other codes are ignored. Only the payload branch calls back into PushManager.
 */
package com.cyvonia.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushManager;

public class PushReceiver extends BroadcastReceiver {

    public PushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        switch(bundle.getInt("action")) {
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                String taskId = bundle.getString("taskid");
                String messageId = bundle.getString("messageid");
                // Acknowledges the message by its task and message ids with feedback code 90001
                // before the payload is checked, so the acknowledgement goes out even when no
                // payload is present.
                boolean result =  PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
                Debug.o(new Exception(), "taskid = " + taskId + ", messageid = " + messageId + ", result = " + result);
                if (payload != null) {
                    // Decodes with the platform default charset.
                    String data = new String(payload);
                    Debug.o(new Exception(), "data : " + data);
                }
                break;
            case 10002:
                String cid = bundle.getString("clientid");
                Debug.o(new Exception(), "cid = " + cid);
                break;
            case 10006:
                String taskid = bundle.getString("taskid");
                String actionid = bundle.getString("actionid");
                String samappid = bundle.getString("appid");
                String samresult = bundle.getString("result");
                long samtimestamp = bundle.getLong("timestamp");
                Debug.o(new Exception(), "appid = " + samappid + ", taskid = " + taskid + ", actionid = " + actionid + ", result = " + samresult);
                break;
            default:
                break;
        }
    }
}
