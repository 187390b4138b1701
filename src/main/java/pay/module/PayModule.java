/*
 * Routes game purchase and recharge requests to the Midas payment API, passing them through one
 * Handler looper. The PayService entry points first check the pay switch in checkPayEnabled. In
 * cloud mode they wait for a backend order id. They then wrap their arguments in a holder and post
 * it to MessageHandler. On the looper, buyGoodsNow and recharge check the activity, the cloud pay
 * conditions and the stored login record, build a request with fillRequest, and launch it through
 * Midas or CloudPayLauncher. PayCallback turns the response into a PayRet and posts it back
 * through the handler to the caller's listener. Midas is initialized on the looper after a
 * successful login, so init must run first to create the handler and register that login listener.
 */
package pay.module;

import app.sdk.internal.core.broadcast.LocalBroadcastHelper;
import app.sdk.internal.core.common.log.Logger;
import app.sdk.internal.core.common.sign.SignUtil;
import app.util.StringUtils;
import app.util.ValueUtils;
import app.module.BaseModule;
import app.sdk.internal.core.module.cloud.CloudGameManager;
import app.sdk.internal.core.module.cloud.CloudPayLauncher;
import app.sdk.internal.core.module.cloud.order.SdkOrderRequest;
import app.sdk.internal.core.module.cloud.order.SdkOrderResponse;
import app.sdk.internal.core.module.cloud.pipe.PipeServiceBind;
import app.sdk.internal.core.module.msgbox.MsgBoxManager;
import app.sdk.internal.core.module.pay.PayService;
import app.sdk.internal.core.module.report.BuyTypeHolder;
import app.module.report.DataReporter;
import app.module.report.EventAction;
import app.sdk.internal.core.module.user.LoginNotifyListener;
import app.user.login.UserModule;
import app.user.login.free.FreeLoginManager;
import app.sdk.internal.core.module.visitor.VisitorManager;
import com.tencent.ysdk.shell.framework.ShellManager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.framework.dynamic.exception.ReflectException;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;
import com.tencent.ysdk.libware.file.MidasLogCallbackImpl;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.k.BackendClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 支付模块
 */
public class PayModule extends BaseModule implements PayService {
    /**
     * Created in init on the shell looper and dispatched by MessageHandler. Buy, recharge, result
     * notification and login-triggered init all post to it, so init must have run before any of
     * them.
     */
    private Handler handler = null;
    /**
     * Server-controlled pay switch, written by setPayEnabled and read by checkPayEnabled on the
     * buy and recharge entry points. It starts as true, so pay is open until a server call turns
     * it off.
     */
    private boolean payEnabled = true;
    /**
     * Message shown on each blocked call while payEnabled is false. It may be null, in which case
     * only the disable event is reported.
     */
    private MsgItem disableMsg = null;

    public PayModule() {
        moduleName = "pay";
    }

