/*
 * Shows a user's profile fetched from a server and lets the user edit it field by field. onCreate
 * reads the cached login id and account, then calls findInfo for the intent's "userid", and
 * dealMyDatas fills the views from the JSON reply. Most text fields are edited in
 * PersonalInfoChange, and a result code of 1 on return reloads the profile. Birthday and sex are
 * posted directly through changeMyInfoSex, with sexTop holding the shown label so an unchanged
 * choice sends nothing. The avatar goes from camera or gallery to a crop step, is saved to a file,
 * and is uploaded by submitPhotos, whose success reloads the profile.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PersonalInfoActivity extends FinalBaseActivity{
	
	  /**
	   * The click attribute of ViewInject names the method run on tap, here back and, below,
	   * persnal_info_refresh.
	   */
	  @ViewInject(id=R.id.tv_above_return,click="back")		  ImageView tv_above_return;
	  @ViewInject(id=R.id.tv_above_click)		ImageView tv_above_click;
      @ViewInject(id=R.id.tv_above_title)		TextView  tv_above_title;
      
      @ViewInject(id=R.id.persnal_info_tureName)		TextView persnal_info_tureName;
      @ViewInject(id=R.id.persnal_info_id)		TextView persnal_info_id;
      @ViewInject(id=R.id.persnal_info_card)		TextView persnal_info_card;
      @ViewInject(id=R.id.persnal_info_account)		TextView persnal_info_account;
      @ViewInject(id=R.id.persnal_info_birthday)		TextView persnal_info_birthday;
      @ViewInject(id=R.id.persnal_info_nowCommunity)		TextView persnal_info_nowCommunity;
      @ViewInject(id=R.id.persnal_info_Sex)		TextView persnal_info_Sex;
      @ViewInject(id=R.id.persnal_info_phone)		TextView persnal_info_phone;
      @ViewInject(id=R.id.persnal_info_mail)		TextView persnal_info_mail;
      @ViewInject(id=R.id.persnal_info_QQ)		TextView persnal_info_QQ;
      @ViewInject(id=R.id.persnal_info_address)		TextView persnal_info_address;
      @ViewInject(id=R.id.persnal_info_headimg)		ImageView persnal_info_headimg;
      
      @ViewInject(id=R.id.persnal_info_refresh,click="persnal_info_refresh")		Button persnal_info_refresh;
   
	  /**
	   * userid is the profile being shown, taken from the launching intent; ThisUserid is the
	   * cached login id sent with every change and upload.
	   */
	  String userid;
	  String ThisUserid;
	  String account;
	  /**
	   * The index order matters: 0 is matched to the camera and 1 to the gallery in upHeardImg.
	   */
	  private final static String[] items = new String[]{"拍照","从本地相册选择"}; 
	  /**
	   * Static, so the last chosen or saved image path is shared across instances of this
	   * activity.
	   */
	  private static String photos = "";
	  /**
	   * Last sex label known to be shown; change_sex compares against it to skip requests for an
	   * unchanged choice.
	   */
	  String sexTop;
	  /**
	   * Loads the avatar from a URL, with the loading and failure placeholders set in onCreate.
	   */
	  private FinalBitmap fb;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.personal_info_activity);
		// "userid" defaults to "" and "useraccount" to null; both go into every changeMyInfoSex
		// request.
		ThisUserid =SharedPreferencesCache.cacheGet("userid", "", PersonalInfoActivity.this);
		account=SharedPreferencesCache.cacheGet("useraccount", null, PersonalInfoActivity.this);
		// Seeded from the layout's initial text until dealMyDatas replaces it with the server
		// value.
		sexTop=""+persnal_info_Sex.getText();
		fb = FinalBitmap.create(this);
		 fb.configLoadingImage(R.drawable.tab_profile_disabled); 
		 fb.configLoadfailImage(R.drawable.button_user_help); 
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("个人信息");
		persnal_info_refresh.setVisibility(View.GONE);
		
		// The fetch is asynchronous, so the views stay at their layout text until dealMyDatas
		// runs.
		userid=getIntent().getExtras().getString("userid");
		findInfo(userid);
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
	
	public void persnal_info_refresh(View v){
		
		findInfo(userid);
	}
	/**
	 * Dispatches taps on the rows whose ids end in R. Text fields open PersonalInfoChange with the
	 * server field name ("paramname"), the current text and a title, under request code 0.
	 * Birthday, sex and avatar are edited in place, and the community row opens
	 * ChangeCommunityActivity.
	 */
	public void onclick(View v){
		Intent it=new Intent(PersonalInfoActivity.this,PersonalInfoChange.class);
		Bundle bundle = new Bundle();
		switch(v.getId()){
		
		 case R.id.persnal_info_headR:
			 upHeardImg();
			 break;
		 case R.id.persnal_info_idR:
			 bundle.putString("paramname", "codeid");
			 bundle.putString("text", ""+persnal_info_id.getText());
			 bundle.putString("title", "修改身份证号");
			 it.putExtras(bundle);
			 startActivityForResult(it,0);
			 break;
		 case R.id.persnal_info_cardR:
			 bundle.putString("paramname", "cardcode");
			 bundle.putString("text", ""+persnal_info_card.getText());
			 bundle.putString("title", "修改卡号");
			 it.putExtras(bundle);
			 startActivityForResult(it,0);			 
			 break;		
		 case R.id.persnal_info_tureNameR:
			 bundle.putString("paramname", "name");
			 bundle.putString("text", ""+persnal_info_tureName.getText());
			 bundle.putString("title", "修改昵称");
			 it.putExtras(bundle);
			 startActivityForResult(it,0);
			 break;
		 case R.id.persnal_info_birthdayR:
				// showDialog caches the dialog per id, so onCreateDialog builds it only once and
				// later taps reuse it.
				showDialog(0);
				break;
		 case R.id.persnal_info_SexR:
			 change_sex();
			 break;
		 case R.id.persnal_info_phoneR:
			 bundle.putString("paramname", "mobile");
			 bundle.putString("text", ""+persnal_info_phone.getText());
			 bundle.putString("title", "修改手机号码");
			 it.putExtras(bundle);
			 startActivityForResult(it,0);
			 break;	
		 case R.id.persnal_info_mailR:
			 bundle.putString("paramname", "email");
			 bundle.putString("text", ""+persnal_info_mail.getText());
			 bundle.putString("title", "修改电子邮箱");
			 it.putExtras(bundle);
			 startActivityForResult(it,0);
			 break;	
		 case R.id.persnal_info_QQR:
			 bundle.putString("paramname", "qq");
			 bundle.putString("text", ""+persnal_info_QQ.getText());
			 bundle.putString("title", "修改QQ");
			 it.putExtras(bundle);
			 startActivityForResult(it,0);
			 break;	
		 case R.id.persnal_info_nowCommunityR:
			 openActivity(ChangeCommunityActivity.class);
			 break;	
		 case R.id.persnal_info_addressR:
			 bundle.putString("paramname", "addr");
			 bundle.putString("text", ""+persnal_info_address.getText());
			 bundle.putString("title", "修改联系地址");
			 it.putExtras(bundle);
			 startActivityForResult(it,0);
			 break;	
		 case R.id.persnal_info_pwdR:
			 bundle.putString("paramname", "pwd");
			 // The password is never shown, so the edit screen starts blank.
			 bundle.putString("text", "");
			 bundle.putString("title", "修改密码");
			 it.putExtras(bundle);
			 startActivityForResult(it,0);
			 break;	
		 default:
			 break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker starts at the current date, not the stored birthday, and the id argument is
		// ignored.
		c = Calendar.getInstance();
		Dialog dialog = new DatePickerDialog(PersonalInfoActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {
						
						// DatePicker months are zero-based, hence month+1; values are not
						// zero-padded, so month index 2 and day 5 give "-3-5".
						persnal_info_birthday.setText(new StringBuilder()
								.append(year).append("-").append(month+1).append("-").append(dayOfMonth));
						
						 // The date is posted at once under the field "birthday"; changeMyInfoSex
						 // sends whatever single field it is given.
						 changeMyInfoSex("birthday",persnal_info_birthday.getText()+"");
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}

	private Calendar c = null;
	/**
	 * Offers a single-choice dialog that always preselects index 0. The index is sent as is,
	 * because it matches the server codes that dealMyDatas decodes (0, 1, 2).
	 */
	public void change_sex(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(PersonalInfoActivity.this);
			builder.setTitle("请选择性别");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			final String[] arr = {"保密","男","女"};
			builder.setSingleChoiceItems(arr,0,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){ 
						persnal_info_Sex.setText("保密");
					}
					else if(which==1){
						persnal_info_Sex.setText("男");
					}
					else if(which==2){				
						persnal_info_Sex.setText("女");
					}
					// For example, if the view shows 男 and 男 is picked, nothing is sent; picking 女
					// updates sexTop and posts "2". sexTop changes before the server replies.
					if(!sexTop.equals(""+persnal_info_Sex.getText())){
						sexTop=""+persnal_info_Sex.getText();
						changeMyInfoSex("sex",which+"");
					}
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			
	}
	/**
	 * Posts the user id; a success hands the raw reply to dealMyDatas, and a failure shows only a
	 * network-error toast.
	 */
	public void findInfo(String userid){		
		
		AjaxParams params = new AjaxParams();
		params.put("userid", userid);
		FinalHttp fh=new FinalHttp();
		fh.post("http://www.community-app.example/api/findPersoanlInfo", params, new AjaxCallBack<Object>() {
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
	 * Expects JSON with "status", "info" and "datas". info is toasted whatever the status, and the
	 * views are filled only when status is "1". All setText calls come after every getString, so a
	 * missing key throws before any text view changes. The avatar may already have been updated if
	 * that key comes after "headimg". The exception is only logged.
	 */
	public void dealMyDatas(Object datas){
		try{
			JSONObject Data;
			if(datas!=null){				
				JSONObject jsonData=new JSONObject(datas.toString());
				String status=jsonData.getString("status");
				String info=jsonData.getString("info");
				showShortToast(info);			
				if("1".equals(status)){
					Data=jsonData.getJSONObject("datas");
					String id=Data.getString("id");
					String cardtype=Data.getString("cardtype");					
					// JSONObject.getString returns the text "null" for a JSON null; turning it
					// into Java null leaves the TextView empty instead of showing the word.
					String birthday=Data.getString("birthday");if("null".equals(birthday))birthday=null;
					String cardcode=Data.getString("cardcode");if("null".equals(cardcode))cardcode=null;
					String sex=Data.getString("sex");
					// Codes 0, 1 and 2 map to labels; any other value shows an empty label.
					if("0".equals(sex)) sex="保密";
					else if("1".equals(sex)) sex="男";
					else if("2".equals(sex)) sex="女";
					else sex="";
					String compname=Data.getString("compname");if("null".equals(compname))compname=null;
					String phone=Data.getString("phone");	if("null".equals(phone))phone=null;
					String headimg=Data.getString("headimg");
					// An avatar URL that is absent, empty or the text "null" gets the placeholder
					// drawable instead.
					if(!"null".equals(headimg)&&!"".equals(headimg)&&headimg!=null){
						fb.display(persnal_info_headimg, headimg);
					}
					else{
						persnal_info_headimg.setImageResource(R.drawable.tab_profile_disabled);
					}
				
					
					String codeid=Data.getString("codeid");if("null".equals(codeid))codeid=null;
					String addr=Data.getString("addr");if("null".equals(addr))addr=null;
					String pwd=Data.getString("pwd");
					String details=Data.getString("details");
					String email=Data.getString("email");if("null".equals(email))email=null;
					String name=Data.getString("name");if("null".equals(name))name=null;
					String account=Data.getString("account");
					String m_reg_time=Data.getString("m_reg_time");
					String qq=Data.getString("qq");if("null".equals(qq))qq=null;
					String mobile=Data.getString("mobile");if("null".equals(mobile))mobile=null;
				
					persnal_info_id.setText(codeid);
					persnal_info_card.setText(cardcode);
					persnal_info_account.setText(account);
					persnal_info_tureName.setText(name);
					persnal_info_birthday.setText(birthday);	
					persnal_info_Sex.setText(sex);
					// Keeps change_sex's comparison in step with the server value.
					sexTop=sex;
					persnal_info_phone.setText(mobile);
					persnal_info_mail.setText(email);
					persnal_info_QQ.setText(qq);
					persnal_info_address.setText(addr);
					
					// The community name comes from the local cache, not from the reply; a missing
					// value or the text "null" shows blank.
					String communityName=SharedPreferencesCache.cacheGet("communityName","" , PersonalInfoActivity.this);
					if(communityName==null||"null".equals(communityName))
						communityName="";
					persnal_info_nowCommunity.setText(communityName);
				}
				
			}
		}
		catch(Exception e){
			Logger.debug(e.getMessage());
		}
	
	
	}
	//修改个人信息字段的接口
	public void changeMyInfoSex(String Pname,String sex){
		AjaxParams params = new AjaxParams();
		params.put(Pname,sex);
	    params.put("userid", ThisUserid);
	    params.put("account", account);
		FinalHttp fh=new FinalHttp();
		fh.post("http://www.community-app.example/api/changeMyInfo", params, new AjaxCallBack<Object>() {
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
				dealMyDatasSex(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showShortToast("网络连接出错");
			}
		});
		
	}
	/**
	 * Only the server's info message is shown; the view was already updated locally before the
	 * request.
	 */
	public void dealMyDatasSex(Object datas){
		try{
			if(datas!=null){				
				JSONObject jsonData=new JSONObject(datas.toString());
				String status=jsonData.getString("status");
				String info=jsonData.getString("info");
				showShortToast(info);			
				if("1".equals(status)){
				}
			}
		}
		catch(Exception e){
			Logger.debug(e.getMessage());
		}
	
	}
	/**
	 * Camera (request 3) is offered only when external storage is mounted, and the gallery picker
	 * (request 4) asks for image/jpeg. Both results reach onActivityResult, which sends the image
	 * on to startPhotoZoom.
	 */
	public void upHeardImg(){
		AlertDialog.Builder builder=new AlertDialog.Builder(PersonalInfoActivity.this);
		builder.setTitle("请选择上传头像的方式");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				 case 0:				  
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//判断SD卡状态是否已加载存储器
								Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								startCameraForResult(intent, 3);	
					
						}
						else{
							Toast.makeText(PersonalInfoActivity.this, "请插入SD卡", Toast.LENGTH_LONG).show();
						}
								
							
					break;
				case 1:
					Intent intent=new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/jpeg");
					startActivityForResult(intent, 4);	
					break;
				}
			}
		});
		builder.show();
	}
	
	/**
	 * Asks a crop activity for a square 80x80 image returned inline as a Bitmap ("return-data"),
	 * with the result delivered under request 6.
	 */
	public void startPhotoZoom(Uri uri) {  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 80);  
        intent.putExtra("outputY", 80);  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, 6);  
}
	
	/**
	 * Routes by request code: 4 is the gallery, 3 the camera and 6 the cropped image. Any other
	 * request code reloads the profile when resultCode is 1. Branches 3, 4 and 6 do not check
	 * resultCode; a cancel with null data skips 3 and 4, and in 6 it throws inside the try, ending
	 * in the upload-failed toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(4==requestCode){
			//从相册来
			  if(data!=null){
										
				  try{
						Uri uri= data.getData();
						String[] pojo={MediaStore.Images.Media.DATA};
						// Resolves the content URI to a file path through the MediaStore DATA
						// column.
						Cursor cursor= managedQuery(uri, pojo, null, null, null);
						if(cursor != null){
							ContentResolver cr=this.getContentResolver();
							int colunm_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							String path=cursor.getString(colunm_index);
							
							// Only paths ending in jpg, jpeg or png, in any case, go on to
							// cropping; other files are dropped without a message.
							if (path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith("jpeg") || path.toLowerCase().endsWith("png")) {
								photos =path;
								startPhotoZoom(uri);	  
							}						
						}
					}
					catch(Exception e){
						Logger.debug(e.getMessage());
						showShortToast("图片选择失败");
					}
			 }
			
		}
		else if(3==requestCode){
			//相机
			 if(data!=null){
				 	Bundle bundle=data.getExtras();
				 	if(bundle!=null){
				 		  
				 		// The camera returns a thumbnail Bitmap under the extra "data".
				 		Bitmap photo=(Bitmap) bundle.get("data");
				 		ByteArrayOutputStream baos=new ByteArrayOutputStream(); 	
				 		photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				 		Uri uri=data.getData();
				 		 // With a content URI the stored file is cropped; without one, the
				 		 // thumbnail is inserted into MediaStore to get a URI the crop activity
				 		 // can read.
				 		 if(data.getData()!=null){
				 			 String[] pojo={MediaStore.Images.Media.DATA};
							 Cursor cursor= managedQuery(uri, pojo, null, null, null);		
							 if(cursor != null){
							 		int colunm_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
									cursor.moveToFirst();
									String path=cursor.getString(colunm_index);									
									if (path != null) {
										photos =path;
										startPhotoZoom(uri);						  
								}
							}
				 		}
				 		else{
				 		Bitmap bm = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
						Uri uri2 = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bm, null, null));
				 		startPhotoZoom(uri2);
						}
				 	}
			 }
		}
		
		else if(6==requestCode){
			//裁减后
		    try{
		    	  Bundle extras = data.getExtras();  
	                Bitmap photo = (Bitmap) extras.get("data");
	                
	                // Each crop overwrites headImg.jpg at the external storage root; the finally
	                // block closes the stream even if compress throws.
	                String path=Environment.getExternalStorageDirectory()+"/headImg.jpg";
	             
	                //保存头像图片文件
	                File picture = new File(path);
	                FileOutputStream out = new FileOutputStream(picture); 
	                try{
	                	photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
	                	out.flush();
	                }finally{
	                	out.close();
	                }
	                Uri photoUri = Uri.fromFile(picture);
	                if (path!= null) {
      				  photos=path;
      				  submitPhotos(path);
      				  showShortToast("头像正在上传中……");						  
		          }
		    }
		    catch(Exception e){
		    	Logger.debug(e.getMessage());
		    	showShortToast("头像上传失败");
		    	
		    	
		    }
           
		}
		else if(1==resultCode){
			findInfo(userid);
		}
		
	
	}
	//调用接口上传图片
	private void submitPhotos(String path) {
    	
	    // A cached account equal to "" counts as logged out, and no upload is sent.
	    if("".equals(SharedPreferencesCache.cacheGet("useraccount", "", PersonalInfoActivity.this))){
	   	 	showShortToast("请先登录");
		     return;
	   	 }
	   	 else{
	   		 
	   		AjaxParams params = new AjaxParams();
	   		params.put("userid", ThisUserid);
	   		try {
	   			// AjaxParams throws FileNotFoundException when the saved file is missing, which
	   			// ends the upload with a toast.
	   			params.put("file", new File(path));
	   		} catch (FileNotFoundException e) {
	   			showShortToast("提交的数据不正确，请检查！");
	   			return;
	   		}
	   		
	   		FinalHttp fh = new FinalHttp();
	   		fh.post("http://www.community-app.example/api/updateMyInfo", params, new AjaxCallBack<Object>() {

	   			@Override
	   			public void onStart() {
	   				super.onStart();

	   			}

	   			@Override
	   			public void onLoading(long count, long current) {
	   				super.onLoading(count, current);
	   				// A toast is raised on every progress callback, so a long upload repeats it.
	   				showShortToast("提交数据中...");
	   			}

	   			@Override
	   			public void onSuccess(Object t) {
	   				super.onSuccess(t);
	   				dealsubmitPhotos(t);
	   			}

	   			@Override
	   			public void onFailure(Throwable t, int errorNo, String strMsg) {
	   				super.onFailure(t, errorNo, strMsg);
	   				showShortToast("头像上传失败");
	   			
	   			}
	   		});
	   	 }
	  	
		
	}
	/**
	 * Shows the server's info message, and on status "1" reloads the profile so the avatar comes
	 * from the server URL.
	 */
	public void dealsubmitPhotos(Object datas){
		

		try{
			if(datas!=null){
				JSONObject jsonData=new JSONObject(datas.toString());
				
				String getstatus=jsonData.getString("status");
				String getsinfo=jsonData.getString("info");	
				showShortToast(getsinfo);
				if("1".equals(getstatus)){
				
					findInfo(userid);
				}
				
			}
		}
		catch(Exception e){
			Logger.debug(e.getMessage());
		}
		
	}

}
