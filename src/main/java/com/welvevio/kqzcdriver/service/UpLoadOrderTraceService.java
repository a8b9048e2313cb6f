/*
 * Uploads the GPS trace points of finished orders as JSON files. For a single order, the points
 * are read from TracePointDao, written to "<orderId>.json" in the trace folder on the io
 * scheduler, deleted from the database once the file exists, and the file is then uploaded. A
 * second action uploads every JSON file still in the trace folder. Both paths share
 * traceUploadObserver, which deletes the local file named by the id the server returns.
 * onHandleIntent returns as soon as the chains are subscribed, so writing and uploading continue
 * on Rx schedulers.
 */
package com.welvevio.kqzcdriver.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.LatLngAndTime;
import com.welvevio.kqzcdriver.bean.UpLoadOrderTraceBean;
import com.welvevio.kqzcdriver.db.dao.TracePointDao;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.FolderManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpLoadOrderTraceService extends IntentService {
    public UpLoadOrderTraceService() {
        super("UpLoadOrderTraceService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.kqzcdriver.upload_ordertrace_orderid_ACTION")) {
            // The order id names both the database query and the trace file, and it is also sent
            // with the upload.
            final String orderId = intent.getStringExtra("orderID");

            Observable.create(new Observable.OnSubscribe<File>() {
                @Override
                public void call(Subscriber<? super File> subscriber) {
                    TracePointDao tracePointDao = new TracePointDao();
                    List<LatLngAndTime> latLngAndTimeList = tracePointDao.getPoints(orderId);
                    File traceFile = new File(FolderManager.getTraceFolder(), orderId + ".json");
                    // Stays true only if creating, writing and closing the file all succeed.
                    boolean success = true;
                    try {
                        FileWriter writer = new FileWriter(traceFile);
                        try {
                            Gson gson = new Gson();
                            String s = gson.toJson(latLngAndTimeList);
                            writer.write(s);
                            writer.flush();
                        } finally {
                            writer.close();
                        }
                    } catch (Exception e) {
                        success = false;
                        CrashReport.postCatchedException(e);
                    } finally {
                        // Database points are deleted only after the file is written, so a failed
                        // write keeps them for a later attempt. On failure, null is emitted
                        // without completion, and onNext below skips the upload.
                        if (success) {
                            tracePointDao.deletePoints(orderId);
                            subscriber.onNext(traceFile);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onNext(null);
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                @Override
                public void onNext(File file) {
                    if (file != null) {
                        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), file);
                        // The form field is "file", and the absolute path is sent as the filename.
                        MultipartBody.Part bodyFile = MultipartBody.Part.createFormData("file", file.getAbsolutePath(),
                                requestBody);
                        Network.orderApi().uploadOrderTrace(orderId, bodyFile)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(traceUploadObserver);
                    }
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        } else if (action.equals("com.kqzcdriver.upload_ordertrace_all_ACTION")) {
            File folderFiles[] = FolderManager.getTraceFolder().listFiles();

            // A missing or empty trace folder means there is nothing to upload.
            if (folderFiles == null || folderFiles.length == 0) return;

            for (File folderFile : folderFiles) {
                // The order id is recovered from the file name; for example, "123.json" gives
                // "123".
                String orderId = folderFile.getName().replace(".json", "");
                RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), folderFile);
                MultipartBody.Part bodyFile = MultipartBody.Part.createFormData("file", folderFile.getAbsolutePath(), requestBody);
                Network.orderApi().uploadOrderTrace(orderId, bodyFile).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(traceUploadObserver);
            }
        }
    }

    /**
     * Shared by both upload paths: a successful response deletes the trace file named after the
     * returned data id, while errors leave the file in the folder for the all-files action.
     */
    private Observer<BaseBean<UpLoadOrderTraceBean, Void>> traceUploadObserver = new Observer<BaseBean<UpLoadOrderTraceBean, Void>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable throwable) {
            throwable.getMessage();
        }

        @Override
        public void onNext(BaseBean<UpLoadOrderTraceBean, Void> baseBean) {
            deleteTraceFile(baseBean);
        }

        public void deleteTraceFile(BaseBean<UpLoadOrderTraceBean, Void> baseBean) {
            // Nothing is deleted when the returned id is empty; a file is removed only if
            // "<id>.json" exists in the trace folder.
            if (!TextUtils.isEmpty(baseBean.data.id)) {
                File folderFile = new File(FolderManager.getTraceFolder(), baseBean.data.id + ".json");
                if (folderFile.exists()) {
                    folderFile.delete();
                }
            }
        }
    };
}
