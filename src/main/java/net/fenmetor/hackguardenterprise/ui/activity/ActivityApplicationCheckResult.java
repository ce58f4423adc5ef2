/*
 * Hosts the check-result fragment in an activity whose only content is a frame container built in
 * code. The launching intent's extras become the fragment's arguments, so the caller must put the
 * package name and status there. On first creation the fragment is added to the container; on
 * recreation the fragment manager restores the earlier fragment into the container with the same
 * id.
 */
package net.fenmetor.hackguardenterprise.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import net.fenmetor.hackguardenterprise.ui.fragment.FragmentApplicationCheckResult;

public class ActivityApplicationCheckResult extends FragmentActivity {

    private final String TAG = "ActivityApplicationCheckResult";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The container is made on every creation, so a restored fragment finds it again.
        FrameLayout frameLayout = new FrameLayout(getApplicationContext());
        frameLayout.setId(1234);
        setContentView(frameLayout);

        // With saved state the earlier fragment is re-added by the fragment manager, so adding
        // here as well would stack a second copy in the container.
        if (savedInstanceState == null) {
            FragmentApplicationCheckResult fragmentApplicationCheckResult = new FragmentApplicationCheckResult();
            fragmentApplicationCheckResult.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(frameLayout.getId(), fragmentApplicationCheckResult)
                    .commit();
        }
    }
}
