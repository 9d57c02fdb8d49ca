/*
 * Hosts the game's main stage: it sets up a full-screen layout, shows an ad whose tag depends on
 * whether this is the first launch, and builds a MainSurfaceLogic and a MainActivityLogic around
 * the SurfaceView. The surface logic is given the handler, and the handler turns incoming messages
 * into a gauge refresh, the ending, a delayed share dialog, or a change to isShinka, which
 * MainActivityLogic reads to block navigation. Results from other screens come back through
 * onActivityResult and are told apart by request code: the ending code rebuilds the game, share
 * results close the dialog, and navigation codes show a return ad.
 */
package jp.lorvavo.nagisa.android.otaku.ui.stage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import jp.lorvavo.nagisa.ad.NagisaAd;
import jp.lorvavo.nagisa.android.otaku.R;
import jp.lorvavo.nagisa.android.otaku.model.Idle;
import jp.lorvavo.nagisa.android.otaku.model.SiteIdle;
import jp.lorvavo.nagisa.android.otaku.ui.common.BaseFragmentActivity;
import jp.lorvavo.nagisa.android.otaku.ui.story.EndingActivity;
import jp.lorvavo.nagisa.android.otaku.util.common.SharedPreferencesCompat;
import jp.lorvavo.nagisa.android.otaku.util.share.ShinkaShareMenuDialogFragment;

public class MainActivity extends BaseFragmentActivity {

	private static final String TAG = "MainActivity";

    /**
     * These are the msg.what values handled by the handler's switch; any other value goes to the
     * default branch.
     */
    public static final int MESSAGE_IDLE_INFO_REFRESH = 1;
    public static final int MESSAGE_SHOW_ENDING = 2;
    /**
     * 進化後のシェアダイアログ表示
     */
    protected static final int MESSAGE_SHOW_SHINKAGO_DIALOG = 3;
    /**
     * 進化開始
     */
    public static final int MESSAGE_IDOL_START_SHINKA = 4;
    /**
     * 進化終了
     */
    public static final int MESSAGE_IDOL_END_SHINKA = 5;
    
    private MainActivityLogic activityLogic;

    private SurfaceView mainView;

    private SiteIdle siteIdol;

    /**
     * 進化中か
     */
    private boolean isShinka = false;

    private MainSurfaceLogic logic;

    private boolean isEnding;

    /**
     * The handler is created while the activity is being built, so handleMessage runs on that
     * thread and can touch views. It is passed to MainSurfaceLogic in initGame and is also used to
     * delay the share dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_IDLE_INFO_REFRESH:
                    // msg.obj must hold an Idle for this message, or the cast fails.
                    activityLogic.refreshIdleData((Idle) msg.obj);
                    break;

                case MESSAGE_SHOW_ENDING:
                    activityLogic.showEnding();
                    break;
                    
                case MESSAGE_SHOW_SHINKAGO_DIALOG:
                    showShareMenuDialog();
                    break;
                
                case MESSAGE_IDOL_START_SHINKA:
                    isShinka = true;
                    break;
                
                case MESSAGE_IDOL_END_SHINKA:
                    isShinka = false;
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // 広告のセットアップ
        NagisaAd.initAd(this, null, getString(R.string.nagisa_ad_slug));

        // 広告を読み込む
        SharedPreferences sp = SharedPreferencesCompat.getSharedPreferences(this, "nagisa_49th_girl", Context.MODE_PRIVATE);
        // The flag defaults to true when the key is absent, so only the very first launch gets the
        // first-time tag. commit writes false synchronously, before any later launch reads it.
        boolean isFirstBoot = sp.getBoolean("is_first_boot", true);
        if (isFirstBoot) {
            NagisaAd.loadAndShowAd(this, NagisaAd.ACTION_TAGS_LAUNCH_FIRST_TIME);
            sp.edit().putBoolean("is_first_boot", false).commit();
        } else {
            NagisaAd.loadAndShowAd(this, NagisaAd.ACTION_TAGS_LAUNCH_MORE_THAN_ONCE);
        }

        mainView = (SurfaceView) findViewById(R.id.main_surface);
        // mainView must be assigned before this call, since initGame passes it to
        // MainSurfaceLogic.
        initGame();
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch goes to both the idol hit test and the removal at the same
                // coordinates. Returning false leaves the event unconsumed.
                logic.onTouchIdol(event.getX(), event.getY());
                logic.removeOtaku(event.getX(), event.getY());
                return false;
            }
        });
    }

    /**
     * アイドルが進化中かどうか
     * 進化中は, 他のUIに対するactionを制限する
     * @return 
     */
    public boolean isShinka() {
        return isShinka;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    
        super.onActivityResult(requestCode, resultCode, data);
        // The branches are tested in order, and 256, the code used by showEnding, comes first.
        // Share results are recognised when all bits of 0x101 or of 0x102 are set. The navigation
        // codes fail that test (0x201 & 0x101 is 0x001, 0x202 & 0x102 is 0x002), and so does 256
        // (0x100). A code of 0, used for the PR screen, matches no branch.
        if (requestCode == 256) {
            initGame();
        }
        
        /*
         * SNSシェアの結果を判定する
         */
        else if ((requestCode & 0x101) == 0x101 
                || (requestCode & 0x102) == 0x102 ) {
            // getBoolean without a default yields false when the extra is absent, so only an
            // explicit true closes the dialog.
            if(data != null && data.getExtras() != null) {
                boolean isShared = data.getExtras().getBoolean("share_sns_result");
                if(isShared) {
                    dissmissShareMenuDialog();
                }
            }
        }
        
        /*
         * ナビゲーションボタンから遷移した画面から戻ってきた時に、その画面に合わせた広告タグを呼び出す
         */
        else if (requestCode == MainActivityLogic.REQUEST_AKIHABARA) { // ステージ・セレクトからの戻りの場合
            NagisaAd.showAd(this, new String[]{"AKBtoAKS"});
        } else if (requestCode == MainActivityLogic.REQUEST_ALBUM) { // ステージ・アルバムからの戻りの場合
            NagisaAd.showAd(this, new String[]{"ABMtoAKS"});
        } else if (requestCode == MainActivityLogic.REQUEST_SETTING) { // 設定からの戻りの場合
            NagisaAd.showAd(this, new String[]{"STGtoAKS"});
        }
        
    }

