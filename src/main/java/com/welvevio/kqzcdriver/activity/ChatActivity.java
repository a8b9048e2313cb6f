/*
 * Hosts a customer-service chat screen by placing a CustomChatFragment in R.id.container under the
 * tag "chatFragment" and passing it the launching intent's extras. The service IM number read from
 * those extras is the recipient of any text sent from here. On first creation, an optional
 * "im_msg" text in the nested "extra_bundle" is sent through ChatClient. A new intent that names a
 * different service number restarts the screen. The static instance field points at the live
 * activity while it exists.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.recorder.MediaManager;
import com.hyphenate.helpdesk.easeui.ui.ChatFragment;
import com.hyphenate.helpdesk.easeui.util.CommonUtils;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.fragments.CustomChatFragment;

public class ChatActivity extends BaseActivity {

    public static final String cacheName = "robt_cache";
    /**
     * Set in initViews and cleared in onDestroy only while it still refers to this object, so a
     * newer instance created before an older one is destroyed keeps its reference.
     */
    public static ChatActivity instance = null;
    private ChatFragment chatFragment;
    /**
     * Recipient of sent messages; stays null when the intent has no extras, and is compared
     * against new intents in onNewIntent.
     */
    String serviceImNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initViews() {
            instance = this;
            Bundle bundle = getIntent().getExtras();
            if(null != bundle) {
                serviceImNumber = bundle.getString("extra_service_im_number");
            }
            // Looking up the tag first reuses a fragment the FragmentManager restored after
            // recreation instead of adding a second copy; the intent text is sent only when a new
            // fragment is made, so recreation does not resend it.
            chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("chatFragment");
            if (chatFragment == null) {
                chatFragment = new CustomChatFragment();
                //传入参数
                chatFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment,"chatFragment").commit();
                sendImMessageFromIntent();
            }
    }

  /**
   * Nothing is sent when "extra_bundle" is missing or its "im_msg" is null or empty.
   */
  private void sendImMessageFromIntent(){
        Bundle extraBundle = getIntent().getBundleExtra("extra_bundle");
        if(null != extraBundle ){
        String imMsg = extraBundle.getString("im_msg");
        if (!TextUtils.isEmpty(imMsg)) {
       sendTextMessage(imMsg);
        }
        }
   }

    private void sendTextMessage(String text) {
        // Texts longer than 1500 characters only show a toast; for example 1501 characters is
        // refused while 1500 is sent.
        if (text != null && text.length() > 1500) {
            Toast.makeText(this, R.string.message_content_beyond_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        Message message = Message.createTxtSendMessage(text, serviceImNumber);
        ChatClient.getInstance().chatManager().sendMessage(message);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
        if (instance == this) {
            instance = null;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first so later getIntent calls see the new extras; a different service
        // number finishes this screen and starts the intent again, so a fresh instance builds its
        // fragment for the other number.
        setIntent(intent);
        String newServiceIMNumber = intent.getStringExtra("extra_service_im_number");
        if(!TextUtils.equals(serviceImNumber, newServiceIMNumber)) {
            finish();
            startActivity(intent);
        }else {
            super.onNewIntent(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first; when this is the only activity in its task, the main
        // screen is started so leaving the chat does not close the app.
        if(chatFragment != null){
            chatFragment.onBackPressed();
        }
        if(CommonUtils.isSingleActivity(this)){
            //跳转到app主页
            startActivity(new Intent(this,MainActivity.class));
        }
        super.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
