/*
 * Bus event wrapping one Session. Two events are equal when their sessions are equal or both null,
 * and the hash is the session's hash, or 0 for null.
 */
package com.nornera.android.common.data;

public class UserSessionEventData implements BusEvent {
    private Session userSession;

    public UserSessionEventData(Session userSession) {
        this.userSession = userSession;
    }

    public Session getUserSession() {
        return userSession;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UserSessionEventData that = (UserSessionEventData) o;

        // Delegates to Session.equals, so two events are equal exactly when Session considers
        // their sessions equal.
        return userSession != null ? userSession.equals(that.userSession) : that.userSession == null;

    }

    @Override
    public int hashCode() {
        return userSession != null ? userSession.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "UserSessionEvent{" +
                "userSession=" + userSession +
                '}';
    }
}
