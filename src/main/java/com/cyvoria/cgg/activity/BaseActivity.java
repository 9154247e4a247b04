package com.cyvoria.cgg.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvoria.cgg.base.ActivityTaskManager;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Base of the app's activities: registers the activity with ActivityTaskManager while it lives
 * and disposes the Rx subscriptions handed to addToComposite when it is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTaskManager.getInstance().putActivity(getClass().getSimpleName(), this);
    }

    protected void addToComposite(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.clear();
        ActivityTaskManager.getInstance().forgetActivity(getClass().getSimpleName(), this);
        super.onDestroy();
    }
}
