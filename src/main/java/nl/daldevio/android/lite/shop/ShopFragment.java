/*
 * The shop tab. A button tap shows a loading dialog and asks the cloud for the shop's login URL.
 * The fragment itself receives the reply and the error. A reply clears the dialog and opens the
 * URL in a browser; an error clears it and shows the error dialog.
 */
package nl.daldevio.android.lite.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import nl.daldevio.android.lite.communication.request.ApiRequests;
import nl.daldevio.android.lite.communication.response.ShopLoginUrlResponse;
import nl.daldevio.android.lite.error.ErrorHandler;
import nl.daldevio.android.lite.plus.R;
import nl.daldevio.android.ui.authentication.base.MessageDialogFragment;

/**
 * The shop tab: its button fetches the shop's login link for this app and opens it in the browser.
 */
public class ShopFragment extends MessageDialogFragment implements View.OnClickListener, Response.Listener<ShopLoginUrlResponse>, Response.ErrorListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        // The fragment is the click listener; onClick handles this single button.
        view.findViewById(R.id.shopButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Stays up until onResponse or onErrorResponse clears it.
        showMessageDialog(getString(R.string.title_shop), getString(R.string.shop_loading));
        // The fragment is passed twice: once as the reply listener, once as the error listener.
        ApiRequests.fetchShopLoginUrl(this, this);
    }

    @Override
    public void onResponse(ShopLoginUrlResponse response) {
        showMessageDialog(null, null);
        // The URL is opened exactly as the reply gives it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.url)));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showMessageDialog(null, null);
        ErrorHandler.showErrorDialog(error, getActivity());
    }
}
