/*
 * Loads, edits and saves the current user's personal profile and avatar. init binds the form
 * widgets and starts getPersonData, which reads the profile through executeAction and posts it to
 * DataControllerHandler. The handler fills the fields and then starts loadHeadImage, whose bitmap
 * comes back as message 7. Picking an avatar runs the gallery or the camera, then the system crop
 * activity via onActivityResult, and the cropped bitmap is saved as zoom.jpg in the app files
 * directory. The OK button validates the form and starts modifyPerson, which uploads the fields
 * plus zoom.jpg and reports the outcome as message 1 or 2; work methods are named as strings to
 * actionStart, and the connect overloads invoke public methods of this class by name through
 * reflection.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.CodecheckUtil;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.media.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPersonalmeansController extends BaiscController {
    private EditText name,phone,email,nicknamee,cardId;
    private TextView set_head_image,verification_text,exverifieddate;
    private ImageView headimage,verification_image;
    private Button ok;
    /**
     * Party id read by getPersonData; modifyPerson sends it back so the update targets the same
     * record. It is null until the profile has loaded.
     */
    String partyId;
    /**
     * Relative avatar path from the server, appended to ViewContent.http when loading. It is only
     * assigned when present and non-null in the response, so otherwise it keeps its earlier value.
     */
    String exImageUrl;
    /**
     * MIME type for the gallery pick intent, matching any image subtype.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Result code treated as cancelled in onActivityResult; 0 equals Activity.RESULT_CANCELED, so
     * only a non-zero result such as RESULT_OK (-1) is handled.
     */
    public static final int NONE = 0;
    /**
     * Request codes that tie each started activity to its branch in onActivityResult: 1 for the
     * camera capture, 2 for the gallery pick, 3 for the crop result.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public FragmentPersonalmeansController(Activity activity, View view) {
        super(activity, view);
        // Stores ViewContent.MS under the key "name" in the parameter map held by now, before any
        // widget is bound.
        now.getParam().param.put("name", ViewContent.MS);
    }

    /**
     * Invokes a public no-argument method of this class by name; getMethod only finds public
     * methods, so a private target fails with NoSuchMethodException. Every failure, including an
     * exception thrown inside the target and wrapped in InvocationTargetException, goes to
     * ExceptionBusiness.commitException instead of propagating.
     */
    public void connect(String methodName) {

        try {
            Method method = this.getClass().getMethod(methodName);
            method.invoke(this);
        } catch (Exception exception) {
            ExceptionBusiness.commitException(exception);
        }

    }

    /**
     * Works like the no-argument form, but pType must list the declared parameter types exactly,
     * for example new Class[]{String.class} for loadHeadImage, and param supplies the values in
     * the same order.
     */
    public void connect(String methodName, Class[] pType, Object[] param) {

        try {
            Method method = this.getClass().getMethod(methodName, pType);
            method.invoke(this, param);
        } catch (Exception exception) {
            ExceptionBusiness.commitException(exception);
        }

    }

    public void init(){
        // The handler is created first because both click listeners and getPersonData post to
        // mHandler.
        mHandler=new DataControllerHandler();

        name=(EditText)view.findViewById(R.id.realname);
        nicknamee=(EditText)view.findViewById(R.id.nickname);
        phone=(EditText)view.findViewById(R.id.personalphone);
        email=(EditText)view.findViewById(R.id.mailbox);
        cardId=(EditText)view.findViewById(R.id.idnumb);
        headimage=(ImageView)view.findViewById(R.id.headImage);
        set_head_image=(TextView)view.findViewById(R.id.set_head_Image);
        // Tapping the set-avatar text sends the user to login if checkIsPass() is true; otherwise
        // message 6 makes the handler open the gallery/camera chooser popup.
        set_head_image.setOnClickListener(new VibratorClickListener(this) {
            @Override
            public void onClick(View arg0) {
                super.onClick(arg0);
                if(checkIsPass()){
                    jumpToLogin(null);
                }else {
                    Message msg=new Message();
                    msg.what=6;
                    mHandler.sendMessage(msg);
                }
            }
        });
        verification_image=(ImageView)view.findViewById(R.id.verification_image);
        verification_text=(TextView)view.findViewById(R.id.verification_text);
        exverifieddate=(TextView)view.findViewById(R.id.exVerifiedDate);
        headimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
        ok=(Button)view.findViewById(R.id.ok);
        ok.setOnClickListener(new VibratorClickListener(this) {
            @Override
            public void onClick(View arg0) {
                super.onClick(arg0);
                // Checks run in order and stop at the first failure: nickname required, phone
                // required and matching isMobileNO, email optional but checked by isEmail when
                // given, and real name and ID number must be both filled or both empty.
                if(checkIsPass()){
                    jumpToLogin(null);
                }else if("".equals(nicknamee.getText().toString())){
                    showMessage("请输入昵称");
                }else if("".equals(phone.getText().toString())||!isMobileNO(phone.getText().toString())){
                    showMessage("请输入正确的电话号");
                }else if(!"".equals(email.getText().toString())&&!isEmail(email.getText().toString())){
                    showMessage("请输入正确格式的邮箱");
                }else if(!"".equals(cardId.getText().toString())&&"".equals(name.getText().toString())){
                    showMessage("姓名不能为空！");
                }else if(!"".equals(name.getText().toString())&&"".equals(cardId.getText().toString())){
                    showMessage("身份证号不能为空！");
                }else{
                    // An ID number is only validated when present. iDCardValidate returning false,
                    // a ParseException or a NumberFormatException each show their own message and
                    // return, so nothing is submitted.
                    if(!"".equals(cardId.getText().toString())){
                        try {
                            boolean b= CodecheckUtil.iDCardValidate(cardId.getText().toString());
                            if(false==b){
                                showMessage("输入身份证的格式不正确！");
                                return;
                            }
                        } catch (ParseException e) {
                            showMessage("身份证出生年月日不在有效范围！");
                            return;
                        } catch (NumberFormatException e) {
                            showMessage("请输入数字！");
                            return;
                        }
                    }
                    // The save is started through actionStart and the screen is left right away,
                    // so the later message 1 or 2 arrives after jumpBackScreen has been called.
                    actionStart("modifyPerson");
                    jumpBackScreen();
                }
            }
        });
        // Starts loading the profile as soon as the widgets are bound.
        super.actionStart("getPersonData");
    }

    public void getPersonData(){
        // Looper.prepare throws if the current thread already has a Looper, so this method fails
        // on a thread that has one, such as the main thread.
        Looper.prepare();
        Message msg;
        // The parameter map is empty, so the request is identified only by the action name.
        Map<String,String> param=new HashMap<String,String>();
        try {
                JSONObject obj= super.executeAction("getPersonData",param);
                String responseMessage=obj.getString("responseMessage");
                // Only the literal "success" counts; any other responseMessage reads errorMessage
                // and posts message 4.
                if ("success".equals(responseMessage)){
                    JSONObject data=obj.getJSONObject("data");
                    JSONObject person = data.getJSONObject("person");
                    // org.json getString turns a JSON null into the text "null" and throws
                    // JSONException for a missing key. A missing field therefore aborts the whole
                    // load, while a null field arrives as "null", which the handler maps to empty
                    // text.
                    String trueName = person.getString("trueName");
                    String phoneNumber = person.getString("phoneNumber");
                    String nickname = person.getString("nickname");
                    String cardId=person.getString("cardId");
                    // The avatar URL is guarded with has/isNull, so a missing or null value leaves
                    // exImageUrl unchanged instead of aborting.
                    if(person.has("exImageUrl") && !person.isNull("exImageUrl"))
                    { exImageUrl = person.getString("exImageUrl"); }
                    partyId=person.getString("partyId");
                    String email = person.getString("email");
                    String exIdVerified=person.getString("exIdVerified");
                    String exverifieddate=person.getString("exVerifiedDate");

                    msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("trueName",trueName);
                    bundle.putString("nickname",nickname);
                    bundle.putString("phoneNumber",phoneNumber);
                    bundle.putString("email",email);
                    bundle.putString("cardId",cardId);
                    bundle.putString("exIdVerified",exIdVerified);
                    bundle.putString("exVerifiedDate",exverifieddate);
                    bundle.putString("partyId",partyId);
                    bundle.putString("exImageUrl",exImageUrl);
                    // Message 3 carries all fields in a Bundle to the handler, which updates the
                    // widgets.
                    msg.what = 3;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }else{
                    msg = new Message();
                    Bundle bundle = new Bundle();
                    String errorMessage = obj.getString("errorMessage");
                    bundle.putCharSequence("errorMessage",errorMessage);
                    msg.what = 4;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // A parse or network failure is only printed, so the handler receives no message
                // and the form stays empty.
                e.printStackTrace();
            }
    }

    /**
     * Downloads the avatar from ViewContent.http plus the relative path and posts the bitmap as
     * message 7; an empty path sends nothing. The handler starts it through actionStart with a
     * String parameter type.
     */
    public void loadHeadImage(String exImageUrl){
        Message msg=new Message();
        try {
            if(!StringUtils.isEmpty(exImageUrl)){
                Bitmap bitmap = MediaUtils.getHttpBitmap(ViewContent.http+exImageUrl.toString());
                msg.what = 7;
                msg.obj=bitmap;
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void modifyPerson(){
        Looper.prepare();
        Message msg=new Message();
        // Posts a message with what 0, which matches no case in childHandlerMessage below.
        mHandler.sendMessage(msg);
        Map<String ,String> param=new HashMap<String,String>();
        param.put("partyId", partyId);
        param.put("nickname", nicknamee.getText().toString());
        param.put("phoneNumber", phone.getText().toString());
        param.put("email", email.getText().toString());
        // cardId and trueName are only sent when non-empty, while partyId, nickname, phone and
        // email are always sent.
        if(!StringUtils.isEmpty(cardId.getText().toString())) {
            param.put("cardId", cardId.getText().toString());
        }
        if(!StringUtils.isEmpty(name.getText().toString())) {
            param.put("trueName", name.getText().toString());
        }
        Map<String ,File> fileMap=new HashMap<String,File>();
        // zoom.jpg exists only after saveCroppedImage has stored a crop, so the image part is
        // attached only when a new avatar was chosen.
        File pase=new File(activity.getFilesDir(), "zoom.jpg");
        if(pase.exists()){
            fileMap.put("exImage", new File(activity.getFilesDir(), "zoom.jpg"));
        }
        try {
            // Sends a multipart request with the text fields and the optional exImage file; a null
            // response posts no message.
            JSONObject obj= super.executeActionWithMultipart("modifyPerson",param,fileMap);
            if(obj!=null){
                // An empty _ERROR_MESSAGE_ means the server accepted the request, and
                // _FORWARDED_FROM_SERVLET_ equal to "true" then marks success.
                if(StringUtils.isEmpty(obj.getString("_ERROR_MESSAGE_"))){
                    String responseMessage=obj.getString("_FORWARDED_FROM_SERVLET_");
                    msg.obj="success";
                    if("true".equals(responseMessage)){
                        // On success the camera temp.jpg and the cropped zoom.jpg are deleted, so
                        // a later save without a new crop uploads no image. Message 2 then shows
                        // the success text.
                        File takephoto=new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                        takephoto.delete();
                        File zoomphoto=new File(activity.getFilesDir(),"zoom.jpg");
                        zoomphoto.delete();
                        mHandler.sendEmptyMessage(2);
                    }else{
                        // Any other forward flag posts message 1, as does a non-empty error
                        // message below.
                        mHandler.sendEmptyMessage(1);
                    }
                }else{
                    msg.obj="error";
                    mHandler.sendEmptyMessage(1);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结果码
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 回传成功时
        if (resultCode != NONE)
            switch (requestCode) {
                // The camera wrote its capture to temp.jpg on external storage via EXTRA_OUTPUT,
                // so that file, not the intent data, is cropped.
                case 1:// 拍照takephoto
                    File picture = new File(Environment
                            .getExternalStorageDirectory(), "temp.jpg");
                    startPhotoZoom(Uri.fromFile(picture));
                    break;
                // 缩放
                case 2:// zoom
                    // A gallery pick returns the chosen image URI in the intent data, which goes
                    // straight to cropping.
                    startPhotoZoom(data.getData());
                    break;
                // 显示
                case 3:// zoom显示
                    // The crop result carries the bitmap in its extras because startPhotoZoom asks
                    // for return-data.
                    if (data != null)
                        setPicToView(data);
                    break;
            }
    }

    /**
     * 裁剪图片方法实现
     *
     * */
    public void startPhotoZoom(Uri uri) {
        // Starts the system crop activity; its result comes back to onActivityResult with request
        // code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 2);
        // aspectX and aspectY of 2:2 give a square frame, and outputX/outputY scale it to 300 by
        // 300 pixels.
        intent.putExtra("aspectY", 2);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data true makes the crop activity return the bitmap in the "data" extra instead
        // of writing a file.
        intent.putExtra("return-data", true);
        getActivity().startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Shows the cropped bitmap as the avatar and saves it so modifyPerson can upload it. If there
     * are no extras, nothing changes.
     */
    private void setPicToView(Intent picdata)
    {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            headimage.setImageBitmap(photo);
            saveCroppedImage(photo);
        }
    }

    private void saveCroppedImage(Bitmap bmp)
    {
        File file = new File(activity.getFilesDir(), "zoom.jpg");
        file.exists();
        // The name is split into "zoom" and ".jpg" and joined again, so newFilePath names the same
        // zoom.jpg in getFilesDir.
        File file1=new File(activity.getFilesDir()+"/"+"zoom.jpg".trim());
        String filename=file1.getName();
        String mname=filename.substring(0,filename.lastIndexOf("."));
        String sname=filename.substring(filename.lastIndexOf("."));
        String newFilePath=activity.getFilesDir()+"/"+mname+sname;
        File file2=new File(newFilePath);
        try {
            // createNewFile does nothing if the file exists, and FileOutputStream truncates it, so
            // each crop replaces the previous one.
            file2.createNewFile();
            FileOutputStream fos=new FileOutputStream(file2);
            // PNG is lossless, so Bitmap.compress ignores the quality value 50.
            bmp.compress(Bitmap.CompressFormat.PNG,50,fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles) {
        String telRegex = "[1][3578]\\d{9}";//"[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

        // matches() requires the whole string to fit. "15000000000" (11 digits, second digit 5)
        // passes, while "12000000000" or any 10-digit string fails.
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    public static boolean isEmail(String strEmail) {

        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * Receives the results of the worker methods and of the popup request and applies them to the
     * widgets; it is built with this controller as its owner.
     */
    private class DataControllerHandler extends AxfHandler
    {

        public DataControllerHandler()
        {
            super(FragmentPersonalmeansController.this);
        }

        @Override
        public void childHandlerMessage(Message msg)
        {
            AlertDialog.Builder builer=new AlertDialog.Builder(activity);
            builer.setTitle("警告");
            switch (msg.what)
            {
                // Shows the generic failure text only when obj is "success"; any other obj,
                // including none, shows that the ID number already exists.
                case 1:
                    if("success".equals(msg.obj)){
                        showMessage("修改失败！");
                        break;
                    }
                    showMessage("身份证号已经存在！");
                    break;
                case 2:
                    showMessage("修改成功！");
                    break;
                // Each field maps the text "null" produced by org.json to an empty box.
                case 3 :
                    String phoneNumber=msg.getData().getString("phoneNumber").toString();
                    if(phoneNumber.equals("null")){
                        phone.setText("");
                    }else {
                        phone.setText(phoneNumber);
                    }
                    String nickname=msg.getData().getString("nickname").toString();
                    if(nickname.equals("null")){
                        nicknamee.setText("");
                    }else{
                        nicknamee.setText(nickname);
                    }
                    String cardId=msg.getData().getString("cardId").toString();
                    if(cardId.equals("null")){
                        FragmentPersonalmeansController.this.cardId.setText("");
                    }else {
                        FragmentPersonalmeansController.this.cardId.setText(cardId);
                        // An ID number filled in from the server is locked against touch editing,
                        // so the user cannot change it here.
                        if(!FragmentPersonalmeansController.this.cardId.getText().toString().equals("null")){
                            FragmentPersonalmeansController.this.cardId.setFocusableInTouchMode(false);
                        }
                    }
                    String trueName=msg.getData().getString("trueName").toString();
                    if(trueName.equals("null")){
                        name.setText("");
                    }else {
                        name.setText(trueName);
                        // The real name, once filled in from the server, is likewise locked
                        // against touch editing.
                        if(!name.equals("null")){
                            name.setFocusableInTouchMode(false);
                        }
                    }
                    String mailbox=msg.getData().getString("email").toString();
                    if(mailbox!=null&&!"null".equals(mailbox)){
                        email.setText(mailbox);
                    }else {
                        email.setText("");
                    }
                    String exIdVerified=msg.getData().getString("exIdVerified").toString();
                    // Only "Y" and "N" change the verification icon and text; any other value
                    // leaves them as they were.
                    if(exIdVerified.equals("Y")){
                        verification_image.setImageResource(R.drawable.true_verification_icon);
                        verification_text.setText("已验证");
                    }else if(exIdVerified.equals("N")){
                        verification_image.setImageResource(R.drawable.false_verification_icon);
                        verification_text.setText("未验证");
                    }
                    String exverifieddate=msg.getData().getString("exVerifiedDate").toString();
                    if(exverifieddate.equals("null")){
                        FragmentPersonalmeansController.this.exverifieddate.setText("未验证");
                    }else {
                        FragmentPersonalmeansController.this.exverifieddate.setText(exverifieddate);
                    }

                    // Any value other than the text "null" starts loadHeadImage on it, and that
                    // method itself skips empty paths.
                    if(!"null".equals(msg.getData().getString("exImageUrl"))){
                        actionStart("loadHeadImage",
                                new Class[]{String.class},
                                new Object[]{msg.getData().getString("exImageUrl")});
                    }
                    break;
                case 4 :
                    showMessage("获取信息失败！");
                    break;
                case 5 :
                    showMessage("未找到SD卡！");
                    break;
                case 6 :
                    // checkIsPass is checked again when the message is handled, sending the user
                    // to login if it is true.
                    if(checkIsPass()){
                        jumpToLogin(null);
                        break;
                    }else {
                        LayoutInflater inflater = (LayoutInflater) getActivity()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View vie = inflater.inflate(
                                R.layout.activity_image_popupwindow, null);
                        // The popup spans the screen width and is shown at the bottom of the
                        // window. Being focusable lets it take input.
                        final PopupWindow window = new PopupWindow(vie,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        window.setFocusable(true);
                        // 0xb0000000 is black with alpha 0xb0 (176 of 255), giving a dimmed
                        // translucent background.
                        ColorDrawable dw = new ColorDrawable(0xb0000000);
                        window.setBackgroundDrawable(dw);
                        window.setAnimationStyle(R.style.mypopwindow_anim_style);
                        window.showAtLocation((View) view.findViewById(R.id.set_head_Image),
                                Gravity.BOTTOM, 0, 0);

                        Button gallery = (Button) vie.findViewById(R.id.gallery);
                        gallery.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // With the gallery choice, the result returns with PHOTOZOOM,
                                // whose branch in onActivityResult crops the picked URI.
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        IMAGE_UNSPECIFIED);

                                getActivity().startActivityForResult(intent, PHOTOZOOM);
                                window.dismiss();
                            }
                        });
                        Button photograph = (Button) vie.findViewById(R.id.photograph);
                        photograph.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // With the camera choice, the photo is written to temp.jpg on
                                // external storage, which the PHOTOHRAPH branch later reads and
                                // crops.
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // capture
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                        .fromFile(new File(Environment
                                                .getExternalStorageDirectory(),
                                                "temp.jpg")));
                                getActivity().startActivityForResult(intent, PHOTOHRAPH);
                                window.dismiss();
                            }
                        });

                        Button cancel = (Button) vie.findViewById(R.id.cancel);
                        cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                window.dismiss();
                            }
                        });
                        break;
                    }
                case 7:
                    // Message 7 carries the avatar bitmap downloaded by loadHeadImage and sets it
                    // on the head image view.
                    Bitmap bitmap= (Bitmap) msg.obj;
                    headimage.setImageBitmap(bitmap);
                    break;
            }
        }

    }
}
