/*
 * Shows every task held by the DownloadManager singleton in a ListView built in code, with
 * DownloadableManagerAdapter drawing one row per task from that list.
 */
package com.dormenix.agentapp.download;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

/**
 * 下载管理界面
 */
public class DownloadableManagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setAdapter(new DownloadableManagerAdapter(this, DownloadManager.getInstance().getDownloadables()));
        setContentView(listView);
    }
}
