/**
 * Stand-in for the app-store host's pipe service for cloud pay: answers each pay message (what 1)
 * with a result (what 2) to its replyTo, built from the request's fields. It answers unpaid unless a
 * test called setNextPayPaid(true), which makes only the next answer paid.
 */
package app.stub.pipe;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class CloudPipeService extends Service {
    private static volatile boolean nextPayPaid = false;

    /** Test hook: the next pay answer is paid (once). */
    public static void setNextPayPaid(boolean paid) {
        nextPayPaid = paid;
    }

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1 || msg.replyTo == null) {
                return;
            }
            Bundle req = msg.getData();
            boolean paid = nextPayPaid;
            nextPayPaid = false;
            String item = req.getString("productId") != null
                    ? "product " + req.getString("productId")
                    : "save " + req.getString("saveValue");
            Bundle answer = new Bundle();
            answer.putInt("resultCode", paid ? 0 : 2);
            answer.putInt("payState", paid ? 0 : 1);
            answer.putString("resultMsg", (paid ? "paid: " : "not paid: ") + item
                    + " for " + req.getString("openId") + " in zone " + req.getString("zoneId"));
            answer.putString("extendInfo", req.getString("sdkOrderId"));
            Message reply = Message.obtain(null, 2);
            reply.setData(answer);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
