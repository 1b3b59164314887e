/*
 * Shows a resident's yearly property-fee records for one of their houses, with a house spinner and
 * a year picker as the two filters. onCreate builds the title bar and year row, then fetches the
 * house list; its success handler fills models and mData in parallel, so one index refers to the
 * same house in both lists. It builds the spinner and then loads the records for the first house
 * through getListData. After that, picking another house or another year calls getListData again.
 * Each request carries its own loading dialog, and whichever callback ends the request dismisses
 * it.
 */
package com.example.adsmartcommunity.Other;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.Other.Model.PropertyPaymentModel;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Repairs.Model.HouseListModel;
import com.example.adsmartcommunity.Tools.MyAdapter;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PropertyPaymentActivity extends BaseAppCompatActivity{

    private LinearLayout view;
    private TextView textView;
    private Spinner spinnerView;
    private ListView listView;
    private MyAdapter<PropertyPaymentModel> adapter;

    /**
     * Spinner adapter over mData, built once by initSpinnerView; a null value means the spinner
     * has not been set up yet.
     */
    private ArrayAdapter<String> myAdapter = null;
    /**
     * House labels (house_detail) shown in the spinner, kept index-aligned with models.
     */
    private ArrayList<String> mData = null;
    /**
     * Spinner reports its initial selection once after the adapter is attached; this flag lets
     * that first callback pass without a second request, since getHouseListData already loads the
     * first house.
     */
    private boolean firstSelectionSkipped;
    /**
     * Backing list of MyAdapter; it is filled only in getListData's success callback, and that
     * same callback creates the adapter, so a non-empty list implies the adapter exists.
     */
    private ArrayList<PropertyPaymentModel> dataList = new ArrayList<>();  //获取数据的集合
    /**
     * Parsed houses; the entry at index i belongs to the label at mData index i.
     */
    private ArrayList<HouseListModel> models;
    /**
     * Label of the house currently chosen; getListData maps it back to a house through
     * mData.indexOf.
     */
    private String adriss = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.property_payment_activity);

        // Reset on every creation so the new spinner's first automatic selection is again ignored.
        firstSelectionSkipped = false;
        if (mData == null) mData = new ArrayList<>();
        if (models == null) models = new ArrayList<>();

        // Must run before loading, because getListData reads the year from textView.
        initView();
        getHouseListData(ToolUtils.showLoadingDialog(this));
    }


    private void initView() {
        titleView.setTitle("物业缴费");
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_left_out);
            }

            @Override
            public void rightClick() {

            }
        });

        view = findViewById(R.id.property_patment_view);
        // Tapping the year row opens the picker, and a chosen year reloads the list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initTimePicker(textView);
            }
        });
        textView = view.findViewById(R.id.property_patment_title);
        // Text keeps the "年" suffix, and getListData sends this whole string as the year.
        textView.setText(ToolUtils.currentYear() + "年");  //初始化年份
    }

    /**
     * 创建汇款记录Adapter
     */
    private void creatMyAdapter(){
        // Called lazily from the first getListData callback, so listView stays null until a record
        // request has ended.
        listView = findViewById(R.id.property_patment_list);
        adapter = new MyAdapter<PropertyPaymentModel>(dataList, R.layout.property_payment_item){
            @Override
            public void bindView(ViewHolder holder, PropertyPaymentModel obj) {
                holder.setText(R.id.property_patment_item_title, obj.getAssessment_month());
                holder.setText(R.id.property_patment_item_detail, "¥" + obj.getProperty_receivables());
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void creatEmptyView(){
        // Placeholder shown by the ListView while dataList is empty.
        View view = LayoutInflater.from(this).inflate(R.layout.nothing_datas, null, false);
        TextView textView = view.findViewById(R.id.nothing_datas);
        textView.setText("暂无数据");
        ((ViewGroup) listView.getParent()).addView(view);
        listView.setEmptyView(view);
    }

    //初始化下拉框
    private void initSpinnerView() {
        spinnerView = findViewById(R.id.property_patment_spinner);
        myAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item,mData)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                //这一步就是加载了自己想要显示的样式
                View rootView = View.inflate(getContext(),R.layout.spinner_down,null);
                TextView textView = rootView.findViewById(R.id.spinner_text_down);
                ImageView iconDown = rootView.findViewById(R.id.spinner_icon_down);
                textView.setText(mData.get(position));

                if( spinnerView.getSelectedItemPosition() == position){
                    iconDown.setImageResource(R.drawable.select_circle);
                }else{
                    iconDown.setImageResource(R.drawable.normal_circle);
                }
                return rootView;
            }
        };
        myAdapter.setDropDownViewResource(R.layout.spinner_down);
        spinnerView.setAdapter(myAdapter);
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the flag check so the first automatic selection still records the
                // house label.
                adriss = mData.get(position);

                // The first callback is skipped (see firstSelectionSkipped). Later choices reload the list for the
                // newly chosen house.
                if (firstSelectionSkipped) {
                    Dialog dialog = ToolUtils.showLoadingDialog(PropertyPaymentActivity.this);
                    getListData(dialog);
                } else{
                    firstSelectionSkipped = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    private void getHouseListData(final Dialog dia){
        // Loads the user's houses; the resulting mData and models order decides spinner positions.
        ADClient.getSharedInstance().getRepairsAndActivityClient().requestWithGetHouseList(new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                JsonObject object = new Gson().fromJson(response, JsonObject.class);
                // Any response without a res_data array throws here, before the dialog is
                // dismissed.
                JsonArray dataArray = object.get("res_data").getAsJsonArray();
                if (dataArray.size() > 0) {
                    for (JsonElement element : dataArray) {
                        HouseListModel houseListModel = new Gson().fromJson(element, HouseListModel.class);
                        models.add(houseListModel);
                        mData.add(houseListModel.getHouse_detail());
                    }
                    // Defaults to the first house so the first records request needs no spinner
                    // input.
                    adriss = mData.get(0);
                    if (myAdapter == null)   initSpinnerView();
                    // The same dialog is handed on, and getListData dismisses it when its own
                    // request ends.
                    getListData(dia);
                } else {
                    dia.dismiss();
                }
            }

            @Override
            public void fail(String error, String response) {
                dia.dismiss();
                // On failure the spinner is still built, over an empty list.
                if (myAdapter == null)   initSpinnerView();
                ToolUtils.toastShow(PropertyPaymentActivity.this, response, Gravity.CENTER);
            }
        });
    }

    private void getListData(final Dialog dia){
        // Finds the house by its label; if two houses share a label, the first match's
        // house_number_id is used, and an empty or missing list gives -1.
        int index = mData.indexOf(adriss);
        // 尚无房屋数据时不请求
        if (index < 0) {
            dia.dismiss();
            return;
        }
        HouseListModel model = models.get(index);
        // Old rows are cleared at once so the previous house or year is not shown while the new
        // request runs; the adapter exists here because dataList is non-empty.
        if (dataList.size() > 0 ) {
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
        // Sends the year text as shown (for example "2024年") together with the chosen house's id.
        ADClient.getSharedInstance().getAnnouncementAndPayClient().requestWithappAssessmentList(textView.getText().toString(), model.getHouse_number_id(), new ADClient.CallBackListener() {
            @Override
            public void success(String response) {
                dia.dismiss();
                JsonObject object = new Gson().fromJson(response, JsonObject.class);
                JsonArray dataArray = object.get("res_data").getAsJsonArray();
                if (dataArray.size() > 0) {
                    for (JsonElement element : dataArray) {
                        PropertyPaymentModel model = new Gson().fromJson(element, PropertyPaymentModel.class);
                        // Null elements from Gson are skipped so the adapter never binds a null
                        // model.
                        if (model != null) dataList.add(model);
                    }
                }
                // The adapter and empty view are created on the first finished request of either
                // kind, and the guards keep them from being built twice.
                if (adapter == null) creatMyAdapter();
                if (listView.getEmptyView() == null) creatEmptyView();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void fail(String error, String response) {
                dia.dismiss();
                if (adapter == null) creatMyAdapter();
                if (listView.getEmptyView() == null) creatEmptyView();
                ToolUtils.toastShow(PropertyPaymentActivity.this, response, Gravity.CENTER);
            }
        });
    }

    /**
     * @Explain 生成时间选择器
     */
    private void initTimePicker(final TextView textView) {
        Date date = new Date(System.currentTimeMillis());
        // The format pattern ends in a space, which parseDouble ignores, so "2024 " becomes
        // 2024.0.
        double year = Double.parseDouble(new SimpleDateFormat("yyyy ").format(date));
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Lower bound of the selectable range; Calendar treats day 0 as the last day of the month
        // before January.
        startDate.set(2015,0,0);  //设置年份范围
        Calendar endDate = Calendar.getInstance();
        // Upper bound comes from the current year plus five, so in 2024 it is set from 2029.
        endDate.set((int) (year + 5),0,0);

        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                // Only the year is kept; the picker's date is reduced to "yyyy" before the label
                // is written and the records reload.
                String year = PropertyPaymentActivity.this.getTime(date);
                textView.setText(year + "年");
                Dialog dialog = ToolUtils.showLoadingDialog(PropertyPaymentActivity.this);
                getListData(dialog);
            }
        })
                .setType(new boolean[]{true, false, false, false, false, false})// 只显示年
                .setLabel("年","","","","","")//只设置年的标签
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(getResources().getColor(R.color.time_line))
                .setTextColorCenter(getResources().getColor(R.color.im_font_color_text_hint1))
                .setTextColorOut(getResources().getColor(R.color.praise_item_default))
                .setContentSize(18)
                .setDate(selectedDate)
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(-10, 0, 10, 0, 0, 0)
                .setRangDate(startDate,endDate)
                .setDecorView(null)
                .build();
        pvTime.show();
    }

    /**
     * Formats just the four-digit year of the picked date.
     */
    private String getTime(Date date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        return format.format(date);
    }


}
