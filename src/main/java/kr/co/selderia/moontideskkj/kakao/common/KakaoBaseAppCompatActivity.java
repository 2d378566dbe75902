package kr.co.selderia.moontideskkj.kakao.common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base for the screens that use Kakao sign-in. It leaves the Kakao session alone: a closed session
 * neither finishes the screen nor sends it elsewhere, because the login screen closes the session
 * itself before signing in.
 */
public class KakaoBaseAppCompatActivity extends AppCompatActivity {
}
