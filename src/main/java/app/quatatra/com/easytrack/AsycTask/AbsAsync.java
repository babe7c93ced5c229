/*
 * Base for background tasks: a subclass computes a result off the main thread, and onPostExecute
 * passes it on the main thread to the OnEnd callback given at construction.
 */
package app.quatatra.com.easytrack.AsycTask;

import android.os.AsyncTask;

public abstract class AbsAsync<T> extends AsyncTask<String,Void,T> {
    private OnEnd<T> mOnEnd;

    public interface OnEnd<T>{
        void execute(T result);
    }
    AbsAsync(OnEnd<T> mOnEnd){
        this.mOnEnd=mOnEnd;
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        mOnEnd.execute(result);
    }
}
