/*
 * Sends a username and password to ApiHandler.sendNewUser in the background and passes the Boolean
 * it returns to the OnEnd callback.
 */
package app.quatatra.com.easytrack.AsycTask;

import app.quatatra.com.easytrack.Handlar.ApiHandler;

public class SendNewUserAsync extends AbsAsync<Boolean> {
    private String username;
    private String password;

    public static SendNewUserAsync start(String username,String password, OnEnd onEnd) {
        SendNewUserAsync task = new SendNewUserAsync(username,password, onEnd);
        task.execute();
        return task;
    }

    /**
     * Unlike the other tasks in this package, this constructor is public, so a caller that builds
     * the task directly must call execute itself; start does both.
     */
    public SendNewUserAsync(String username,String password, OnEnd<Boolean> onEnd) {
        super(onEnd);

        this.username = username;
        this.password = password;

    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return ApiHandler.sendNewUser(this.username,this.password);
    }
}
