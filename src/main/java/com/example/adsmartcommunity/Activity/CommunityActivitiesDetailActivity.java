/*
 * Shows one community activity in detail and lets the user sign up for it or cancel. onCreate
 * reads the list item passed as JSON in the "model" extra, and loadDatas fetches the full record
 * by its activity_id into mData; the adapter shows that record and confirm acts on its first
 * element. For activities in state "1", the bottom bar shows the sign-up count and a button whose
 * text picks the action. After a sign-up or cancel succeeds, refreshLoadData clears mData and
 * reloads, so the bar shows the server's new state. Each request is paired with a loading dialog
 * that its callbacks dismiss.
 */
package com.example.adsmartcommunity.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adsmartcommunity.Activity.Model.CommunityActivitiesDetailModel;
import com.example.adsmartcommunity.Activity.Model.CommunityActivitiesListModel;
import com.example.adsmartcommunity.BaseActivity.BaseAppCompatActivity;
import com.example.adsmartcommunity.BaseActivity.TitlebarView;
import com.example.adsmartcommunity.CLIENT.ADClient;
import com.example.adsmartcommunity.R;
import com.example.adsmartcommunity.Tools.MyAdapter;
import com.example.adsmartcommunity.Tools.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * 社区活动 详细页面
 */
public class CommunityActivitiesDetailActivity extends BaseAppCompatActivity {

	private ListView listView; // listView
	private MyAdapter myAdapter = null; // 适配器
	@SuppressWarnings("rawtypes")
	private ArrayList mData = null; // 获取的数据
	/**
	 * Holds only the list-level fields; its activity_id keys both the detail request and the
	 * sign-up request.
	 */
	private CommunityActivitiesListModel model; // 传递过来的model

	/**
	 * Visible only while the loaded activity is in state "1", set by creatBottonView.
	 */
	private LinearLayout view; // 底部状态视图
	private TextView textView; // 底部已报名数量
	private Button button; // 底部立即报名或者取消报名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_detail_activity);

