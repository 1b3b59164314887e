/*
 * Shows the life-payment menu: a fixed list of four HomeItem rows rendered through MyAdapter into
 * the me_item layout, plus a click handler that routes by row position. Row 0 opens
 * PropertyPaymentActivity; rows 1 to 3 open the NothingActivity placeholder with the row's label
 * as its title. Opening uses push_left_in, and closing uses the same hold and push_left_out pair
 * as NothingActivity's back button.
 */
package com.example.adsmartcommunity.Other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.Main.MODEL.HomeModel.HomeItem;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.MyAdapter;

import java.util.ArrayList;

public class LifePayActivity extends BaseAppCompatActivity {

    private MyAdapter<HomeItem> myAdapter = null;
    private ListView listView;
    private ArrayList<HomeItem> mData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_pay_activity);

        // titleView is inherited from BaseAppCompatActivity; only the left button does anything,
        // closing this screen with a slide-out.
        titleView.setTitle("生活缴费");
        titleView.setLeftDrawable(R.drawable.back);
        titleView.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
            //返回
                finish();
                overridePendingTransition(R.anim.hold,R.anim.push_left_out);
            }

            @Override
            public void rightClick() {

            }
        });

        listView = findViewById(R.id.life_pay_list);

        // Row order is the contract with onItemClick below, which matches rows by index, so
        // inserting or reordering rows needs the same change there.
        mData = new ArrayList<>();
        mData.add(new HomeItem("物业缴费",R.drawable.property_payment));
        mData.add(new HomeItem("用电缴费",R.drawable.electricity_payment));
        mData.add(new HomeItem("用水缴费",R.drawable.shuifen));
        mData.add(new HomeItem("天热气缴费",R.drawable.ranqi));

        // bindView fills each row's text and icon from its HomeItem; the me_txt and me_img_icon
        // ids must exist in me_item.
        myAdapter = new MyAdapter<HomeItem>(mData,R.layout.me_item) {
            @Override
            public void bindView(ViewHolder holder, HomeItem obj) {
                holder.setText(R.id.me_txt,obj.getName());
                holder.setImageResource(R.id.me_img_icon,obj.getaIcon());
            }
        };

        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position==0){
                    Intent intent = new Intent(LifePayActivity.this,PropertyPaymentActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,R.anim.hold);
                }else {
                    // The labels repeat the row names so the placeholder title matches the tapped
                    // row; with four rows every position from 1 to 3 sets it, so tapping row 2
                    // passes the water-payment label.
                    String type = null;
                    if (position == 1){
                        type = "用电缴费";
                    }else if (position ==2){
                        type = "用水缴费";
                    }else if (position==3){
                        type = "天热气缴费";
                    }
                    Intent intent = new Intent(LifePayActivity.this,NothingActivity.class);
                    intent.putExtra("title",type);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,R.anim.hold);
                }
            }
        });
    }

}
