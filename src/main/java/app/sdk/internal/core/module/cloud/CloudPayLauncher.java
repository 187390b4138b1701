/*
 * launchPay is the only entry point. It reads the Messenger kept by PipeServiceBind, copies the
 * Midas request fields together with CloudGameManager's current sdk order id and order token into
 * a Bundle, and sends the Bundle with a replyTo Messenger on the main looper. The caller's
 * callback gets either the reply converted by toResponse or a failure() response with resultCode
 * -1. The order id and token therefore have to be set in CloudGameManager before launchPay for the
 * host to receive them.
 */
package app.sdk.internal.core.module.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.sdk.internal.core.common.log.Logger;
import app.sdk.internal.core.module.cloud.pipe.PipeServiceBind;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;

/**
 * Launches a cloud-mode pay through the host's pipe service. The request goes out as message 1
 * with its fields in a Bundle; the answer comes back as message 2 on the main looper.
 */
public class CloudPayLauncher {
    private static final int MSG_PAY = 1;
    private static final int MSG_PAY_RESULT = 2;

    private static volatile CloudPayLauncher instance;

    /**
     * Double-checked lazy creation; instance is volatile, so a thread that sees it non-null also
     * sees a fully constructed object.
     */
    public static CloudPayLauncher getInstance() {
        if (instance == null) {
            synchronized (CloudPayLauncher.class) {
                if (instance == null) {
                    instance = new CloudPayLauncher();
                }
            }
        }
        return instance;
    }

    public void launchPay(APMidasBaseRequest request, final IAPMidasPayCallBack cb) {
        Messenger pipe = PipeServiceBind.getPipe();
        // With no bound pipe, the callback runs at once on the calling thread and nothing is sent.
        if (pipe == null) {
            cb.MidasPayCallBack(failure("cloud pay pipe service not bound"));
            return;
        }
        Bundle data = new Bundle();
        data.putString("offerId", request.offerId);
        data.putString("openId", request.openId);
        data.putString("openKey", request.openKey);
        data.putString("sessionId", request.sessionId);
        data.putString("sessionType", request.sessionType);
        data.putString("pf", request.pf);
        data.putString("pfKey", request.pfKey);
        // Goods requests add zoneId, plus productId read from the prodcutId field; game requests
        // add zoneId and saveValue; any other request type sends only the common fields.
        if (request instanceof APMidasGoodsRequest) {
            data.putString("zoneId", ((APMidasGoodsRequest) request).zoneId);
            data.putString("productId", ((APMidasGoodsRequest) request).prodcutId);
        } else if (request instanceof APMidasGameRequest) {
            data.putString("zoneId", ((APMidasGameRequest) request).zoneId);
            data.putString("saveValue", ((APMidasGameRequest) request).saveValue);
        }
        // Read at send time; before any setter has run, both values are the empty strings
        // CloudGameManager starts with.
        data.putString("sdkOrderId", CloudGameManager.getSdkOrderId());
        data.putString("orderToken", CloudGameManager.getOrderToken());

        // obtain takes a Message from the shared pool with what set to MSG_PAY; no target Handler
        // is needed, because Messenger.send delivers it.
        Message msg = Message.obtain(null, MSG_PAY);
        msg.setData(data);
        // A new Messenger for each call, so each reply reaches this call's callback; the Handler
        // on the main looper makes the callback run on the main thread, whatever thread called
        // launchPay.
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message reply) {
                // Replies with any other what code are ignored.
                if (reply.what == MSG_PAY_RESULT) {
                    cb.MidasPayCallBack(toResponse(reply.getData()));
                }
            }
        });
        try {
            pipe.send(msg);
        } catch (RemoteException e) {
            Logger.error("YSDK_PAY", "cloud pay send failed, " + e.getMessage());
            cb.MidasPayCallBack(failure("cloud pay send failed: " + e.getMessage()));
        }
    }

    /**
     * Missing keys fall back to defaults: resultCode, payState and provideState to -1, payChannel
     * and realSaveNum to 0, and the strings to empty, so an empty reply Bundle reads as a failure
     * with resultCode -1.
     */
    private static APMidasResponse toResponse(Bundle data) {
        APMidasResponse response = new APMidasResponse();
        response.resultCode = data.getInt("resultCode", -1);
        response.resultMsg = data.getString("resultMsg", "");
        response.payChannel = data.getInt("payChannel", 0);
        response.payState = data.getInt("payState", -1);
        response.provideState = data.getInt("provideState", -1);
        response.extendInfo = data.getString("extendInfo", "");
        response.realSaveNum = data.getInt("realSaveNum", 0);
        response.payReserve1 = data.getString("payReserve1", "");
        response.payReserve2 = data.getString("payReserve2", "");
        response.payReserve3 = data.getString("payReserve3", "");
        return response;
    }

    /**
     * Only resultCode and resultMsg are set; every other field keeps APMidasResponse's own initial
     * value.
     */
    private static APMidasResponse failure(String msg) {
        APMidasResponse response = new APMidasResponse();
        response.resultCode = -1;
        response.resultMsg = msg;
        return response;
    }
}
