package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task (play-services-tasks does not resolve here): a task that is
 * already complete, so each listener is told at once.
 */
public class Task<T> {

    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
