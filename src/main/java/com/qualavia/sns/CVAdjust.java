/*
 * Wraps the Adjust SDK for the game. OnApplicationCreate configures and starts the SDK with
 * listeners that only log, and registers activity lifecycle hooks that report resume and pause.
 * Init passes an activity's launch URI to Adjust. trakEvent and SetRevenue turn game-side category
 * strings and purchase amounts into Adjust event tokens and track them. The tracking methods keep
 * no state of their own between calls; they rely on the SDK that Adjust.onCreate starts in
 * OnApplicationCreate. Every tracked event carries the user ID as a "uid" callback parameter.
 */
package com.qualavia.sns;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

/**
 * All members are static, so the class is used without instances. The constants below pair each
 * tracked game action, purchase price, story step or rank milestone with the Adjust event token
 * sent for it.
 */
public class CVAdjust {
  //===============================================================================
  // adjust関連
  // トークン(アプリで一意の値)

  private static final String APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
  private static final String EVENT_NAME_ENTRY             = "xgnxju"; //名前入力
  private static final String EVENT_TOKEN_GUILD_JOIN       = "has9eg"; //ギルド入会
  private static final String EVENT_TOKEN_TUTORIAL         = "ghfuup"; //チュートリアル開始
  /**
   * Generic revenue token. SetRevenue uses it for any currency other than "JPY" and for any JPY
   * amount not listed there.
   */
  private static final String EVENT_TOKEN_REVENUE          = "suayoa"; //収益測定用
  private static final String EVENT_TOKEN_REVENUE_120      = "mdq2wk"; //収益測定用
  private static final String EVENT_TOKEN_REVENUE_490      = "j43nzz"; //収益測定用
  private static final String EVENT_TOKEN_REVENUE_600      = "aaoe5d"; //収益測定用
  private static final String EVENT_TOKEN_REVENUE_610      = "nc2y3v"; //収益測定用
  private static final String EVENT_TOKEN_REVENUE_960      = "gbz6me"; //収益測定用
  private static final String EVENT_TOKEN_REVENUE_1200     = "katgp3"; //収益測定用
  private static final String EVENT_TOKEN_REVENUE_1600     = "mjw1vu"; //収益測定用
  private static final String EVENT_TOKEN_REVENUE_1960     = "eh3rc9"; //収益測定用
  private static final String EVENT_TOKEN_REVENUE_2000     = "j08e4j"; //収益測定用
  private static final String EVENT_TOKEN_REVENUE_3000     = "owj9wz"; //収益測定用
  private static final String EVENT_TOKEN_REVENUE_5000     = "nxyx32"; //収益測定用
  private static final String EVENT_TOKEN_REVENUE_9800     = "e733nj"; //収益測定用
  private static final String EVENT_TOKEN_REVENUE_19800    = "3caj9d"; //収益測定用

