/*
 * Base for screens whose onCreate runs a fixed sequence. It inflates the layout the subclass names
 * and, when the layout has a view with id toolbar, uses it as the action bar. On API 20 and below
 * it asks Google Play services to install or update the security provider. It then calls
 * setupViews, setupData and setupListeners in that order.
 */
package com.tellador.videos.base;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.theenglish.daily.ted.R;

public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    public abstract int getLayoutId();

    public abstract void setupViews();

    public abstract void setupData();

    public abstract void setupListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // KITKAT_WATCH is API 20. Failures to install the provider are caught and ignored, so
        // startup carries on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            }
        }
        setupViews();
        setupData();
        setupListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
