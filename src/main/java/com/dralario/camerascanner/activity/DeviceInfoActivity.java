/*
 * Shows one device's details, received as a serialized DeviceInfo under DEVICE_INFO, collapsing
 * each optional row and its divider when its value is empty. The user may edit the custom name and
 * the note through a dialog; saving updates the text view and the DeviceInfo, sends the updated
 * object to DevicesFragment.handler when it exists, and posts the change to the server in the
 * background, showing a toast on failure.
 */
package com.dralario.camerascanner.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.entity.DeviceInfo;
import com.dralario.camerascanner.fragment.DevicesFragment;
import com.dralario.camerascanner.httphelper.HttpClientHelper;
import com.dralario.camerascanner.utils.Des5;
import com.dralario.camerascanner.utils.Util;

import org.json.JSONObject;

public class DeviceInfoActivity extends BaseActivity {
    /**
     * Read from my_config; -1 when no id is stored, and sent as-is.
     */
    private int userId;
    private LinearLayout layout_back,layout_custom,layout_note,layout_ip,layout_mac
            ,layout_com,layout_name,layout_hostname,layout_brand_model;
    private LinearLayout layout_divide_systemVersion,layout_divide_mac,layout_divide_com,layout_divide_name,
                        layout_divide_hostname,layout_divide_brand_model,layout_systemVersion;
    private TextView tv_custom,tv_note,tv_ip,tv_mac,tv_com,tv_name,tv_hostname,tv_brand_model,tv_systemVersion;
    private ImageView img_custom_edit,img_note_edit;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private DeviceInfo deviceInfo;
    /**
     * Current custom name and note: they prefill the edit dialog and are replaced on each save.
     */
    private String custom,note;
    private Dialog editDialog;
    private String brandModel;

    /**
     * Intent extra key; the caller must put a DeviceInfo here, as onCreate dereferences it with no
     * null check.
     */
    public static final String DEVICE_INFO="DEVICE_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        sp=getSharedPreferences("my_config", 0);
        editor=sp.edit();
        userId=sp.getInt("user_id", -1);

        layout_back=(LinearLayout)findViewById(R.id.layout_back);
        layout_custom=(LinearLayout)findViewById(R.id.layout_custom);
        layout_note=(LinearLayout)findViewById(R.id.layout_note);
        layout_ip=(LinearLayout)findViewById(R.id.layout_ip);
        layout_mac=(LinearLayout)findViewById(R.id.layout_mac);
        layout_com=(LinearLayout)findViewById(R.id.layout_com);
        layout_name=(LinearLayout)findViewById(R.id.layout_name);
        layout_brand_model=(LinearLayout)findViewById(R.id.layout_brand_model);
        layout_divide_mac=(LinearLayout)findViewById(R.id.layout_divide_mac);
        layout_divide_com=(LinearLayout)findViewById(R.id.layout_divide_com);
        layout_divide_name=(LinearLayout)findViewById(R.id.layout_divide_name);
        layout_divide_hostname=(LinearLayout)findViewById(R.id.layout_divide_hostname);
        layout_divide_brand_model=(LinearLayout)findViewById(R.id.layout_divide_brand_model);
        layout_hostname=(LinearLayout)findViewById(R.id.layout_hostname);
        layout_systemVersion =(LinearLayout)findViewById(R.id.layout_systemVersion);
        layout_divide_systemVersion =(LinearLayout)findViewById(R.id.layout_divide_systemVersion);
        tv_custom=(TextView) findViewById(R.id.tv_custom);
        tv_note=(TextView) findViewById(R.id.tv_note);
        tv_ip=(TextView) findViewById(R.id.tv_ip);
        tv_mac=(TextView) findViewById(R.id.tv_mac);
        tv_com=(TextView) findViewById(R.id.tv_com);
        tv_name=(TextView) findViewById(R.id.tv_name);
        tv_brand_model=(TextView) findViewById(R.id.tv_brand_model);
        tv_hostname=(TextView) findViewById(R.id.tv_hostname);
        tv_systemVersion =(TextView) findViewById(R.id.tv_systemVersion);
        img_custom_edit=(ImageView)findViewById(R.id.img_custom_edit);
        img_note_edit=(ImageView)findViewById(R.id.img_note_edit);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deviceInfo=(DeviceInfo)getIntent().getSerializableExtra(DEVICE_INFO);
        custom=deviceInfo.getCustom();
        note=deviceInfo.getNote();

