/*
 * Shows a settings list for the signed-in user and handles changing the avatar, opening other
 * settings screens and logging out. Tapping the avatar row asks for camera and storage
 * permissions, then offers a camera shot or a one-image gallery pick. Either result reaches
 * onActivityResult and then savePic, which decodes the image and uploads it through
 * AliyunOSSUpload. On success, changHead sends the new image name to the server, writes the bitmap
 * into the external cache pic folder that loadHead reads, and broadcasts refresh_head. A local
 * refresh_phone broadcast rebinds the list; its receiver is registered in initView and removed in
 * onDestroy.
 */
package com.example.adsmartcommunity.Myself;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.Login.LoginActivity;
import com.example.adsmartcommunity.Login.RetrievePasswordActivity;
import com.example.adsmartcommunity.Myself.Model.MyselfItem;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.AliyunOSSUpload;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.GlideLoadEngine;
import com.example.adsmartcommunity.Tools.MyAdapter;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.hb.dialog.myDialog.ActionSheetDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyselfSettingActivity extends BaseAppCompatActivity {

    private ListView listView;
    /**
     * Built in initView over mData; refresh_phone broadcasts call notifyDataSetChanged on it.
     */
    private MyselfListAdapter<MyselfItem> myAdapter=null;
    /**
     * Row order matters: onItemClick picks the action by position, so index 0 to 4 must stay
     * avatar, personal info, password, phone, log out.
     */
    private ArrayList<MyselfItem> mData=null;
    /**
     * Camera target file, recreated on each media() call; its Uri is kept in currentPhotoPath for
     * onActivityResult.
     */
    private File outputImage ;
    /**
     * Request codes that let onActivityResult tell a gallery pick (1) from a camera capture (2).
     */
    private final int REQUEST_CODE_CHOOSE_PHOTO_ALBUM=1;
    private final int REQUEST_CODE_MEDIA_PHOTO_ALBUM=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myself_setting);
        initView();
    }

    private void initView(){
        // Registers this activity with AppManager, so leftClick can remove it and loginOut's
        // finishAllActivity can close it.
        AppManager.getAppManager().addActivity(this);
        titleView.setTitle("设置" );
        listView = findViewById(R.id.myself_setting_list);
        // The null check keeps an existing list, but the five rows are still appended on every
        // call, so initView must run only once per instance.
        if (mData==null) mData=new ArrayList<>();
        // Only this row is built with the default head drawable; bindView uses that icon id to
        // decide that a row shows the avatar.
        mData.add(new MyselfItem("头像",R.drawable.defaul_head));
        mData.add(new MyselfItem("个人信息",""));
        mData.add(new MyselfItem("修改密码",""));
        mData.add(new MyselfItem("手机号",""));
        mData.add(new MyselfItem("退出账号",""));

        myAdapter=new MyselfListAdapter<MyselfItem>(
                mData, R.layout.myself_set_item1,R.layout.myself_set_item2) {
            @Override
            public void bindView(ViewHolder holder, MyselfItem obj) {
                // The avatar row is found by its icon id, not by position; any other row given
                // this drawable would also be bound as an avatar.
                if (obj.getaIcon()== R.drawable.defaul_head){
                    holder.setText(R.id.myself_set_txt_head,obj.getTitle());
                    loadHead(holder,obj);
                }else {
                    holder.setText(R.id.myself_set_txt1,obj.getTitle());

                    // The phone row reads the live user each time it is bound instead of its
                    // stored detail, which is why a notifyDataSetChanged from the refresh_phone
                    // receiver is enough to show a new number.
                    if (obj.getTitle().equals("手机号")){
                        holder.setText(R.id.myself_set_txt2,
                                ADClient.getSharedInstance().user!=null?
                                        ADClient.getSharedInstance().user.getResident_phone():" ");

                    }else {
                        holder.setText(R.id.myself_set_txt2,obj.getDetail());
                    }
                }
            }
        };
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions match the order of the rows added to mData above.
                if (i==0){//上传头像
                    initPermission();
                }else if (i==1){//个人信息
                    startActivity(new Intent(MyselfSettingActivity.this,
                            PersonalInformationActivity.class));
                    overridePendingTransition(R.anim.push_left_in,R.anim.hold);
                }else if (i==2){//修改密码
                    startActivity(new Intent(MyselfSettingActivity.this,
                            RetrievePasswordActivity.class));
                    overridePendingTransition(R.anim.push_left_in,R.anim.hold);
                }else if (i==3){//绑定手机号
                    startActivity(new Intent(MyselfSettingActivity.this,
                            BindPhoneActivity.class));    
                    overridePendingTransition(R.anim.push_left_in,R.anim.hold);                    
                }else if (i==4){//退出账号
                    showCoverDialog();
                }
            }
        });

        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                // Removes this activity from AppManager's stack before finish(), so the manager
                // keeps no closed activity.
                AppManager.getAppManager().finishActivity(MyselfSettingActivity.class);
                finish();
                overridePendingTransition(R.anim.hold,
                        R.anim.push_left_out);
            }

            @Override
            public void rightClick() {

            }
        });

        // Paired with the unregister call in onDestroy.
        registerRefreshReceiver();
    }

    /**
     * Picks the avatar in this order: the default icon if there is no user or no head name;
     * otherwise the cached file under the external cache pic folder if it exists; otherwise a
     * download into that path. The default icon is also used when ToolUtils.creatFile fails or the
     * download reports failure.
     */
    private void loadHead(MyAdapter.ViewHolder holder, MyselfItem obj){
        if (ADClient.getSharedInstance().user!=null){
            String name = ADClient.getSharedInstance().user.getHead_portrait();
            if (!ToolUtils.isEmpty(name)){
                File fie=new File(getExternalCacheDir().getPath()+"/pic/"+name);
                if (fie.exists()){
                    holder.setImageBitmap(R.id.myself_set_img_icon, BitmapFactory.decodeFile(fie.getPath()));
                }else {
                    // ToolUtils.creatFile must return true for the path built from
                    // ToolUtils.beforString(name) before the download starts; if it returns false,
                    // no download is tried.
                    if (ToolUtils.creatFile(getExternalCacheDir().getPath()+"/pic/"+
                            ToolUtils.beforString(name))){
                        AliyunOSSUpload.getInstance().downloadFile(name,fie).
                                resultCallBack(new AliyunOSSUpload.picResultCallback() {
                                    @Override
                                    public void getPicData(Boolean isSuccess,String imgesName) {
                                        // The bitmap is decoded and set inside runOnUiThread, so
                                        // the row is updated on the main thread whichever thread
                                        // delivers the download result.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isSuccess){
                                                    Bitmap bitmap = BitmapFactory.decodeFile(fie.getPath());
                                                    holder.setImageBitmap(R.id.myself_set_img_icon,bitmap);
                                                }else {
                                                    holder.setImageResource(R.id.myself_set_img_icon,obj.getaIcon());
                                                }
                                            }
                                        });

                                    }
                                });
                    }else {
                        holder.setImageResource(R.id.myself_set_img_icon,obj.getaIcon());
                    }
                }
            }else {
                holder.setImageResource(R.id.myself_set_img_icon,obj.getaIcon());
            }
        }else {
            holder.setImageResource(R.id.myself_set_img_icon,obj.getaIcon());
        }        
    }

    /**
     * The action sheet opens only when all three permissions are granted; if any one is refused, a
     * toast is shown and nothing else happens.
     */
    private void initPermission() {
        RxPermissions permission=new RxPermissions(this);
        permission.request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean){
                    sheetDialog();
                }else {
                    ToolUtils.toastShow(MyselfSettingActivity.this,
                            "未授权权限，部分功能不能使用", Gravity.CENTER);
                }
            }
        });
    }

    private void sheetDialog() {
        new ActionSheetDialog(this).builder()
                .addSheetItem("拍照", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Camera path: media() starts the capture and the result comes
                                // back with REQUEST_CODE_MEDIA_PHOTO_ALBUM.
                                media();
                            }
                        })
                .addSheetItem("从相册选择", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Gallery path: selectPic() opens Matisse and the result comes
                                // back with REQUEST_CODE_CHOOSE_PHOTO_ALBUM.
                                selectPic();
                            }
                        })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick or capture, is ignored and
        // nothing is uploaded.
        if (requestCode==REQUEST_CODE_CHOOSE_PHOTO_ALBUM &&resultCode==Activity.RESULT_OK){
            List<Uri> uriList=Matisse.obtainResult(data);
            // selectPic limits the pick to one image, so this loop runs at most once in practice;
            // each extra Uri would start its own upload and loading dialog.
            for (Uri uri:uriList){
                savePic(uri);
            }

        }else if (requestCode==REQUEST_CODE_MEDIA_PHOTO_ALBUM &&resultCode==RESULT_OK){
            // Uses the Uri that media() stored before launching the camera, since the capture
            // intent wrote the photo there.
            savePic(currentPhotoPath);
        }
    }

    /**
     * Decodes the whole image from the Uri and uploads it. The loading dialog is dismissed on
     * every outcome: a null decode, an IOException, an upload failure, or later by changHead on
     * server success or failure.
     */
    private void savePic(Uri uri) {
        Dialog dia = ToolUtils.showLoadingDialog(this);

        List<Bitmap> list=new ArrayList<>();
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // decodeStream returns null when the stream is not a decodable image; that case ends
            // with the same failure toast as a failed upload.
            if (bitmap!=null ){
                list.add(bitmap);
                // The single bitmap is wrapped in a list because uploadFiles takes a list; its
                // callback returns the stored image name, which changHead then reports to the
                // server.
                AliyunOSSUpload.getInstance().uploadFiles(list,true)
                        .resultCallBack(new AliyunOSSUpload.picResultCallback() {
                            @Override
                            public void getPicData(Boolean isSuccess,String imgesName) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isSuccess){
                                            // Passes the dialog along so it stays visible until
                                            // the server has also accepted the new head name.
                                            changHead(bitmap,imgesName,dia);
                                        }else {
                                            dia.dismiss();
                                            ToolUtils.toastShow(MyselfSettingActivity.this,
                                                    "图片上传失败！", Gravity.CENTER);
                                        }

                                    }
                                });
                            }
                        });
            }else {
                dia.dismiss();
                ToolUtils.toastShow(this,"图片上传失败！",Gravity.CENTER);
            }
        } catch (IOException e) {
            dia.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Runs only after a successful upload. It reports the new image name to the server, and on
     * success saves the bitmap under the same cache path that loadHead reads.
     */
    private void changHead(Bitmap bitmap,String imgName,Dialog dia) {
        ADClient.getSharedInstance().getMeSelfClient().requestImgStr(imgName, new ADClient.CallBackListener() {
            @Override
            public void success(String obj) {
                dia.dismiss();
                ToolUtils.toastShow(MyselfSettingActivity.this,"上传成功！",Gravity.CENTER);
                // The server has the new head now, whether or not the local copy below is saved.
                ADClient.getSharedInstance().user.setHead_portrait(imgName);
                // If the cache folder cannot be made, the server and user are already updated but
                // the row is not redrawn and no broadcast is sent.
                if (ToolUtils.creatFile(getExternalCacheDir().getPath()+"/pic/"+
                        ToolUtils.beforString(imgName))){
                    File fie=new File(getExternalCacheDir().getPath()+"/pic/"+imgName);
                    try {
                        if (!fie.exists()){
                            fie.createNewFile();
                        }
                        try (FileOutputStream fos = new FileOutputStream(fie)) {
                            // Saved as JPEG at quality 100 under the uploaded name, so a later
                            // loadHead finds the file and does not download it again.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                        }

                        // listView.findViewById returns the first visible view with this id, which
                        // is the avatar row's image since only that layout is bound through this
                        // id.
                        ImageView imageView = listView.findViewById(R.id.myself_set_img_icon);

                        Glide.with(MyselfSettingActivity.this).load(bitmap).into(imageView);

                        // Local broadcast for other screens that show the head; this activity's
                        // own receiver listens only for refresh_phone.
                        Intent intent=new Intent("refresh_head");
                        LocalBroadcastManager.getInstance(MyselfSettingActivity.this).sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void fail(String state, String msg) {
                dia.dismiss();
                ToolUtils.toastShow(MyselfSettingActivity.this,"图片上传失败！",Gravity.CENTER);
            }
        });
    }

    /**
     * Opens Matisse for one image, with capture turned off and the same file provider authority as
     * media(). The filter below constrains PNG items; its filter method reads only the image
     * bounds (inJustDecodeBounds, so no pixels are loaded) and returns null, which Matisse treats
     * as no reason to reject the item.
     */
    protected void selectPic(){
        Matisse.from(this)
                .choose(MimeType.ofImage(),false)
                .capture(false)
                .captureStrategy(new CaptureStrategy(true,
                        "com.example.adsmartcommunity.fileProvider"))
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .maxSelectable(1)
                .addFilter(new Filter() {
                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return new HashSet<MimeType>(){{
                            add(MimeType.PNG);
                        }};
                    }

                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        try (InputStream inputStream = getContentResolver()
                                    .openInputStream(item.getContentUri())) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(inputStream, null, options);
                            int width = options.outWidth;
                            int height = options.outHeight;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.87f)
                .imageEngine(new GlideLoadEngine())
                .forResult(REQUEST_CODE_CHOOSE_PHOTO_ALBUM);
    }

    /**
     * The file is deleted and created again, so each capture writes into a new empty
     * output_image.jpg; an IOException here is only printed and the camera is still launched.
     */
    private void media(){
        outputImage= new File(getExternalCacheDir(), "output_image.jpg");
        try {
            if (outputImage.exists()){
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            currentPhotoPath = FileProvider.getUriForFile(this,
                "com.example.adsmartcommunity.fileProvider", outputImage);
        }else {
            currentPhotoPath = Uri.fromFile(outputImage);
        }

        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size photo to this Uri, so onActivityResult
        // reads the photo from currentPhotoPath and not from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,currentPhotoPath);
        startActivityForResult(intent,REQUEST_CODE_MEDIA_PHOTO_ALBUM);
    }

    // The first row (avatar) uses its own layout; the other rows share the second one.
    private abstract static class MyselfListAdapter<T> extends MyAdapter<T>{
        private int mLayoutRes;
        private int mLayoutRes1;

        public MyselfListAdapter(ArrayList<T> mData,
                                 int mLayoutRes, int mLayoutRes1) {
            // The base adapter gets the first layout; getView chooses between the two stored
            // layouts itself.
            super(mData, mLayoutRes);
            this.mLayoutRes = mLayoutRes;
            this.mLayoutRes1=mLayoutRes1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // Position 0 gets the avatar layout; every other position gets the shared text layout.
            if (position==0){
                holder = ViewHolder.bind(parent.getContext(),
                        convertView,parent,mLayoutRes,position);
            }else {
                holder = ViewHolder.bind(parent.getContext(),
                        convertView,parent,mLayoutRes1,position);
            }

            T item = getItem(position);
            bindView(holder, item);
            return holder.getItemView();
        }
    }

    /**
     * Only the confirm button acts; the cancel listener is empty, so the dialog just closes.
     */
    private void showCoverDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您确定要退出吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loginOut();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Logs out on the server first and changes screens only on success: all activities tracked by
     * AppManager are finished and LoginActivity is started. On failure the user stays here and
     * sees the server's message.
     */
    private void loginOut() {
        Dialog dia = ToolUtils.showLoadingDialog(this);
        ADClient.getSharedInstance().getMeSelfClient().requestWithLogOut(new ADClient.CallBackListener() {
            @Override
            public void success(String str) {
                dia.dismiss();
                AppManager.getAppManager().finishAllActivity();
                // Starts LoginActivity from this activity's context after finishAllActivity;
                // finish() is then called directly as well.
                startActivity(new Intent(MyselfSettingActivity.this,LoginActivity.class));
                finish();
            }

            @Override
            public void fail(String state, String msg) {
                dia.dismiss();
                ToolUtils.toastShow(MyselfSettingActivity.this,
                        msg,  Gravity.CENTER);           
            }
        });
    }

    /**
     * Kept as a field so onDestroy can unregister through the same manager.
     */
    LocalBroadcastManager broadcastManager;
    private void registerRefreshReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(MyselfSettingActivity.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_phone");
        broadcastManager.registerReceiver(mRefreshReceiver, filter);
    }

    BroadcastReceiver mRefreshReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebinding all rows refreshes the phone row, which reads the user's phone each time
            // it is bound.
            if (intent.getAction().equals("refresh_phone")){
                myAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in initView through registerRefreshReceiver. The two calls
        // must stay paired, or the receiver outlives the activity.
        broadcastManager.unregisterReceiver(mRefreshReceiver);
    }
}
