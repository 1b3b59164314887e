/*
 * Uploads bitmaps to, and downloads objects from, one OSS bucket through a lazily built singleton
 * client. Each call starts its own thread and returns a Task at once; the thread later calls
 * Task.finish, and the caller attaches a picResultCallback through resultCallBack, which is
 * invoked whether it is attached before or after completion. The endpoint and keys are read from
 * system properties when the client is first built, so they must be set before the first transfer,
 * or init called again after they change.
 */
package com.example.adsmartcommunity.Tools;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 图片上传、下载（阿里云OSS）。结果在工作线程回调，调用方自己切回主线程
 */
public class AliyunOSSUpload {
    private static final String BUCKET = "adsmart-community";
    private static AliyunOSSUpload instance;
    /**
     * Built by init and read through oss(), which creates it on first use, so callers never need
     * to call init themselves.
     */
    private OSS oss;

    private AliyunOSSUpload() {
    }

    public static synchronized AliyunOSSUpload getInstance() {
        if (instance == null) {
            instance = new AliyunOSSUpload();
        }
        return instance;
    }

    //OSS地址：系统属性 adsmart.storage，默认为线上地址；AccessKey：adsmart.storage.keyId、adsmart.storage.keySecret
    public synchronized void init() {
        String endpoint = System.getProperty("adsmart.storage", "http://203.0.113.10");
        OSSPlainTextAKSKCredentialProvider credential = new OSSPlainTextAKSKCredentialProvider(
                System.getProperty("adsmart.storage.keyId", ""), System.getProperty("adsmart.storage.keySecret", ""));
        oss = new OSSClient(MyApplication.getContext(), endpoint, credential, new ClientConfiguration());
    }

    /**
     * Synchronized on the same instance as init, so two worker threads starting together share one
     * client instead of building two.
     */
    private synchronized OSS oss() {
        if (oss == null) {
            init();
        }
        return oss;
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
                        // Each bitmap is compressed to JPEG at quality 80 in memory, and the whole
                        // byte array goes up in one putObject.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        // The name is random, for example "pic/<uuid>.jpg", so repeated uploads of
                        // the same bitmap produce separate objects.
                        String name = (isHead ? "head/" : "pic/") + UUID.randomUUID() + ".jpg";
                        oss().putObject(new PutObjectRequest(BUCKET, name, bos.toByteArray()));
                        names.add(name);
                    }
                    // For two bitmaps the message reads like "head/a.jpg,head/b.jpg", with names
                    // in upload order.
                    task.finish(true, TextUtils.join(",", names));
                } catch (Exception e) {
                    // The first failure stops the loop. Objects already uploaded stay in the
                    // bucket, and their names are not reported.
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
                    GetObjectResult result = oss().getObject(new GetObjectRequest(BUCKET, objectName));
                    InputStream in = result.getObjectContent();
                    // FileOutputStream overwrites any existing file and fails if the parent
                    // directory is missing, which the banner caller avoids by creating it first.
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        fos.write(buffer, 0, n);
                    }
                    fos.close();
                    in.close();
                    // On success the message is the local file path, not the object name.
                    task.finish(true, file.getPath());
                } catch (Exception e) {
                    task.finish(false, "下载失败：" + e.getMessage());
                }
            }
        }).start();
        return task;
    }

    /**
     * 一次上传或下载，结果交给resultCallBack设置的回调（回调设置前已完成的，设置时立即回调）
     */
    public static class Task {
        /**
         * All four fields are guarded by this Task's monitor. The callback itself is invoked
         * outside the lock so a slow callback cannot block the other thread.
         */
        private picResultCallback callback;
        private boolean done;
        private boolean success;
        private String msg;

        public void resultCallBack(picResultCallback callback) {
            synchronized (this) {
                this.callback = callback;
                // If the transfer is not done, finish will deliver the result later on the worker
                // thread. Otherwise the result is delivered below on the caller's own thread.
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
            // If no callback is attached yet, the result stays stored and is delivered when
            // resultCallBack is called.
            if (cb != null) {
                cb.getPicData(success, msg);
            }
        }
    }

    public interface picResultCallback {
        void getPicData(Boolean isSuccess, String msg);
    }
}