    @Override
    public void init() {
        super.init();
        // All steps share one try block. If any step throws, the steps after it are skipped and
        // the exception is only printed. Those later steps include login listener registration,
        // the Midas environment setup and the pipe bind.
        try {
            Looper looper = ShellManager.getInstance().getLooper(0);
            handler = new MessageHandler(looper);
            UserModule.addLoginListener(new LoginListener());
            String mEnv = "";
            // The test domain selects the Midas test environment with Midas logging on. Any other
            // setting selects release with logging off. In both cases Midas log output is routed
            // through MidasLogCallbackImpl.
            if (ShellManager.getInstance().isTestDomain()) {
                mEnv = "test";
                Logger.debug("YSDK_PAY","YSDK Pay init to test");
                APMidasPayAPI.setLogEnable(true);
            } else {
                mEnv = "release";
                Logger.debug("YSDK_PAY","YSDK Pay init to release");
                APMidasPayAPI.setLogEnable(false);
            }
            APMidasPayAPI.setEnv(mEnv);
            APMidasPayAPI.setLogCallback(MidasLogCallbackImpl.class);
            //云游戏模式下绑定应用宝的管道服务
            if (CloudGameManager.isCloudMode()) {
                // Binds to the pipe service of another app package with BIND_AUTO_CREATE, so the
                // service is created if it is not running. The connection object is shared through
                // PipeServiceBind.
                Intent intent = new Intent();
                intent.setAction("com.tencent.ysdk.framework.communicate.PipeService");
                intent.setPackage("com.tencent.android.qqdownloader");
                ShellManager.getInstance().getContext().bindService(intent, PipeServiceBind.getConnection(), Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void start() {
        PaySetup.prepare();
        PaySetup.start();
    }


    /**
     * Builds the query string used as prodcutId in goods requests. In cloud mode the caller's
     * reserv is replaced by the order id currently held in CloudGameManager, which
     * checkCloudPayAndInvoke sets.
     */
    @Override
    public String getPayProductId(boolean isCanChangeNum, PayItem payItem, String reserv, String goodsMetaBase64) {
        Logger.debug("YSDK_PAY","buyGoods getPayProductId");
        if(CloudGameManager.isCloudMode() ) {
            reserv = CloudGameManager.getSdkOrderId();
        }
        return buildProductId(isCanChangeNum, payItem, reserv, goodsMetaBase64);
    }

    /**
     * Only queues the purchase: the parameters and listener go into a BuyGoodsPara posted as
     * message 4, and the call returns at once. buyGoodsNow later runs on the handler looper. When
     * the pay switch is off nothing is posted and the listener is never called.
     */
    @Override
    public void buyGoodsAsync(PayBuyGoodsPara para, PayListener listener) {
        Logger.debug("YSDK_PAY","buyGoods send start");
        if (!checkPayEnabled()) return;
        BuyGoodsPara buyPara = new BuyGoodsPara();
        buyPara.para = para;
        buyPara.listener = listener;
        Message message = Message.obtain(handler, 4, buyPara);
        handler.sendMessage(message);
    }

    @Override
    public void buyGoodsWithSdkOrder(final String zoneId, final PayItem item, final String orderId,
                                     final byte[] resInfo, final boolean isCanChange,
                                     final String appMetadata, final String scene, final PayListener listener) {
        // In cloud mode the caller's orderId is not used. The purchase starts only after the
        // backend returns both an order id and an order token, and it uses that returned id.
        // Outside cloud mode the given orderId becomes reserv in the product id. The switch is
        // checked here and again inside buyGoodsAsync.
        Logger.debug("YSDK_PAY", "buyGoods with sdk order start");
        if (!checkPayEnabled()) return;
        //云游戏可能需要等待
        if (CloudGameManager.isCloudMode()) {
            //尝试获取订单号，因为订单号获取是异步的，这里需要在回调中调用购买
            checkCloudPayAndInvoke(new SdkOrderCallback() {
                @Override
                public void onOrderReady(String sdkPayOrderId) {
                    buyGoodsInternal(zoneId, item, sdkPayOrderId, resInfo, isCanChange,
                                     appMetadata, scene, listener);
                }
            });
        } else {
            buyGoodsInternal(zoneId, item, orderId, resInfo, isCanChange,
                             appMetadata, scene, listener);
        }
    }

    @Override
    public void rechargeWithSdkOrder(final String zoneId, final String amount,
                                     final boolean isCanChange, final byte[] resInfo,
                                     final String scene, final PayListener listener) {
        // As in buyGoodsWithSdkOrder, cloud mode waits for the backend order before queueing. The
        // recharge parameters have no order field, so the returned id is only stored in
        // CloudGameManager by checkCloudPayAndInvoke.
        Logger.debug("YSDK_PAY", "recharge start");
        if (!checkPayEnabled()) return;
        //云游戏可能需要等待
        if (CloudGameManager.isCloudMode()) {
            checkCloudPayAndInvoke(new SdkOrderCallback() {
                @Override
                public void onOrderReady(String orderId) {
                    rechargeAsync(zoneId, amount, isCanChange, resInfo, scene, listener);
                }
            });
        } else {
            rechargeAsync(zoneId, amount, isCanChange, resInfo, scene, listener);
        }
    }

    //预留的支付权限检查，目前总是允许
    private boolean isPayAllowed(){
        // Always returns true, so the result of checkPayEnabled rests only on payEnabled.
        return true;
    }

    //处理支付开关
    private boolean checkPayEnabled(){
        // Returns payEnabled. When it is false, each call reports a pay-disable event with flag -1
        // and shows disableMsg if one was set. Callers then return without notifying their
        // listener.
        if(!isPayAllowed()){
            return false;
        }

        if (!payEnabled) {
            reportPayEvent("YSDK_Pay_Disable", -1, "Pay is disable by Server", null, System.currentTimeMillis());
            if(disableMsg != null){
                MsgBoxManager.getInstance().showMsgBoxObj(disableMsg);
            }
        }

        return payEnabled;
    }

    /**
     * 收银台体检
     */
    private void reportPayDoctor() {
        // Reads a comma-separated list of class names from the pay list config entry and tries to
        // load each one. It reports the part of each loadable name after its last dot, followed by
        // an underscore. Example: a list of a.b.Foo,c.Bar where only a.b.Foo loads gives payInfo
        // Foo_. Nothing is reported when the entry is empty or no class loads.
        Logger.debug("YSDK_PAY","doctor");
        String result = "";
        String value = com.tencent.ysdk.shell.framework.g.YsdkConfig.get("YSDK_PAY_LIST", "");
        if (StringUtils.isEmpty(value)) {
            Logger.debug("value is null");
        } else {
            String[] classList = value.split(",");
            if (null != classList && classList.length > 0) {
                for (String className : classList) {
                    Class<?> clazz = null;
                    try {
                        // A class that fails to load is skipped after its stack trace is printed.
                        // Class.forName also runs the static initializer of any class it does
                        // load.
                        clazz = Class.forName(className);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (null != clazz) {
                        result += className.substring(className.lastIndexOf(".") + 1) + "_";
                    }
                }
            }

            if (StringUtils.isEmpty(result)) {
                Logger.debug("result is null");
            } else {
                Map data = new HashMap();
                data.put("payInfo", result);
                // Reported under the pay init event id with flag 0, carrying the loaded class
                // names as payInfo.
                PayModule.this.reportPayEvent("YSDK_Pay_Init", 0, "pay doctor bad", data, System.currentTimeMillis());
            }
        }
    }


    /**
     * Joins entries as key=value pairs separated by &, then drops the trailing &. For example
     * {a=1, b=2} gives a=1&b=2, and an empty map gives an empty string. Pair order follows HashMap
     * iteration, not insertion order. Keys and values are cast to String and appended without
     * escaping.
     */
    private String toQueryString(HashMap map) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            sb.append((String) entry.getKey());
            sb.append("=");
            sb.append((String) entry.getValue());
            sb.append("&");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Receives the order id once checkCloudPayAndInvoke has a backend response with both id and
     * token.
     */
    interface SdkOrderCallback {
        void onOrderReady(String sdkPayOrderId);
    }

    /**
     * Outside cloud mode it returns without calling the callback. Otherwise it enqueues an order
     * request on BackendClient. The callback runs from onResponse only when both the order id and
     * the token are non-empty. When either is empty nothing is stored and the callback does not
     * run.
     */
    private void checkCloudPayAndInvoke(final SdkOrderCallback callback) {
        if (!CloudGameManager.isCloudMode()) {
            return;
        }

        SdkOrderRequest callbackRequest = new SdkOrderRequest(new com.tencent.ysdk.shell.framework.k.RequestCallback<SdkOrderResponse>() {
            @Override
            public void onResponse(SdkOrderResponse response) {
                if (TextUtils.isEmpty(response.sdkOrderId) || TextUtils.isEmpty(response.orderToken)) {
                    return;
                }

                // Token and id are stored before the callback runs, so getPayProductId, reached
                // through buyGoodsInternal, reads the id just received.
                CloudGameManager.setOrderToken(response.orderToken);
                CloudGameManager.setSdkOrderId(response.sdkOrderId);
                if (null != callback) {
                    callback.onOrderReady(response.sdkOrderId);
                }
            }
        });
        BackendClient.getInstance().enqueue(callbackRequest);
    }

    /**
     * Delivers a result to the listener as message 2, so the PayRet reaches the caller on the
     * handler looper whatever thread produced it. notifyPayAsync makes the actual listener call.
     */
    private void notifyPay(PayListener listener, PayRet ret) {
        Logger.debug("YSDK_PAY","notifyPay start");
        NotifyPayPara notifyPara = new NotifyPayPara();
        notifyPara.listener = listener;
        notifyPara.ret = ret;
        Message message = Message.obtain(handler, 2, notifyPara);
        handler.sendMessage(message);
    }

    /**
     * Runs on the handler looper for message 1 after a successful login. The shell activity is
     * passed to Midas init even when it is null; that case is only logged as an error. The request
     * carries the login's credentials through fillRequest, and the pay list check runs after Midas
     * init.
     */
    private void initPayAsync(UserLoginRet loginRet) {
        Logger.debug("YSDK_PAY","PayModule init async start");
        if ( ShellManager.getInstance().getActivity() != null ) {
            Logger.debug("YSDK_PAY","Activity:" + ShellManager.getInstance().getActivity().toString());
        }else{
            Logger.error("YSDK_PAY","init Pay Activity maybe wrong");
        }
        com.tencent.ysdk.shell.framework.n.Doctor.midasInit();
        APMidasGameRequest request = new APMidasGameRequest();
        this.fillRequest(loginRet,request);
        APMidasPayAPI.init(ShellManager.getInstance().getActivity(), request);
        Logger.debug("YSDK_PAY","Midas version:" + APMidasPayAPI.getMidasPluginVersion());
        reportPayDoctor();
        Logger.debug("YSDK_PAY","PayModule init async end");
    }

    /**
     * Copies offer id, open id, pay token, pf and pf key from the login record into a Midas
     * request. Session type and session id are set only for platforms 1, 2 and 7. For any other
     * platform they keep whatever values the request already has.
     */
    private void fillRequest(UserLoginRet loginRet, APMidasBaseRequest request) {
        String offerId = ShellManager.getInstance().getOfferId();
        Logger.debug("YSDK_PAY", offerId);
        request.offerId = offerId;

        request.openId = loginRet.open_id;
        request.openKey = loginRet.getPayToken();
        // 按登录平台设置会话类型
        if (2 == loginRet.platform) {
            request.sessionType = "wc_actoken";
            request.sessionId = "hy_gameid";
        } else if (1 == loginRet.platform) {
            request.sessionType = "kp_actoken";
            request.sessionId = "openid";
        } else if (7 == loginRet.platform) {
            request.sessionType = "st_dummy";
            request.sessionId = "hy_gameid";
        }
        request.pf = loginRet.pf;
        request.pfKey = loginRet.pf_key;
        request.acctType = "common";
    }

    /**
     * Adds offer id, current buy type and visitor flag to data, creating the map when it is null.
     * It then reports a user event tagged with the login record's platform and open id. The given
     * map is changed in place, so a caller reusing it sees these keys afterwards. A failure while
     * collecting the extra fields is printed and the event is still sent.
     */
    private void reportPayEvent(String eventId, int flag, String msg, Map data, long time) {
        UserLoginRet loginRet = UserModule.getInstance().getLoginRecord();
        if (null == data) {
            data = new HashMap();
        }
        try {
            data.put("offerid", ShellManager.getInstance().getOfferId());
            data.put("buyType", BuyTypeHolder.get());
            data.put("loginIsVisitor", VisitorManager.getInstance().isVisitor() ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataReporter.reportUserEvent(eventId, flag, msg, loginRet.platform, loginRet.open_id, data, time, true);
    }

    /**
     * Adds the same offer id and buy type as reportPayEvent, but no visitor flag and no user
     * identity. It sends the event through reportEvent with an action type and an extra field.
     * buyGoodsNow and recharge use it for their closing click events.
     */
    private void reportPayEventWithType(String eventId, int flag, String msg, Map data, long time, EventAction event_type, String extra1) {
        if (null == data) {
            data = new HashMap();
        }
        try {
            data.put("offerid", ShellManager.getInstance().getOfferId());
            data.put("buyType", BuyTypeHolder.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataReporter.reportEvent(eventId, flag, msg, data, time, true, event_type, extra1);
    }

    /**
     * Returns (true, "") when pay may proceed, otherwise (false, code). All checks are skipped
     * when free auto-login is not valid. Otherwise they run in order and stop at the first
     * failure: empty pf gives 1, empty pf key gives 2, and empty pay token gives 3. A plugin
     * version below 54 gives 5_ plus the version, for example 5_40. A missing or too low okhttp
     * version gives 4_ plus the version string.
     */
    private Pair checkCloudPay(UserLoginRet loginRet) {
        boolean freeAutoLoginValid = FreeLoginManager.getInstance().isFreeAutoLoginValid();
        //免登录无效时，无需检查云游戏支付条件
        if (!freeAutoLoginValid) {
            return new Pair(true, "");
        }

        String exceptionCode = "";
        if (TextUtils.isEmpty(loginRet.pf)) {
            Logger.error("YSDK_PAY", "check cloud pay error, pf is empty");
            exceptionCode = "1";
            return new Pair<Boolean, String>(false, exceptionCode);
        }
        if (TextUtils.isEmpty(loginRet.pf_key)) {
            Logger.error("YSDK_PAY", "check cloud pay error, pfKey is empty");
            exceptionCode = "2";
            return new Pair<Boolean, String>(false, exceptionCode);
        }
        if (TextUtils.isEmpty(loginRet.getPayToken())) {
            Logger.error("YSDK_PAY", "check cloud pay error, payToken is empty");
            exceptionCode = "3";
            return new Pair<Boolean, String>(false, exceptionCode);
        }
        //应用宝包版本不符合
        int version = FreeLoginManager.getInstance().getYybPluginVersion();
        if (version < 54) {
            Logger.error("YSDK_PAY", "check cloud pay error, yyb plugin framework version too low, " + FreeLoginManager.getInstance().getYybPluginVersion());
            exceptionCode = "5_" + version;
            return new Pair<Boolean, String>(false, exceptionCode);
        }
        //包含冲突的okhttp版本
        String okHttpVersion = "";
        try {
            // The okhttp user agent is read by reflection. If a ReflectException is thrown, it is
            // logged and okHttpVersion stays empty, giving code 4_.
            okHttpVersion = (String) Reflect.on("okhttp3.internal.Version").call("userAgent").get();
            // The prefix okhttp plus one separator character is cut off before comparing. For
            // example, a user agent of okhttp/3.12.0 compares 3.12.0 against 3.5. Only a
            // non-negative compareVersion result passes; any other value falls through to the 4_
            // code.
            if (!TextUtils.isEmpty(okHttpVersion)
                    && okHttpVersion.startsWith("okhttp")
                    && ValueUtils.compareVersion(okHttpVersion.substring("okhttp".length() + 1), "3.5") >= 0) {
                //okHttp 版本符合
                return new Pair<Boolean, String>(true, exceptionCode);
            }
        } catch (ReflectException e) {
            Logger.error("YSDK_PAY", "check cloud pay error, " + e.getMessage());
            e.printStackTrace();
        }

        Logger.debug("YSDK_PAY", "check cloud pay error, okHttpVersion is " + okHttpVersion);
        exceptionCode = "4_" + okHttpVersion;
        return new Pair<Boolean, String>(false, exceptionCode);
    }

    /**
     * Builds the product id query string. A quantity string of length zero becomes 1 with appmode
     * 2. Otherwise appmode is 2 only when the quantity may be changed, and 1 when it may not.
     * Example: id g1, price 10, num 2, name Gem, desc Shiny and a fixed quantity give payitem
     * g1*10*2, appmode 1 and goodsmeta Gem*Shiny.
     */
    private String buildProductId(boolean isCanChangeNum, PayItem payItem, String reserv, String goodsMetaBase64) {
        int price = payItem.price;
        String goodsName = payItem.name;
        String goodsDesc = payItem.desc;
        String numStr = String.valueOf(payItem.num);
        String appMode = "1";

        // 数量为空时默认1件并允许修改数量；数量可改时appmode为2
        if (numStr.length() <= 0) {
            numStr = "1";
            appMode = "2";
        } else {
            if (isCanChangeNum) {
                appMode = "2";
            }
        }
        // 道具参数以“*”隔开，第一个参数为某款道具在您的商品库中的唯一标识（道具ID）
        String payItemStr = payItem.id + "*" + price + "*" + numStr;
        // 道具名称以“*”隔开，第二个参数表示道具含义
        String goodsMeta = goodsName + "*" + goodsDesc;
        // All five values must be non-null, since sorting Strings that include null throws
        // NullPointerException. Sorting in String order fixes the concatenation order whatever the
        // argument positions. For example, appmode 1 sorts before an item string starting with a
        // letter.
        String[] sigArr = new String[]{payItemStr, appMode, goodsMeta, goodsMetaBase64, reserv};
        Arrays.sort(sigArr);
        // The sorted concatenation is signed by SignUtil and sent as sig next to the unsorted
        // fields. reserv is part of the signed text but is not itself put in the query string.
        String sig = sigArr[0] + sigArr[1] + sigArr[2] + sigArr[3] + sigArr[4];
        HashMap contentMap = new HashMap();
        contentMap.put("payitem", payItemStr);
        contentMap.put("appmode", appMode);
        contentMap.put("goodsmeta", goodsMeta);
        contentMap.put("app_metadata", goodsMetaBase64);
        contentMap.put("sig", new SignUtil().sign(sig));
        return toQueryString(contentMap);
    }

    /**
     * Runs on the handler looper for message 2. An exception thrown by the listener is printed and
     * not passed on. A null listener only logs a fatal message.
     */
    private void notifyPayAsync(PayListener listener, PayRet ret) {
        Logger.debug("YSDK_PAY","notifyPayAsync: " + ret.toString());
        Logger.debug("YSDK_DOCTOR", "OK-notifyPayAsync");
        if (null != listener) {
            try {
                listener.OnPayNotify(ret);
                Logger.debug("YSDK_PAY", " listener.OnPayNotify");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.fatal("YSDK_DOCTOR", "ERROR-listener is null");
        }
    }

    /**
     * Turns a client-side order into a goods purchase. The product id is built from the item and
     * orderId, token type 3 is used, and the purchase is queued through buyGoodsAsync, which
     * checks the pay switch again.
     */
    private void buyGoodsInternal(final String zoneId, final PayItem item, final String orderId,
                                  final byte[] resInfo, final boolean isCanChange,
                                  final String appMetadata, final String scene, final PayListener listener) {
        String productId = getPayProductId(isCanChange, item, orderId, appMetadata);
        Logger.debug("producId:" + productId);
        //立即购买
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = zoneId;
        para.resData = resInfo;
        para.ysdkExt = scene;
        para.tokenType = 3;
        para.prodcutId = productId;
        para.isCanChange = isCanChange;
        para.unit = item.unit;
        buyGoodsAsync(para, listener);
    }

    /**
     * Reports a failed cloud pay check with its code, for example 3 or 5_40, together with the
     * free-login guid.
     */
    private void reportCloudError(String errorCode) {
        EventAction event_type = EventAction.Default;
        // The event time is the current time, as in the other report calls.
        long time = System.currentTimeMillis();
        HashMap params = new HashMap();
        params.put("cloud_params_error", errorCode);
        params.put("guid", FreeLoginManager.getInstance().getGuid());
        DataReporter.reportEvent("ysdk_cloud_pay", 0, "", params, time, true, event_type, "");
    }

    /**
     * Queues a recharge as message 3 so that recharge runs on the handler looper. The call returns
     * before Midas is launched.
     */
    private void rechargeAsync(String zoneId, String amount, boolean isCanChange,
                               byte[] resInfo, String scene, PayListener listener) {
        RechargePara rechargePara = new RechargePara();
        rechargePara.zoneId = zoneId;
        rechargePara.saveValue = amount;
        rechargePara.isCanChange = isCanChange;
        rechargePara.resData = resInfo;
        rechargePara.ysdkExt = scene;
        rechargePara.listener = listener;
        Message message = Message.obtain(handler, 3, rechargePara);
        handler.sendMessage(message);
    }

    /**
     * Shows the configured no-pay tip, or the built-in default, followed by the check code in
     * parentheses. For example, an empty pf key gives the tip followed by (2).
     */
    private void showNoPayMsg(String errorCode) {
        String msgTip = com.tencent.ysdk.shell.framework.g.YsdkConfig.get("YSDK_FREE_LOGIN_NO_PAY_MSG", "暂不支持云游戏内充值，请下载游戏完整包体后充值");
        MsgItem msgItem = new MsgItem();
        msgItem.setMessageType(3);
        msgItem.setText(msgTip + "(" + errorCode + ")");
        MsgBoxManager.getInstance().showMsgBoxObj(msgItem);
    }

    /**
     * Runs on the handler looper for message 4 when reached through buyGoodsAsync. The early
     * returns (no activity, failed cloud check) neither notify the listener nor report the
     * buy-goods event. Every other path reports it at the end, whether Midas was launched or the
     * login record was rejected.
     */
    public void buyGoodsNow(final PayBuyGoodsPara buyGoodsPara, final PayListener payListener) {
        // Set before any report, so pay events reported afterwards carry buygoods as their buy
        // type until another call changes it.
        BuyTypeHolder.set("buygoods");
        Logger.debug("YSDK_PAY","buyGoodsAsync start， zoneId：" + buyGoodsPara.zoneId);
        Logger.debug("YSDK_PAY","buyGoodsAsync start， unit：" + buyGoodsPara.unit);
        Logger.debug("YSDK_PAY","buyGoodsAsync start， isShowNum：" + buyGoodsPara.isShowNum);
        Logger.debug("YSDK_PAY","buyGoodsAsync start， payChannel：" + buyGoodsPara.payChannel);
        Logger.debug("YSDK_PAY","buyGoodsAsync start， isCanChange：" + buyGoodsPara.isCanChange);
        if (ShellManager.getInstance().getActivity() == null) {
            Logger.error("YSDK_PAY","YSDK Activity is null");
            com.tencent.ysdk.shell.framework.n.Doctor.noActivityForPay();
            return;
        }
        com.tencent.ysdk.shell.framework.n.Doctor.payLaunching();
        //判断当前的登录态是否有效
        UserLoginRet loginRet = UserModule.getInstance().getLoginRecord();
        Logger.debug("YSDK_PAY",loginRet.toString());

        //包含冲突的okhttp okhttp版本小于3.5 应用宝版本低则返回错误
        Pair cloudPayCheckRet = checkCloudPay(loginRet);
        // A failed check shows the tip and reports the code, and the listener is not called.
        if(!(Boolean)cloudPayCheckRet.first ){
            showNoPayMsg((String)cloudPayCheckRet.second);
            reportCloudError((String)cloudPayCheckRet.second);
            return;
        }

        // Midas is launched only when the stored login record has both ret and flag equal to 0.
        // Otherwise the listener gets ret 1, flag 3100 and the login message through notifyPay.
        if (loginRet.ret == 0 && loginRet.flag == 0) {
            // 向米大师Midas发起支付请求
            APMidasGoodsRequest request = new APMidasGoodsRequest();
            fillRequest(loginRet,request);
            request.zoneId = buyGoodsPara.zoneId;
            request.mallType = buyGoodsPara.mallType;
            request.tokenType = buyGoodsPara.tokenType;
            // Optional fields are copied only when they are set. Unit and pay channel fall back to
            // an empty string, and gameLogo is copied only when it is positive, so the request
            // keeps its own default otherwise.
            if (!StringUtils.isEmpty(buyGoodsPara.prodcutId)) {
                Logger.debug("prodcutId:" + buyGoodsPara.prodcutId);
                request.prodcutId = buyGoodsPara.prodcutId;
            }
            request.goodsTokenUrl = buyGoodsPara.goodsTokenUrl;
            request.isCanChange = buyGoodsPara.isCanChange;
            if (null != buyGoodsPara.resData) {
                request.resData = buyGoodsPara.resData;
            } else {
                Logger.warn("resData is null");
            }
            if (!StringUtils.isEmpty(buyGoodsPara.reserv)) {
                Logger.debug("reserv:" + buyGoodsPara.reserv);
                request.reserv = buyGoodsPara.reserv;
            }
            if(StringUtils.isEmpty(buyGoodsPara.unit)){
                Logger.debug("bad unit:" + buyGoodsPara.unit);
                request.setUnit("");
            }else{
                request.setUnit(buyGoodsPara.unit);
            }

            request.setShowNum(buyGoodsPara.isShowNum);

            if(StringUtils.isEmpty(buyGoodsPara.payChannel)){
                Logger.debug("bad payChannel:" + buyGoodsPara.payChannel);
                request.setPayChannel("");
            }else{
                request.setPayChannel(buyGoodsPara.payChannel);
            }

            if(buyGoodsPara.gameLogo > 0 ){
                Logger.debug("game logo:" + buyGoodsPara.gameLogo);
                request.gameLogo = buyGoodsPara.gameLogo;
            }

            // Cloud mode hands the request to CloudPayLauncher instead of Midas. Both paths report
            // back through a PayCallback carrying the caller's ysdkExt.
            if (CloudGameManager.isCloudMode() ) {
                CloudPayLauncher.getInstance().launchPay(request, new PayCallback(buyGoodsPara.ysdkExt, payListener));
            } else {
                APMidasPayAPI.launchPay(ShellManager.getInstance().getActivity(), request, new PayCallback(buyGoodsPara.ysdkExt, payListener));
            }
        } else {
            PayRet payRet = new PayRet();
            payRet.ret = 1;
            payRet.flag = 3100;
            payRet.msg = "recharge check login record invalid;" + loginRet.msg;
            payRet.platform = loginRet.platform;
            payRet.ysdkExtInfo = buyGoodsPara.ysdkExt;
            notifyPay(payListener, payRet);
        }
        // Reports the login record's flag and message, not the pay result; the pay result arrives
        // later in PayCallback.
        Map data = new HashMap();
        data.put("zoneId", buyGoodsPara.zoneId);
        data.put("tokenType", String.valueOf(buyGoodsPara.tokenType));
        data.put("productId", buyGoodsPara.prodcutId);
        reportPayEventWithType("YSDK_Pay_BuyGoods", loginRet.flag, loginRet.msg, data, System.currentTimeMillis(), EventAction.Click, "");

    }

    /**
     * Server-side order: the request takes the goods token URL instead of a product id, with token
     * type 1. Unlike the sdk-order paths, cloud mode does not wait for a backend order here.
     */
    @Override
    public void buyGoodsWithServerOrder(String zoneId, String goodsTokenUrl, boolean isCanChange,
                                        byte[] resInfo, String scene, PayListener listener) {
        Logger.debug("YSDK_PAY","buyGoods with server order start");
        Logger.debug("YSDK_PAY","url：" + goodsTokenUrl);
        if (!checkPayEnabled()) return;
        //立即购买
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = zoneId;
        para.goodsTokenUrl = goodsTokenUrl;
        para.resData = resInfo;
        para.ysdkExt = scene;
        para.tokenType = 1;
        para.isCanChange = isCanChange;
        buyGoodsAsync(para, listener);
    }
    /**
     * 充值
     *
     * @param zoneId      zoneId
     * @param saveValue   充值数量
     * @param isCanChange 充值数量是否可改变
     * @param resData     覆盖米大师支付调用层回传数据的透传
     * @param ysdkExt     Action透传
     * @param listener    PayListener
     */
    public void recharge(String zoneId, String saveValue, boolean isCanChange,
                         byte[] resData, String ysdkExt, final PayListener listener) {
        // Same flow as buyGoodsNow, but with an APMidasGameRequest carrying saveValue. It runs on
        // the handler looper for message 3 when reached through rechargeAsync, and every later pay
        // event carries recharge as its buy type.
        BuyTypeHolder.set("recharge");
        if (ShellManager.getInstance().getActivity() == null) {
            Logger.error("YSDK_PAY","YSDK Activity is null");
            com.tencent.ysdk.shell.framework.n.Doctor.noActivityForPay();
            return;
        }
        com.tencent.ysdk.shell.framework.n.Doctor.payLaunching();
        //判断当前的登录态是否有效
        UserLoginRet loginRet = UserModule.getInstance().getLoginRecord();
        Logger.debug("YSDK_PAY", loginRet.toString());
        //包含冲突的okhttp okhttp版本小于3.5 应用宝版本低则返回错误
        Pair cloudPayCheckRet = checkCloudPay(loginRet);
        if (!(Boolean)cloudPayCheckRet.first) {
            showNoPayMsg((String)cloudPayCheckRet.second);
            reportCloudError((String)cloudPayCheckRet.second);
            return;
        }

        if (loginRet.ret == 0 && loginRet.flag == 0) {
            APMidasGameRequest request = new APMidasGameRequest();
            this.fillRequest(loginRet, request);
            request.zoneId = zoneId;
            request.saveValue = saveValue;
            request.isCanChange = isCanChange;
            request.resData = resData;
            if (CloudGameManager.isCloudMode()) {
                CloudPayLauncher.getInstance().launchPay(request, new PayCallback(ysdkExt, listener));
            } else {
                APMidasPayAPI.launchPay(ShellManager.getInstance().getActivity(), request, new PayCallback(ysdkExt, listener));
            }
        } else {
            PayRet payRet = new PayRet();
            payRet.ret = 1;
            payRet.flag = 3100;
            payRet.msg = "recharge check login record invalid;" + loginRet.msg;
            payRet.platform = loginRet.platform;
            payRet.ysdkExtInfo = ysdkExt;
            notifyPay(listener, payRet);
        }
        Map data = new HashMap();
        data.put("zoneId", zoneId);
        data.put("saveValue", saveValue);
        reportPayEventWithType("YSDK_Pay_ReCharge", loginRet.flag, loginRet.msg, data, System.currentTimeMillis(), EventAction.Click, "");
    }

    /**
     * Takes effect on the next buy or recharge call. Requests already posted to the handler are
     * not affected, because the switch is checked before posting.
     */
    @Override
    public void setPayEnabled(boolean enable, MsgItem message) {
        this.payEnabled = enable;
        this.disableMsg = message;
    }

    /**
     * Message payload for code 4, checked with instanceof before use.
     */
    protected class BuyGoodsPara {
        PayBuyGoodsPara para;
        PayListener listener = null;
    }

    /**
     * Message payload for code 3. rechargeAsync sets every field, so these defaults are replaced
     * on that path.
     */
    protected class RechargePara {
        String zoneId = "";
        String saveValue = "";
        boolean isCanChange = true;
        byte[] resData = null;
        String ysdkExt = "";
        PayListener listener = null;
    }

    /**
     * Message payload for code 2, carrying a result for notifyPayAsync.
     */
    protected class NotifyPayPara {
        PayListener listener = null;
        PayRet ret = null;
    }

    /**
     * 处理支付模块的异步消息
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Each case checks the payload type and reports a pay error event with flag -1 when it
         * does not match. Messages with any other code are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            // 1: 初始化, 2: 支付结果通知, 3: 充值, 4: 购买道具
            switch (msg.what) {
                case 4: {
                    if (msg.obj instanceof BuyGoodsPara) {
                        BuyGoodsPara buyPara = (BuyGoodsPara) msg.obj;
                        PayModule.this.buyGoodsNow(buyPara.para, buyPara.listener);
                    } else {
                        Logger.error("YSDK_PAY","BuyGoodsPara is bad , not instanceof BuyGoodsPara");
                        reportPayEvent("YSDK_Pay_Error", -1, "BuyGoodsPara is bad", null, System.currentTimeMillis());
                    }
                }
                break;
                case 3: {
                    if (msg.obj instanceof RechargePara) {
                        RechargePara rechargePara = (RechargePara) msg.obj;
                        recharge(rechargePara.zoneId, rechargePara.saveValue, rechargePara.isCanChange,
                                rechargePara.resData, rechargePara.ysdkExt, rechargePara.listener);
                    } else {
                        Logger.error("YSDK_PAY","RechargePara is bad , not instanceof RechargePara");
                        reportPayEvent("YSDK_Pay_Error", -1, "RechargePara is bad", null, System.currentTimeMillis());
                    }
                }
                break;
                case 2: {
                    if (msg.obj instanceof NotifyPayPara) {
                        NotifyPayPara notifyPara = (NotifyPayPara) msg.obj;
                        notifyPayAsync(notifyPara.listener, notifyPara.ret);
                    } else {
                        Logger.error("YSDK_PAY","NotifyPayPara is bad , not instanceof NotifyPayPara");
                        reportPayEvent("YSDK_Pay_Error", -1, "NotifyPayPara is bad", null, System.currentTimeMillis());
                    }
                }
                break;
                case 1: {
                    if (msg.obj instanceof UserLoginRet) {
                        PayModule.this.initPayAsync((UserLoginRet) msg.obj);
                    } else {
                        Logger.error("YSDK_PAY","initPayAsync is bad , not instanceof UserLoginRet");
                        PayModule.this.reportPayEvent("YSDK_Pay_Error", -1, "initPayAsync is bad", null, System.currentTimeMillis());
                    }
                }
                break;
            }
        }
    }

    /**
     * 登录回调，登录成功后初始化支付
     */
    private class LoginListener implements LoginNotifyListener {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            // Only a successful login (ret and flag both 0) queues Midas init as message 1, and
            // each such notification queues a fresh init. A null or failed notification changes
            // nothing.
            if (null != ret && ret.ret == 0 && ret.flag == 0) {
                Logger.debug("YSDK_PAY","PayModule init start");
                Message message = Message.obtain(handler, 1, ret);
                handler.sendMessage(message);
                Logger.debug("YSDK_PAY","PayModule init end");
            }
        }
    }

    /**
     * 支付回调
     *
     */
    public class PayCallback implements IAPMidasPayCallBack {
        /**
         * The caller's ysdkExt, copied into each PayRet this callback builds.
         */
        private String extraInfo = "";

        protected PayCallback(String ysdkExt, PayListener listener) {
            this.listener = listener;
            this.extraInfo = ysdkExt;
        }

        private PayListener listener;

        // 支付结果回调
        @Override
        public void MidasPayCallBack(APMidasResponse response) {
            // Called by Midas or CloudPayLauncher with the outcome. A null response becomes ret 1
            // and flag -1, with error code -2 in the report. Otherwise resultCode decides ret,
            // flag, the broadcast scene and the result event.
            Logger.debug("YSDK_PAY","response");
            PayRet payRet = new PayRet();
            payRet.platform = UserModule.getInstance().getLoginRecord().platform;

            String payErrorCode = "";
            if (response == null) {
                Logger.error("APMidasResponse is null");
                payRet.ret = 1;
                payRet.flag = -1;
                payRet.msg = "APMidasResponse is null";
                payErrorCode = String.valueOf(-2);
            } else {
                Logger.debug("YSDK_PAY",
                        "APMidasResponse\n"
                                + "resultCode = " + response.resultCode + "\n"
                                + "payChannel = " + response.payChannel + "\n"
                                + "payState = " + response.payState + "\n"
                                + "providerState = " + response.provideState + "\n"
                                + "savetype = " + response.extendInfo);
                payErrorCode = String.valueOf(response.resultCode);
                // 支付成功返回状态码
                // Pay success code
                if (0 == response.resultCode) {
                    // Success sends an afterPay local broadcast. A broadcast failure is reported
                    // as an exception and does not stop the listener notification.
                    payRet.ret = 0;
                    payRet.flag = 0;
                    payRet.msg = response.resultMsg;
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
                        intent.putExtra("pay_scene", "afterPay");
                        intent.putExtra("pay_errorcode", String.valueOf(response.resultCode));
                        LocalBroadcastHelper.getInstance(ShellManager.getInstance().getContext()).send(intent);
                    } catch (Exception e) {
                        DataReporter.reportException(null, e);
                    }
                } else {
                    // Failure codes 2 and 3 are remapped to 4001 and 4002, and all other failure
                    // codes pass through. For example, code 2 reaches the listener as flag 4001
                    // with message resultMsg;code:2, and is reported below as a cancel.
                    payRet.ret = 1;
                    // 由于midas中的支付失败状态码有重复，为方便问题的定位，在此重新构造YSDK侧的状态码
                    // Recognize the duplication of code in midas, redefine the code in YSDK
                    if (2 == response.resultCode) {
                        payRet.flag = 4001;
                    } else if (3 == response.resultCode) {
                        payRet.flag = 4002;
                    } else {
                        payRet.flag = response.resultCode;
                    }
                    payRet.msg = response.resultMsg + ";" + "code:" + response.resultCode;
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
                        intent.putExtra("pay_scene", "afterPayFailed");
                        intent.putExtra("pay_errorcode", String.valueOf(response.resultCode));
                        LocalBroadcastHelper.getInstance(ShellManager.getInstance().getContext()).send(intent);
                    } catch (Exception e) {
                        DataReporter.reportException(null, e);
                    }
                }
                // 支付返回信息
                payRet.payChannel = response.payChannel;
                payRet.realSaveNum = response.realSaveNum;
                payRet.payState = response.payState;
                payRet.provideState = response.provideState;
                payRet.extendInfo = response.extendInfo;
                // 支付保留字段1，原样返回
                payRet.payReserve1 = response.payReserve1;
                // 支付保留字段2，原样返回
                payRet.payReserve2 = response.payReserve2;
                // 支付保留字段3，原样返回
                payRet.payReserve3 = response.payReserve3;

            }
            // Notification goes through the handler, so the listener runs on the handler looper
            // rather than on the callback's thread.
            payRet.ysdkExtInfo = this.extraInfo;
            PayModule.this.notifyPay(listener, payRet);
            // On the test domain, any nonzero flag is also logged in full and passed to the doctor
            // check.
            if (ShellManager.getInstance().isTestDomain() && payRet.flag != 0) {
                Logger.error("YSDK_PAY", payRet.toString());
                com.tencent.ysdk.shell.framework.n.Doctor.testDomainPayFailed();
            }

            // The same data map feeds both reports below, and reportPayEvent adds its fields to it
            // in place. For code 2, an event_type key is added before the second report only.
            Map data = new HashMap();
            data.put("payChannel", String.valueOf(payRet.payChannel));
            data.put("saveValue", String.valueOf(payRet.realSaveNum));
            data.put("payState", String.valueOf(payRet.payState));
            data.put("extendInfo", payRet.extendInfo);
            data.put("provideState", String.valueOf(payRet.provideState));
            data.put("payErrorCode", String.valueOf(payErrorCode));
            reportPayEvent("YSDK_Pay_Notify", payRet.flag, payRet.msg, data, System.currentTimeMillis());

            String actionEvent = "";
            // Result event: code 0 is success, code 2 is a cancel tagged as a click, and any other
            // code or a null response is a failure.
            if (response != null) {
                // 按返回码上报支付结果事件
                if (0 == response.resultCode) {
                    actionEvent = "YSDK_Pay_Success";
                } else if (2 == response.resultCode) {
                    data.put("event_type", EventAction.Click.getValue());
                    actionEvent = "YSDK_Pay_Cancel";
                } else {
                    actionEvent = "YSDK_Pay_Fail";
                }
            } else {
                actionEvent = "YSDK_Pay_Fail";
            }

            reportPayEvent(actionEvent, payRet.flag, payRet.msg, data, System.currentTimeMillis());
        }

        @Override
        public void MidasPayNeedLogin() {
            Log.i("YSDK_PAY", "UnipayNeedLogin");
            // When Midas asks for login, the listener gets the same ret 1 and flag 3100 used for
            // an invalid login record. Both the notify event and the failure event are then
            // reported with no extra data.
            PayRet ret = new PayRet();
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "MidasPayNeedLogin";
            ret.platform = UserModule.getInstance().getLoginRecord().platform;
            ret.ysdkExtInfo = this.extraInfo;
            PayModule.this.notifyPay(listener, ret);

            PayModule.this.reportPayEvent("YSDK_Pay_Notify", ret.flag, ret.msg, null, System.currentTimeMillis());
            PayModule.this.reportPayEvent("YSDK_Pay_Fail", ret.flag, ret.msg, null, System.currentTimeMillis());
        }
    }
}
