/*
 * Binds the stage's five navigation buttons to itself and turns their clicks into screen launches,
 * using request codes that MainActivity matches when each screen returns. It also writes an Idle's
 * name and money into the gauge views and passes the ending request back to the activity. The
 * activity is held only through a WeakReference. refreshIdleData and onClick resolve it first and
 * do nothing once it is gone.
 */
package jp.lorvavo.nagisa.android.otaku.ui.stage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.lorvavo.nagisa.android.otaku.R;
import jp.lorvavo.nagisa.android.otaku.model.Idle;
import jp.lorvavo.nagisa.android.otaku.ui.akihabara.AkihabaraActivity;
import jp.lorvavo.nagisa.android.otaku.ui.album.AlbumActivity;
import jp.lorvavo.nagisa.android.otaku.ui.pr.AdvertiseActivity;
import jp.lorvavo.nagisa.android.otaku.ui.settings.SettingActivity;
import jp.lorvavo.nagisa.android.otaku.view.AutoScaleTextView;

/**
 * 第１ステージ画面、Activityのロジック部分を担う
 * 
 */
public class MainActivityLogic implements View.OnClickListener {

    private WeakReference<MainActivity> reference;
    
    // action
    static final int REQUEST_AKIHABARA = 0x201;
    /**
     * With these values, MainActivity's bit tests for share results fail. Each must also stay
     * distinct from 256, the ending's request code.
     */
    static final int REQUEST_ALBUM = 0x202;
    static final int REQUEST_SETTING = 0x203;  
    

    /**
     * 第１ステージのデータアクセスロジックを担う
     * 
     * @param activity
     */
    public MainActivityLogic(MainActivity activity) {
        reference = new WeakReference<MainActivity>(activity);
        // Each of the five ids must resolve to a Button in the activity's current layout, because
        // the loop sets listeners with no null check.
        Button[] actions = new Button[5];
        actions[0] = (Button) activity.findViewById(R.id.main_nav_akihabara);
        actions[1] = (Button) activity.findViewById(R.id.main_nav_album);
        actions[2] = (Button) activity.findViewById(R.id.main_nav_pr);
        actions[3] = (Button) activity.findViewById(R.id.main_nav_setting);
        actions[4] = (Button) activity.findViewById(R.id.gamefeat);
        for (Button b : actions) {
            b.setOnClickListener(this);
        }
    }

    /**
     * アイドルの状態を更新する
     * 
     * @param idle
     */
    public void refreshIdleData(Idle idle) {
        MainActivity activity = reference.get();
        if (activity != null) {
            AutoScaleTextView name = (AutoScaleTextView) activity.findViewById(R.id.main_idle_name);
            TextView gageText = (TextView) activity.findViewById(R.id.main_idle_gage_text);
            ProgressBar gage = (ProgressBar) activity.findViewById(R.id.main_idle_gage);
            name.setText(idle.getNameId());
            // The gauge maximum is an integer resource chosen by the Idle. For example, a resource
            // of 1000 with current money 250 formats the text from 250 and 1000 and fills the bar
            // one quarter.
            int max = activity.getResources().getInteger(idle.getMoneyId());
            gageText.setText(activity.getString(R.string.main_gage, idle.getCurrentMoney(), max));
            gage.setMax(max);
            gage.setProgress(idle.getCurrentMoney());
            name.requestLayout();
            name.invalidate();
            gageText.requestLayout();
            gageText.invalidate();
            gage.requestLayout();
            gage.invalidate();

        }
    }



    @Override
    public void onClick(View v) {
        // isShinka is switched on and off by MainActivity's handler on the start and end messages,
        // so clicks between those two messages are dropped.
        MainActivity activity = reference.get();

        // 環境が不正の場合、また進化中である場合は、移動しない
        if (activity == null || activity.isShinka()) {
            return;
        }

        Class<?> cls = null;
        // request_code stays 0 for the PR screen, which no branch in MainActivity.onActivityResult
        // handles.
        int request_code = 0;
        switch (v.getId()) {
        case R.id.main_nav_akihabara:
            cls = AkihabaraActivity.class;
            request_code = REQUEST_AKIHABARA;
            break;
        case R.id.main_nav_album:
            cls = AlbumActivity.class;
            request_code = REQUEST_ALBUM;
            break;
        case R.id.main_nav_pr:
            cls = AdvertiseActivity.class;
            break;
        case R.id.main_nav_setting:
            cls = SettingActivity.class;
            request_code = REQUEST_SETTING;
            break;
        case R.id.gamefeat:
            // This branch leaves cls null, so no intent is started after the switch.
            GameFeatAppController.show(activity);
            break;
        }
        if (cls != null) {
            Intent intent = new Intent(activity, cls);
            activity.startActivityForResult(intent, request_code);
        }

    }

    public void showEnding() {
        MainActivity activity = reference.get();
        // The ending is launched first and this activity is finished afterwards. The launch also
        // sets the isEnding flag that MainActivity.onPause uses for the fade transition.
        activity.showEnding();
        activity.finish();
    }

    public void showShinkaShareDialog() {
    }
}
