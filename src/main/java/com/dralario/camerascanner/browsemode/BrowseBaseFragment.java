/*
 * Fragment counterpart of the browse-mode base, offering the same consent dialog plus a general
 * warning dialog. showWarnDialog builds a full-width dialog from caller-supplied text and handlers
 * and, when given a preference key, a "don't show again" toggle kept in isCheck. saveCheck stores
 * that toggle under the key, and dismissWarnDialog closes the dialog. Both dialog methods load the
 * "my_config" preferences into the shared sp and edit fields that saveCheck writes through.
 * Accepting the consent dialog finishes the host activity, not just the fragment.
 */
package com.dralario.camerascanner.browsemode;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.activity.MyApplication;
import com.dralario.camerascanner.activity.SplashActivity;
import com.dralario.camerascanner.activity.WebViewActivity;

/**
 * 浏览模式下，被禁用的功能页面提示操作基类
 */
public class BrowseBaseFragment extends Fragment {

    private SharedPreferences sp;
    private SharedPreferences.Editor edit;

	/**
	 * Public so callers can reach the latest warning dialog; each showWarnDialog call replaces it.
	 */
	public Dialog warnDialog;
	/**
	 * Toggle state of the "don't show again" row; reloaded from preferences at the start of each
	 * showWarnDialog and flipped by taps on the row.
	 */
	public boolean isCheck = false;

    private Dialog getInfoAgreeMentDialog;

