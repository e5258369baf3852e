/*
 * Every public overload forwards to show, which builds one system AlertDialog and shows it at
 * once; nothing is returned, so callers cannot dismiss it themselves. The overloads differ only in
 * whether a title is set and which of btn1 and btn2 lands in the positive slot: showDialog,
 * showTitledDialog and showMessageDialog put btn2 there, while showChoiceDialog and
 * showConfirmDialog put btn1 there.
 */
package com.elnera.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 系统样式的提示框。按钮k对应监听k；两个按钮时，确认类对话框(showConfirmDialog)的第一个按钮在确定位置，
 * 其余对话框的第一个按钮在取消位置
 */
public class DialogUtil {

	/**
	 * A null title leaves the title out and a null label leaves that button out, so single-button
	 * callers pass null for the second pair. A null listener still gives a button that only closes
	 * the dialog. The context must be able to host a window, such as an Activity.
	 */
	private static void show(Context context, CharSequence title, CharSequence msg,
			String positive, DialogInterface.OnClickListener positiveListener,
			String negative, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		if (positive != null) {
			builder.setPositiveButton(positive, positiveListener);
		}
		if (negative != null) {
			builder.setNegativeButton(negative, negativeListener);
		}
		builder.show();
	}

	public static void showDialog(Context context, String msg, String btn,
			DialogInterface.OnClickListener listener) {
		show(context, null, msg, btn, listener, null, null);
	}

	public static void showDialog(Context context, String title, String msg, String btn,
			DialogInterface.OnClickListener listener) {
		show(context, title, msg, btn, listener, null, null);
	}

	public static void showDialog(Context context, CharSequence msg, String btn1, String btn2,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
		// The order is swapped here: with btn1 "Cancel" and btn2 "OK", OK becomes the positive
		// button and runs listener2, while Cancel runs listener1.
		show(context, null, msg, btn2, listener2, btn1, listener1);
	}

	public static void showDialog(Context context, String title, String msg, String btn1, String btn2,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
		show(context, title, msg, btn2, listener2, btn1, listener1);
	}

	public static void showTitledDialog(Context context, String title, String msg, String btn1, String btn2,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
		show(context, title, msg, btn2, listener2, btn1, listener1);
	}

	public static void showChoiceDialog(Context context, String msg, String btn1, String btn2,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
		// Unlike showDialog, btn1 goes to the positive slot here, the same as showConfirmDialog.
		show(context, null, msg, btn1, listener1, btn2, listener2);
	}

	public static void showMessageDialog(Context context, String title, String msg, String btn,
			DialogInterface.OnClickListener listener) {
		show(context, title, msg, btn, listener, null, null);
	}

	public static void showMessageDialog(Context context, String msg, String btn1, String btn2,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
		show(context, null, msg, btn2, listener2, btn1, listener1);
	}

	public static void showNoticeDialog(Context context, String title, String msg, String btn,
			DialogInterface.OnClickListener listener) {
		show(context, title, msg, btn, listener, null, null);
	}

	public static void showConfirmDialog(Context context, String msg, String btn,
			DialogInterface.OnClickListener listener) {
		show(context, null, msg, btn, listener, null, null);
	}

	public static void showConfirmDialog(Context context, String msg, String btn1, String btn2,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
		show(context, null, msg, btn1, listener1, btn2, listener2);
	}

	public static void showConfirmDialog(Context context, String title, String msg, String btn1, String btn2,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
		show(context, title, msg, btn1, listener1, btn2, listener2);
	}
}
