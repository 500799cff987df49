/*
 * Confirmation screen after a purchase, whose wording depends on whether NativeCore reports VIP
 * membership. A VIP sees the membership benefits text, and anyone else sees a plain thank-you. The
 * back key always returns to MainActivity instead of the previous screen.
 */
package com.dralario.camerascanner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.security.NativeCore;

import common.TorchClickListener;

import service.RecognitionService;

public class PaySuccessActivity extends BaseActivity {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        TextView tvMessage = findViewById(R.id.tv_success_message);
        TextView tvSubtitle = findViewById(R.id.tv_success_subtitle);
        Button btnBack = findViewById(R.id.btn_back_main);

        RecognitionService.getInstance(this);
        // Only the VIP flag is checked here; a non-VIP result shows the generic purchase-success
        // text.
        if (NativeCore.isMemberVip()) {
            tvMessage.setText("恭喜您成为尊享VIP会员");
            tvSubtitle.setText("无限探测 · 去广告 · 专属特权");
        } else {
            tvMessage.setText("购买成功");
            tvSubtitle.setText("感谢您的支持");
        }

        // The button's click handling is given to a TorchClickListener built with this activity
        // and the value 3.
        btnBack.setOnClickListener(new TorchClickListener(this, 3));
    }

    @Override
    public final void onBackPressed() {
        Intent intent = new Intent(PaySuccessActivity.this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and clears
        // activities above it instead of stacking a new copy; finish then removes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
