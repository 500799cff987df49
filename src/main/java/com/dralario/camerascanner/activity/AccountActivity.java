/*
 * Shows the user's account page and keeps it in step with a shared RecognitionService session.
 * onCreate binds the views, wires five clickable rows to ItemClickListener codes 0 to 4, and
 * paints the page once through refreshUi. Each time the page returns to the foreground, onResume
 * asks the session to fetchRemote with StateCallback code 3. refreshUi builds every label from the
 * session fields and from NativeCore's VIP flag. resetAccount puts the session back to logged-out
 * defaults and asks it to refresh with callback code 1.
 */
package com.dralario.camerascanner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.security.NativeCore;

import common.UiTask;
import common.ItemClickListener;
import common.StateCallback;

import service.RecognitionService;

import task.CancelableTask;

public class AccountActivity extends BaseActivity {

    public ImageView avatarView;
    public TextView nicknameView;
    public TextView membershipView;
    public TextView syncStatusView;
    public TextView memberTypeView;
    public TextView expiryView;
    public TextView usageText;
    public TextView loginButton;
    public LinearLayout vipInfoLayout;
    public View vipDivider;
    public LinearLayout settingsLayout;
    public LinearLayout helpLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // The session must be assigned before refreshUi runs at the end of onCreate, because every
        // label reads its fields.
        userSession = RecognitionService.getInstance(this);
        findViewById(R.id.back_button).setOnClickListener(new ItemClickListener(this, 0));
        avatarView = findViewById(R.id.avatar_image);
        nicknameView = findViewById(R.id.nickname_text);
        membershipView = findViewById(R.id.membership_type);
        syncStatusView = findViewById(R.id.sync_status);
        memberTypeView = findViewById(R.id.member_type);
        expiryView = findViewById(R.id.expiry_date);
        usageText = findViewById(R.id.usage_text);
        loginButton = findViewById(R.id.login_button);
        vipInfoLayout = findViewById(R.id.vip_info_layout);
        vipDivider = findViewById(R.id.vip_divider);
        settingsLayout = findViewById(R.id.settings_layout);
        helpLayout = findViewById(R.id.help_layout);
        findViewById(R.id.member_recharge).setOnClickListener(new ItemClickListener(this, 1));
        findViewById(R.id.relogin_button).setOnClickListener(new ItemClickListener(this, 2));
        settingsLayout.setOnClickListener(new ItemClickListener(this, 3));
        helpLayout.setOnClickListener(new ItemClickListener(this, 4));
        // WeChat's sign-in answer (WXEntryActivity): a code signs the session in, an error other
        // than a cancel is shown.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String code = intent.getStringExtra("code");
                if (code != null) {
                    userSession.login(code, new StateCallback(AccountActivity.this, 2));
                } else if (!"cancel".equals(intent.getStringExtra("error"))) {
                    Toast.makeText(AccountActivity.this, intent.getStringExtra("error"), Toast.LENGTH_SHORT).show();
                }
            }
        };
        registerReceiver(loginReceiver, new IntentFilter("com.dralario.camerascanner.WECHAT_LOGIN_RESULT"),
                Context.RECEIVER_NOT_EXPORTED);
        refreshUi();
    }

    public BroadcastReceiver loginReceiver;

    public CancelableTask pendingTask;
    public static final int DEFAULT_CODE = 0;
    public RecognitionService userSession;

    @Override
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
        // pendingTask starts null, so it is cancelled only if something has set it.
        if (pendingTask != null) {
            pendingTask.cancel();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        userSession.fetchRemote(new StateCallback(this, 3));
    }

    public final void refreshUi() {
        // VIP state comes from NativeCore rather than from the session's vipFlag field.
        boolean vipMember = NativeCore.isMemberVip();
        boolean loggedIn = userSession.isLoggedIn();

        String nickname = userSession.nickname;
        String syncStatus = userSession.syncStatus;
        String avatarUrl = userSession.avatarUrl;

        // The avatar is fetched only for a logged-in user with a usable URL, and an empty string
        // or the literal text "null" counts as missing. The download runs on a new thread through
        // UiTask, so the default icon on the other branch is the only image applied right away.
        if (loggedIn && avatarUrl != null && !avatarUrl.isEmpty() && !"null".equals(avatarUrl)) {
            new Thread(new UiTask(this, avatarUrl, DEFAULT_CODE)).start();
        } else {
            avatarView.setImageResource(R.drawable.account);
        }

        // A logged-out user always sees the generic placeholder name, even if an old nickname is
        // still held in the session.
        nicknameView.setText((!loggedIn || nickname == null || nickname.isEmpty() || "null".equals(nickname)) ? "用户" : nickname);
        membershipView.setText(vipMember ? "尊享VIP会员" : "普通用户");
        syncStatusView.setText((syncStatus == null || syncStatus.isEmpty() || "null".equals(syncStatus)) ? "获取中..." : syncStatus);

        if (vipMember) {
            memberTypeView.setText("VIP会员");
            memberTypeView.setTextColor(0xFFC49428);
        } else {
            memberTypeView.setText("普通用户");
            memberTypeView.setTextColor(0xFF999999);
        }

        if (vipMember) {
            String expiryDate = userSession.expiryDate;
            int remainingDays = userSession.remainingDays;
            String dateOnly = "";
            // Only the first ten characters of the expiry string are kept, so a date followed by a
            // time shows just the date. A null or shorter value leaves the date empty, and the
            // text starts with the remaining-days bracket.
            if (expiryDate != null && expiryDate.length() >= 10) {
                dateOnly = expiryDate.substring(0, 10);
            }
            expiryView.setText(dateOnly + "（剩余" + remainingDays + "天）");
            vipInfoLayout.setVisibility(View.VISIBLE);
            vipDivider.setVisibility(View.VISIBLE);
        } else {
            vipInfoLayout.setVisibility(View.GONE);
            vipDivider.setVisibility(View.GONE);
        }

        if (vipMember) {
            usageText.setText("无限");
            usageText.setTextColor(0xFFC49428);
        } else {
            // Non-VIP users see their free-use count followed by 次, so a count of 1 shows as "1次".
            usageText.setText(userSession.freeUsesLeft + "次");
            usageText.setTextColor(0xFF1A1A1A);
        }

        if (loggedIn) {
            loginButton.setText("退出登录");
            loginButton.setTextColor(0xFF1A1A1A);
        } else {
            loginButton.setText("微信登录");
            loginButton.setTextColor(0xFF00A9EC);
        }
    }

    public static void resetAccount(AccountActivity activity) {
        // Wipe stored preferences and put the session back to its logged-out defaults
        RecognitionService session = activity.userSession;
        session.prefs.edit().clear().apply();
        session.token = null;
        session.vipFlag = false;
        session.vipType = 0;
        session.syncStatus = null;
        session.bound = false;
        session.openId = null;
        session.nickname = null;
        session.avatarUrl = null;
        session.balance = 0;
        session.synced = false;
        // Free uses are reset to 1 rather than 0, so a logged-out account shows one free use.
        session.freeUsesLeft = 1;
        // saveState runs only after every field holds its default, so it sees the logged-out
        // state. The refresh with callback code 1 follows.
        session.saveState();
        activity.userSession.refresh(new StateCallback(activity, 1));
    }
}
