/*
 * Shows a paged, pull-to-refresh list of repair requests or of complaints, choosing between them
 * by the "isRepair" intent extra ("1" means repairs). onCreate sets the page state, builds the
 * title bar and pull listeners, starts the first load and registers for local refresh broadcasts.
 * loadDatas asks the shared client for page curretPage and appends the parsed models to mData. On
 * the first response it also creates the adapter and the empty view. Pull-down, pull-up and the
 * "refresh_repair_list" broadcast all change curretPage or mData and then call loadDatas, and
 * tapping a row opens the detail screen with that row's model as JSON.
 */
package com.example.adsmartcommunity.Repairs;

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
import com.example.adsmartcommunity.Repairs.Model.CompainListModel;
import com.example.adsmartcommunity.Repairs.Model.RepairListModel;
import com.example.adsmartcommunity.Tools.MyAdapter;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 *
 *描述
 *  报修列表或投诉列表
 */

public class MyRepairOrMyCompainListActivity extends BaseAppCompatActivity {

    /**
     * Created lazily by creatMyAdapter after the first load returns, so it stays null until then;
     * code that runs earlier must either check for null or, as the refresh paths do, touch it only
     * once mData has items.
     */
    private MyAdapter myAdapter=null;

    /**
     * Holds RepairListModel items when isRepair is "1" and CompainListModel items otherwise. It is
     * passed to the adapter when the adapter is created, every load appends to this same list, and
     * notifyDataSetChanged follows.
     */
    private  ArrayList mData=null;
    private String isRepair;//是否是报修
    /**
     * Kept in a field so onDestroy can unregister the receiver registered in
     * registerRefreshReceiver.
     */
    LocalBroadcastManager broadcastManager;
    private PullToRefreshListView pull;
    private ListView listView;

