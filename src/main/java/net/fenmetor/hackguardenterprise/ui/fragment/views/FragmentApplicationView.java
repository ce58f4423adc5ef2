package net.fenmetor.hackguardenterprise.ui.fragment.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The plain root view in which FragmentApplicationCheckResult builds its screen.
 */
public class FragmentApplicationView extends FrameLayout {

    public FragmentApplicationView(Context context) {
        super(context);
    }
}
