package ui.forum;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.commclass.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.yanjiang.R;

import java.io.File;

/**
 * 录音: one button starts and stops recording from the microphone into a file of the app named
 * after the id the screen was opened with.
 */
public class ForumRecordActivity extends BaseActivity {

	TextView tvBack, tvState;
	ImageTextButton BtnRecord;

	MediaRecorder recorder = null;
	File recordFile;
	/** Set once RECORD_AUDIO is known to be granted. */
	boolean hasPermission = false;

	public static void openRecord(Activity activity, String id) {
		Intent intent = new Intent(activity, ForumRecordActivity.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_record);

		String id = getIntent().getStringExtra("id");
		if (id == null) {
			id = "0";
		}
		recordFile = new File(getFilesDir(), "record_" + id + ".amr");

		tvBack = (TextView) findViewById(R.id.tvBack);
		tvState = (TextView) findViewById(R.id.tvState);
		BtnRecord = (ImageTextButton) findViewById(R.id.BtnRecord);

		tvState.setText(recordFile.exists() ? "录音已保存" : "未录音");

		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		BtnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder != null) {
					stopRecord();
				} else if (hasPermission) {
					startRecord();
				} else {
					// Asks again; the answer comes back through the handler or
					// onRequestPermissionsResult.
					tvState.setText("需要录音权限才能录音");
					PermissionNewUtils.settingPermissionNew(ForumRecordActivity.this, 10, setPermissionHandler);
				}
			}
		});

		// RECORD_AUDIO first, as the ranking list does.
		PermissionNewUtils.settingPermissionNew(this, 10, setPermissionHandler);
	}

	private void startRecord() {
		MediaRecorder mr = new MediaRecorder();
		try {
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mr.setOutputFile(recordFile.getAbsolutePath());
			mr.prepare();
			mr.start();
			recorder = mr;
			tvState.setText("正在录音，再按一次停止");
		} catch (Exception e) {
			e.printStackTrace();
			mr.release();
			tvState.setText("录音失败");
			CommFunClass.showShortToast(this, "无法开始录音");
		}
	}

	private void stopRecord() {
		MediaRecorder mr = recorder;
		recorder = null;
		try {
			mr.stop();
			tvState.setText("录音已保存");
		} catch (RuntimeException e) {
			// stop() right after start() has no audio to write; the file is not kept.
			e.printStackTrace();
			recordFile.delete();
			tvState.setText("录音太短，未保存");
		} finally {
			mr.release();
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen ends the recording and frees the microphone.
		if (recorder != null) {
			stopRecord();
		}
		super.onPause();
	}

	Handler setPermissionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Odd: granted (code + 1); even: not yet, the request was made.
			if (msg.what % 2 == 1) {
				hasPermission = true;
			} else {
				hasPermission = false;
				tvState.setText("正在申请录音权限");
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != 10) {
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			hasPermission = true;
			tvState.setText(recordFile.exists() ? "录音已保存" : "未录音");
		} else {
			hasPermission = false;
			tvState.setText("录音权限未授权：进入【我的】->【系统设置】->【权限设置】进行设置。");
		}
	}
}
