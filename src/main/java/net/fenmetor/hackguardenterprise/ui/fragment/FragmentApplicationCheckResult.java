/*
 * Shows the outcome of a pre-launch check for one app and lets the user start it or leave.
 * onCreate reads the package name and status from the arguments and looks up the app's data.
 * onCreateView then has bindAppData build the whole view tree in code, choosing the label, status
 * image, button texts and alert icon from the status. The click listeners and the context field
 * are set only inside bindAppData when app data was found. The exit button's flag is what onResume
 * checks to relaunch this app when the user comes back.
 */
package net.fenmetor.hackguardenterprise.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import net.fenmetor.hackguardenterprise.HGEntProbe;
import net.fenmetor.hackguardenterprise.data.manager.AppDataManager;
import net.fenmetor.hackguardenterprise.data.model.AppData;
import net.fenmetor.hackguardenterprise.logging.AppLogger;
import net.fenmetor.hackguardenterprise.ui.Navigation;
import net.fenmetor.hackguardenterprise.ui.fragment.views.FragmentApplicationView;
import net.fenmetor.hackguardenterprise.ui.utils.NotificationManager;

public class FragmentApplicationCheckResult extends BaseFragment {

    protected static final String TAG = "FragmentApplicationCheckResult";

    protected AppData appData;
    protected String packageName;
    protected AppData.Status status;

    Button buttonStartAppNow;
    Button buttonExitApp;
    Button buttonLikeOnFb;
    ImageView imageViewAlertIcon;
    ImageView imageViewAppIcon;
    ImageView imageViewAppStatus;
    TextView textViewAppStatus;
    protected Context context;

    FragmentApplicationView rootView;

    /**
     * Set by the exit button and consumed by onResume; onCreate resets it so that a newly created
     * fragment starts with no pending relaunch.
     */
    private boolean exitClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both keys must be in the arguments that the hosting activity copies from its intent
        // extras; the status arrives as a Serializable enum value.
        this.packageName = getArguments().getString("KEY_PACKAGE_NAME");
        this.status = (AppData.Status) getArguments().getSerializable("KEY_APP_STATUS");

        // The activity field is already set here because onAttach runs before onCreate. A null
        // result leaves the screen empty, since bindAppData builds nothing without app data.
        appData = AppDataManager.getAppData(activity, packageName);

        exitClicked = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = new FragmentApplicationView(getActivity().getApplicationContext());
        // Must run before the return because it may replace the rootView field with the finished
        // tree, which is then what gets returned.
        bindAppData();

