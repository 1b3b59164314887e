/*
 * Builds the "Me" screen as a five-row list: a head row showing the user's name and avatar, a
 * separator that takes no clicks, and three menu rows that open the community circle, room
 * management and about screens. GroupListAdapter picks a layout by row position, and the click
 * handler also goes by position, so both depend on the row order set in initView. The avatar comes
 * from a file under the external cache "/pic/" folder, or is downloaded there first and then shown
 * on the UI thread. Local broadcasts "refresh_person" and "refresh_head" rebuild or re-bind the
 * rows, through a receiver registered in initView and unregistered in onDestroy.
 */
package com.example.adsmartcommunity.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.adsmartcommunity.CIRCLE.CircleActivity;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.Main.MODEL.MineModel.MeModel;
import com.example.adsmartcommunity.Myself.AboutActivity;
import com.example.adsmartcommunity.Myself.MyselfSettingActivity;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Room.RoomListActivity;
import com.example.adsmartcommunity.Tools.AliyunOSSUpload;
import com.example.adsmartcommunity.Tools.AppManager;
import com.example.adsmartcommunity.Tools.MyAdapter;
import com.example.adsmartcommunity.Tools.MyApplication;
import com.example.adsmartcommunity.Tools.ToolUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 我模块的
 */
public class MeFragment extends Fragment {
    private ListView listView;
    /**
     * Shows row 0 with the head layout, row 1 with the separator layout and every later row with
     * the menu item layout.
     */
    private GroupListAdapter<MeModel> myAdapter = null;

    /**
     * Row models in display order, shared by the adapter and the refresh receiver, which replaces
     * row 0 in place.
     */
    private ArrayList<MeModel> mData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_me,container,false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        AppManager.getAppManager().addActivity(getActivity());
        listView = view.findViewById(R.id.me_list);
        // mData is kept if it already exists, and emptied before initView adds its five rows, as
        // it runs again each time the view is created.
        if (mData==null){
            mData = new ArrayList<>();
        }
        mData.clear();

        // With no user in ADClient the head row shows a single space as its name instead of
        // failing on a null user.
        String name=" ";
        if (ADClient.getSharedInstance().user!=null){
            name = ADClient.getSharedInstance().user.getResident_name();
        }

        // The type codes drive bindView: "1" is the head row, whose drawable is also the fallback
        // avatar, "2" is the separator, and "3" marks the menu rows. Positions 0 to 4 here must
        // match the click handler: 2 opens the circle, 3 the rooms and 4 the about screen.
        mData.add(new MeModel(name,R.drawable.defaul_head,"1"));
        mData.add(new MeModel("head",R.layout.secition_view,"2"));
        mData.add(new MeModel("我的社区圈",R.drawable.community_circle,"3"));
        mData.add(new MeModel("房间管理",R.drawable.room_management,"3"));
        mData.add(new MeModel("关于",R.drawable.about,"3"));


