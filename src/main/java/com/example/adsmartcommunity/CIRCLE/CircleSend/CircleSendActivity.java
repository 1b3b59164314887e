/*
 * Lets a user write and publish a new circle post. On start it loads the community list into the
 * spinner, keeping ids and names in two parallel lists. Chosen photos are stored as decoded
 * Bitmaps in dataList, with an "add picture" placeholder always kept as the last entry. Tapping
 * that placeholder asks for permissions, then offers the camera or the album. Publishing checks
 * the chosen community and the content, uploads any photos through AliyunOSSUpload, sends the post
 * with the returned picture string, and finishes with RESULT_OK so the feed screen refreshes.
 */
package com.example.adsmartcommunity.CIRCLE.CircleSend;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.AliyunOSSUpload;
import com.example.adsmartcommunity.Tools.GlideLoadEngine;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hb.dialog.myDialog.ActionSheetDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
    发布社区圈：选社区，写内容，最多6张图
 */
public class CircleSendActivity extends BaseAppCompatActivity {

    private EditText editText;
    private Spinner spinnerView;
    private SendAdapter adapter;
    /**
     * 最后一张是"添加"图
     */
    private List<Bitmap> dataList = new ArrayList<>();
    /**
     * Parallel to mData: index i in both lists describes the same community, and the spinner's
     * selected position indexes both.
     */
    private ArrayList<String> communityIds = new ArrayList<>();
    private ArrayList<String> mData = new ArrayList<>();
    private ArrayAdapter<String> myAdapter;
    /**
     * Request codes that tell album results (read through Matisse) apart from camera results (read
     * from currentPhotoPath).
     */
    private final int REQUEST_CODE_CHOOSE_PHOTO_ALBUM = 1;
    private final int REQUEST_CODE_MEDIA_PHOTO_ALBUM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_send_activity);
        initView();
        getCommunityList();
    }

    private void initView() {
        titleView.setTitle("发布动态");
        titleView.setRightText("发布");
        titleView.tv_right.setTextColor(getResources().getColor(R.color.button_orange));
        titleView.setRightTextSize(16);
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            @Override
            public void rightClick() {
                clickRtn();
            }
        });

        editText = findViewById(R.id.circle_send_edit);
        spinnerView = findViewById(R.id.circle_send_spinner);
        myAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, mData);
        myAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerView.setAdapter(myAdapter);

        // The placeholder goes in first, so a size of 1 always means no photos have been chosen
        // yet.
        dataList.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_addpic));
        GridView mGridView = findViewById(R.id.circle_send_grid);
        adapter = new SendAdapter(getApplicationContext(), dataList, mGridView, new SendAdapter.deletLis() {
            @Override
            public void removeData(int position) {
                // Called from the grid adapter with the index to drop. The placeholder stays last
                // because only entries before it shift.
                dataList.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A size of 7 means six photos plus the placeholder, so the grid is full.
                // Otherwise only a tap on the last cell, the placeholder, starts picking, and taps
                // on existing photos do nothing.
                if (dataList.size() == 7) {
                    ToolUtils.toastShow(CircleSendActivity.this, "最多可选择6张", Gravity.CENTER);
                } else if (position == dataList.size() - 1) {
                    // The number of free slots is passed on. Example: two photos make a size of 3,
                    // so up to 7 - 3 = 4 more can be picked.
                    initPermission(7 - dataList.size());
                }
            }
        });
    }

    private void getCommunityList() {
        ADClient.getSharedInstance().getCircleClient().requestWithGetCommunityList(new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                // The response must hold a "res_data" array whose objects carry "community_id" and
                // "community_name". Each pair is added at the same index in the two lists.
                for (JsonElement element : jsonObject.get("res_data").getAsJsonArray()) {
                    JsonObject community = element.getAsJsonObject();
                    communityIds.add(community.get("community_id").getAsString());
                    mData.add(community.get("community_name").getAsString());
                }
                // The spinner adapter wraps mData, so notifying it shows the newly added names.
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(String error, String message) {
                ToolUtils.toastShow(CircleSendActivity.this, message, Gravity.CENTER);
            }
        });
    }

    private void initPermission(final int num) {
        // RxPermissions emits true only when all three permissions are granted. Any denial ends
        // with a toast and no picker.
        new RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    sheetDialog(num);
                } else {
                    ToolUtils.toastShow(CircleSendActivity.this, "未授权权限，部分功能不能使用", Gravity.CENTER);
                }
            }
        });
    }

    private void sheetDialog(final int num) {
        new ActionSheetDialog(CircleSendActivity.this).builder()
                .addSheetItem("拍照", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        media();
                    }
                })
                .addSheetItem("从相册选择", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The album picker is capped at the free-slot count, images only.
                        // countable numbers the selections in the order they were tapped.
                        Matisse.from(CircleSendActivity.this)
                                .choose(MimeType.ofImage(), false)
                                .countable(true)
                                .maxSelectable(num)
                                .imageEngine(new GlideLoadEngine())
                                .forResult(REQUEST_CODE_CHOOSE_PHOTO_ALBUM);
                    }
                }).show();
    }

    private void media() {
        // The same file name in the external cache dir is deleted and recreated each time, so
        // every capture overwrites the last one.
        File outputImage = new File(getExternalCacheDir(), "up_image.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentPhotoPath = FileProvider.getUriForFile(this, "com.example.adsmartcommunity.fileProvider", outputImage);
        } else {
            currentPhotoPath = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this URI. The result intent may not carry it, so
        // onActivityResult reads currentPhotoPath instead.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoPath);
        startActivityForResult(intent, REQUEST_CODE_MEDIA_PHOTO_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture changes nothing.
        if (resultCode != RESULT_OK) return;
        List<Uri> uris;
        if (requestCode == REQUEST_CODE_CHOOSE_PHOTO_ALBUM) {
            uris = Matisse.obtainResult(data);
        } else if (requestCode == REQUEST_CODE_MEDIA_PHOTO_ALBUM) {
            uris = Collections.singletonList(currentPhotoPath);
        } else {
            return;
        }
        // "添加"图始终放在最后
        Bitmap addPic = dataList.remove(dataList.size() - 1);
        for (Uri uri : uris) {
            // try-with-resources closes each stream. A URI that fails to open or decode is
            // skipped, so fewer bitmaps than URIs may be added.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                Bitmap bmp = BitmapFactory.decodeStream(in);
                if (bmp != null) dataList.add(bmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dataList.add(addPic);
        adapter.notifyDataSetChanged();
    }

    private void clickRtn() {
        int position = spinnerView.getSelectedItemPosition();
        // A position of -1, or one past the id list (for example while the community list is still
        // empty), means no community is chosen.
        if (position < 0 || position >= communityIds.size()) {
            ToolUtils.toastShow(this, "请选择社区", Gravity.CENTER);
            return;
        }
        // A post needs either non-blank text or at least one photo. A size of 1 means only the
        // placeholder is present.
        if (ToolUtils.isEmpty(editText.getText().toString().trim()) && dataList.size() == 1) {
            ToolUtils.toastShow(this, "请输入内容", Gravity.CENTER);
            return;
        }
        final String communityId = communityIds.get(position);
        // The loading dialog is dismissed on every later path: upload failure, send success and
        // send failure.
        final Dialog dia = ToolUtils.showLoadingDialog(this);
        if (dataList.size() > 1) {
            // Copies every bitmap except the trailing placeholder into a new list for upload.
            List<Bitmap> list = new ArrayList<>(dataList.subList(0, dataList.size() - 1));
            AliyunOSSUpload.getInstance().uploadFiles(list, false).resultCallBack(new AliyunOSSUpload.picResultCallback() {
                @Override
                public void getPicData(final Boolean isSuccess, final String PicUrl) {
                    // The upload result is moved to the UI thread before the dialog and toasts are
                    // touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSuccess) {
                                sendCircleAdd(dia, communityId, PicUrl);
                            } else {
                                dia.dismiss();
                                ToolUtils.toastShow(CircleSendActivity.this, "图片上传失败！", Gravity.CENTER);
                            }
                        }
                    });
                }
            });
        } else {
            // With no photos, the post is sent straight away with an empty picture string.
            sendCircleAdd(dia, communityId, "");
        }
    }

    private void sendCircleAdd(final Dialog dia, String communityId, String picture) {
        ADClient.getSharedInstance().getCircleClient().requestWithCircleAddCommunityID(communityId, picture,
                editText.getText().toString().trim(), new ADClient.CallBackListener() {
                    @Override
                    public void success(String response) {
                        dia.dismiss();
                        // The toast uses the application context because this activity finishes
                        // right after.
                        ToolUtils.toastShow(MyApplication.getContext(), "发布成功", Gravity.CENTER);
                        // CircleActivity's onActivityResult sees RESULT_OK for its send request
                        // code and reloads the first page.
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.hold, R.anim.push_left_out);
                    }

                    @Override
                    public void fail(String error, String message) {
                        dia.dismiss();
                        ToolUtils.toastShow(CircleSendActivity.this, message, Gravity.CENTER);
                    }
                });
    }
}
