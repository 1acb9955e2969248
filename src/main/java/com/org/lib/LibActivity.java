/*
 * An activity that, once created, stores itself in NativeUtils.s_instance and creates the Agent
 * with a listener that only logs how the init turned out. The static checkPermission then reads
 * that stored activity to ask for storage write permission, so onCreate has to run before it is
 * called.
 */
package com.org.lib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.cocos.lib.CocosActivity;
import com.org.agent.Agent;
import com.org.listener.InitListener;

public class LibActivity extends CocosActivity {
    private static final String TAG = "LibActivity";
    static final int PERMISSION_CODE = 10001;

    Agent agent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This follows super.onCreate so the stored activity is already set up; checkPermission
        // and the tests read it from here.
        NativeUtils.s_instance = this;
        agent = Agent.create(this, new InitListener() {
            @Override
            public void initSuccess() {
                Log.i(TAG, "sdk init success");
            }

            @Override
            public void initFail() {
                Log.i(TAG, "sdk init fail");
            }
        });
    }

    //申请存储权限
    public static void checkPermission() {
        Activity activity = NativeUtils.s_instance;
        // It asks only when the permission is not yet granted, and the answer comes back tagged
        // with PERMISSION_CODE.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
        }
    }
}
