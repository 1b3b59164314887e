/*
 * Shows a paged list of rooms fetched from the room client, one page per request, appended to
 * mData and drawn by a MyAdapter. onCreate sets up the views, asks for page 1, then registers a
 * local broadcast receiver. Pull-down, pull-up and the refresh broadcast all go through loadDatas,
 * which requests curretPage and updates totalPage from the response. The adapter and the empty
 * view are built lazily on the first response. Tapping a row opens a member screen or a tenant
 * screen, chosen by the row's identity code and house type.
 */
package com.example.adsmartcommunity.Room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Room.model.RoomListModel;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.MyAdapter;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class RoomListActivity extends BaseAppCompatActivity {

    private PullToRefreshListView pull;
    private ListView listView;
    private MyAdapter<RoomListModel> myAdapter = null;
    /**
     * Rows shown by the adapter, in server order across pages; the adapter is built around this
     * same list, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<RoomListModel> mData = null;
    /**
     * Page count from the last successful response; it starts at 1, so pull-up shows the end toast
     * until a response reports more pages.
     */
    private int totalPage;
    /**
     * Page number the next loadDatas call requests; pull-up raises it, pull-down and the refresh
     * broadcast reset it to 1, and a failed later page lowers it back.
     */
    private int curretPage;
    LocalBroadcastManager broadcastManager;//创建本地广播

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list_activity);
        AppManager.getAppManager().addActivity(this);
        curretPage = 1;
        totalPage = 1;
        // initView must run before loadDatas because the response handler uses pull and listView;
        // registering last also sets broadcastManager, which onDestroy relies on.
        initView();
        loadDatas();
        registerRefreshReceiver();
    }

    private void initView() {
        // The guard keeps an existing list, because the adapter holds this exact instance.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        titleView.setTitle("房间管理");
        pull = findViewById(R.id.room_list);
        listView = pull.getRefreshableView();
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The reload runs one second later through the list's handler; clearing first
                // keeps page 1 from being appended after the old rows.
                pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curretPage = 1;
                        // mData only gains rows in the success handler, which also creates the
                        // adapter, so a non-empty list means myAdapter is set.
                        if (mData.size() > 0) {
                            mData.clear();
                            myAdapter.notifyDataSetChanged();
                        }
                        loadDatas();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // More pages are loaded only while curretPage is below totalPage: with
                        // totalPage 3, two pulls load pages 2 and 3, and a third shows the end
                        // toast.
                        if (curretPage < totalPage) {
                            curretPage = curretPage + 1;
                            loadDatas();
                        } else {
                            ToolUtils.toastShow(getApplicationContext(), "到底了", Gravity.CENTER);
                            // No request is made on this branch, so the refresh indicator is
                            // stopped here instead of by a response handler.
                            pull.onRefreshComplete();
                        }
                    }
                }, 1000);
            }
        });
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                // Removes this screen from the app's activity stack before finishing, then plays
                // the slide-out animation.
                AppManager.getAppManager().finishActivity(RoomListActivity.class);
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            @Override
            public void rightClick() {

            }
        });
    }
    private void creatMyAdapter() {
        // bindView reads the numeric identity codes that loadDatas writes over the server's
        // labels, not the labels themselves.
        myAdapter = new MyAdapter<RoomListModel>(mData, R.layout.roomlist_item) {
            @Override
            public void bindView(ViewHolder holder, RoomListModel obj) {
                String detailTitle = null;
                String identity_type_name = obj.getIdentity_type_name() == null ? "" : obj.getIdentity_type_name();
                // Codes 1 and 2 show self-occupied or rented, depending on whether house type is
                // "1"; codes 3 and 4 show the contract end date; any other value leaves the detail
                // text null.
                if (identity_type_name.equals("1") || identity_type_name.equals("2")) {
                    if (obj.getHouse_tpye().equals("1")) {
                        detailTitle = "状态：自住";
                    } else {
                        detailTitle = "状态：出租";
                    }
                } else if (identity_type_name.equals("3") || identity_type_name.equals("4")) {
                    detailTitle = "合同日期：" + obj.getContract_end_time();
                }
                holder.setText(R.id.room_list_detailtitle, detailTitle);
                // Only codes 1 and 3 get their own icons; codes 2, 4 and unmapped labels share the
                // member icon.
                if (identity_type_name.equals("1")) {
                    holder.setImageResource(R.id.room_list_icon, R.drawable.own);
                } else if (identity_type_name.equals("3")) {
                    holder.setImageResource(R.id.room_list_icon, R.drawable.noown);
                } else {
                    holder.setImageResource(R.id.room_list_icon, R.drawable.member);
                }

                holder.setText(R.id.room_list_title, obj.getHouse_detail());
            }
        };

        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position runs one ahead of the mData index, so position 1 opens the
                // first row.
                RoomListModel model = mData.get(position - 1);
                String identity_type_name = model.getIdentity_type_name() == null ? "" : model.getIdentity_type_name();
                // Code 1 with house type "1" opens RoomMembers as householder "1", code 1
                // otherwise opens the tenant list, and code 3 opens RoomMembers as "2"; codes 2, 4
                // and unmapped labels do nothing.
                if (identity_type_name.equals("1")) {
                    // 户主
                    if (model.getHouse_tpye().equals("1")) {
                        // 自住
                        Intent i = new Intent(RoomListActivity.this, RoomMembers.class);

                        i.putExtra("isHouseholder", "1");
                        // The room is passed as Gson JSON; RoomMembers parses it back into a
                        // RoomListModel.
                        i.putExtra("model", new Gson().toJson(model));
                        startActivity(i);
                        RoomListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.hold);
                    } else {
                        // 出租
                        Intent i = new Intent(RoomListActivity.this, TenantInformationListActivity.class);
                        i.putExtra("model", new Gson().toJson(model));
                        startActivity(i);
                        RoomListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.hold);
                    }
                } else if (identity_type_name.equals("3")) {
                    // 租客
                    Intent i = new Intent(RoomListActivity.this, RoomMembers.class);
                    i.putExtra("isHouseholder", "2");
                    i.putExtra("model", new Gson().toJson(model));
                    startActivity(i);
                    RoomListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.hold);
                }
            }
        });
    }

    private void creatEmptyView() {
        // Built once, on the first success; the view is added to the list's parent so ListView can
        // show it whenever mData is empty.
        View view = LayoutInflater.from(this).inflate(R.layout.nothing_datas, null, false);
        TextView emptytxt = view.findViewById(R.id.nothing_datas);
        emptytxt.setText("暂无可加载的数据");

        ViewGroup group = (ViewGroup) listView.getParent();
        group.addView(view);
        listView.setEmptyView(view);
    }

    private void loadDatas() {

        // Requests curretPage; each success appends that page's rows to mData and overwrites
        // totalPage.
        ADClient.getSharedInstance().getRoomClient().requestWithHouseListNumber(curretPage, new ADClient.CallBackListener() {
            @Override
            public void success(String result) {
                Gson gson = new Gson();
                JsonObject resultObject = gson.fromJson(result, JsonObject.class);
                // Expects res_data to hold list and totalPage; rows are appended, so callers must
                // clear mData before restarting at page 1.
                JsonObject data = resultObject.get("res_data").getAsJsonObject();

                JsonArray jsonArray = data.get("list").getAsJsonArray();
                totalPage = data.get("totalPage").getAsInt();
                if (jsonArray.size() > 0) {
                    for (JsonElement ref : jsonArray) {
                        RoomListModel model = new Gson().fromJson(ref, RoomListModel.class);
                        if (null != model) {
                            // Server labels become codes 1 to 4 (householder, householder family
                            // member, tenant, tenant family member); any other label is kept
                            // unchanged.
                            if (model.getIdentity_type_name() != null) {
                                if (model.getIdentity_type_name().equals("户主")) {
                                    model.setIdentity_type_name("1");
                                }else if(model.getIdentity_type_name().equals("户主家庭成员")){
                                    model.setIdentity_type_name("2");
                                }else if(model.getIdentity_type_name().equals("租客")){
                                    model.setIdentity_type_name("3");
                                }else if(model.getIdentity_type_name().equals("租客家庭成员")){
                                    model.setIdentity_type_name("4");
                                }
                            }
                            mData.add(model);
                        }
                    }
                }

                // Pull-up is offered only once more than ten rows are loaded in total: ten rows
                // allow pull-down only, eleven enable both directions.
                if (mData.size() > 10) {
                    pull.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                pull.onRefreshComplete();
                //刷新完成后，主动回调，通知系统刷新一下
                if (myAdapter == null) {
                    // The adapter and empty view are made on the first response rather than in
                    // initView, and only once each.
                    creatMyAdapter();
                }
                if (null == listView.getEmptyView()) {
                    creatEmptyView();
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(String code, String error) {
                // A failed page is asked for again by the next pull-up.
                if (curretPage > 1) {
                    // Page 1 is never lowered, so a failed first load leaves curretPage at 1.
                    curretPage--;
                }
                pull.onRefreshComplete();
                if (myAdapter == null) {
                    // The adapter is still created on failure, so the list gets an adapter even
                    // when no page has loaded.
                    creatMyAdapter();
                }
                ToolUtils.toastShow(RoomListActivity.this, error, Gravity.CENTER);
            }
        });
    }

    private void registerRefreshReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        // A local broadcast with this action makes the list reload from page 1.
        filter.addAction("refresh_room_list");
        broadcastManager.registerReceiver(mRefreshReceiver, filter);
    }

    BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Same delayed reload as pull-down: reset to page 1, clear the rows, request again.
            if (intent.getAction().equals("refresh_room_list")) {
                pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curretPage = 1;
                        if (mData.size() > 0) {
                            mData.clear();
                            myAdapter.notifyDataSetChanged();
                        }
                        loadDatas();
                    }
                }, 1000);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so the broadcast manager stops delivering
        // to this destroyed activity.
        broadcastManager.unregisterReceiver(mRefreshReceiver);
    }
}