  /**
   * Chosen by the numeric detail in trakEvent's "rank" branch. Details 10 through 100, in steps of
   * ten, select the _10 through _100 constants. Details 200 through 1000, in steps of a hundred,
   * select the _101 through _901 constants in that order.
   */
  private static final String EVENT_TOKEN_RANK_10  = "2wf5cq"; //ランクアップ時イベント(ランク指定)
  private static final String EVENT_TOKEN_RANK_20  = "my829n"; //ランクアップ時イベント(ランク指定)
  private static final String EVENT_TOKEN_RANK_30  = "agdlgh"; //ランクアップ時イベント(ランク指定)
  private static final String EVENT_TOKEN_RANK_40  = "cisfb9"; //ランクアップ時イベント(ランク指定)
  private static final String EVENT_TOKEN_RANK_50  = "kos61y"; //ランクアップ時イベント(ランク指定)
  private static final String EVENT_TOKEN_RANK_60  = "ibd72u"; //ランクアップ時イベント(ランク指定)
  private static final String EVENT_TOKEN_RANK_70  = "7rm1rm"; //ランクアップ時イベント(ランク指定)
  private static final String EVENT_TOKEN_RANK_80  = "938jjc"; //ランクアップ時イベント(ランク指定)
  private static final String EVENT_TOKEN_RANK_90  = "d3xb3o"; //ランクアップ時イベント(ランク指定)
  private static final String EVENT_TOKEN_RANK_100 = "mjdpvn"; //ランクアップ時イベント(ランク指定)
  private static final String EVENT_TOKEN_RANK_101 = "fkic05"; //ランクアップ時イベント
  private static final String EVENT_TOKEN_RANK_201 = "km93rj"; //ランクアップ時イベント
  private static final String EVENT_TOKEN_RANK_301 = "gv6kzi"; //ランクアップ時イベント
  private static final String EVENT_TOKEN_RANK_401 = "rzqoi2"; //ランクアップ時イベント
  private static final String EVENT_TOKEN_RANK_501 = "t4dqy0"; //ランクアップ時イベント
  private static final String EVENT_TOKEN_RANK_601 = "9rgscw"; //ランクアップ時イベント
  private static final String EVENT_TOKEN_RANK_701 = "3j9ud4"; //ランクアップ時イベント
  private static final String EVENT_TOKEN_RANK_801 = "ivflxo"; //ランクアップ時イベント
  private static final String EVENT_TOKEN_RANK_901 = "gaovbu"; //ランクアップ時イベント

  /**
   * Selected in trakEvent when category is "school", by the detail strings "open-dlg",
   * "condition-dlg", "prologue-skip", "tutorial-complete" and "battle-start" respectively.
   */
  private static final String EVENT_SCHOOL_OPEN_DLG	 = "fli7eo"; //学校警告ダイアログ表示
  private static final String EVENT_SCHOOL_CONDITION_DLG	 = "72el4y"; //学校警告ダイアログ「OK」タップ
  private static final String EVENT_SCHOOL_PROLOGUE_STORY_SKIP	 = "w870tm"; //学校プロローグストーリースキップ
  private static final String EVENT_SCHOOL_TUTORIAL_COMPLETE	 = "sahl3s"; //学校チュートリアル完了
  private static final String EVENT_SCHOOL_BATTLE_START	 = "98sqtk"; //学校戦闘開始

  // ストーリー1完
  private static final String EVENT_STORY1_CLEAR_1 = "t8vlx4"; // ストーリー1完
  private static final String EVENT_STORY1_CLEAR_2 = "nng7kt"; // ストーリー1完
  private static final String EVENT_STORY1_CLEAR_3 = "uhzwhj"; // ストーリー1完
  private static final String EVENT_STORY1_CLEAR_4 = "drj1pf"; // ストーリー1完
  private static final String EVENT_STORY1_CLEAR_5 = "uvd01z"; // ストーリー1完
  private static final String EVENT_STORY1_CLEAR_6 = "c8e5b6"; // ストーリー1完
  private static final String EVENT_STORY1_CLEAR_7 = "6tg2zl"; // ストーリー1完
  private static final String EVENT_STORY1_CLEAR_8 = "fm15dg"; // ストーリー1完

  // ストーリー2完
  private static final String EVENT_STORY2_CLEAR_1 = "l2qzcd"; // ストーリー2完
  private static final String EVENT_STORY2_CLEAR_2 = "62ph66"; // ストーリー2完
  private static final String EVENT_STORY2_CLEAR_3 = "79v1q5"; // ストーリー2完
  private static final String EVENT_STORY2_CLEAR_4 = "ta6ujo"; // ストーリー2完
  private static final String EVENT_STORY2_CLEAR_5 = "5hsbvd"; // ストーリー2完
  private static final String EVENT_STORY2_CLEAR_6 = "3gugsf"; // ストーリー2完

