/*
 * Screen for entering how many points to award, capped by the PrizeSum passed in. openForumPrize
 * starts it for a result with PrizeSum and Position. On confirm the entry is checked, and the raw
 * text is returned with the same Position before the screen closes.
 */
package ui.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.yanjiang.R;

/**
 * 打赏界面
 */
public class ForumPrizeActivity extends BaseActivity{
	Button btnClose,btnEnter;
	EditText edtContext;
	int prizeSum;
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_prize);
		initView();
		initClick(); 
		initData();
	}
	
	private void initView(){
		btnClose=(Button) findViewById(R.id.btnClose);
		btnEnter=(Button) findViewById(R.id.btnEnter);
		edtContext=(EditText) findViewById(R.id.edtContext);
	}
	
	private void initClick(){
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With prizeSum 50, "80" shows the over-limit toast, "" or "abc" becomes 0 and
				// shows the zero toast, and "30" is returned.
				int getPrizeValue;
				try {
					getPrizeValue=Integer.parseInt(edtContext.getText().toString());
				} catch (NumberFormatException e) {
					// 空或非数字输入按零处理
					getPrizeValue=0;
				}
				if(getPrizeValue>prizeSum){
					CommFunClass.showShortToast("打赏积分不能超过:"+prizeSum);
				}else if(getPrizeValue==0){
					CommFunClass.showShortToast("打赏积分不能为零");
				}else{
					Intent intent = new Intent();
					intent.putExtra("Position",position); 
					// The unparsed text is returned, and Position just echoes the caller's value
					// so it can match the result to its item.
					intent.putExtra("SetValue",edtContext.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
		});
	}
	
	private void initData(){
		// A missing extra defaults to 0, and then any positive entry is over the limit.
		prizeSum=getIntent().getIntExtra("PrizeSum", 0);
		position=getIntent().getIntExtra("Position", 0);
		edtContext.setHint("最多打赏: "+prizeSum+" 积分");
		
	}
	
	/**
	 * 跳转
	 * @param activity
	 * @param position
	 */
	public static void openForumPrize(Activity activity,int position, int prizeSum,int requestCode) {
		Intent intent = new Intent(activity, ForumPrizeActivity.class);
		intent.putExtra("PrizeSum", prizeSum);
		intent.putExtra("Position", position);
		// The caller receives the result in onActivityResult under this requestCode.
		activity.startActivityForResult(intent, requestCode);
	}
}
