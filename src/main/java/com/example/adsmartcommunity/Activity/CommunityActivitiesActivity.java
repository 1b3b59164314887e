/*
 * Shows a paged list of community activities with pull-to-refresh: pulling down resets to page 1,
 * clears the list and reloads it, and pulling up fetches the next page while curretPage is below
 * the totalPage the server reported. loadDatas appends each page's items to the shared mData list.
 * On the first response it builds the adapter and the empty view, so initView must run before any
 * loadDatas call. Tapping a row turns that item into JSON and passes it as the "model" extra to
 * the detail screen.
 */
package com.example.adsmartcommunity.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adsmartcommunity.Activity.Model.CommunityActivitiesListModel;
import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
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
 * 社区活动列表
 */
public class CommunityActivitiesActivity extends BaseAppCompatActivity {

	private ListView listView; // listView
	private PullToRefreshListView pull; // 下拉刷新

	private MyAdapter myAdapter = null; // 适配器
	@SuppressWarnings("rawtypes")
	private ArrayList mData = null; // 获取的数据

	/**
	 * Page most recently requested. It starts at 1 and is set back to 1 by pull-down.
	 */
	private int curretPage; // 当前页数
	/**
	 * Set from "totalPage" in each successful response. Until then it stays 1, so pull-up cannot
	 * go past page 1.
	 */
	private int totalPage; // 累计页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_list_activity);
		curretPage = 1; // 初始化页码
		totalPage = 1; // 累计页码
		initView();
		loadDatas();

	}

	/**
	 * 初始化对象
	 */
	private void initView() {
		if (mData == null) {
			mData = new ArrayList();
		}
		titleView.setTitle("社区活动");
		// ---------PullToRefresh 下拉刷新--------
		pull = findViewById(R.id.community_list);
		listView = pull.getRefreshableView();
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// The reload runs one second after the pull, posted to the list view's UI-thread
				// queue.
				pull.postDelayed(new Runnable() {
					@Override
					public void run() { // 刷新数据
						// Clearing first makes the new page 1 replace the old rows instead of
						// being appended. The adapter is only notified when rows existed, because
						// rows are only ever added in a success callback that also creates
						// myAdapter.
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
					public void run() { // 加载下一页
						// Example: with totalPage 3 and curretPage 3 no request is made; the toast
						// shows and the refresh indicator is closed here, since no callback will
						// close it.
						if (curretPage < totalPage) {
							curretPage++;
							loadDatas();
						} else {
							ToolUtils.toastShow(getApplicationContext(), "到底了",
									Gravity.CENTER);
							pull.onRefreshComplete();
						}
					}
				}, 1000);
			}
		});
		titleView.setLeftDrawable(R.drawable.back); // 返回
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
	}

	/**
	 * 填充对象
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void creatMyAdapter() {
		// State "1" gets the enrolment icon and any other state gets the over icon. The thumbnail
		// is set only when isHavePicture is true.
		myAdapter = new MyAdapter<CommunityActivitiesListModel>(mData,
				R.layout.community_list_item) {
			@Override
			public void bindView(MyAdapter.ViewHolder holder,
					CommunityActivitiesListModel obj) {
				holder.setText(R.id.community_list_item_title, ToolUtils
						.getSpannableString(55, obj.getActivity_theme()));
				holder.setText(R.id.community_list_item_detailtitle,
						obj.getCommunity_name() + "·" + obj.getCreate_time());
				if (obj.getActivity_state().equals("1")) {
					holder.setImageResource(R.id.community_list_item_icon,
							R.drawable.enrolment);
				} else {
					holder.setImageResource(R.id.community_list_item_icon,
							R.drawable.over);
				}
				if (obj.isHavePicture()) {
					holder.setImageUrl(R.id.community_list_item_img,
							obj.getThumbnailUrl());
				}

			}
		};
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// 位置减去下拉刷新头部
				CommunityActivitiesListModel item = (CommunityActivitiesListModel) mData
						.get(position - 1);
				Intent intent = new Intent(CommunityActivitiesActivity.this,
						CommunityActivitiesDetailActivity.class);
				// The detail screen rebuilds this item from JSON and uses its activity_id to fetch
				// the full record.
				intent.putExtra("model", new Gson().toJson(item));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.hold);
			}
		});
	}

	/**
	 * 没有数据加载时的UI
	 */
	private void creatEmptyView() {
		// The view is inflated without a parent and then added to the list's parent. setEmptyView
		// needs it in the hierarchy so it can show when the adapter holds no rows.
		View nothingView = LayoutInflater.from(this).inflate(
				R.layout.nothing_datas, null, false);
		TextView textView = nothingView
				.findViewById(R.id.nothing_datas);
		textView.setText("暂无可加载的数据");
		((ViewGroup) listView.getParent()).addView(nothingView);
		listView.setEmptyView(nothingView);
	}

	/**
	 * 获取社区活动列表
	 */
	private void loadDatas() {
		ADClient.getSharedInstance().getRepairsAndActivityClient()
				.requestWithActivityListNumber(curretPage,
						new ADClient.CallBackListener() {

							@Override
							public void success(String json) {
								JsonObject data = new Gson().fromJson(json,
										JsonObject.class);
								// Expects res_data to be an object holding a "list" array and an
								// integer "totalPage".
								JsonObject res = data.get("res_data").getAsJsonObject();
								JsonArray jsarr=	res.get("list").getAsJsonArray();
								totalPage=res.get("totalPage").getAsInt();
								if(jsarr.size()>0){
									for (JsonElement el : jsarr) {
										CommunityActivitiesListModel m = new Gson()
												.fromJson(
														el,
														CommunityActivitiesListModel.class);
										// Elements that Gson maps to null are skipped, so mData
										// holds only parsed models.
										if (m != null) {
											mData.add(m);
										}
									}
								}
								// Pull-up paging is enabled only once more than 10 rows are held.
								// For example, 8 rows allow only pull-down refresh, and 20 rows
								// allow both directions.
								if(mData.size()>10)
								{
									pull.setMode(PullToRefreshBase.Mode.BOTH);
								}else
								{
									pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								// Ends the refresh indicator for either pull direction.
								pull.onRefreshComplete();

								// The adapter and empty view are created once, on the first
								// response; later pages reuse them and only notify.
								if (myAdapter == null) {
									creatMyAdapter();
								}
								if (listView.getEmptyView() == null) {
									creatEmptyView();
								}
								myAdapter.notifyDataSetChanged();

							}

							@Override
							public void fail(String code, String msg) {
								// A failed page is asked for again by the next pull-up.
								if (curretPage > 1) {
									curretPage--;
								}
								pull.onRefreshComplete();
								// Even on failure the adapter is created, so the list is bound to
								// mData and a later pull can fill it.
								if (myAdapter == null) {
									creatMyAdapter();
								}
								ToolUtils.toastShow(
										CommunityActivitiesActivity.this, msg,
										Gravity.CENTER);
							}
						});
	}
}
