package com.lanrotro.alarmremind.main;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanrotro.alarmremind.R;
import com.lanrotro.alarmremind.alarm.MainFragment;
import com.lanrotro.alarmremind.dataCount.DataCntFragment;
import com.lanrotro.alarmremind.setup.SetupFragment;
import com.lanrotro.alarmremind.setup.SoundItemFragment;
import com.lanrotro.alarmremind.toolMenu.ToolMenuFrag;

import java.util.Arrays;
import java.util.List;

/**
 * 程序入口：左右滑动的四个页面，0 菜单，1 告警，2 设置，3 统计
 */
public class MainActivity extends FragmentActivity implements MainFragment.OnMainFragInterListener2,
        ToolMenuFrag.OnToolFragInterListener, DataCntFragment.OnDataCntFragListener,
        SoundItemFragment.OnListFragmentInteractionListener, SetupFragment.OnSetupFragInterListener {
    private String TAG = "callOut";
    private ViewPager vpMain;
    private MainFragment mainFragment;
    private SetupFragment setupFragment;
    private DataCntFragment dataCntFragment;
    private int totalHostNum, totalHostNoIpNum, totalNetNum, totalNetNoIpNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainFragment = MainFragment.newInstance(null, null);
        setupFragment = new SetupFragment();
        dataCntFragment = DataCntFragment.newInstance(null, null);
        final List<Fragment> fragments = Arrays.asList(ToolMenuFrag.newInstance(null, null), mainFragment, setupFragment, dataCntFragment);
        vpMain = findViewById(R.id.vpMain);
        vpMain.setOffscreenPageLimit(fragments.size() - 1);//页面全部保留
        vpMain.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        //申请权限，必须权限为短信的读、收、发
        Intent intent = new Intent(this, RequestPemssionAty.class);
        intent.putExtra("permissionArray", new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        intent.putExtra("mustPermissionArray", new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.SEND_SMS});
        intent.putExtra("needGotoPermissionWin", "huawei".equalsIgnoreCase(Build.BRAND));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && vpMain.getCurrentItem() != 0) {
            changePage(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onToolFragInterClick(View view) {
        switch (view.getId()) {
            case R.id.tvToRight:
                changePage(1);
                break;
            case R.id.tvConfig:
                changePage(2);
                break;
            case R.id.tvQueryDevWarnHis:
                changePage(3);
                break;
            case R.id.tvImpSmsData:
                changePage(1);
                mainFragment.impSmsConformBSD();
                break;
        }
    }

    //告警或接单数据有变化，刷新统计
    @Override
    public void onMainFragInterListener2() {
        if (dataCntFragment.getView() != null) {
            dataCntFragment.refresh(false);
        }
    }

    @Override
    public void changePage(int position) {
        vpMain.setCurrentItem(position);
    }

    @Override
    public void onDataCntFragListener() {
        mainFragment.refreshData();
    }

    //选择了声音，填入设置项并关闭声音列表
    @Override
    public void onListFragmentInteraction(String audioTitle, int warn_level, String audioPath, String audioTitle2) {
        setupFragment.setSound(warn_level, audioTitle, audioPath);
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void callBack(boolean status) {
        changePage(status ? 1 : 0);
    }

    @Override
    public void onSetupFragInterListener(int setupId, String actionName, SetupFragment.OnSetupFragInterListener listener) {
        if (actionName.equals("selectSound")) {
            getSupportFragmentManager().beginTransaction().add(R.id.flMain, SoundItemFragment.newInstance(setupId))
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void refreshVolume(int audioMode) {
        mainFragment.refreshVolume(audioMode);
    }

    //设置已保存，告警页面重新读取配置；只改了呼叫标志时统计页面不必刷新
    @Override
    public void onRefreshConfig(boolean callFlag) {
        mainFragment.loadConfig(true);
        if (!callFlag) {
            dataCntFragment.loadConfig(false);
        }
    }

    public void setTotalHostNum(int totalHostNum) {
        this.totalHostNum = totalHostNum;
    }

    public void setTotalHostNoIpNum(int totalHostNoIpNum) {
        this.totalHostNoIpNum = totalHostNoIpNum;
    }

    public void setTotalNetNum(int totalNetNum) {
        this.totalNetNum = totalNetNum;
    }

    public void setTotalNetNoIpnum(int totalNetNoIpNum) {
        this.totalNetNoIpNum = totalNetNoIpNum;
    }
}
