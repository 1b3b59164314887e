/*
 * Shows the paged announcement list inside a PullToRefreshListView. Each view creation resets to
 * page 1, clears the rows and requests page 1; every reply appends its items, stores totalPage,
 * sets the pull mode and ends the refresh animation, and the first reply makes the adapter and the
 * empty view. A pull-down, after 2 seconds, restarts at page 1 with a cleared list, while a
 * pull-up, after 2 seconds, asks for the next page or reports the end. Tapping a row opens
 * NoticeActivity with that row's announcement_read_id.
 */
package com.example.adsmartcommunity.Main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.Main.MODEL.NoticeModel.NoticeListModel;
import com.example.adsmartcommunity.R;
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
 * 通知公告模块的
 */
public class NoticeFragment extends Fragment {
    private ListView listView;
    private MyAdapter<NoticeListModel> myAdapter = null;

    private ArrayList<NoticeListModel> mData = null;

    private PullToRefreshListView pull;
    /**
     * Page count from the latest reply; pull-up stops once curretPage reaches it.
     */
    private int totalPage;
    /**
     * 1-based number of the page last requested; pull-down sets it to 1 and pull-up raises it.
     */
    private int curretPage;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_notice,container,false);

        // Both start at 1, so a pull-up before any reply only shows the end toast.
        curretPage=1;
        totalPage=1;

        if (mData==null){
            mData = new ArrayList<>();
        }
        // A view made again (the old one destroyed) starts empty, and the first reply sets a new
        // adapter on its new ListView.
        mData.clear();
        myAdapter = null;
        initView(view);
        reloadMessgeList(view);
        rootView = view;
        return view;
    }

    private void initView(View view) {

        pull = view.findViewById(R.id.listView_notice);
        listView = pull.getRefreshableView();

        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both refresh actions run 2000 ms after the gesture, posted on the pull view.
                pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curretPage=1;

                        // mData gets items only in a success reply, which also creates the
                        // adapter, so myAdapter is set whenever this list is non-empty.
                        if (mData.size() > 0) {
                            mData.clear();
                            myAdapter.notifyDataSetChanged();
                        }
                        reloadMessgeList(view);
                    }
                }, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // For example, with curretPage 2 and totalPage 3, page 3 is requested; at
                        // 3 of 3 the toast shows and the refresh ends without a request.
                        if(curretPage <totalPage){
                            curretPage +=1;
                            reloadMessgeList(view);
                        }else{
                            ToolUtils.toastShow(getActivity(),"到底了", Gravity.CENTER);
                            pull.onRefreshComplete();
                        }
                    }
                }, 2000);
            }
        });
    }

    private void creatMyAdapter(View view){
        myAdapter=new MyAdapter<NoticeListModel>(mData,R.layout.notice_item) {
            @Override
            public void bindView(ViewHolder holder, NoticeListModel obj) {
                holder.setText(R.id.notice_title, obj.getAnnouncement_theme());
                // For example, community "A" and time "T" give "A.T".
                holder.setText(R.id.notice_detailtitle, obj.getCommunity_name()
                        +"."+""+obj.getCreate_time());
            }
        };

        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one ahead of the mData index, so position 1 opens
                // mData.get(0).
                NoticeListModel noticeListModel = mData.get(position-1);
                Intent intent =new Intent(getActivity(), NoticeActivity.class);
                // NoticeActivity sends this value as the announcement id of its detail request.
                intent.putExtra("listID",noticeListModel.getAnnouncement_read_id());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.hold);
            }
        });
    }

    /**
     * The empty view is added to the ListView's parent so it has a place in the layout, then set
     * as the empty view; the null check in the success callback makes this happen only once.
     */
    private void creatEmptyView(){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.nothing_datas, null, false);

        TextView nothing=view.findViewById(R.id.nothing_datas);

        nothing.setText("您还未收到公告，敬请期待");

        ((ViewGroup) listView.getParent()).addView(view);
        listView.setEmptyView(view);

    }

    private void reloadMessgeList(View view){
        ADClient.getSharedInstance().getAnnouncementAndPayClient().requestWithAnnouncementListNumber(curretPage, new ADClient.CallBackListener() {
            @Override
            public void success(String data) {
                JsonObject jsonObject=new Gson().fromJson(data,JsonObject.class);
                JsonObject res_data=jsonObject.get("res_data").getAsJsonObject();
                JsonArray list=res_data.get("list").getAsJsonArray();

                // totalPage is refreshed on every reply, so a change on the server moves where
                // pull-up stops.
                totalPage = res_data.get("totalPage").getAsInt();
                if (list.size() > 0) {

                    for (JsonElement jsonElement : list) {
                        NoticeListModel model = new Gson().fromJson(jsonElement, NoticeListModel.class);
                        if (model != null) {
                            mData.add(model);
                        }
                    }
                }

                // Counts every row loaded so far: 10 rows allow only pull-down, 11 or more turn on
                // pull-up for more pages.
                if (mData.size()>10){
                    pull.setMode(PullToRefreshBase.Mode.BOTH);
                }else {
                    pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                pull.onRefreshComplete();


                // The adapter is bound to the ListView only once, on the first reply after the
                // view was created.
                if (myAdapter==null){
                    creatMyAdapter(view);
                }

                if(listView.getEmptyView()==null){
                    creatEmptyView();
                }

                myAdapter.notifyDataSetChanged();

            }

            @Override
            public void fail(String errorCode, String errorMsg) {
                // The adapter is still created on failure, so an existing list is kept and the
                // refresh indicator stops. A failed page is asked for again by the next pull-up.
                if (curretPage > 1) {
                    // For example, a pull-up moves the page from 2 to 3; if it fails, the page
                    // goes back to 2, so the next pull-up asks for 3 again.
                    curretPage--;
                }
                pull.onRefreshComplete();
                if (myAdapter==null){
                    creatMyAdapter(view);
                }
                ToolUtils.toastShow(getActivity(),errorMsg, Gravity.CENTER);
            }
        });

    }

}
