package com.synetra.nightlight.fragments.help;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.synetra.nightlight.R;
import com.synetra.nightlight.utils.Trifecta;
import com.synetra.nightlight.utils.UFile;

/**
 * Base fragment displaying help data.
 */
public abstract class FHelpBase extends Fragment {

    /**
     * Path to fetch the html file corresponding to the help section.
     */
    protected final String HTML_ASSETS_FOLDER_PATH = "html/";

    /**
     * Text string resource static format.
     */
    protected final String TEXT_RES_FORMAT = "p%1$s_%2$s";

    /**
     * Corresponding HTML filename to be deployed in the WebView.
     */
    protected abstract String getHtmlFile();

    /**
     * WebView widget, canvas for help text to stand on.
     */
    protected WebView web_view;

    /**
     * Inflates the fragment's web view layout.
     *
     * @param inflater           The {@link LayoutInflater LayoutInflater object} that can be
     *                           used to inflate any {@link View views} in the fragment.
     * @param container          If non-null, this the parent {@link View view} that the
     *                           fragment's UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     *                           saved state as given here (not used here).
     *
     * @return The view for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // On InflateException the fragment removes itself and returns null, so no help UI is
            // shown.
            view = inflater.inflate(R.layout.f_help_reusable_webiew, container, false);
            init(view);
        } catch (InflateException e) {
            // The web view could not be inflated: remove this fragment
            if (getActivity() != null) {
                // commit() schedules the removal; it does not happen before this method returns.
                getActivity().getFragmentManager().beginTransaction().remove(this).commit();
            }
            view = null;
        }
        return view;
    }

    /**
     * Binds the web view, sets it up and loads the help page.
     *
     * @param view The {@link View} inflated by the {@link Fragment}.
     */
    public void init(View view) {
        // web_view must be bound before setupWebView dereferences it. getHTML runs last because
        // displayPage needs the bound view.
        web_view = (WebView) view.findViewById(R.id.f_help_webview);
        setupWebView();
        getHTML();
    }

    /**
     * Placeholder of the text size in the HTML page.
     */
    protected final String PLACEHOLDER_TEXT_SIZE = "p0_0textsize0";

    /**
     * Constructor.
     */
    public FHelpBase() { }

    /**
     * Prepares the webview that will show the help web content.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings({"deprecation", "ConstantConditions"})
    private void setupWebView() {
        WebSettings webSettings = web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        web_view.setBackgroundColor(Color.TRANSPARENT);
        web_view.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Read the HTML file to load in the web view.
     */
    private void getHTML() {
        UFile.readFileFromAssets(getActivity(), HTML_ASSETS_FOLDER_PATH + getHtmlFile(), new UFile.IOnFileReadListener<String>() {
            @Override
            public void onReadDataSuccess(final String html) {
                // If the fragment is not yet attached when the file has been read, display waits
                // 2000 ms once. There is no retry: if it is still detached, fillHtml returns the
                // raw html and displayPage does nothing.
                int delayMillis = 0;
                if (!isAdded()) delayMillis = 2000;
                // Handler() binds to the calling thread's Looper, so this callback must arrive on
                // a Looper thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String filledHtml = fillHtml(html);
                        displayPage(filledHtml);
                    }
                }, delayMillis);
            }

            @Override
            public void onReadDataError() {
                // Only printed; the web view stays empty.
                System.out.println("=== ERROR :: READ HTML FILE FROM ASSETS :: " + getHtmlFile());
            }
        });
    }

    /*
     * **************************************************************************
     *
     * Webview images handling.
     *
     * **************************************************************************
     */

    /**
     * Abstract method to get {x, y, z} triplet values, telling that R.string.pX_YY for
     * FIRST_VALUE <= YY <= LAST_VALUE corresponding strings have to be filled in HTML
     * WebView view.
     *
     * @return The triplet's values.
     */
    protected abstract Trifecta<Integer, Integer, Integer> getTextResourcesInfo();

    /**
     * Hook to fill the html content with images, applied after text resources are filled.
     *
     * @param html The html content to be filled.
     *
     * @return The filled html content.
     */
    protected abstract String fillWithImages(String html);

    /**
     * Callback method launched once the help html text has been read from local source.
     * Reads and fills text with string resources and also replaces the text size placeholder
     * with the help text dimension.
     *
     * @param html The html text read from local source.
     *
     * @return The updated html source text.
     */
    private String fillHtml(String html) {
        // getResources() and getActivity() need an attached fragment. When detached, the html is
        // returned with its placeholders untouched.
        if (isAdded()) {
            String textRes;
            Resources res = getResources();
            Trifecta<Integer, Integer, Integer> trifect = getTextResourcesInfo();
            // Inclusive range. For (1, 2, 16) this looks up p1_02 through p1_16, which is 15
            // names.
            for (int i = trifect.second; i <= trifect.third; i++) {
                textRes = createTextResId(trifect.first, i);
                int resId = res.getIdentifier(textRes, "string", getActivity().getPackageName());
                // replaceFirst changes only the first occurrence of each name. Names with no
                // matching string resource (resId 0) stay in the page as-is.
                if (resId != 0) html = html.replaceFirst(textRes, getString(resId));
            }
            // Runs after the text substitution, so subclasses receive html with text already
            // filled.
            html = fillWithImages(html);
            // Pixel size divided by density gives a density-independent value. Example: 24 px at
            // density 2.0 inserts "12.0".
            html = html.replaceFirst(PLACEHOLDER_TEXT_SIZE, String.valueOf(getResources().getDimensionPixelSize(R.dimen.a_help_text) / getResources().getDisplayMetrics().density));
        }
        return html;
    }

    /**
     * Load the html text into the web view.
     *
     * @param pageData The read HTML file string to be loaded into the web view.
     */
    @SuppressWarnings("ConstantConditions")
    protected void displayPage(final String pageData) {
        if (isAdded() && web_view != null) {
            // The asset folder as base URL lets relative links and images in the page resolve
            // against html/.
            web_view.loadDataWithBaseURL("file:///android_asset/html/", pageData, "text/html", "UTF-8", null);
        }
    }

    /**
     * Creates the id of the R.string to be used when filling html with text resources,
     * uses a zero padding while needed (while its id is < 10)
     *
     * @param curIndex      The index in the triplet (usually the first one)
     * @param curTextIndex  The index of the text resource to be fetched.
     *
     * @return The created text resource Id.
     */
    protected String createTextResId(int curIndex, int curTextIndex) {
        // Pads single digits so every index has two characters. Example: (1, 5) gives "p1_05" and
        // (4, 14) gives "p4_14".
        String textResIndex = (curTextIndex < 10 ? "0" + curTextIndex : String.valueOf(curTextIndex));
        return String.format(TEXT_RES_FORMAT, curIndex, textResIndex);
    }
}
