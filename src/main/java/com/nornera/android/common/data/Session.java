package com.nornera.android.common.data;

/**
 * A user or screen session: its id (the screen name, for a screen session) and its start and end
 * times in milliseconds. Only the end time moves while the session lasts.
 */
public class Session
{
    private final String sessionId;
    private final long sessionStartTime;
    private long sessionEndTime;

    public Session(String sessionId, long sessionStartTime, long sessionEndTime)
    {
        this.sessionId = sessionId;
        this.sessionStartTime = sessionStartTime;
        this.sessionEndTime = sessionEndTime;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public long getSessionStartTime()
    {
        return sessionStartTime;
    }

    public long getSessionEndTime()
    {
        return sessionEndTime;
    }

    public void setSessionEndTime(long sessionEndTime)
    {
        this.sessionEndTime = sessionEndTime;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Session session = (Session) o;

        return sessionStartTime == session.sessionStartTime && sessionEndTime == session.sessionEndTime
                && (sessionId != null ? sessionId.equals(session.sessionId) : session.sessionId == null);
    }

    @Override
    public int hashCode()
    {
        int result = sessionId != null ? sessionId.hashCode() : 0;
        result = 31 * result + (int) (sessionStartTime ^ (sessionStartTime >>> 32));
        result = 31 * result + (int) (sessionEndTime ^ (sessionEndTime >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "Session{" +
                "sessionId='" + sessionId + '\'' +
                ", sessionStartTime=" + sessionStartTime +
                ", sessionEndTime=" + sessionEndTime +
                '}';
    }
}
