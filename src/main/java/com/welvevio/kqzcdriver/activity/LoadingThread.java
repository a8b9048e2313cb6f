package com.welvevio.kqzcdriver.activity;

/**
 * Marks the screen as loading once a request has started.
 */
class LoadingThread extends Thread {
    private final SuperActivity activity;

    LoadingThread(SuperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loading = true;
    }
}
