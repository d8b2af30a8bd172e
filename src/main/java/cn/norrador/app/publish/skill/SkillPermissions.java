/*
 * Gates recording on three permissions for SkillInfoActivity. If all are held,
 * onPermissionsGranted is called at once; otherwise a request with code 0 goes out. The result
 * handler calls onPermissionsGranted only if verifyPermissions accepts the results.
 */
package cn.norrador.app.publish.skill;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * 技能发布的权限管理工具类
 */
final class SkillPermissions {

    private static final String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //请求权限
    static void requestRecordPermissions(SkillInfoActivity target) {
        //检查权限
        if (PermissionUtils.hasSelfPermissions(target, permissions)) {
            target.onPermissionsGranted();
            return;
        }
        //请求权限
        ActivityCompat.requestPermissions(target, permissions, 0); // 0代表应用程序自定义的请求码
    }

    //请求权限回调处理
    static void onRequestPermissionsResult(SkillInfoActivity target, int requestCode, int[] result) {
        // Other request codes, and any result verifyPermissions rejects, do nothing, so the
        // activity gets no call on refusal.
        switch (requestCode) {
            case 0:
                //检查获取的权限
                if (PermissionUtils.verifyPermissions(result)) {
                    target.onPermissionsGranted();
                }
                break;
        }
    }
}
