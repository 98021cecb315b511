package share.applicazione;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the content of a generic push (ContentType "html" or "text"), passed by Principale in the
 * extra "html". The extra does not say which of the two it is, so both are rendered as HTML (plain
 * text reads the same, with its line breaks folded). Links open in the same view; Back goes back
 * through them, then closes the screen.
 */
public class WebViewActivity extends Activity {

	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview = new WebView(this);
		webview.setWebViewClient(new WebViewClient());
		setContentView(webview);
		String contenuto = getIntent().getStringExtra("html");
		if (contenuto == null)
			contenuto = "";
		webview.loadDataWithBaseURL(null, contenuto, "text/html", "UTF-8", null);
	}

	@Override
	public void onBackPressed() {
		if (webview.canGoBack())
			webview.goBack();
		else
			super.onBackPressed();
	}
}