    @Override
    public void onSaveInstanceState(Bundle outputState) {
        super.onSaveInstanceState(outputState);
        // Storing a key when the superclass saved nothing keeps the saved bundle from ever being
        // empty.
        if (outputState.isEmpty()){
            outputState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
    }

    /**
     * Activityのインテントを受信する
     * SNSシェアが成功していればシェアダイアログを閉じる
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            // This reads the same share_sns_result extra as onActivityResult, so a share result
            // arriving by either path closes the dialog.
            boolean isShared = intent.getExtras().getBoolean("share_sns_result", false);
            if (isShared) {
                dissmissShareMenuDialog();
            }
        }
    }
    
    
    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    
        // isEnding is set only by showEnding, so the fade animation replaces the default
        // transition only when leaving for the ending. The flag is then cleared.
        if (isEnding) {
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            isEnding = false;
        }
    }

    public void showEnding() {
        // The idol data comes from siteIdol, taken from the current MainSurfaceLogic in initGame.
        // Request code 256 is what onActivityResult matches to rebuild the game.
        Intent intent = new Intent(this, EndingActivity.class);
        // ending画面に遷移する
        // エンディングに渡すべきオブジェクト…アイドルのRECT情報だけ
        intent.putExtra("idol_rect", siteIdol.getMover());
        startActivityForResult(intent, 256);
        isEnding = true;
    }

    private void initGame() {
        // The old surface logic is finished before being replaced, so a rebuild after the ending
        // does not leave two running. The new MainActivityLogic then sets itself as listener on
        // the buttons again, replacing the earlier one.
        if (logic != null) {
            logic.finish();
            logic = null;
        }
        logic = new MainSurfaceLogic(this, handler, mainView);
        siteIdol = logic.getIdol();
        activityLogic = new MainActivityLogic(
                this
        );
    }
    
    /**
     * 進化後のシェアダイアログを表示する
     */
    protected void showShareMenuDialog() {
        final FragmentManager fManager = getSupportFragmentManager();        
        // The fragment is created now but added only when the runnable runs 2000 ms later. It is
        // added under the tag that dissmissShareMenuDialog looks up.
        final ShinkaShareMenuDialogFragment dialog = new ShinkaShareMenuDialogFragment();        
        /**
         * 2秒遅らせて表示する
         */
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // By now the screen may be stopped with its state saved, or finishing.
                if (!isFinishing()) {
                    // commitAllowingStateLoss does not throw if the activity's state has already
                    // been saved.
                    fManager.beginTransaction().add(dialog, "sns_share_dialog").commitAllowingStateLoss();
                }
            }
        }, 2000);
        
    }
    private void dissmissShareMenuDialog() {
        // Returns with nothing done when no dialog has been added yet, for example if a share
        // result arrives during the 2000 ms delay.
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("sns_share_dialog");
        if (dialog == null) {
            return;
        }
        try {
            // An IllegalStateException from dismiss is caught and ignored.
            dialog.dismiss();        
        } catch (IllegalStateException e) {
        }
    }

}