    /**
    * 个人信息获取提示对话框，同意后退出浏览模式并重新进入启动页
    */
   public void showGetInfoAgreeMentDialog(Context mContext,String contents){
   // mContext supplies the dialog and preferences, but getString, getResources and getActivity
   // below also need the fragment attached, as getString and getResources throw on a detached
   // fragment.
   sp = mContext.getSharedPreferences("my_config", Context.MODE_PRIVATE);
   edit = sp.edit();

       getInfoAgreeMentDialog = new Dialog(mContext, R.style.MyDailog);
       getInfoAgreeMentDialog.setContentView(R.layout.alert_getinfo);
       
         TextView tv_yes = (TextView) getInfoAgreeMentDialog.findViewById(R.id.tv_yes);
         TextView tv_cancle = (TextView) getInfoAgreeMentDialog.findViewById(R.id.tv_cancle);
       TextView tv_tip = (TextView) getInfoAgreeMentDialog.findViewById(R.id.tv_tip);
       final TextView tv_tip1 = (TextView) getInfoAgreeMentDialog.findViewById(R.id.tv_tip1);
       	TextView tv_xy = (TextView) getInfoAgreeMentDialog.findViewById(R.id.tv_xy);
         tv_xy.setText("个人信息获取提示");
         tv_yes.setText("同意");
         tv_cancle.setText("取消");
           final  String content = contents.replaceAll("WiFi密码查看",getString(R.string.app_name));
           final SpannableStringBuilder builder = new SpannableStringBuilder(content);
           final ClickableSpan ys =new ClickableSpan() {
               @Override
               public void onClick(View view) {
                   Intent intent=new Intent(getActivity(),WebViewActivity.class);
                   intent.putExtra("title","隐私政策");
                   intent.putExtra("url",MyApplication.getInstance().hostAddress+"privacy.html");
                   startActivity(intent);
               }
           };
           final ClickableSpan xy = new ClickableSpan() {
               @Override
               public void onClick(View view) {
                   Intent intent=new Intent(getActivity(),WebViewActivity.class);
                   intent.putExtra("title","用户协议");
                   intent.putExtra("url",MyApplication.getInstance().hostAddress+"protocol.html");
                   startActivity(intent);
               }
           };
           // Both phrases must appear in contents or setSpan throws on a start of -1; only the
           // first match of each is linked and colored.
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

                   edit.putBoolean("agree_agreement", true);//同意才保存
                   edit.putBoolean("is_browse_mode", false);//同意才保存
                   edit.commit();
                   // Finishing the host activity tears down this fragment with it; the flags were
                   // already committed above.
                   Intent  intent = new Intent(getActivity(),SplashActivity.class);
                   startActivity(intent);
                   getActivity().finish();

             }
         });

       getInfoAgreeMentDialog.setCancelable(false);
       getInfoAgreeMentDialog.show();
   }

   @Override
   public void onDestroy() {
       super.onDestroy();
       if (getInfoAgreeMentDialog != null) {
           getInfoAgreeMentDialog.dismiss();
           getInfoAgreeMentDialog = null;
       }
   }

	/**
	 * 显示提示对话框，checker 非空且未勾选过时提供“不再提示”选项
	 */
	public void showWarnDialog(String warnString,String okString,String cancelString,OnClickListener yesClickListener,OnClickListener cancelClickListener,final String checker,boolean isCancelAble){
		// The dialog is built on getActivity, so the fragment must be attached; isCancelAble
		// decides whether the back key can close it.
		warnDialog = new Dialog(getActivity(), R.style.MyDailog);
		warnDialog.setContentView(R.layout.alert_warn);
		warnDialog.setCancelable(isCancelAble);

		  sp = getActivity().getSharedPreferences("my_config", Context.MODE_PRIVATE);
		    edit = sp.edit();

		// With default false, a key never saved shows the toggle row, while a key saved true hides
		// it.
		isCheck = sp.getBoolean(checker, false);

		// 设置Dialog大小为屏幕的宽度
		Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams lp = warnDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		lp.width = d.getWidth(); // 宽度为屏幕宽度
		warnDialog.getWindow().setAttributes(lp);

		final LinearLayout unShowAgainLayout = (LinearLayout) warnDialog.findViewById(R.id.layout_unShowAgain);
		final ImageView img_checker = (ImageView) warnDialog.findViewById(R.id.img_checker);
		TextView tv_yes = (TextView) warnDialog.findViewById(R.id.tv_yes);
		TextView tv_cancle = (TextView) warnDialog.findViewById(R.id.tv_cancle);
		TextView tv_warn = (TextView) warnDialog.findViewById(R.id.tv_warn);
		View view_unShowAgain = warnDialog.findViewById(R.id.view_unShowAgain);

		tv_warn.setText(warnString);
		tv_yes.setText(okString);
		tv_cancle.setText(cancelString);
		// yesClickListener is attached as given: it neither saves the toggle nor dismisses, so the
		// caller must call saveCheck and dismissWarnDialog itself.
		tv_yes.setOnClickListener(yesClickListener);

		// Only this default cancel handler saves the toggle and closes the dialog; a supplied
		// cancelClickListener replaces both steps.
		if (cancelClickListener == null) {
			tv_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveCheck(checker);
					dismissWarnDialog();
				}
			});
		} else {
			tv_cancle.setOnClickListener(cancelClickListener);
		}

		// Example: with checker "k" never saved, isCheck starts false and the row shows; one tap
		// sets isCheck true with the checked image, a second tap reverts both. An empty or null
		// checker, or one already saved, hides the row and shows view_unShowAgain instead.
		if (!TextUtils.isEmpty(checker) && !isCheck) {
			view_unShowAgain.setVisibility(View.GONE);
			unShowAgainLayout.setVisibility(View.VISIBLE);
			unShowAgainLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCheck) {
						img_checker.setBackgroundResource(R.drawable.checkbox_empty);
						isCheck = false;
					} else {
						img_checker.setBackgroundResource(R.drawable.checkbox_checked);
						isCheck = true;
					}
				}
			});
		}else{
			unShowAgainLayout.setVisibility(View.GONE);
			view_unShowAgain.setVisibility(View.VISIBLE);
		}
		warnDialog.show();
	}

	/**
	 * Writes only when isCheck is true, so a stored key stays true and unticking never clears it;
	 * edit must first be set by one of the dialog methods.
	 */
	public void saveCheck(String checker){
		if(null != checker){
			if(isCheck){
				edit.putBoolean(checker, isCheck);
				edit.commit();
			}
		}
	}

	/**
	 * Does nothing before the first showWarnDialog; the field is not cleared, so later calls
	 * target the same dialog.
	 */
	public void dismissWarnDialog(){
		if(null != warnDialog){
			warnDialog.dismiss();
		}
	}

}
