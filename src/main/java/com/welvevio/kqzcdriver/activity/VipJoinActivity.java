/*
 * Runs the sign-up screen where a user picks one of five fetched member numbers, picks a fee of
 * 998 or 198, optionally enters a referrer number, and then joins. initData fetches the numbers
 * through generateNo, and the result lands in generateObserver, which fills memberNos and shows
 * them. Taps on rows, the switch button and the two fee labels all go through onClick, which
 * updates selectedIndex, hasSelectedNo and price. joinTeam sends the chosen number to the server,
 * and on success joinObserver opens WXPayEntryActivity. When that screen returns RESULT_OK, this
 * one finishes with RESULT_OK too. The activity also acts as a TextWatcher that inserts a "." into
 * the referrer field as the user types.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.RandomNoBean;
import com.welvevio.kqzcdriver.network.clientAndApi.Network;
import com.welvevio.kqzcdriver.utils.ErrorHandler;
import com.welvevio.kqzcdriver.wxapi.WXPayEntryActivity;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VipJoinActivity extends BaseActivity implements TextWatcher{
    @BindView(R.id.parentNo) EditText parentNo;
    @BindView(R.id.img1) ImageView img1;
    @BindView(R.id.no1) TextView no1;
    @BindView(R.id.no2) TextView no2;
    @BindView(R.id.img2) ImageView img2;
    @BindView(R.id.no3) TextView no3;
    @BindView(R.id.img3) ImageView img3;
    @BindView(R.id.no4) TextView no4;
    @BindView(R.id.img4) ImageView img4;
    @BindView(R.id.no5) TextView no5;
    @BindView(R.id.img5) ImageView img5;
    @BindView(R.id.switchNo) TextView switchNo;
    @BindView(R.id.money_998)TextView money998;
    @BindView(R.id.money_198) TextView money198;

    /**
     * Parallel arrays built in initViews. Index i holds the tick image and the number label of row
     * i + 1, and matches the indices that onClick passes to selectNo.
     */
    private ImageView[] noImages;
    private TextView[] noTexts;

    /**
     * Null until the first successful fetch, then always five entries. selectNo returns early
     * while it is null.
     */
    String[] memberNos ;
    /**
     * -1 means no row is chosen. It is kept in step with hasSelectedNo, which joinTeam checks
     * before it reads memberNos[selectedIndex].
     */
    int selectedIndex = -1;
    private boolean hasSelectedNo = false;
    /**
     * Either 998 or 198, set together with the selected state of the two fee labels, and sent to
     * the payment screen as a float.
     */
    private int price;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vipjoin;
    }

    @Override
    protected void initTitle() {
        setTitleText("成为会员");
        showBackButton();
    }

    @Override
    protected void initViews() {
        price = 998;
        money998.setSelected(true);
        money198.setSelected(false);
        noImages = new ImageView[]{img1, img2, img3, img4, img5};
        noTexts = new TextView[]{no1, no2, no3, no4, no5};
        // The activity watches its own referrer field; see beforeTextChanged and onTextChanged.
        parentNo.addTextChangedListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        generateNo();
    }

    @Override
    protected void reload() {

    }

    /**
     * Rows rl_no1 to rl_no5 map to indices 0 to 4. switchNo asks for a fresh set of numbers, and
     * the two fee labels act as a two-way toggle.
     */
    @OnClick({R.id.credit, R.id.rl_no1, R.id.rl_no2, R.id.rl_no3, R.id.rl_no4, R.id.rl_no5, R.id.switchNo,R.id.money_998,R.id.money_198}) public void onClick(View view){
        switch (view.getId()){
            case R.id.credit:
                joinTeam();
                break;
            case R.id.rl_no1:
                selectNo(0);
                break;
            case R.id.rl_no2:
                selectNo(1);
                break;
            case R.id.rl_no3:
                selectNo(2);
                break;
            case R.id.rl_no4:
                selectNo(3);
                break;
            case R.id.rl_no5:
                selectNo(4);
                break;
            case R.id.switchNo:
                generateNo();
                break;
            case R.id.money_998:
                price=998;
                money198.setSelected(false);
                money998.setSelected(true);
                break;
            case R.id.money_198:
                price=198;
                money198.setSelected(true);
                money998.setSelected(false);
                break;
            default:
                break;
        }
    }
    private void joinTeam() {
        String referrerNo = parentNo.getText().toString();
        //推荐人会员号可不填，填写时须以A或B开头
        if (!TextUtils.isEmpty(referrerNo) && !referrerNo.toUpperCase().startsWith("A") && !referrerNo.toUpperCase
                ().startsWith("B")) {
            // The referrer may be blank. Otherwise its first letter, upper-cased, must be A or B,
            // so "b12" passes and "C12" is rejected.
            showLongToast("请正确输入推荐人会员号");
        } else if (!hasSelectedNo) {
            showLongToast("请选择您的会员号");
        } else {
            showWaitDialog("正在加入团队...").setCancelable(false);
            // The referrer text is sent exactly as typed, including the "." the watcher inserted,
            // and may be empty.
            subscription = Network.userApi()
                    .joinTeam(memberNos[selectedIndex], referrerNo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(joinObserver);
        }
    }

    private void selectNo(int index) {
        if (memberNos == null) {
            return;
        }
        // Tapping the row that is already chosen clears the choice and unlocks the switch button.
        if (this.selectedIndex == index) { //点同一个取消
            noImages[index].setVisibility(View.GONE);
            this.selectedIndex = -1;
            hasSelectedNo = false;
            switchNo.setTextColor(Color.parseColor("#ffcd64"));
            switchNo.setEnabled(true);
        } else {
            // All five ticks are hidden first, so only the newly chosen row shows one.
            for (int i = 0; i < 5; i++) {
                noImages[i].setVisibility(View.GONE);
            }
            this.selectedIndex = index;
            noImages[selectedIndex].setVisibility(View.VISIBLE);
            hasSelectedNo = true;
            switchNo.setTextColor(Color.parseColor("#999999"));
            // The switch stays disabled while a row is chosen, because generateNo would replace
            // memberNos without resetting selectedIndex.
            switchNo.setEnabled(false);
        }
    }

    private void generateNo() { // 号自动生成
        showWaitDialog("正在生成会员编号...").setCancelable(false);
        subscription = Network.userApi()
                .getRandomMembers(5)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(generateObserver);
    }

    /**
     * Each label shows "Ax." followed by the number that came back. memberNos itself keeps the
     * bare number, and that bare number is what gets sent.
     */
    final void showNos() {
        for (int i = 0; i < 5; i++) {
            noTexts[i].setText("Ax." + memberNos[i]);
        }
    }

    private Observer<BaseBean<Void, RandomNoBean>> generateObserver = new Observer<BaseBean<Void, RandomNoBean>>() {
        @Override
        public void onCompleted() {
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(VipJoinActivity.this, VipJoinActivity.class.getSimpleName(), e, true);
        }

        @Override
        public void onNext(BaseBean<Void, RandomNoBean> amountBean) {
            // A code of 100 counts as success. The first five entries of datas are copied in
            // order; any other code goes to ErrorHandler.
            if (amountBean.code == 100) {
                memberNos = new String[5];
                for (int i = 0; i < 5; i++) {
                    memberNos[i] = amountBean.datas.get(i).no;
                }
                showNos();
            } else {
                ErrorHandler.handleActivityBeanError(VipJoinActivity.this, VipJoinActivity.class.getSimpleName(), amountBean);
            }
        }
    };

    private Observer<BaseBean> joinObserver = new Observer<BaseBean>() {

        @Override
        public void onCompleted() {
            hideWaitDialog();
        }

        @Override
        public void onError(Throwable e) {
            ErrorHandler.handleActivityError(VipJoinActivity.this, VipJoinActivity.class.getSimpleName(), e, true);
        }

        @Override
        public void onNext(BaseBean bean) {
            if (bean.code == 100) {
                // Payment starts only after the server accepts the join. The extras repeat the
                // chosen number, the fee and the referrer field's current text.
                Intent it = new Intent(VipJoinActivity.this, WXPayEntryActivity.class);
                it.putExtra("MONEY_NUM", (float) price);
                it.putExtra("MEMBERNO", memberNos[selectedIndex]);
                it.putExtra("REFERRER_NO", parentNo.getText().toString());
                it.putExtra("action", "Join");
                // The request code 1 is matched in onActivityResult.
                startActivityForResult(it, 1);
            } else {
                ErrorHandler.handleActivityBeanError(VipJoinActivity.this, VipJoinActivity.class.getSimpleName(), bean);
            }
        }

    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Saves the length before each edit so that onTextChanged can tell an insertion from a
        // deletion.
        lastLength=parentNo.length();

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int currentLength=parentNo.length();
        // Going from 4 characters to 3, for example "A1.5" to "A1.", the field is reset to its own
        // first three characters.
        if(currentLength<lastLength){
            if(lastLength==4&&currentLength==3) {
                parentNo.setText(s.subSequence(0,3));
            }
        }else if(currentLength>lastLength){
            // When the text grows to 2 characters, a dot is appended, so typing "A1" gives "A1.".
            // The nested change that append causes goes from 2 to 3 characters and matches neither
            // branch.
            if(currentLength==2){
                parentNo.append(".");
            }else if(parentNo.length()>=4){
                // When a change lengthens text that is already at least 4 characters and the last
                // character is ".", that dot is removed. For example, "A1.5." becomes "A1.5".
                if(parentNo.getText().toString().substring(parentNo.length()-1).equals(".")){
                    parentNo.getText().delete(parentNo.length()-1,parentNo.length());
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Length of the referrer field just before the latest change. It is written only in
     * beforeTextChanged.
     */
    private  int lastLength;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the payment screen, request code 1, closes this screen,
        // and it passes RESULT_OK back to its own caller.
        if(resultCode == RESULT_OK && requestCode==1){
            setResult(RESULT_OK);
            finish();
        }
    }


}