  // ストーリー3完
  private static final String EVENT_STORY3_CLEAR_1 = "aluqa9"; // ストーリー3完
  private static final String EVENT_STORY3_CLEAR_2 = "ts3d18"; // ストーリー3完
  private static final String EVENT_STORY3_CLEAR_3 = "84ynhi"; // ストーリー3完
  private static final String EVENT_STORY3_CLEAR_4 = "1eywo8"; // ストーリー3完
  private static final String EVENT_STORY3_CLEAR_5 = "p6yk1j"; // ストーリー3完
  private static final String EVENT_STORY3_CLEAR_6 = "luj825"; // ストーリー3完
  private static final String EVENT_STORY3_CLEAR_7 = "lb97px"; // ストーリー3完
  private static final String EVENT_STORY3_CLEAR_8 = "rvvt3a"; // ストーリー3完

  // ストーリー初回突入
  private static final String EVENT_STORY1_FIRST_TIME = "gkia5o"; // ストーリー初回突入
  /**
   * There is no first-time token for story 2, and trakEvent's "story-first-time" branch checks
   * only details "1" and "3".
   */
  private static final String EVENT_STORY3_FIRST_TIME = "vlywbs"; // ストーリー初回突入

  // 転生
  private static final String EVENT_TRAINING_FIRST_TIME = "gjibey"; // 転生初回

  /**
   * Log tag used by every listener that OnApplicationCreate installs.
   */
  private static final String TAG = "CVAdjust";

