/*
 * Stand-in for the afinal library (net.tsz.afinal), which no registry here serves.
 * The callback of FinalHttp.post; every method runs on the main thread and does nothing unless
 * overridden.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
