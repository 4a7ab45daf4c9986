/*
 * Base activity for the app's screens. On create it builds a NavigationGuard, then checks for a
 * driver session: if the screen needs one and TokenManager reports no login, it opens
 * LoginActivity and finishes. Otherwise it calls the subclass's onCreateBase and then sets up the
 * window. It also exposes version lookups and a logout that goes through the guard.
 */
package com.cyvotix.validador;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvotix.validador.data.local.TokenManager;
import com.cyvotix.validador.ui.screens.login.LoginActivity;
import com.cyvotix.validador.utils.NavigationGuard;

public abstract class BaseActivity extends AppCompatActivity {

    public String MODEL = "";
    private NavigationGuard navigationGuard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before the early return, so the field is set even on screens that redirect to
        // login.
        navigationGuard = new NavigationGuard(this);

        // Sem sessão de motorista ativa, redireciona para o login e encerra esta tela.
        if (!isLoginActivity() && requiresDriverSession() && !new TokenManager(this).isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // Runs before setupWindowConfig, so MODEL is still empty inside a subclass's onCreateBase.
        onCreateBase(savedInstanceState);
        setupWindowConfig();
    }

    private boolean isLoginActivity() {
        // Matches only the simple name, so any class named LoginActivity in any package skips the
        // check.
        return getClass().getSimpleName().equals("LoginActivity");
    }

    /**
     * Indica se a tela exige uma sessão de motorista ativa.
     */
    protected boolean requiresDriverSession() {
        // Subclasses return false to open without a session.
        return true;
    }

    private void setupWindowConfig() {
        // Strips every hyphen, so a model of "AB-12-C" becomes "AB12C".
        MODEL = Build.MODEL.replace("-", "");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // Mask and value are the same flag, so only keep-screen-on is set and other window flags
        // stay as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public String getVersionName() {
        // Obtenha as informações do pacote
        PackageInfo packageInfo = getPackageInfo();
        if (packageInfo == null) {
            return "";
        }
        return packageInfo.versionName;
    }

    public int getVersionCode() {
        // Obtenha as informações do pacote
        PackageInfo packageInfo = getPackageInfo();

        return packageInfo.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Null tells callers the lookup failed; getVersionName turns it into an empty string.
            return null;
        }
    }

    public abstract void onCreateBase(Bundle savedInstanceState);

    protected void logout() {
        // Uses the guard created in onCreate.
        navigationGuard.logout(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
