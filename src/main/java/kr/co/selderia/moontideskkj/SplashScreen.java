/*
 * Splash screen that shows one of four logos picked at random and clears old temporary cache
 * files. After one second it opens MainActivity and finishes itself, so Back does not return here.
 */
package kr.co.selderia.moontideskkj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Random;

import kr.co.selderia.moontideskkj.util.AppUtility;

public class SplashScreen extends Activity {

    private static int delayMillis = 1000;
    private ImageView logoView;

    /**
     * FLAG_ACTIVITY_NO_ANIMATION suppresses the default transition, so the fade-in set by
     * overridePendingTransition is the only effect. finish then removes the splash from the back
     * stack.
     */
    private void openMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        overridePendingTransition(android.R.anim.fade_in, 0);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        logoView = findViewById(R.id.imgLogo);

        final Random random = new Random();
        final int nextInt = random.nextInt(10);
        // nextInt(10) yields 0 to 9, and %4+1 maps that to 1 to 4, so 6 gives 3 and 9 gives 2.
        // Logos 1 and 2 each come from three of the ten values, logos 3 and 4 from two.
        final int nextValue = nextInt % 4 + 1;

        switch (nextValue) {
            case 1:
                logoView.setImageResource(R.drawable.moontide_logo1);
                break;
            case 2:
                logoView.setImageResource(R.drawable.moontide_logo2);
                break;
            case 3:
                logoView.setImageResource(R.drawable.moontide_logo3);
                break;
            case 4:
                logoView.setImageResource(R.drawable.moontide_logo4);
                break;
        }

        // The delayed launch is posted first, so the cache cleanup below runs while the one-second
        // timer counts down.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                openMainActivity();
            }

        }, delayMillis);

        AppUtility.clearOldTemporaryCacheFiles(getApplicationContext());
    }
}
