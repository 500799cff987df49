package service;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.activity.MyApplication;
import com.dralario.camerascanner.httphelper.HttpClientHelper;

import common.StateCallback;
import p2.QuotaCallback;

import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The user's session with the app's server (hostAddress): who the user is, VIP state, and the
 * daily quota of online recognitions. It keeps the last known state in preferences. Nothing here
 * grants VIP or quota; both come from the server.
 */
public class RecognitionService {
    private static RecognitionService instance;

    public final SharedPreferences prefs;
    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public String token;
    public int userId;
    public boolean vipFlag;
    public int vipType;
    public String syncStatus;
    public boolean bound;
    public String openId;
    public String nickname;
    public String avatarUrl;
    public int balance;
    public boolean synced;
    public int freeUsesLeft = 1;
    public String expiryDate;
    public int remainingDays;
    public boolean paymentUnavailable;
    /** The server's word that the quota is a VIP's: buying can't raise it. */
    public boolean quotaLimited = true;

    private RecognitionService(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("recognition_session", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        userId = prefs.getInt("user_id", 0);
        vipFlag = prefs.getBoolean("vip", false);
        bound = prefs.getBoolean("bound", false);
        nickname = prefs.getString("nickname", null);
        avatarUrl = prefs.getString("avatar_url", null);
        freeUsesLeft = prefs.getInt("free_uses_left", 1);
    }

    public static synchronized RecognitionService getInstance(Context context) {
        if (instance == null) {
            instance = new RecognitionService(context);
        }
        return instance;
    }

    public String getWxAppId() {
        return context.getString(R.string.wechat_app_id);
    }

    public boolean isLoggedIn() {
        return bound && token != null;
    }

    public boolean hasQuota() {
        return vipFlag || freeUsesLeft > 0;
    }

    public String getSessionToken() {
        return token;
    }

    public void saveState() {
        prefs.edit().putString("token", token).putInt("user_id", userId).putBoolean("vip", vipFlag)
                .putBoolean("bound", bound).putString("nickname", nickname).putString("avatar_url", avatarUrl)
                .putInt("free_uses_left", freeUsesLeft).apply();
    }

    /** Posts to one of the server's pages; the answer's data, or null. */
    private JSONObject post(String page, JSONObject body) {
        try {
            String answer = HttpClientHelper.submitPosJson(MyApplication.getInstance().hostAddress + page, body.toString());
            if (answer != null) {
                JSONObject json = new JSONObject(answer);
                if (json.getInt("erronum") == 0) {
                    return json.getJSONObject("data");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Signs this install in (the server makes a plain user for a new install) and takes its state.
     * The install's id is kept apart from the session's preferences, which signing out clears, so
     * the server's daily quota stays with the install.
     */
    private synchronized boolean syncSession() {
        try {
            SharedPreferences install = context.getSharedPreferences("recognition_install", Context.MODE_PRIVATE);
            String deviceId = install.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                install.edit().putString("device_id", deviceId).apply();
            }
            JSONObject data = post("session.php", new JSONObject().put("token", token).put("device_id", deviceId));
            if (data == null) {
                syncStatus = "同步失败";
                synced = false;
                return false;
            }
            takeSession(data);
            return true;
        } catch (Exception e) {
            syncStatus = "同步失败";
            return false;
        }
    }

    /** Takes the server's answer on the session: who the user is, the WeChat binding, VIP and quota. */
    private void takeSession(JSONObject data) throws Exception {
        token = data.getString("token");
        userId = data.getInt("user_id");
        bound = data.optBoolean("bound", false);
        openId = data.optString("open_id", null);
        nickname = data.optString("nickname");
        avatarUrl = data.optString("avatar_url");
        vipFlag = data.optBoolean("is_vip", false);
        expiryDate = data.optString("expiry_date");
        remainingDays = data.optInt("remaining_days", 0);
        JSONObject quota = data.getJSONObject("quota");
        freeUsesLeft = quota.getInt("remain");
        quotaLimited = quota.optBoolean("is_vip", false);
        syncStatus = "已同步";
        synced = true;
        saveState();
    }

    /** A session token, synced from the server first if there is none yet. */
    private boolean haveSession() {
        return token != null || syncSession();
    }

    /** Binds the code WeChat's sign-in gave to this session on the server (login.php). */
    public void login(final String code, final StateCallback callback) {
        executor.execute(() -> {
            try {
                if (haveSession()) {
                    JSONObject data = post("login.php", new JSONObject().put("token", token).put("code", code));
                    if (data != null) {
                        takeSession(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onState();
        });
    }

    /** Asks the server's pay page whether the order is paid; a paid order refreshes the session. */
    public boolean confirmPayment(String productId, String orderId, String method) {
        try {
            if (!haveSession()) {
                return false;
            }
            JSONObject data = post("pay.php", new JSONObject().put("token", token).put("product_id", productId)
                    .put("order_id", orderId).put("method", method).put("action", "confirm"));
            if (data != null && data.optBoolean("paid", false)) {
                syncSession();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void fetchRemote(final StateCallback callback) {
        executor.execute(() -> {
            syncSession();
            callback.onState();
        });
    }

    public void refresh(StateCallback callback) {
        fetchRemote(callback);
    }

    public void queryQuota(final QuotaCallback callback) {
        executor.execute(() -> {
            JSONObject quota = null;
            if (haveSession()) {
                try {
                    quota = post("quota.php", new JSONObject().put("token", token));
                    if (quota == null && syncSession()) {
                        quota = post("quota.php", new JSONObject().put("token", token));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (quota == null) {
                callback.onError("识别次数暂时无法获取");
            } else {
                freeUsesLeft = quota.optInt("remain", 0);
                quotaLimited = quota.optBoolean("is_vip", false);
                callback.onQuota(quota);
            }
        });
    }
}
