/* Stand-in for nekocode RxLifecycle's LifecyclePublisher (cn.nekocode.rxlifecycle): BindingFragment hands it
   each lifecycle step, and it publishes the step, numbered in lifecycle order, on an RxJava BehaviorSubject. */
package cn.nekocode.rxlifecycle;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

public class LifecyclePublisher {
    private static final int ON_ATTACH = 0;
    private static final int ON_CREATE = 1;
    private static final int ON_CREATE_VIEW = 2;
    private static final int ON_START = 3;
    private static final int ON_RESUME = 4;
    private static final int ON_PAUSE = 5;
    private static final int ON_STOP = 6;
    private static final int ON_DESTROY_VIEW = 7;
    private static final int ON_DESTROY = 8;
    private static final int ON_DETACH = 9;

    /**
     * Nothing in this stub hands the subject out, so no stream can observe these steps, unlike the
     * library's publisher, which lets bound streams follow them.
     */
    private final BehaviorSubject<Integer> behavior = BehaviorSubject.create();

    public void onAttach() {
        behavior.onNext(ON_ATTACH);
    }

    public void onCreate() {
        behavior.onNext(ON_CREATE);
    }

    public void onCreateView() {
        behavior.onNext(ON_CREATE_VIEW);
    }

    public void onStart() {
        behavior.onNext(ON_START);
    }

    public void onResume() {
        behavior.onNext(ON_RESUME);
    }

    public void onPause() {
        behavior.onNext(ON_PAUSE);
    }

    public void onStop() {
        behavior.onNext(ON_STOP);
    }

    public void onDestroyView() {
        behavior.onNext(ON_DESTROY_VIEW);
    }

    public void onDestroy() {
        behavior.onNext(ON_DESTROY);
    }

    public void onDetach() {
        behavior.onNext(ON_DETACH);
    }
}
