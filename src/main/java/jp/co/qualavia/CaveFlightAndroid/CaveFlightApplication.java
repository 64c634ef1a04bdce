package jp.co.qualavia.CaveFlightAndroid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qualavia.sns.CVSNSService;

/**
 * The application: starts the SNS services with the process and tells them when an activity
 * resumes or is destroyed (CVFirebase's in-app message gate waits for both).
 */
public class CaveFlightApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CVSNSService.OnApplicationCreate(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                CVSNSService.ActivityLifecycleOnActivityResumed(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                CVSNSService.ActivityLifecycleOnActivityDestroyed(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override
            public void onActivityStarted(Activity activity) {}
            @Override
            public void onActivityPaused(Activity activity) {}
            @Override
            public void onActivityStopped(Activity activity) {}
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });
    }
}
