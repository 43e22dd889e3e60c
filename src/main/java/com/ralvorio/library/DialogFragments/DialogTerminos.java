/*
 * Shows a terms page in a WebView with JavaScript enabled, plus an accept button that records
 * acceptance through DatosUsers.IsTerminos1(true) and dismisses. setValue supplies the URL and
 * DatosUsers. When the system recreates the dialog, the URL comes back from the arguments and
 * DatosUsers from the Library application's d field.
 */
package com.ralvorio.library.DialogFragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralvorio.library.Library;
import com.ralvorio.library.R;
import com.ralvorio.library.Utils.DatosUsers;

public class DialogTerminos extends DialogFragment {

    /**
     * URL passed to loadUrl. It is null if neither setValue nor the arguments supplied it.
     */
    private String value;
    private WebView mWebView;
    public DatosUsers mDatosUsers;

    public void setValue(String value,DatosUsers mDatosUsers) {
        this.value = value;
        this.mDatosUsers = mDatosUsers;
        // Also kept in the arguments, which a dialog the system recreates gets back.
        Bundle args = new Bundle();
        args.putString("value", value);
        setArguments(args);
    }

    public DialogTerminos() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A dialog the system recreated (after a rotation) had no setValue.
        if (value == null && getArguments() != null) value = getArguments().getString("value");
        // Assumes the activity's Application is a Library instance; otherwise the cast throws.
        if (mDatosUsers == null) mDatosUsers = ((Library) getActivity().getApplication()).d;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = inflater.inflate(R.layout.dialogaterminos,null);
        mWebView = (WebView) v.findViewById(R.id.main_webview);
        Button btnAcepto = (Button) v.findViewById(R.id.btnAcepto);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside the WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(value);

        builder.setView(v);

        btnAcepto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mDatosUsers.IsTerminos1(true);

                dismiss();
            }
        });

        return builder.create();
    }


    /**
     * Keeps URLs whose host ends with the checked suffix in the WebView and opens any other URL
     * with an ACTION_VIEW intent. Returning true tells the WebView not to load it.
     */
    public class MyAppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Uri.parse(url).getHost().endsWith("html5rocks.com")) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
            return true;
        }
    }

}
