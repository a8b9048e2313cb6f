/*
 * Provides a process-wide publish/subscribe bus built on RxJava PublishSubjects and grouped by an
 * arbitrary key. register creates a new subject for each call under a key and returns it as the
 * subscriber's Observable. post delivers content to every subject registered under the key at that
 * moment. unregister removes one subject, and the key itself once its list is empty.
 */
package com.welvevio.kqzcdriver.rxbus;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class RxBus {
    private HashMap<Object, List<Subject>> subjectsByKey = new HashMap<>();
    private static volatile RxBus instance;

    private RxBus() {
    }

    /**
     * Double-checked locking on a volatile field creates exactly one instance, even when threads
     * race on the first call.
     */
    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * 注册监听
     */
    public synchronized <T> Observable<T> register(@NonNull Object key, @NonNull Class<T> cls) {

        List<Subject> subjectList = subjectsByKey.get(key);
        if (subjectList == null) {
            subjectList = new ArrayList<>();
            subjectsByKey.put(key, subjectList);
        }
        // Every call adds a separate subject, so several subscribers can share a key, and each
        // must later unregister its own Observable.
        Subject<T, T> subject = PublishSubject.create();
        subjectList.add(subject);
        return subject;
    }

    /**
     * 注销监听
     */
    public synchronized void unregister(@NonNull Object key, @NonNull Observable observable) {
        List<Subject> subjectList = subjectsByKey.get(key);
        if (subjectList != null) {
            // Removal matches the exact object that register returned; passing a derived
            // Observable, such as one returned by map, removes nothing.
            subjectList.remove((Subject) observable);
            if (subjectList.isEmpty()) {
                subjectsByKey.remove(key);
            }
        }

    }

    /**
     * 发送事件
     *
     * @param content 其class名作为key
     */
    public void post(@NonNull Object content) {
        // The key is the class's simple name, so post(new Foo()) reaches only subscribers
        // registered under the string "Foo".
        post(content.getClass().getSimpleName(), content);
    }

    /**
     * 发送事件
     *
     * @param key     key
     * @param content content
     */
    public void post(@NonNull Object key, @NonNull Object content) {
        List<Subject> subjectList = null;
        // The list is copied under the lock and delivery happens outside it. Subscribers can
        // therefore register or unregister during onNext without a ConcurrentModificationException
        // or holding the bus lock.
        synchronized (this) {
            List<Subject> current = subjectsByKey.get(key);
            if (current != null) {
                subjectList = new ArrayList<>(current);
            }
        }
        if (subjectList != null && !subjectList.isEmpty()) {
            for (Subject subject : subjectList) {
                subject.onNext(content);
            }
        }
    }
}
