/*
 * Shows the title and body of one guide problem, both taken from the launching intent's extras,
 * under a top bar whose return icon closes the screen. It also reads the cached user id and
 * account. findInfo posts a user id to the personal-info endpoint and hands the raw reply to
 * dealMyDatas, which toasts the server message and reads the profile fields when the status is
 * "1".
 */
package com.belmevio.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

//自身业务
public class GuideProblemNewsActivity extends FinalBaseActivity {

	String ThisUserid;
	String account;
	
	@ViewInject(id = R.id.list_view_but) Button list_view_but;
	@ViewInject(id = R.id.problem_title) TextView problem_title;
	@ViewInject(id = R.id.problem_info) TextView problem_info;
	

	
	@ViewInject(id = R.id.tv_above_click) ImageView tv_above_click ; 
	@ViewInject(id = R.id.tv_above_title) TextView tv_above_title ;
	/**
	 * The click attribute names the back(View) method below as the handler, so renaming either one
	 * means renaming the other.
	 */
	@ViewInject(click="back",id = R.id.tv_above_return) ImageView tv_above_return ; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_problem_news);
		
		// The intent must carry extras with "title" and "info"; getExtras() returns null when
		// there are none, and the getString calls below would then throw.
		Bundle bundle = this.getIntent().getExtras();
		String title = bundle.getString("title");
		String info = bundle.getString("info");
		problem_title.setText(title);
		// The three leading spaces indent the first line of the body text.
		problem_info.setText("   "+info);
		
		
		// The user id defaults to an empty string but the account defaults to null, so a missing
		// account leaves this field null rather than empty.
		ThisUserid = SharedPreferencesCache.cacheGet("userid","",this);
		account = SharedPreferencesCache.cacheGet("useraccount",null,this);
		
		//顶部栏
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("问题详情");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	// 返回直接用
	public void back(View v){
		finish();
	}

	
	
	// 查询个人信息
	public void findInfo(String userid ) {
		// Sends the user id as a form parameter; a successful reply goes to dealMyDatas, and a
		// failed request only shows a network-error toast.
		AjaxParams params = new AjaxParams();
		params.put("userid", userid);
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.service-host.example/api/findPersoanlInfo", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
					};

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					};

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dealMyDatas(t);
					};

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					};
				});
	}
	
	//处理返回的JSON数据
	// 联系信息
	public void dealMyDatas(Object datas) {

		try {
			if (datas != null) {
				// The response's string form is parsed as a JSON object; the info message is
				// toasted whatever the status, and only status "1" goes on to read the "datas"
				// object.
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				showShortToast(info);
				if ("1".equals(status)) {
					JSONObject Data = jsonData.getJSONObject("datas");
					String id = Data.getString("id");
					String cardtype = Data.getString("cardtype");

					String birthday = Data.getString("birthday");
					// A JSON null read with getString comes back as the text "null", so these
					// fields are turned into empty strings instead.
					if ("null".equals(birthday)) {
						birthday = "";
					}
					String cardcode = Data.getString("cardcode");
					if ("null".equals(cardcode)) {
						cardcode = "";
					}
					String sex = Data.getString("sex");
					if ("0".equals(sex)) {
					} else if ("1".equals(sex)) {
					} else if ("2".equals(sex)) {
					}
					String compname = Data.getString("compname");
					if ("null".equals(compname)) {
						compname = "";
					}
					String phone = Data.getString("phone");
					if ("null".equals(phone)) {
						phone = "";
					}
					String headimg = Data.getString("headimg");
					String codeid = Data.getString("codeid");
					if ("null".equals(codeid)) {
						codeid = "";
					}
					String addr = Data.getString("addr");
					if ("null".equals(addr)) {
						addr = "";
					}
					String pwd = Data.getString("pwd");
					String details = Data.getString("details");
					String email = Data.getString("email");
					if ("null".equals(email)) {
						email = "";
					}
					String name = Data.getString("name");
					if ("null".equals(name)) {
						name = "";
					}
					String account = Data.getString("account");
					String m_reg_time = Data.getString("m_reg_time");
					String qq = Data.getString("qq");
					if ("null".equals(qq)) {
						qq = "";
					}
					final String mobile = Data.getString("mobile");
					if ("null".equals(mobile)) {
					}
				}
			}
		} catch (Exception e) {
			// A missing key or malformed JSON throws out of the parsing above and is only logged,
			// so the user sees no error beyond any toast already shown.
			Logger.debug(e.getMessage());
		}
	}
}
