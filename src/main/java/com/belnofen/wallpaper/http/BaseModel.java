/*
 * Base for the loaders in this package. It holds the context and a completion listener, and each
 * subclass's loadData(type) fetches data and reports it through that listener.
 */
package com.belnofen.wallpaper.http;

import android.content.Context;

public abstract class BaseModel<T> {

    protected T mBean;
    protected Context mContext;
    protected DataCompleteListener mListener;

    public BaseModel(Context mContext, DataCompleteListener listener) {
        this.mContext = mContext;
        this.mListener = listener;
    }

    public abstract void loadData(int type);

    public T getBean() {
        return mBean;
    }

    public interface DataCompleteListener<T> {
        public void dataComplete(T bean);
    }
}
