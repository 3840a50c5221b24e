package com.renlara.base.app;

import android.content.Context;
import android.content.res.Resources;
import android.view.InflateException;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Shows short toasts through one shared static Toast. The first call creates and shows it. Later
 * calls reuse it by changing its text and showing it again, so a new message replaces the visible
 * one instead of queueing another toast.
 */
public class ToastUtils {

	protected static Toast currentToast = null;
	protected static Toast pendingToast = null;
	protected static Toast spareToast = null;

	private static long lastShownTime = 0L;
	private static long currentTime = 0L;

	private static String lastMessage;

	public static void showToast(Context context, int messageId) {
		if (context != null) {
			Resources resources = context.getResources();
			if (resources != null) {
				String text = resources.getString(messageId);
				showToastText(new WeakReference<Context>(context), text);
			}
		}
	}

	public static void showToastText(WeakReference<Context> contextRef,
			String text) {

		if (currentToast == null) {
			Context context = contextRef.get();
			if (context != null) {
				try {
					// The application context is used so that the cached static Toast does not
					// keep the caller's activity alive.
					currentToast = Toast
							.makeText(context.getApplicationContext(), text,
									Toast.LENGTH_SHORT);
					currentToast.show();
					lastShownTime = System.currentTimeMillis();
				} catch (InflateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			currentTime = System.currentTimeMillis();
			// This compares references, so only the identical String instance counts as a repeat.
			// Equal text from a fresh resource lookup goes through setText instead.
			if (text == lastMessage) {
				if (currentTime - lastShownTime > 0) {
					currentToast.show();
				}
			} else {
				lastMessage = text;
				currentToast.setText(text);
				currentToast.show();
			}
		}
		lastShownTime = currentTime;

	}
}
