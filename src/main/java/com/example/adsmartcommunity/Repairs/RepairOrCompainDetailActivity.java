/*
 * Shows the detail page of one repair request or one complaint, chosen by the "isRepair" intent
 * extra. onCreate decodes the list-row model passed as JSON in the "model" extra, sets up the
 * title bar, shows a loading dialog and requests the full detail by ID. On success the "res_data"
 * object of the response is flattened into mData as typed rows (header, one row per image, then a
 * divider before each feedback block), and a lazily created GroupListAdapter inflates a different
 * layout for each row type. Both callbacks dismiss the dialog and make sure the adapter exists, so
 * the list is attached even when the request fails.
 */
package com.example.adsmartcommunity.Repairs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Repairs.Model.CompainListModel;
import com.example.adsmartcommunity.Repairs.Model.ComplainDetailModel;
import com.example.adsmartcommunity.Repairs.Model.RepairListModel;
import com.example.adsmartcommunity.Repairs.Model.RepairModel;
import com.example.adsmartcommunity.Repairs.Model.RepairsDetailModel;
import com.example.adsmartcommunity.Tools.MyAdapter;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class RepairOrCompainDetailActivity extends BaseAppCompatActivity {

    private ListView listView;
    /**
     * Only the exact string "1" selects repair mode; every other value is handled as a complaint,
     * both here and in the adapter and loader.
     */
    private String isRepair;
    /**
     * Only one of these two models is filled, matching isRepair; the other stays null.
     */
    private RepairListModel repairListModel;
    private CompainListModel compainListModel;
    /**
     * Stays null until the first network callback runs creatMyAdapter.
     */
    private GroupListAdapter myAdapter = null;
    /**
     * The same list object is handed to the adapter, so rows appended here become visible after
     * notifyDataSetChanged without setting the adapter again.
     */
    private ArrayList<RepairModel> mData = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repais_compain_detail_activity);
        isRepair = getIntent().getStringExtra("isRepair");
        // The "model" extra is the JSON form of a list row; it is decoded into the class that
        // matches the mode.
        if (isRepair.equals("1")){
            final String repairOrCompainListModel = getIntent().getStringExtra("model");
            repairListModel = new Gson().fromJson(repairOrCompainListModel,RepairListModel.class);
        }else {
            final String repairOrCompainListModel = getIntent().getStringExtra("model");
            compainListModel = new Gson().fromJson(repairOrCompainListModel,CompainListModel.class);
        }
        // initView has to run before loadData, because the callbacks append to mData and attach
        // the adapter to listView, both of which are set up here.
        initView();
        // The dialog is passed on so that whichever callback fires can dismiss it.
        Dialog dia = ToolUtils.showLoadingDialog(this);
        loadData(dia);
    }

    private void initView(){
        if(mData == null){
            mData = new ArrayList<>();
        }

        // The title reads "repair detail" or "complaint detail" depending on the mode.
        titleView.setTitle(isRepair.equals("1")?"报修详情":"投诉详情");
        listView = findViewById(R.id.repair_compain_detail_list);
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {

            @Override
            public void rightClick() {

            }

            @Override
            public void leftClick() {
                finish();
                // Swaps in the slide-out animation for the screen being closed.
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }
        });
    }

    /**
     * Builds the adapter over mData with item1 as the header layout; bindView branches first on
     * the mode and then on the row type to fill the inflated views.
     */
    private void creatMyAdapter(){
        myAdapter = new GroupListAdapter(mData,R.layout.repair_compain_detail_item1){
            @Override
            public void bindView(ViewHolder holder, Object obj) {
                if (obj instanceof RepairModel){
                    RepairModel item = (RepairModel) obj;
                    if (isRepair.equals("1")){
                        // Type 1 is the header row: title (passed through getSpannableString with
                        // 55), status icon, house, creation time and description.
                        if (item.getType()==1){

                            holder.setText(R.id.repair_compain_detail_item_title, ToolUtils.getSpannableString(55,item.getRepairsDetailModel().getRepairs().getRepairs_theme()));
                            // The repair status is compared as a string: "1" gives the processed
                            // icon, "2" the in-processing icon, and any other value the untreated
                            // icon.
                            if (item.getRepairsDetailModel().getRepairs().getRepairs_type().equals("1")){
                                holder.setImageResource(R.id.repair_compain_detail_item_icon,R.drawable.processed);
                            }else if (item.getRepairsDetailModel().getRepairs().getRepairs_type().equals("2")){
                                holder.setImageResource(R.id.repair_compain_detail_item_icon,R.drawable.inprocessing);
                            }else {
                                holder.setImageResource(R.id.repair_compain_detail_item_icon,R.drawable.untreated);
                            }
                            holder.setText(R.id.repair_compain_detail_item_detailtitle1,item.getRepairsDetailModel().getRepairs().getHouse_detail());
                            holder.setText(R.id.repair_compain_detail_item_detailtitle2,item.getRepairsDetailModel().getRepairs().getCreate_time());
                            holder.setText(R.id.repair_compain_detail_item_detailtitle3,item.getRepairsDetailModel().getRepairs().getRepairs_describe());
                        }else if (item.getType()==2){
                            // Each image row carries its own thumbnail URL, set in
                            // assembleRepairs, rather than reading it from the detail model.
                            holder.setImageUrl(R.id.repair_compain_detail_item2_icon,item.getUrl());
                        }else if (item.getType()==3){
                            // section divider, nothing to bind
                        }else if (item.getType()==4){
                            holder.setText(R.id.repair_compain_detail_item3_title,"报修处理反馈");
                            holder.setText(R.id.repair_compain_detail_item3_detailtitle1,item.getRepairsDetailModel().getFeedback().getFeedback_describe());
                            // The second line joins the handler name and time with " · ", giving
                            // text shaped like "name · time".
                            holder.setText(R.id.repair_compain_detail_item3_detailtitle2,item.getRepairsDetailModel().getFeedback().getUser_name()+" · "+item.getRepairsDetailModel().getFeedback().getCreate_time());
                        }else if (item.getType()==5){
                            holder.setText(R.id.repair_compain_detail_item3_title,"报修结果反馈");
                            holder.setText(R.id.repair_compain_detail_item3_detailtitle1,item.getRepairsDetailModel().getResult().getFeedback_describe());
                            holder.setText(R.id.repair_compain_detail_item3_detailtitle2,item.getRepairsDetailModel().getResult().getUser_name()+" · "+item.getRepairsDetailModel().getResult().getCreate_time());
                        }
                    }else {
                        if (item.getType()==1){

                            holder.setText(R.id.repair_compain_detail_item_title, ToolUtils.getSpannableString(55,item.getComplainDetailModel().getComplain().getComplain_theme()));
                            // The complaint status is an int with only two icons: 1 shows
                            // processed, and every other value shows untreated.
                            if (item.getComplainDetailModel().getComplain().getComplain_type()==1){
                                holder.setImageResource(R.id.repair_compain_detail_item_icon,R.drawable.processed);
                            }else {
                                holder.setImageResource(R.id.repair_compain_detail_item_icon,R.drawable.untreated);
                            }
                            holder.setText(R.id.repair_compain_detail_item_detailtitle1,item.getComplainDetailModel().getComplain().getHouse_detail());
                            holder.setText(R.id.repair_compain_detail_item_detailtitle2,item.getComplainDetailModel().getComplain().getCreate_time());
                            holder.setText(R.id.repair_compain_detail_item_detailtitle3,item.getComplainDetailModel().getComplain().getComplain_describe());
                        }else if (item.getType()==2){
                            holder.setImageUrl(R.id.repair_compain_detail_item2_icon,item.getUrl());
                        }else if (item.getType()==3){
                            // section divider, nothing to bind
                        }else if (item.getType()==4){
                            holder.setText(R.id.repair_compain_detail_item3_title,"投诉处理反馈");
                            holder.setText(R.id.repair_compain_detail_item3_detailtitle1,item.getComplainDetailModel().getFeedback().getFeedback_describe());
                            holder.setText(R.id.repair_compain_detail_item3_detailtitle2,item.getComplainDetailModel().getFeedback().getUser_name()+" · "+item.getComplainDetailModel().getFeedback().getCreate_time());
                        }
                    }
                }

            }
        };
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isRepair.equals("1")){

                }
            }
        });

    }

    /**
     * Fetches the detail for the ID taken from the decoded list model. The repair and complaint
     * branches mirror each other and differ only in the endpoint, model class and assemble method.
     */
    private void loadData(final Dialog dia) {
        if (isRepair.equals("1")){
            ADClient.getSharedInstance().getRepairsAndActivityClient().requestWithRepairsDetailRepairsID(repairListModel.getRepairs_id(), new ADClient.CallBackListener() {
                @Override
                public void success(String resp) {
                    // The dialog is dismissed before parsing, so it closes even if reading the
                    // response throws.
                    dia.dismiss();

                    JsonObject json = new Gson().fromJson(resp, JsonObject.class);
                    // The detail payload sits under the "res_data" key of the response envelope.
                    JsonObject dataJson = json.get("res_data").getAsJsonObject();
                    RepairsDetailModel detailModel = new Gson().fromJson(dataJson, RepairsDetailModel.class);
                    assembleRepairs(detailModel);
                    // The adapter is built once; any later response only appends rows and
                    // notifies.
                    if(myAdapter == null){
                        creatMyAdapter();
                    }
                    myAdapter.notifyDataSetChanged();

                }

                @Override
                public void fail(String error, String errorStr) {
                    dia.dismiss();
                    // On failure the adapter is still created over the empty list, so the screen
                    // shows an empty list plus a centred toast with errorStr.
                    if(myAdapter == null){
                        creatMyAdapter();
                    }
                    ToolUtils.toastShow(RepairOrCompainDetailActivity.this,errorStr,Gravity.CENTER);
                }
            });

        }else {
            ADClient.getSharedInstance().getRepairsAndActivityClient().requestWithComplainDetailComplainID(compainListModel.getComplain_id(), new ADClient.CallBackListener() {
                @Override
                public void success(String resp) {
                    dia.dismiss();
                    JsonObject json = new Gson().fromJson(resp, JsonObject.class);
                    JsonObject dataJson = json.get("res_data").getAsJsonObject();
                    ComplainDetailModel detailModel = new Gson().fromJson(dataJson, ComplainDetailModel.class);
                    assembleComplain(detailModel);
                    if(myAdapter == null){
                        creatMyAdapter();
                    }
                    myAdapter.notifyDataSetChanged();

                }

                @Override
                public void fail(String error, String errorStr) {
                    dia.dismiss();
                    if(myAdapter == null){
                        creatMyAdapter();
                    }
                    ToolUtils.toastShow(RepairOrCompainDetailActivity.this,errorStr,Gravity.CENTER);
                }
            });
        }

    }

    /**
     * Appends rows in display order. For example, two images, feedback present and no result gives
     * types [1,2,2,3,4]; with a result as well it gives [1,2,2,3,4,3,5].
     */
    private void assembleRepairs(RepairsDetailModel detail){
        RepairModel item = new RepairModel(1);
        item.setRepairsDetailModel(detail);
        mData.add(item);
        if (detail.getRepairs().getImgList().size()>0){
            // Adds one type-2 row per image, each holding that image's thumbnail URL.
            for (int ii=0;ii< detail.getRepairs().getImgList().size();ii++){
                RepairsDetailModel.RepairsBean.ImgListBean img = detail.getRepairs().getImgList().get(ii);
                RepairModel item2 = new RepairModel(2);
                item2.setRepairsDetailModel(detail);
                item2.setUrl(img.getThumbnail_url());
                mData.add(item2);
            }
        }

        // Feedback counts only when its create_time is non-null, so a feedback object without a
        // time adds no rows.
        if (detail.getFeedback()!=null && detail.getFeedback().getCreate_time() !=null){
            RepairModel item3 = new RepairModel(3);
            item3.setRepairsDetailModel(detail);
            mData.add(item3);

            RepairModel item4 = new RepairModel(4);
            item4.setRepairsDetailModel(detail);
            mData.add(item4);
        }

        // Each feedback block is preceded by its own type-3 divider row, so a repair with both
        // blocks gets two dividers.
        if (detail.getResult() !=null && detail.getResult().getCreate_time()!=null){
            RepairModel item3 = new RepairModel(3);
            item3.setRepairsDetailModel(detail);
            mData.add(item3);

            RepairModel item5 = new RepairModel(5);
            item5.setRepairsDetailModel(detail);
            mData.add(item5);
        }

    }

    /**
     * Same layout as assembleRepairs but with no result block; for example, one image plus
     * feedback gives types [1,2,3,4].
     */
    private void assembleComplain(ComplainDetailModel detail){
        RepairModel item = new RepairModel(1);
        item.setComplainDetailModel(detail);
        mData.add(item);
        if (detail.getComplain().getImgList().size()>0){
            for (int ii=0;ii< detail.getComplain().getImgList().size();ii++){
                ComplainDetailModel.ComplainBean.ImgListBean img = detail.getComplain().getImgList().get(ii);
                RepairModel item2 = new RepairModel(2);
                item2.setComplainDetailModel(detail);
                item2.setUrl(img.getThumbnail_url());
                mData.add(item2);
            }
        }

        if (detail.getFeedback()!=null && detail.getFeedback().getCreate_time() !=null){
            RepairModel item3 = new RepairModel(3);
            item3.setComplainDetailModel(detail);
            mData.add(item3);

            RepairModel item4 = new RepairModel(4);
            item4.setComplainDetailModel(detail);
            mData.add(item4);
        }

    }

    /**
     * Abstract, so the caller must supply bindView; it keeps its own reference to the row list to
     * look up each position's type.
     */
    private static abstract class GroupListAdapter extends MyAdapter {

        private ArrayList<RepairModel> mData;
        private int mLayoutRes;

        public GroupListAdapter(ArrayList<RepairModel> users, int layoutRes) {
            super(users, layoutRes);
            mData = users;
            mLayoutRes = layoutRes;
        }

        // view types are 1..5, so the count must cover index 5
        @Override
        public int getViewTypeCount() {
            return 6;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so ListView does not deliver item clicks or show selection
            // for any row.
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // Row types 1 to 5 come straight from the RepairModel; the mode (repair or complaint)
            // is not part of the type.
            return mData.get(position).getType();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Type 1 uses the layout given to the constructor (item1), type 2 uses item2, and
            // types 4 and 5 share item3 through the final else.
            if (getItemViewType(position) == 1){
                holder =ViewHolder.bind(parent.getContext(), convertView, parent, mLayoutRes, position);
            }else if (getItemViewType(position) == 2){
                holder =ViewHolder.bind(parent.getContext(), convertView, parent, R.layout.repair_compain_detail_item2, position);
            }else if (getItemViewType(position) == 3){
                // The divider is inflated fresh every time, with no convertView reuse, and
                // returned early, so bindView never runs for type 3 rows from this method.
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.secition_view,null);
            }else {
                holder =ViewHolder.bind(parent.getContext(), convertView, parent, R.layout.repair_compain_detail_item3, position);
            }
            // The holder's views are filled for this position's row before its root view is
            // returned to the ListView.
            bindView(holder, getItem(position));

            return holder.getItemView();
        }

    }
}
