/*
 * Collects a new help request in a form and posts it to the server. The request type is picked on
 * a separate screen started from help_type_but; its result sets typeValue. but requires typeValue
 * along with every text field before AddInfo sends them with the cached account. dealMyDatas
 * toasts the server's message and, on status "1", returns result code 1 and closes, after which
 * the list screen reloads.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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

public class HelpApplyAddActivity extends FinalBaseActivity {

	
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	
	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	
	@ViewInject(id = R.id.list_view_but, click = "but")
	Button list_view_but;
	
	@ViewInject(id = R.id.help_type_but, click = "help_type_but")
	Button help_type_but;
	
	
	String id;
	String typeid;
	@ViewInject(id = R.id.help_title)
	EditText help_title;
	
	@ViewInject(id = R.id.help_info)
	EditText help_info;
	
	/**
	 * Entries for the help_type spinner; the type sent to the server comes from the picker screen
	 * through typeValue, not from this spinner.
	 */
	private static final String[] type = {"老人救助","居民救助"};
	/**
	 * Stays empty until a type is picked, which blocks submission in but.
	 */
	String typeValue = "";
	private ArrayAdapter<String> whoAdapter;
	
	@ViewInject(id = R.id.help_man)
	EditText help_man;
	
	@ViewInject(id = R.id.help_phone)
	EditText help_phone;
	
	@ViewInject(id = R.id.help_mail)
	EditText help_mail;
	
	@ViewInject(id = R.id.help_address)
	EditText help_address;
	
	@ViewInject(id = R.id.help_type)
	Spinner help_type;
	
	@ViewInject(id = R.id.complain_img1)
	TextView complain_img1;
	
	@ViewInject(id = R.id.complain_img2)
	TextView complain_img2;
	
	@ViewInject(id = R.id.complain_img3)
	TextView complain_img3;
	
	@ViewInject(id = R.id.complain_img4)
	TextView complain_img4;

	String ThisUserid;
	String account;
	String gain_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_apply_add_activity);
		
		whoAdapter = new ArrayAdapter<String>(HelpApplyAddActivity.this, android.R.layout.simple_spinner_item, type);
		whoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		help_type.setAdapter(whoAdapter);
		
		ThisUserid = SharedPreferencesCache.cacheGet("userid", "",HelpApplyAddActivity.this);
		// Defaults to null rather than an empty string when no account is cached.
		account = SharedPreferencesCache.cacheGet("useraccount", null,HelpApplyAddActivity.this);
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("救助申请");
		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("提交");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void back(View v){
		finish();
	}    

    public void help_type_but(View v){
    	Intent intent = new Intent(HelpApplyAddActivity.this,ConsultType.class);
	    Bundle bundle = new Bundle();
	    bundle.putString("type","rescueType");
	    intent.putExtras(bundle);
	    // Request code 100 is not checked on return; onActivityResult keys on the result code
	    // instead.
	    startActivityForResult(intent, 100);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Only result code 1 carries a selection. The picker's regionid and regionpid extras
		  // become typeid and typeValue, and its type extra labels the button. A back press
		  // returns a different code and keeps the earlier choice.
		  if(1==resultCode){
			  String type = data.getExtras().getString("type");
			  typeid = data.getExtras().getString("regionid");
			  typeValue  = data.getExtras().getString("regionpid");
			  help_type_but.setText(type);
		  }
		  super.onActivityResult(requestCode, resultCode, data);
	}

    public void but(View v){
    	// Concatenating with "" converts each Editable to its text.
    	String help_title$ = ""+ help_title.getText();
    	String help_info$ =  ""+ help_info.getText();
    	String help_man$ = "" + help_man.getText();
    	String help_phone$ = "" + help_phone.getText();
    	String help_address$ =  "" + help_address.getText();
    	String help_mail$ =  "" + help_mail.getText();
    	
    	
    	// All six text fields and the picked type must be non-empty; otherwise only a toast is
    	// shown and nothing is sent.
    	if(!"".equals(help_title$) && !"".equals(help_info$) && !"".equals(typeValue) && !"".equals(help_man$) && !"".equals(help_phone$) && !"".equals(help_address$) && !"".equals(help_mail$)){
    		AddInfo(help_title$, help_info$, help_phone$, help_mail$, help_address$, typeValue, help_man$);
    	}else{
    		showShortToast("输入的内容不能为空！");
    	}
    }
    
    /**
     * Posts the form with the account read in onCreate. The reply goes to dealMyDatas; a network
     * failure only toasts and leaves the form filled for another try.
     */
    public void AddInfo(String help_title$,String help_info$,String help_phone$,String help_mail$,String help_address$,String typeValue,String help_man$){
	    AjaxParams params = new AjaxParams();  
	    params.put("account", account); 
      	params.put("title", help_title$);
      	params.put("contents", help_info$);
      	params.put("phone", help_phone$);
      	params.put("email", help_mail$);
      	params.put("address", help_address$);
      	params.put("type", typeValue);
      	params.put("name", help_man$);

	    FinalHttp fh = new FinalHttp();
	    fh.post("http://www.helpdesk.example/api/helpApplyApi",params,new AjaxCallBack<Object>() {  
	    	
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
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showShortToast("网络连接出错");
			}
	    });   
	}
	
	/**
	 * Toasts the server's info message for any reply that parses, but only status "1" closes the
	 * screen. A malformed reply or missing key lands in the catch, which logs and asks the user to
	 * retry.
	 */
	public void dealMyDatas(Object datas) {
		try {
			String status;
			String info;
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				status = jsonData.getString("status");
				info = jsonData.getString("info");
				showShortToast(info);
				if ("1".equals(status)) {
					Intent data = new Intent();
	            	// The intent is empty; the caller only learns of success through result code
	            	// 1.
	            	setResult(1, data);
	            	finish();
				}
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			showShortToast("提交失败，请重试");
		}
	}
	
}