		// The list screen stores the serialized list item under "model".
		String communityActivitiesListModel = getIntent().getStringExtra(
				"model");
		model = new Gson().fromJson(communityActivitiesListModel,
				CommunityActivitiesListModel.class);
		initView();
		// The loading dialog created here is dismissed by whichever loadDatas callback runs.
		loadDatas(ToolUtils.showLoadingDialog(this));

	}

	/**
	 * 初始化对象
	 */
	private void initView() {
		if (mData == null) {
			mData = new ArrayList();
		}
		view = findViewById(R.id.community_detail_view);
		textView = view.findViewById(R.id.community_detail_title);
		button = view.findViewById(R.id.community_detail_btn);

		titleView.setTitle("社区活动");
		listView = findViewById(R.id.community_detail_list);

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
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm(); // 立即报名或者取消报名
			}
		});
	}

	/**
	 * 填充对象
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void creatMyAdapter() {
		// Binds the single detail record. The thumbnail is set only for a non-empty URL, and the
		// time row shows start and end joined by "-".
		myAdapter = new MyAdapter<CommunityActivitiesDetailModel>(mData,
				R.layout.community_detail_item) {
			@Override
			public void bindView(MyAdapter.ViewHolder holder,
					CommunityActivitiesDetailModel obj) {
				holder.setText(
						R.id.community_detail_item_title,
						ToolUtils.getSpannableString(55, obj.getActivity()
								.getActivity_theme()));
				holder.setText(
						R.id.community_detail_item_detailtitle,
						obj.getActivity().getCommunity_name() + "·"
								+ obj.getActivity().getCreate_time());
				if (obj.getActivity().getActivity_state().equals("1")) {
					holder.setImageResource(
							R.id.community_detail_item_icon,
							R.drawable.enrolment);
				} else {
					holder.setImageResource(R.id.community_detail_item_icon,
							R.drawable.over);
				}
				// 判断活动是否有图片，有图片则显示
				if (!ToolUtils.isEmpty(obj.getActivity().getThumbnailUrl())) {
					holder.setImageUrl(R.id.community_detail_item_img, obj
							.getActivity().getThumbnailUrl());
				}

				holder.setText(R.id.community_detail_item_time_detail, obj
						.getActivity().getActivity_start_time()
						+ "-"
						+ obj.getActivity().getActivity_end_time());
				holder.setText(R.id.community_detail_item_adiss_detail, obj
						.getActivity().getActivity_adress());
				holder.setText(R.id.community_detail_item_person_detail, obj
						.getActivity().getActivity_organizer());
				holder.setText(R.id.community_detail_item_dec_detail, obj
						.getActivity().getActivity_describe());
			}
		};
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

			}
		});
	}

	/**
	 * 获取社区活动详情
	 */
	private void loadDatas(final Dialog dia) {
		ADClient.getSharedInstance().getRepairsAndActivityClient()
				.requestWithActivityDetailActivityID(model.getActivity_id(),
						new ADClient.CallBackListener() {

							@Override
							public void success(String json) {
								dia.dismiss();
								JsonObject data = new Gson().fromJson(json,
										JsonObject.class);
								// The whole res_data object is mapped to one detail record, and it
								// is added only when Gson returns non-null.
								JsonObject res = data.get("res_data").getAsJsonObject();
								CommunityActivitiesDetailModel m = new Gson()
										.fromJson(res,
												CommunityActivitiesDetailModel.class);
								if (m != null) {
									mData.add(m);
								}

								if (myAdapter == null) {
									creatMyAdapter();
								}

								// The bottom bar is recomputed from each fresh record, including
								// the reloads after sign-up or cancel.
								creatBottonView(m); // 刷新底部的状态
								myAdapter.notifyDataSetChanged();

							}

							@Override
							public void fail(String code, String msg) {
								dia.dismiss();
								if (myAdapter == null) {
									creatMyAdapter();
								}
								ToolUtils
										.toastShow(
												CommunityActivitiesDetailActivity.this,
												msg, Gravity.CENTER);
							}
						});
	}

	/**
	 * 根据不同的状态改变底部显示
	 */
	private void creatBottonView(CommunityActivitiesDetailModel model) {
		// State "1" shows the bar with the applied count, e.g. a count of 12 gives "已报12人".
		// isHaveApply picks the cancel text and style or the sign-up text and style.
		if (model.getActivity().getActivity_state().equals("1")) { // 1-报名中
			view.setVisibility(View.VISIBLE);
			textView.setText("已报"
					+ model.getApplyRecord().getApplyCount() + "人");
			if (model.getApplyRecord().isHaveApply()) { // 已报名
				button.setBackgroundResource(R.drawable.buttonstyle);
				button.setTextColor(getResources().getColor(
						R.color.im_font_color_text_hint1));
				button.setText("取消报名");
			} else {
				button.setBackgroundResource(R.drawable.btn_normal);
				button.setTextColor(getResources().getColor(
						R.color.windowBackg));
				button.setText("立即报名");
			}
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	private void refreshLoadData(Dialog dia) {
		// Clearing keeps mData at one record after a reload, which confirm depends on when it
		// reads index 0.
		if (mData.size() > 0) {
			mData.clear();
			myAdapter.notifyDataSetChanged();
		}
		loadDatas(dia);
	}

	@SuppressWarnings("unchecked")
	private void confirm() {
		// Index 0 is the record from the most recent loadDatas; with none loaded there is nothing
		// to sign up for or cancel.
		if (mData.size() == 0) {
			return;
		}
		final CommunityActivitiesDetailModel listmodel = (CommunityActivitiesDetailModel) mData
				.get(0);
		// 判断报名时间
		String endtime = listmodel.getActivity().getActivity_end_time()
				.replace(".", "-");

		String nowTime = ToolUtils.currentTime1();

		try {
			int compare = ToolUtils.compareTime1(endtime, nowTime);
			// A result of zero or less stops the action with a toast. If the comparison throws,
			// the trace is printed and the action goes on.
			if (compare <= 0) {
				ToolUtils.toastShow(CommunityActivitiesDetailActivity.this,
						"活动报名时间已过", Gravity.CENTER);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The button text set by creatBottonView picks the path. "立即报名" means not yet applied, so
		// it signs up at once; any other text cancels after a confirmation dialog.
		if (button.getText().toString().equals("立即报名")) {
			communityActivitiesAdd(ToolUtils.showLoadingDialog(this));
		} else {
			// 弹出窗口
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您确定要取消报名吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling is keyed by the apply record's activity_apply_id, not by
							// the activity id.
							communityActivitiesDelet(listmodel);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// The negative button does nothing, so choosing it only closes the dialog.
			builder.show();
		}
	}

	/**
	 * On success the same dialog goes to refreshLoadData, so it stays up through the reload and
	 * the loadDatas callback dismisses it.
	 */
	private void communityActivitiesAdd(final Dialog dia) {
		ADClient.getSharedInstance().getRepairsAndActivityClient()
				.requestWithActivityAddID(model.getActivity_id(),
						new ADClient.CallBackListener() {

							@Override
							public void success(String json) {
								refreshLoadData(dia);
							}

							@Override
							public void fail(String code, String msg) {
								dia.dismiss();
								ToolUtils
										.toastShow(
												CommunityActivitiesDetailActivity.this,
												msg, Gravity.CENTER);
							}
						});
	}

	private void communityActivitiesDelet(CommunityActivitiesDetailModel model) {
		// The dialog is created only after the user confirms, so no spinner shows while the alert
		// is open.
		final Dialog dia = ToolUtils
				.showLoadingDialog(CommunityActivitiesDetailActivity.this);
		ADClient.getSharedInstance().getRepairsAndActivityClient()
				.requestWithActivityCancelID(
						model.getApplyRecord().getActivity_apply_id(),
						new ADClient.CallBackListener() {

							@Override
							public void success(String json) {
								// Reloads the detail so the button flips back to sign-up and the
								// count updates.
								refreshLoadData(dia);
							}

							@Override
							public void fail(String code, String msg) {
								dia.dismiss();
								ToolUtils
										.toastShow(
												CommunityActivitiesDetailActivity.this,
												msg, Gravity.CENTER);
							}
						});
	}

}
