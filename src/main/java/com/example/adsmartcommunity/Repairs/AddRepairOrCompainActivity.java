/*
 * Lets the user file either a repair request or a complaint, chosen by the isRepair extra, against
 * one of their houses. The house list comes from the server into two parallel lists that feed a
 * spinner. Photos picked from the gallery or taken with the camera collect in a grid whose last
 * cell is kept as an add-picture placeholder. The title-bar right button checks the form, uploads
 * any photos first, and sends the returned picture string with the house ids and texts to the
 * repair or complaint endpoint, after which a local broadcast asks other screens to refresh.
 */
package com.example.adsmartcommunity.Repairs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CIRCLE.CircleSend.SendAdapter;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Repairs.Model.HouseListModel;
import com.example.adsmartcommunity.Tools.AliyunOSSUpload;
import com.example.adsmartcommunity.Tools.GlideLoadEngine;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
    添加报修或者投诉的页面
 */
public class AddRepairOrCompainActivity extends BaseAppCompatActivity
{
    /**
     * "1" selects the repair title, keys, endpoint and toast; any other value selects the
     * complaint ones.
     */
    private String isRepair;
    private EditText editText1;
    private EditText editText2;
    private GridView  mGridView;
    /**
     * Grid contents: picked photos followed by one add-picture placeholder bitmap at the end, so
     * the photo count is size() - 1.
     */
    private List<Bitmap> dataList = new ArrayList<>();
    /**
     * Filled in the same order as mData, so an index into mData finds the matching HouseListModel
     * in addParams.
     */
    private ArrayList<HouseListModel> models;
    private SendAdapter adapter;
    private Spinner spinnerView;
    private ArrayAdapter<String> myAdapter = null;
    private ArrayList<String> mData = null;
    /**
     * house_detail text of the chosen house; set to the first house when the list loads and on
     * each spinner selection, then looked up again by value in addParams.
     */
    private String adriss = null;
    /**
     * Camera target file, recreated empty in media() before each capture.
     */
    private File outputImage;
    /**
     * Request codes told apart in onActivityResult: 1 for the gallery picker, 2 for the camera.
     */
    private final int REQUEST_CODE_CHOOSE_PHOTO_ALBUM = 1;
    private final int REQUEST_CODE_MEDIA_PHOTO_ALBUM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_repair_compain_activity);

        isRepair = getIntent().getStringExtra("isRepair");
        // Both lists must exist before initSpinnerView binds the adapter to mData and before the
        // house-list callback appends to them.
        if (mData == null) mData = new ArrayList<>();
        if (models == null ) models = new ArrayList<>();
        initSpinnerView();
        getHouseListData();
        initView();
    }

    private void initView()
    {
        titleView.setTitle(isRepair.equals("1") ? "添加报修" : "添加投诉");
        titleView.setRightText("完成");
        titleView.tv_right.setTextColor(getResources().getColor(R.color.button_orange));
        titleView.setRightTextSize(16);
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick()
        {
            @Override
            public void leftClick()
            {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            @Override
            public void rightClick()
            {
                clickRtn();
            }
        });

        // The placeholder goes in first, so the grid opens with a single add-picture cell.
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_addpic);
        dataList.add(bitmap);

        editText1 = findViewById(R.id.add_send_editText1);
        editText2 = findViewById(R.id.add_send_editText2);

        mGridView = findViewById(R.id.add_gridView1);
        adapter = new SendAdapter(getApplicationContext(), dataList, mGridView, new SendAdapter.deletLis() {
            @Override
            public void removeData(int position) {
                // Removes the entry from the same list the adapter renders, then redraws the grid.
                dataList.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        mGridView.setAdapter(adapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Size 7 means six photos plus the placeholder, which is the limit.
                if (dataList.size() == 7)
                {
                    ToolUtils.toastShow(AddRepairOrCompainActivity.this,"最多可选择6张",Gravity.CENTER);
                }else {
                    // Only the last cell, the placeholder, opens the picker; the allowance is 7 -
                    // size, e.g. size 3 (two photos) allows 4 more.
                    if (position == dataList.size() - 1)
                    {
                       initPermission(7 - dataList.size());
                    }
                }
            }
        });

    }

    private void initSpinnerView()
    {
        spinnerView = findViewById(R.id.add_spinner);
        // The adapter wraps mData itself, so appending to mData and calling notifyDataSetChanged
        // is enough to show new houses.
        myAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item,mData)
        {
            @NonNull
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
            {
                // A new row is inflated on each call rather than reusing convertView, and the
                // currently selected house gets the filled circle icon.
                View row_View = View.inflate(getContext(),R.layout.spinner_down,null);
                TextView text = row_View.findViewById(R.id.spinner_text_down);
                ImageView img = row_View.findViewById(R.id.spinner_icon_down);
                text.setText(mData.get(position));
                if (spinnerView.getSelectedItemPosition() == position)
                {
                    img.setImageResource(R.drawable.select_circle);
                }else
                {
                    img.setImageResource(R.drawable.normal_circle);
                }

                return row_View;
            }


        };

        myAdapter.setDropDownViewResource(R.layout.spinner_down);
        spinnerView.setAdapter(myAdapter);
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                adriss = mData.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            { }
        });

    }

    private void getHouseListData()
    {
        ADClient.getSharedInstance().getRepairsAndActivityClient().requestWithGetHouseList(new ADClient.CallBackListener()
        {
            @Override
            public void success(String Success)
            {
                // Each res_data element is parsed into a HouseListModel and appended to models,
                // while its house_detail goes to mData at the same index.
                JsonObject jsonObject = new Gson().fromJson(Success, JsonObject.class);
                JsonArray jsonArray = jsonObject.get("res_data").getAsJsonArray();
                if (jsonArray.size() > 0)
                {
                    for (JsonElement element : jsonArray)
                    {
                        HouseListModel model = new Gson().fromJson(element, HouseListModel.class);
                        models.add(model);
                        mData.add(model.getHouse_detail());
                    }

                    // Preselects the first house; with an empty res_data nothing is set and adriss
                    // stays null, so clickRtn stops at the house check.
                    adriss = mData.get(0);

                    myAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void fail(String error, String message) {
                // On failure only the server message is shown and the spinner stays empty.
                ToolUtils.toastShow(AddRepairOrCompainActivity.this,message,Gravity.CENTER);
            }
        });
    }

    private void initPermission(int num)
    {
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits true only when all three permissions are granted; otherwise only the
        // toast is shown and no sheet opens.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean)
                {
                    sheetDialog(num);
                } else {
                    ToolUtils.toastShow(AddRepairOrCompainActivity.this, "未授权权限，部分功能不能使用", Gravity.CENTER);
                }
            }
        });
    }

    private void sheetDialog(int num)
    {
        // The remaining count only limits the gallery choice; the camera option adds a single
        // photo.
        new ActionSheetDialog(AddRepairOrCompainActivity.this).builder()
                .addSheetItem("拍照", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                media();
                            }
                        })
                .addSheetItem("从相册选择", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which)
                            {
                                selectPic(num);
                            }
                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery result: the placeholder is removed, each chosen image is decoded and appended,
        // and the placeholder is added back so it stays last. Images that fail to open or decode
        // are skipped.
        if (requestCode == REQUEST_CODE_CHOOSE_PHOTO_ALBUM && resultCode == RESULT_OK)
        {
            List<Uri> uris =  Matisse.obtainResult(data);
            dataList.remove(dataList.size() - 1);
            for (Uri uri : uris)
            {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    if (bmp != null) dataList.add(bmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_addpic);
            dataList.add(bitmap);
            adapter.notifyDataSetChanged();
        }

        // Camera result: the same placeholder handling, decoding the image the camera wrote to
        // currentPhotoPath.
        if (requestCode == REQUEST_CODE_MEDIA_PHOTO_ALBUM && resultCode == RESULT_OK)
        {
            dataList.remove(dataList.size() - 1);
            try (InputStream in = getContentResolver().openInputStream(currentPhotoPath)) {
                Bitmap bmp = BitmapFactory.decodeStream(in);
                if (bmp != null) dataList.add(bmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_addpic);
            dataList.add(bitmap);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Opens the Matisse gallery picker for images only, with numbered selection, at most num items
     * and portrait orientation, returning through REQUEST_CODE_CHOOSE_PHOTO_ALBUM.
     */
    protected void selectPic(int num)
    {
        Matisse.from(AddRepairOrCompainActivity.this)
                .choose(MimeType.ofImage(), false)
                .capture(false)
                .captureStrategy(new CaptureStrategy(true, "com.example.adsmartcommunity.fileProvider"))
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .maxSelectable(num)
                .addFilter(new Filter()
                {

                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return new HashSet<MimeType>()
                        {{
                            add(MimeType.PNG);
                        }};
                    }

                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        try (InputStream inputStream = getContentResolver().openInputStream(item.getContentUri())) {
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
     * Prepares an empty up_image.jpg in the external cache, replacing any earlier one, and asks a
     * camera app to write the photo there.
     */
    private void media()
    {
        outputImage = new File(getExternalCacheDir(),"up_image.jpg");
        try {
            if (outputImage.exists())
            {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            currentPhotoPath = FileProvider.getUriForFile(this,"com.example.adsmartcommunity.fileProvider",outputImage);
        }else {
            currentPhotoPath = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,currentPhotoPath);
        startActivityForResult(intent,REQUEST_CODE_MEDIA_PHOTO_ALBUM);
    }

    private void clickRtn()
    {
        // The checks run in order: house, then title, then description; the first empty one shows
        // its prompt and nothing is submitted.
        if (ToolUtils.isEmpty(adriss))
        {
            ToolUtils.toastShow(this,"请输入房间号",Gravity.CENTER);
            return;
        }

        if (ToolUtils.isEmpty(editText1.getText().toString()))
        {
            ToolUtils.toastShow(this,"请输入标题",Gravity.CENTER);
            return;
        }
        if (ToolUtils.isEmpty(editText2.getText().toString()))
        {
            ToolUtils.toastShow(this,"请输入维修描述",Gravity.CENTER);
            return;
        }

        submitToServer();
    }

    /*
             信息提交到服务器
           */
    private void submitToServer()
    {
        final Dialog dia = ToolUtils.showLoadingDialog(this);

        // More than one entry means at least one photo besides the placeholder; the copy drops the
        // placeholder so only photos are uploaded and the grid keeps its own list.
        if (dataList.size() > 1)
        {
            List<Bitmap> list = new ArrayList<>();
            list.addAll(dataList);
            list.remove(list.size() - 1);

            savePic(dia,list);
        }
        else
        {
            // With no photos the request goes out straight away with an empty picture string.
            sendCircleAdd(dia, "");
        }
    }

    private void savePic(final Dialog dia, List<Bitmap> list)
    {
        AliyunOSSUpload.getInstance().uploadFiles(list, false).resultCallBack(new AliyunOSSUpload.picResultCallback() {
            @Override
            public void getPicData(final Boolean isSuccess, final String PicUrl)
            {
                // The dialog, toast and following request are handled on the main thread; on
                // upload failure the dialog closes and nothing is submitted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (isSuccess)
                        {
                            //处理请求
                            sendCircleAdd(dia, PicUrl);
                        }
                        else {
                            dia.dismiss();
                            ToolUtils.toastShow(AddRepairOrCompainActivity.this,"图片上传失败！",Gravity.CENTER);
                        }
                    }
                });
            }
        });
    }

    private void sendCircleAdd(final Dialog dia,String picture)
    {
        HashMap<String,String> param = addParams(picture);

        // Both branches follow the same flow; only the endpoint and the success text differ.
        if (isRepair.equals("1"))
        {
            ADClient.getSharedInstance().getRepairsAndActivityClient().requestWithRepairsAdd(param, new ADClient.CallBackListener()
            {
                @Override
                public void success(String Success) {
                    dia.dismiss();
                    // The toast uses the application context because this activity finishes right
                    // after.
                    ToolUtils.toastShow(MyApplication.getContext(), "报修成功",Gravity.CENTER);
                    // A local broadcast named refresh_repair_list lets any in-app receiver reload
                    // its list.
                    Intent intent=new Intent("refresh_repair_list");
                    LocalBroadcastManager.getInstance(AddRepairOrCompainActivity.this).sendBroadcast(intent);
                    finish();
                    overridePendingTransition(R.anim.hold,R.anim.push_left_out);
                }

                @Override
                public void fail(String error, String message) {
                    dia.dismiss();
                    ToolUtils.toastShow(AddRepairOrCompainActivity.this,message,Gravity.CENTER);
                }
            });
        }
        else
        {
            ADClient.getSharedInstance().getRepairsAndActivityClient().requestWithComplainAdd(param, new ADClient.CallBackListener()
            {
                @Override
                public void success(String Success) {
                    dia.dismiss();
                    ToolUtils.toastShow(MyApplication.getContext(), "投诉成功",Gravity.CENTER);
                    Intent intent=new Intent("refresh_repair_list");
                    LocalBroadcastManager.getInstance(AddRepairOrCompainActivity.this).sendBroadcast(intent);
                    finish();
                    overridePendingTransition(R.anim.hold,R.anim.push_left_out);
                }

                @Override
                public void fail(String error, String message) {
                    dia.dismiss();
                    ToolUtils.toastShow(AddRepairOrCompainActivity.this,message,Gravity.CENTER);
                }
            });
        }
    }

    private HashMap<String, String> addParams(String picture)
    {
        // indexOf returns the first house whose text equals adriss, so with duplicate house_detail
        // texts the first matching model is used.
        int position = mData.indexOf(adriss);

        HouseListModel model = models.get(position);

        HashMap<String, String> param = new HashMap<>();
        param.put("community_id",model.getCommunity_id());
        param.put("issue_id",model.getIssue_id());
        param.put("building_id",model.getBuilding_id());
        param.put("unit_id",model.getUnit_id());
        param.put("house_number_id",model.getHouse_number_id());

        // Field names carry a repairs_ or complain_ prefix that matches the endpoint chosen in
        // sendCircleAdd.
        if (isRepair.equals("1"))
        {
            param.put("repairs_picture",picture);
            param.put("repairs_theme",editText1.getText().toString());
            param.put("repairs_describe",editText2.getText().toString());
        }
        else
        {
            param.put("complain_picture",picture);
            param.put("complain_theme",editText1.getText().toString());
            param.put("complain_describe",editText2.getText().toString());
        }

        return param;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only a press that starts outside the focused EditText hides the keyboard and clears
        // focus; the event is still passed on, so the touched view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
                //清除焦点
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    // 判定是否需要隐藏
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            // Bounds are in window coordinates, like the activity's touch coordinates; e.g. left
            // 20, top 100, width 300, height 50 gives x 20..320 and y 100..150, so a tap at (200,
            // 400) returns true. Points exactly on an edge count as outside.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            boolean isInEt = ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom;

            return !isInEt;
        }
        // Focus on anything other than an EditText, or no focus at all, never triggers hiding.
        return false;
    }

    // 隐藏软键盘
    private void HideSoftInput(IBinder token) {
        // getWindowToken returns null for a view not attached to a window, and then the call is
        // skipped.
        if (token != null)
        {
            InputMethodManager manager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