        // The custom name and note rows stay visible when empty, unlike the rows below, which
        // collapse together with their dividers.
        if(!TextUtils.isEmpty(deviceInfo.getCustom())){
            tv_custom.setText(deviceInfo.getCustom());
        }
        if(!TextUtils.isEmpty(deviceInfo.getNote())){
            tv_note.setText(deviceInfo.getNote());
        }
        if(!TextUtils.isEmpty(deviceInfo.getIp())){
            tv_ip.setText(deviceInfo.getIp());
        }
        if(!TextUtils.isEmpty(deviceInfo.getMac())){
            tv_mac.setText(deviceInfo.getMac());
        }else {
            layout_mac.setVisibility(View.GONE);
            layout_divide_mac.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(deviceInfo.getCom())){
            tv_com.setText(deviceInfo.getCom());
        }else {
            layout_com.setVisibility(View.GONE);
            layout_divide_com.setVisibility(View.GONE);
        }

        // Prefers the getBonjourName value; the getUpnpFriendlyName value is used only when that
        // is empty.
        if(!TextUtils.isEmpty(deviceInfo.getBonjourName())){
            tv_name.setText(deviceInfo.getBonjourName());
        }else if(!TextUtils.isEmpty(deviceInfo.getUpnpFriendlyName())) {
            tv_name.setText(deviceInfo.getUpnpFriendlyName());
        }else {
            layout_name.setVisibility(View.GONE);
            layout_divide_name.setVisibility(View.GONE);
        }

        // Brand and model come as a pair from one source, never mixed: brand "B" with model "M"
        // gives "B / M", and brand alone gives "B"; the UPnP manufacturer and model name are the
        // fallback.
        if(!TextUtils.isEmpty(deviceInfo.getBrand())){
            brandModel =deviceInfo.getBrand();
            if(!TextUtils.isEmpty(deviceInfo.getModel())){
                brandModel += " / "+deviceInfo.getModel();
            }
            tv_brand_model.setText(brandModel);
        }else if(!TextUtils.isEmpty(deviceInfo.getUpnpManufacturer())) {
            brandModel =deviceInfo.getUpnpManufacturer();
            if(!TextUtils.isEmpty(deviceInfo.getUpnpModelName())){
                brandModel += " / "+deviceInfo.getUpnpModelName();
            }
            tv_brand_model.setText(brandModel);
        }else {
            layout_brand_model.setVisibility(View.GONE);
            layout_divide_brand_model.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(deviceInfo.getHostName())){
            tv_hostname.setText(deviceInfo.getHostName());
        }else {
            layout_hostname.setVisibility(View.GONE);
            layout_divide_hostname.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(deviceInfo.getSystemVersion())){
            // The prefix is added with no space: version "10" shows as "android10".
            tv_systemVersion.setText("android"+deviceInfo.getSystemVersion());
        }else {
            layout_divide_systemVersion.setVisibility(View.GONE);
            layout_systemVersion.setVisibility(View.GONE);
        }


