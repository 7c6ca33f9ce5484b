// Stand-in for the kd.bos platform: the current request (user and client URL); the host sets it.
package kd.bos.context;

public class RequestContext {
    /**
     * One instance is shared by all threads, unlike the platform, where get() gives the context of
     * the current request's thread.
     */
    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;
    private String userName;
    private String clientFullContextPath;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }

    public void setClientFullContextPath(String clientFullContextPath) {
        this.clientFullContextPath = clientFullContextPath;
    }
}
