package com.dralario.camerascanner.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.httphelper.HttpClientHelper;
import com.dralario.camerascanner.utils.Util;

import org.json.JSONObject;

/**
 * Sends the user's text to the server's feedback page.
 */
public class FeedBackActivity extends BaseActivity {
    private EditText edit_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitleBar("意见反馈");
        edit_input = (EditText) findViewById(R.id.edit_input);
        findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit_input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(FeedBackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                submit(text);
            }
        });
    }

    private void submit(final String text) {
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("pmd5", Util.getMD5(getPackageName()));
                    json.put("content", text);
                    return HttpClientHelper.submitPosJson(MyApplication.getInstance().hostAddress + "feedback.php", json.toString());
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                boolean ok = false;
                try {
                    ok = result != null && new JSONObject(result).getInt("erronum") == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(FeedBackActivity.this, ok ? "提交成功" : "提交失败", Toast.LENGTH_SHORT).show();
                if (ok) {
                    finish();
                }
            }
        }.execute();
    }
}
