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

		recordFile = new File(getFilesDir(), "record_" + getIntent().getStringExtra("id") + ".amr");

		tvBack = (TextView) findViewById(R.id.tvBack);
		tvState = (TextView) findViewById(R.id.tvState);
		BtnRecord = (ImageTextButton) findViewById(R.id.BtnRecord);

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
				}
			}
		});

		// RECORD_AUDIO first, as the ranking list does.
		PermissionNewUtils.settingPermissionNew(this, 10, setPermissionHandler);
	}

	private void startRecord() {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			tvState.setText("正在录音，再按一次停止");
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			tvState.setText("录音失败");
		}
	}

	private void stopRecord() {
		recorder.stop();
		recorder.release();
		recorder = null;
		tvState.setText("录音已保存");
	}

	Handler setPermissionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Odd: granted (code + 1); even: not yet, the request was made.
			hasPermission = msg.what % 2 == 1;
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An interrupted request delivers empty arrays and changes nothing, as in the ranking list.
		if (grantResults.length == 0) return;
		hasPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (!hasPermission) {
			tvState.setText("录音权限未授权");
		}
	}
}
