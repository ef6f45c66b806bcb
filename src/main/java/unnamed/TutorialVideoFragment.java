/*
 * Shows a tutorial page inside a WebView. onCreate sets the toolbar title, onCreateView inflates
 * the layout and finds the WebView, and onViewCreated configures the WebView and loads the page.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nra.biodatamaker.R;

public final class TutorialVideoFragment extends BaseFragment {
    private final String TAG = "TutorialVideoFragment";

    WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.drawer_tutorial_video);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_video, container, false);
        webView = (WebView) rootView.findViewById(R.id.webview);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for the page. The plain WebViewClient keeps followed links inside
        // this WebView instead of handing them to another app.
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The page address passes through VolleyQueue.rewriteUrl before loading.
        webView.loadUrl(VolleyQueue.rewriteUrl("https://www.backend.example/app_backend/commonhowtousevideo.html"));
    }
}
