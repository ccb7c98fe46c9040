/*
 * Shows the user's system messages page by page in a pull-to-refresh list, with MessageID used as
 * the paging cursor. getForumMessage runs on a worker thread, sends the user's SysID and the
 * current MessageID, and posts the result to getMessagehandler. The success callback builds the
 * list when MessageID is "0" and appends otherwise, then stores the last row's SysID as the next
 * cursor. Pulling up loads the next page, pulling down does nothing, and after every success
 * callback ListViewRefresh ends the refresh animation.
 */
package ui.forum;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.commclass.AppConstants;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yanjiang.R;

import data.adapter.ForumMessageAdapter;
import data.entity.XmlForumMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息
 */
public class ForumMessageActivity extends BaseActivity {

	TextView tvBack;
	TextView tvShowNoData;
    PullToRefreshScrollView prsDataList;
    MyListView lvDatalist;

    HttpHandler getMessagehandler=null;
	ForumMessageAdapter messageAdapter;
	List<XmlForumMessage> dataList;
	/**
	 * "0" means no page has been loaded yet; after each page it holds the last received SysID.
	 */
	String MessageID="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_message);
		initView();
		initClick();
		initHandler();
   	    getForumMessage();
	}
	
	private void initView() {
		tvBack=(TextView) findViewById(R.id.tvBack);	
		tvShowNoData=(TextView) findViewById(R.id.tvShowNoData);
		prsDataList=(PullToRefreshScrollView) findViewById(R.id.prsDataList);
		lvDatalist=(MyListView) findViewById(R.id.lvDatalist);
	}
	
	private void initClick(){
	   tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	   
	   prsDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
		   @Override
		   public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			  //下拉刷新
		   }
		   
		   @Override
		   public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView){ 
   			  //加载数据
			   getForumMessage();
		   }
	    });
	  
	}
	
	private void initHandler() {
		getMessagehandler=new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object strResult, int resultType) {
				try {
					XmlForumMessage iteammode=new XmlForumMessage();
	             	// The text is turned back into bytes and parsed into XmlForumMessage rows,
	             	// with iteammode as the row template.
	             	List<XmlForumMessage> iteamList=XmlUtils.streamText2ModelList(new ByteArrayInputStream(strResult.toString().getBytes()),iteammode);
                	if(iteamList!=null){
                		// A "noData" marker row leaves the views and the cursor as they are; an
                		// empty list throws at get(0) and is only logged.
                		if(!iteamList.get(0).SysID.equals("noData")){ 
	                		tvShowNoData.setVisibility(View.GONE);
	                		lvDatalist.setVisibility(View.VISIBLE);
	                		// If the last row of the first page has SysID "21", the next pull-up
	                		// request sends MessageID "21".
	                		if(MessageID.equals("0")){
		                		dataList=iteamList;
		                		messageAdapter=new ForumMessageAdapter(ForumMessageActivity.this,dataList);
	                    		lvDatalist.setAdapter(messageAdapter);
	                    		MessageID=iteamList.get(iteamList.size()-1).SysID; 
	                		}else{
	                			if(iteamList.size()>0){
			                		 for(int i=0;i<iteamList.size();i++){
			                			 // New rows are added to the same list object the adapter
			                			 // holds, which is why notifyDataSetChanged is enough to
			                			 // show them.
			                			 dataList.add(iteamList.get(i));
			                		 }
			                		 messageAdapter.notifyDataSetChanged();
	                        		 MessageID=iteamList.get(iteamList.size()-1).SysID; 
	                        		 // The scroll is posted so that it runs after the list has
	                        		 // laid out the new rows, moving by the current scrollY plus
	                        		 // 100 dp.
	                        		 prsDataList.post(new Runnable() {
		                   	              @Override
		           	                      public void run() {
		           	                      // 此方法在ui线程运行 
		           	                    	 prsDataList.getRefreshableView().scrollBy(0, prsDataList.getScrollY()+CommFunClass.dip2px(ForumMessageActivity.this, 100));
		           	                      }
		           	                  });
	                			}
	                		}
             		   }
	                	
                	}
					 
				} catch (Exception e) {
					e.printStackTrace();
				}
                 
				// This sits outside the try block, so the pull indicator is stopped even when
				// parsing fails.
				new ListViewRefresh().execute();
			}

			@Override
			public void mHandlerFair(boolean iResult) {

			}
		});

	}
	
	private void getForumMessage() {
		  new Thread() {
			int result = -2;
			String strResult = null;
			public void run() {
				try {
					 if (NetworkUtils.getCacheNetState()) { 
						   BaseApplication baseApplication = BaseApplication.getInstance(); 
                           Map<String, String> parms=new HashMap<String, String>();
						   parms.put("UserID",baseApplication.GetBaseAppConfig().getSysID()); 
						   // The cursor is read on the worker thread at send time.
						   parms.put("MessageID",MessageID);
						   String xmlWhere=CommFunClass.getHttpRequestXML(parms);
					 	
						   String path = AppConstants.App_AppOprUrl+"Putong/getForumMessage/"+xmlWhere; 
						 
						   URL url = new URL(path); 
	                       HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					 	   conn.setRequestMethod("POST");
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
				 
				 // Sent for every outcome; obj is null unless the result code is 1.
				 Message handerMsg = getMessagehandler.obtainMessage();
				 handerMsg.what = result;
				 handerMsg.obj = strResult;
				 getMessagehandler.sendMessage(handerMsg);
			}
	 	}.start(); 
		
	}

	/**
	 * The background step is empty; the task only exists so that onRefreshComplete runs in
	 * onPostExecute on the UI thread.
	 */
	private class ListViewRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			prsDataList.onRefreshComplete();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

	}
}
