/*
 * Updates the local React Native bundle. downloadFile fetches a zip into the bundle folder
 * asynchronously; on success, unzip writes each file entry into that same folder and the zip is
 * then deleted. Download and extraction failures are only logged, and the caller gets no result
 * back.
 */
package com.dormenix.agentapp.update;

import android.content.Context;

import com.dormenix.agentapp.constants.FilePath;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.orhanobut.logger.Logger;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * RN包更新：下载zip包，解压出bundle文件和版本号文件
 */
public class RNUpdate {

    public static void downloadFile(Context context, String url) {
        // The bundle file's parent folder; the zip and every extracted file go here.
        final File dir = new File(FilePath.getBundlePath(context)).getParentFile();
        // Returns without downloading if the folder neither exists nor can be created.
        if (!(dir.exists() || dir.mkdirs())) {
            return;
        }

        new AsyncHttpClient().get(context, url, null, new FileAsyncHttpResponseHandler(new File(dir, "bundle.zip")) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                Logger.e("RN包下载失败 " + statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                try {
                    unzip(file, dir);
                } catch (IOException e) {
                    Logger.e("RN包解压失败 " + e.getMessage());
                } finally {
                    // Runs after both a successful unzip and an IOException, so the zip is removed
                    // either way.
                    file.delete();
                }
            }
        });
    }

    /**
     * 解压到bundle目录，包里的文件名即bundle文件和版本号文件的文件名
     */
    private static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                // Only the last element of the entry's path is used, so entries in subfolders land
                // flat in dir and overwrite any file with the same name. For example, x/version
                // becomes dir/version.
                try (OutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()))) {
                    int n;
                    // read returns -1 at the end of the current entry, which ends this copy before
                    // the next getNextEntry call.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
