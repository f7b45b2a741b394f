/*
 * Card manager screen that lists the user's saved credit cards, opens the add-card screen, deletes
 * checked cards from a multi-select action mode and completes card token creation, including a 3-D
 * Secure step. onViewCreated sends getListCard, with a location when several gateways are in use,
 * and onSocketResponse routes each reply by event name to a handler. The list reply is cached in
 * UserInfoDB and then shown from that cache. A created card is cached and posted on the bus as a
 * CreditCard, which settingCreditCard uses to update the adapter. selectedCards is shared by the
 * checked-state callback, the delete request and the delete reply.
 */
package com.mivitra.mdispatch.client.feature.payment;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.model.CreditCard;
import com.mivitra.mdispatch.client.core.model.PaymentMethod;
import com.mivitra.lib.ui.payment.ErrorCode;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardFragment extends DispatchFragment implements AbsListView.MultiChoiceModeListener
{
    /**
     * Keys read from the getListCard reply: ZONE_ID at its top level, PUBLIC_KEY inside its stripe
     * object.
     */
    public static final String ZONE_ID = "zoneId";
    public static final String CARD = "card";
    public static final String PUBLIC_KEY = "publicKey";

    @BindView(R.id.lvCard)
    ListView mListViewCard;

    @BindView(R.id.btn_add_card)
    Button btnAddCard;

    /**
     * Hidden while the delete action mode is open and shown again when the mode ends.
     */
    @Inject
    ActionBar actionBar;

    /**
     * Checked cards keyed by list position; created lazily on the first check and reset to null
     * when a selection starts and after a successful delete.
     */
    private HashMap<Integer, CreditCard> selectedCards;

    /**
     * Set from the stripe object of the getListCard reply, or null when that object has no key;
     * stays null until a reply carrying stripe arrives.
     */
    private String stripePublicKey;
    /**
     * Zone from the getListCard reply, or an empty string when the reply lacks it; null before the
     * first successful reply.
     */
    private String dispatchZoneId;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setActionBarTitle(R.string.menu_card_manager);
        // The list view owns this adapter; the other methods get it back through getAdapter and
        // cast it.
        CardAdapter cardAdapter = new CardAdapter(getActivity(),bus);
        mListViewCard.setAdapter(cardAdapter);
        // Modal multiple choice lets a long press start an action mode whose callbacks come to
        // this fragment.
        mListViewCard.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListViewCard.setMultiChoiceModeListener(this);
        //Add cards list
        if (UserInfoDB.getInstance(getActivity()).getDispatchInfo().isMultiGateway()) {
            // With several gateways the card list is requested only once a location arrives, so
            // the server gets coordinates; otherwise it is sent at once without geo.
            requestLocation(this::onLocationReceived);
        } else {
            requestCardList(null);
        }
        //display button add card if alway show
        if (UserInfoDB.getInstance(getActivity()).isRequireCard()){
            // The button is made visible only here, so without the require-card setting it keeps
            // the visibility set in the layout.
            btnAddCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.card_activity;
    }

    /**
     * Converts the platform Location into a LatLng for requestCardList.
     */
    private void onLocationReceived(Location location) {
        requestCardList(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Bus subscriber for CreditCard events; it does nothing while the list has no adapter.
     * ACTION_ADD appends the card. ACTION_DEFAULT appends it only to an empty list and then asks
     * the server to make it default. Any other action, such as the ACTION_DELETE posted after a
     * delete, only refreshes the list.
     */
    @Subscribe
    public void settingCreditCard(CreditCard cardInfo) {
        CardAdapter cardAdapter = (CardAdapter) mListViewCard.getAdapter();
        if (cardAdapter != null) {
            switch (cardInfo.getAction()) {
                case CreditCard.ACTION_ADD: {
                    cardAdapter.add(cardInfo);
                    break;
                }
                case CreditCard.ACTION_DEFAULT: {
                    if (cardAdapter.isEmpty()) {
                        cardAdapter.add(cardInfo);
                    }
                    setDefaultCard(cardInfo.getId());
                    break;
                }
                default: {
                    break;
                }
            }
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends setCardDefault with the body {"cardId": id}, in the same request mode as getListCard.
     */
    private void setDefaultCard(String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardId",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestEvent event = new RequestEvent(jsonObject, "setCardDefault", this);
        event.setMode(7);
        sendRequest(event);
    }

    /**
     * Builds the getListCard body; with no location the body is an empty object.
     */
    private void requestCardList(@Nullable LatLng location) {
        JSONObject jsonObject = new JSONObject();
        if(location != null){
            JSONArray geo = new JSONArray();
            try {
                // Longitude goes first, so LatLng(10.5, 106.7) becomes "geo": [106.7, 10.5].
                geo.put(location.longitude);
                geo.put(location.latitude);
                jsonObject.put("geo", geo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RequestEvent event = new RequestEvent(jsonObject, "getListCard", this);
        event.setMode(7);
        sendRequest(event);
    }

    /**
     * Fills the adapter from the cards cached in UserInfoDB; a null or empty cache leaves the
     * adapter untouched.
     */
    private void loadCachedCards() {
        List<CreditCard> listCard = UserInfoDB.getInstance(getActivity()).getCreditCards();
        if (listCard != null && !listCard.isEmpty()) {
            CardAdapter cardAdapter = (CardAdapter) mListViewCard.getAdapter();
            cardAdapter.addAll(listCard);
            cardAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.btn_add_card)
    void onAddCardClick(){
        // Passes the key and zone from the last list reply; both are null if that reply has not
        // arrived yet.
        startActivity(CardEditActivity.getIntent(getActivity(), stripePublicKey, dispatchZoneId));
    }

    /**
     * Called with the 3-D Secure result from CardDialog; it sends createCreditToken with a body
     * that holds only data3ds. The progress shown here is closed at the start of
     * handleCreditTokenResponse.
     */
    public void onSubmitClick(String data3ds) {
        JSONObject jsonObject = new JSONObject ();
        try {
            jsonObject.put ("data3ds", data3ds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Messages.showProgress(getActivity());
        sendRequest (new RequestEvent(jsonObject, "createCreditToken", this));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_delete, menu);
        // Clears any selection left from an earlier mode, so only cards checked in this mode are
        // deleted.
        selectedCards = null;
        // Returning true lets the action mode start; the action bar stays hidden until
        // onDestroyActionMode.
        actionBar.hide();
        return true;
    }

    /**
     * Returning false tells the framework that the menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        //Nothing here
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionDelete:
                deleteSelectedCards();
                // finish ends the mode, which calls onDestroyActionMode and shows the action bar
                // again; the delete reply is handled later in handleDeleteResponse.
                mode.finish();
                return true;
        }
        return false;
    }

    /**
     * Sends deleteListCreditToken for every checked card; if nothing has been checked since the
     * mode started, no request is sent.
     */
    private void deleteSelectedCards(){
        if(selectedCards == null){
            return;
        }
        List<PaymentMethod> clearanceHouses = UserInfoDB.getInstance(getActivity()).getDispatchInfo().getPaymentClearanceHouses();
        // The gateway keeps this default unless a clearance house of type credit exists. The first
        // such entry wins, so with a cash entry followed by a credit entry, the credit entry's
        // gateway is used.
        String gateway = "Braintree";
        if(clearanceHouses != null && !clearanceHouses.isEmpty()){
            for(PaymentMethod item: clearanceHouses){
                if(item.getType().equals("credit")){
                    gateway = item.getGateway();
                    break;
                }
            }
        }
        // Adds one {gateway, localToken} object per checked card. selectedCards is left intact
        // because handleDeleteResponse reads it when the reply comes.
        JSONArray data = new JSONArray();
        for(Map.Entry<Integer, CreditCard> entry: selectedCards.entrySet()){
            CreditCard cardInfo = entry.getValue();
            JSONObject localToken = new JSONObject();
            try {
                localToken.put("gateway", gateway);
                localToken.put("localToken", cardInfo.getLocalToken());
                data.put(localToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Messages.showProgress(getActivity());
        JSONObject params = ServiceUtils.getJSONDeleteCard(data);
        sendRequest(new RequestEvent(params, "deleteListCreditToken", this));
    }

    /**
     * Routes socket replies by event name, casting each reply to JSONObject; other names,
     * including setCardDefault, are ignored.
     */
    @Override
    public void onSocketResponse(String eventName, Object object) {
        switch (eventName) {
            case "deleteListCreditToken": {
                handleDeleteResponse((JSONObject) object);
                break;
            }
            case "getListCard": {
                handleCardListResponse((JSONObject) object);
                break;
            }
            case "createCreditToken": {
                handleCreditTokenResponse((JSONObject) object);
                break;
            }
        }
    }

    /**
     * Closes the progress dialog first. Both returnCode and the response object are read before
     * the switch, so a reply without a response object ends in the catch and shows no message.
     * Code 200 with a 3ds_url opens the challenge, and 200 without it stores the card; other codes
     * show their own text.
     */
    private void handleCreditTokenResponse(JSONObject object) {
        try {
            FragmentActivity activity = getActivity();
            Messages.closeMessage();
            int error = object.getInt("returnCode");
            JSONObject response = object.getJSONObject("response");
            switch (error) {
                case 200: {
                    if (response.has("3ds_url")) {
                        String url = response.get("3ds_url").toString();
                        show3dsChallenge(url);
                    } else {
                        Gson gson = new Gson();
                        // Parses the same response object into a CreditCard.
                        CreditCard cardInfo = gson.fromJson(object.getJSONObject("response").toString(), CreditCard.class);
                        // The boolean from addCreditCard becomes the card's default flag and picks
                        // the posted action: true posts ACTION_DEFAULT, false posts ACTION_ADD.
                        boolean isDefault = UserInfoDB.getInstance(activity).addCreditCard(cardInfo);
                        cardInfo.setDefault(isDefault);
                        cardInfo.setAction(CreditCard.ACTION_ADD);
                        if (isDefault) {
                            cardInfo.setAction(CreditCard.ACTION_DEFAULT);
                        }
                        // settingCreditCard receives this post and updates the list.
                        bus.post(cardInfo);
                    }
                    break;
                }
                case 421:
                    Messages.showToast(activity, R.string.error_card_number_invalid, false);
                    break;
                case 422:
                    Messages.showToast(activity, R.string.error_exp_date_invalid_format, true);
                    break;
                case 448:
                    Messages.showMessage(activity, R.string.card_error_448);
                    break;
                case 452:
                    Messages.showMessage(activity, R.string.card_error_452);
                    break;
                case 555:
                    Messages.showToast(activity, R.string.card_error_555, false);
                    break;
                case 429:
                    Messages.showToast(activity, R.string.error_postal_code_invalid, false);
                    break;
                case 430:
                    Messages.showToast(activity, R.string.AVS_not_match, false);
                    break;
                case 431:
                    Messages.showToast(activity, R.string.AVS_not_verified, false);
                    break;
                case 432:
                    Messages.showToast(activity, R.string.cvv_invalid, false);
                    break;
                case 433:
                    Messages.showToast(activity, R.string.cvv_not_match, false);
                    break;
                case 434:
                    Messages.showToast(activity, R.string.cvv_not_veri, false);
                    break;
                case 435:
                    Messages.showToast(activity, R.string.cvv_not_participate, false);
                    break;
                case 436:
                    Messages.showMessage(activity, R.string.card_error_436);
                    break;
                case 437:
                    Messages.showToast(activity, R.string.error_process, false);
                    break;
                case 458:
                    Messages.showToast(activity, R.string.author_failed,true);
                    break;
                case 459:
                    Messages.showToast(activity, R.string.bank_unsupport,true);
                    break;
                case 461:
                    Messages.showToast(activity, R.string.card_unsupport,true);
                    break;
                case 462:
                    Messages.showToast(activity, R.string.card_name_invalid,true);
                    break;
                case 463:
                    Messages.showToast(activity, R.string.sms_code_wrong,true);
                    break;
                case 464:
                    Messages.showToast(activity, R.string.bank_unsupport_code,true);
                    break;
                default:
                    // Codes without their own case get their text from ErrorCode.getErrorCode.
                    Messages.showToast(activity, ErrorCode.getErrorCode(error), false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void show3dsChallenge(String url) {
        // The dialog is built on the UI thread, whichever thread delivered the reply.
        getActivity().runOnUiThread(() -> showCardDialog(url));
    }

    private void onDialogSubmit(Object data3ds) {
        // CardDialog hands back an Object, which is cast to String for onSubmitClick.
        onSubmitClick((String) data3ds);
    }

    private void showCardDialog(String url) {
        // Submitting the dialog calls onSubmitClick, which sends createCreditToken again with the
        // 3-D Secure data, so its reply comes back through handleCreditTokenResponse.
        CardDialog cardDialog = new CardDialog(getActivity(), url, this::onDialogSubmit);
        cardDialog.show();
    }

    /**
     * Only code "1", compared as a string, is handled; other codes are dropped without a message.
     * The reply's cards and clearance houses are cached first, and loadCachedCards then fills the
     * adapter from that cache.
     */
    private void handleCardListResponse(JSONObject object) {
        try {
            String code = object.getString("code");
            if (code.equals("1")) {
                //Add cards
                Gson gson = new Gson();

                List<CreditCard> listCard = gson.fromJson(object.getString("data"), new TypeToken<List<CreditCard>>() {}.getType());
                List<PaymentMethod> clearanceHouses = gson.fromJson(object.getString("paymentClearanceHouses"), new TypeToken<List<PaymentMethod>>() {}.getType());
                if(object.has("stripe")){
                    JSONObject stripe = object.getJSONObject("stripe");
                    stripePublicKey = stripe.has(PUBLIC_KEY) ? stripe.getString(PUBLIC_KEY): null;
                }
                // A missing zone becomes an empty string, unlike the stripe key, which becomes
                // null.
                dispatchZoneId = object.has(ZONE_ID) ? object.getString(ZONE_ID) : "";

                // Caches the parsed cards and clearance houses; the returned card, if any, is sent
                // to setCardDefault before the list is shown.
                CreditCard defaultCard = UserInfoDB.getInstance(getActivity()).addCreditCards(listCard, clearanceHouses);
                //set Default card - case no default card set
                if (defaultCard != null) {
                    setDefaultCard(defaultCard.getId());
                }
                loadCachedCards();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On returnCode 200, each checked card is removed from the adapter and the cache and posted as
     * ACTION_DELETE, and then the selection is cleared; any other code shows a connection error
     * and keeps the selection. Example: with A (default), B and C listed and A and C checked,
     * removing A leaves B first, so B is marked default in the cache, flagged and sent to
     * setCardDefault. Removing C then leaves B in either order.
     */
    private void handleDeleteResponse(JSONObject object) {
        try {
            Messages.closeMessage();
            int code = object.getInt("returnCode");
            if (code == 200) {
                for (Map.Entry<Integer, CreditCard> entry : selectedCards.entrySet()) {
                    CardAdapter cardAdapter = (CardAdapter) mListViewCard.getAdapter();
                    CreditCard cardInfo = entry.getValue();
                    //Remove - Delete cache
                    cardAdapter.remove(cardInfo);
                    cardAdapter.notifyDataSetChanged();
                    //Default
                    if (!cardAdapter.isEmpty()) {
                        if (cardInfo.isDefault()) {
                            // The second argument is the local token of the card that takes over
                            // as default; it is null when no default moves.
                            UserInfoDB.getInstance(getActivity()).deleteCreditCard(cardInfo, cardAdapter.getItem(0).getLocalToken());
                            cardAdapter.getItem(0).setDefault(true);
                            setDefaultCard(cardAdapter.getItem(0).getId());
                        } else {
                            UserInfoDB.getInstance(getActivity()).deleteCreditCard(cardInfo, null);
                        }
                    } else {
                        //Delete cache
                        UserInfoDB.getInstance(getActivity()).deleteCreditCard(cardInfo, null);
                    }
                    //Post Event
                    cardInfo.setAction(CreditCard.ACTION_DELETE);
                    bus.post(cardInfo);
                }
                selectedCards = null;
            } else {
                Messages.showToast(getActivity(), R.string.error_connection, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the action bar hidden in onCreateActionMode.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionBar.show();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Created on the first check after the mode starts.
        if ( selectedCards == null ){
            selectedCards = new HashMap<>();
        }
        CreditCard cardInfo = (CreditCard) mListViewCard.getAdapter().getItem(position);
        if ( checked ) {
            // Keyed by list position, so checking the same row twice keeps one entry and
            // unchecking removes it.
            selectedCards.put(position, cardInfo);
        }
        else {
            selectedCards.remove(position);
        }
    }
}
