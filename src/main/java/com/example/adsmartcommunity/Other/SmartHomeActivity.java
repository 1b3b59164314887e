/*
 * Shows a grid of five smart-home tiles under a banner header, and opens NothingActivity with the
 * matching title when a tile is tapped. onCreate does everything. It sets up the back button,
 * attaches the header, fills a fixed item list, binds it through MyAdapter, and wires the click
 * handler. No data is loaded from outside.
 */
package com.example.adsmartcommunity.Other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.Main.MODEL.HomeModel.HomeItem;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.MyAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class SmartHomeActivity extends BaseAppCompatActivity {
    private GridViewWithHeaderAndFooter gridView;
    private ArrayList<HomeItem> mData = null;
    private MyAdapter<HomeItem> myAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_home_activity);

        titleView.setTitle("智能家居");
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

        gridView = findViewById(R.id.samrt_gridview);
        // The header is added before setAdapter, the order GridViewWithHeaderAndFooter requires
        // when it wraps the adapter.
        View view = getLayoutInflater().inflate(R.layout.home_header, null);

        ImageView imageView = view.findViewById(R.id.img_ic);
        imageView.setBackgroundResource(R.drawable.banenr2);

        gridView.addHeaderView(view);

        // Fixed tile list; its order matches the titles used in the click handler below.
        mData = new ArrayList<>();
        mData.add(new HomeItem("家电控制", R.drawable.jiadian));
        mData.add(new HomeItem("智能门锁", R.drawable.mensuo));
        mData.add(new HomeItem("家庭监控", R.drawable.jiating));
        mData.add(new HomeItem("室内环境", R.drawable.shinei));
        mData.add(new HomeItem("安防报警", R.drawable.anfang));

        // Each tile binds its icon resource and label through MyAdapter's ViewHolder.
        myAdapter = new MyAdapter<HomeItem>(mData, R.layout.samrt_home_item) {
            @Override
            public void bindView(ViewHolder holder, HomeItem obj) {
                holder.setImageResource(R.id.img_icon, obj.getaIcon());
                holder.setText(R.id.txt_icon, obj.getName());
            }
        };
        gridView.setAdapter(myAdapter);

       // Maps the clicked position to a title string and opens NothingActivity with it under the
       // "title" extra. Positions 0 to 4 each have a branch, and any other position does nothing.
       gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Each branch repeats the same launch with a different title, in the same order as
               // the entries in mData.
               if (position == 0){
                   Intent intent = new Intent(SmartHomeActivity.this, NothingActivity.class);
                   intent.putExtra("title", "家电控制");
                   startActivity(intent);
                   overridePendingTransition(R.anim.push_left_in, R.anim.hold);
               } else if (position == 1){
                   Intent intent = new Intent(SmartHomeActivity.this, NothingActivity.class);
                   intent.putExtra("title", "智能门锁");
                   startActivity(intent);
                   overridePendingTransition(R.anim.push_left_in, R.anim.hold);
               } else if (position == 2){
                   Intent intent = new Intent(SmartHomeActivity.this, NothingActivity.class);
                   intent.putExtra("title", "家庭监控");
                   startActivity(intent);
                   overridePendingTransition(R.anim.push_left_in, R.anim.hold);
               } else if (position == 3){
                   Intent intent = new Intent(SmartHomeActivity.this, NothingActivity.class);
                   intent.putExtra("title", "室内环境");
                   startActivity(intent);
                   overridePendingTransition(R.anim.push_left_in, R.anim.hold);
               } else if (position == 4){
                   Intent intent = new Intent(SmartHomeActivity.this, NothingActivity.class);
                   intent.putExtra("title", "安防报警");
                   startActivity(intent);
                   overridePendingTransition(R.anim.push_left_in, R.anim.hold);
               }
           }
       });

    }
}
