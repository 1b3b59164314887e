package com.example.adsmartcommunity.Tools;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 图片上传、下载（对象存储）。结果在工作线程回调，调用方自己切回主线程
 */
public class AliyunOSSUpload {
    private static AliyunOSSUpload instance;
    private OkHttpClient client;
    private String storage;

    private AliyunOSSUpload() {
    }

    public static synchronized AliyunOSSUpload getInstance() {
        if (instance == null) {
            instance = new AliyunOSSUpload();
        }
        return instance;
    }

    //存储地址：系统属性 adsmart.storage，默认为线上地址
    public synchronized void init() {
        storage = System.getProperty("adsmart.storage", "http://203.0.113.10/oss");
        client = new OkHttpClient();
    }

    private synchronized OkHttpClient client() {
        if (client == null) {
            init();
        }
        return client;
    }

    //上传图片，头像放在head/下，其他图片放在pic/下，成功返回以逗号分隔的对象名
    public Task uploadFiles(final List<Bitmap> bitmaps, final boolean isHead) {
        final Task task = new Task();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> names = new ArrayList<String>();
                    for (Bitmap bitmap : bitmaps) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        String name = (isHead ? "head/" : "pic/") + UUID.randomUUID() + ".jpg";
                        Request request = new Request.Builder().url(storage() + "/" + name)
                                .put(RequestBody.create(MediaType.parse("image/jpeg"), bos.toByteArray())).build();
                        Response response = client().newCall(request).execute();
                        response.close();
                        if (!response.isSuccessful()) {
                            task.finish(false, "上传失败：" + response.code());
                            return;
                        }
                        names.add(name);
                    }
                    task.finish(true, TextUtils.join(",", names));
                } catch (Exception e) {
                    task.finish(false, "上传失败：" + e.getMessage());
                }
            }
        }).start();
        return task;
    }

    //下载对象到文件，成功返回文件路径
    public Task downloadFile(final String objectName, final File file) {
        final Task task = new Task();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(storage() + "/" + objectName).build();
                    Response response = client().newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        task.finish(false, "下载失败：" + response.code());
                        return;
                    }
                    byte[] bytes = response.body().bytes();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(bytes);
                    fos.close();
                    task.finish(true, file.getPath());
                } catch (IOException e) {
                    task.finish(false, "下载失败：" + e.getMessage());
                }
            }
        }).start();
        return task;
    }

    private synchronized String storage() {
        client();
        return storage;
    }

    /**
     * 一次上传或下载，结果交给resultCallBack设置的回调（回调设置前已完成的，设置时立即回调）
     */
    public static class Task {
        private picResultCallback callback;
        private boolean done;
        private boolean success;
        private String msg;

        public void resultCallBack(picResultCallback callback) {
            synchronized (this) {
                this.callback = callback;
                if (!done) {
                    return;
                }
            }
            callback.getPicData(success, msg);
        }

        private void finish(boolean success, String msg) {
            picResultCallback cb;
            synchronized (this) {
                this.done = true;
                this.success = success;
                this.msg = msg;
                cb = callback;
            }
            if (cb != null) {
                cb.getPicData(success, msg);
            }
        }
    }

    public interface picResultCallback {
        void getPicData(Boolean isSuccess, String msg);
    }
}
