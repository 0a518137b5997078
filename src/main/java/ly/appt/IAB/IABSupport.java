package ly.appt.IAB;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.IAB.util.IABCallback;
import ly.appt.IAB.util.IabHelper;
import ly.appt.IAB.util.IabResult;
import ly.appt.IAB.util.Inventory;
import ly.appt.IAB.util.Purchase;
import ly.appt.IAB.util.SkuDetails;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

import org.json.JSONException;

import unnamed.PurchaseEventBus;
import unnamed.PurchaseRecord;

/**
 * Singleton wrapper around IabHelper. Public purchase and query methods throw until initialize()
 * has run; the listeners read mHelper == null as disposed.
 */
public class IABSupport {

    /**
     * Request code for launchPurchaseFlow. The activity has to pass the same value through
     * handleActivityResult so the helper can match the result.
     */
    public static final int RC_REQUEST = 10001;
	/**
	 * Replaced in initialize() with the package name plus ".iab". Until then getInventoryKey()
	 * builds keys from this default.
	 */
	protected static String SHARED_PREFERENCES_NAME = "ly.appt";

    private static IABSupport sIABSupport;

    protected String TAG = IABSupport.class.getSimpleName();

    private static String mBase64EncodedPublicKey = null;
    /** The helper object */
    private IabHelper mHelper;

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener    = new ConsumeFinishedListener();
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener  = new InventoryQueryFinishedListener();
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new PurchaseFinishedListener();
	private PurchasableEffect[] mPurchasableEffects;

    /**
     * This is a list of purchasable effects. This list is used to cache the in-app purchases made by the
     * user only. The list should be queried by query thru isPurchased or targeted thru
     * {@link #getInventoryItemBySKU}
     */
    private List<PurchasableEffect> mInventory = new ArrayList<PurchasableEffect>();;

    /** The inventory returned by the last successful inventory query, including SKU details. */
    private Inventory mHelperInventory;

    /** The callback to trigger when the inventory query has completed. */
    private IABCallback mInventoryRefreshCompleteIABCallback = null;

    /** The callback to trigger when the purchase to a certain effect is completed. This will only be
     * called once. */
    private IABSupportCallback mPurchaseItemCompleteIABCallback;

    /** The callback to trigger when a consumption of a purchase has finished. */
    private IABCallback mConsumptionCompleteIABCallback;

	/**
	 * Determines if the IABSupport class has been initialized.
	 */
	private boolean mIsInitialized = false;

    private IABSupport() {}

    /**
     * Lazy creation without synchronization. This is only sound when every caller is on one
     * thread.
     */
    public static IABSupport getInstance() {
        if (sIABSupport == null)
            sIABSupport = new IABSupport();
        return sIABSupport;
    }

    public void initialize() {

        Log.d(TAG, "TAG: " + TAG);

        // A null key is logged but setup continues. The helper then gets null as its
        // signature-verification key.
        mBase64EncodedPublicKey = ALAppController.getLicenseCode();
        if (mBase64EncodedPublicKey == null) Log.e(TAG, "ERROR: mBase64EncodedPublicKey is null");

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(ApptlyApplication.context(), mBase64EncodedPublicKey);

        // initializing inventory key
        SHARED_PREFERENCES_NAME = ApptlyApplication.context().getPackageName() + ".iab";


		// Keeps only non-free effects. The cast assumes every effect that is not free is a
		// PurchasableEffect, otherwise ClassCastException.
		Effect[] effects = AppEffectFactory.getEffects();
		List<PurchasableEffect> list = new ArrayList<PurchasableEffect>(10);
		for (Effect e : effects) {
			if (!e.isFree()) {
				list.add((PurchasableEffect) e);
			}
		}
		mPurchasableEffects = new PurchasableEffect[list.size()];
		list.toArray(mPurchasableEffects);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // Setup is asynchronous. mIsInitialized becomes true before setup finishes, so a purchase
        // can start while the helper is not ready.
        mHelper.startSetup(new SetupFinishedListener());

        loadData();
		mIsInitialized = true;
    }