  /**
   *
   * @uid  ユーザーID
   * @catgory イベントのカテゴリー
   * @detail イベントの詳細
   */
  public static void trakEvent(long uid,String category,String detail,String rank){
    // token and success are shared by the story-clear, story-first-time and rank branches. success
    // starts false, so those branches send only when detail matched a case. Each branch tests
    // category against a different literal, so at most one branch runs per call and the flags
    // never carry over between branches.
    String token    = "";
    boolean success = false;

    // Converted once and reused by every branch; for example, uid 12345 is sent as the "uid"
    // callback parameter "12345".
    String uidstr = String.valueOf(uid);

    // 名前入力
    if(category.equals("name-entry")){
      // category.equals throws NullPointerException when category is null. A category that matches
      // none of the literals leaves every branch skipped, so nothing is tracked.
      AdjustEvent event = new AdjustEvent(EVENT_NAME_ENTRY);
      event.addCallbackParameter("uid" ,uidstr);
      Adjust.trackEvent(event);
    }
    if(category.equals("tutorial")){
      AdjustEvent event = new AdjustEvent(EVENT_TOKEN_TUTORIAL);
      event.addCallbackParameter("uid" ,uidstr);
      Adjust.trackEvent(event);
    }

    if(category.equals("guild")){
      AdjustEvent event = new AdjustEvent(EVENT_TOKEN_GUILD_JOIN);
      event.addCallbackParameter("uid" ,uidstr);
      Adjust.trackEvent(event);
    }
    if(category.equals("training")){
      AdjustEvent event = new AdjustEvent(EVENT_TRAINING_FIRST_TIME);
      event.addCallbackParameter("uid" ,uidstr);
      Adjust.trackEvent(event);
    }

    // detail picks the story ("1" to "3") and rank picks the step within it. Stories 1 and 3 list
    // ranks "1" to "8"; story 2 lists "1" to "6". For example, detail "2" with rank "4" selects
    // EVENT_STORY2_CLEAR_4. Any other detail leaves success false and sends nothing. A null detail
    // or rank throws NullPointerException here.
    if(category.equals("story-clear")){
      if(detail.equals("1")){
        token = "";
        if(rank.equals("1")){token = EVENT_STORY1_CLEAR_1;}
        if(rank.equals("2")){token = EVENT_STORY1_CLEAR_2;}
        if(rank.equals("3")){token = EVENT_STORY1_CLEAR_3;}
        if(rank.equals("4")){token = EVENT_STORY1_CLEAR_4;}
        if(rank.equals("5")){token = EVENT_STORY1_CLEAR_5;}
        if(rank.equals("6")){token = EVENT_STORY1_CLEAR_6;}
        if(rank.equals("7")){token = EVENT_STORY1_CLEAR_7;}
        if(rank.equals("8")){token = EVENT_STORY1_CLEAR_8;}
        success = true;
      }
      if(detail.equals("2")){
        token = "";
        if(rank.equals("1")){token = EVENT_STORY2_CLEAR_1;}
        if(rank.equals("2")){token = EVENT_STORY2_CLEAR_2;}
        if(rank.equals("3")){token = EVENT_STORY2_CLEAR_3;}
        if(rank.equals("4")){token = EVENT_STORY2_CLEAR_4;}
        if(rank.equals("5")){token = EVENT_STORY2_CLEAR_5;}
        if(rank.equals("6")){token = EVENT_STORY2_CLEAR_6;}
        success = true;
      }
      if(detail.equals("3")){
        token = "";
        if(rank.equals("1")){token = EVENT_STORY3_CLEAR_1;}
        if(rank.equals("2")){token = EVENT_STORY3_CLEAR_2;}
        if(rank.equals("3")){token = EVENT_STORY3_CLEAR_3;}
        if(rank.equals("4")){token = EVENT_STORY3_CLEAR_4;}
        if(rank.equals("5")){token = EVENT_STORY3_CLEAR_5;}
        if(rank.equals("6")){token = EVENT_STORY3_CLEAR_6;}
        if(rank.equals("7")){token = EVENT_STORY3_CLEAR_7;}
        if(rank.equals("8")){token = EVENT_STORY3_CLEAR_8;}
        success = true;
      }

      if(success){
        AdjustEvent event = new AdjustEvent(token);
        event.addCallbackParameter("uid" ,uidstr);
        Adjust.trackEvent(event);
      }
    }

    // Only details "1" and "3" set success. Any other detail, including "2", sends nothing.
    if(category.equals("story-first-time")){
      if(detail.equals("1")){ success = true; token = EVENT_STORY1_FIRST_TIME;}
      if(detail.equals("3")){ success = true; token = EVENT_STORY3_FIRST_TIME;}

      if(success){
        AdjustEvent event = new AdjustEvent(token);
        event.addCallbackParameter("uid" ,uidstr);
        Adjust.trackEvent(event);
      }
    }

    if(category.equals("rank")){
      token = "";
      // Integer.parseInt throws NumberFormatException for a non-numeric detail such as "" or
      // "10a", and that exception propagates out of trakEvent. A numeric detail that is not an
      // exact milestone, such as "35", parses but matches no case, so nothing is sent.
      int search = Integer.parseInt(detail);
      if(search == 10){ success = true; token = EVENT_TOKEN_RANK_10;}
      if(search == 20){ success = true; token = EVENT_TOKEN_RANK_20;}
      if(search == 30){ success = true; token = EVENT_TOKEN_RANK_30;}
      if(search == 40){ success = true; token = EVENT_TOKEN_RANK_40;}
      if(search == 50){ success = true; token = EVENT_TOKEN_RANK_50;}
      if(search == 60){ success = true; token = EVENT_TOKEN_RANK_60;}
      if(search == 70){ success = true; token = EVENT_TOKEN_RANK_70;}
      if(search == 80){ success = true; token = EVENT_TOKEN_RANK_80;}
      if(search == 90){ success = true; token = EVENT_TOKEN_RANK_90;}

      if(search == 100){ success = true; token = EVENT_TOKEN_RANK_100;}
      if(search == 200){ success = true; token = EVENT_TOKEN_RANK_101;}
      if(search == 300){ success = true; token = EVENT_TOKEN_RANK_201;}
      if(search == 400){ success = true; token = EVENT_TOKEN_RANK_301;}
      if(search == 500){ success = true; token = EVENT_TOKEN_RANK_401;}
      if(search == 600){ success = true; token = EVENT_TOKEN_RANK_501;}
      if(search == 700){ success = true; token = EVENT_TOKEN_RANK_601;}
      if(search == 800){ success = true; token = EVENT_TOKEN_RANK_701;}
      if(search == 900){ success = true; token = EVENT_TOKEN_RANK_801;}
      if(search == 1000){ success = true; token = EVENT_TOKEN_RANK_901;}

      if(success){
        AdjustEvent event = new AdjustEvent(token);
        // Only the rank branch sends detail as the raw "rank" parameter, alongside uid. For
        // example, detail "300" sends EVENT_TOKEN_RANK_201 with rank "300".
        event.addCallbackParameter("rank" ,detail);
        event.addCallbackParameter("uid" ,uidstr);
        Adjust.trackEvent(event);
      }
    }

    // 学校
    if(category.equals("school")){
      // detail names the school sub-event. The checks are exact and case-sensitive, and an
      // unmatched detail sends nothing.
      if(detail.equals("open-dlg")){
        AdjustEvent event = new AdjustEvent(EVENT_SCHOOL_OPEN_DLG);
        event.addCallbackParameter("uid" ,uidstr);
        Adjust.trackEvent(event);
      }
      if(detail.equals("condition-dlg")){
        AdjustEvent event = new AdjustEvent(EVENT_SCHOOL_CONDITION_DLG);
        event.addCallbackParameter("uid" ,uidstr);
        Adjust.trackEvent(event);
      }
      if(detail.equals("prologue-skip")){
        AdjustEvent event = new AdjustEvent(EVENT_SCHOOL_PROLOGUE_STORY_SKIP);
        event.addCallbackParameter("uid" ,uidstr);
        Adjust.trackEvent(event);
      }
      if(detail.equals("tutorial-complete")){
        AdjustEvent event = new AdjustEvent(EVENT_SCHOOL_TUTORIAL_COMPLETE);
        event.addCallbackParameter("uid" ,uidstr);
        Adjust.trackEvent(event);
      }
      if(detail.equals("battle-start")){
        AdjustEvent event = new AdjustEvent(EVENT_SCHOOL_BATTLE_START);
        event.addCallbackParameter("uid" ,uidstr);
        Adjust.trackEvent(event);
      }
    }

  }
  /**
   * @revenue : 収益
   * @currency : 通貨
   * @uid : ユーザーID
   *
   * JPYの決まった額は額ごとのトークン、それ以外は共通トークンで送る
   */
  public static void SetRevenue(long revenue,final String currency,long uid){
    // Stays the generic token unless a JPY amount below matches.
    String eventToken = EVENT_TOKEN_REVENUE;

    // The currency comparison is exact and case-sensitive, so "jpy" or "USD" keep the generic
    // token, and a null currency throws NullPointerException. For example, (610, "JPY", 7) selects
    // EVENT_TOKEN_REVENUE_610, while (610, "USD", 7) sends EVENT_TOKEN_REVENUE.
    if(currency.equals("JPY")){
      // Every listed amount is distinct, so at most one check overrides the default. An amount not
      // in the list, such as 250, keeps the generic token.
      if(revenue == 120 )  { eventToken = EVENT_TOKEN_REVENUE_120;}
      if(revenue == 610 )  { eventToken = EVENT_TOKEN_REVENUE_610;}
      if(revenue == 980 )  { eventToken = EVENT_TOKEN_REVENUE_960;}
      if(revenue == 1220 ) { eventToken = EVENT_TOKEN_REVENUE_1200;}
      if(revenue == 1600 ) { eventToken = EVENT_TOKEN_REVENUE_1600;}
      if(revenue == 2080)  { eventToken = EVENT_TOKEN_REVENUE_2000;}
      if(revenue == 3060 ) { eventToken = EVENT_TOKEN_REVENUE_3000;}
      if(revenue == 5020 ) { eventToken = EVENT_TOKEN_REVENUE_5000;}
      if(revenue == 10000 ){ eventToken = EVENT_TOKEN_REVENUE_9800;}
      if(revenue == 19800 ){ eventToken = EVENT_TOKEN_REVENUE_19800;}
      if(revenue == 1960 ) { eventToken = EVENT_TOKEN_REVENUE_1960;}
      if(revenue == 490 ){ eventToken = EVENT_TOKEN_REVENUE_490;}
      if(revenue == 600 ){ eventToken = EVENT_TOKEN_REVENUE_600;}
    }

    AdjustEvent event = new AdjustEvent(eventToken);
    event.addCallbackParameter("uid" ,String.valueOf(uid));
    // The long revenue is widened to the double that setRevenue takes. The amount is sent exactly
    // as passed, in whatever units the caller used for that currency.
    event.setRevenue(revenue, currency);
    Adjust.trackEvent(event);
  }


