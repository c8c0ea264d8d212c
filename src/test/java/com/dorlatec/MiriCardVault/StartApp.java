/*
 * Each turn of the loop builds the activity that an intent names, runs its setup, drains the main
 * looper, prints the screen unless it is already finishing, lets act drive it, and then follows
 * the next activity it started. The walk ends when nothing was started or after ten screens. act
 * does nothing without miri.code, so without it the walk stops at the first screen that starts
 * nothing on its own. The console output is the only result, since nothing is asserted.
 */
package com.dorlatec.MiriCardVault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlatec.mirilib.activity.MiriIntroActivity;
import com.dorlatec.mirilib.activity.StepOneActivity;
import com.dorlatec.mirilib.activity.StepTwoActivity;
import com.dorlatec.mirilib.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start. Launches MainVaultActivity (-Dmiri.start=vault) or MainActivity
 * (-Dmiri.start=single) under Robolectric as Android would, follows each screen it opens in turn,
 * and prints every screen that shows: its activity, title and visible texts. With -Dmiri.code and
 * -Dmiri.password it also activates that card at the stand-in service that miri.routing.url names.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Any value other than "single", including no value at all, starts the vault.
        Class<? extends Activity> launcher = "single".equals(System.getProperty("miri.start"))
                ? MainActivity.class : MainVaultActivity.class;
        // The launcher action and category match how Android opens an app's entry screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), launcher)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The cap of ten keeps the walk finite when screens keep starting each other.
        for (int screens = 0; intent != null && screens < 10; screens++) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            // Draining the looper runs posted work, so a screen that forwards on start has already
            // done so.
            shadowOf(Looper.getMainLooper()).idle();
            // A screen that is finishing only forwarded to another, so it is not printed.
            if (!activity.isFinishing()) {
                System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
                printTexts(activity.getWindow().getDecorView());
            }
            act(activity);
            // getNextStartedActivity removes the intent it returns, so each one is followed only
            // once.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** With -Dmiri.code and -Dmiri.password, activates that card as a user would. */
    private static void act(Activity activity) {
        String code = System.getProperty("miri.code");
        // The password defaults to empty, and that empty text is what gets typed if no password is
        // given.
        String password = System.getProperty("miri.password", "");
        if (code == null) {
            return;
        }
        // Only these four screen types get input; any other screen is left to act on its own.
        if (activity instanceof MiriIntroActivity) {
            ((MiriIntroActivity) activity).onClickNext(null);
        } else if (activity instanceof StepOneActivity) {
            ((EditText) activity.findViewById(R.id.et_code_part_one)).append(code);
            ((StepOneActivity) activity).onSubmit(null);
        } else if (activity instanceof StepTwoActivity) {
            ((EditText) activity.findViewById(R.id.et_password)).setText(password);
            ((EditText) activity.findViewById(R.id.et_confirm_password)).setText(password);
            ((StepTwoActivity) activity).onSubmit(null);
        } else if (activity instanceof WelcomeActivity) {
            ((WelcomeActivity) activity).onClickContinue(null);
        }
        // the service answers on the main looper
        for (int i = 0; i < 2000 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            // The wait is up to 2000 rounds of 10 ms, about 20 seconds, and it stops early once
            // the screen has started something.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait, and the walk goes on with whatever has been started
                // so far.
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name a component, and its class name is loaded as the activity
            // class.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // An invisible view hides its whole subtree, so nothing inside it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is a ViewGroup, so it is checked first; this prints the loaded page instead of
        // walking its children.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            // Tags become spaces and runs of whitespace shrink to one, so "<p>Hi</p>" prints as
            // "Hi".
            System.out.println("   page: " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
