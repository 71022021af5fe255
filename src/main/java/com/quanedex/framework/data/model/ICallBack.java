package com.quanedex.framework.data.model;

import com.quanedex.framework.download.DownloadInfo;
import com.quanedex.framework.download.UploadInfo;

/**
 * What a model hands its results to: the response (onNext), a failure as text (onError) and, for
 * file transfers, progress and completion. Declared in Java so that Kotlin callers may take the
 * value as nullable or not.
 */
public interface ICallBack<T> {
    void onNext(T data);

    void onError(String e);

    void onDownloadProgress(DownloadInfo downloadInfo);

    void onDownloadFinish();

    void onUploadProgress(UploadInfo uploadInfo);

    void onUploadFinish();

    /**
     * Does nothing for each event: callers override the ones they need.
     */
    class CallBackImpl<T> implements ICallBack<T> {
        @Override
        public void onNext(T data) {
        }

        @Override
        public void onError(String e) {
        }

        @Override
        public void onDownloadProgress(DownloadInfo downloadInfo) {
        }

        @Override
        public void onDownloadFinish() {
        }

        @Override
        public void onUploadProgress(UploadInfo uploadInfo) {
        }

        @Override
        public void onUploadFinish() {
        }
    }
}
