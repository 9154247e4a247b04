package com.cyvoria.cgg.base.activity;

import android.os.Bundle;

import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import butterknife.ButterKnife;

/**
 * Base of the screens that name their layout (onBindLayoutId) and set themselves up in
 * initBehavior, after the layout is set and its views are bound with ButterKnife.
 */
public abstract class BaseActivity extends com.cyvoria.cgg.activity.BaseActivity {

    private final PublishSubject<Object> destroyEvent = PublishSubject.create();

    public abstract int onBindLayoutId();

    public abstract void initBehavior(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onBindLayoutId());
        ButterKnife.bind(this);
        initBehavior(savedInstanceState);
    }

    /**
     * Ends the stream when this activity is destroyed, so late results do not reach a closed
     * screen.
     */
    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        return upstream -> upstream.takeUntil(destroyEvent);
    }

    @Override
    protected void onDestroy() {
        destroyEvent.onNext(Boolean.TRUE);
        super.onDestroy();
    }
}