    public Inventory getHelperInventory() {
        return mHelperInventory;
    }

    /**
     * Disposes the helper. The class that uses this must call this method in its onDestroy() callback
     */
    public void destroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * All effects purchased or not must be populated. It will be up to this class to filter out
     * those that are purchased.
     * @param purchasableEffects an list of effects
     */
    private void populateInventory(List<PurchasableEffect> purchasableEffects) {
        // populate the map of effects
        this.mInventory.addAll(purchasableEffects);
    }

    private String getInventoryKey() {
        return SHARED_PREFERENCES_NAME + ".INVENTORY";
    }

    /**
     * Get the effect from {@link #mInventory} that matches the SKU
     * @param SKU
     * @return effect searched, otherwise null if not found.
     */
    private PurchasableEffect getInventoryItemBySKU(String SKU) {
        // Returns the first match in list order. Duplicate SKUs after the first are never found.
        PurchasableEffect effect = null;
        for (PurchasableEffect e : mInventory) {
            if (e.getSKU().equals(SKU)) {
                effect = e;
                break;
            }
        }
        return effect;
    }


    /**
     * Determines if a certain purchasable effect is purchased
     * @param effect effect to query
     * @return true if purchased, false otherwise
     */
    public boolean isPurchased(Effect effect) throws Exception {
		// The cached inventory is checked first. A SKU that is absent there falls back to the
		// boolean stored under the SKU itself in the app-wide preferences.
		if (!mIsInitialized) throw new Exception("IAB not initialized");
        boolean isPurchased = false;

        // This call to getSKU() is outside the try. A FreeEffectException from a free effect
        // propagates to the caller instead of returning false.
        for (PurchasableEffect e : this.mInventory) {
            if (effect.getSKU().equals(e.getSKU())) {
                isPurchased = e.isPurchased();
                return isPurchased;
            }
        }

		SharedPreferences pref = ALAppController.getSharedPreference();
		String SKU = "";
		try {
			SKU = effect.getSKU();
		} catch (FreeEffectException e) {
			e.printStackTrace();
		}
        // An empty SKU means getSKU() threw above, so the effect counts as not purchased.
        if (SKU.equals("")) return false;
        Log.d("IABSupport", SKU + ": " + pref.getBoolean(SKU, false));
		return pref.getBoolean(SKU, false);
	}

