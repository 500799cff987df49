/*
 * Base activity for screens that browse mode disables: subclasses call showGetInfoAgreeMentDialog
 * to ask for consent and setTitleBar to wire a back button and title. In the dialog text, two
 * phrases become links that open privacy.html or protocol.html in WebViewActivity. Accepting
 * writes agree_agreement=true and is_browse_mode=false to the "my_config" preferences, starts
 * SplashActivity and finishes this screen. The sp and edit fields are filled only inside the
 * dialog method, and onDestroy dismisses any dialog still held.
 */
package com.dralario.camerascanner.browsemode;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.activity.MyApplication;
import com.dralario.camerascanner.activity.SplashActivity;
import com.dralario.camerascanner.activity.WebViewActivity;

/**
 * 浏览模式下，被禁用的功能页面提示操作基类
 */
public class BrowseBaseActivity extends FragmentActivity {

	/**
	 * Opened inside showGetInfoAgreeMentDialog, not in onCreate, so both stay null until that
	 * method runs.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;

	/**
	 * Holds the latest consent dialog so the button handlers and onDestroy can dismiss it.
	 */
	private Dialog getInfoAgreeMentDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
	}

	/**
    * 个人信息获取提示对话框，同意后退出浏览模式并重新进入启动页
    */
   public void showGetInfoAgreeMentDialog(String contents){
   sp = getSharedPreferences("my_config", Context.MODE_PRIVATE);
   edit = sp.edit();

       getInfoAgreeMentDialog = new Dialog(this, R.style.MyDailog);
       getInfoAgreeMentDialog.setContentView(R.layout.alert_getinfo);
       
         TextView tv_yes = (TextView) getInfoAgreeMentDialog.findViewById(R.id.tv_yes);
         TextView tv_cancle = (TextView) getInfoAgreeMentDialog.findViewById(R.id.tv_cancle);
       TextView tv_tip = (TextView) getInfoAgreeMentDialog.findViewById(R.id.tv_tip);
       final TextView tv_tip1 = (TextView) getInfoAgreeMentDialog.findViewById(R.id.tv_tip1);
       	TextView tv_xy = (TextView) getInfoAgreeMentDialog.findViewById(R.id.tv_xy);
         tv_xy.setText("个人信息获取提示");
         tv_yes.setText("同意");
         tv_cancle.setText("取消");

        // replaceAll takes its first argument as a regular expression; this pattern has no
        // metacharacters, so every literal occurrence becomes the app_name string.
        final  String content = contents.replaceAll("WiFi密码查看",getString(R.string.app_name));
       final SpannableStringBuilder builder = new SpannableStringBuilder(content);
       final ClickableSpan ys =new ClickableSpan() {
           @Override
           public void onClick(View view) {
               Intent intent=new Intent(BrowseBaseActivity.this,WebViewActivity.class);
               intent.putExtra("title","隐私政策");
               intent.putExtra("url",MyApplication.getInstance().hostAddress+"privacy.html");
               startActivity(intent);
           }
       };
       final ClickableSpan xy = new ClickableSpan() {
           @Override
           public void onClick(View view) {
               Intent intent=new Intent(BrowseBaseActivity.this,WebViewActivity.class);
               intent.putExtra("title","用户协议");
               intent.putExtra("url",MyApplication.getInstance().hostAddress+"protocol.html");
               startActivity(intent);
           }
       };
       // indexOf finds only the first occurrence, and contents must hold both phrases, since a
       // missing one gives a start of -1 and setSpan throws. Each phrase is four chars, so a
       // phrase found at index 10 is spanned over 10 to 14.
       builder.setSpan(
               xy,
               content.indexOf("用户协议"),
               content.indexOf("用户协议") + "用户协议".length(),
               Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
       builder.setSpan(
               ys,
               content.indexOf("隐私政策"),
               content.indexOf("隐私政策") + "隐私政策".length(),
               Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

       // Two color span instances are needed because setting one span object again moves it to the
       // new range instead of adding a second copy.
       ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.title_bg));
       ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.title_bg));
       builder.setSpan(
               span1,
               content.indexOf("用户协议"),
               content.indexOf("用户协议") + "用户协议".length(),
               Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
       builder.setSpan(
               span2,
               content.indexOf("隐私政策"),
               content.indexOf("隐私政策") + "隐私政策".length(),
               Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
       // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
       tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
       tv_tip.setText(builder);
         tv_cancle.setOnClickListener(new OnClickListener() {


                 @Override
             public void onClick(View v) {
               getInfoAgreeMentDialog.dismiss();
             }
         });

         tv_yes.setOnClickListener(new OnClickListener() {

                 @Override
             public void onClick(View v) {

               getInfoAgreeMentDialog.dismiss();

                   // commit writes both flags before returning, so SplashActivity starts with
                   // browse mode already off; finish then drops this screen from the back stack.
                   edit.putBoolean("agree_agreement", true);//同意才保存
                   edit.putBoolean("is_browse_mode", false);//同意才保存
                   edit.commit();
                   Intent  intent = new Intent(BrowseBaseActivity.this,SplashActivity.class);
                   startActivity(intent);
                   finish();

             }
         });

       // Neither the back key nor an outside tap closes the dialog, so only the two buttons end
       // it.
       getInfoAgreeMentDialog.setCancelable(false);
       getInfoAgreeMentDialog.show();
   }

   @Override
   public void onDestroy() {
       super.onDestroy();
       // Dismissing here keeps a visible dialog from outliving the activity that owns its window.
       if (getInfoAgreeMentDialog != null) {
           getInfoAgreeMentDialog.dismiss();
           getInfoAgreeMentDialog = null;
       }
   }

	/**
	 * Call only after setContentView with a layout holding layout_back and tv_title; otherwise
	 * findViewById returns null and this throws.
	 */
	public void setTitleBar(String title){
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		layout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText(title);
	}

}
