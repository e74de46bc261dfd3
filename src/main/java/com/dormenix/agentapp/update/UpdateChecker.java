/*
 * Checks for two kinds of update when check() is given an Activity: a native APK update and a
 * React Native bundle update. Both requests go through OneHttpClient on the io scheduler and are
 * handled on the main thread, independently of each other. A newer RN bundle is downloaded at once
 * by RNUpdate. A newer native build opens a dialog whose confirm button moves through downloading,
 * retrying and installing via update() and install(). The dialog views, download url, request
 * handle and downloaded file are shared in fields, so showUpdateDialog() must run before the
 * download callbacks or install() touch them.
 */
package com.dormenix.agentapp.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.orhanobut.logger.Logger;
import com.dormenix.agentapp.R;
import com.dormenix.agentapp.constants.FilePath;
import com.dormenix.agentapp.network.NetData;
import com.dormenix.agentapp.network.OneHttpClient;
import com.dormenix.agentapp.utils.MapValueHelper;
import com.dormenix.agentapp.utils.ReadRNVersion;
import com.dormenix.agentapp.utils.SystemUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;

import java.io.File;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 更新管理器
 */

public class UpdateChecker {

    /**
     * Built once when the class loads. update() creates the parent folder if it is missing.
     */
    private static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/yqwb/apps/app.apk";

    /**
     * These three views are assigned in showUpdateDialog() and changed later by the download
     * callbacks and install().
     */
    private TextView subTitleTextView;
    private Button confirmButton;
    private NumberProgressBar progressBar;

    private Activity activity;
    private Context context;

    /**
     * Written by each native-check reply. update() downloads from the latest value.
     */
    private String url;
    /**
     * Set by update(), so the close button can cancel a running download.
     */
    private RequestHandle requestHandle;

    /**
     * Set only on a successful download. While it is null, install() reports failure.
     */
    private File apkFile;

    /**
     * The activity is stored first, because both asynchronous replies later use context. The
     * native version and build come from manifest meta-data, not from PackageManager.
     */
    public void check(Activity activity) {
        this.activity = activity;
        context = activity;
        int versionCode = SystemUtils.getIntMeta(activity, "VERSION_CODE");
        int build = SystemUtils.getIntMeta(activity, "AGENT_BUILD");
        checkNativeUpdate(versionCode, build);

        //判断是否更新RN
        int rnVersion = ReadRNVersion.getRnVersion(FilePath.getRnVersionPath(context));
        Log.i("yqwb",rnVersion+"-rnVersion");
        Log.i("yqwb",versionCode+"-versionCode");
        Log.i("yqwb",build+"-agentBuild");
        // The native version sent with the RN check is the VERSION_CODE meta-data value.
        checkRnUpdate(versionCode,rnVersion);
    }

    /**
     * 检测RN更新
     * @param native_version 原生版本号
     * @param rn_version RN版本号
     */
    public void checkRnUpdate(int native_version,int rn_version){
        HashMap<String, Object> params = new HashMap<>();
        params.put("native_version", native_version);
        params.put("rn_version", rn_version);

        OneHttpClient.getInstance().checkRNUpdate(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NetData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());

                    }