    /**
     * Find the effect index from {@link #mInventory} that matches the SKU
     * @param SKU
     * @return the effect index if found. Otherwise, -1 if not found in {@link #mInventory}
     */
    private int findInventoryItemBySKU(String SKU) {
        int index = 0;
        for(PurchasableEffect e : mInventory) {
            if(e.getSKU().equals(SKU)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /// This is the key serialized that will be stored in the SharedPreference
    class SerializedEffect implements Serializable {
        public String mSKU;

        private SerializedEffect() {}
    }

    /**
     * Does nothing; the inventory is not persisted.
     */
    private void saveData() {
    }

	/**
	 * Logs the inventory JSON stored in the shared preferences, if any.
	 */
	private void loadData() {
		SharedPreferences sp = ApptlyApplication.context().getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		String jsonList = sp.getString(getInventoryKey(), null);
		Log.d(TAG, jsonList == null ? "NO INVENTORY JSON" : jsonList);
	}

	/**
	 * Initiate effect purchase for the given effect.
	 * @param activity             the activity object
	 * @param effect               the effect object to purchase
	 * @param itemCompleteCallback the callback function to trigger when the transaction has
	 * completed
	 */
	public void purchaseEffect(Activity activity, Effect effect, IABSupportCallback itemCompleteCallback)
			throws Exception {
        if (!mIsInitialized) throw new Exception("IAB not initialized");

        Log.d(TAG, "Launching purchase flow.");
        // Only one pending purchase callback is held. Starting a second purchase replaces the
        // first caller's callback.
        this.mPurchaseItemCompleteIABCallback = itemCompleteCallback;

        String SKU = effect.getSKU();

        if(mHelper != null) {
            try {
                mHelper.launchPurchaseFlow(activity, SKU, RC_REQUEST,
                        mPurchaseFinishedListener, "");
            }
            catch (IllegalStateException e) {
                Toast.makeText(activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                mHelper.flagEndAsync();
            }
        }
    }

    public void purchase(Activity activity, String SKU, IABSupportCallback itemCompleteCallback)
			throws Exception {
        if (!mIsInitialized) throw new Exception("IAB not initialized");

        Log.d(TAG, "Launching purchase flow.");
        this.mPurchaseItemCompleteIABCallback = itemCompleteCallback;

        // An empty developer payload is sent. Nothing checks the payload when the purchase
        // returns.
        String payload = "";

        if(mHelper != null) {
            // Clears any stuck async flag before launching. This differs from purchaseEffect,
            // which resets it only after a failure.
            mHelper.flagEndAsync();

            try {
                mHelper.launchPurchaseFlow(activity, SKU, RC_REQUEST,
                        mPurchaseFinishedListener, payload);
            }
            catch (IllegalStateException e) {
                Toast.makeText(activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                mHelper.flagEndAsync();
            }
        }
    }


    public String getPrice(String SKU) {
        if (mHelperInventory != null) {
            SkuDetails skuDetail = mHelperInventory.getSkuDetails(SKU);
            if (skuDetail != null) return skuDetail.getPrice();
        }
        // Falls back to the label "Buy" when there are no SKU details yet, for example before the
        // first successful inventory query.
        return "Buy";
    }

    /**
     * Triggers the handling of the result from an onActivityResult() callback.
     * @return true if there is no helper, otherwise the helper's result
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // With no helper, the result is reported as handled, so the caller will not process it
        // further.
        if(mHelper == null) return true;
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Start the consumption flow of all purchased effects.
     * @param consumptionCompleteCallback the callback to fire after each consumption finishes, or
     *                                    at once if there is nothing to consume
     */
    public void consumeAllPurchases(IABCallback consumptionCompleteCallback) {
        this.mConsumptionCompleteIABCallback = consumptionCompleteCallback;
        int consumeCount = 0;
        // mHelperInventory is null before the first successful query, which gives a
        // NullPointerException here if mInventory is not empty.
        for (Effect e : mInventory) {
            try {
                Purchase p = mHelperInventory.getPurchase(e.getSKU());
                if (p != null) {
                    consumeCount++;
                    Log.d(TAG, "Requesting consume for Effect " + e.getTitle());
                    // Each successful or failed consume fires the callback once. The callback
                    // therefore runs consumeCount times, not once.
                    mHelper.consumeAsync(p, mConsumeFinishedListener);
                }
            } catch (FreeEffectException e1) {
                Log.w(TAG, "Attempting to consume a free effect", e1);
            }
        }
        // With nothing to consume, the callback fires synchronously so the caller is not left
        // waiting.
        if (consumeCount < 1) consumptionCompleteCallback.callback();
    }

    public void consume(String SKU) {
        if (mHelperInventory != null) {
            Purchase purchase = mHelperInventory.getPurchase(SKU);
            if (purchase != null) {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    }

    public void consumeDebug(Activity activity) {
        // Consumes the static test SKU through the helper. The composed token is
        // "inapp:<package>:android.test.purchased".
        Log.d(TAG, "response code: " + mHelper.consumeDebug(activity.getPackageName(),
                "inapp:" + activity.getPackageName() + ":android.test.purchased"));
    }

    /**
     * Callback for when a consumption has finished.
     *
     * Marks the consumed effect in {@link #mInventory} as un-purchased.
     */
    class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                // successfully consumed, so the matching effect is no longer purchased
                for (Effect e : mInventory) {
                    try {
                        // The purchased flag is cleared, but the effect stays in mInventory.
                        // isPurchased then returns false from the cache without reading
                        // preferences.
                        if (e.getSKU().equals(purchase.getSku())) {
                            e.setPurchased(false);
                            Log.d(TAG, "Marked Effect " + e.getTitle() + " as un-purchased.");
                        }
                    } catch (FreeEffectException e1) {
                        Log.w(TAG, "Attempting to consume a free effect", e1);
                    }
                }

                saveData();
            } else {
                Log.d(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
            if (mConsumptionCompleteIABCallback != null) mConsumptionCompleteIABCallback.callback();
        }
    }

    /**
     * Callback for when a purchase is finished
     */
    class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                // No null check here. A purchase that finishes after destroy() with no stored
                // callback throws NullPointerException.
                mPurchaseItemCompleteIABCallback.error();
                return;
            }

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                // response 7: item already owned
                if(result.getResponse() == 7) {
                    mPurchaseItemCompleteIABCallback.restore();
                }
                else {
                    mPurchaseItemCompleteIABCallback.error();
                }
                return;
            }

            // Posting the record needs SKU details. A SKU that was not part of the inventory query
            // makes getSkuDetails return null and throw NullPointerException.
            if (mHelperInventory != null && purchase != null && purchase.getSku() != null) {
                try {
                    PurchaseEventBus.getInstance().post(
                            new PurchaseRecord(purchase.getOriginalJson(),
                                    mHelperInventory.getSkuDetails(purchase.getSku()).getJson(),
                                    purchase.getSignature()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.d(TAG, "Purchase successful.");

            // mark that effect as purchased, adding it to the list of purchased effects if needed
            int index = findInventoryItemBySKU(purchase.getSku());
            if (index > -1) {
                mInventory.get(index).setPurchased(true);
            } else {
                // Adds every effect whose SKU matches. Duplicate SKUs in mPurchasableEffects would
                // all be added.
                for (PurchasableEffect purchasableEffect : mPurchasableEffects) {
                    if (purchasableEffect.getSKU().equals(purchase.getSku())) {
                        purchasableEffect.setPurchased(true);
                        mInventory.add(purchasableEffect);
                    }
                }
            }

            saveData();

            // notify the caller
            if (mPurchaseItemCompleteIABCallback != null) mPurchaseItemCompleteIABCallback.success();
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    class InventoryQueryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                if (mInventoryRefreshCompleteIABCallback != null)
                    mInventoryRefreshCompleteIABCallback.callback();
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            Log.d(TAG, "Syncing inventory payload with local cache.");

            // Kept so getPrice, consume and purchase records can use its SKU details and
            // purchases.
            mHelperInventory = inventory;

            // Rebuild the cache from the effects that have a purchase
            mInventory = new ArrayList<PurchasableEffect>();
            for (PurchasableEffect purchasableEffect : mPurchasableEffects) {
                if (mHelperInventory.getPurchase(purchasableEffect.getSKU()) != null) {
                    purchasableEffect.setPurchased(true);
                    mInventory.add(purchasableEffect);
                }
            }

            saveData();

            if (mInventoryRefreshCompleteIABCallback != null)
                mInventoryRefreshCompleteIABCallback.callback();
            Log.d(TAG, "Local cache updated.");
        }
    }

    // Callback for when connection to the service has been established/disposed
    class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
        @Override
        public void onIabSetupFinished(IabResult result) {
            Log.d(TAG, "Setup finished.");

            // On failure no inventory query runs. mHelperInventory stays null and getPrice keeps
            // returning "Buy".
            if (!result.isSuccess()) {
                // Oh no, there was a problem.
                Log.e(TAG, "Problem setting up in-app billing: " + result);
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            Log.d(TAG, "Setup successful. Querying inventory.");

            List<String> skuList = new ArrayList<String>();
            String[] productArray = ALAppController.getProductArray();
            // With no product array, no query is made and the inventory refresh callback never
            // fires.
            if (productArray != null) {
                for (String item : productArray) {
                    skuList.add(item);
                }
                // Passing true asks for SKU details, which getPrice and the purchase record need.
                mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
            }
        }
    }

}