        return rootView;
    }

    /**
     * The returned text is HTML, and its anchor becomes a link once bindAppData passes it through
     * Html.fromHtml. OK and any other status share the plain message.
     */
    protected String getAppStatusLabel(AppData.Status status) {
        String label = "";

        switch (status) {
            case HACK:
                label = "HACK detected. Please login to your <a href=\"about:blank\">HG Dashboard</a> for details.";
                break;

            case WARN:
                label = "WARNINGS found. Please login to your <a href=\"about:blank\">HG Dashboard</a> for details.";
                break;

            case OK:
            default:
                label = "No sign of hacking found.";
                break;
        }

        return label;
    }

    /**
     * Builds a classpath resource path rather than an Android resource id. For example, WARN on a
     * density 2 screen gives drawable-xhdpi/ic_warning.png under the icons folder. An IOException
     * while closing the stream yields null.
     */
    protected Bitmap getAppStatusImageBitmap(AppData.Status status, String screenSize) {
        String name = "ic_good";

        switch (status) {
            case HACK:
                name = "ic_hack";
                break;

            case WARN:
                name = "ic_warning";
                break;

            case OK:
                name = "ic_good";
                break;

            default:
                break;
        }

        String path = String.format("net/fenmetor/hackguardenterprise/ui/assets/icons/drawable-%s/%s.png", screenSize.toLowerCase(), name);
        try (InputStream ims = getClass().getClassLoader().getResourceAsStream(path)) {
            return BitmapFactory.decodeStream(ims);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Loads the alert icon the same way, with a fixed file name where only the density folder
     * varies.
     */
    private Bitmap getAlertIconBitmap(String screenSize) {
        String name = "ic_error_outline_red_48dp";

        String path = String.format("net/fenmetor/hackguardenterprise/ui/assets/icons/drawable-%s/%s.png", screenSize.toLowerCase(), name);
        try (InputStream ims = getClass().getClassLoader().getResourceAsStream(path)) {
            return BitmapFactory.decodeStream(ims);
        } catch (IOException e) {
            return null;
        }
    }

    protected void bindAppData() {
        if (appData != null) {
            // Kept in a field because the exit listener and onResume use it later; it is set only
            // on this branch, which is also the only place the listeners are attached.
            context = getActivity().getApplicationContext();

            String primaryColorDark = "#ffd7ccc8";
            String exitLabel = "Exit This App";
            String startNowLabel = "Start This App Now";
            String disregardLabel = "Disregard & Start This App";
            String likeOnFbLabel = "Like us on Facebook";

            // The density factor picks the drawable folder that both image loaders read from.
            float metricScale = getResources().getDisplayMetrics().density;
            String screenSize = getScreenSizeString(metricScale);

            buttonExitApp = new Button(context);

            buttonStartAppNow = new Button(context);

            buttonLikeOnFb = new Button(context);

            imageViewAppStatus = new ImageView(context);

            imageViewAlertIcon = new ImageView(context);

            imageViewAppIcon = new ImageView(context);

            textViewAppStatus = new TextView(context);

            // Discards the empty view made in onCreateView; everything below is attached to this
            // new instance.
            rootView = new FragmentApplicationView(context);

            imageViewAppIcon.setImageDrawable(appData.icon);
            textViewAppStatus.setText(Html.fromHtml(getAppStatusLabel(status)));
            imageViewAppStatus.setImageBitmap(getAppStatusImageBitmap(status, screenSize));
            imageViewAlertIcon.setImageBitmap(getAlertIconBitmap(screenSize));

            buttonExitApp.setText(exitLabel);
            buttonStartAppNow.setText(startNowLabel);
            buttonLikeOnFb.setText(likeOnFbLabel);

            // WARN and HACK both show the exit button and put the disregard label on the start
            // button; only HACK adds the alert icon. For example, WARN gives isHack false and
            // isWarnOrHack true, so the alert icon is GONE.
            boolean isHack = status == AppData.Status.HACK;
            boolean isWarnOrHack = status == AppData.Status.WARN || isHack;

            buttonExitApp.setVisibility(isWarnOrHack ? View.VISIBLE : View.GONE);
            // Overrides the start label set a few lines above whenever the status is WARN or HACK.
            buttonStartAppNow.setText(isWarnOrHack ? disregardLabel : startNowLabel);
            buttonLikeOnFb.setVisibility(View.VISIBLE);
            imageViewAlertIcon.setVisibility(isHack ? View.VISIBLE : View.GONE);

            // The blink needs the alert icon created above, and the alarm uses the activity saved
            // at attach time.
            if (isHack) {
                displayBlinkingIcon();
                NotificationManager.playAlarmNotification(activity);
            }

            // Must follow the creation of the buttons, since the listeners are set on these exact
            // instances.
            addOnClickListeners();

            // Nesting runs root view, vertical layout, padded canvas, relative layout, scroll
            // view, and inside it the title and status block followed by the button block.
            LinearLayout rootLayout = new LinearLayout(context);
            rootView.addView(rootLayout);

            rootView.setBackgroundColor(Color.parseColor(primaryColorDark));

            rootLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout canvasRootLayout = new LinearLayout(context);
            rootLayout.addView(canvasRootLayout);
            canvasRootLayout.setPadding(1, 1, 1, 1);
            canvasRootLayout.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            canvasRootLayout.addView(relativeLayout);

            ScrollView scrollView = new ScrollView(context);
            ViewGroup.MarginLayoutParams scrollViewLayoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            scrollViewLayoutParams.setMargins(0, 0, 0, 5);
            relativeLayout.addView(scrollView, scrollViewLayoutParams);

            LinearLayout scrollLayout = new LinearLayout(context);
            // Padding values in this tree are raw pixels and are not scaled by density.
            scrollLayout.setPadding(5, 5, 5, 0);
            scrollLayout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(scrollLayout);

            LinearLayout scrollRootLayout = new LinearLayout(context);
            scrollRootLayout.setPadding(10, 10, 10, 10);
            scrollRootLayout.setOrientation(LinearLayout.VERTICAL);
            scrollLayout.addView(scrollRootLayout);

            TextView title = new TextView(context);
            title.setTextSize(16);
            title.setText("Pre-launch check complete!");

            LinearLayout appInfoLayout = new LinearLayout(context);
            appInfoLayout.setPadding(5, 5, 5, 5);
            appInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
            appInfoLayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.MarginLayoutParams appInfoParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            appInfoParams.setMargins(5, 5, 5, 5);

            scrollRootLayout.addView(title);
            scrollRootLayout.addView(appInfoLayout, appInfoParams);

            appInfoLayout.addView(imageViewAppStatus);
            appInfoLayout.addView(textViewAppStatus);

            LinearLayout bottomLayout = new LinearLayout(context);
            bottomLayout.setPadding(10, 10, 10, 10);
            bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
            ViewGroup.MarginLayoutParams bottomLayoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams alertIconParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

            imageViewAlertIcon.setLayoutParams(alertIconParams);
            // Adding order sets the vertical stacking: exit, alert icon, start. GONE views take no
            // space, so an OK status shows only the start button.
            bottomLayout.addView(buttonExitApp, bottomLayoutParams);
            bottomLayout.addView(imageViewAlertIcon, alertIconParams);
            bottomLayout.addView(buttonStartAppNow, bottomLayoutParams);
            bottomLayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollLayout.addView(bottomLayout, layoutParams);
        }
    }

    /**
     * Expects bindAppData to have created both buttons; called earlier, it would dereference null
     * fields.
     */
    protected void addOnClickListeners() {

        buttonStartAppNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // launch target app, Once clicked
                if (appData != null) {
                    // Uses the package name held by the looked-up app data rather than the
                    // argument value.
                    Navigation.openApplication(activity, appData.packageName);
                }
            }
        });

        buttonExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sends the user to the home screen in a fresh task after stopping the probe.
                    // Any exception, including one from stopping the probe, is logged and leaves
                    // exitClicked false, so onResume will not relaunch.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    HGEntProbe.getInstance().stop();
                    context.startActivity(startMain);

                    exitClicked = true;
                } catch (Exception e) {
                    AppLogger.log(TAG, e);
                }
            }
        });
    }

    /**
     * Fades the alert icon from opaque to invisible over 500 ms and back again, with no end, so
     * one full visible-to-visible cycle lasts a second.
     */
    protected void displayBlinkingIcon() {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);

        imageViewAlertIcon.startAnimation(anim);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log("RESUME"); 
        AppLogger.log(this.exitClicked ? "true" : "false"); 

        // On the first return after exit, relaunch this app through its own launcher entry.
        if (exitClicked) {
            // Resetting before the launch keeps later resumes, such as the one after the
            // relaunched screen returns, from launching again.
            exitClicked = false;
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            startActivity(launchIntent);
        }
    }

    /**
     * Matches exact densities only, so 2.0 gives XHDPI while an in-between value such as 2.625
     * matches no branch. Callers lowercase the result, e.g. xhdpi, to name the folder.
     */
    private String getScreenSizeString(float density) {

        // Maps the display density to the drawable folder suffix; unknown densities fall back to LDPI
        String size;

        if (density == 0.75) {
            size = "LDPI"; 
        } else if (density == 1) {
            size = "MDPI"; 
        } else if (density == 1.5) {
            size = "HDPI"; 
        } else if (density == 2) {
            size = "XHDPI";
        } else if (density == 3) {
            size = "XXHDPI";
        } else if (density == 4) {
            size = "XXXHDPI";
        } else {
            size = "LDPI"; 
        }

        return size;
    }
}
