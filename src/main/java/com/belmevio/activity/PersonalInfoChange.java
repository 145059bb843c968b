/*
 * Lets the user edit one profile field, chosen by the "paramname" extra, and posts the new value
 * to the changeMyInfo endpoint. onCreate shapes the form for that field. Password mode shows the
 * old-password and confirm boxes, mobile mode shows the verification-code row, and several modes
 * switch to a numeric keyboard. For a mobile change, need_code must run first:
 * mobileVerificationCodeApi records the requested number, and dealVerificationCode stores the code
 * the server returns. personal_change_but submits only when the typed code and number match those
 * stored values, and a status of "1" closes the screen with result code 1.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class PersonalInfoChange extends FinalBaseActivity {

	@ViewInject(id = R.id.personal_change_text)
	EditText personal_change_text;
	@ViewInject(click = "personal_change_but", id = R.id.personal_change_but)
	Button personal_change_but;
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(click = "need_code", id = R.id.need_code)
	Button need_code;
	@ViewInject(id = R.id.verification_code)
	EditText verification_code;
	
	@ViewInject(id=R.id.personal_change_oldpwd)
	EditText personal_change_oldpwd;//原密码
	@ViewInject(id=R.id.personal_change_pwd)
	EditText personal_change_pwd;//重新输入新密码
	
	@ViewInject(id = R.id.code_RelativeLayout)
	RelativeLayout code_RelativeLayout;
	
	@ViewInject(id=R.id.personal_change_info)
	TextView personal_change_info;
	String userid;
	String account;
	String paramname;
	/**
	 * Code returned by the server for the last code request. It is reset to empty before each
	 * request and on a parse failure.
	 */
	String verificationCode = "";
	/**
	 * Number the last code was requested for; submission compares it with the current text.
	 */
	String verificationMobile = "";
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_change);
		// Expects the starting Intent to carry extras with "paramname", "text" and "title"; with
		// no extras this call would throw.
		Bundle bd = getIntent().getExtras();
		paramname = bd.getString("paramname");
		String text=bd.getString("text");
		String title=bd.getString("title");
		if("pwd".equals(paramname)){
			// Masks the text; the main field becomes the new password and personal_change_pwd
			// holds its confirmation.
			personal_change_text.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);  
			personal_change_text.setHint("请输入新密码");
			personal_change_pwd.setVisibility(View.VISIBLE);
			personal_change_oldpwd.setVisibility(View.VISIBLE);
		}
		if("codeid".equals(paramname)){
			personal_change_text.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if("cardcode".equals(paramname)){
			personal_change_text.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if("mobile".equals(paramname)){
			personal_change_text.setInputType(InputType.TYPE_CLASS_NUMBER);
			code_RelativeLayout.setVisibility(View.VISIBLE);
		}
		if("qq".equals(paramname)){
			personal_change_text.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if("email".equals(paramname)){
			personal_change_text.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		}
		// userid falls back to an empty string and account to null when not cached; both go into
		// every change request.
		userid = SharedPreferencesCache.cacheGet("userid", "", this);
		account = SharedPreferencesCache.cacheGet("useraccount", null, this);
		// Prefills the field with the current value passed by the caller.
		personal_change_text.setText(text);
		fb=FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.tab_profile_disabled);
		fb.configLoadfailImage(R.drawable.button_user_help);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View view) {
		finish();
	}
	
	/**
	 * Checks only the length. A 10-digit entry shows a toast and sends nothing, while any 11
	 * characters pass.
	 */
	public void need_code(View view) {
		//点击获取验证码按钮
		String mobile = "" + personal_change_text.getText();
		if (mobile.length()!=11) {
			showShortToast("请输入11位数的手机号码！");
			return;
		}
		mobileVerificationCodeApi(mobile);
	}
	

	/**
	 * Validates per field before posting. pwd needs all three boxes filled and the two new entries
	 * equal, cardcode allows at most 19 characters, and mobile needs 11 characters, a non-empty
	 * code and a match with the stored code and number. Other fields are posted with no check,
	 * even when empty.
	 */
	public void personal_change_but(View view) {
		String info_text = "" + personal_change_text.getText();
		
		if("pwd".equals(paramname)){
			String newpwd = "" + personal_change_pwd.getText();
			String oldpwd = "" + personal_change_oldpwd.getText();
			if("".equals(info_text)||"".equals(newpwd)||"".equals(oldpwd)){
				Toast.makeText(this, "密码不能为空!", Toast.LENGTH_LONG).show();
				return;
			}
			if(!info_text.equals(newpwd)){
				Toast.makeText(this, "两次输入密码不相同!", Toast.LENGTH_LONG).show();
				return;
			}
		}
		//验证银行卡号信息，不能多于19位数
		if("cardcode".equals(paramname)){
			if (info_text.length()>19) {
				showShortToast("卡号不能大于19位数！");
				return;
			}
		}
		if ("mobile".equals(paramname)) {
			String code = "" + verification_code.getText();
			if (info_text.length()!=11) {
				showShortToast("请输入11位数的手机号码！");
				return;
			}
			if ("".equals(code) || "null".equals(code) || code == null) {
				showShortToast("验证码不能为空！");
				return;
			}
			// Example: a code requested for 13800000000, followed by editing the number to
			// 13800000001, fails here even with the right code, because verificationMobile still
			// holds the first number.
			if(!code.equals(verificationCode) || !info_text.equals(verificationMobile)){
				showShortToast("验证码不正确！");
				return;
			}
		}
		changeMyInfo(paramname, "" + personal_change_text.getText());
	}

	/**
	 * 用户信息变更接口
	 * 
	 * @param paramname
	 * @param paramvalue
	 */
	public void changeMyInfo(String paramname, String paramvalue) {
		AjaxParams params = new AjaxParams();
		params.put(paramname, paramvalue);
		params.put("userid", userid);
		params.put("account", account);
		params.put("oldPwd", ""+personal_change_oldpwd.getText());
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/changeMyInfo", params,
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
						super.onSuccess(t);
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					}
				});
	}
	
	/**
	 * 处理接口返回的信息
	 * @param t
	 */
	public void dealMyDatas(Object t) {
		if(t!=null){
			try {
				JSONObject json_data=new JSONObject(t.toString());
				String status=json_data.getString("status");
				String info=json_data.getString("info");
				showShortToast(info);
				if("1".equals(status)){
					Intent it=new Intent();
					this.setResult(1, it);	
					finish();
				}
			} catch (Exception e) {
				Logger.debug(e.getMessage());
				showShortToast("修改失败！");
			}
		}
	}
	/**
	 * 手机变更验证码获取接口
	 * 
	 * @param mobile
	 */
	public void mobileVerificationCodeApi(String mobile) {
		AjaxParams params = new AjaxParams();
		params.put("mobile", mobile);
		// Clears the previous code before sending, so no code can pass the submit check until the
		// new one arrives.
		verificationCode = "";
		verificationMobile = mobile;
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/mobileVerificationCodeApi", params,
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
						super.onSuccess(t);
						dealVerificationCode(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					}
				});
	}
	
	/**
	 * 处理接口返回的验证码信息
	 * @param t
	 */
	public void dealVerificationCode(Object t) {
		if(t!=null){
			try {
				JSONObject json_data=new JSONObject(t.toString());
				String status=json_data.getString("status");
				String info=json_data.getString("info");
				showShortToast(info);
				if("1".equals(status)){
					//获取该请求返回的验证码信息
					String vcode=json_data.getString("vcode");
					verificationCode=vcode;
				}
			} catch (Exception e) {
				Logger.debug(e.getMessage());
				showShortToast("获取验证码失败！");
				verificationCode = "";
			}
		}
	}

}
