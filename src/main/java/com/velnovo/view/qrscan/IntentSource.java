package com.velnovo.view.qrscan;

/**
 * Where an intent came from.
 */
enum IntentSource {

  NATIVE_APP_INTENT,

  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE
}
