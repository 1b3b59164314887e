/*
 * Shows a paged, pull-to-refresh list of the tenants of one room, which is described by a
 * RoomListModel passed as JSON in the "model" extra. loadDatas requests page curretPage and
 * appends the parsed members to mData, creating the adapter and empty view on its first reply.
 * Pull-down, pull-up and the local "refresh_tenantinformation" broadcast all drive loadDatas, each
 * setting curretPage first. Tapping a row opens RentalRoomActivity with that member as JSON. The
 * refresh receiver registered in onCreate is unregistered in onDestroy.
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

//群租房 租客信息列表
public class TenantInformationListActivity extends BaseAppCompatActivity {

    private ListView listView;
    private MyAdapter<RoomMemberListModel> myAdapter = null;
    private ArrayList<RoomMemberListModel> mData = null;
    private PullToRefreshListView pull;
    /**
     * curretPage is the 1-based page last requested and totalPage is the count from the latest
     * reply; pull-up loads more only while curretPage is below totalPage.
     */
    private int curretPage,totalPage;
    private RoomListModel model;
    /**
     * Set to "1" when opened from VerifyIdentityActivity; the back button uses it to decide which
     * earlier screens to close.
     */
    private String isVerifyIdentity;
    /**
     * Kept as a field so onDestroy can unregister the same receiver.
     */
    LocalBroadcastManager broadcastManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_tenantinformation_activity);
        AppManager.getAppManager().addActivity(this);
        isVerifyIdentity = getIntent().getStringExtra("isVerifyIdentity");
        model = new Gson().fromJson(getIntent().getStringExtra("model"), RoomListModel.class);
        // Both start at 1, so a pull-up before any reply only shows the bottom toast; initView
        // must run before loadDatas because the reply callback uses pull and listView.
        curretPage = 1;totalPage = 1;
        initView();
        loadDatas();
        registerRefreshReceiver();
    }

    private void initView(){
        // mData is created once and then cleared or appended to in place, never replaced.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        titleView.setTitle("租客信息");
        pull = findViewById(R.id.room_tenantinformation_list);
        listView = pull.getRefreshableView();
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After a one-second delay, resets to page 1, empties the rows and reloads; the
                // size check also ensures myAdapter exists, since rows are only added in the
                // success callback that creates it.
                pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curretPage = 1;
                        if(mData.size()>0){
                            mData.clear();
                            myAdapter.notifyDataSetChanged();
                        }
                        loadDatas();
                    }
                }, 1 * 1000);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // For example, with curretPage 2 and totalPage 3 it loads page 3; at page
                        // 3 it only shows the toast and ends the refresh indicator.
                        if (curretPage < totalPage) {
                            curretPage = curretPage + 1;
                            loadDatas();
                        } else {
                            ToolUtils.toastShow(getApplicationContext(), "到底了", Gravity.CENTER);
                            pull.onRefreshComplete();
                        }
                    }
                }, 1 * 1000);
            }
        });
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                // Closes this screen and, when isVerifyIdentity is set, the earlier screens of the
                // add-member flow; "1" also closes VerifyIdentityActivity. With no extra, only
                // this activity is closed.
                AppManager.getAppManager().finishActivity(TenantInformationListActivity.class);
                if (!ToolUtils.isEmpty(isVerifyIdentity)){
                    if (isVerifyIdentity.equals("1")){
                        AppManager.getAppManager().finishActivity(VerifyIdentityActivity.class);
                        AppManager.getAppManager().finishActivity(RentalRoomActivity.class);
                        AppManager.getAppManager().finishActivity(RoomMembers.class);
                    }else {
                        AppManager.getAppManager().finishActivity(RentalRoomActivity.class);
                        AppManager.getAppManager().finishActivity(RoomMembers.class);
                    }
                }
                finish(); overridePendingTransition(R.anim.hold,R.anim.push_left_out);
            }
            @Override
            public void rightClick() { }
        });
    }

    private void creatMyAdapter(){
        //根据自己的item的布局来设置这里
        myAdapter = new MyAdapter<RoomMemberListModel>(mData,R.layout.room_tenantinformation_item) {
            @Override
            public void bindView(ViewHolder holder, RoomMemberListModel obj) {
                holder.setText(R.id.room_tenantinformation_name,obj.getResident_name());
                // Sex "1" shows the men icon; any other value shows the women icon.
                holder.setImageResource(R.id.room_tenantinformation_icon,obj.getSex().equals("1") ? R.drawable.men : R.drawable.women );

                String subStr;
                // The detail line is the masked ID card plus "/" and the phone, the masked card
                // alone, or the phone alone. Masking keeps the first three and last three
                // characters around eight '*'; an 18-character card shows characters 1–3,
                // "********" and characters 16–18.
                if (!ToolUtils.isEmpty(obj.getIdentity_card()) && !ToolUtils.isEmpty(obj.getResident_phone())){
                    String card = obj.getIdentity_card();
                    String cardStart = card.substring(0,3);
                    String cardEnd = card.substring(card.length()-3);
                    String maskedCard = cardStart + "********" + cardEnd;
                    subStr = maskedCard + "/" + obj.getResident_phone();
                }else if (!ToolUtils.isEmpty(obj.getIdentity_card())){
                    String card = obj.getIdentity_card();
                    String cardStart = card.substring(0,3);
                    String cardEnd = card.substring(card.length()-3);
                    subStr = cardStart + "********" + cardEnd;
                }else {
                    subStr = obj.getResident_phone();
                }
                holder.setText(R.id.room_tenantinformation_detail1,subStr);

                // Each '-' inside a date becomes '.', so the two dates can be joined by a single
                // '-'.
                String date1 = obj.getContract_start_time().replace("-",".");
                String date2 = obj.getContract_end_time().replace("-",".");
                String date = "合同时间：" + date1 + "-" + date2;
                holder.setText(R.id.room_tenantinformation_detail2,date);
            }
        };
        listView.setAdapter(myAdapter);
        //Item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // mData's index is position minus one, so the row at position 1 maps to mData[0].
                RoomMemberListModel model = mData.get(position-1);
                Intent intent = new Intent(TenantInformationListActivity.this,RentalRoomActivity.class);
                // "2" is the value the RentalRoomActivity extra uses for tenant information.
                intent.putExtra("isRentalRoom","2");//isRentalRoom = 2 租客信息
                intent.putExtra("list_model", new Gson().toJson(model));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.hold);
            }
        });
    }



    //没有数据时的布局
    private void creatEmptyView(){
        View emptyView = LayoutInflater.from(this).inflate(R.layout.nothing_datas, null , false);
        TextView tips = emptyView.findViewById(R.id.nothing_datas);
        tips.setText("您还没有数据，快去添加吧");
        ((ViewGroup)listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    //加载数据
    private void loadDatas(){
        // Requests page curretPage for the room's identity type, house type and house number ID
        // taken from model.
        ADClient.getSharedInstance().getRoomClient().requestWithHoomMemberListNumber(curretPage,model.getIdentity_type(),model.getHouse_tpye(), model.getHouse_number_id(), new ADClient.CallBackListener() {
            @Override
            public void success(String str) {
                JsonObject jsonObject = new Gson().fromJson(str, JsonObject.class ) ;
                // The reply must hold res_data with a "list" array and a "totalPage" number. Rows
                // are always appended, so callers reloading page 1 clear mData first.
                JsonObject res_data = jsonObject.get("res_data").getAsJsonObject();

                JsonArray list =  res_data.get("list").getAsJsonArray();
                totalPage = res_data.get("totalPage").getAsInt();
                if(list.size() > 0){
                    for(JsonElement element:list){
                        RoomMemberListModel member = new Gson().fromJson(element, RoomMemberListModel.class);
                        if(member != null){
                            mData.add(member);
                        }
                    }
                }
                // Pull-up paging is offered only once more than 10 rows are loaded; a first page
                // of exactly 10 rows keeps pull-down only.
                if (mData.size()>10){
                    pull.setMode(PullToRefreshBase.Mode.BOTH);
                }else {
                    pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                pull.onRefreshComplete();
                // The adapter and empty view are built lazily on the first reply and reused
                // afterwards.
                if(myAdapter==null){
                    creatMyAdapter();
                }
                if(listView.getEmptyView()==null){
                    creatEmptyView();
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(String code, String message) {
                // Undoes the page step a failed pull-up made, so the next pull-up requests the
                // same page again; page 1 stays at 1.
                if (curretPage > 1) {
                    curretPage--;
                }
                pull.onRefreshComplete();
                // The adapter is also created on failure, so the list still gets an adapter and
                // click handling.
                if(myAdapter==null){
                    creatMyAdapter();
                }
                ToolUtils.toastShow(TenantInformationListActivity.this,message,Gravity.CENTER);
            }
        });
    }

    private void registerRefreshReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_tenantinformation");
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
    }
    BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_tenantinformation")) {
                pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same reset and reload as pull-down, delayed by one second.
                        curretPage = 1;
                        if(mData.size()>0){
                            mData.clear();
                            myAdapter.notifyDataSetChanged();
                        }
                        loadDatas();
                    }
                }, 1 * 1000);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in registerRefreshReceiver, so no refresh runs against a
        // destroyed activity.
        broadcastManager.unregisterReceiver(mRefreshReceiver);
    }
}
