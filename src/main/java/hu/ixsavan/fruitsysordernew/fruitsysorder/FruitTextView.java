/*
 * Product button built on TextView, whose public fields carry one product's data for the activity
 * to fill and read. termeknevfrissit rebuilds the label from the name, an optional count of the
 * product from felutescheck on the activity, and a highlight of the current search text.
 * clearstart arms a task on the shared timer that blanks the separate count field darabmezo after
 * one second. The task hops to the UI thread first, because timer tasks run on the timer's own
 * thread.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Product button. It carries the product's fields; one daemon Timer, shared by all buttons, clears
 * the count field.
 */
public class FruitTextView extends TextView {
    /**
     * Being a daemon, the timer thread doesn't keep the process alive; every task scheduled on it
     * runs on that one background thread.
     */
    static final Timer timer = new Timer(true);
    public TextView darabmezo;
    public String termeknev;
    public long termekid;
    public long termekkiszerelesid;
    /**
     * Boxed so it can be null, like menu_id.
     */
    public Long termekkiszkapcs;
    public double ar;
    public int alapszin;
    public Long menu_id;
    public String termek_mod;
    public String termek_mod_kot;
    public int vankore;
    /**
     * The label gets the count suffix only when tipus is 0 and termekvissza is 1.
     */
    public int tipus;
    public int termekvissza;
    /**
     * The clear task currently scheduled for this button; clearstart cancels and replaces it.
     */
    TimerTask timerTask;

    public FruitTextView(Context context) {
        super(context);
    }

    public FruitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FruitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Always ends in setText. For the name Alma and a count of 3 from felutescheck, the label
     * becomes Alma (3); a count of 0 adds nothing.
     */
    public void termeknevfrissit(final FullscreenActivity activity) {
        String nevv = termeknev;
        try {
            if (tipus == 0 && termekvissza == 1) {
                int aktdarab = activity.felutescheck(termekid);
                if (aktdarab != 0) {
                    nevv = nevv + " (" + String.valueOf(aktdarab) + ")";
                }
            }

            if (activity.kereses.getVisibility() == View.VISIBLE && !activity.keresesmezo.getText().toString().equals("")) {
                // The match is found in accent-stripped, lowercased copies, but the span is laid
                // on the original text. Searching lm in Alma (3) therefore colours and bolds
                // characters 1 to 3, the lm.
                String kijelolesszoveg = beallitasok.ekezettorles(nevv).toLowerCase();
                String keresendo = beallitasok.ekezettorles(activity.keresesmezo.getText().toString()).toLowerCase();
                Spannable spannable = new SpannableString(nevv);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4081")), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), kijelolesszoveg.indexOf(keresendo), kijelolesszoveg.indexOf(keresendo) + keresendo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setText(spannable, BufferType.SPANNABLE);

            } else {
                this.setText(nevv);
            }
        } catch (Exception e) {
            // Also reached when the search text is not found: indexOf gives -1, setSpan throws,
            // and the label falls back to the name without the highlight.
            this.setText(nevv);
        }
    }

    public void clearstart() {
        try {
            // Cancelling the previous task first leaves at most one pending clear per button, so
            // repeated calls restart the one-second wait.
            if (timerTask != null) {
                timerTask.cancel();
            }

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (darabmezo != null) {
                                        darabmezo.setText("");
                                        // The task repeats each second until it finds darabmezo
                                        // set, then cancels itself; while darabmezo is null it
                                        // keeps firing.
                                        if (timerTask != null) {
                                            timerTask.cancel();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception ex) {
                    }
                }
            };
            // First run after 1000 ms, then every 1000 ms until cancelled.
            timer.schedule(timerTask, 1000, 1000);
        } catch (Exception e) {
        }
    }
}
