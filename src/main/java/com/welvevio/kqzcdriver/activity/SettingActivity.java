/*
 * Settings screen for the driver app: it shows the version name, shows the quit button only to a
 * logged-in user, and routes each bound click to a sub-screen, a web page, logout or an update
 * check. Logout calls the sign-out API on an IO thread; on a response code of 100 it logs out of
 * the chat client, sends a local logout broadcast and finishes. The update check takes the first
 * server entry with tag 2, compares its version code with the installed one and, once the user
 * agrees, downloads the APK with OkHttp. The download thread reports start, progress, completion
 * and failure to MyHandler as message codes 1 to 4, which drive a progress dialog and then the
 * installer.
 */
package com.welvevio.kqzcdriver.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.hyphenate.chat.ChatClient;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.bean.APPUpdateBean;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.manage.AppCacheManager;
import com.welvevio.kqzcdriver.manage.CacheManager;
import com.welvevio.kqzcdriver.manage.UserManager;
import com.welvevio.kqzcdriver.network.clientAndApi.HttpClientAndFactory;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.utils.FolderManager;
import com.welvevio.kqzcdriver.utils.StringUtils;
import com.welvevio.kqzcdriver.utils.TDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseActivity {

	@BindView(value = R.id.buttonQuit)
	Button buttonQuit;
	@BindView(value = R.id.versionName)
	TextView versionName;
	@BindView(value = R.id.debugSetting)
	View debugSetting;

	/**
	 * Serializes the chosen update into the cache under "updateJson".
	 */
	private Gson gson = new Gson();
	/**
	 * Assigned only in reload(); handleLogoutResult needs reload() to have run before a successful
	 * logout reaches sendBroadcast.
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Created on message 1 and cleared on message 3 or 4, always on the main thread through
	 * MyHandler.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Replaced on each downloadApk call; the OkHttp callback reads this field when it fires, so it
	 * posts to whichever handler is stored at that moment.
	 */
	private MyHandler handler;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_more_list;
	}

	@Override
	protected void initTitle() {
		showBackButton();
		setTitleText("设置");
	}

	@Override
	protected void initViews() {
		// The quit button is shown only when a user is logged in.
		if (UserManager.getInstance().isLoggedIn()) {
			buttonQuit.setVisibility(View.VISIBLE);
		} else {
			buttonQuit.setVisibility(View.GONE);
		}

		versionName.setText("当前版本:V" + TDevice.getVersionName());
		// The debug entry is hidden whatever the state, so its click case can only fire if the
		// view is made visible elsewhere.
		debugSetting.setVisibility(View.GONE);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void reload() {
		// The broadcast manager is obtained here, not in initViews or initData.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@OnClick({R.id.buttonQuit, R.id.checkAcceptOrderRl, R.id.acceptOrderRl, R.id.layoutUseRule, R.id.layoutFeedback, R.id.layoutAppeal, R.id.layoutSoftVer, R.id.layoutAbout, R.id.debugSetting})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonQuit:
				logout();
				break;
			case R.id.checkAcceptOrderRl:
				startActivity(new Intent(SettingActivity.this, CheckAcceptOrderActivity.class));

				break;
			case R.id.acceptOrderRl:
				startActivity(new Intent(SettingActivity.this, AcceptOrderActivity.class));

				break;
			case R.id.layoutUseRule:
				// getGlobalData(true) is only a null guard and getGlobalData(false) supplies the
				// page URL; if the guard returns null, the tap does nothing.
				if (AppCacheManager.getInstance().getGlobalData(true) != null) {
					startActivity(new Intent(SettingActivity.this, HtmlActivity.class).putExtra("url", AppCacheManager.getInstance().
							getGlobalData(false).use_page));
				}
				break;
			case R.id.layoutSoftVer:
				checkUpdate();
				break;
			case R.id.layoutAbout:
				if (AppCacheManager.getInstance().getGlobalData(true) != null) {
					startActivity(new Intent(SettingActivity.this, HtmlActivity.class).putExtra("url", AppCacheManager.getInstance().
							getGlobalData(false).about_page));
				}
				break;
			case R.id.debugSetting:
				startActivity(new Intent(SettingActivity.this, DebugActivity.class));

				break;
		}
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// While the driver is marked online, only a toast is shown and no sign-out request is
		// sent.
		if (MyApplication.driverOnline) {
			showLongToast("您现正在出车状态，请先收车再退出");
		} else {
			// The wait dialog cannot be cancelled, so the user cannot dismiss it while sign-out
			// runs; onCompleted hides it.
			showWaitDialog("正在退出...").setCancelable(false);
			subscription = Network.userApi().signOut(UserManager.getInstance()
					.getUid())
					.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(logoutObserver);
		}
	}

	/**
	 * Receives the sign-out response on the main thread: onNext handles the body and onCompleted
	 * closes the wait dialog.
	 */
	private Observer<BaseBean> logoutObserver = new Observer<BaseBean>() {

		@Override
		public void onNext(BaseBean bean) {
			handleLogoutResult(bean);
		}

		@Override
		public void onCompleted() {
			hideWaitDialog();
		}

		@Override
		public void onError(Throwable e) {
			// Passes true as the last flag, whereas the update check passes false.
			ErrorHandler.handleActivityError(SettingActivity.this,
					SettingActivity.class.getSimpleName(), e, true);
		}

        public void handleLogoutResult(BaseBean bean) {
            // 100 counts as success; any other code goes to ErrorHandler together with the bean.
            if (bean.code == 100) {
                // Chat logout runs only if a chat session existed, and its callbacks are empty, so
                // the activity finishes without waiting for the result.
                if (ChatClient.getInstance().isLoggedInBefore()) {
                    ChatClient.getInstance().logout(true, new com.hyphenate.helpdesk.callback.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(int i, String s) {

                        }

                        @Override
                        public void onProgress(int i, String s) {

                        }
                    });
                }
                // RESULT_OK tells the caller that logout happened, and the local broadcast lets
                // receivers registered for this action react.
                setResult(RESULT_OK);
                localBroadcastManager.sendBroadcast(new Intent(
                        "COM.KEQIONGZCdriver.KQZC.KQZC_LOGOUT"));
                finish();
            } else {
                ErrorHandler.handleActivityBeanError(SettingActivity.this,
                        SettingActivity.class.getSimpleName(), bean);
            }
        }
    };

	/**
	 * 检测更新
	 */
	private void checkUpdate() {
		// The wait dialog is hidden in handleUpdateList and again in onCompleted.
		showWaitDialog("正在检查最新版本...");
		Network.generalApi().getAppVersions(AppCacheManager.getInstance().getServerTime())
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(updateObserver);
	}

	/**
	 * 显示更新对话框
	 */
	private void showUpdateDialog(final APPUpdateBean update) {
		final AlertDialog.Builder dialog;
		// The update is cached as JSON before the URL is checked, so an entry with an empty URL is
		// stored as well.
		CacheManager.getInstance().putString("updateJson", gson.toJson(update));
		if (TextUtils.isEmpty(update.url)) {
			showShortToast("下载地址错误");
		} else {
			// Forced updates use a single-button message dialog and optional ones a confirm/cancel
			// dialog; both are non-cancelable, and the listener passed to either starts
			// downloadApk.
			if (update.force) {
				//强制更新
				dialog = DialogHelp.createMessageDialog(SettingActivity.this,
						update.desc, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								downloadApk(update.url);
							}
						});
				dialog.setCancelable(false);
				dialog.show();
			} else {
				dialog = DialogHelp.createConfirmCancelDialog(
						SettingActivity.this, update.desc,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								downloadApk(update.url);
							}
						});
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	}

	private Observer<List<APPUpdateBean>> updateObserver = new Observer<List<APPUpdateBean>>() {

		@Override
		public void onNext(List<APPUpdateBean> updateBeanList) {
			handleUpdateList(updateBeanList);
		}

		@Override
		public void onCompleted() {
			hideWaitDialog();
		}

		@Override
		public void onError(Throwable e) {
			ErrorHandler.handleActivityError(SettingActivity.this,
					SettingActivity.class.getSimpleName(), e, false);
		}

		// Hides the wait dialog first so that the update dialog or toast shown next is not covered
		// by it.
		public void handleUpdateList(final List<APPUpdateBean> updateList) {
			hideWaitDialog();
			for (APPUpdateBean update : updateList) {
				// Only the first entry with tag 2 is checked, because the break stops the loop.
				// Example: installed version code 15 and entry ver 16 shows the dialog; ver 15
				// shows the up-to-date toast. An empty list, or one with no tag-2 entry, shows
				// nothing.
				if (update.tag == 2) {
					if (update.ver > TDevice.getVersionCode()) {
						showUpdateDialog(update);
					} else {
						showShortToast("已是最新版本");
					}
					break;
				}
			}
		}
	};


	private void downloadApk(String url) {
		// Created on the main thread during the dialog click, so its messages are handled on the
		// main looper.
		handler = new MyHandler(this);
		final String fileName = StringUtils.getFileName(url);
		// If no file name can be taken from the URL, nothing happens and the user gets no message.
		if (!fileName.isEmpty()) {
			// Message 1 opens the progress dialog before the request is enqueued.
			handler.sendEmptyMessage(1);
			Request request = new Request.Builder()
					.url(url)
					.build();

			// enqueue calls back on an OkHttp worker thread, so all UI work is passed to the
			// handler instead of being done here.
			HttpClientAndFactory.getInstance().getPlainClient().newCall(request)
					.enqueue(new okhttp3.Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							handler.sendEmptyMessage(4);
						}

						@Override
						public void onResponse(Call call, Response response) {
							// A response outside the 2xx range closes the body and reports failure
							// with message 4.
							if (!response.isSuccessful()) {
								response.body().close();
								handler.sendEmptyMessage(4);
								return;
							}
							InputStream is = null;
							byte[] buf = new byte[2048];
							FileOutputStream fos = null;
							long total;
							boolean downloaded = false;
							try {
								is = response.body().byteStream();
								total = response.body().contentLength();
								File file = new File(FolderManager.getDownloadFolder(),
										fileName);
								fos = new FileOutputStream(file);
								long sum = 0;
								int len;
								// Copies in 2048-byte chunks and sends a percentage after every
								// chunk. Example: total 1,000,000 and sum 250,000 give 0.25 × 100
								// = 25.
								while ((len = is.read(buf)) != -1) {
									fos.write(buf, 0, len);
									sum += len;
									Message message = handler.obtainMessage();
									message.what = 2;
									message.obj = (int) (sum * 1.0f / total * 100);
									handler.sendMessage(message);
								}
								fos.flush();
								downloaded = true;
							} catch (Exception e) {
								handler.sendEmptyMessage(4);
							} finally {
								// Both streams are closed whether or not copying succeeded; a
								// close error also sends message 4, so one failed download can
								// send message 4 twice.
								try {
									if (is != null) {
										is.close();
									}
									if (fos != null) {
										fos.close();
										// only a complete download is handed over for installation
										if (downloaded) {
											Message message = handler.obtainMessage();
											message.what = 3;
											message.obj = fileName;
											handler.sendMessage(message);
										}
									}
								} catch (IOException e) {
									handler.sendEmptyMessage(4);
								}
							}
						}
					});
		}
	}

	/**
	 * Maps message codes to UI steps: 1 opens the progress dialog, 2 sets the percentage, 3
	 * dismisses the dialog and installs, 4 dismisses it and shows a failure toast.
	 */
	private class MyHandler extends Handler {
		private WeakReference<SettingActivity> activityReference;

		public MyHandler(SettingActivity activity) {
			activityReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are ignored.
			SettingActivity activity = activityReference.get();
			if (activity != null) {
				switch (msg.what) {
					case 1:
						progressDialog = new ProgressDialog(activity);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setMessage("正在更新...");
						progressDialog.setMax(100);
						progressDialog.setProgress(0);
						progressDialog.setCancelable(false);
						progressDialog.show();
						break;
					case 2:
						// obj is the Integer percentage from the download loop, matching the
						// dialog maximum of 100.
						progressDialog.setProgress((Integer) msg.obj);
						break;
					case 3:
						progressDialog.dismiss();
						progressDialog = null;
						String fileName1 = (String) msg.obj;
						File fileName = new File(FolderManager.getDownloadFolder(),
								fileName1);
						fileName.length();
						// The file is rebuilt from the download folder and the name carried in
						// obj, and installation starts only if that file exists.
						if (fileName.exists()) {//判断文件是否存在
							TDevice.installApk(activity, fileName);
						}
						break;
					case 4:
						// The null and isShowing check lets a second failure message, or one that
						// arrives after the dialog is gone, just show the toast.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						showShortToast("文件下载失败");
						break;
				}
			}
			super.handleMessage(msg);
		}
	}
}
