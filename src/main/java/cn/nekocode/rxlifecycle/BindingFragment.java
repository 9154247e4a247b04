/*
 * Mirrors each fragment lifecycle callback into one LifecyclePublisher, so code holding the
 * publisher from getLifecyclePublisher sees the same attach, create, view, start, resume, pause,
 * stop, detach and destroy steps the fragment goes through. Every override except onCreateView
 * calls super first and only then notifies the publisher, so anything listening runs after the
 * framework has finished its part of that step.
 */
package cn.nekocode.rxlifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BindingFragment extends Fragment {
    /**
     * Created together with the fragment and never reassigned, so every caller of the getter
     * receives the same instance.
     */
    private final LifecyclePublisher a = new LifecyclePublisher();

    public LifecyclePublisher getLifecyclePublisher() {
        return a;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a.onAttach();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a.onAttach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Notifies the publisher and returns null, so the fragment supplies no view of its own.
        a.onCreateView();
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        a.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        a.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        a.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        a.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        a.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        a.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        a.onStop();
    }
}
