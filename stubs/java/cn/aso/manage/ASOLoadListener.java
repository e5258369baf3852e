// Stand-in for the ASO SDK's ASOLoadListener (not the real SDK): told how initialisation went.
package cn.aso.manage;

public interface ASOLoadListener {
	void onStart();

	void onLoading();

	void onSuccess();

	void onFail(String message);
}
