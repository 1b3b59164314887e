/*
 * Shows the detail of one announcement whose id arrives as the "listID" intent extra. onCreate
 * sets up the title bar, shows a loading dialog and requests the detail; the reply's "res_data"
 * object becomes a NoticeDetailModel shown in a one-row list whose adapter is made on the first
 * reply, success or failure. When the model's is_read value is "1", setRead calls the read
 * endpoint and, on success, sends a local "refresh_messge_list" broadcast. The back button either
 * just finishes or, depending on ADClient's isNoNoticion flag, starts MainActivity and clears the
 * window's fullscreen flags.
 */
package com.example.adsmartcommunity.Main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.Main.MODEL.NoticeModel.NoticeDetailModel;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.MyAdapter;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * 公告详情界面
 */
public class NoticeActivity extends BaseAppCompatActivity {
    /**
     * Announcement id for the detail request; NoticeFragment fills it from announcement_read_id.
     */
    private String listID;
    private ListView listView;
    private MyAdapter myAdapter = null;

    /**
     * Raw list of NoticeDetailModel rows; each successful reply adds at most one.
     */
    private ArrayList mData = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notion_detal_activity);

        listID = getIntent().getStringExtra("listID");
        initView();

        //网络请求  显示服务器上的公告详情在listView上
        Dialog dialog = ToolUtils.showLoadingDialog(this);
        loadDatas(dialog);
    }

    private void initView() {
        if (mData==null){
            mData = new ArrayList();
        }
        titleView.setTitle("公告通知");
        listView = findViewById(R.id.notion_detail_list);

        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                // A true isNoNoticion just closes this screen with the slide-out animation; false
                // starts MainActivity before finishing.
                if (ADClient.getSharedInstance().isNoNoticion){
                    NoticeActivity.this.finish();
                    overridePendingTransition(R.anim.hold,R.anim.push_left_out);
                }else{
                    startActivity(new Intent(NoticeActivity.this, MainActivity.class));
                    NoticeActivity.this.finish();


                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // ANDing with the complement clears only the FLAG_FULLSCREEN bit and keeps
                    // every other window flag; FLAG_LAYOUT_NO_LIMITS is then cleared separately.
                    attrs.flags=(attrs.flags&(~ WindowManager.LayoutParams.FLAG_FULLSCREEN));
                    NoticeActivity.this.getWindow().setAttributes(attrs);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            }

            @Override
            public void rightClick() {
            }
        });
    }

    private void creatMyAdapter(){

        myAdapter=new MyAdapter<NoticeDetailModel>(mData,R.layout.notion_detal_item) {
            @Override
            public void bindView(ViewHolder holder, NoticeDetailModel obj) {

                holder.setText(R.id.notice_detal_title, obj.getAnnouncement_theme());
                // For example, community "A" and time "T" give the line "A · T".
                holder.setText(R.id.notice_detal_detailtitle, obj.getCommunity_name()
                        +" ·"+" "+obj.getCreate_time());
                holder.setText(R.id.notice_detal_detailtitle1,obj.getAnnouncement_describe());
            }
        };

        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });



    }

    private void loadDatas(Dialog dialog) {

        //网络请求公告详情  并把数据显示在ListView中
        ADClient.getSharedInstance().getAnnouncementAndPayClient().requestWithAnnouncementDetailAnnouncementID(listID, new ADClient.CallBackListener() {
            @Override
            public void success(String data) {
                dialog.dismiss();
                // The reply must hold a "res_data" object; its fields map onto NoticeDetailModel
                // through Gson.
                JsonObject jsonObject=new Gson().fromJson(data,JsonObject.class);

                JsonObject res_data=jsonObject.get("res_data").getAsJsonObject();
                NoticeDetailModel model =new Gson().fromJson(res_data,NoticeDetailModel.class);

                if (model!=null){
                    mData.add(model);
                }

                // The adapter is made after the model is added, so its first layout already has
                // the row.
                if (myAdapter==null){
                    creatMyAdapter();
                }

                if (model!=null){
                    // The read call uses announcement_read_id from the reply, not listID.
                    if (model.getIs_read().equals("1")){
                        setRead(model.getAnnouncement_read_id());
                    }
                }


                myAdapter.notifyDataSetChanged();

            }

            @Override
            public void fail(String errorCode, String errorMsg) {
                dialog.dismiss();
                if (myAdapter==null){
                    creatMyAdapter();
                }
                ToolUtils.toastShow(NoticeActivity.this,errorMsg, Gravity.CENTER);
            }
        });
    }

    /**
     * 标记公告为已读
     */
    private void setRead(String readId){
        ADClient.getSharedInstance().getAnnouncementAndPayClient().requestWithAnnouncementReadAnnouncementID(readId, new ADClient.CallBackListener() {
            @Override
            public void success(String data) {
                // Sent only after the server accepts the read mark, so listeners refresh with the
                // new state.
                Intent intent = new Intent("refresh_messge_list");
                LocalBroadcastManager.getInstance(NoticeActivity.this).sendBroadcast(intent);
            }

            @Override
            public void fail(String errorCode, String errorMsg) {
                ToolUtils.toastShow(NoticeActivity.this,errorMsg, Gravity.CENTER);
            }
        });

    }


}