  /**
   * Hands the data URI of the intent that launched the activity to Adjust, so a link that opened
   * the activity can be reported. getData returns null when the intent carries no URI, and that
   * null is passed straight through.
   */
  public static void Init(Activity _activity){
    Intent intent = _activity.getIntent();
    Uri data = intent.getData();
    Adjust.appWillOpenUrl(data);
  }
  /**
  * Method to init Adjust
  */
  public static void OnApplicationCreate(Application _app){
    // The "production" environment makes Adjust count these events as live traffic rather than
    // sandbox test traffic.
    String environment = "production";
    AdjustConfig config = new AdjustConfig(_app, APP_TOKEN, environment);

    config.setLogLevel(LogLevel.VERBOSE);
    // Each listener installed below only writes to Log.d under TAG. None of them feeds results
    // back into the game or changes any state.
    config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
      @Override
      public void onAttributionChanged(AdjustAttribution attribution) {
        Log.d(TAG, "Attribution callback called!");
        Log.d(TAG, "Attribution: " + attribution.toString());
      }
    });

    config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
      @Override
      public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
        Log.d(TAG, "Event success callback called!");
        Log.d(TAG, "Event success data: " + eventSuccessResponseData.toString());
      }
    });

    config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
      @Override
      public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
        Log.d(TAG, "Event failure callback called!");
        Log.d(TAG, "Event failure data: " + eventFailureResponseData.toString());
      }
    });

    config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
      @Override
      public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
        Log.d(TAG, "Session success callback called!");
        Log.d(TAG, "Session success data: " + sessionSuccessResponseData.toString());
      }
    });

    config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
      @Override
      public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
        Log.d(TAG, "Session failure callback called!");
        Log.d(TAG, "Session failure data: " + sessionFailureResponseData.toString());
      }
    });

    config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
      @Override
      public boolean launchReceivedDeeplink(Uri deeplink) {
        Log.d(TAG, "Deferred deep link callback called!");
        Log.d(TAG, "Deep link URL: " + deeplink);
        // Returning true lets the SDK go on to open the deferred deep link after it has been
        // logged.
        return true;
      }
    });
    // Allows the SDK to keep sending queued events and sessions while the app is in the
    // background.
    config.setSendInBackground(true);

    // Clears any session-wide callback and partner parameters, so nothing extra is attached to
    // every session and event. Each event gets its uid individually in trakEvent and SetRevenue.
    Adjust.resetSessionCallbackParameters();
    Adjust.resetSessionPartnerParameters();

    // Every setting and listener is placed on config before this call, which starts the SDK with
    // that configuration.
    Adjust.onCreate(config);

    // Registered on the Application, so resume and pause from every activity in the app reach
    // Adjust. Registration follows Adjust.onCreate, so the first reported resume goes to a started
    // SDK.
    _app.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
  }

  /**
   * Forwards only activity resume and pause to Adjust.onResume and Adjust.onPause, which the SDK
   * uses to mark when sessions start and stop. The other lifecycle callbacks are deliberately
   * empty.
   */
  private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }
    @Override
    public void onActivityDestroyed(Activity activity) { }
    @Override
    public void onActivityPaused(Activity activity) {
      Adjust.onPause();
    }
    @Override
    public void onActivityResumed(Activity activity) {
      Adjust.onResume();
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
    @Override
    public void onActivityStarted(Activity activity) { }
    @Override
    public void onActivityStopped(Activity activity) { }
  }
}
