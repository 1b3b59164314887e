/*
 * Lists the members of one room, received as JSON from the room list, as a paged pull-to-refresh
 * list. onCreate reads the householder flag and the room model before building the views, because
 * the title bar, the add button and every request use them; it then loads page 1 and registers a
 * local receiver. Pull-down, pull-up and the "refresh_room" broadcast all go through loadDatas,
 * which appends pages to mData and keeps curretPage and totalPage in step. Rows and the add button
 * open EditMemberActivity, and householders also get a title-bar action that opens the rental
 * screen.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Room.model.RoomListModel;
import com.example.adsmartcommunity.Room.model.RoomMemberListModel;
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

public class RoomMembers extends BaseAppCompatActivity {
    private PullToRefreshListView pull;
    private ListView listView;
    private MyAdapter<RoomMemberListModel> myAdapter = null;
    private ArrayList<RoomMemberListModel> mData = null;
    private int totalPage;
    private int curretPage;
    private Button addBtn;
    LocalBroadcastManager broadcastManager;//创建本地广播
    /**
     * "1" for a householder of a self-occupied room and "2" for a tenant, as set by the room list;
     * initView calls equals on it, so the extra must be present.
     */
    private String isHouseholder;
    /**
     * The room whose members are shown; its identity type, house type and house number id are sent
     * with every page request.
     */
    private RoomListModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_members_activity);
        AppManager.getAppManager().addActivity(this);
        isHouseholder = getIntent().getStringExtra("isHouseholder");
        String json = getIntent().getStringExtra("model");
        // model must be parsed before initView and loadDatas, because both read it.
        model = new Gson().fromJson(json, RoomListModel.class);
        curretPage = 1;
        totalPage = 1;
        initView();
        // initView runs first because the response handler uses pull and listView; registering
        // last sets broadcastManager for onDestroy.
        loadDatas();
        registerRefreshReceiver();
    }

    private void initView() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        titleView.setTitle("成员管理");
        pull = findViewById(R.id.room_member_list);
        listView = pull.getRefreshableView();
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After one second, pull-down restarts at page 1 and clears the old rows, so the
                // first page is not appended after them.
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

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pages are requested only while curretPage is below totalPage; at the
                        // last page the end toast is shown and the indicator is stopped without a
                        // request.
                        if (curretPage < totalPage) {
                            curretPage = curretPage + 1;
                            loadDatas();
                        } else {
                            ToolUtils.toastShow(getApplicationContext(), "到底了", Gravity.CENTER);
                            pull.onRefreshComplete();
                        }
                    }
                }, 1000);
            }
        });

        titleView.setLeftDrawable(R.drawable.back);
        // Only householders get the right-side rental action; for anyone else rightClick does
        // nothing.
        if(isHouseholder.equals("1")){
            titleView.setRightText("出租");
            titleView.tv_right.setTextColor(getResources().getColor(R.color.button_orange));
            titleView.setRightTextSize(16);
        }
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                AppManager.getAppManager().finishActivity(RoomMembers.class);
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            @Override
            public void rightClick() {
                if(isHouseholder.equals("1")){
                    // Passes the room as list_model together with isRentalRoom "1".
                    Intent i = new Intent(RoomMembers.this,RentalRoomActivity.class);
                    i.putExtra("isRentalRoom", "1");
                    i.putExtra("list_model", new Gson().toJson(model));
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.hold);
                }
            }
        });

        addBtn = findViewById(R.id.room_member_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAdd "1" opens the editor in add mode, passing the householder flag and the
                // room as list_model.
                Intent i = new Intent(RoomMembers.this, EditMemberActivity.class);
                i.putExtra("isAdd", "1");
                i.putExtra("isHouseholder", isHouseholder);
                i.putExtra("list_model", new Gson().toJson(model));
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.hold);
            }
        });
    }

    private void creatMyAdapter() {
        // Each row shows the member's name, an icon chosen by sex, and a detail line built from
        // the ID card number and the phone number.
        myAdapter = new MyAdapter<RoomMemberListModel>(mData, R.layout.room_member_item) {
            @Override
            public void bindView(ViewHolder holder, RoomMemberListModel obj) {
                String memberDetail = null;
                holder.setText(R.id.room_member_name, obj.getResident_name());
                // Sex "1" gets the men icon; any other value gets the women icon.
                if (obj.getSex().equals("1")) {
                    holder.setImageResource(R.id.room_member_icon, R.drawable.men);
                } else {
                    holder.setImageResource(R.id.room_member_icon, R.drawable.women);
                }
                // 身份证号只显示前三位和后三位
                if(ToolUtils.isEmpty(obj.getIdentity_card()) || ToolUtils.isEmpty(obj.getResident_phone())){
                    // When only one of card and phone is present, the masked card is shown if it
                    // exists, otherwise the phone as it is; when both are empty, the phone value
                    // is shown.
                    if(!ToolUtils.isEmpty(obj.getIdentity_card())){
                        String card = obj.getIdentity_card();
                        // The first three and last three characters are kept around eight
                        // asterisks: ABCDEFGHIJ becomes ABC********HIJ.
                        memberDetail = card.substring(0, 3) + "********" + card.substring(card.length() - 3);
                    }else{
                        memberDetail = obj.getResident_phone();
                    }
                }else{
                    String card = obj.getIdentity_card();
                    // With both present, the masked card and the phone are joined by a slash, for
                    // example ABC********HIJ/555.
                    memberDetail = card.substring(0, 3) + "********" + card.substring(card.length() - 3) + "/" + obj.getResident_phone();
                }

                holder.setText(R.id.room_member_detail, memberDetail);
            }
        };
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted by one as in the room list; this local model is the
                // member, so the member rather than the room is sent as list_model, with isAdd
                // "2".
                RoomMemberListModel model = mData.get(position - 1);
                // 进入成员详情
                Intent i = new Intent(RoomMembers.this,EditMemberActivity.class);
                i.putExtra("isAdd", "2");
                i.putExtra("list_model", new Gson().toJson(model));
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.hold);

            }
        });
    }

    private void creatEmptyView() {
        // Created once, on the first success, and attached to the list's parent so ListView shows
        // it while there are no members.
        View view = LayoutInflater.from(this).inflate(R.layout.nothing_datas, null, false);
        TextView emptytxt = view.findViewById(R.id.nothing_datas);
        emptytxt.setText("您还没有成员，快去添加吧");

        ViewGroup group = (ViewGroup) listView.getParent();
        group.addView(view);
        listView.setEmptyView(view);
    }

    private void loadDatas() {

        // Requests curretPage for this room, using three fields of the room model; the response
        // has the same res_data shape as the room list's response.
        ADClient.getSharedInstance().getRoomClient().requestWithHoomMemberListNumber(curretPage,
                model.getIdentity_type(), model.getHouse_tpye(), model.getHouse_number_id(),
                new ADClient.CallBackListener() {
            @Override
            public void success(String result) {
                Gson gson = new Gson();
                JsonObject resultObject = gson.fromJson(result, JsonObject.class);
                JsonObject data = resultObject.get("res_data").getAsJsonObject();

                JsonArray jsonArray = data.get("list").getAsJsonArray();
                totalPage = data.get("totalPage").getAsInt();
                if (jsonArray.size() > 0) {
                    for (JsonElement ref : jsonArray) {
                        RoomMemberListModel model = new Gson().fromJson(ref, RoomMemberListModel.class);
                        if (null != model) {
                            // Member rows are appended as parsed, with no label rewriting.
                            mData.add(model);
                        }
                    }
                }

                // Once more than ten rows are loaded, pull-up is enabled as well; with ten or
                // fewer only pull-down is allowed.
                if (mData.size() > 10) {
                    pull.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                pull.onRefreshComplete();
                //刷新完成后，主动回调，通知系统刷新一下
                if (myAdapter == null) {
                    // The adapter and empty view are created lazily on the first response, and
                    // only once each.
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
                    // curretPage never drops below page 1.
                    curretPage--;
                }
                pull.onRefreshComplete();
                if (myAdapter == null) {
                    creatMyAdapter();
                }
                ToolUtils.toastShow(RoomMembers.this, error, Gravity.CENTER);
            }
        });
    }

    private void registerRefreshReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        // A local broadcast with this action reloads the members from page 1.
        filter.addAction("refresh_room");
        broadcastManager.registerReceiver(mRefreshReceiver, filter);
    }

    BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_room")) {

                // Same delayed reload as pull-down: reset to page 1, clear the rows, request
                // again.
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
        // Removes the receiver registered in onCreate, so the broadcast manager no longer delivers
        // to this activity.
        broadcastManager.unregisterReceiver(mRefreshReceiver);
    }
}