                    @Override
                    public void onNext(NetData netData) {

                        MapValueHelper helper = netData.getMapValueHelper();
                        boolean update = helper.getBool("update");
                        Log.i("yqwb",update+"_update");
                        // Only a true update flag starts the bundle download. Any exception from
                        // downloadFile is printed and does not reach the subscriber.
                        if(update){
                            //有更新，下载RN包
                            String url = helper.getString("url");
                            try {
                                RNUpdate.downloadFile(context,url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    /**
     * 检测AP版本更新
     * @param versionCode AP版本号
     * @param build 代理构建号
     */
    public void checkNativeUpdate(final int versionCode, final int build) {
        // The AGENT_ID meta-data is the only parameter sent. The comparison of versions happens
        // locally, in onNext.
        String agent_id = SystemUtils.getStringMeta(activity, "AGENT_ID");

        HashMap<String, Object> params = new HashMap<>();
        params.put("agent_id", agent_id);

        OneHttpClient.getInstance().checkUpdate(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NetData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                    }

                    @Override
                    public void onNext(NetData netData) {
                        MapValueHelper mapValueHelper = netData.getMapValueHelper();
                        int versionCodeNew = mapValueHelper.getInt("version_code");
                        int buildNew = mapValueHelper.getInt("build");
                        // The url is stored even when no dialog follows, so a later update() uses
                        // the latest reply.
                        url = mapValueHelper.getString("url");

                        // Either number being higher is enough. With local 5/3, a reply of 5/4
                        // shows the dialog, and so does 4/9, because the build alone counts.
                        if (versionCodeNew > versionCode || buildNew> build)
                            showUpdateDialog();
                    }
                });
    }

    public void showUpdateDialog() {
        // Because the dialog is not cancelable, only the close button dismisses it.
        final DialogPlus dialog = DialogPlus.newDialog(context)
                .setHeader(R.layout.dialog_header_view)
                .setFooter(R.layout.dialog_footer_view)
                .setContentHolder(new ViewHolder(R.layout.dialog_update_view))
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .create();

        View headerView = dialog.getHeaderView();
        View footerView = dialog.getFooterView();

        TextView titleTextView = headerView.findViewById(R.id.dialog_title_text_view);
        subTitleTextView = headerView.findViewById(R.id.dialog_sub_title_text_view);
        TextView footerTitleTextView = footerView.findViewById(R.id.dialog_footer_title_text_view);
        confirmButton = footerView.findViewById(R.id.dialog_confirm_button);
        Button closeButton = footerView.findViewById(R.id.dialog_close_button);
        progressBar = dialog.getHolderView().findViewById(R.id.dialog_update_progress_bar);

        titleTextView.setText("有新版本");
        confirmButton.setText("更新");
        subTitleTextView.setText("");
        footerTitleTextView.setText("");
        closeButton.setText("取消");

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button text serves as state. After a success it reads 安装, so a click
                // installs again. Any other text, such as 更新 or 重试, starts a download.
                if (confirmButton.getText().equals("安装")) {
                    install();
                } else {
                    boolean bRet = update();
                    // The button is disabled once a request starts, which blocks duplicates. It
                    // stays enabled if the folder could not be made. The failure and success
                    // callbacks enable it again.
                    confirmButton.setEnabled(!bRet);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestHandle is null if no download has started yet. Otherwise the running
                // download is cancelled before the dialog closes.
                if (requestHandle != null)
                    requestHandle.cancel(true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private boolean update() {
        // Each attempt uses a new client built on the registry from getSchemeRegistry().
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(getSchemeRegistry());
        File file = new File(DOWNLOAD_PATH);
        File parentFile = file.getParentFile();
        // The folder must already exist or be created. If not, false is returned without sending a
        // request.
        if (!(parentFile.exists() || parentFile.mkdirs())) {
            return false;
        }

        requestHandle = asyncHttpClient.get(context, url, null, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // For example, 1572864 of 10485760 bytes shows "1.50M/10.00M" and sets the
                // progress to 15.
                subTitleTextView.setText(String.format("%.2fM/%.2fM", bytesWritten * 1f / 1024 / 1024, totalSize * 1f / 1024 / 1024));
                progressBar.setProgress((int) ((bytesWritten * 1d) / totalSize * 100d));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                subTitleTextView.setText("下载失败");
                confirmButton.setText("重试");
                confirmButton.setEnabled(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The file is stored before install() runs, so install() finds it. The button is
                // left as 安装, so the installer can be opened again.
                apkFile = file;
                confirmButton.setText("安装");
                confirmButton.setEnabled(true);

                install();
            }
        });
        return true;
    }

    private void install() {
        if (apkFile != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // setFlags replaces any existing flags, so only the read grant is set on this
                // path.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context,context.getPackageName()+".fileProvider",apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                // Before N, a plain file URI is used, and NEW_TASK is set.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            // No file has been downloaded, so 重试 is shown. The next click then goes to update().
            subTitleTextView.setText("安装失败");
            confirmButton.setText("重试");
        }
    }

    /**
     * Returns the installed versionCode from PackageManager, or 0 when the package lookup fails.
     */
    private int getAppVersionCode() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
        return packageInfo.versionCode;
    }

    /*
     * 使用校验证书和主机名的默认SSLSocketFactory
     */
    public static SchemeRegistry getSchemeRegistry() {
        SSLSocketFactory sf = null;
        SchemeRegistry registry = null;
        try {
            sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            // http is registered with plain sockets on port 80, and https with the library's
            // default SSLSocketFactory on 443. Any exception makes the method return null.
            registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
        } catch (Exception e) {
            registry = null;
        }
        return registry;
    }
}
