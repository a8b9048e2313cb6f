/*
 * Reports saved exception logs to Bugly on a background IntentService thread. Every file in the
 * exception folder is read fully, its text is wrapped in an Exception and posted with CrashReport,
 * and the file is deleted only when that post completed without throwing. Files that fail to read
 * or post stay in place for the next run.
 */
package com.welvevio.kqzcdriver.service;

import android.app.IntentService;
import android.content.Intent;

import com.welvevio.kqzcdriver.utils.FolderManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class UpLoadExceptionService extends IntentService {
    public UpLoadExceptionService() {
        super("UpLoadExceptionService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // listFiles returns null if the folder is missing or unreadable; both null and an empty
        // folder end the work immediately.
        File expFolderFiles[] = FolderManager.getExceptionFolder().listFiles();
        if (expFolderFiles == null || expFolderFiles.length == 0) return;

        // Marks which files were posted successfully; the finally block uses it to decide whether
        // to delete each file.
        Map<File, Boolean> fileBooleanMap = new HashMap<>(expFolderFiles.length);

        for (File expFile : expFolderFiles) {
            FileInputStream inputStream = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            StringBuffer sb = null;
            try {
                inputStream = new FileInputStream(expFile);
                isr = new InputStreamReader(inputStream);
                br = new BufferedReader(isr);
                sb = new StringBuffer();
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are appended without separators, so a multi-line log arrives as one
                    // continuous string.
                    sb.append(line);
                }

                CrashReport.postCatchedException(new Exception(sb.toString()));

                // Reached only when reading and posting did not throw; a file that failed keeps no
                // entry, and its lookup below yields null.
                fileBooleanMap.put(expFile, true);
                sb = null;
            } catch (Exception e) {
                e.printStackTrace();
                sb = null;
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 只删除已成功上报的文件
                boolean b = Boolean.TRUE.equals(fileBooleanMap.get(expFile));
                if (b) {
                    expFile.delete();
                }
            }
        }
    }
}
