/*
 * Form for posting a rent-wanted or buy-wanted notice. The user first picks a region through
 * SelectAddressActivity, whose result fills country, province, city and district and labels the
 * region button, and the radio group sets typeValue. The confirm handler checks the region and six
 * text fields and hands them to addInfo, which posts them with the cached account. The confirm
 * button is disabled while a request is in flight and re-enabled on network failure, a non-"1"
 * status or an unparsable reply, so a second tap cannot send a duplicate. On status "1" the
 * activity returns result code 1 and closes.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class NeedRendAndBuyAddActivity extends FinalBaseActivity {

	@ViewInject(click = "but", id = R.id.list_view_but)
	Button list_view_but;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	String thisUserid;
	String thisAccount;
	String communityid;

	@ViewInject(id = R.id.needrent_title_text)
	EditText needrent_title_text;////标题
	@ViewInject(id = R.id.address_info)
	EditText address_info;////地址
	@ViewInject(id = R.id.needrent_needInfo)
	EditText needrent_needInfo;////描述
	@ViewInject(id = R.id.needrent_email)
	EditText needrent_email;///邮箱
	@ViewInject(id = R.id.needrent_call_user)
	EditText needrent_call_user;///联系人
	@ViewInject(id = R.id.needrent_call_phone)
	EditText needrent_call_phone;///联系电话
	@ViewInject(id = R.id.consult_who_radioGroup)
	RadioGroup consult_who_radioGroup;////求租求购选择
	
	
	@ViewInject(id = R.id.radio0)
	RadioButton radio0;
	@ViewInject(id = R.id.radio1)
	RadioButton radio1;
	@ViewInject(id = R.id.consult_type_but)
	Button consult_type_but; ////地区选择按钮

	/**
	 * Sent as the renttype string "0" or "1"; it stays 0 if the user never touches the radio
	 * group.
	 */
	int typeValue=0;//0是求租，1是求购
	/**
	 * The region ids start empty, and but() refuses to submit while country is still empty, which
	 * is how it knows no region was picked.
	 */
	String country="";//国家
	String province="";//省份
	String city="";//城市
	String district="";//区县
	String sexTop;
	String typeid;
	String receiveid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.needrent_and_buy_add_activity);
		thisUserid = SharedPreferencesCache.cacheGet("userid", "",NeedRendAndBuyAddActivity.this);
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", null,NeedRendAndBuyAddActivity.this);
		communityid = SharedPreferencesCache.cacheGet("communityid", null,NeedRendAndBuyAddActivity.this);
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("新增求租求购");

		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("确定");

		consult_type_but.setOnClickListener(new region_but());
		consult_who_radioGroup.setOnCheckedChangeListener(new radio_but());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 点击返回上一层级
	 * 
	 * @param v
	 */

	public void back(View v) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 marks a completed region choice; any other code leaves the previous
		// selection and button label unchanged.
		if (1 == resultCode) {
			Bundle bundle = data.getExtras();// 获取传递来的信息
			ArrayList<String> listName = bundle.getStringArrayList("name");
			ArrayList<String> listId = bundle.getStringArrayList("id");
			
			///获取国家，省份，城市，区县的id值
			country=bundle.getString("country");
			province=bundle.getString("province");
			city=bundle.getString("city");
			district=bundle.getString("district");

			String regionName = "";
			// Each name is prefixed with a space, so names A, B and C give the label " A B C".
			for (int i = 0; i < listName.size(); i++) {
				regionName = regionName + " " + listName.get(i);
			}
			consult_type_but.setText(regionName);
		}
	}

	public class region_but implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
          // Request code 0 is not checked on return; onActivityResult decides by result code
          // alone.
          Intent it=new Intent(NeedRendAndBuyAddActivity.this,SelectAddressActivity.class);
          
          Bundle bundle=new Bundle();
          it.putExtras(bundle);
				startActivityForResult(it, 0);
		}
	}
	/*
	 * 单选按钮事件
	 */

	private class radio_but implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// Only the ids radio_zu and radio_gou change typeValue; any other checked id leaves it
			// as it was.
			if (R.id.radio_zu == checkedId) {
				
				typeValue=0;

			} else if (R.id.radio_gou == checkedId) {
                 typeValue=1;
			}
		}

	}

	
	public void but(View v){
		
	    // Submission needs a chosen region first; then all six text fields must be non-empty,
	    // otherwise a toast is shown and nothing is sent.
	    if(!"".equals(country) && country!=null){//已选择地区
	    	
	    	String title=""+needrent_title_text.getText(); //标题
	    	String address=""+address_info.getText();//地址
	    	String needInfo=""+needrent_needInfo.getText();//描述
	    	String email=""+needrent_email.getText();//邮箱
	    	String call_user=""+needrent_call_user.getText();//联系人
	    	String phone=""+needrent_call_phone.getText();//手机号
	    	
	    	if(!"".equals(title) && !"".equals(address) && !"".equals(needInfo) && !"".equals(email) && !"".equals(phone) && !"".equals(call_user)){
	    		// The argument order follows addInfo's parameters: needInfo goes out as
	    		// rentdetail, and typeValue becomes "0" or "1".
	    		addInfo(title,needInfo,typeValue+"",country, province, city, district, address, call_user , phone, email, thisAccount);
	    	}else{
	    		showShortToast("输入的内容不能为空！");	
	    	}
	    }else{
	    	showShortToast("请选择地区");	
	    }
	}
	

	public void addInfo(String title,String rentdetail, String renttype, String coutryid,
			String provinceid, String cityid, String townid,
			String address, String contacts, String phone, String emails,
			String createaccount) {
		
		// The keys below are the request field names as the server receives them, including the
		// spelling coutryid; the province, city and district ids travel as provinceid, cityid and
		// townid.
		AjaxParams params = new AjaxParams();
		
		params.put("title", title);//标题 
		params.put("rentdetail", rentdetail);//内容  
		params.put("renttype", renttype);
		
		params.put("coutryid", coutryid);//  国家
		params.put("provinceid", provinceid);
		params.put("cityid", cityid);
		params.put("townid", townid);
		params.put("address", address);
		params.put("contacts", contacts);
		params.put("phone", phone);
		params.put("emails", emails);
		params.put("createaccount", createaccount);
       
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.community-service.example/api/mobileNeedRentAndBuyAdd", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// Disabling here and again during loading keeps a second tap from posting
						// the same notice twice; onFailure and the failure branches of dealMyDatas
						// re-enable it.
						list_view_but.setEnabled(false);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						list_view_but.setEnabled(false);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						list_view_but.setEnabled(true);
						showShortToast("网络连接出错");

					}
				});

	}
	/**
	 * 处理返回的数据
	 * 
	 * @param datas
	 */
	public void dealMyDatas(Object datas) {

		if (datas != null) {
			try {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				showShortToast(info);
				
				// Only status "1" closes the screen with result code 1, which
				// NeedRentAndBuyActivity uses to reload its list; the server's info toast is shown
				// before either branch.
				if ("1".equals(status)) {
					Intent data =new Intent();
					setResult(1,data);
					finish();
				          } else {
					// 提交未成功时允许重新提交
					list_view_but.setEnabled(true);
				}
				
			} catch (Exception e) {
				// Parsing errors, including a missing status or info key, are logged, and the
				// button becomes usable again so the user can retry.
				Logger.debug(e.getMessage());
				list_view_but.setEnabled(true);
			}

		}

	}

}
