package com.renlara.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.renlara.base.analytics.Analytics;
import com.renlara.base.helper.LifecycleHelper;
import com.renlara.base.helper.LifecycleHelperFactory;
import com.renlara.base.ui.util.LocaleUtils;

import nightshift.bluelightfilter.nightmode.R;

/**
 * Applies the saved language in onCreate and reports a screen name to analytics on start. For
 * subclasses that return a helper tag, it creates a lifecycle helper, attaches it to a container
 * view and forwards resume, pause and destroy to it. Setup runs once per instance, on the first
 * onResume, and by default one second later on the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity implements
		LifecycleHelperFactory.LayoutHost {

	private LifecycleHelper lifecycleHelper;
	private ViewGroup container;

	private boolean initialized;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applying the locale right after super.onCreate lets resources that the subclass loads
		// afterwards use the saved language.
		LocaleUtils.setLocale(this, LocaleUtils.getSavedLanguage(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		String screenName = getAnalyticsScreenName();
		if (screenName != null) {
			Analytics.trackScreen(screenName);
		}

	}

	/**
	 * Override to return a screen name that is sent to analytics on start.
	 */
	protected String getAnalyticsScreenName() {
		return null;
	}

	/**
	 * Without a tag nothing happens. If no container is found, it returns before creating the
	 * helper, and because initialized is already set, setup is not tried again on later resumes.
	 */
	private void setupLayoutHelper() {
		if(getHelperTag() != null) {
			if(container == null) {
				container = findContainerView();
				if(container == null) {
					return;
				}
			}

			if(lifecycleHelper == null) {
				// The activity itself is passed as the LayoutHost the factory receives.
				lifecycleHelper = LifecycleHelperFactory.create(getHelperType(), this);
			}

			lifecycleHelper.attach(this, container, getHelperTag());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setStatusBarColor exists only from API 21 onward.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.a8));
		}

		// The flag makes setup run at most once per activity instance. With the delay, the first
		// onResume still finds lifecycleHelper null and forwards nothing. The helper is attached
		// about 1000 ms later, unless the activity is finishing by then.
		if (!initialized) {
			initialized = true;

			if(shouldDelaySetup()) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							setupLayoutHelper();
						}
					}
				}, 1000);
			} else {
				setupLayoutHelper();
			}
		}

		if(lifecycleHelper != null) {
			lifecycleHelper.onResume();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();

		if(lifecycleHelper != null) {
			lifecycleHelper.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(lifecycleHelper != null) {
			lifecycleHelper.onDestroy();
		}
		lifecycleHelper = null;
	}

	/**
	 * Returning null, the default, turns the helper off completely.
	 */
	protected String getHelperTag() {
		return null;
	}

	/**
	 * Override to choose the type of lifecycle helper to create.
	 */
	protected byte getHelperType() {
		return 1;
	}

	/**
	 * Override this method in your activity class if you'd like to provide a custom container for helper view
	 */

	protected ViewGroup findContainerView() {
		return (ViewGroup) findViewById(R.id.e);
	}

	/**
	 * When this returns false, setup runs inside the first onResume, so that same call already
	 * forwards onResume to the new helper.
	 */
	protected boolean shouldDelaySetup(){return true;}
}
