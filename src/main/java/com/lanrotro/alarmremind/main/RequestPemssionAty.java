/*
 * Checks a set of runtime permissions passed in its intent, asks the system for the ones it still
 * may ask for, and then finishes with RESULT_OK or RESULT_CANCELED. onCreate reads the extras and
 * calls checkPermission, which sorts the missing permissions into a request list and a deny list.
 * requestPermission then either opens the system dialog or decides the result from the deny list.
 * onRequestPermissionsResult sets isRequested and runs checkPermission again, so on that pass
 * every permission still missing lands in the deny list and the flow ends. A denied required
 * permission sends the user to a settings screen or shows a toast.
 */
package com.lanrotro.alarmremind.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanrotro.alarmremind.App;
import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.guard.LocalService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestPemssionAty extends Activity {

    /**
     * Only entries of permissionArray are ever checked, so each required permission in
     * mustPermissionArray has to appear there too, or its denial goes unnoticed.
     */
    private String[] permissionArray;
    private String[] mustPermissionArray;
    private boolean needGotoPermissionWin;//是否需要跳转到华为手机的权限管理界面，默认是 false
    private boolean needShowDeclare;// 是否需要弹出权限声明，默认是 false
    /**
     * Both lists are rebuilt on every checkPermission pass.
     */
    private List<String> requestPermissionList;
    private List<String> denyPermissionList;
    private final static int REQUEST_PERMISSION_CODE = 0;//第一次请求权限code
    private final static int REQUEST_PERMISSION_AGAIN_CODE = 1;//第二次请求权限code
    /**
     * Cleared only in requestPermission, when a denied permission is also in mustPermissionArray.
     */
    private boolean isPermit = true;//是否授权所有权限
    /**
     * Set once the first dialog result arrives; from then on checkPermission treats every missing
     * permission as denied, which stops the request loop.
     */
    private boolean isRequested = false;//是否已经请求过一次权限
    private String TAG = "callOut";

    private void checkPermission(Context context) {
        // Clearing first keeps the second pass from inheriting entries from the first.
        denyPermissionList.clear();
        requestPermissionList.clear();
        for (String tempPermission : permissionArray) {
            int permissionState = ContextCompat.checkSelfPermission(this, tempPermission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {//权限被拒绝
                // A true rationale flag means the user has already denied this permission once;
                // those go to the deny list and are not requested again. After one request has
                // been answered every permission still missing goes there too, since one denied
                // for good has no rationale flag and would be requested again and again.
                if (isRequested || ActivityCompat.shouldShowRequestPermissionRationale(this, tempPermission)) {//检查应用是否需要显示权限窗体,手机声明的权限，可弹窗
                    denyPermissionList.add(tempPermission);
                } else {//不可弹窗
                    requestPermissionList.add(tempPermission);
                }
            }
        }

        //在调用requestPermissions之后，系统弹窗询问用户是否授权，用户的选择结果需要在onRequestPermissionsResult()方法中接收。
        if (requestPermissionList.size() == 0 && denyPermissionList.size() == 0) {//所有权限均已授权
            setResult(RESULT_OK);//所有权限均已经允许，不同的被授权权限，所对应的服务，可以在后面进行初始化操作
            // 启动后台服务
            Intent intentS = new Intent(this, LocalService.class);
            startService(intentS);
            finish();
        } else {
            // 需要申请权限
            requestPermission(context);
        }

    }

    /**
     * 获取应用的权限设置界面，vivo 手机跳转到其权限管理界面
     */
    private Intent getAppDetailSettingIntent() {
        Intent intent = new Intent();
        // 判断是否是 vivo 手机。
        if (TextUtils.equals(Build.BRAND.toLowerCase(), "vivo")) {// vivo 手机权限申请界面
            // Y85 models other than Y85A, and models containing "vivo Y53L", open the tabbed
            // permission screen with tabId "1"; all other vivo models open the per-app detail
            // screen.
            if ((Build.MODEL.contains("Y85") && !Build.MODEL.contains("Y85A")) ||
                    Build.MODEL.contains("vivo Y53L")) {//适用于 vivo Y85（非 Y85A）及 Y53L
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity" +
                        ".PurviewTabActivity");
                intent.putExtra("packagename", getPackageName());
                intent.putExtra("tabId", "1");
            } else {
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity" +
                        ".SoftPermissionDetailActivity");
                intent.setAction("secure.intent.action.softPermissionDetail");
                intent.putExtra("packagename", getPackageName());
            }
        } else {
            // Other brands open the standard app details settings page for this package.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
        }
        return intent;
    }

    /**
     * @param context           跳转到华为手机手机权限管理界面
     * @param messageEveryPhone each phone's tips message
     */
    private void gotoPermissionWin(Context context, String messageEveryPhone) {
        // Opens Huawei's permission manager by its explicit component; where that activity is
        // missing, startActivity throws and the catch opens the brand-specific settings intent
        // instead. The toast is shown in both cases.
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(getAppDetailSettingIntent());
        }
        Toast.makeText(context, messageEveryPhone, Toast.LENGTH_SHORT).show();
    }

    private void requestPermission(Context context) {
        // Requestable permissions come first; the deny list is judged only when nothing is left to
        // request, which is always the case on the pass after a dialog result.
        if (requestPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    requestPermissionList.toArray(new String[0]), REQUEST_PERMISSION_CODE);
        } else {
            // isPermit turns false as soon as one denied permission is required; denied optional
            // permissions still lead to RESULT_OK.
            for (String tempPermission : denyPermissionList) {
                if (Arrays.asList(mustPermissionArray).contains(tempPermission)) {//被拒绝的权限中含有必须权限
                    isPermit = false;
                    break;
                }
            }
            if (isPermit) {
                setResult(RESULT_OK);//所有权限均已经允许，不同的被授权权限，所对应的服务，可以在后面进行初始化操作
            } else {
                //必须权限全部授权才可以继续使用，否则返回设置界面，引导用户进行手动打开权限
                setResult(RESULT_CANCELED);
                if (needGotoPermissionWin) {
                    gotoPermissionWin(context, "需要手工打开权限，才能继续使用！");
                } else {
                    Toast.makeText(context, "需要手工打开权限，才能继续使用！", Toast.LENGTH_SHORT).show();
                }
            }
            finish();
        }
        // This line runs on both branches, so the service is also started while the permission
        // dialog is still open, and again on each later pass.
        startService(new Intent(this, LocalService.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_pemssion_aty);
        // Registers this activity with the application object.
        App.getInstance().addActivity(this);

        // From KitKat on, the status bar is made translucent so the layout can draw behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//沉浸式状态栏，状态栏变透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        Intent intentO = getIntent();
        if (intentO != null) {
            // permissionArray 必须包含 mustPermissionArray 中的所有权限
            permissionArray = intentO.getStringArrayExtra("permissionArray");
            mustPermissionArray = intentO.getStringArrayExtra("mustPermissionArray");
            needGotoPermissionWin = intentO.getBooleanExtra("needGotoPermissionWin", false);
        }

        // The lists are created only if absent, so an existing list is kept.
        if (requestPermissionList == null) {
            requestPermissionList = new ArrayList<>();
        }

        if (denyPermissionList == null) {
            denyPermissionList = new ArrayList<>();
        }

        checkPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Android delivers an empty result array when a request is interrupted; in that case
            // no re-check runs and the activity stays open.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (Arrays.asList(mustPermissionArray).contains(permissions[i])) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // 必须权限被拒绝，此处暂不处理
                        }
                    }
                }
                // 重新检查权限
                isRequested = true;
                checkPermission(this);
            }
        }
    }

}
