/*
 * Logs a user in. The login button checks the two fields, and login sends them on a worker thread,
 * which posts a result code to loginhandler on the main thread. On a "true" reply the handler
 * stores SysID and the member flag, broadcasts the login and closes the screen; other replies and
 * failures only show a toast. initHandler must run before any click, since the worker thread reads
 * loginhandler.
 */
package com.zaldevel.yanjiang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.commclass.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Login by user name and password through the server's Main/Login. Success stores SysID and the
 * member flag and sends the "android.intent.action.AppLogin" broadcast the tab fragments listen for.
 */
public class LoginActivity extends BaseActivity {
	TextView tvBack;
	EditText edtUserName, edtPassword;
	Button btnLogin;

	/**
	 * Created in initHandler; the worker thread in login posts its result through it.
	 */
	private HttpHandler loginhandler = null;

	/** Reply of Main/Login: Return "true" with SysID and IfMember ("1" member), or "false". */
	public static class XmlLoginReturn {
		public String Return;
		public String SysID;
		public String IfMember;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initView();
		initHandler();
		initClick();
	}

	private void initView() {
		tvBack = (TextView) findViewById(R.id.tvBack);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
	}

	private void initClick() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the user name is trimmed; the password is sent exactly as typed.
				String userName = edtUserName.getText().toString().trim();
				String password = edtPassword.getText().toString();
				if (CommFunClass.IsEmpty(userName)) {
					CommFunClass.showShortToast(LoginActivity.this, "请输入用户名");
				} else if (CommFunClass.IsEmpty(password)) {
					CommFunClass.showShortToast(LoginActivity.this, "请输入密码");
				} else {
					login(userName, password);
				}
			}
		});
	}

	private void initHandler() {
		loginhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object oText, int handlerID) {
				try {
					XmlLoginReturn model = new XmlLoginReturn();
					XmlUtils.streamText2Model(new ByteArrayInputStream(oText.toString().getBytes("UTF-8")), model);
					// Any Return other than "true", including a missing element, counts as wrong
					// credentials.
					if ("true".equals(model.Return)) {
						BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
						config.setSysID(model.SysID);
						// Only "1" marks a member; any other or missing IfMember stores false.
						config.setMember("1".equals(model.IfMember));

						// The config is written before the broadcast, so receivers that read it
						// see the new login.
						sendBroadcast(new Intent("android.intent.action.AppLogin"));
						CommFunClass.showShortToast(LoginActivity.this, "登录成功");
						finish();
					} else {
						CommFunClass.showShortToast(LoginActivity.this, "用户名或密码错误");
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommFunClass.showShortToast(LoginActivity.this, "登录失败，请稍后再试");
				}
			}

			@Override
			public void mHandlerFair(boolean isOpr) {
				CommFunClass.showShortToast(LoginActivity.this, "网络连接异常，请确认你的网络可正常使用");
			}
		});
	}

	/**
	 * Sends Main/Login on a worker thread. Result codes as in the other requests: 1 a 200 reply with
	 * the body in obj, -4 another status, -1 no network, -3 an exception.
	 */
	private void login(final String userName, final String password) {
		new Thread() {
			public void run() {
				Message msg = loginhandler.obtainMessage();
				// Stays -3 when an exception escapes before another code is set, for example a
				// failed connection or read.
				int msgwhat = -3;
				String strReturn = null;

				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("UserName", userName);
						map.put("Password", password);

						// The parameters go into the URL path as one encoded XML segment: UserName
						// a and Password b give Main/Login/ followed by the encoded
						// <root>...</root>, with HashMap order deciding which element comes first.
						String pathUrl = AppConstants.App_AppComUrl + "Main/Login/" + CommFunClass.getHttpRequestXML(map);
						URL url = new URL(pathUrl);

						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod("POST");
						connection.setReadTimeout(5000);
						// getResponseCode sends the request; any status but 200 becomes -4 and the
						// body is not read.
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							strReturn = CommFunClass.getUTF8String(connection.getInputStream());
							msgwhat = 1;
						} else {
							msgwhat = -4;
						}
					} else {
						msgwhat = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// strReturn is null for every code but 1, so only the success path reads obj.
				msg.what = msgwhat;
				msg.obj = strReturn;
				loginhandler.sendMessage(msg);
			}
		}.start();
	}
}
