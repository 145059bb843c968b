/*
 * Member centre screen: it shows the cached avatar and account name, then posts the cached login
 * user id to the server and handles the JSON reply. The userid passed in the intent is stored, but
 * the lookup and the address screen use the id read from SharedPreferencesCache instead. Handling
 * the reply shows the server's info message and, on status "1", reads the fields of the datas
 * object. A single onclick handler routes four row ids to the goods, evaluation, cart and delivery
 * address screens.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PersonalMemberActivity extends FinalBaseActivity {

	
	/* 获取控件 */
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	
	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	@ViewInject(id = R.id.persnal_member_headimg)
	ImageView persnal_member_headimg;
	
	@ViewInject(id = R.id.persnal_member_account)
	TextView persnal_member_account;
	
    @ViewInject(id = R.id.persnal_member_mark)
    ImageView  persnal_member_mark;
	
	@ViewInject(id = R.id.persnal_member_sum)
	TextView persnal_member_sum;
	
	@ViewInject(id = R.id.persnal_member_address)
	TextView persnal_member_address;

	/**
	 * userid comes from the intent, while ThisUserid is the cached login id and is the value sent
	 * to the server.
	 */
	String userid;
	String account;
	String ThisUserid;
	String sexTop;
	
	/*位图处理*/
	private FinalBitmap fb;
	private FinalBitmap mark;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_member_activity);
		
		/*得到传过来的参数*/
		userid = this.getIntent().getExtras().getString("userid");
		ThisUserid = SharedPreferencesCache.cacheGet("userid", "", this);
		
		/*获取用户名*/
		account = SharedPreferencesCache.cacheGet("useraccount",null,this);
		
		/*位图初始化*/
		fb = FinalBitmap.create(this);
		// One image is shown while the avatar loads and another if loading fails.
		fb.configLoadingImage(R.drawable.tab_profile_disabled);
		fb.configLoadfailImage(R.drawable.button_user_help);
		
		mark = FinalBitmap.create(this);
		mark.configLoadingImage(R.drawable.button_user_help);
		mark.configLoadfailImage(R.drawable.button_user_help);
		
		persnal_member_mark.setVisibility(View.GONE);
		
		// Avatar and account come from the cache, so they appear before any network reply arrives.
		fb.display(persnal_member_headimg, SharedPreferencesCache.cacheGet("userheadimg", "", this));
		persnal_member_account.setText(account);
		
		/* 头部部分 */
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("会员中心");
		
		this.findInfo(ThisUserid);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		finish();
	}
	
	/**
	 * Ids other than the four listed rows fall to default and do nothing.
	 */
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.persnal_member_goodsR:
			openActivity(PersonalGoodsActivity.class);
			break;
		case R.id.persnal_member_evaluateR:	
			openActivity(PersonalEvaluateActivity.class);
			break;
		case R.id.persnal_member_shoppingR:
			openActivity(ShoppingCarActivity.class);
			break;
		case R.id.persnal_member_Receiving_addressR:
			Intent it = new Intent(this, SelectHaveGoodsAddress.class);
			Bundle bundle = new Bundle();
			// The address picker receives the cached login id under the key thisUserid, together
			// with doType "2".
			bundle.putString("thisUserid", ThisUserid);
			bundle.putString("doType", "2");
			it.putExtras(bundle);
			startActivityForResult(it, 0x0);
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * 调去服务器查询个人信息
	 * @param userid
	 */
	public void findInfo(String userid){
		// FinalHttp sends the post asynchronously, and the callbacks report the reply or the
		// failure later, so findInfo returns before any data arrives.
		AjaxParams params = new AjaxParams();
		// 将请求参数放入适配器
		params.put("userid", userid);
		// 发送请求
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.community-portal.example/api/findPersoanlInfo", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						// The raw reply object is passed on as is; dealMyDatas converts it with
						// toString before parsing.
						super.onSuccess(t);
						// 调用处理数据的函数－－在这里处理返回的数据
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// 网络请求失败
		                PersonalMemberActivity.this.showShortToast("网络连接出错");
					}

				});
	}
	
	/**
	 * 处理返回的数据
	 * @param datas 返回的数据
	 */
	public void dealMyDatas(Object datas) {
		try {
			// A null reply is ignored without any message.
			if (datas != null) {
				// 将返回的数据一并放进json中
				JSONObject jsonData = new JSONObject(datas.toString());

				// 获取status的值并判断
				String status = jsonData.getString("status");
				// getString throws when a key is missing, so a reply without status or info ends
				// in the catch below, where only the exception message is logged.
				String info = jsonData.getString("info");

				// 进行消息提示
				this.showShortToast(info);

				// The info toast above is shown for every status, including failures; only status
				// "1" goes on to read the datas fields.
				if ("1".equals(status)) {// 如果status的值为1

					// Each field is read with getString, so one absent key stops the reading of
					// the rest and jumps to the catch. The "null" checks compare against the text
					// that org.json returns for a JSON null.
					JSONObject Data = jsonData.getJSONObject("datas");

					// 读取各个字段
					Data.getString("id");
					Data.getString("cardtype");
					String birthday = Data.getString("birthday");

					if ("null".equals(birthday)) {
					}

					String cardcode = Data.getString("cardcode");
					if ("null".equals(cardcode)) {
					}

					String sex = Data.getString("sex");

					if ("0".equals(sex)) {
					} else if ("1".equals(sex)) {
					} else if ("2".equals(sex)) {
					}
					String compname = Data.getString("compname");
					if ("null".equals(compname)) {
					}

					String phone = Data.getString("phone");
					if ("null".equals(phone)) {
					}

					String headimg = Data.getString("headimg");
					if(!"null".equals(headimg)&&!"".equals(headimg)){
						}
					String codeid = Data.getString("codeid");
					if ("null".equals(codeid)) {
					}

					String addr = Data.getString("addr");
					if ("null".equals(addr)) {
					}

					Data.getString("pwd");
					Data.getString("details");
					String email = Data.getString("email");
					if ("null".equals(email)) {
					}
					String name = Data.getString("name");
					if ("null".equals(name)) {
					}

					Data.getString("account");

					
					Data.getString("m_reg_time");
					String qq = Data.getString("qq");
					if ("null".equals(qq)) {
					}
					String mobile = Data.getString("mobile");
					if ("null".equals(mobile)) {
					}

				}
			}
		} catch (Exception e) {
			// Parse errors are only logged through Logger.debug; nothing is shown to the user and
			// the screen keeps the cached values.
			Logger.debug(e.getMessage());
		}
	}
}