        img_custom_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag tells showEditDialog and its save handler which field is being edited,
                // and later becomes the column name sent to the server.
                tv_custom.setTag("custom");
                showEditDialog(tv_custom);
            }
        });

        img_note_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_note.setTag("note");
                showEditDialog(tv_note);
            }
        });
        /**
         * 广告
         */
        showBannerAd();
    }

    /**
     * Needs a tag on textView: "custom" selects the name field and any other tag the note; a null
     * tag throws on the equals call.
     */
    public void showEditDialog(final TextView textView){
        editDialog=new Dialog(this,R.style.MyDailog);
        editDialog.setContentView(R.layout.alert_edit);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = editDialog.getWindow().getAttributes();
        // Stretches the dialog to the display width.
        p.width = d.getWidth();
        editDialog.getWindow().setAttributes(p);
        final EditText edit_input=(EditText) editDialog.findViewById(R.id.edit_input);
        if(textView.getTag().equals("custom")){
            edit_input.setHint("请输入名称");
            edit_input.setText(custom);
        }else {
            edit_input.setHint("请输入备注");
            edit_input.setText(note);
        }
        TextView tv_cancle=(TextView)editDialog.findViewById(R.id.tv_cancle);
        TextView tv_yes=(TextView)editDialog.findViewById(R.id.tv_yes);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String in=edit_input.getText().toString();
                // msg stays null when DevicesFragment.handler is null; the local and server
                // updates still run.
                Message msg = null;
                if(DevicesFragment.handler!=null)
                    msg=DevicesFragment.handler.obtainMessage();
                if(textView.getTag().equals("custom")){
                    custom=in;
                    textView.setText(custom);
                    deviceInfo.setCustom(custom);
                    // what 4 marks a custom-name change and 5 a note change for the handler.
                    if(msg!=null)
                        msg.what=4;
                }else {
                    note=in;
                    textView.setText(note);
                    deviceInfo.setNote(note);
                    if(msg!=null)
                        msg.what=5;
                }
                // The tag doubles as the column name, so the server receives "custom" or "note"
                // with the raw input, which may be empty.
                updateCustom(textView.getTag().toString(),in);
                if(msg!=null){
                    // obj is the same DeviceInfo mutated above, so the handler sees the new value.
                    msg.obj=deviceInfo;
                    msg.sendToTarget();
                }

                // The dialog closes at once; the server call finishes later and reports failure
                // only by toast, leaving the local change in place.
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    /**
     * Posts one column change for this device and user. The request body is the JSON text encoded
     * with Des5 under a key decoded from the first literal pair; the reply is decoded with a
     * different literal key and read as JSON. An erronum of 0 ends silently; any other outcome
     * reaches the toast below.
     */
    private void updateCustom(final String columnName,final String value){
        // Only doInBackground does work; the empty pre and post hooks run on the UI thread and the
        // returned value is unused.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Object doInBackground(Object... arg0) {
                try {
                    JSONObject objsend=new JSONObject();
                    String url = MyApplication.getInstance().hostAddress+ "insertCustom.php";
                    // pmd5 is the MD5 of this app's package name, from Util.getMD5.
                    objsend.put("pmd5", Util.getMD5(getPackageName()));
                    objsend.put("userId",userId);//用户Id
                    // Identifies the row by the DeviceInfo id, not by IP or MAC.
                    objsend.put("deviceId",deviceInfo.getId());
                    objsend.put("columnName",columnName);//列名
                    objsend.put("value",value);//值

                    String result = HttpClientHelper.submitPosJson(url,
                            Des5.encode(Des5.decodeValue("*9k#[$=>", "uJBkczcvLOrAeMdpk+AK3A"),objsend.toString()));
                    // An empty or null reply skips parsing.
                    if(!TextUtils.isEmpty(result)){
                        JSONObject objrv = new JSONObject(Des5.decodeValue("2#Y0=&er",result));
                        // A reply without erronum throws JSONException, which the catch sends down
                        // the same failure path.
                        int erronum = objrv.getInt("erronum");
                        if(erronum==0){
                            return null;
                        }
                    }
                }catch (Exception e){
                    // Exceptions are only printed; control continues to the failure toast.
                    e.printStackTrace();
                }
                // an error code, no answer or an unreadable one: the server kept nothing
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DeviceInfoActivity.this,"修改失败！",Toast.LENGTH_LONG).show();
                    }
                });
                // Both paths return null, so onPostExecute cannot tell success from failure.
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {

            }
        }.execute();
    }

}