        myAdapter = new GroupListAdapter<MeModel>(mData,R.layout.me_item_head,R.layout.secition_view,R.layout.me_item) {
            @Override
            public void bindView(MyAdapter.ViewHolder holder, MeModel model) {
                // Type "2" gets nothing bound, and getView returns before bindView for position 1
                // anyway.
                if (model.getType().equals("1")){
                    holder.setText(R.id.me_name,model.getName());

                    loadHead(holder,model);
                }else if(!model.getType().equals("2")){
                    holder.setText(R.id.me_txt,model.getName());
                    holder.setImageResource(R.id.me_img_icon,model.getaIcon());
                }
            }
        };
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1, the separator, has no branch, and isEnabled also turns it off.
                if (position==0){
                    startActivity(new Intent(getActivity(), MyselfSettingActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.hold);
                }else if (position==2) {

                   // The circle screen opens only when a user with a non-empty resident id exists;
                   // that id goes in the "personal" extra, otherwise a toast reports the request
                   // failed.
                   if (ADClient.getSharedInstance().user!=null
                           && !ToolUtils.isEmpty(ADClient.getSharedInstance().user.getResident_id())){
                       Intent intent=new Intent(getActivity(), CircleActivity.class);
                       intent.putExtra("personal",ADClient.getSharedInstance().user.getResident_id());
                       startActivity(intent);
                       getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.hold);
                   }else{
                       Toast.makeText(MyApplication.getContext(), "请求失败", Toast.LENGTH_SHORT).show();
                   }
                }else if (position==3){
                    startActivity(new Intent(getActivity(), RoomListActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.hold);
                }else if (position==4){
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.hold);
                }
            }
        });

        registerRefreshReceiver();
    }

    /**
     * Shows the avatar for the head row; every path that cannot produce a picture falls back to
     * the model's icon, the default head drawable. The cached file is the external cache path plus
     * "/pic/" plus head_portrait; it is decoded directly when present, otherwise downloaded into
     * that same file.
     */
    private void loadHead(MyAdapter.ViewHolder holder,MeModel model) {

        if (ADClient.getSharedInstance().user!=null){
            String head_portrait = ADClient.getSharedInstance().user.getHead_portrait();

            if (!ToolUtils.isEmpty(head_portrait)){

                // 头像缓存文件
                File picFile=new File(getActivity().getExternalCacheDir().getPath() + "/pic/"+head_portrait);

                if (picFile.exists()){

                    holder.setImageBitmap(R.id.me_img_head,BitmapFactory.decodeFile(picFile.getPath()));

                }else{
                    // The download starts only if creatFile succeeds on a path built from
                    // beforString of the name; if it fails, the default icon is shown at once.
                    if(ToolUtils.creatFile(getActivity().getExternalCacheDir().getPath() + "/pic/"+ToolUtils.beforString(head_portrait))){

                        // The download writes into picFile, so the callback decodes that same file
                        // once it succeeds.
                        AliyunOSSUpload.getInstance().downloadFile(head_portrait, picFile).resultCallBack(new AliyunOSSUpload.picResultCallback() {
                            @Override
                            public void getPicData(Boolean isSuccess, String imageUrl) {
                                // The download callback runs the view update through
                                // runOnUiThread, unless the fragment has left its activity.
                                FragmentActivity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isSuccess){
                                            Bitmap bitmap = BitmapFactory.decodeFile(picFile.getPath());
                                            holder.setImageBitmap(R.id.me_img_head,bitmap);
                                        }else {
                                            holder.setImageResource(R.id.me_img_head,model.getaIcon());
                                        }
                                    }
                                });
                            }
                        });

                    }else{
                        holder.setImageResource(R.id.me_img_head,model.getaIcon());
                    }
                }

            }else {
                holder.setImageResource(R.id.me_img_head,model.getaIcon());
            }
        }else{
            holder.setImageResource(R.id.me_img_head,model.getaIcon());
        }
    }

    /**
     * 继承MyAdapter的自定义Adapter类
     */
    private static abstract class GroupListAdapter<T> extends MyAdapter<T> {
        /**
         * Layout for position 0 (the head row); it is also passed to MyAdapter's constructor.
         */
        private int mLayoutRes;
        /**
         * Separator layout, inflated fresh for position 1 without a holder.
         */
        private int mLayoutRes1;
        /**
         * Layout for all rows from position 2 on.
         */
        private int mLayoutRes2;

        public GroupListAdapter(ArrayList<T> data, int layoutRes,int layoutRes1,int layoutRes2) {
            super(data, layoutRes);
            mLayoutRes = layoutRes;
            mLayoutRes1 = layoutRes1;
            mLayoutRes2 = layoutRes2;
        }

        /**
         * Rows 0 and 2+ go through ViewHolder.bind with the recycled convertView and then
         * bindView; row 1 is inflated on every call and returned as is, so it is never bound.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (position == 0) {
                holder = ViewHolder.bind(parent.getContext(), convertView, parent,mLayoutRes, position);
            } else if(position == 1){
                return LayoutInflater.from(parent.getContext()).inflate(mLayoutRes1,null);
            }else{
                holder = ViewHolder.bind(parent.getContext(), convertView, parent,mLayoutRes2, position);
            }

            bindView(holder, getItem(position));

            return holder.getItemView();
        }

        @Override
        public boolean isEnabled(int position) {
            // Turning off position 1 keeps the separator from taking clicks or a pressed state.
            if (position == 1) {
                return false;
            }

            return super.isEnabled(position);
        }
    }


    /**
     * Set by registerRefreshReceiver and needed by onDestroy to unregister the same receiver.
     */
    LocalBroadcastManager broadcastManager;
    BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // "refresh_person" swaps row 0 for a new head model named from the "person_name"
            // extra, and the notify makes loadHead run again. "refresh_head" only re-binds, so
            // loadHead reads the current head_portrait and cache file once more.
            if (intent.getAction().equals("refresh_person")) {
                String name= (String) intent.getSerializableExtra("person_name");
                mData.remove(0);
                mData.add(0, new MeModel(name,R.drawable.defaul_head,"1"));
                myAdapter.notifyDataSetChanged();
            }else if (intent.getAction().equals("refresh_head")){
                myAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Subscribes mRefreshReceiver to both refresh actions on the activity's LocalBroadcastManager.
     */
    private void registerRefreshReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_person");
        intentFilter.addAction("refresh_head");
        broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(mRefreshReceiver);
    }
}