    /**
     * One-based page number sent with each request; pull-down resets it to 1, and pull-up advances
     * it only while it is below totalPage.
     */
    private int curretPage;//当前页
    /**
     * Overwritten by every successful response; starting at 1 keeps a pull-up from asking for page
     * 2 before any response has arrived.
     */
    private int totalPage;//总页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repairs_compain_list_activity);
        curretPage=1;
        totalPage=1;
        // Callers must supply this extra, because later code calls isRepair.equals(...) on it
        // directly.
        isRepair=getIntent().getStringExtra("isRepair");//1为报修，否则为投诉
        // Order matters: initView finds the list view that the load callbacks use and makes sure
        // mData exists before any response appends to it.
        initView();
        loadDatas();
        registerRefreshReceiver();
    }

    private void initView() {
        if(mData==null){
            mData=new ArrayList();
        }
        titleView.setTitle(isRepair.equals("1")?"我的报修":"我的投诉");
        pull= findViewById(R.id.repair_compain_list);
        listView=pull.getRefreshableView();
        // OnRefreshListener2 gives separate callbacks for pulling down and pulling up.
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Runs after a one-second delay on the UI thread; the refresh indicator stays
                // visible until a load callback calls onRefreshComplete.
                pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curretPage=1;
                        // The adapter is touched only when mData already has items, because items
                        // are added only in the success callback, which also creates the adapter;
                        // while the list is empty, myAdapter may still be null.
                        if(mData.size()>0){
                            mData.clear();
                            myAdapter.notifyDataSetChanged();
                        }
                        loadDatas();
                    }
                },1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with totalPage 3, pull-ups from pages 1 and 2 load pages 2 and
                        // 3; at page 3 the toast shows instead.
                        if(curretPage<totalPage){
                            curretPage++;
                            loadDatas();
                        }else {
                            ToolUtils.toastShow(getApplicationContext(),"到底了", Gravity.CENTER);
                            // No load runs in this branch, so the spinner has to be stopped here.
                            pull.onRefreshComplete();
                        }
                    }
                },1000);
            }
        });

        titleView.setLeftDrawable(R.drawable.back);
        titleView.setRightText(isRepair.equals("1")?"报修":"投诉");
        titleView.tv_right.setTextColor(getResources().getColor(R.color.button_orange));
        titleView.setRightTextSize(16);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                MyRepairOrMyCompainListActivity.this.finish();
                overridePendingTransition(R.anim.hold,R.anim.push_left_out);
            }

            @Override
            public void rightClick() {
                Intent intent=new Intent(MyRepairOrMyCompainListActivity.this,AddRepairOrCompainActivity.class);
                intent.putExtra("isRepair",isRepair);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.hold);
            }
        });
    }

    /**
     * Chooses the row binder by isRepair, then attaches the adapter and click listener to the
     * list; it is reached only while myAdapter is still null after a load returns.
     */
    private void creatMyAdapter(){
        if(isRepair.equals("1")){
            myAdapter=new MyAdapter<RepairListModel>(mData,R.layout.repais_compain_item) {
                @Override
                public void bindView(ViewHolder holder, RepairListModel obj) {
                    holder.setText(R.id.repair_compain_item_title, ToolUtils.getSpannableString(55,obj.getRepairs_theme()));
                    holder.setText(R.id.repair_compain_item_detailtitle1,obj.getHouse_detail());
                    holder.setText(R.id.repair_compain_item_detailtitle2,obj.getCreate_time());
                    // Repair rows have three status icons: "1" processed, "2" in processing, and
                    // any other value untreated.
                    if(obj.getRepairs_type().equals("1")){//已处理
                        holder.setImageResource(R.id.repair_compain_item_icon,R.drawable.processed);
                    }else if(obj.getRepairs_type().equals("2")){
                        holder.setImageResource(R.id.repair_compain_item_icon,R.drawable.inprocessing);
                    }else {//未处理
                        holder.setImageResource(R.id.repair_compain_item_icon,R.drawable.untreated);
                    }
                }
            };
        }else {
            myAdapter=new MyAdapter<CompainListModel>(mData,R.layout.repais_compain_item) {
                @Override
                public void bindView(ViewHolder holder, CompainListModel obj) {
                    holder.setText(R.id.repair_compain_item_title, ToolUtils.getSpannableString(55,obj.getComplain_theme()));
                    holder.setText(R.id.repair_compain_item_detailtitle1,obj.getHouse_detail());
                    holder.setText(R.id.repair_compain_item_detailtitle2,obj.getCreate_time());
                    // Complaints have only two states: "1" shows the processed icon, and any other
                    // value shows untreated.
                    if(obj.getComplain_type().equals("1")){//已处理
                        holder.setImageResource(R.id.repair_compain_item_icon,R.drawable.processed);
                    }else {//未处理
                        holder.setImageResource(R.id.repair_compain_item_icon,R.drawable.untreated);
                    }
                }
            };
        }
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isRepair.equals("1")){
                    // Click positions run one ahead of the data, so position 1 maps to mData index
                    // 0; the cast relies on mData holding RepairListModel items in repair mode.
                    RepairListModel model= (RepairListModel) mData.get(position-1);
                    Intent intent=new Intent(MyRepairOrMyCompainListActivity.this,RepairOrCompainDetailActivity.class);
                    intent.putExtra("isRepair",isRepair);
                    // The detail screen receives the same isRepair flag plus the model serialized
                    // to JSON by Gson, and has to parse it back.
                    intent.putExtra("model",new Gson().toJson(model));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,R.anim.hold);
                }else {
                    // Same position offset as the repair branch, with CompainListModel items.
                    CompainListModel model= (CompainListModel) mData.get(position-1);
                    Intent intent=new Intent(MyRepairOrMyCompainListActivity.this,RepairOrCompainDetailActivity.class);
                    intent.putExtra("isRepair",isRepair);
                    intent.putExtra("model",new Gson().toJson(model));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,R.anim.hold);
                }
            }
        });
    }

    /**
     * 没有数据时
     */
    private void creatEmptyView(){
        View view= LayoutInflater.from(this).inflate(R.layout.nothing_datas,null,false);
        TextView textView= view.findViewById(R.id.nothing_datas);
        textView.setText(isRepair.equals("1")?"您还未报修过，现在去添加一条":"您还未投诉过，现在去添加一条");
        ((ViewGroup)listView.getParent()).addView(view);
        // The view is added to the list's parent first so it is part of the layout; as the empty
        // view, it is shown instead of the list while the adapter has no rows.
        listView.setEmptyView(view);
    }

    /**
     * Both branches parse res_data.list into models, append them to mData and store
     * res_data.totalPage, so callers that want a fresh first page must clear mData and set
     * curretPage to 1 beforehand.
     */
    private void loadDatas() {
        if (isRepair.equals("1")){
            ADClient.getSharedInstance().getRepairsAndActivityClient().requestWithRepairListNumber(curretPage, new ADClient.CallBackListener() {
                @Override
                public void success(String response) {
                    JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                    JsonObject datas= jsonObject.get("res_data").getAsJsonObject();
                    JsonArray jsonArray = datas.get("list").getAsJsonArray();
                    totalPage=datas.get("totalPage").getAsInt();
                    // Items are appended and never replaced, and any element that Gson turns into
                    // null is skipped.
                    if(jsonArray.size()>0){
                        for (JsonElement object:jsonArray){
                            RepairListModel model = new Gson().fromJson(object, RepairListModel.class);
                            if(model!=null){
                                mData.add(model);
                            }
                        }
                    }
                    // Pull-up is enabled only when more than 10 items are loaded; for example, 10
                    // items keep pull-down only, and 11 enable both directions.
                    if(mData.size()>10){
                        pull.setMode(PullToRefreshBase.Mode.BOTH);
                    }else {
                        pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    pull.onRefreshComplete();
                    // The adapter is built after the new items are already in mData, and the null
                    // check ensures it is created at most once.
                    if(myAdapter==null){
                        creatMyAdapter();
                    }

                    // getEmptyView is null only until the first successful load, so the no-data
                    // view is built once.
                    if (listView.getEmptyView()==null){
                        creatEmptyView();
                    }
                    myAdapter.notifyDataSetChanged();

                }
                @Override
                public void fail(String code, String message) {
                    // A failed page is asked for again by the next pull-up.
                    if(curretPage>1){
                        curretPage--;
                    }
                    pull.onRefreshComplete();
                    // A failed first load still gets an adapter, so later refreshes can call
                    // notifyDataSetChanged on it; no empty view is made on this path.
                    if(myAdapter==null){
                        creatMyAdapter();
                    }
                    ToolUtils.toastShow(MyRepairOrMyCompainListActivity.this,message, Gravity.CENTER);
                }
            });
        }else {
            // Same flow as the repair branch, but calling the complaint endpoint and parsing
            // CompainListModel items.
            ADClient.getSharedInstance().getRepairsAndActivityClient().requestWithComplainListNumber(curretPage, new ADClient.CallBackListener() {
                @Override
                public void success(String response) {
                    JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                    JsonObject datas= jsonObject.get("res_data").getAsJsonObject();
                    JsonArray jsonArray = datas.get("list").getAsJsonArray();
                    totalPage=datas.get("totalPage").getAsInt();
                    if(jsonArray.size()>0){
                        for (JsonElement object:jsonArray){
                            CompainListModel model = new Gson().fromJson(object, CompainListModel.class);
                            if(model!=null){
                                mData.add(model);
                            }
                        }
                    }
                    if(mData.size()>10){
                        pull.setMode(PullToRefreshBase.Mode.BOTH);
                    }else {
                        pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    pull.onRefreshComplete();
                    if(myAdapter==null){
                        creatMyAdapter();
                    }
                    if (listView.getEmptyView()==null){
                        creatEmptyView();
                    }
                    myAdapter.notifyDataSetChanged();
                }

                @Override
                public void fail(String code, String message) {
                    // A failed page is asked for again by the next pull-up.
                    if(curretPage>1){
                        curretPage--;
                    }
                    pull.onRefreshComplete();
                    if(myAdapter==null){
                        creatMyAdapter();
                    }
                    ToolUtils.toastShow(MyRepairOrMyCompainListActivity.this,message, Gravity.CENTER);
                }
            });
        }
    }

    /**
     * Lets other screens ask for a reload by sending "refresh_repair_list" through
     * LocalBroadcastManager; the handling mirrors pull-down: after one second it resets to page 1,
     * clears the list and loads again.
     */
    BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent.getAction().equals("refresh_repair_list")){
                pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curretPage=1;
                        if(mData.size()>0){
                            mData.clear();
                            myAdapter.notifyDataSetChanged();
                        }
                        loadDatas();
                    }
                },1000);
            }
        }
    };

    /**
     * Called once from onCreate; the matching unregister is in onDestroy, so the receiver lives
     * only as long as this activity.
     */
    private void registerRefreshReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_repair_list");
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver so broadcasts sent after destruction no longer reach this
        // activity's list and views.
        broadcastManager.unregisterReceiver(mRefreshReceiver);
    }
}
