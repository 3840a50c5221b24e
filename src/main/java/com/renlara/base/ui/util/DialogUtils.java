package com.renlara.base.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renlara.base.MyApplication;
import com.renlara.base.analytics.Analytics;
import com.renlara.base.app.AppHolder;
import com.renlara.base.app.PackageUtils;
import com.renlara.base.ui.AppConstants;

import java.io.File;
import java.text.DecimalFormat;

import nightshift.bluelightfilter.nightmode.R;

/**
 * Builds the app's feedback, rating and sharing dialogs and intents. showRateDialog branches two
 * ways. Its negative button leads to showFeedbackPrompt and then showFeedbackDialog, whose send
 * button calls sendFeedbackEmail. Its positive button leads to openPlayStore, which offers a
 * market link. Both second-step dialogs write rateClicked=true to the default shared preferences
 * when they open. Each step first returns if the activity is null or finishing, and each
 * startActivity swallows ActivityNotFoundException, so nothing happens when no app handles the
 * intent.
 */
public class DialogUtils {

	public static void showFeedbackDialog(final Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		final EditText input = new EditText(activity);
		input.setHint(R.string.az);
		input.setLines(6);

		input.setGravity(Gravity.TOP|Gravity.LEFT);
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		final int paddingSize = DisplayUtils.dpToPx(activity, 12.0F);
		// The input gets the same padding on the left, top and right (12 dp converted by
		// DisplayUtils) and none at the bottom. The negative button has no listener, so it only
		// dismisses the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(input, paddingSize, paddingSize, paddingSize, 0)
				.setNegativeButton(R.string.b0, null)
				.setPositiveButton(R.string.b1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendFeedbackEmail(activity, String.valueOf(input.getText()));
					}
				}).create();
		
		// Keeps the send button enabled only while the text is non-empty, so an empty message
		// cannot be sent.
		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				} else {
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				}
				
			}
		});
		input.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					// Forces the soft keyboard open once the field takes focus.
					dialog.getWindow().setSoftInputMode(
							LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		dialog.show();
		// This has to come after show(), because AlertDialog creates its buttons only when it is
		// shown and getButton returns null before that. The button starts disabled because the
		// field starts empty.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		
	}

	private static void sendFeedbackEmail(Activity activity, String feedback) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// Display size in pixels, later written as height x width. For example, a display 1080
		// wide and 1920 high gives "Resolution:1920x1080".
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;

		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		emailIntent.putExtra(Intent.EXTRA_EMAIL, AppConstants.supportEmails);
		// The body is a header line (a string resource followed by "(V" plus the version name and
		// ")"), then a blank line and the feedback followed by two blank lines. After that come
		// one line each for package name, model, OS release and resolution, and a final
		// free-capacity line only when storage info is non-empty.
		StringBuilder builder = new StringBuilder();
		// Append app version
		builder.append(activity.getString(R.string.c5) + "(V"
				+ PackageUtils.getVersionName(MyApplication.getInstance()) + ")");
		// Append the feedback text
		builder.append("\n");
		// From showFeedbackDialog this is never null, since String.valueOf always returns a
		// string.
		if (feedback != null) {
			builder.append("\n");
			builder.append(feedback);
			builder.append("\n");
			builder.append("\n");
			builder.append("\n");
		}
		
		// Append device information
		builder.append("Package Name:" + PackageUtils.getPackageName(MyApplication.getInstance()));
		builder.append("\n");
		builder.append("Device Model:" + android.os.Build.MODEL);
		builder.append("\n");
		builder.append("Android SDK:" + android.os.Build.VERSION.RELEASE);
		builder.append("\n");
		builder.append("Resolution:" + height + "x" + width);
		builder.append("\n");
		String freeStorage = getFreeStorageInfo(activity);
		// getFreeStorageInfo returns "" when storage is unavailable, and the capacity line is then
		// left out.
		if (!freeStorage.equals("")) {
			builder.append("Free Capacity: " + freeStorage);
		}
		
		emailIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				activity.getString(R.string.ci));

		emailIntent.setType("text/plain");
		
		// Prefer the Gmail app when it is enabled
		if (PackageUtils.isPackageEnabled(MyApplication.getInstance(), "com.google.android.gm")) {
			emailIntent.setPackage("com.google.android.gm");
			// The flag is set only when the package is pinned. Otherwise the intent starts from
			// the activity's own task with no package restriction.
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} 
		
		try {
			activity.startActivity(emailIntent);
		} catch (ActivityNotFoundException ex) {

		}
	}

	public static void showRateDialog(final Activity activity) {
		if (activity == null || activity.isFinishing()) {

			return;
		}

		// The negative button logs Rate/Like and moves on to the feedback prompt. The positive
		// button logs Rate/Unlike and moves on to the market prompt.
		new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.bu, activity.getString(R.string.ae)))
				.setNegativeButton(R.string.bv, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Analytics.trackEvent("Rate", "Like");
						dialog.dismiss();
						showFeedbackPrompt(activity);

					}
				})
				.setPositiveButton(R.string.bt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Analytics.trackEvent("Rate", "Unlike");
						dialog.dismiss();
						openPlayStore(activity);
					}
				})
				.show();
	}

	private static void openPlayStore(final Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppHolder.getApplication());
		Editor editor = sharedPref.edit();
		// The flag is recorded as soon as this dialog opens, before the user picks either button.
		// apply() writes it asynchronously.
		editor.putBoolean("rateClicked", true).apply();

		new AlertDialog.Builder(activity)
				.setMessage(R.string.bw)
				.setNegativeButton(R.string.by, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Analytics.trackEvent("Rate", "No");
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.b2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Analytics.trackEvent("Rate", "Yes");
						dialog.dismiss();

						try {
							// The URI ends with this app's cached package name. If the named
							// package is not enabled, the intent is left unpinned so any handler
							// of market URIs can open it. If there is no handler at all, the
							// exception is swallowed.
							Intent rateIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ PackageUtils.getPackageName(MyApplication.getInstance())
									));
							
							// Prefer the Play Store app when it is enabled
							if (PackageUtils.isPackageEnabled(MyApplication.getInstance(), "com.android.vending")) {
								rateIntent.setPackage("com.android.vending");
							}

							activity.startActivity(rateIntent);
						} catch (ActivityNotFoundException ex) {
						}
					}
				})
				.show();
	}

	private static void showFeedbackPrompt(final Activity activity) {
		if (activity == null || activity.isFinishing()) {

			return;
		}

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppHolder.getApplication());
		Editor editor = sharedPref.edit();
		// Same flag as in openPlayStore, so either branch of the rate dialog records it.
		editor.putBoolean("rateClicked", true).apply();

		new AlertDialog.Builder(activity)
				.setMessage(R.string.bs)
				.setNegativeButton(R.string.by, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Analytics.trackEvent("Feedback", "No");
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.c4, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Analytics.trackEvent("Feedback", "Yes");
						dialog.dismiss();

						// Closes the chain: agreeing here opens the text-entry dialog, whose send
						// button builds the email.
						DialogUtils.showFeedbackDialog(activity);
					}
				})
				.show();
	}
	
	/**
	 * Returns the free and total size of the external storage root, in units of 1048576 bytes, as
	 * "free/totalMB" with one decimal. It returns "" when storage is not mounted or its directory
	 * is missing. Example: 524288 available and 2621440 total blocks of 4096 bytes give 2147483648
	 * and 10737418240 bytes, which divide to "2048.0/10240.0MB".
	 */
	public static String getFreeStorageInfo(Context context) {
		String sdDir = "";
		if (isExternalStorageAvailable(context)) {
			sdDir = Environment.getExternalStorageDirectory().getPath();
		} else {
			return "";
		}

		if (sdDir != null && !sdDir.equals("")) {
			File sdPath = new File(sdDir);
			if (sdPath != null && sdPath.exists()) {
				StatFs stat = new StatFs(sdDir);
				long blockSize = stat.getBlockSize(); 
				long availableBlocks = stat.getAvailableBlocks();
				long totalBlocks = stat.getBlockCount(); 

				DecimalFormat decimalFormat = new DecimalFormat("0.0");
				// The block product is computed as a long before the float division, so byte
				// counts past the int range, such as 2147483648, do not overflow.
				float free = availableBlocks * blockSize / 1048576F;
				float total = totalBlocks * blockSize / 1048576F;
				return decimalFormat.format(free) + "/" + decimalFormat.format(total) + "MB";
			} else {
				return "";
			}
		}

		return "";
	}


	/**
	 * True only when the state is MEDIA_MOUNTED and the root directory either exists or is created
	 * by mkdirs.
	 */
	private static boolean isExternalStorageAvailable(Context context) {
		boolean isAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String rootDir = Environment.getExternalStorageDirectory().getPath(); 
			File externalPath = new File(rootDir);

			if (externalPath.exists()) { 
				isAvailable = true; 
			} else {
				isAvailable = externalPath.mkdirs();
			}
		}

		return isAvailable;
	}
	
	/**
	 * Sends an intent to share the app.
	 */
	public static void shareApp(final Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/html");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.c_));

		// The package name fills two placeholders of the formatted resource string, and
		// Html.fromHtml turns the result into styled text for EXTRA_TEXT.
		final CharSequence sharedText = Html.fromHtml(activity.getString(R.string.c9,
				PackageUtils.getPackageName(activity),
				PackageUtils.getPackageName(activity)));

		sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
		// Same pinning as the feedback email: if the package is enabled, the share goes to it with
		// NEW_TASK. Otherwise any text/html ACTION_SEND handler may take it.
		if (PackageUtils.isPackageEnabled(MyApplication.getInstance(), "com.google.android.gm")) {
			sharingIntent.setPackage("com.google.android.gm");
			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		try {
			activity.startActivity(sharingIntent);
		} catch (ActivityNotFoundException ex) {

		}
	}

}
