/*
 * Enforces daily play-time and payment limits for players under 18. startRule records the age,
 * enters the started state and asks RealNameManager to open an online session. The server reply
 * reaches updateOnlineInfo on the UI thread, which seeds the day's online seconds and then starts
 * or stops a 60-second repeating timer. Each tick adds 60 seconds and rechecks the limits; a
 * failed check sets the limited state, reports a stop and shows a dialog whose button ends the
 * process. onGamePause and onGameResume move between the started and stopped states, and payCheck
 * applies age-banded caps using the month's total pay fetched from the server.
 */
package com.xxx.sdk.realname;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.OnlineInfo;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.IOnlineResultListener;
import com.xxx.sdk.listener.IPayRuleResult;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.RealNameManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.widgets.RealNameTipDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class URNRule
{

    /**
     * Created lazily by getInstance on first use.
     */
    private static URNRule instance;
    /**
     * Replaced on every startLocalTime and set to null by stopLocalTime, so it may be null; a
     * cancelled Timer cannot be rescheduled.
     */
    private volatile Timer timer;
    // total online time of the day, in seconds
    private AtomicInteger totalOnlineTime;
    /**
     * Set only by updateOnlineInfo; checkOnlineTip reads its night and holiday flags from here.
     */
    private volatile OnlineInfo onlineInfo;
    /**
     * Starts at 0, which matches none of the constants, until startRule sets STATE_STARTED.
     */
    private volatile int state;
    /**
     * Defaults to 0; written by startRule only for ages under 18, and by updateAge.
     */
    private volatile int age;
    /**
     * Shared by startRule and onGameResume, so every online start reply flows into
     * updateOnlineInfo.
     */
    private IOnlineResultListener onlineResultListener;

    /**
     * Serves both as the timer period and as the seconds added per tick, so play time is counted
     * in 60-second steps.
     */
    private static final int LOCAL_CHECK_INTERVAL_SECS = 60;
    private static final int STATE_STARTED = 1;
    private static final int STATE_STOPPED = 2;
    /**
     * Nothing shown leaves this state except startRule, because onGameResume requires
     * STATE_STOPPED and startLocalTime requires STATE_STARTED.
     */
    private static final int STATE_LIMITED = 3;


    private URNRule()
    {
        timer = new Timer();
        onlineResultListener = new IOnlineResultListener()
        {
            @Override
            public void onFailed()
            {
                Log.e("XSDK", "online report failed.");
            }

            @Override
            public void onSuccess(final OnlineInfo onlineInfo)
            {
                // The reply may arrive off the UI thread, and updateOnlineInfo can show a dialog,
                // so it is posted to the UI thread.
                SdkManager.getInstance().getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateOnlineInfo(onlineInfo);
                    }
                });
            }
        };
    }

    /**
     * Returns true while play may continue. The checks run in order: already limited, adult,
     * night, holiday cap of 10800 seconds, then non-holiday cap of 5400 seconds. For example, a
     * non-holiday total of 5340 plus one 60-second tick reaches 5400 and triggers the limit.
     */
    private boolean checkOnlineTip()
    {
        if (state == STATE_LIMITED)
        {
            Log.d("XSDK", "now already is limited state. just ignore check online tip");
            // Returning false without a new dialog lets updateLocalTime stop the timer again
            // without showing a second tip.
            return false;
        }

        if (age >= 18)
        {
            Log.d("XSDK", "now age is over 18. just ignore check online tip");
            return true;
        }

        if (onlineInfo.isAtNight())
        {
            state = STATE_LIMITED;
            Log.d("XSDK", "online rule. curr time is at night. can not game.");
            RealNameManager.getInstance().onlineStop(DataManager.getInstance()
                            .getCurrLoginedUser().getId(),
                    null);
            showOnlineTip(ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_rule1"));
            return false;
        }

        if (onlineInfo.isInHoliday() && totalOnlineTime.get() >= 3 * 3600)
        {
            state = STATE_LIMITED;
            Log.d("XSDK", "online rule. curr time is over holiday time 3H. can not game.");
            RealNameManager.getInstance().onlineStop(DataManager.getInstance()
                            .getCurrLoginedUser().getId(),
                    null);
            showOnlineTip(ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_rule3"));

            return false;
        }

        if (!onlineInfo.isInHoliday() && totalOnlineTime.get() >= 90 * 60)
        {
            state = STATE_LIMITED;
            Log.d("XSDK", "online rule. curr time is over time 1.5H. can not game.");
            RealNameManager.getInstance().onlineStop(DataManager.getInstance()
                            .getCurrLoginedUser().getId(),
                    null);
            showOnlineTip(ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_rule2"));

            return false;
        }
        return true;
    }

    /**
     * Returns true if the order may proceed. Under 8 is always refused. Ages 8 to 15 allow at most
     * 5000 per order and 20000 per month including the order. Ages 16 and 17 allow at most 10000
     * and 40000. For example, age 12, month total 18000 and price 3000 gives 21000 > 20000, so the
     * order is rejected.
     */
    private boolean checkPayTip(OnlineInfo onlineInfo, PayOrder payOrder)
    {
        if (age < 8)
        {
            Log.d("XSDK", "pay rule. age < 8 . can not pay.");
            showPayTip(ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_rule4"));
            return false;
        }
        if (age >= 8 && age < 16)
        {
            Log.d("XSDK", "pay rule. age < 16 . check pay.");
            if (payOrder.getPrice() > 5000 ||
                    onlineInfo.getMonthTotalPay() + payOrder.getPrice() > 20000)
            {
                showPayTip(ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_rule5"));
                return false;
            }
        }

        // Ages 8 to 15 that passed the block above already meet these looser caps, so this block
        // only rejects ages 16 and 17.
        if (age < 18)
        {
            Log.d("XSDK", "pay rule. age < 18 . check pay.");
            if (payOrder.getPrice() > 10000 ||
                    onlineInfo.getMonthTotalPay() + payOrder.getPrice() > 40000)
            {
                showPayTip(ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_rule6"));
                return false;
            }
        }
        return true;
    }

    public static URNRule getInstance()
    {
        if (instance == null)
        {
            instance = new URNRule();
        }
        return instance;
    }

    /**
     * The button finishes the activity and exits the process, so dismissing an online-limit tip
     * always ends the game.
     */
    private void showOnlineTip(String msg)
    {
        RealNameTipDialog.showDialog(SdkManager.getInstance().getActivity(),
                ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_title"), msg,
                false,
                new RealNameTipDialog.IRealNameTipClickListener()
                {
                    @Override
                    public void onClicked()
                    {
                        SdkManager.getInstance().getActivity().finish();
                        System.exit(0);
                    }
                });
    }

    /**
     * The click handler is empty; this dialog only informs the player.
     */
    private void showPayTip(String msg)
    {
        RealNameTipDialog.showDialog(SdkManager.getInstance().getActivity(),
                ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_rn_tip_title"), msg,
                true,
                new RealNameTipDialog.IRealNameTipClickListener()
                {
                    @Override
                    public void onClicked()
                    {

                    }
                });
    }

    /**
     * Runs on the Timer thread. Only the atomic counter is touched there; the check moves to the
     * UI thread because it may show a dialog.
     */
    private void updateLocalTime()
    {
        totalOnlineTime.addAndGet(LOCAL_CHECK_INTERVAL_SECS);
        Log.d("XSDK", "update local time. curr total online time:" +
                totalOnlineTime.get());
        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!checkOnlineTip())
                {
                    stopLocalTime();
                }
            }
        });
    }

    /**
     * The server's day total overwrites the local counter, replacing any ticks counted since the
     * previous report.
     */
    private void updateOnlineInfo(OnlineInfo onlineInfo)
    {
        this.onlineInfo = onlineInfo;
        totalOnlineTime = new AtomicInteger(onlineInfo.getDayTotalTime());
        if (checkOnlineTip())
        {
            // startLocalTime does nothing unless the state is still STATE_STARTED.
            startLocalTime();
        }
        else
        {
            stopLocalTime();
        }
    }

    /**
     * Only a started session is paused. The timer stops first so no tick is counted after the stop
     * report.
     */
    public void onGamePause()
    {
        if (age >= 18)
        {
            Log.d("XSDK", "age over 18. not report game time...");
            return;
        }

        if (state != STATE_STARTED)
        {
            Log.w("XSDK", "onGamePause failed. curr state is not started. state:" + state);
            return;
        }

        state = STATE_STOPPED;
        Log.d("XSDK", "on game pause called before stop timer.");
        stopLocalTime();
        RealNameManager.getInstance().onlineStop(DataManager.getInstance()
                        .getCurrLoginedUser().getId(),
                null);
    }

    public void onGameResume()
    {
        if (age >= 18)
        {
            Log.d("XSDK", "age over 18. not report game time...");
            return;
        }

        // After a resume, the timer restarts only when the server replies through
        // onlineResultListener into updateOnlineInfo.
        if (state != STATE_STOPPED || DataManager.getInstance().getCurrLoginedUser() == null)
        {
            Log.w("XSDK", "onGameResume failed. curr state is not stopped or no user logged in. state:" + state);
            return;
        }

        state = STATE_STARTED;
        Log.d("XSDK", "on game resume called.");
        RealNameManager.getInstance().onlineStart(DataManager.getInstance()
                        .getCurrLoginedUser().getId(),
                onlineResultListener);
    }

    /**
     * When checking is disabled, the callback runs at once on the caller's thread; otherwise it
     * runs on the UI thread after the query returns.
     */
    public void payCheck(PayOrder payOrder, IPayRuleResult callback)
    {
        Log.d("XSDK", "begin check order money in real name plugin.");
        if (!SdkManager.getInstance().getSdkConfig().isRealNameCheckEnabled())
        {
            Log.d("XSDK", "payCheck ignored. real name check not enabled");
            callback.onResult(true, payOrder);
            return;
        }
        RealNameManager.getInstance().onlineQuery(DataManager.getInstance()
                .getCurrLoginedUser().getId(), new IOnlineResultListener()
        {
            @Override
            public void onFailed()
            {
                // A failed query still approves the order.
                SdkManager.getInstance().getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onResult(true, payOrder);
                    }
                });

            }

            @Override
            public void onSuccess(final OnlineInfo onlineInfo)
            {
                SdkManager.getInstance().getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        boolean canPay = checkPayTip(onlineInfo, payOrder);
                        callback.onResult(canPay, payOrder);
                    }
                });
            }
        });
    }

    /**
     * Cancels any running timer first, so two timers never add time at once. The first tick fires
     * after a full interval.
     */
    public void startLocalTime()
    {
        if (state != STATE_STARTED)
        {
            Log.d("XSDK", "start local timer ignored. curr state is :" + state);
            return;
        }
        stopLocalTime();
        Log.d("XSDK", "begin start local timer to check online time.");
        try
        {
            timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    updateLocalTime();
                }
            }, LOCAL_CHECK_INTERVAL_SECS * 1000, LOCAL_CHECK_INTERVAL_SECS * 1000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adults only stop the timer. Age and state are left unchanged, so the age field keeps its
     * previous value.
     */
    public void startRule(int age)
    {
        if (age >= 18)
        {
            Log.d("XSDK", "start Rule . age > 18. don't apply any limit rules");
            stopLocalTime();
            return;
        }
        state = STATE_STARTED;
        this.age = age;
        RealNameManager.getInstance().onlineStart(DataManager.getInstance()
                        .getCurrLoginedUser().getId(),
                onlineResultListener);
    }

    /**
     * cancel stops future ticks and purge drops the cancelled task. Clearing the field makes the
     * next startLocalTime build a fresh Timer.
     */
    public void stopLocalTime()
    {
        Log.d("XSDK", "begin stop local timer.");
        if (timer != null)
        {
            try
            {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes only the age used by later checks; it does not restart or stop the timer.
     */
    public void updateAge(int age)
    {
        this.age = age;
    }
}
