/*
 * Shows a ranked library list of one of two types, picked by two tab buttons. The list comes from
 * the local database when it holds more than twenty rows, and from the server otherwise. onCreate
 * first passes code 10 and setPermissionHandler to PermissionNewUtils, then binds views, wires
 * clicks, builds the HTTP handler and loads data. getServerLibraryList runs on a worker thread and
 * posts its result code and body to getLibraryListhandler, whose success callback fills the list
 * and hands every parsed row to the database. Permission outcomes are kept as HTML in
 * getShowPermission and shown in a notice panel.
 */
package ui.forum;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.commclass.AppConstants;
import app.commclass.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yanjiang.R;

import data.adapter.LibraryListAdapter;
import data.database.LibrarylistDBUtil;
import data.entity.XmlLibraryList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜单
 */
public class ForumLibrarylistActivity extends BaseActivity {

	TextView tvShort,tvLong,tvBack;
	ImageTextButton BtnSetting;
	TextView tvShowNoData;
	MyListView lvDatalist;
	LibraryListAdapter librarylistAdapter;
	List<XmlLibraryList> anchorList = new ArrayList<XmlLibraryList>();
	
	/**
	 * Receives the worker thread's Message, with what set to a result code and obj set to the
	 * response text; it must exist before any request starts.
	 */
	HttpHandler getLibraryListhandler=null;
	/**
	 * 1 while the tvShort tab is selected and 2 for tvLong; it is read by the worker thread as the
	 * LibraryType request parameter.
	 */
	int LibraryType=1;
	/**
	 * HTML notice text for the permission panel; an empty value makes updatePermissions hide the
	 * panel.
	 */
	String getShowPermission="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setPermissionHandler is a field initializer, so it is already built when this call runs
		// before super.onCreate.
		PermissionNewUtils.settingPermissionNew(this,10, setPermissionHandler);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_librarylist);
		initView();
		initClick();
		// initHandler must come before initData, because initData may start a request whose thread
		// posts to getLibraryListhandler.
		initHandler();
        initData();
	}
	
	private void initView(){
		tvShort=(TextView) findViewById(R.id.tvShort);
		tvLong=(TextView) findViewById(R.id.tvLong);
		tvBack=(TextView) findViewById(R.id.tvBack);
		BtnSetting=(ImageTextButton) findViewById(R.id.BtnSetting);
		tvShowNoData=(TextView) findViewById(R.id.tvShowNoData);
		lvDatalist=(MyListView) findViewById(R.id.lvDatalist);
	}
	
	private void initClick(){		
		 tvShort.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	// The type is set before the request so that the new thread reads it; the
			    	// selected tab gets the default background and white text, the other the
			    	// pressed background and blue text.
			    	LibraryType=1;
			    	 tvShort.setBackgroundResource(R.drawable.round_buton_left_default);
			    	 tvLong.setBackgroundResource(R.drawable.round_buton_right_pressed);
			    	 tvLong.setTextColor(Color.parseColor("#3faadc"));
			    	 tvShort.setTextColor(Color.parseColor("#ffffff"));
			    	 CommFunClass.ShowErrorInfo("tvShort");
			    	 getServerLibraryList();
			    }
			});
		 
		 tvLong.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	LibraryType=2;
			    	 tvShort.setBackgroundResource(R.drawable.round_buton_left_pressed);
			    	 tvLong.setBackgroundResource(R.drawable.round_buton_right_default);
			    	 tvLong.setTextColor(Color.parseColor("#ffffff"));
			    	 tvShort.setTextColor(Color.parseColor("#3faadc"));
			    	 CommFunClass.ShowErrorInfo("tvLong");
			    	 getServerLibraryList();
			    }
			});
		 
		 tvBack.setOnClickListener(new View.OnClickListener() {				
				 @Override
				public void onClick(View arg0) {
					finish();
				}
			});
		 
		 
		 BtnSetting.setOnClickListener(new View.OnClickListener() {
			   @Override
			public void onClick(View v) {	
				   // Opens the record screen with argument "0" and closes this list.
				   ForumRecordActivity.openRecord(ForumLibrarylistActivity.this, "0");
				    finish();
			}
		   });
		
	}
	
	private void initHandler(){
		 getLibraryListhandler=new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object strResult, int requestType) { 
				    try {
				  	    XmlLibraryList iteamMode=new XmlLibraryList();
				  	    // The response text is turned back into bytes and parsed into
				  	    // XmlLibraryList rows, with iteamMode as the template for each row.
				  	    List<XmlLibraryList> iteamList=XmlUtils.streamText2ModelList(new ByteArrayInputStream(strResult.toString().getBytes()), iteamMode);
				  	    if(iteamList!=null){
							 // A first row whose LibraryID is "noData" is the server's empty
							 // marker; an empty list throws at get(0), and the catch below only
							 // logs it, so the views keep their state.
							 if(iteamList.get(0).LibraryID.equals("noData")){
						 			tvShowNoData.setVisibility(View.VISIBLE);
						 			lvDatalist.setVisibility(View.GONE); 
				   	 		}else{  
				   	 			tvShowNoData.setVisibility(View.GONE);
					 			lvDatalist.setVisibility(View.VISIBLE); 
					 			librarylistAdapter=new LibraryListAdapter(ForumLibrarylistActivity.this, iteamList);
					 			lvDatalist.setAdapter(librarylistAdapter);
				   	 		}
							 
							 // Every parsed row, including a "noData" marker row, is passed to
							 // update, and initData reads these rows back on the next visit.
							 LibrarylistDBUtil dbUtil=LibrarylistDBUtil.getInstance(ForumLibrarylistActivity.this);
							 for(int i=0;i<iteamList.size();i++){
								 dbUtil.update(iteamList.get(i));
							 }
							 
				   	    }
				 	  } catch (Exception e) {
					      e.printStackTrace();
					  }
			}
			@Override
			public void mHandlerFair(boolean iResult) {
			
			}
		});
	}

	private void initData() {
 
        LibrarylistDBUtil librarylistDBUtil =LibrarylistDBUtil.getInstance(this);
        List<XmlLibraryList> list=librarylistDBUtil.getlist();
		if(list!=null){
			// The cache is used only above twenty rows: with 20 or fewer, all rows are deleted and
			// type 1 is fetched again; a null list does neither.
			if(list.size()>20){
				tvShowNoData.setVisibility(View.GONE);
				lvDatalist.setVisibility(View.VISIBLE);
     			librarylistAdapter=new LibraryListAdapter(ForumLibrarylistActivity.this, list);
	 			lvDatalist.setAdapter(librarylistAdapter);
			}else{
				 LibrarylistDBUtil.getInstance(this).deleteAll();
				 getServerLibraryList();
			} 
            
		}
	}
	
	
	private void getServerLibraryList() {
		
		  new Thread() {
			// Result codes: -2 initial, 1 for HTTP 200 with the body read, -4 for any other
			// status, -1 when the cached network state is off, and -3 when an exception is thrown.
			int	result = -2;
			String strResult = null;
			
			public void run() {
				try {
					 if (NetworkUtils.getCacheNetState()){
						    Map<String, String> parms=new HashMap<String, String>();
						    parms.put("LibraryType",LibraryType+""); 
					 	
						    String xmlWhere=CommFunClass.getHttpRequestXML(parms);
							// The parameters are encoded into the URL path by getHttpRequestXML,
							// so the POST carries no body.
							String path = AppConstants.App_AppOprUrl+"Putong/getLibraryList/"+xmlWhere; 
							URL url = new URL(path); 
	                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					 	    conn.setRequestMethod("POST");
						    // Only a 5000 ms read timeout is set; no connect timeout is set here.
						    conn.setReadTimeout(5000);
						    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								InputStream inStream = conn.getInputStream();
								result = 1;
								strResult=CommFunClass.getUTF8String(inStream);
							 }else{
								result = -4;
							 }  
				     }else{
				    	 result = -1;
				     }
				 } catch (Exception e) {
					  e.printStackTrace();
					  result = -3;
				 }
				 
				 // The message is sent whatever the outcome, and obj stays null unless the result
				 // is 1.
				 Message handerMsg = getLibraryListhandler.obtainMessage();
				 handerMsg.what = result;
				 handerMsg.obj = strResult;
				 getLibraryListhandler.sendMessage(handerMsg);
				
			}
	 	}.start();  
		
	}

    /**
     * Codes are odd when chosen and even when not: 11 means chosen and becomes 10, while 10
     * unchosen shows the recording notice in the panel at once.
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
             Boolean ispermission=false;

            //根据传回来的code判断：偶数为未选择，奇数为已经选择
            int what = msg.what;
            if(what%2==0){
            	ispermission=false;
            }else{   //已经选择
            	ispermission=true;
            	 what = msg.what-1;
            }
             
            if(!ispermission){
            	// Any other even code keeps the earlier notice text, which is then shown again.
            	if(what==10){
            	   getShowPermission="<strong>获取录音权限说明</strong>：朗诵口才学习，需要使用麦克风录音权限。";	
            	} 
                 
                LinearLayout layoutPermission=(LinearLayout) findViewById(R.id.layoutPermission);
      			TextView tvShowMsg=(TextView) findViewById(R.id.tvShowMsg);	
      			
      			layoutPermission.setVisibility(View.VISIBLE);
      			tvShowMsg.setText(Html.fromHtml(getShowPermission));

           }

        }
    };
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An interrupted request delivers empty arrays and changes nothing; otherwise only the
		// first permission and result are read.
		if (grantResults.length == 0) return;
		String permission=permissions[0];
	   // A grant clears the text, so the panel is hidden once updatePermissions runs.
	   if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			getShowPermission="";
	   }else{
			// Denial of any other permission leaves the text unchanged.
			if(permission.equals(Manifest.permission.RECORD_AUDIO)){
				 getShowPermission="<strong>录音权限未授权</strong>:"
							+"进入【我的】->【系统设置】->【权限设置】进行设置。" ;
			}			
	   }
	   Handler handler=new Handler();
	   // The new Handler is bound to the looper of the calling thread, and the panel refresh runs
	   // 1000 ms later.
	   handler.postDelayed(updatePermissions, 1000);
	} 
	
	 Runnable updatePermissions = new Runnable() {

			@Override
			public void run() {
					LinearLayout layoutPermission=(LinearLayout) findViewById(R.id.layoutPermission);
					TextView tvShowMsg=(TextView) findViewById(R.id.tvShowMsg);
					// Shows or hides the panel depending only on whether getShowPermission is
					// empty.
					if(CommFunClass.IsEmpty(getShowPermission)){
						layoutPermission.setVisibility(View.GONE);
					}else{
						 layoutPermission.setVisibility(View.VISIBLE);
					 	 tvShowMsg.setText(Html.fromHtml(getShowPermission));
					 	
					}
				 
			}
		 
	 };
	
}
