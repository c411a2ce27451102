/*
 * Shows and edits the signed-in parent's profile: it reads saved account fields from preferences,
 * fills the screen, and opens child screens for sex, age and address under request codes 101 to
 * 103. Changing the avatar chains three activity results: camera (TAKE_PICTURE) or gallery
 * (PICK_IMAGE) feeds a square 160×160 crop (TAILOR_IMAGE), whose bitmap is written to modify.jpg
 * on external storage and then uploaded as a multipart form. That file is shared state: the camera
 * writes into it, setText prefers it over the remote image URL, and clearData deletes it. Logout
 * posts a JSON body and, on code 200, opens the login screen, wipes preferences except
 * server_internal, and exits the app's activities.
 */
package com.velnovo.kxpadparent.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.fragment.com.velnovo.fragment.dialog.FgImageSelectDialog;
import com.velnovo.kxpadparent.fragment.com.velnovo.fragment.dialog.FgLoginOutDialog;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.AlertUtil;
import com.velnovo.util.DrawableUitls;
import com.velnovo.util.MD5Util;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.view.CircleImageView;
import com.velnovo.xbase.ActivityQManager;
import com.velnovo.xbase.BaseFragmentActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActUserInfo extends BaseFragmentActivity implements View.OnClickListener{
	private String TAG = "ActUserInfo";
	private CircleImageView avatar;
	private TextView tv_account_number,tv_data_age,tv_data_address,tv_data_sex;
	private String username;
	private String imageurl;
	private String sex;
	private String age;
	private String address;
	private FgImageSelectDialog imageSelectDialog;
	private FgLoginOutDialog logoutDialog;
	/**
	 * Camera output target, set when the camera is launched; the TAKE_PICTURE branch reads this
	 * field rather than the result intent.
	 */
	private Uri uri;
	/**
	 * These request codes differ from 101 to 103, so onActivityResult can tell avatar steps from
	 * profile-field results.
	 */
	private final int TAKE_PICTURE=99;
	private final int PICK_IMAGE=88;
	private final int TAILOR_IMAGE=77;
	private AlertUtil.ProgressView vpb;
	/**
	 * Built in the field initializer on the main thread, so runnables posted from upload progress
	 * callbacks update the dialog on the UI thread.
	 */
	private Handler mHandler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_info);
		initView();
		initData();
	}
	/**
	 * 初始控件
	 */
	private void initView() {
		tv_account_number=(TextView) findViewById(R.id.tv_account_number);
		tv_data_age=(TextView) findViewById(R.id.tv_data_age);
		avatar=(CircleImageView) findViewById(R.id.riv_avatar);
		tv_data_address=(TextView) findViewById(R.id.tv_data_address);
		tv_data_sex=(TextView) findViewById(R.id.tv_data_sex);
		findViewById(R.id.back_ic).setOnClickListener(this);
		findViewById(R.id.rl_avatar).setOnClickListener(this);
		findViewById(R.id.rl_data_sex).setOnClickListener(this);
		findViewById(R.id.rl_data_age).setOnClickListener(this);
		findViewById(R.id.rl_data_address).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		
	}
	/**
	 * 初始数据
	 */
	private void initData() {
		// Every key defaults to an empty string, so setText can call equals on these fields
		// without a null check.
		username=PreferencesUtil.getString("username", "",mContext);
		imageurl=PreferencesUtil.getString("imageurl", "",mContext);
		sex=PreferencesUtil.getString("sex", "",mContext);
		age=PreferencesUtil.getString("age", "",mContext);
		address=PreferencesUtil.getString("address", "",mContext);
		setText();
	}
	/**
	 * 展示用户中心信息
	 */
	private void setText() {
		//判断用户名
		if(!username.equals("null")&&!TextUtils.isEmpty(username)){
			tv_account_number.setText(username);
		}
		// A locally cached avatar wins over imageurl; decodeFile gives null when the file is
		// missing, which falls through to loading the remote URL.
		String path=Environment.getExternalStorageDirectory()+"/velnovo/modify.jpg";
		Bitmap b=BitmapFactory.decodeFile(path);
		//如果获取到本地缓存的图片
		if(b!=null){
			avatar.setImageBitmap(b);
		}else if(!TextUtils.isEmpty(imageurl)&&!imageurl.equals("null")&&!imageurl.equals("")){
			//加载头像
			ImageLoader.getInstance().displayImage(imageurl, avatar);
		}
		//判断性别
		if(!TextUtils.isEmpty(sex)&&!sex.equals("null")){
			tv_data_sex.setText(sex);
		}
		if(!age.equals("null")&&!TextUtils.isEmpty(age)){
			tv_data_age.setText(age);
		}
		if(!address.equals("null")&&!TextUtils.isEmpty(address)){
			tv_data_address.setText(address);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ic:
			finish();
			break;
		case R.id.rl_avatar:
			// A new dialog is made on each tap; its callback only starts the chosen source, and
			// the result arrives in onActivityResult.
			imageSelectDialog=FgImageSelectDialog.newInstance();
			imageSelectDialog.registerCallback(new FgImageSelectDialog.ImageSelectType() {
				
				@Override
				public void selectFromCamera() {
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
					// Same path as the upload file, so a captured photo replaces the cached avatar
					// before it is cropped.
					uri=Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"/velnovo/modify.jpg"));				
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
					startActivityForResult(openCameraIntent, TAKE_PICTURE); 
				}
				
				@Override
				public void selectFromLocal() {
					Intent intent = new Intent(Intent.ACTION_PICK, null); 
					intent.setType("image/*"); 
					startActivityForResult(intent,PICK_IMAGE);
				}
			});
			imageSelectDialog.show(getSupportFragmentManager(),"FgImageSelectDialog");
			break;
		case R.id.rl_data_sex:
			// sex can become null after a 101 result that lacks the "value" extra, so it is reset
			// to empty before being sent as isBoy.
			if(sex==null){
				sex="";
			}
			Intent i_sex=new Intent();
			i_sex.setClass(mContext, ActSexSeclect.class);
			i_sex.putExtra("isBoy", sex);
			startActivityForResult(i_sex, 101);
			break;
		case R.id.rl_data_age:
			Intent i_age=new Intent();
			i_age.setClass(mContext, ActUserChange.class);
			i_age.putExtra("TYPE", ActUserChange.TYPE_AGE);
			startActivityForResult(i_age, 102);
			break;
		case R.id.rl_data_address:
			Intent i_address=new Intent();
			i_address.setClass(mContext, ActUserChange.class);
			i_address.putExtra("TYPE", ActUserChange.TYPE_ADDRESS);
			startActivityForResult(i_address, 103);
			break;
		case R.id.login_btn:
			logoutDialog=FgLoginOutDialog.newInstance();
			logoutDialog.setCallback(new FgLoginOutDialog.SelectType() {
				
				@Override
				public void loginOut() {
					requestLoginOut();
				}
			});
			logoutDialog.show(getSupportFragmentManager(),"FgLoginOutDialog");
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so no label changes and no crop or upload
		// starts.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 101:
				// Only sex is kept in its field, so the next sex screen opens with the latest
				// choice; age and address update only their labels.
				sex=data.getStringExtra("value");
				tv_data_sex.setText(data.getStringExtra("value"));
				break;
			case 102:
				tv_data_age.setText(data.getStringExtra("value"));
				break;
			case 103:
				tv_data_address.setText(data.getStringExtra("value"));
				break;
			case PICK_IMAGE:
				// Gallery and camera both converge on the crop step with the same 160×160 size and
				// TAILOR_IMAGE code.
				cropImage(data.getData(),160,160,TAILOR_IMAGE);
				break;
			case TAKE_PICTURE:
				cropImage(uri, 160,160, TAILOR_IMAGE);
				break;
			case TAILOR_IMAGE:
				// The save must finish before postHeadImage, because the upload reads the picture
				// from this file, not from the bitmap.
				DrawableUitls.savePhotoToSDCard(getCroppedBitmap(data), Environment.getExternalStorageDirectory()+"", "/velnovo/modify.jpg");
				postHeadImage();
				break;
			}
		}
	}
	/**
	 * 裁剪图片方法实现
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode){
	    // aspectX and aspectY of 1 force a square crop; return-data true asks the crop activity to
	    // put the bitmap in the result's "data" extra, which getCroppedBitmap reads.
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", outputX);
	    intent.putExtra("outputY", outputY);
	    intent.putExtra("outputFormat", "JPEG");//返回格式
	    intent.putExtra("noFaceDetection", true); // no face detection
	    intent.putExtra("return-data", true);
	    startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 获取裁剪之后的图片数据
	 */
	private Bitmap getCroppedBitmap(Intent intent){
		// Returns null when the result carries no extras, so the caller then saves a null bitmap.
		Bitmap photo = null;
	     Bundle extras = intent.getExtras();
	     if (extras != null) {
	       photo = extras.getParcelable("data");
	     }
	     return photo;
	}
	/**
	 * 退出登录
	 */
	private void requestLoginOut() {
		JSONObject jsonObject=new JSONObject();
		try { 
			// Reads username straight from shared preferences instead of the field filled by
			// initData.
			jsonObject.put("username",PreferencesUtil.getSharedPreference(mContext).getString("username", ""));
			String signValue=MD5Util.MD5MD5EncodeNoPhone(mContext);
			jsonObject.put("signValue", signValue);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// UTF-8 is a charset every Java platform must support, so this catch is not expected to
		// run and entity is normally set.
		StringEntity entity=null;
		try {
			entity=new StringEntity(jsonObject.toString(),"UTF-8");
			entity.setContentEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		NetRestClient.Instance().client.post(mContext, "http://api.parent-service.example/ParentClient/logout", entity, "application/json",new TextHttpResponseHandler("UTF-8") {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject object=new JSONObject(responseString);
					int code=object.optInt("code");
					// Only code 200 logs out locally; the server's msg is shown as a toast in
					// every parsed reply, so a rejected logout keeps the stored session.
					if(code==200){
						Intent intent=new Intent();
						intent.setClass(mContext, Act10Login.class);
						startActivity(intent);
						clearData();
						ActivityQManager.getAppManager().AppExit(mContext);
					}
					Toast.makeText(mContext, object.optString("msg"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failure may come with no body; then nothing is shown, and a body that is not
				// JSON is only logged.
				if(responseString!=null){
					try {
						JSONObject object=new JSONObject(responseString);
						AlertUtil.showToast(mContext, object.optString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * 清楚数据
	 */
	private void clearData(){
		//清楚SharedPreferences
		long internal = PreferencesUtil.getSharedPreference(mContext).getLong("server_internal", 0);
		PreferencesUtil.getSharedPreference(mContext).edit().clear().putLong("server_internal", internal).commit();
		//清楚本地图片
		File file=new File(Environment.getExternalStorageDirectory(), "/velnovo/modify.jpg");
		if(file.exists()) file.delete();
	}
	/**
	 * 修改用户头像
	 */
	private void postHeadImage() {
		String signValue=MD5Util.MD5MD5EncodeNoPhone(mContext);
		RequestParams params=new RequestParams();
		// Identifies the user by login_uid, a different key from the username used by logout.
		params.put("user_id", PreferencesUtil.getSharedPreference(mContext).getString("login_uid", ""));
		params.put("signValue", signValue);
		try {
			File file=new File(Environment.getExternalStorageDirectory()+"//velnovo/modify.jpg");
			// put(File) throws when the file does not exist; the catch logs it and the request is
			// still sent without profile_picture.
			params.put("profile_picture", file);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Log.d(TAG, params.toString());
		// The progress view is hidden in both onSuccess and onFailure, and onProgress updates its
		// text meanwhile.
		vpb=AlertUtil.showProgressView(mActivity, null, "上传文件", "正在上传");
		NetRestClient.Instance().client.post(mContext, "https://api.parent-service.example/ParentClient/editUserInfo", params, new TextHttpResponseHandler("UTF-8") {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				AlertUtil.hideProgressView(vpb, mActivity);
				try {
					JSONObject object=new JSONObject(responseString);
					int code=object.optInt("code");
					if(code==200){
						AlertUtil.showToast(mContext, "上传成功");
						Intent intent = new Intent();  
						// Tells any caller that started this screen for a result that the avatar
						// changed.
						setResult(RESULT_OK,intent);
						String path=Environment.getExternalStorageDirectory()+"/velnovo/modify.jpg";
						// Decodes the uploaded file again so the avatar shows the new cropped
						// picture.
						Bitmap b=BitmapFactory.decodeFile(path);
						avatar.setImageBitmap(b);
					}
					Toast.makeText(mContext, object.optString("msg"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				AlertUtil.hideProgressView(vpb, mActivity);
				if(responseString!=null){
					try {
						JSONObject object=new JSONObject(responseString);
						AlertUtil.showToast(mContext, object.optString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			}
			@Override
			public void onProgress(final int bytesWritten,final int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						try { 
							vpb.updateContent("正在上传("+(bytesWritten*100/totalSize)+"%)");
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				});
			}
		});
	
	}
}
