/*
 * The start of the app here, written for this project: starts the stand-ins for the KTV machine, the web
 * service and the mail server on this machine, then launches the launcher activity (SplashActivity) under
 * Robolectric as the launcher would, follows it to MainActivity, prints what the main screen shows (its
 * labels and the left menu's rows) and saves a picture of the screen to target/main-screen.png.
 * Run it with: mvn -B -q test -Dtest=StartApp (see README).
 */
package com.talvitix.stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitix.android.know.activity.main.MainActivity;
import com.talvitix.android.know.activity.main.SplashActivity;
import com.talvitix.stubs.ktv.KtvMachine;
import com.talvitix.stubs.mail.MailServerStub;
import com.talvitix.stubs.web.WebServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    @Test
    public void start() throws Exception {
        KtvMachine ktv = new KtvMachine();
        WebServiceStub web = new WebServiceStub();
        MailServerStub mail = new MailServerStub();
        ktv.start();
        web.start();
        mail.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            System.out.println("== Main screen");
            print(main.findViewById(android.R.id.content), "  ");
            System.out.println("== Left menu");
            View menu = main.getSlidingMenu().getMenu();
            menu.setVisibility(View.VISIBLE);
            print(menu, "  ");
            menu.setVisibility(View.GONE);
            View root = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Saved target/main-screen.png");
        } finally {
            mail.stop();
            web.stop();
            ktv.stop();
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
