/*
 * Wraps the Google Play Billing client in static methods for a host activity, with native methods
 * as the channel for reporting results. Setup runs as a chain: init, then prepareConnection, then
 * startConnection, then startBillingConfiguration, which finally queries product details and owned
 * purchases. The shared state is the product-id lists, the cached ProductDetails and the owned
 * Purchase list. purchase() reads that state to launch the flow. Results come back through
 * purchasesUpdatedListener into handlePurchase, which verifies, acknowledges, consumes and then
 * notifies through handlePurchaseSuccess. refreshInventory rebuilds the owned list and hands it to
 * processStoredPurchases on a single background thread, which re-activates entitlements and
 * estimates when subscriptions end.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zenlavex.library.libiapbillingv3.R;
import com.zenlavex.wrapper.CreativeWrapper;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IAP {
  /**
   * Log tag shared by log() and by methodNotFound(), which writes even when debug logging is off.
   */
  private static final String TAG = "ACMELOG";

  private static boolean logActive;
  /**
   * Writes only after enableDebugLog(); it reads activity, so init must have set activity before
   * any debug logging happens.
   */
  private static void log(String m) {
    if (!logActive) return;
    Log.d(TAG, activity.getLocalClassName() + "." + m);
  }

  public static void enableDebugLog() {
    logActive = true;
  }

  /**
   * One worker thread, so queued processStoredPurchases runs execute one at a time, in the order
   * refreshInventory queued them.
   */
  private final static ExecutorService executorService = Executors.newSingleThreadExecutor();

  private static Activity activity = null;
  private static BillingClient billingClient;

  /**
   * Union of one-time (consumable included) and subscription ids; handlePurchaseSuccess ignores
   * any product id not in here.
   */
  private static List<String> ALL_PRODUCT_ID_REQUEST = new ArrayList<String>();
  /**
   * Holds every one-time id, including consumables, because registerSKU adds ids of type -1 here
   * as well as to the consume list.
   */
  private static List<String> ONE_TIME_PRODUCT_ID = new ArrayList<String>();
  /**
   * Consumable ids; purchases of these are consumed and are kept out of STORED_PURCHASE.
   */
  private static List<String> ONE_TIME_PRODUCT_ID_CONSUME = new ArrayList<String>();
  private static List<String> SUBS = new ArrayList<String>();

  /**
   * Owned purchases that passed verification, as rebuilt by refreshInventory; hasPurchase and
   * getTimePurchase(String) read it.
   */
  private static List<Purchase> STORED_PURCHASE = new ArrayList<Purchase>();

  /**
   * ProductDetails cache filled by productDetailsListener, at most one entry per product id;
   * purchase and all price and title lookups read it.
   */
  private static List<ProductDetails> STORED_PRODUCT_DETAIL = new ArrayList<ProductDetails>();

  /**
   * Product id of the flow in progress; handlePurchaseSuccess hides the loading dialog only for
   * this id, and onResume resets it to empty.
   */
  private static String CURRENT_SKU = "";
  private static String CURRENT_COUNTRY_CODE = "";
  private static String CURRENT_CURRENCY = "";

  /**
   * Calendar fields of the last subscription purchase; the month is zero-based, as Calendar.MONTH
   * returns it.
   */
  private static int mYear;
  private static int mMonth;
  private static int mDay;
  /**
   * Estimated subscription end date set by setSubscriptionPeriod; the month is zero-based here
   * too.
   */
  private static int mYearEnd;
  private static int mMonthEnd;
  private static int mDayEnd;

  /**
   * Epoch milliseconds of the last subscription purchase and of its estimated end; the getters
   * return them as decimal strings.
   */
  private static long timePurchase = 0;
  private static long timePurchaseExpired = 0;

  /**
   * Offer tokens collected in processStoredPurchases for active subscriptions;
   * checkActiveSubscription reports its size.
   */
  private static final List<String> subscriptionOfferToken = new ArrayList<>();

  /**
   * Last subscription id passed to handlePurchaseSuccess, returned by getLastSkuTransaction.
   */
  private static String LAST_SUBS_SKU_TRANSACTION = "";
  /**
   * When true, every purchase is checked with Security.verifyPurchase against publicKey before it
   * is used.
   */
  private static boolean mustVerify = false;
  private static String publicKey = "";

  /**
   * Set only by a successful billing setup and cleared on disconnect; fetchAvailableProducts,
   * refreshInventory and onResume do nothing while it is false.
   */
  private static boolean billingSetupComplete = false;

  //Use this to prevent app to send value multiple times
  private static boolean openAppDataSend = true;

  //Use this to prevent error when consume Product too fast on purchased consume item
  private static boolean isConsuming = false;

  //onPurchaseSuccess() method will only be called when this variable set to true
  private static boolean needToRefreshView = false;

  /**
   * Shared target of the three public init overloads. It stores the activity, chooses the
   * verification key, clears all cached lists and, unless deferConnection is set, connects at
   * once.
   */
  private static void init(Activity act, boolean deferConnection, String key) {
    activity = act;
    // activity is assigned before this check, so a null argument leaves the field null and throws.
    if (activity == null) throw new IllegalStateException("Activity cannot be null");
    if (key != null) {
      //Jika ambil public key API terpisah berarti verifikasi purchase mesti dilakukan
      publicKey = key;
      mustVerify = true;
    } else {
      //Jika public key ambil dari R.pub_key
      publicKey = act.getString(R.string.pub_key);
      // With the resource key, verification is switched on only if the string is non-blank, so an
      // empty key turns checks off instead of rejecting every purchase.
      mustVerify = publicKey != null && !publicKey.trim().isEmpty();
    }
    // Clearing here means a second init drops all registered ids and cached details before they
    // are loaded again.
    prepareData();
    if (!deferConnection) prepareConnection();
  }

  private static void prepareData() {
    ALL_PRODUCT_ID_REQUEST.clear();
    ONE_TIME_PRODUCT_ID.clear();
    ONE_TIME_PRODUCT_ID_CONSUME.clear();
    SUBS.clear();
    STORED_PURCHASE.clear();
    STORED_PRODUCT_DETAIL.clear();
  }

  /**
   * Public so callers who passed deferConnection=true can connect later. getSKUList runs first
   * because the union below reads ONE_TIME_PRODUCT_ID and SUBS as they stand once it returns;
   * registerSKU is what adds to those lists.
   */
  public static void prepareConnection() {
    getSKUList();

    //Assign all product ID request
    //Add ARRAYS through .addAll()
    ALL_PRODUCT_ID_REQUEST.addAll(ONE_TIME_PRODUCT_ID);
    ALL_PRODUCT_ID_REQUEST.addAll(SUBS);

    // The purchases listener and pending one-time purchases are set on the builder, before
    // startConnection is called.
    billingClient = BillingClient.newBuilder(activity)
      .setListener(purchasesUpdatedListener)
      .enablePendingPurchases(PendingPurchasesParams.newBuilder()
        .enableOneTimeProducts()
        .build())
      .build();

    // The connection is started from the UI thread whatever thread called prepareConnection.
    activity.runOnUiThread(() -> startConnection());
  }

  /**
   * Receives the result of every launched flow. onPurchaseResponse gets the raw response code
   * first; the branches then cover OK with purchases, user cancel, already owned, and every other
   * code.
   */
  private static final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
      log("\n\n\npurchasesUpdatedListener.onPurchasesUpdated: " + billingResult.getDebugMessage() + "\n\n\n");
      onPurchaseResponse(billingResult.getResponseCode());
      if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
        log("onPurchasesUpdated --> BillingResponseCode.OK.A");
        // Arms handlePurchaseSuccess so that the first success delivered afterwards goes out as
        // onPurchaseSuccess and not as setOwnedSKU.
        if (!purchases.isEmpty()) needToRefreshView = true;
        for (final Purchase purchase : purchases) {
          if (mustVerify && isReceiptInvalid(purchase.getOriginalJson(), purchase.getSignature())) {
            log("onPurchasesUpdated --> BAD Signature Purchase: " + purchase);
            showToast("BAD Signature on Purchase", true);
            continue; //biar jelas kalau ini bagian dari loop
          }
          // isMalwareInstalled checks a fixed package list. When one is present, a token under 25
          // characters hides the loader and returns, which also drops the remaining purchases in
          // this batch; otherwise the purchase is handled at once.
          if (isMalwareInstalled()) {
            String token = purchase.getPurchaseToken();
            if (token.length() < 25) {
              hideLoading();
              showToast("Purchase Incorrect. Contact : support@acme.example if you believe this is an error", true);
              return;
            }
            log("onPurchasesUpdated --> BillingResponseCode.OK.B");
            handlePurchase(purchase);
          } else {
            log("onPurchasesUpdated --> BillingResponseCode.OK.C");
            // With none of those packages present, each purchase is handled on a new Timer thread
            // one second later, not on the billing callback thread.
            new Timer("_sch").schedule(new TimerTask() {
              @Override
              public void run() {
                handlePurchase(purchase);
              }
            }, 1000);
          }
        }
      } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        try {
          onPurchaseCancel();
        } catch (UnsatisfiedLinkError e) {
          methodNotFound(e);
        }
        log("onPurchasesUpdated --> user canceled: " + billingResult.getDebugMessage());
      } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
        log("onPurchasesUpdated --> PRODUCT ALREADY OWNED");
        // The purchase is not reported from here; refreshInventory reloads owned purchases so
        // processStoredPurchases can reactivate the product.
        activity.runOnUiThread(() -> refreshInventory());
      } else {
        String message = billingResult.getDebugMessage();
        // Only an empty debug message is swapped for a fixed text; codes not in the switch keep
        // the empty string, so the toast shows only the prefix.
        if (message.isEmpty()) {
          int code = billingResult.getResponseCode();
          switch (code) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
              message = "Sorry, billing is unavailable right now. Please try again later!";
              break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
              message = "We are Sorry, this item is unavailable for right now!";
              break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
              message = "We are Sorry, something went wrong. Please contact our Developer! [Code:5]";
              break;
            case BillingClient.BillingResponseCode.ERROR:
              message = "We are Sorry, something went wrong. Please contact our Developer! [Code:6]";
              break;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
              message = "Failed connect to Playstore. Make sure device connected to internet!";
              break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
              message = "We are Sorry, this feture is not supported yet!";
              break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
              message = "We are Sorry, service unavailable right now. Please try again later!";
              break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
              message = "We are Sorry, service is disconnected. Please try again later!";
              break;
          }
        }
        log("onPurchasesUpdated --> ERROR w/ message: " + message + ", code: " + billingResult.getResponseCode());
        showToast("We apologize, " + message, false);
        // A missing native implementation raises UnsatisfiedLinkError, which is caught and logged
        // instead of crashing the callback.
        try { onPurchaseError(); } catch (UnsatisfiedLinkError e) { methodNotFound(e); }
      }
    }
  };

  /**
   * Opens the billing connection; only a setup result of OK sets billingSetupComplete and loads
   * config, products and purchases.
   */
  private static void startConnection() {
    log("startConnection ..");
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        log("startConnection | onBillingSetupFinished: " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
          billingSetupComplete = true;
          startBillingConfiguration();
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        log("startConnection | onBillingServiceDisconnected");
        billingSetupComplete = false;
        // On disconnect the flag drops first, so refreshInventory and fetchAvailableProducts
        // return early until the retry reconnects.
        retryBillingConnection();
      }
    });
  }

  /**
   * Reads the Play country code, then loads product details and owned purchases whether or not the
   * config call worked.
   */
  private static void startBillingConfiguration() {
    log("startBillingConfiguration ..");
    GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
	  billingClient.getBillingConfigAsync(params, (BillingResult billingResult, BillingConfig billingConfig) -> {
      if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingConfig != null) {
        // A config country code overwrites any fallback getCurrentCountryCode has already taken
        // from the default Locale.
        CURRENT_COUNTRY_CODE = billingConfig.getCountryCode();
        log("startBillingConfiguration --> OK! CURRENT_COUNTRY_CODE is " + CURRENT_COUNTRY_CODE);
      } else {
        log("startBillingConfiguration --> FAILED, " + billingResult.getDebugMessage());
      }

      fetchAvailableProducts();
      refreshInventory();
    });
  }

  private static void fetchAvailableProducts() {
    log("fetchAvailableProducts");
    // Checked again here because refreshInventory(true) and other paths can run before setup
    // completes.
    if (!billingSetupComplete) return;
    log("fetchAvailableProducts.ITEM : " + ONE_TIME_PRODUCT_ID);
    for (String p : ONE_TIME_PRODUCT_ID) fetchProduct(0, p);
    log("fetchAvailableProducts.SUBS : " + SUBS);
    for (String p : SUBS) fetchProduct(1, p);
  }

  /**
   * Type 0 queries an in-app product and 1 a subscription, one id per request; any other type is
   * logged and ignored. The answer arrives in productDetailsListener.
   */
  public static void fetchProduct(int type, String product) {
    String productType;
    if (type == 0) {
      log("fetchProduct - type IAP");
      productType = BillingClient.ProductType.INAPP;
    } else if (type == 1) {
      log("fetchProduct - type SUBSID");
      productType = BillingClient.ProductType.SUBS;
    } else {
      log("Invalid product type: " + type);
      return;
    }
    log("fetchProduct - sku: " + product);
    QueryProductDetailsParams productDetailsRequest = QueryProductDetailsParams.newBuilder()
      .setProductList(
        ImmutableList.of(
          QueryProductDetailsParams.Product.newBuilder()
            .setProductId(product)
            .setProductType(productType)
            .build()))
      .build();
    billingClient.queryProductDetailsAsync(productDetailsRequest, productDetailsListener);
  }

  /**
   * Handles every fetchProduct answer. Each detail goes through registerProductDetail, which skips
   * ids already cached, so repeated fetches leave one entry per product.
   */
  private static final ProductDetailsResponseListener productDetailsListener = (billingResult, queryProductDetailsResult) -> {
    String message = billingResult.getDebugMessage();
    int responseCode = billingResult.getResponseCode();
    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

    log("onSkuDetailsResponse --> message : " + message);
    for (ProductDetails skuDetails : productDetailsList) {
      log("onSkuDetailsResponse --> type : " + skuDetails.getProductType() + " --> " + responseCode);
    }

    if (responseCode == BillingClient.BillingResponseCode.OK) {
      log("onSkuDetailsResponse : " + responseCode + " " + message);
      if (productDetailsList != null && !productDetailsList.isEmpty()) {
        for (ProductDetails productDetails : productDetailsList) {
          registerProductDetail(productDetails);
        }
      } else {
        log("onSkuDetailsResponse: Found null or empty ProductDetails.");
      }
    } else {
      log("onSkuDetailsResponse: " + responseCode + " " + message);
    }
  };

  /**
   * Starts a purchase flow; consumable items are consumed in handleConsume() once the purchase completes.
   */
  public static void consumePurchase(String productId) {
    log("consumePurchase --> with SKU " + productId);
    purchase(productId);
  }

  /**
   * Checks eligibility, refuses ids already owned, finds the cached ProductDetails and launches
   * the Play flow; the outcome reaches purchasesUpdatedListener.
   */
  public static void purchase(String productId) {
    log("purchase w/ SKU: " + productId);

    if (inEligibleForPurchase()) return;

    // Stored before the ownership check, so handlePurchaseSuccess can hide the loader once this id
    // is reported.
    CURRENT_SKU = productId;

	  //Purchase Prohibition
    if (hasPurchase(productId)) {
      log("purchase --> PROHIBITED, caused by SKU has been Purchased!!");

      //Refresh Purchase
      refreshInventory();

      return;
    }

    log("purchase --> PURCHASING...");

    ProductDetails _productDetails = null;
    for (ProductDetails skuDetail : STORED_PRODUCT_DETAIL) {
      if (skuDetail == null) continue;
      log("purchase --> Store - ProductId: " + skuDetail.getProductId());
      log("purchase --> Store - Type: " + skuDetail.getProductType());
      log("purchase --> Store - Name: " + skuDetail.getName());
      if (skuDetail.getProductId().equals(productId)) {
        _productDetails = skuDetail;
        break;
      } else {
        _productDetails = null;
		  }
    }

    // A consumable id with no cached detail means fetchProduct never returned it; any other
    // missing id is reported as unknown.
    if (_productDetails == null) {
      if (ONE_TIME_PRODUCT_ID_CONSUME.contains(productId)) {
        log("purchase --> SKU FOUND, but not registered properly: " + productId);
        showToast("Purchase error! \nProduct not registered properly!", true);
      } else {
        log("purchase --> SKU NOT FOUND : " + productId);
        showToast("Purchase error! \nUnknown product item!", true);
      }
      return;
	  }
    log("purchase --> launchingBillingFlow: " + productId);

    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
    BillingFlowParams.ProductDetailsParams.Builder _skuBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
    _skuBuilder.setProductDetails(_productDetails);
	  // For subscriptions the last non-empty offer token in the detail's list is used; with three
	  // offers A, B and C that all have tokens, C's token is sent.
	  if (_productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
      List<ProductDetails.SubscriptionOfferDetails> _subscriptionOffers = _productDetails.getSubscriptionOfferDetails();
      String token = "";
      if (_subscriptionOffers != null) {
        for (ProductDetails.SubscriptionOfferDetails _offerDetail : _subscriptionOffers) {
          log("purchase --> launchingBillingFlow --> _offerDetail : " + _offerDetail);
          if (_offerDetail.getOfferToken().isEmpty()) continue;
          token = _offerDetail.getOfferToken();
        }
      }
      if (!token.isEmpty()) _skuBuilder.setOfferToken(token);
    }
    productDetailsParamsList = ImmutableList.of(_skuBuilder.build());

    // Launch the billing flow
    BillingResult billingResult = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
      .setProductDetailsParamsList(productDetailsParamsList)
      .build());

    // Only launch failures are shown here; the final purchase result comes later through
    // purchasesUpdatedListener.
    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      showToast("Sorry, we are unable to make transaction right now!. " + billingResult.getDebugMessage(), true);
    }

  }

  /**
   * Host lifecycle hook. It does nothing before setup completes; otherwise it clears CURRENT_SKU,
   * reloads purchases and retries tokens saved by saveUnacknowledgedPurchase.
   */
  public static void onResume() {
    log("onResume");
    if (activity == null || !billingSetupComplete) return;
    activity.runOnUiThread(() -> {
      CURRENT_SKU = "";
      refreshInventory();
      checkUnacknowledgedPurchases();
    });
  }

  public static void onDestroy() {
    // Closes the billing connection; billingSetupComplete is left as it is.
    if (billingClient != null) billingClient.endConnection();
  }

  /**
   * Queries in-app purchases, then subscriptions inside the first callback, so the two run one
   * after the other; both results are filtered and registered before processStoredPurchases is
   * queued.
   */
  public static void refreshInventory() {
    if (!billingSetupComplete) return;
    log("refreshInventory ..");

    // Cleared synchronously while the queries run asynchronously, so until the callbacks arrive
    // hasPurchase sees an empty list and getTimePurchase returns "0".
    STORED_PURCHASE.clear();

    //IN-APP
    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
      .setProductType(BillingClient.ProductType.INAPP)
      .build(), (billingResult1, purchases) -> {
      log("refreshInventory --> queryPurchasesAsync.INAPP");
      if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
        log("refreshInventory --> queryPurchasesAsync.INAPP --> BillingResponseCode.OK ..");
        for (Purchase purchase : purchases) {
          log("refreshInventory --> queryPurchasesAsync.INAPP --> BillingResponseCode.OK" +
            "\n\torderId: " + purchase.getOrderId() +
            "\n\tstate: " + purchase.getPurchaseState() +
            "\n\torgJson: " + purchase.getOriginalJson());
          // Pending and other non-purchased states are left out of the list, so they neither block
          // purchase() nor reach processStoredPurchases.
          if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (mustVerify && isReceiptInvalid(purchase.getOriginalJson(), purchase.getSignature())) {
              log("queryPurchasesAsync.INAPP > Signature Purchase: " + purchase);
              showToast("BAD Signature on Purchase", true);
              continue;
            }
            registerPurchase(purchase);
          }
        }
      } else {
        log("refreshInventory --> queryPurchasesAsync.INAPP --> Problem getting purchases: " + billingResult1.getDebugMessage());
      }

      //SUBSCRIPTION
      billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
        .setProductType(BillingClient.ProductType.SUBS)
        .build(), (billingResult2, subscriptions) -> {
        log("refreshInventory --> queryPurchasesAsync.SUBS ..");
        if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK && subscriptions != null) {
          for (Purchase purchase : subscriptions) {
            log("refreshInventory --> queryPurchasesAsync.SUBS --> BillingResponseCode.OK" +
              "\n\torderId: " + purchase.getOrderId() +
              "\n\tstate: " + purchase.getPurchaseState() +
              "\n\tisAcknowledged: " + purchase.isAcknowledged() +
              "\n\tisAutoRenewing: " + purchase.isAutoRenewing() +
              "\n\torgJson: " + purchase.getOriginalJson());
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
              if (mustVerify && isReceiptInvalid(purchase.getOriginalJson(), purchase.getSignature())) {
                log("refreshInventory --> queryPurchasesAsync.SUBS --> Signature Purchase: " + purchase);
                hideLoading();
                showToast("BAD Signature on Purchase", true);
                continue;
              }
              registerPurchase(purchase);
            }
          }
        } else {
          log("refreshInventory --> queryPurchasesAsync.SUBS --> Problem getting subscriptions: " + billingResult2.getDebugMessage());
          hideLoading();
        }

        // Queued even when either query failed; in that case the list holds whatever the other
        // query registered.
        processStoredPurchasesAsync();

      });
    });
  }

  /**
   * Refreshes the inventory and lets the next success callback report onPurchaseSuccess(); the parameter is ignored.
   */
  public static void refreshInventory(boolean test) {
    needToRefreshView = true;
    refreshInventory();
  }

  /**
   * Moves processStoredPurchases off the billing callback thread onto the single executor thread.
   */
  private static void processStoredPurchasesAsync() {
    executorService.execute(() -> {
      log("Running processStoredPurchases in background...");
      processStoredPurchases();
    });
  }

  /**
   * Runs for every refresh. It acknowledges stored purchases not yet acknowledged, reactivates
   * each known product, estimates subscription end dates and, if no subscription was seen, reports
   * every SUBS id as ended.
   */
  private static void processStoredPurchases() {
    log("refreshInventory --> queryPurchasesAsync --> processStoredPurchases");
    boolean hasSubs = false;

    for (Purchase purchase : STORED_PURCHASE) {
      log("refreshInventory --> queryPurchasesAsync --> STORED_PURCHASE.." +
             "\n\torderId: " + purchase.getOrderId() +
             "\n\tstate: " + purchase.getPurchaseState() +
             "\n\torgJson: " + purchase.getOriginalJson());

      // Acknowledge the purchase if it's not acknowledged yet
      if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
        log("processStoredPurchases: Found unacknowledged purchase, acknowledging now...");

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
          .setPurchaseToken(purchase.getPurchaseToken())
          .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            log("processStoredPurchases: Successfully acknowledged purchase.");
          } else {
            log("processStoredPurchases: Failed to acknowledge purchase: " + billingResult.getDebugMessage());
          }
        });
      }

      List<String> products = purchase.getProducts();

      for (String prodID : products) {
        // Consumables and ids registered in neither list are skipped, so only known one-time and
        // subscription products are reactivated.
        if (ONE_TIME_PRODUCT_ID_CONSUME.contains(prodID) ||
            (!ONE_TIME_PRODUCT_ID.contains(prodID) && !SUBS.contains(prodID))) {
          continue;
        }

        log("processStoredPurchases --> activating productID : " + prodID);
        handlePurchaseSuccess(purchase, prodID);

        if (ONE_TIME_PRODUCT_ID.contains(prodID)) {
          // openAppDataSend limits onPurchaseChange to one report per process; the first owned
          // product reaches it and later ones do not.
          if (openAppDataSend) {
            log("processStoredPurchases --> INAPP --> calling onPurchaseChange --> SENDING DATA");
            openAppDataSend = false;
            activity.runOnUiThread(() -> {
              onPurchaseChange(purchase.getPurchaseToken(), prodID, purchase.getOrderId(), Purchase.PurchaseState.PURCHASED);
            });
          }
        } else {
          hasSubs = true;
          // With several subscriptions owned, the purchase-date fields end up holding the one
          // processed last.
          setTimePurchase(purchase.getPurchaseTime());

          for (ProductDetails productDetail : STORED_PRODUCT_DETAIL) {
            if (productDetail == null) continue;
            if (productDetail.getProductId().equals(prodID)) {
              List<ProductDetails.SubscriptionOfferDetails> detail = productDetail.getSubscriptionOfferDetails();
              if (detail != null) {
                for (ProductDetails.SubscriptionOfferDetails _offerDetail : detail) {
                  log("refreshInventory --> queryPurchasesAsync.SUBS --> _offerDetail : " + _offerDetail);
                  if (_offerDetail.getOfferToken().isEmpty()) continue;
                  subscriptionOfferToken.add(_offerDetail.getOfferToken());
                }
              }

              // The end date is estimated by stepping from the purchase date by the billing period
              // until it is no longer before now. Bought Jan 10 with P1M and run on Mar 20: Feb
              // 10, Mar 10, then Apr 10, so three steps.
              Date expirationDate = new Date();
              Date purchaseDate   = new Date(purchase.getPurchaseTime());
              Calendar cal = Calendar.getInstance();
              cal.setTime(purchaseDate);

              List<ProductDetails.SubscriptionOfferDetails> subsDetails = productDetail.getSubscriptionOfferDetails();
              log("refreshInventory --> queryPurchasesAsync.SUBS" + " --> with prodID[" + prodID +"] contain SubscriptionOfferDetails\n\t-->" + subsDetails);
              if (subsDetails != null) {
                for (ProductDetails.SubscriptionOfferDetails details : subsDetails ) {
                  List<ProductDetails.PricingPhase> pricingPhaseList = details.getPricingPhases().getPricingPhaseList();
                  log("refreshInventory --> queryPurchasesAsync.SUBS" + "\n--> Subs Details: " + subsDetails + "\n\t--> PricingPhaseList: " + pricingPhaseList);
                  for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                    // Purchase years outside 2000 to 2038 take the else branch, whose return ends
                    // the whole method, skipping handleConsume and the onSubscriptionEnd pass for
                    // this run.
                    if (cal.get(Calendar.YEAR) >= 2000 && cal.get(Calendar.YEAR) <= 2038) {
                      int safetyCounter = 0;
                      // A period not in the switch never moves the date, so the loop stops only at
                      // the 100-step cap and the purchase date itself is stored as the end.
                      while (cal.getTime().before(expirationDate) && safetyCounter < 100) {
                        String billingPeriod = pricingPhase.getBillingPeriod();
                        switch (billingPeriod) {
                          case "P1M": cal.add(Calendar.MONTH, 1); break;
                          case "P3M": cal.add(Calendar.MONTH, 3); break;
                          case "P6M": cal.add(Calendar.MONTH, 6); break;
                          case "P1Y": cal.add(Calendar.YEAR, 1); break;
                          case "P1W": cal.add(Calendar.HOUR, 168); break;
                        }
                        safetyCounter++;
                      }
                      if (safetyCounter >= 100) {
                        log("refreshInventory --> Warning: Loop terminated to prevent ANR.");
                      }
                      // The calendar is shared across offers, so once one offer has moved it past
                      // now, later offers leave it unchanged and store the same end date again.
                      setSubscriptionPeriod(cal.getTime());
                      if (openAppDataSend) {
                        openAppDataSend = false;
                        log("processStoredPurchases --> SUBS --> calling onPurchaseChange --> SENDING DATA");
                        activity.runOnUiThread(() -> {
                          onPurchaseChange(purchase.getPurchaseToken(), prodID, purchase.getOrderId(), Purchase.PurchaseState.PURCHASED);
                        });
                      }
                      log("refreshInventory --> queryPurchasesAsync.SUBS --> afterCalling 'setSubscriptionPeriod()'");
                    } else {
                      log("refreshInventory --> Invalid purchase date detected, skipping...");
                      return;
                    }
                    // Only the first pricing phase of each offer is used for the period.
                    break;
                  }
                }
              }
              break;
            }
          }
        }
      }
      handleConsume(purchase);
    }

    // hasSubs stays false when no stored purchase holds a SUBS id, and then every registered
    // subscription gets onSubscriptionEnd on the UI thread.
    if (!hasSubs) {
      log("processStoredPurchases --> SUBSCRIPTION LIST => EMPTY!");
      activity.runOnUiThread(() -> {
        for(String item : SUBS) {
          try {
            log("refreshInventory --> queryPurchasesAsync.SUBS --> SUBSCRIPTION EMPTY --> Going To End: " + item);
            onSubscriptionEnd(item);
          } catch (UnsatisfiedLinkError e) {
            methodNotFound(e);
          }
        }
      });
    }
  }

  /**
   * Adds a purchase unless an equal one is already stored or any of its products is consumable.
   */
  private static void registerPurchase(Purchase mPurchase) {
    log ("registerPurchase --> register");
    boolean inArray = false;
    for(Purchase mPurchaseInList : STORED_PURCHASE) {
      if (mPurchase.equals(mPurchaseInList)) {
        inArray = true;
        break;
      }
    }

    //Purchases of products on 'ONE_TIME_PRODUCT_ID_CONSUME' are not stored
    String inArrayConsume = "";
    for(String skuID : ONE_TIME_PRODUCT_ID_CONSUME) {
      String s = "";
      for (String prodID : mPurchase.getProducts()) {
        if (prodID.equals(skuID)) {
          s = skuID;
          break;
        }
      }
      if (!s.isEmpty()) {
        inArrayConsume = s;
        break;
      }
    }

    if (!inArray && inArrayConsume.isEmpty()) {
      log ("registerPurchase --> registering.. " + mPurchase);
      STORED_PURCHASE.add(mPurchase);
    }
  }

  /**
   * @param prodType -1 for consumable, 0 for one-time product, anything else for subscription
   */
  public static void registerSKU(int prodType, String productId) {
    log ("registerSKU : " + productId);
    if (prodType == 0 || prodType == -1) {
      if (!ONE_TIME_PRODUCT_ID.contains(productId))
        ONE_TIME_PRODUCT_ID.add(productId);

      //register consume purchase product
      if (prodType == -1) {
        if (!ONE_TIME_PRODUCT_ID_CONSUME.contains(productId))
          ONE_TIME_PRODUCT_ID_CONSUME.add(productId);
      }
    } else {
      if (!SUBS.contains(productId))
        SUBS.add(productId);
    }
  }

  /**
   * Null details are dropped, and a product id already cached keeps its first ProductDetails, so
   * later fetches do not replace prices.
   */
  private static void registerProductDetail(ProductDetails productDetail) {
    log ("registerProductDetail --> register");
    if (productDetail == null) return;

    boolean inArray = false;
    for(ProductDetails item : STORED_PRODUCT_DETAIL) {
      if (item == null) continue;
      if (productDetail.getProductId().equals(item.getProductId())) {
        inArray = true;
        break;
      }
    }

    if (!inArray) {
      log ("registerProductDetail --> registering.. " + productDetail);
      STORED_PRODUCT_DETAIL.add(productDetail);
    }
  }

  /**
   * Collects in-app purchases and then subscriptions, in any purchase state, and passes them all
   * to restoreCallback. A failed query adds nothing but does not stop the other.
   */
  public static void restoreSubs() {
    log("restoreSubs ..");

    if (inEligibleForPurchase()) return;

    // Filled by both nested callbacks; the second query starts only inside the first callback, so
    // the two additions never overlap.
    List<Purchase> restoredPurchases = new ArrayList<>();

    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
      .setProductType(BillingClient.ProductType.INAPP)
      .build(), (billingResult1, inAppPurchases) -> {
      if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && inAppPurchases != null) {
        restoredPurchases.addAll(inAppPurchases);
      }
      billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
        .setProductType(BillingClient.ProductType.SUBS)
        .build(), (billingResult2, subscriptions) -> {
        if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK && subscriptions != null) {
          restoredPurchases.addAll(subscriptions);
        }

        restoreCallback(restoredPurchases);
      });
    });
  }

  /**
   * Reports every product of every purchase through handlePurchaseSuccess, which ignores ids not
   * in ALL_PRODUCT_ID_REQUEST.
   */
  private static void restoreCallback(List<Purchase> skuActives) {
    log("restoreCallback --> restoring...");

    if (activity == null) {
      log("restoreCallback --> CAPTURED, because activity is NULL!");
      return;
    }

    log("restoreCallback --> skuActives : " + skuActives);

    if (skuActives.isEmpty()) {
      log("restoreCallback --> CAPTURED, because THERE-IS-NO Active Purchases!");
      showToast("We apologize, there is no Purchase to Restore", true);
      return;
    }

    for (Purchase purchase : skuActives) {
      List<String> productIDs = purchase.getProducts();
      for (String prodID : productIDs) {
        log("restoreCallback --> restoring: " + prodID + " w/ orderID: " + purchase.getOrderId());
        handlePurchaseSuccess(purchase, prodID);
      }
    }
  }

  /**
   * Retries startConnection on the main thread after 3 seconds; another disconnect schedules
   * another retry, with no limit on attempts.
   */
  private static void retryBillingConnection() {
    log("retryBillingConnection, retrying billing client connection ..");
    new Handler(Looper.getMainLooper()).postDelayed(() -> {
      if (activity == null || billingClient == null) {
        log("retryBillingConnection --> activity or mBillingClient is null");
        return;
      }
      startConnection();
    }, 3000);
  }

  /**
   * refreshInventory returns before its queries finish, so setSubscribeState gets the size of
   * subscriptionOfferToken as it stands when this runs.
   */
  public static void checkActiveSubscription() {
    log("checkActiveSubscription");

    activity.runOnUiThread(() -> {
      refreshInventory();
      try {
        setSubscribeState(subscriptionOfferToken.size());
      } catch(UnsatisfiedLinkError e) {
        methodNotFound(e);
      }
    });
  }

  public static String getLastSkuTransaction() {
    log("getLastSkuTransaction --> " + LAST_SUBS_SKU_TRANSACTION);
    return LAST_SUBS_SKU_TRANSACTION;
  }

  /**
   * Stores the raw time and splits it into year, zero-based month and day of month in the device's
   * default time zone.
   */
  private static void setTimePurchase(long time) {
    timePurchase = time;
    setYearPurchase(time);
    setMonthPurchase(time);
    setDayPurchase(time);
  }

  /**
   * Splits the estimated end date into its fields and keeps its epoch milliseconds for
   * getTimePurchaseExpired.
   */
  public static void setSubscriptionPeriod(Date expiredDate) {
    log("setSubscriptionPeriod: " + expiredDate.toString());
    Calendar cal = Calendar.getInstance();
    cal.setTime(expiredDate);
    mYearEnd = cal.get(Calendar.YEAR);
    mMonthEnd = cal.get(Calendar.MONTH);
    mDayEnd = cal.get(Calendar.DATE);
    timePurchaseExpired = cal.getTimeInMillis();
  }

  public static void setYearPurchase(long purchaseTime) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(purchaseTime);
    mYear = cal.get(Calendar.YEAR);
  }

  public static void setMonthPurchase(long purchaseTime) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(purchaseTime);
    mMonth = cal.get(Calendar.MONTH);
  }

  public static void setDayPurchase(long purchaseTime) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(purchaseTime);
    mDay = cal.get(Calendar.DATE);
  }

  public static int getYearPurchase() {
    return mYear;
  }

  public static int getMonthPurchase() {
    return mMonth;
  }

  public static int getDayPurchase() {
    return mDay;
  }


  public static int getYearSubscriptionEnd() {
    return mYearEnd;
  }

  public static int getMonthSubscriptionEnd() {
    return mMonthEnd;
  }

  public static int getDaySubscriptionEnd() {
    return mDayEnd;
  }

  public static String getTimePurchase() {
    return Long.toString(timePurchase);
  }

  /**
   * Returns the newest stored purchase time for the id as a string, or "0" if none is stored. It
   * sorts STORED_PURCHASE in place, newest first, so the first match is the latest.
   */
  public static String getTimePurchase(String skuName) {
    log("getTimePurchase --> productId: " + skuName);

    long timePurchase = 0;

    if (!STORED_PURCHASE.isEmpty()) {
      Collections.sort(STORED_PURCHASE, (o1, o2) -> Long.compare(o2.getPurchaseTime(), o1.getPurchaseTime()));

      for (Purchase item : STORED_PURCHASE) {
        if (item.getProducts().contains(skuName)) {
          timePurchase = item.getPurchaseTime();
          log("getTimePurchase --> FOUND w/ data: \n\tproductId:  " + skuName + "\n\tpurchaseTime:  " + timePurchase + "\n\tjsonOrg:  " + item.getOriginalJson());
          return Long.toString(timePurchase);
        }
      }
    }

    return Long.toString(timePurchase);

  }

  public static String getTimePurchaseExpired() {
    return Long.toString(timePurchaseExpired);
  }

  /**
   * Returns the formatted price of the matching product, or "" when billing is unsupported or the
   * id is not cached. For subscriptions each offer's first phase is read, so the last offer's
   * price wins.
   */
  public static String getPrice(String skuName) {
    // billingNOTSupported can show the Play Store dialog, so price and title lookups may trigger
    // it too.
    if (billingNOTSupported()) return "";
    if (STORED_PRODUCT_DETAIL == null) return "";
    log("getPrice --> w/ skuname: " + skuName);
    String price = "";
    for(ProductDetails productDetail : STORED_PRODUCT_DETAIL) {
      if (productDetail == null) continue;
      if (!productDetail.getProductId().equals(skuName)) continue;
      if (productDetail.getProductType().equals(BillingClient.ProductType.INAPP)) {
        ProductDetails.OneTimePurchaseOfferDetails priceDetails = productDetail.getOneTimePurchaseOfferDetails();
        if (priceDetails == null) continue;
        price = priceDetails.getFormattedPrice(); //price with currency symbol
        log(String.format("getPrice > type: INAPP >\n\t_productDetails.productId: %s,\n\tprice: %s,\n\tcurrencyCode: %s",
          productDetail.getProductId(), price, priceDetails.getPriceCurrencyCode()));
        continue;
      }
      List<ProductDetails.SubscriptionOfferDetails> subsDetails = productDetail.getSubscriptionOfferDetails();
      if (subsDetails == null) continue;
      log("getPrice > type:SUBS > _subsDetails: " + subsDetails);
      for (ProductDetails.SubscriptionOfferDetails details : subsDetails ) {
        if (details == null) continue;
        List<ProductDetails.PricingPhase> pricingPhaseList = details.getPricingPhases().getPricingPhaseList();
        log("\n\t\tPricingPhaseList: " + pricingPhaseList);
        for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList ) {
          if (pricingPhase == null) continue;
          price = pricingPhase.getFormattedPrice(); //price with currency symbol
          break;
        }
      }
    }
    return price;
  }

  /**
   * Caches the first non-empty result in CURRENT_CURRENCY. On the first call every cached product
   * is scanned, and the last one that has a currency code sets it.
   */
  public static String getPriceCurrency() {
    if (billingNOTSupported()) return "";
    if (STORED_PRODUCT_DETAIL == null) return "";
    log("getPriceCurrency ..");
    if (CURRENT_CURRENCY.isEmpty()) {
      for(ProductDetails productDetail : STORED_PRODUCT_DETAIL) {
        if (productDetail == null) continue;
        if (productDetail.getProductType().equals(BillingClient.ProductType.INAPP)) {
          ProductDetails.OneTimePurchaseOfferDetails priceDetails = productDetail.getOneTimePurchaseOfferDetails();
          if (priceDetails == null) continue;
          CURRENT_CURRENCY = priceDetails.getPriceCurrencyCode();
          continue;
        }
        List<ProductDetails.SubscriptionOfferDetails> subsDetails = productDetail.getSubscriptionOfferDetails();
        if (subsDetails == null) continue;
        log("getPriceCurrency > type:SUBS > _subsDetails: " + subsDetails);
        for (ProductDetails.SubscriptionOfferDetails details : subsDetails ) {
          if (details == null) continue;
          List<ProductDetails.PricingPhase> pricingPhaseList = details.getPricingPhases().getPricingPhaseList();
          log("\n\t\tPricingPhaseList: " + pricingPhaseList);
          for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList ) {
            if (pricingPhase == null) continue;
            CURRENT_CURRENCY = pricingPhase.getPriceCurrencyCode();
            break;
          }
        }
      }
    }
    return CURRENT_CURRENCY;
  }

  /**
   * Returns the price in micros as a string, or whole units when isUnit is set. Division
   * truncates: 1990000 micros becomes "1".
   */
  public static String getPriceValue(String skuName, boolean isUnit) {
    if (billingNOTSupported() || STORED_PRODUCT_DETAIL == null) return "";
    long price = 0;
    for(ProductDetails productDetail : STORED_PRODUCT_DETAIL) {
      if (productDetail == null) continue;
      if (!productDetail.getProductId().equals(skuName)) continue;
      if (productDetail.getProductType().equals(BillingClient.ProductType.INAPP)) {
        ProductDetails.OneTimePurchaseOfferDetails priceDetails = productDetail.getOneTimePurchaseOfferDetails();
        if (priceDetails != null) {
          price = priceDetails.getPriceAmountMicros(); //price after multiply 1000000 for compatibility while convert from double to int/long
          log("getPriceValue.INAPP --> price: " + price);
        }
      } else {
        List<ProductDetails.SubscriptionOfferDetails> subsDetails = productDetail.getSubscriptionOfferDetails();
        if (subsDetails != null) {
          for (ProductDetails.SubscriptionOfferDetails details : subsDetails ) {
            for (ProductDetails.PricingPhase pricingPhase : details.getPricingPhases().getPricingPhaseList()) {
              price = pricingPhase.getPriceAmountMicros(); //price after multiply 1000000 for compatibility while convert from double to int/long
              log("getPriceValue.SUBS --> price: " + price);
              break;
            }
          }
        }
      }
      // The loop stops after the first detail with the matching id; an unknown id leaves price at
      // 0 and returns "0".
      break;
    }

    if (isUnit) price = price / 1000000;

    String s = Long.toString(price);
    log("getPriceValue --> price: " + price + ", finalPrice: " + s);
    return s;
  }

  /**
   * Returns the cached title of the id, or ""; the whole list is scanned, so the last matching
   * entry wins.
   */
  public static String getTitle(String skuName) {
    log(" ");
    log("getTitle");
    if (billingNOTSupported()) return "";
    if (STORED_PRODUCT_DETAIL == null) return "";
    String title = "";
    for(ProductDetails productDetail : STORED_PRODUCT_DETAIL) {
      if (productDetail == null) continue;
      log("getTitle : skuDetails.getTitle() : " + productDetail.getTitle());
      if (productDetail.getProductId().equals(skuName)) title = productDetail.getTitle();
    }
    log("getTitle : " + title);
    log(" ");
    return title;
  }

  /**
   * Same scan as getTitle, returning the description of the last matching entry or "".
   */
  public static String getDescription(String skuName) {
    log(" ");
    log("getDescription ..");
    if (billingNOTSupported()) return "";
    if (STORED_PRODUCT_DETAIL == null) return "";

    String descr = "";
    for(ProductDetails productDetail : STORED_PRODUCT_DETAIL) {
      if (productDetail == null) continue;
      log("getDescription : skuDetails.getDescription() : " + productDetail.getDescription());
      if (productDetail.getProductId().equals(skuName)) descr = productDetail.getDescription();
    }
    log("getDescription : " + descr);
    log(" ");
    return descr;
  }

  /**
   * Falls back to the default Locale country, upper-cased, while billing config has not given one;
   * that fallback is cached until startBillingConfiguration overwrites it.
   */
  public static String getCurrentCountryCode() {
    log("getCurrentCountryCode ..");
    if (CURRENT_COUNTRY_CODE.isEmpty()) {
      log("getCurrentCountryCode --> Billing Configurations is NOT ready, getting from 'Locale'!");
      CURRENT_COUNTRY_CODE = Locale.getDefault().getCountry().toUpperCase();
    }
   return CURRENT_COUNTRY_CODE;
  }

  /**
   * True when any stored purchase lists the id. It is false when billing is unsupported, so
   * purchase() then never refuses on ownership.
   */
  private static boolean hasPurchase(String productId) {
    log("hasPurchase w/ SKU: " + productId);

    if (billingNOTSupported()) return false;
    if (STORED_PURCHASE == null) return false;

    boolean haveProdID = false;
    for (Purchase purchase : STORED_PURCHASE) {
      List<String> products = purchase.getProducts();
      for (String prodID : products) {
        if (prodID.equals(productId)) {
          haveProdID = true;
          break;
        }
      }
    }

    return haveProdID;
  }

  /**
   * Inverts the result of Security.verifyPurchase; an IOException counts as invalid. The loading
   * dialog is shown for the check and hidden in finally on every path.
   */
  private static boolean isReceiptInvalid(String signedData, String signature) {
    CreativeWrapper.showLoadingDialog("", "Validating purchase..");

    boolean validSignature = false;
    try {
      validSignature = Security.verifyPurchase(publicKey, signedData, signature);
    } catch (IOException e) {
      log("Got an exception trying to validate a purchase: " + e);
      return true;

    } finally {
      hideLoading();
    }

    return !validSignature;
  }

  /**
   * Processes one purchase from a flow. It verifies, handles subscription ids, acknowledges and
   * consumes PURCHASED items; other states are reported through onPurchaseChange, and PENDING also
   * shows a notice.
   */
  private static void handlePurchase(Purchase purchase) {
    log("\n\n\n");
    log("\n\n\n==========================================================");
    log("\n\n");
    log("handlePurchase > purchase: " + purchase);
    log("\n\n");
    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
    log("handlePurchase > purchase.AccountIdentifiers: " + accountIdentifiers);
    log("\n\n");
    if (accountIdentifiers != null)
      log("handlePurchase > purchase.AccountIdentifiers: " + accountIdentifiers.getObfuscatedAccountId());
    log("\n\n");
    if (accountIdentifiers != null)
      log("handlePurchase > purchase.AccountIdentifiers: " + accountIdentifiers.getObfuscatedProfileId());
    log("\n\n");
    log("\n\n\n==========================================================");
    log("\n\n\n");
    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

      log("\n\n\n");
      log("handlePurchase > STATE:PURCHASED");
      log("handlePurchase > STATE:PURCHASED > purchase: " + purchase);
      log("\n\n\n");

      if (mustVerify) {
        log("handlePurchase > STATE:PURCHASED > mustVerify");
        if (isReceiptInvalid(purchase.getOriginalJson(), purchase.getSignature())) {
          hideLoading();
          showToast("BAD Signature on Purchase", true);
          log("handlePurchase > STATE:PURCHASED > mustVerify - Signature Purchase:" + purchase);
          return;
        }
      }

      List<String> products = purchase.getProducts();
      for (String prodID : products) {

        log("handlePurchase > STATE:PURCHASED --> Transacstion Active: " + prodID + " (" + purchase.getOrderId() + ")");

        // Only subscription ids reach handlePurchaseSuccess here; one-time products are only
        // acknowledged below and, when consumable, consumed.
        if (!ONE_TIME_PRODUCT_ID_CONSUME.contains(prodID)) {
          log("handlePurchase > STATE:PURCHASED > productId not recorded in CONSUME list, prodId: " + prodID);

          if (SUBS.contains(prodID)) {

            registerPurchase(purchase);

            setTimePurchase(purchase.getPurchaseTime());

            log("handlePurchase > STATE:PURCHASED --> ACTIVE SUBSCRIPTIONS : " + prodID + " (" + purchase.getOrderId() + ")");

            for(ProductDetails productDetail : STORED_PRODUCT_DETAIL) {
              if (productDetail == null) continue;
              if (productDetail.getProductId().equals(prodID)) {
                Date purchaseDate   = new Date(purchase.getPurchaseTime());
                Calendar cal = Calendar.getInstance();
                cal.setTime(purchaseDate);
                Date expirationDate = new Date();

                List<ProductDetails.SubscriptionOfferDetails> subsDetails = productDetail.getSubscriptionOfferDetails();
                log("handlePurchase > STATE:PURCHASED" + " --> with prodID[" + prodID + "] contain SubscriptionOfferDetails\n\t-->" + subsDetails);
                if (subsDetails != null) {
                  for (ProductDetails.SubscriptionOfferDetails details : subsDetails ) {
                    List<ProductDetails.PricingPhase> pricingPhaseList = details.getPricingPhases().getPricingPhaseList();
                    log("handlePurchase > STATE:PURCHASED" + "-->\n--> Subs Details: " + subsDetails + "\n\t--> PricingPhaseList: " + pricingPhaseList);
                    // Same end-date stepping as in processStoredPurchases. A year outside 2000 to
                    // 2038 returns from handlePurchase, so the acknowledge and consume steps below
                    // do not run for this purchase.
                    if (cal.get(Calendar.YEAR) >= 2000 && cal.get(Calendar.YEAR) <= 2038) {
                      for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                        int safetyCounter = 0;
                        while (cal.getTime().before(expirationDate) && safetyCounter < 100) {
                          String billingPeriod = pricingPhase.getBillingPeriod();
                          switch (billingPeriod) {
                            case "P1M": cal.add(Calendar.MONTH, 1); break;
                            case "P3M": cal.add(Calendar.MONTH, 3); break;
                            case "P6M": cal.add(Calendar.MONTH, 6); break;
                            case "P1Y": cal.add(Calendar.YEAR, 1); break;
                            case "P1W": cal.add(Calendar.HOUR, 168); break;
                          }
                          safetyCounter++;
                        }
                        if (safetyCounter >= 100)
                          log("Warning: Loop terminated in handlePurchase to prevent ANR.");
                        setSubscriptionPeriod(cal.getTime());
                        if (openAppDataSend) {
                          openAppDataSend = false;
                          log("handlePurchase --> calling onPurchaseChange --> SENDING DATA");
                          // Unlike processStoredPurchases, this call runs on the thread that
                          // invoked handlePurchase, not on the UI thread.
                          onPurchaseChange(purchase.getPurchaseToken(), prodID, purchase.getOrderId(), Purchase.PurchaseState.PURCHASED);
                        }
                        log("handlePurchase > STATE:PURCHASED --> afterCalling 'setSubscriptionPeriod()'");
                        break;
                      }
                    } else {
                      log("Invalid purchase date detected in handlePurchase, skipping...");
                      return;
                    }
                  }
                }
                break;
              }
            }

            handlePurchaseSuccess(purchase, prodID);
          }
        }

      }

      // Consumption waits for the acknowledge callback and runs whatever its result; a failed
      // acknowledge also schedules retryAcknowledgePurchase.
      if (!purchase.isAcknowledged()) {
        log("handlePurchase > STATE:PURCHASED > purchase not acknowledged yet!");

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
          .setPurchaseToken(purchase.getPurchaseToken())
          .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
          log("acknowledgePurchase");
          hideLoading();
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            log("acknowledgePurchase.OK");
          } else {
            log("acknowledgePurchase.ERROR: " + billingResult.getDebugMessage());
            retryAcknowledgePurchase(purchase);
          }
          handleConsume(purchase);
        });

      } else {
        handleConsume(purchase);
        log("handlePurchase > purchase.isAcknowledged()");
      }

    } else {
      // Each product gets its own onPurchaseChange post with the current state value.
      if (activity != null) {
        List<String> products = purchase.getProducts();
        for (String prodID : products) {
          activity.runOnUiThread(() -> {
            try {
              onPurchaseChange(purchase.getPurchaseToken(), prodID, purchase.getOrderId(), purchase.getPurchaseState());
            } catch(UnsatisfiedLinkError e) { methodNotFound(e); }
          });
        }
      }
      if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
        log("handlePurchase > STATE:PENDING");
        hideLoading();
        showToast("Your purchase is on Pending state and will be processed soon. Please wait and/or restart app", true);
      }
    }
  }

  /**
   * Tries once more after 5 seconds on the main thread. A success removes the token from storage
   * and a failure saves it, so onResume tries again through checkUnacknowledgedPurchases.
   */
  private static void retryAcknowledgePurchase(Purchase purchase) {
    new Handler(Looper.getMainLooper()).postDelayed(() -> {
      if (!purchase.isAcknowledged()) {
        log("Retrying acknowledge purchase...");
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
          .setPurchaseToken(purchase.getPurchaseToken())
          .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            log("acknowledgePurchase.OK after retry");
            removeSavedUnacknowledgedPurchase(purchase.getPurchaseToken());
          } else {
            log("acknowledgePurchase failed again: " + billingResult.getDebugMessage());
            saveUnacknowledgedPurchase(purchase.getPurchaseToken());
          }
        });
      }
    }, 5000);
  }

  /**
   * Tokens are kept as a string set under UNACK_PURCHASES in the private IAP_PREFS file; a set
   * means saving the same token twice keeps one entry.
   */
  private static void saveUnacknowledgedPurchase(String purchaseToken) {
    SharedPreferences sharedPreferences = activity.getSharedPreferences("IAP_PREFS", Context.MODE_PRIVATE);
    // Copy the stored set; the instance returned by getStringSet must not be modified
    Set<String> unacknowledgedPurchases = new HashSet<>(sharedPreferences.getStringSet("UNACK_PURCHASES", new HashSet<>()));
    unacknowledgedPurchases.add(purchaseToken);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putStringSet("UNACK_PURCHASES", unacknowledgedPurchases);
    editor.apply();
    log("saveUnacknowledgedPurchase: Saved token " + purchaseToken);
  }

  /**
   * Returns a new list so callers can loop over it while removeSavedUnacknowledgedPurchase
   * rewrites the stored set.
   */
  private static List<String> getSavedUnacknowledgedPurchases() {
    SharedPreferences sharedPreferences = activity.getSharedPreferences("IAP_PREFS", Context.MODE_PRIVATE);
    Set<String> savedTokens = sharedPreferences.getStringSet("UNACK_PURCHASES", new HashSet<>());
    log("getSavedUnacknowledgedPurchases: Found " + savedTokens.size() + " unacknowledged purchases.");
    return new ArrayList<>(savedTokens);
  }

  /**
   * Writes only when the token is present, so removing an unknown token leaves the preferences
   * untouched.
   */
  private static void removeSavedUnacknowledgedPurchase(String purchaseToken) {
    SharedPreferences sharedPreferences = activity.getSharedPreferences("IAP_PREFS", Context.MODE_PRIVATE);
    // Copy the stored set; the instance returned by getStringSet must not be modified
    Set<String> unacknowledgedPurchases = new HashSet<>(sharedPreferences.getStringSet("UNACK_PURCHASES", new HashSet<>()));
    if (unacknowledgedPurchases.contains(purchaseToken)) {
      unacknowledgedPurchases.remove(purchaseToken);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putStringSet("UNACK_PURCHASES", unacknowledgedPurchases);
      editor.apply();
      log("removeSavedUnacknowledgedPurchase: Removed token " + purchaseToken);
    }
  }

  /**
   * Sends an acknowledge for every saved token; a success removes it and a failure leaves it for
   * the next onResume.
   */
  private static void checkUnacknowledgedPurchases() {
    List<String> unacknowledgedPurchases = getSavedUnacknowledgedPurchases();
    for (String purchaseToken : unacknowledgedPurchases) {
      AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
        .setPurchaseToken(purchaseToken)
        .build();
      billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          log("Acknowledged purchase successfully on app restart: " + purchaseToken);
          removeSavedUnacknowledgedPurchase(purchaseToken);
        } else {
          log("Failed to acknowledge purchase on app restart: " + billingResult.getDebugMessage());
        }
      });
    }
  }

  /**
   * Consumes the purchase for each consumable product it lists. isConsuming allows one consume
   * call at a time, and a product met while a call is running is skipped, not queued.
   */
  private static void handleConsume(Purchase purchase) {
    log("consumePurchase > consuming purchase > " + purchase);
    ConsumeParams consumeParams = ConsumeParams.newBuilder()
      .setPurchaseToken(purchase.getPurchaseToken())
      .build();

    List<String> products = purchase.getProducts();
    for (String prodID : products) {
      if (ONE_TIME_PRODUCT_ID_CONSUME.contains(prodID)) {
        if (isConsuming) {
          log("consumePurchase > consuming purchase > " + prodID + " > Consuming PROHIBITED caused by another consume process!");
          continue;
        }
        log("consumePurchase > consuming purchase: " + prodID + " (" + purchase.getOrderId() + ")");
        log("consumePurchase > consuming purchase > consumeAsync > Start of Consume flow.");
        isConsuming = true;
        // Every product shares the one token built above, so this request consumes the whole
        // purchase.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
          hideLoading();
          isConsuming = false;
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            log("consumePurchase > consuming purchase > consumeAsync > onConsumeResponse.OK");
          } else {
            log("consumePurchase > consuming purchase > consumeAsync > onConsumeResponse.ERROR: " + billingResult.getDebugMessage());
          }
          // onConsumeSuccess is called whether or not the response code was OK, with the purchase
          // quantity.
          try {
            onConsumeSuccess(prodID, purchase.getQuantity());
          } catch (UnsatisfiedLinkError e) {
            methodNotFound(e);
          }
        });
      }
    }
  }

  /**
   * Reports an owned product to the native side on the UI thread: onPurchaseSuccess when
   * needToRefreshView is set, otherwise setOwnedSKU.
   */
  static void handlePurchaseSuccess(Purchase purchase, String productId) {
    log("handlePurchaseSuccess");

    if (!ALL_PRODUCT_ID_REQUEST.contains(productId)) {
      log("handlePurchaseSuccess --> PROHIBITED, current Product ID not Registered!! --> " + productId);
      return;
    }

    // Only subscription ids update the value returned by getLastSkuTransaction.
    if (SUBS.contains(productId))
      LAST_SUBS_SKU_TRANSACTION = productId;

    activity.runOnUiThread(() -> {

      log("handlePurchaseSuccess --> in Ui Thread");

      if (needToRefreshView) {
        log("handlePurchaseSuccess --> needToRefreshView true");

        if (openAppDataSend) { openAppDataSend = false; }

        try {
          log("handlePurchaseSuccess --> onPurchaseSuccess");
          // Falls back to the one-argument onPurchaseSuccess when the three-argument native method
          // is missing.
          onPurchaseSuccess(purchase.getPurchaseToken(), productId, purchase.getOrderId());
        } catch(UnsatisfiedLinkError e) {
          try {
            log("handlePurchaseSuccess --> onPurchaseSuccess without order id");
            onPurchaseSuccess(productId);
            if (logActive) {
              String msg = "Dear beloved Acme Devs, u are using old 'onPurchaseSuccess'. \nConsider upgrade!";
              showToast("Billing System\n" + msg, true);
            }
          } catch(UnsatisfiedLinkError e2) {
            log("handlePurchaseSuccess --> methodNotFound e2");
            methodNotFound(e2);
          }
        }

      } else {

        log("handlePurchaseSuccess --> needToRefreshView false");

        try {
          log("handlePurchaseSuccess --> setOwnedSKU");
          setOwnedSKU(productId);
        } catch(UnsatisfiedLinkError e) {
          log("handlePurchaseSuccess --> methodNotFound e");
          methodNotFound(e);
        }

      }

      // Cleared inside the posted task, so of several posts queued after the flag was set only the
      // first gets onPurchaseSuccess; the rest get setOwnedSKU.
      needToRefreshView = false;

      if (CURRENT_SKU.equals(productId)) {
        log("handlePurchaseSuccess --> hideLoading");
        hideLoading();
      }

    });
  }

  /**
   * True means the purchase must not start. The checks run in order and stop at the first failure:
   * internet access, one listed package installed, then billing support; each failure shows a
   * toast.
   */
  private static boolean inEligibleForPurchase() {
    if (!CreativeWrapper.hasInternetAccess()) {
      showToast("The device must be connected to the internet to complete this action!", true);
      log("isEligibleForPurchase --> PROHIBITED, caused there's no internet connection!");
      return true;
    }
    if (isAppInstalled("cc.madkite.freedom")) {
      showToast("Uups! \nBilling intercepted by malicious app.", true);
      log("isEligibleForPurchase --> There is malicious app!");
      return true;
    }
    if (billingNOTSupported()) {
      showToast("Billing is not supported, please update your Google Play to latest version", true);
      log("isEligibleForPurchase --> Google IAP BILLING is NOT SUPPORTED!!");
      return true;
    }
    return false;
  }

  /**
   * True means unsupported. The answer is false only when the client is ready and both
   * SUBSCRIPTIONS and SUBSCRIPTIONS_UPDATE report OK; a client that is not ready counts as
   * unsupported.
   */
  private static boolean billingNOTSupported() {
    log("isBillingSupported ..");
    if (activity == null || billingClient == null) {
      log("isBillingSupported --> activity or mBillingClient is null");
      return true;
    }

    // Checked before the feature query, and a missing or disabled Play Store shows the dialog as a
    // side effect of this check.
    if (!isGooglePlayInstalled(activity)) {
      log("isBillingSupported --> NO! Google Play Billing cannot be opened!");
      return true;
    }

    boolean isBillingSupported = true;

    //1. We're doing Subscription
    //2. We're doing update subscription
    try {
      if (billingClient.isReady()) {
        boolean subscriptionSupported = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK;
        boolean subscriptionUpdateSupported = subscriptionSupported && billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE).getResponseCode() == BillingClient.BillingResponseCode.OK;
        if (subscriptionSupported && subscriptionUpdateSupported) {
          isBillingSupported = false;
        }
      }
    } catch(Exception e) {
      log("isBillingSupported .. --> NO!");
      return true;
    }

    return isBillingSupported;
  }

  /**
   * state is -1 when the package is missing, 0 when disabled and 1 when enabled; any value but 1
   * shows the dialog and returns false.
   */
  private static boolean isGooglePlayInstalled(Context context) {
    log("isGooglePlayInstalled ..");
  	int state = -1;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai  = pm.getApplicationInfo("com.android.vending", 0);
			state = ai.enabled? 1:0;
		} catch (PackageManager.NameNotFoundException e) {
		}
  	if (state != 1) {
      showGooglePlayMissingDialog(state == 0);
    }
  	return state == 1;
  }

  /**
   * Any NameNotFoundException means not installed; needs activity to be set.
   */
  private static boolean isAppInstalled(String packageName) {
    PackageManager pm = activity.getPackageManager();
    boolean installed = false;
    try {
       pm.getApplicationInfo(packageName, 0);
       installed = true;
    } catch (PackageManager.NameNotFoundException e) {
       installed = false;
    }
    return installed;
  }

  /**
   * True if any of the listed package names is installed on the device.
   */
  private static boolean isMalwareInstalled() {
    return isAppInstalled("cc.madkite.freedom") || isAppInstalled("com.dimonvideo.luckypatcher") || isAppInstalled("com.chelpus.lackypatch") || isAppInstalled("com.android.vending.billing.InAppBillingService.LACK") || isAppInstalled("com.android.vending.billing.InAppBillingService.CLON") || isAppInstalled("com.android.vending.billing.InAppBillingService.CRAC") || isAppInstalled("com.android.vending.billing.InAppBillingService.COIN");
  }

  /**
   * Logs the missing native method even with debug logging off; the toast appears only after
   * enableDebugLog.
   */
  private static void methodNotFound(UnsatisfiedLinkError e) {
    Log.d(TAG, "\n\n====================================");
    Log.d(TAG, "Here he is : " + e.getMessage());
    Log.d(TAG, "====================================\n\n");
    if (logActive) {
      String msg = "BILLING : Dear beloved Acme Devs, we cannot find your native method. Please take a look at cat!";
      showToast(msg, false);
    }
  }

  /**
   * Runs on the UI thread when an activity exists; otherwise the message goes to showToast, which
   * returns at once because activity is null.
   */
  private static void showGooglePlayMissingDialog(Boolean isDisabled) {
    log("showGooglePlayMissingDialog ..");
    String message;
    if (isDisabled) {
      message = "Google Play Store is not enabled on your device. Please enable it to use in-app purchases.";
    } else {
      message = "Google Play Store is not installed on your device. Please install it to use in-app purchases.";
    }
    if (activity == null) {
      showToast(message, true);
    } else {
      activity.runOnUiThread(() -> {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Google Play Store Required");
        // Exit only dismisses the dialog; the positive button opens the Play Store app settings or
        // its store page.
        builder.setCancelable(false);  // Prevent dismissing the dialog by tapping outside
        builder.setNegativeButton("Exit", (dialog, which) -> {
          dialog.dismiss();
        });
        if (isDisabled) {
          builder.setMessage("Google Play Store is not enabled on your device. Please enable it to use in-app purchases.");
          builder.setPositiveButton("Open Settings", (dialog, which) -> {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:com.android.vending"));
            activity.startActivity(intent);
          });
        } else {
          builder.setMessage(message);
          builder.setPositiveButton("Install", (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.android.vending"));
            activity.startActivity(intent);
          });
        }
        builder.show();
      });
    }
  }



  /**
   * Called at the start of prepareConnection, before the id lists are read into
   * ALL_PRODUCT_ID_REQUEST.
   */
  public static native void getSKUList();

  /**
   * @param productId        consumed product id
   */
  public static native void onConsumeSuccess(String productId, int quantity);

  /**
   * @param orderId     purchase's orderID
   */
  public static native void onPurchaseChange(String token, String productId, String orderId, int status);

  /**
   * @param productId purchased product id
   * @param orderId purchase's orderID
   */
  public static native void onPurchaseSuccess(String token, String productId, String orderId);

  /**
   * @param productId purchased product id
   */
  public static native void onPurchaseSuccess(String productId);

  /**
   * Called from purchasesUpdatedListener when the user cancels the flow.
   */
  public static native void onPurchaseCancel();

  /**
   * Called after the error toast for any response code not handled by another branch.
   */
  public static native void onPurchaseError();

  /**
   * Called from processStoredPurchases, once for each SUBS id, when a refresh finds no stored
   * subscription.
   */
  public static native void onSubscriptionEnd(String productId);

  /**
   * Used by handlePurchaseSuccess in place of onPurchaseSuccess when needToRefreshView is false.
   */
  public static native void setOwnedSKU(String productId);

  /**
   * Receives the current size of subscriptionOfferToken from checkActiveSubscription.
   */
  public static native void setSubscribeState(int active);

  /**
   * Receives the response code of every purchase update before the listener branches on it.
   */
  public static native void onPurchaseResponse(int responseCode);

  private static void hideLoading() {
    CreativeWrapper.hideLoadingDialog();
  }

  /**
   * Posts to the UI thread, so it may be called from billing or executor threads; with no activity
   * it does nothing.
   */
  private static void showToast(String text, boolean longTime) {
    if (activity == null) return;
    activity.runOnUiThread(() -> Toast.makeText(activity, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
  }


  /**
   *
   * @param act host activity
   */
  public static void init(Activity act) {
    // Connects at once and takes the key from the pub_key resource.
    init(act, false, null);
  }

  /**
   *
   * @param act             host activity
   * @param deferConnection when true, prepareConnection() has to be called later
   */
  public static void init(Activity act, boolean deferConnection) {
    // Uses the pub_key resource key and connects now or later depending on deferConnection.
    init(act, deferConnection, null);
  }

  /**
   * Pakai kalau ada key
   * @param act host activity
   * @param key public key used to verify purchases
   */
  public static void init(Activity act, String key) {
    // A non-null key always turns verification on, even if it is blank; passing null falls back to
    // the pub_key resource.
    init(act, false, key);
  }
}
