/*
 * Hosts the main screen with three bottom tabs: a home grid of feature shortcuts under a banner
 * header, a notice fragment and a "me" fragment. onCreate builds the grid and tabs, selects tab 0,
 * fetches the banner and the unread flag, and registers a local receiver that fetches the flag
 * again whenever "refresh_messge_list" is broadcast. Switching tabs toggles the grid's visibility
 * and shows at most one fragment; each fragment is created lazily and tagged so that a recreated
 * activity reuses it. The banner is an OSS object name that is downloaded to the external cache
 * before it is shown.
 */
package com.example.adsmartcommunity.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.adsmartcommunity.Activity.CommunityActivitiesActivity;
import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.CIRCLE.CircleActivity;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.Main.MODEL.HomeModel.HomeItem;
import com.example.adsmartcommunity.Other.LifePayActivity;
import com.example.adsmartcommunity.Other.SmartHomeActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Repairs.MyRepairOrMyCompainListActivity;
import com.example.adsmartcommunity.Tools.AliyunOSSUpload;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.MyAdapter;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * 首页：首页、公告、我的三个标签
 */
public class MainActivity extends BaseAppCompatActivity {
    private GridViewWithHeaderAndFooter gridView;
    private ImageView bannerView;
    /**
     * Order matters: the click handler maps grid positions 0 to 5 to screens by number, so
     * inserting an item here shifts every target after it.
     */
    private ArrayList<HomeItem> mData = null;
    private MyAdapter<HomeItem> myAdapter = null;
    private TextView homeTab, noticeTab, meTab;
    private View noticeDot;
    private NoticeFragment noticeFragment;
    private MeFragment meFragment;
    /**
     * Set in receiveRefresh and used in onDestroy to unregister, so receiveRefresh must run in
     * onCreate.
     */
    LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppManager.getAppManager().addActivity(this);
        // Set true for the lifetime of this activity and reset to false in onDestroy.
        ADClient.getSharedInstance().isNoNoticion = true;
        // 重建时找回系统恢复的标签页
        noticeFragment = (NoticeFragment) getSupportFragmentManager().findFragmentByTag("notice");
        meFragment = (MeFragment) getSupportFragmentManager().findFragmentByTag("me");
        initHome();
        initTabs();
        // Must come after initTabs, because selectTab writes to homeTab, noticeTab and meTab,
        // which are null until then.
        selectTab(0);
        loadBanner();
        loadRedDot();
        receiveRefresh();
    }

    private void initHome() {
        gridView = findViewById(R.id.main_gridview);
        View view = getLayoutInflater().inflate(R.layout.home_header, null);
        bannerView = view.findViewById(R.id.img_ic);
        // This is only a background; the downloaded banner is later set as the image and drawn
        // over it.
        bannerView.setBackgroundResource(R.drawable.banenr2);
        gridView.addHeaderView(view);

        mData = new ArrayList<>();
        mData.add(new HomeItem("物业报修", R.drawable.home_repair));
        mData.add(new HomeItem("投诉建议", R.drawable.home_complain));
        mData.add(new HomeItem("社区活动", R.drawable.home_activity));
        mData.add(new HomeItem("生活缴费", R.drawable.property_payment));
        mData.add(new HomeItem("智能家居", R.drawable.jiadian));
        mData.add(new HomeItem("社区圈", R.drawable.community_circle));

        myAdapter = new MyAdapter<HomeItem>(mData, R.layout.samrt_home_item) {
            @Override
            public void bindView(ViewHolder holder, HomeItem obj) {
                holder.setImageResource(R.id.img_icon, obj.getaIcon());
                holder.setText(R.id.txt_icon, obj.getName());
            }
        };
        gridView.setAdapter(myAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position with no matching branch leaves intent null, and the null check below
                // then opens nothing.
                Intent intent = null;
                if (position == 0) {
                    intent = new Intent(MainActivity.this, MyRepairOrMyCompainListActivity.class);
                    // The first two shortcuts open the same list screen and differ only in the
                    // isRepair extra, "1" or "2".
                    intent.putExtra("isRepair", "1");
                } else if (position == 1) {
                    intent = new Intent(MainActivity.this, MyRepairOrMyCompainListActivity.class);
                    intent.putExtra("isRepair", "2");
                } else if (position == 2) {
                    intent = new Intent(MainActivity.this, CommunityActivitiesActivity.class);
                } else if (position == 3) {
                    intent = new Intent(MainActivity.this, LifePayActivity.class);
                } else if (position == 4) {
                    intent = new Intent(MainActivity.this, SmartHomeActivity.class);
                } else if (position == 5) {
                    intent = new Intent(MainActivity.this, CircleActivity.class);
                }
                if (intent != null) {
                    startActivity(intent);
                    // The new screen slides in with push_left_in while this one holds; the closing
                    // screens reverse this with hold/push_left_out.
                    overridePendingTransition(R.anim.push_left_in, R.anim.hold);
                }
            }
        });
    }

    private void initTabs() {
        homeTab = findViewById(R.id.main_tab_home);
        noticeTab = findViewById(R.id.main_tab_notice);
        meTab = findViewById(R.id.main_tab_me);
        noticeDot = findViewById(R.id.main_notice_dot);
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        noticeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        meTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });
    }

    /*0首页，1公告，2我的*/
    private void selectTab(int index) {
        // Any index other than 0 or 1 gets the "me" title, but the fragment branch below shows a
        // fragment only for 1 and 2.
        titleView.setTitle(index == 0 ? "首页" : index == 1 ? "公告通知" : "我的");
        int orange = getResources().getColor(R.color.button_orange);
        homeTab.setTextColor(index == 0 ? orange : Color.GRAY);
        noticeTab.setTextColor(index == 1 ? orange : Color.GRAY);
        meTab.setTextColor(index == 2 ? orange : Color.GRAY);
        // The grid is not a fragment. Home is shown by making the grid visible, with both
        // fragments hidden.
        gridView.setVisibility(index == 0 ? View.VISIBLE : View.GONE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both existing fragments are hidden first and at most one is shown afterwards, so for
        // index 0 to 2 exactly one of grid or fragment is visible.
        if (noticeFragment != null) {
            transaction.hide(noticeFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
        Fragment show = null;
        if (index == 1) {
            if (noticeFragment == null) {
                noticeFragment = new NoticeFragment();
                // The tag "notice" (and "me" below) must match the findFragmentByTag lookups in
                // onCreate.
                transaction.add(R.id.main_content, noticeFragment, "notice");
            }
            show = noticeFragment;
        } else if (index == 2) {
            if (meFragment == null) {
                meFragment = new MeFragment();
                transaction.add(R.id.main_content, meFragment, "me");
            }
            show = meFragment;
        }
        if (show != null) {
            transaction.show(show);
        }
        // commit only schedules the transaction. The fragments are added and shown on a later
        // main-thread pass, not by the time this returns.
        transaction.commit();
    }

    private void loadBanner() {
        ADClient.getSharedInstance().getAnnouncementAndPayClient().requestWithAppBanner(new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                // Expects a shape like {"res_data":[{"img_2x":"name"}]} and uses only the first
                // entry.
                JsonArray res_data = jsonObject.get("res_data").getAsJsonArray();
                if (res_data.size() > 0) {
                    // 图片为OSS对象名，下载到缓存后显示
                    final String img2x = res_data.get(0).getAsJsonObject().get("img_2x").getAsString();
                    // A name of "b.jpg" maps to <external cache>/pic/b.jpg. A slash in the name
                    // adds subfolders, which is why the directory is created from file.getParent()
                    // and not from the fixed pic folder.
                    final File file = new File(getExternalCacheDir().getPath() + "/pic/" + img2x);
                    if (!ToolUtils.isEmpty(img2x) && ToolUtils.creatFile(file.getParent())) {
                        AliyunOSSUpload.getInstance().downloadFile(img2x, file).resultCallBack(new AliyunOSSUpload.picResultCallback() {
                            @Override
                            public void getPicData(final Boolean isSuccess, String msg) {
                                // downloadFile reports on its worker thread, so the view is
                                // touched only through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isSuccess) {
                                            // The file is decoded at full size straight from the
                                            // downloaded path.
                                            bannerView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }

            @Override
            public void fail(String error_code, String error_msg) {
            }
        });
    }

    /*公告未读红点：res_data为true时显示*/
    private void loadRedDot() {
        ADClient.getSharedInstance().getAnnouncementAndPayClient().requestWithunreadRedDot(new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                // res_data is read as a boolean here, unlike the array in the banner response;
                // true shows the dot.
                boolean unread = jsonObject.get("res_data").getAsBoolean();
                noticeDot.setVisibility(unread ? View.VISIBLE : View.GONE);
            }

            @Override
            public void fail(String error_code, String error_msg) {
            }
        });
    }

    private void receiveRefresh() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_messge_list");
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        broadcastManager.registerReceiver(mRefreshReceiver, filter);
    }

    BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_messge_list")) {
                loadRedDot();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with receiveRefresh. Leaving the receiver registered would keep this destroyed
        // activity reachable and let it keep reloading the dot.
        broadcastManager.unregisterReceiver(mRefreshReceiver);
        ADClient.getSharedInstance().isNoNoticion = false;
    }
}
